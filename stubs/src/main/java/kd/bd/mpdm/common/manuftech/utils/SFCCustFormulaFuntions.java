/*
 * Stand-in for the base data module's custom formula functions. The formulas this library runs
 * call none of them, so it holds none.
 */
package kd.bd.mpdm.common.manuftech.utils;

public class SFCCustFormulaFuntions {
}

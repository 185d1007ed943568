/*
 * Stand-in for the platform's formula failure: what the formula engine throws when it fails.
 */
package kd.bos.formula.platform.engine;

public class RunFormulaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RunFormulaException(String message, Throwable cause) {
        super(message, cause);
    }
}

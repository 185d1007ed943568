/*
 * Stand-in for the platform's formula engine: hands on to Apache Commons JEXL 3. Formulas are
 * JEXL expressions over the given variables; registered function objects serve calls without a
 * namespace. JEXL's restricted introspection is opened to the platform's records. Any engine
 * failure comes out as RunFormulaException.
 */
package kd.bos.formula.platform.engine;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

public class FormulaEngine {

    /** JEXL's restricted introspection, opened to the platform's records and the function classes. */
    private static final JexlPermissions PERMISSIONS = JexlPermissions.RESTRICTED.compose("kd.bos.dataentity.entity.*",
            "kd.bd.mpdm.common.manuftech.utils.*");

    private static final Map<String, Object> FUNCTIONS = new HashMap<>();

    public static void registerFunctions(Object functions) {
        FUNCTIONS.put(null, functions);
    }

    public static Object runFormula(String formula, Map<String, Object> variables) {
        try {
            return new JexlBuilder().namespaces(FUNCTIONS).permissions(PERMISSIONS).create().createExpression(formula)
                    .evaluate(new MapContext(variables));
        } catch (JexlException e) {
            throw new RunFormulaException(formula, e);
        }
    }
}

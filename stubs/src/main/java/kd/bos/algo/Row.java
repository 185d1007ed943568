/*
 * Stand-in for the platform's query result row: values by field alias.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String alias) {
        Object value = values.get(alias);
        return value == null ? null : Long.valueOf(value.toString());
    }

    public BigDecimal getBigDecimal(String alias) {
        Object value = values.get(alias);
        return value == null ? null : new BigDecimal(value.toString());
    }
}

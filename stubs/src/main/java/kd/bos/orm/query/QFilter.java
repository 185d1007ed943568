/*
 * Stand-in for the platform's query filter: property "=" value, or property "in" a collection of
 * values. A dotted property walks referenced records and entry rows, and matches when any row
 * does; a referenced record compares as its id.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Whether the record passes this filter. */
    public boolean test(DynamicObject obj) {
        Collection<?> wanted = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        List<String> keys = new ArrayList<>();
        for (Object w : wanted) {
            keys.add(String.valueOf(w));
        }
        for (Object v : values(obj, property)) {
            if (keys.contains(String.valueOf(v))) {
                return true;
            }
        }
        return false;
    }

    /** The values that a dotted property reaches, over every entry row; a record as its id. */
    public static List<Object> values(Object obj, String property) {
        List<Object> found = new ArrayList<>();
        if (obj instanceof Collection) {
            for (Object row : (Collection<?>) obj) {
                found.addAll(values(row, property));
            }
        } else if (property.isEmpty()) {
            found.add(obj instanceof DynamicObject ? ((DynamicObject) obj).getPkValue() : obj);
        } else if (obj instanceof DynamicObject) {
            int dot = property.indexOf('.');
            Object next = ((DynamicObject) obj).get(dot < 0 ? property : property.substring(0, dot));
            found.addAll(values(next, dot < 0 ? "" : property.substring(dot + 1)));
        }
        return found;
    }
}

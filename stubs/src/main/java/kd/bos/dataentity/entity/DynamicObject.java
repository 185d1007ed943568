/*
 * Stand-in for the platform's DynamicObject: a schemaless record or entry row that keeps its
 * values by property name. An entry collection is created empty on first use and owned by the
 * object; the primary key is the "id" value.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DynamicObject implements IDataEntityBase {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();
    Object parent;

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Set<String> getProperties() {
        return values.keySet();
    }

    public Object get(String name) {
        return values.get(name);
    }

    /**
     * Any property name is stored here, unlike the platform's DynamicObject, which accepts only
     * properties defined on its entity type and throws for others.
     */
    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new DynamicObjectCollection(this);
            set(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

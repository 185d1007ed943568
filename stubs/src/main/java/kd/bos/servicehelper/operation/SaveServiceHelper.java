/*
 * Stand-in for the platform's save service: keeps records in memory by entity name; a record
 * saved again with the same id takes the place of the old one.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class SaveServiceHelper {

    /** The saved records of each entity. */
    public static final Map<String, List<DynamicObject>> STORE = new HashMap<>();

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            List<DynamicObject> records = STORE.computeIfAbsent(obj.getEntityName(), k -> new ArrayList<>());
            records.removeIf(new QFilter("id", "=", obj.getPkValue())::test);
            records.add(obj);
        }
        return dataEntities;
    }
}

/*
 * Stand-in for the platform's business data service: new records, and loads from the records
 * that SaveServiceHelper keeps. Records are schemaless, so every property comes back.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : SaveServiceHelper.STORE.getOrDefault(entityName, Collections.emptyList())) {
            if (passes(obj, filters)) {
                found.add(obj);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    /** Whether the record passes every filter. */
    static boolean passes(DynamicObject obj, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (!filter.test(obj)) {
                return false;
            }
        }
        return true;
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = load(entityName, selectProperties, filters);
        return found.length == 0 ? null : found[0];
    }

    /**
     * This stub keeps no cache and reads the saved records on every call, while the platform's
     * method serves the record from its cache.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(entityName, "id", new QFilter[] {new QFilter("id", "=", pk)});
    }
}

/*
 * Stand-in for the platform's OrmUtils: deep copy of an object and its entry rows; referenced
 * records stay shared. With clearPk the copies carry no "id".
 */
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.IDataEntityBase;

public class OrmUtils {

    public static Object clone(IDataEntityBase obj, boolean onlyDbProperty, boolean clearPk) {
        DynamicObject source = (DynamicObject) obj;
        DynamicObject copy = new DynamicObject(source.getEntityName());
        for (String name : source.getProperties()) {
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add((DynamicObject) clone(row, onlyDbProperty, clearPk));
                }
            } else if (!(clearPk && "id".equals(name))) {
                copy.set(name, value);
            }
        }
        return copy;
    }
}

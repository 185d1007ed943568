/*
 * Stand-in for the platform's query service, over the records that SaveServiceHelper keeps: one
 * row per entry row when a selected field names an entry (else one per record), filtered per row,
 * with "field alias" pairs honoured and a referenced record given as its id.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        List<String[]> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] pathAlias = field.trim().split("\\s+");
            fields.add(new String[] {pathAlias[0], pathAlias[pathAlias.length - 1]});
        }
        List<Row> rows = new ArrayList<>();
        for (DynamicObject obj : SaveServiceHelper.STORE.getOrDefault(entityName, Collections.emptyList())) {
            for (DynamicObject view : entryViews(obj, fields)) {
                if (BusinessDataServiceHelper.passes(view, filters)) {
                    Map<String, Object> values = new HashMap<>();
                    for (String[] field : fields) {
                        List<Object> found = QFilter.values(view, field[0]);
                        values.put(field[1], found.isEmpty() ? null : found.get(0));
                    }
                    rows.add(new Row(values));
                }
            }
        }
        return new DataSet(rows);
    }

    /** The record once for each row of the entry that a field names, holding that row alone. */
    private static List<DynamicObject> entryViews(DynamicObject obj, List<String[]> fields) {
        for (String[] field : fields) {
            String head = field[0].split("\\.")[0];
            if (obj.get(head) instanceof DynamicObjectCollection) {
                List<DynamicObject> views = new ArrayList<>();
                for (DynamicObject row : obj.getDynamicObjectCollection(head)) {
                    DynamicObject view = new DynamicObject(obj.getEntityName());
                    for (String name : obj.getProperties()) {
                        view.set(name, obj.get(name));
                    }
                    DynamicObjectCollection only = new DynamicObjectCollection();
                    only.add(row);
                    view.set(head, only);
                    views.add(view);
                }
                return views;
            }
        }
        return Collections.singletonList(obj);
    }
}

/*
 * Stand-in for the platform's DynamicObjectCollection: the rows of one entry, knowing the object
 * that owns them. A row added to an owned collection gets that owner as its parent.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final DynamicObject owner;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(DynamicObject owner) {
        this.owner = owner;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (owner != null) {
            row.parent = owner;
        }
        return super.add(row);
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(null);
        add(row);
        return row;
    }
}

// Stand-in of the host platform: the rows of an entry (or a query result), a list of DynamicObject.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private transient DynamicObjectType type;
    private transient Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** Adds a new row of the item type (seq set to its position) and returns it. */
    public DynamicObject addNew() {
        if (type == null) {
            type = new DynamicObjectType("row");
            type.setOpen(true);
        }
        DynamicObject row = new DynamicObject(type, parent);
        if (type.getProperty("seq") != null) {
            row.set("seq", size() + 1);
        }
        super.add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (row != null && parent != null && row.getParent() == null) {
            row.setParent(parent);
        }
        return super.add(row);
    }
}

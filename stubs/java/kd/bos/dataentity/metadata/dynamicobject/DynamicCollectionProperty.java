// Stand-in of the host platform: a property holding a collection of rows of an item type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicCollectionProperty extends DynamicProperty {
    private DynamicObjectType itemType;

    public DynamicCollectionProperty() {
        setPropertyType(DynamicObjectCollection.class);
    }

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        super(name, DynamicObjectCollection.class);
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    @Override
    protected Object initialValue(DynamicObject obj) {
        return new DynamicObjectCollection(itemType, obj);
    }

    /** Setting a collection replaces the rows of this object's collection by copies of the given rows. */
    @Override
    public void setValue(DynamicObject obj, Object value) {
        DynamicObjectCollection target = (DynamicObjectCollection) getValue(obj);
        if (value == target) {
            return;
        }
        target.clear();
        if (value instanceof Collection) {
            for (Object row : (Collection<?>) value) {
                DynamicObject copy = target.addNew();
                ((DynamicObject) row).copyValuesTo(copy);
            }
        }
    }
}

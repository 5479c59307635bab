// Stand-in of the host platform: a field referencing a row of a base entity. It holds the referenced
// DynamicObject; set with an id it keeps the id and loads the row from the store on first read
// (a row missing from the store reads as an object holding only that id). "<name>_id" is its id.
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class BasedataProp extends FieldProp {
    private String baseEntityId;
    private String displayProp = "name";
    private LongProp refIdProp;

    public BasedataProp() {
        setPropertyType(DynamicObject.class);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /** The "<name>_id" property. */
    public LongProp getRefIdProp() {
        return refIdProp;
    }

    public void setRefIdProp(LongProp refIdProp) {
        this.refIdProp = refIdProp;
    }

    @Override
    public Object getValue(DynamicObject obj) {
        Object v = obj.getRawValue(getName());
        if (v == null && !obj.containsRawValue(getName()) && getDefaultValue() != null) {
            v = toId(getDefaultValue());
        }
        if (v != null && !(v instanceof DynamicObject)) {
            v = MemoryStore.reference(baseEntityId, v);
            obj.putRawValue(getName(), v);
        }
        return v;
    }

    @Override
    public void setValue(DynamicObject obj, Object value) {
        obj.putRawValue(getName(), value instanceof DynamicObject ? value : toId(value));
    }

    /** The id a value stands for: Long for numbers and digit strings, null for empty or 0. */
    public Object toId(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || "".equals(value.toString().trim())) {
            return null;
        }
        if (value instanceof Number || value.toString().trim().matches("-?\\d+")) {
            long id = new BigDecimal(value.toString().trim()).longValue();
            return id == 0L ? null : id;
        }
        return value;
    }
}

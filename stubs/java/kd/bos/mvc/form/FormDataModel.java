/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * The data model of a form view: one object of the form's entity (its definition file, else an open type)
 * with its entry rows. A field of an entry is read and written on a row of that entry (without a row: the
 * entry's current row); a sub-entry's rows are those of its parent entry's current row. Setting a field to
 * another value tells the view's plug-ins (propertyChanged), as the host does.
 */
public class FormDataModel implements IDataModel {

    private final MainEntityType type;
    private final Consumer<PropertyChangedArgs> changeListener;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject dataEntity;

    public FormDataModel(MainEntityType type, Consumer<PropertyChangedArgs> changeListener) {
        this.type = type;
        this.changeListener = changeListener;
        this.dataEntity = new DynamicObject(type);
    }

    /** Stand-in only: the object the model shows (a new one or a loaded bill). */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        DynamicObject holder = holder(key, rowIndex);
        return holder == null ? null : holder.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        IDataEntityType owner = owner(key);
        DynamicObject holder = holder(key, rowIndex);
        if (holder == null) {
            throw new IndexOutOfBoundsException("entry " + owner.getName() + " has no row " + rowIndex);
        }
        Object oldValue = holder.get(key);
        holder.set(key, value);
        Object newValue = holder.get(key);
        if (same(oldValue, newValue)) {
            return;
        }
        IDataEntityProperty property = holder.getDataEntityType().getProperty(key);
        changeListener.accept(new PropertyChangedArgs(property, new ChangeData[]{new ChangeData(newValue)}));
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        IDataEntityType entry = type.getAllEntities().get(entryKey);
        if (entry == null || entry.getParent() == type || entry.getParent() == null) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObject parentRow = currentRow(entry.getParent().getName());
        return parentRow == null ? new DynamicObjectCollection() : parentRow.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryEntity(entryKey).size();
        Integer row = currentRows.get(entryKey);
        if (row != null && row < size) {
            return row;
        }
        return size > 0 ? 0 : -1;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    /**
     * Unlike the host, the new row gets no default values, and no add-row events reach the
     * plug-ins.
     */
    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        currentRows.put(entryKey, rows.size() - 1);
        return rows.size() - 1;
    }

    /** The type (main entity or entry) the field belongs to; a field the type does not know is a header field. */
    private IDataEntityType owner(String key) {
        IDataEntityProperty property = type.getAllFields().get(key);
        return property == null || property.getParent() == null ? type : property.getParent();
    }

    private DynamicObject holder(String key, int rowIndex) {
        IDataEntityType owner = owner(key);
        if (owner == type) {
            return dataEntity;
        }
        int row = rowIndex < 0 ? getEntryCurrentRowIndex(owner.getName()) : rowIndex;
        return getEntryRowEntity(owner.getName(), row);
    }

    private DynamicObject currentRow(String entryKey) {
        return getEntryRowEntity(entryKey, getEntryCurrentRowIndex(entryKey));
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(a, b);
    }
}

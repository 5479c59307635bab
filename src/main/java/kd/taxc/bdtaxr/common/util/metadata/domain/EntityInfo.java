/*
 * Serializable bean of one entity's metadata. It gathers the EntityField descriptions in insertion
 * order through addField, next to the table name and a select list.
 */
package kd.taxc.bdtaxr.common.util.metadata.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An entity's description read from its metadata: number, display name, table and fields.
 */
public class EntityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String entityId;
    private String entityName;
    private String tableName;
    // comma separated field names, as a select list
    private String allFields;
    /**
     * Starts as an empty list, so addField works with no setup. getFieldList hands out this same
     * list, so a caller that adds to it changes this object.
     */
    private List<EntityField> fieldList = new ArrayList<>();

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Set on its own; nothing here keeps it in step with fieldList.
     */
    public String getAllFields() {
        return allFields;
    }

    public void setAllFields(String allFields) {
        this.allFields = allFields;
    }

    public List<EntityField> getFieldList() {
        return fieldList;
    }

    public void addField(EntityField field) {
        fieldList.add(field);
    }
}

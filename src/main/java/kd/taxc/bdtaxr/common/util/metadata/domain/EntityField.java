/*
 * Serializable bean that holds one field's metadata: its entity, ids and names, column, property
 * type, input rules, number and date formats, basedata reference, combo items, default value and
 * bounds. It has no logic of its own. DataFormatUtils reads its fieldType and scale to round
 * imported cell values, so a Decimal field at scale 2 turns "12.5" into "12.50".
 */
package kd.taxc.bdtaxr.common.util.metadata.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.entity.ValueMapItem;

/**
 * A field's description read from entity metadata.
 */
public class EntityField implements Serializable {

    /**
     * Kept at 1L; changing it makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every object field here stays null until it is set; nothing in this class fills defaults or
     * checks values.
     */
    private String entityId;
    private String entityName;
    private String fieldId;
    private String fieldName;
    // column (alias) of the field in the table
    private String columnName;
    // property class name without "Prop": Decimal, Integer, Text, Basedata, Combo, Date...
    private String fieldType;
    /**
     * Defaults to false, so a field whose metadata never set this flag counts as optional.
     */
    private boolean mustInput;
    /**
     * Total digits of a number field, alongside scale for the digits after the point; nothing here
     * checks that scale is at most precision.
     */
    private int precision;
    /**
     * Defaults to 0 when never set. DataFormatUtils then rounds a Decimal value to a whole number,
     * so "12.5" becomes "13" under half-up.
     */
    private int scale;
    // number pattern for decimals ("#####0.00"), display format for dates
    private String formatStr;
    // date format of a date field
    private String format;
    /**
     * Both lengths are 0 when unset, as precision and scale are, so a reader cannot tell an unset
     * length from an explicit 0.
     */
    private int maxLength;
    private int minLength;
    private String baseEntityId;
    private String displayProp;
    // type of the referenced id of a (multi) basedata field
    private String refIdType;
    /**
     * Null until set, not an empty list, so readers must check for null before iterating.
     */
    private List<ValueMapItem> comboItems;
    /**
     * Typed as Object, so callers must check its class before casting it.
     */
    private Object defaultValue;
    /**
     * Null when no lower bound was set; max works the same way for the upper bound.
     */
    private BigDecimal min;
    private BigDecimal max;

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

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * DataFormatUtils switches on this name case-sensitively. Only "Decimal", "Amount", "Price",
     * "Qty" and "Integer" get rounded, and a null type leaves the value unchanged.
     */
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getFormatStr() {
        return formatStr;
    }

    public void setFormatStr(String formatStr) {
        this.formatStr = formatStr;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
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

    public String getRefIdType() {
        return refIdType;
    }

    public void setRefIdType(String refIdType) {
        this.refIdType = refIdType;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public BigDecimal getMin() {
        return min;
    }

    public void setMin(BigDecimal min) {
        this.min = min;
    }

    public BigDecimal getMax() {
        return max;
    }

    public void setMax(BigDecimal max) {
        this.max = max;
    }
}

/*
 * Reads platform entity metadata, fetched by entity id, and turns it into EntityInfo and
 * EntityField descriptions, comma-separated field lists for queries, combo value-to-label maps and
 * single property lookups. Every metadata method starts from a MainEntityType. Most of them return
 * null, an empty map or " * " when no type is found. The builders differ in which properties they
 * keep and how they name them: some read only the main entity's own properties, others walk every
 * entity type, and field names from entries get dot-joined parent prefixes. Two further helpers
 * style one grid cell and test whether metadata exists; no state is shared apart from the logger.
 */
package kd.taxc.bdtaxr.common.util.metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityInfo;

import org.apache.commons.lang3.StringUtils;

public class MetadataUtil {
    /**
     * Used only by getAllFieldToQuery, to write debug lines about two fields of two specific
     * entities.
     */
    private static Log logger = LogFactory.getLog(MetadataUtil.class);

    /**
     * 元数据信息的封装.
     *
     * @param entityid 实体主键ID
     * @return Meta元数据信息
     */
    public static EntityInfo getEntityById(String entityid) {

        // When no type is found for the id, the method skips all of the building below and returns
        // null at its end.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityid);
        if (mainEntityType != null) {

            //实体信息locatelongstr
            EntityInfo entity=new EntityInfo();
            entity.setEntityId(entityid);
            if(mainEntityType.getDisplayName()!=null){
                entity.setEntityName(mainEntityType.getDisplayName().getLocaleValue());
            }
            entity.setTableName(mainEntityType.getAlias());

            //字段信息
            DataEntityPropertyCollection mainPros = mainEntityType.getProperties();
            StringBuilder sb = new StringBuilder();
            // Only the main type's own property collection is walked, so fields inside entries are
            // not descended into. Properties are not filtered by alias here, so even ones without
            // a column become fields and appear in allFields.
            for (IDataEntityProperty property : mainPros) {
                EntityField  entityField = new EntityField();
                entityField.setEntityId(entityid);
                entityField.setEntityName(entity.getEntityName());
                entityField.setFieldId(property.getName());
                //字段信息locatelongstr
                if(property.getDisplayName()!=null) {
                    entityField.setFieldName(property.getDisplayName().getLocaleValue());

                }
                if(property instanceof FieldProp) {
                    FieldProp field=((FieldProp)property);
                    entityField.setMustInput(field.isMustInput());
                }
                entityField.setColumnName(property.getAlias());
                // The type name is the property's class simple name with every "Prop" removed. For
                // example, DecimalProp gives "Decimal" and TextProp gives "Text".
                entityField.setFieldType(property.getClass().getSimpleName().replaceAll("Prop",""));

                //字段特定信息封装
                if(property instanceof DecimalProp) {
                    DecimalProp decProp = (DecimalProp) property;
                    entityField.setPrecision(decProp.getPrecision());
                    entityField.setScale(decProp.getScale());
                    if(property instanceof IntegerProp) {
                        entityField.setFormatStr("#####0");
                    }else{
                        //gtcp_rus_vat_draft、tcvat_ybnsr_zb 的金额字段固定保留两位小数
                        if("gtcp_rus_vat_draft".equals(entityid)||"tcvat_ybnsr_zb".equals(entityid)){
                            entityField.setScale(2);
                            entityField.setFieldType("Decimal");
                        }

                        // The format starts with two decimals and gets one extra zero for each
                        // digit of scale above 2. For example, scale 4 gives i=2 and
                        // "#####0.0000", scale 1 or 2 keeps "#####0.00", and scale 0 gives
                        // "#####0"; a negative scale also keeps two decimals.
                        String format = "#####0.00";
                        if(entityField.getScale()>2){
                            int i = entityField.getScale()-2;
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(format);
                            for(int j=0;j<i;j++){
                                stringBuilder.append("0");
                            }
                            format = stringBuilder.toString();
                        }else if(entityField.getScale()==0){
                            format = "#####0";
                        }
                        entityField.setFormatStr(format);
                    }
                }else if(property instanceof BasedataProp) {
                    BasedataProp basedataProp = (BasedataProp) property;
                    entityField.setBaseEntityId(basedataProp.getBaseEntityId());
                    entityField.setDisplayProp(basedataProp.getDisplayProp());
                }else if(property instanceof ComboProp) {
                    entityField.setComboItems(((ComboProp)property).getComboItems());
                }
                else if(property instanceof TextProp) {
                    entityField.setMaxLength(((TextProp)property).getMaxLenth());
                }else if(property instanceof DateTimeProp){
                    entityField.setFormat(((DateTimeProp)property).getDateFormat());
                }
                entity.addField(entityField);
                //查询列信息
                if(sb.length()>0)
                    sb.append(',');
                sb.append(property.getName());
            }
            entity.setAllFields(sb.toString());

            return entity;

        }

        return null;
    }

    /**
     * Joins the names of the main type's own properties that have a non-empty alias, meaning those
     * backed by a column. For example, a (alias x), b (no alias) and c (alias z) give "a,c"; an
     * unknown entity gives " * ".
     */
    public static String getAllFieldString(String entityid) {

        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityid);
        if (mainEntityType != null) {
            DataEntityPropertyCollection mainPros = mainEntityType.getProperties();

            StringBuilder sb = new StringBuilder();
            for (IDataEntityProperty property : mainPros) {
                if(StringUtils.isEmpty(property.getAlias()))
                    continue;
                if(sb.length()>0)
                    sb.append(',');
                sb.append(property.getName());
            }

            return sb.toString();
        }
        return " * ";
    }

    public static String getAllFieldToQuery(String entityid) {

        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityid);
        if (mainEntityType != null) {
            // getAllFields is filtered by accept below, so only properties whose parent name
            // equals the entity id are kept; properties owned by other entity types are dropped.
            Map<String,IDataEntityProperty> allFieldsMap = mainEntityType.getAllFields();
            Collection<IDataEntityProperty> allFields = allFieldsMap.values();
            // This block only writes debug output and has no effect on the returned list.
            if(logger.isDebugEnabled() && ("tpo_declare_main_tsc".equalsIgnoreCase(entityid) || "tpo_declare_main_tsd".equalsIgnoreCase(entityid))){
                IDataEntityProperty fetchitemtype = allFieldsMap.get("fetchitemtype");
                IDataEntityProperty fetchitem = allFieldsMap.get("fetchitem");
                if(fetchitemtype != null){
                    logger.debug("fetchitemtype-alias:{}, isempty:{}",fetchitemtype.toString(),StringUtils.isEmpty(fetchitemtype.getAlias()));
                }
                if(fetchitem != null){
                    logger.debug("fetchitem-alias:{}, isempty:{}",fetchitem.toString(),StringUtils.isEmpty(fetchitem.getAlias()));
                }
            }
            StringBuilder sb = new StringBuilder();
            // The stream keeps the map's iteration order. The second filter drops fetchitemtype
            // and fetchitem, matched case-insensitively, for the two named entities only.
            String fieldNames = allFields.stream().filter(property -> accept(entityid,property))
                    .map(IDataEntityProperty::getName).filter(name->{
                        //排除 fetchitemtype、fetchitem 字段
                        if("tpo_declare_main_tsc".equalsIgnoreCase(entityid) || "tpo_declare_main_tsd".equalsIgnoreCase(entityid)){
                            if("fetchitemtype".equalsIgnoreCase(name) || "fetchitem".equalsIgnoreCase(name)){
                                return Boolean.FALSE;
                            }
                        }
                        return Boolean.TRUE;
                    }).collect(Collectors.joining(","));
            // "id" is put first only when the map has no "id" key. For example, with no key and
            // fieldNames "a,b" the result is "id,a,b"; with the key present and no accepted fields
            // it is "".
            if(!allFieldsMap.containsKey("id"))
                sb.append("id");
            if(StringUtils.isNotEmpty(fieldNames)) {
                if(sb.length()>0)
                    sb.append(",");
                sb.append(fieldNames);
            }
            return sb.toString();
        }
        return " * ";
    }


    /**
     * A property passes only if it has a non-empty alias and its parent's name equals the entity
     * id. The alias is tested first, so the parent is read only for properties that have a column.
     */
    private static boolean accept(String entityid, IDataEntityProperty property) {

        if (StringUtils.isEmpty(property.getAlias())) {
            return false;
        }else if(entityid.equals(property.getParent().getName())){
            return true;
        }
        return false;
    }

    /**
     * 获取分录所有字段，不包含子分录
     *
     * @param entityid 实体主键ID
     * @return String 字段列表
     */
    public static String getAllFieldStringNoCollection(String entityid) {

        // Here the type comes from MetadataServiceHelper, unlike the EntityMetadataCache lookups
        // used elsewhere in the class.
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityid);
        if (mainEntityType != null) {
            Map<String,IDataEntityProperty> allFields = mainEntityType.getAllFields();

            StringBuilder sb = new StringBuilder();
            if(!allFields.containsKey("id"))
                sb.append("id");
            for (IDataEntityProperty property : allFields.values()) {
                if(StringUtils.isEmpty(property.getAlias()))
                    continue;
                if(!entityid.equals(property.getParent().getName()))
                    continue;

                //property 为集合类型，则不取
                if(property instanceof DynamicCollectionProperty)
                    continue;
                if(sb.length()>0)
                    sb.append(',');
                // Large text properties are listed as name plus "_tag", so "remark" becomes
                // "remark_tag". The comma is added before this branch, so separators stay the same
                // either way.
                if(property instanceof LargeTextProp){
                    sb.append(property.getName()).append("_tag");
                }else {
                    sb.append(property.getName());
                }
            }

            return sb.toString();
        }

        return " * ";

    }

    /**
     * Looks only at the main type's own properties. It returns null when the entity is unknown,
     * the field is absent or the field is not a combo.
     */
    public static List<ValueMapItem> getComboItems(String entityId, String fieldId){
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
        if (mainEntityType != null) {
            DataEntityPropertyCollection mainPros = mainEntityType.getProperties();
            IDataEntityProperty property = mainPros.get(fieldId);
            if(property instanceof ComboProp){
                return ((ComboProp)property).getComboItems();
            }
        }

        return null;
    }

    public static Map<String,String> getComboItemsMap(String entityId, String fieldId){
        Map<String,String> itemMap = new HashMap<>();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
        if (mainEntityType != null) {
            IDataEntityProperty property = null;
            // A dotted id is read as "entityKey.field": the first part selects an entry from
            // getAllEntities and the second names the property, and any further parts are ignored.
            if(fieldId.contains(".")){
                Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
                String[] splits = fieldId.split("\\.");
                property = allEntities.get(splits[0]).getProperty(splits[1]);
            }else{
                DataEntityPropertyCollection mainPros = mainEntityType.getProperties();
                property = mainPros.get(fieldId);
            }

            if(property instanceof ComboProp){
                List<ValueMapItem> items = ((ComboProp)property).getComboItems();
                // Each item maps its stored value to its localized label. A repeated value keeps
                // the last label, and a non-combo or missing field leaves the map empty.
                for(ValueMapItem item : items){
                    itemMap.put(item.getValue(), item.getName().getLocaleValue());
                }
            }
        }

        return itemMap;
    }

    /**
     * Searches every entity type, the main one and each entry, for a property with this key. Items
     * from all combo matches are merged into one map, and a value found again overwrites the
     * earlier label.
     */
    public static Map<String,String> getSubComboItemsMap(String entityId, String fieldId){
        Map<String,String> itemMap = new HashMap<>();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
        if (mainEntityType != null) {
            Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
            Set<Map.Entry<String, EntityType>> entityentries = allEntities.entrySet();
            for(Map.Entry<String, EntityType> entityentry: entityentries){
                EntityType value = entityentry.getValue();

                DataEntityPropertyCollection mainPros = value.getProperties();
                IDataEntityProperty property = mainPros.get(fieldId);

                if(property == null) {
                    continue;
                }
                if(property instanceof ComboProp){
                    List<ValueMapItem> items = ((ComboProp)property).getComboItems();
                    for(ValueMapItem item : items){
                        itemMap.put(item.getValue(), item.getName().getLocaleValue());
                    }
                }
            }
        }

        return itemMap;
    }

    /**
     * Returns the organisation function of the matching OrgProp, or null when getOrgProp finds
     * none.
     */
    public static String getOrgFun(String entityId, String entityKey,String fieldName) {
        OrgProp orgProp = MetadataUtil.getOrgProp(entityId, entityKey, fieldName);
        return orgProp != null ? orgProp.getOrgFunc(): null;
    }

    /**
     * entityKey selects the entity type, main or entry, from getAllEntities. The result is null
     * when that key is unknown or when the named property is not an OrgProp.
     */
    public static OrgProp getOrgProp(String entityId, String entityKey, String fieldName) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
        Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
        EntityType entityType = allEntities.get(entityKey);
        if(entityType != null) {
            DynamicProperty property = entityType.getProperty(fieldName);
            if(property instanceof OrgProp) {
                return (OrgProp)property;
            }
        }
        return null;
    }

    /**
     * Same lookup as getOrgProp but returns the property whatever its type. The result is null
     * only when entityKey matches no entity type, or when getProperty itself yields null.
     */
    public static DynamicProperty getProp(String entityId, String entityKey, String fieldName) {

        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
        Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
        EntityType entityType = allEntities.get(entityKey);
        if(entityType != null) {
            return entityType.getProperty(fieldName);
        }
        return null;
    }

    /**
     * 元数据信息的封装,所有字段都添加到EntityInfo中
     * @param entityid 实体主键ID
     * @return Meta元数据信息
     */
    public static EntityInfo getEntityAllById(String entityid) {

        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityid);
        if (mainEntityType != null) {

            //实体信息locatelongstr
            EntityInfo entity=new EntityInfo();
            entity.setEntityId(entityid);
            if(mainEntityType.getDisplayName()!=null){
                entity.setEntityName(mainEntityType.getDisplayName().getLocaleValue());
            }
            entity.setTableName(mainEntityType.getAlias());

            //字段信息
            ArrayList<String> names = new ArrayList<>(32);


            // Field order in the result follows the iteration order of this map and of each type's
            // properties.
            Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
            Set<Map.Entry<String, EntityType>> entityentries = allEntities.entrySet();
            for(Map.Entry<String, EntityType> entityentry: entityentries){
                EntityType value = entityentry.getValue();
                DataEntityPropertyCollection mainPros = value.getProperties();
                for (IDataEntityProperty property : mainPros) {
                    String parentName = property.getParent().getName();
                    if (StringUtils.isEmpty(property.getAlias())) {
                        continue;
                    }
                    String name = property.getName();
                    // A field on the main type keeps its plain name. A field on an entry directly
                    // under the main type becomes "entry.field", and a deeper one becomes
                    // "parent.entry.field". For example, a field f on entry s1 under entry e1
                    // under the main type gives "e1.s1.f".
                    if(!entityid.equals(parentName)){
                        if(entityid.equals(value.getParent().getName())){
                            name = parentName + "." + name;
                        }else{
                            name = value.getParent().getName() + "." + parentName + "." + name;
                        }
                    }
                    EntityField entityField = new EntityField();
                    entityField.setEntityId(entityid);
                    entityField.setEntityName(entity.getEntityName());
                    entityField.setFieldId(name);
                    //字段信息locatelongstr
                    if (property.getDisplayName() != null) {
                        entityField.setFieldName(property.getDisplayName().getLocaleValue());

                    }
                    if (property instanceof FieldProp) {
                        FieldProp field = ((FieldProp) property);
                        entityField.setMustInput(field.isMustInput());
                    }
                    entityField.setColumnName(property.getAlias());
                    entityField.setFieldType(property.getClass().getSimpleName().replaceAll("Prop", ""));

                    //字段特定信息封装
                    if (property instanceof DecimalProp) {
                        DecimalProp decProp = (DecimalProp) property;
                        entityField.setPrecision(decProp.getPrecision());
                        entityField.setScale(decProp.getScale());
                    } else if (property instanceof MulBasedataProp) {
                        MulBasedataProp basedataProp = (MulBasedataProp) property;
                        //只取RefId类型
                        String refIdType = basedataProp.getRefIdProp().getClass().getSimpleName().replaceAll("Prop", "");
                        entityField.setRefIdType(refIdType);
                        entityField.setBaseEntityId(basedataProp.getBaseEntityId());
                        entityField.setDisplayProp(basedataProp.getDisplayProp());
                    } else if (property instanceof BasedataProp) {
                        BasedataProp basedataProp = (BasedataProp) property;
                        //只取RefId类型
                        String refIdType = basedataProp.getRefIdProp().getClass().getSimpleName().replaceAll("Prop", "");
                        entityField.setRefIdType(refIdType);
                        entityField.setBaseEntityId(basedataProp.getBaseEntityId());
                        entityField.setDisplayProp(basedataProp.getDisplayProp());
                    } else if (property instanceof ComboProp) {
                        entityField.setComboItems(((ComboProp) property).getComboItems());
                    } else if (property instanceof TextProp) {
                        entityField.setMaxLength(((TextProp) property).getMaxLenth());
                    } else if (property instanceof DateTimeProp) {
                        entityField.setFormat(((DateTimeProp) property).getDateFormat());
                    }
                    entity.addField(entityField);
                    names.add(name);
                }
            }
            // The names are joined with commas in the order they were added; the result is empty
            // when every property lacked an alias.
            entity.setAllFields(names.stream().collect(Collectors.joining(",")));
            return entity;

        }

        return null;
    }


    /**
     *
     * @param entityid 实体主键ID
     * @return Meta元数据信息
     */
    public static EntityInfo getEntityAllById2(String entityid) {

        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityid);
        if (mainEntityType != null) {

            //实体信息locatelongstr
            EntityInfo entity=new EntityInfo();
            entity.setEntityId(entityid);
            if(mainEntityType.getDisplayName()!=null){
                entity.setEntityName(mainEntityType.getDisplayName().getLocaleValue());
            }
            entity.setTableName(mainEntityType.getAlias());

            //字段信息
            StringBuilder sb = new StringBuilder();

            Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
            Set<Map.Entry<String, EntityType>> entityentries = allEntities.entrySet();
            for(Map.Entry<String, EntityType> entityentry: entityentries){
                EntityType value = entityentry.getValue();
                List<IDataEntityProperty> mainPros = new ArrayList<>();
                mainPros.addAll(value.getFields().values());
                // The primary key is appended after each type's fields so that it is described and
                // listed too. Like any other property, it is skipped when its alias is empty.
                mainPros.add(value.getPrimaryKey());
                for (IDataEntityProperty property : mainPros) {
                    String parentName = property.getParent().getName();
                    if (StringUtils.isEmpty(property.getAlias())) {
                        continue;
                    }
                    String name = property.getName();
                    // Only the direct parent's name is used as the prefix, so nested entries are
                    // not qualified by their own parent here, unlike getEntityAllById.
                    if(!entityid.equals(parentName)){
                        name = parentName + "." + name;
                    }
                    EntityField entityField = new EntityField();
                    entityField.setEntityId(entityid);
                    entityField.setEntityName(entity.getEntityName());
                    entityField.setFieldId(name);
                    //字段信息locatelongstr
                    if (property.getDisplayName() != null) {
                        entityField.setFieldName(property.getDisplayName().getLocaleValue());

                    }
                    if (property instanceof FieldProp) {
                        FieldProp field = ((FieldProp) property);
                        entityField.setMustInput(field.isMustInput());

                        entityField.setDefaultValue(field.getDefaultValue());
                    }
                    entityField.setColumnName(property.getAlias());
                    entityField.setFieldType(property.getClass().getSimpleName().replaceAll("Prop", ""));

                    //字段特定信息封装
                    if (property instanceof DecimalProp) {
                        DecimalProp decProp = (DecimalProp) property;
                        entityField.setPrecision(decProp.getPrecision());
                        entityField.setScale(decProp.getScale());
                        entityField.setMin(decProp.getMin());
                        entityField.setMax(decProp.getMax());
                    } else if (property instanceof BasedataProp) {
                        BasedataProp basedataProp = (BasedataProp) property;
                        entityField.setBaseEntityId(basedataProp.getBaseEntityId());
                        entityField.setDisplayProp(basedataProp.getDisplayProp());
                    } else if (property instanceof ComboProp) {
                        entityField.setComboItems(((ComboProp) property).getComboItems());
                        // Combo fields get fixed length bounds of 0 to 50 instead of values read
                        // from metadata.
                        entityField.setMaxLength(50);
                        entityField.setMinLength(0);
                    } else if (property instanceof TextProp) {
                        entityField.setMaxLength(((TextProp) property).getMaxLenth());
                        entityField.setMinLength(((TextProp) property).getMinLenth());
                    } else if (property instanceof DateTimeProp) {
                        entityField.setFormat(((DateTimeProp) property).getDateFormat());
                        entityField.setFormatStr(((DateTimeProp) property).getDisplayFormatString());
                    }
                    entity.addField(entityField);
                    //查询列信息
                    if (sb.length() > 0)
                        sb.append(',');
                    sb.append(name);
                }
            }
            entity.setAllFields(sb.toString());
            return entity;

        }

        return null;
    }

    /**
     * 获取所有的字段属性，包括主表、子表（includes nested tables）
     *
     * @param entityId 实体主键ID
     * @return String 字段列表
     */
    public static String getAllSubFieldString(String entityId) {

        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
        if (mainEntityType != null) {
            StringBuilder sb = new StringBuilder();
            Map<String,IDataEntityProperty> allFieldsMap = mainEntityType.getAllFields();
            Map<String, EntityType> allEntities = mainEntityType.getAllEntities();

            // Primary keys and seq properties are written into the map that getAllFields returned.
            // The main key goes under its plain name, and each entry's key and seq go under
            // "entry.name" keys. These keys only decide what is overwritten; the output names come
            // from each property's own name and parent.
            allEntities.forEach((entryKey,subEntity)->{
                ISimpleProperty primaryKey = subEntity.getPrimaryKey();
                if (Objects.equals(subEntity.getName(),entityId)) {
                    allFieldsMap.put(primaryKey.getName(), primaryKey);
                } else {
                    allFieldsMap.put(subEntity.getName() + "." + primaryKey.getName(), primaryKey);

                    DynamicProperty seq = subEntity.getProperty("seq");
					allFieldsMap.put(subEntity.getName() + "." + seq.getName(), seq);
                }
            });

            Collection<IDataEntityProperty> allFields = allFieldsMap.values();
            for (IDataEntityProperty property : allFields) {
                IDataEntityType parent = property.getParent();
                String parentName = parent.getName();
                // The alias test comes before the separator is appended, so skipped properties
                // never leave an empty slot between commas.
                if(StringUtils.isEmpty(property.getAlias()))
                    continue;
                String name = property.getName();

                if(sb.length()>0)
                    sb.append(',');
                // A main-type field is written as "name". When the parent has no parent or its
                // parent is the main type, the field is written as "parent.name"; otherwise it is
                // written as "grandparent.parent.name". For example, a field f in s1 under e1
                // under the main type gives "e1.s1.f".
                if(entityId.equals(parentName)){
                    sb.append(name);
                }else if(parent.getParent() == null || entityId.equals(parent.getParent().getName())){
                    sb.append(parentName);
                    sb.append(".");
                    sb.append(name);
                } else {
                    sb.append(parent.getParent().getName());
                    sb.append(".");
                    sb.append(parentName);
                    sb.append(".");
                    sb.append(name);
                }
            }
            return sb.toString();
        }
        return " * ";
    }

    /**
     * Returns the localized display name of a property looked up directly on the main type. It
     * returns null when the entity or the property is not found.
     */
    public static String getFiledLocalStr(String entityId, String fieldId){
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
        if (mainEntityType != null) {
            DynamicProperty property = mainEntityType.getProperty(fieldId);
            if(property != null){
                return property.getDisplayName().getLocaleValue();
            }
        }
        return null;
    }



    /**
     * Keys can take three forms. A plain "field" is looked up among the main type's fields, and
     * "entry.field" among that entry's fields. In "parent.entry.field" the first part is ignored
     * and the middle part picks the entity type, so "e1.s1.f" reads field f of s1. Keys with four
     * or more parts return null.
     */
    public static IDataEntityProperty findProp(String entityname,String key_field){
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityname);

        if(mainEntityType != null) {
            Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
            if (!key_field.contains(".")) {
                EntityType entityType = allEntities.get(entityname);
                Map<String, IDataEntityProperty> fields = entityType.getFields();
                return fields.get(key_field);

            } else {
                String[] split = key_field.split("\\.");

                if (split.length == 2) {
                    EntityType entityType = allEntities.get(split[0]);
                    Map<String, IDataEntityProperty> fields = entityType.getFields();
                    return fields.get(split[1]);
                } else if (split.length == 3) {
                    EntityType entityType = allEntities.get(split[1]);
                    Map<String, IDataEntityProperty> fields = entityType.getFields();
                    return fields.get(split[2]);
                }
            }
        }
        return null;
    }

    /**
     * Builds one CellStyle for the given row and field key and applies it to the control. The type
     * checks are separate ifs, so the style is set once for each check the control passes, and
     * controls of other types are left unchanged.
     */
    public static void setCellColor(Control control,int rowIndex,String fieldKey,String backColor){
        CellStyle cellStyle = new CellStyle();
        cellStyle.setRow(rowIndex);
        cellStyle.setFieldKey(fieldKey);
        cellStyle.setBackColor(backColor);
        if(control instanceof EntryGrid){
            ((EntryGrid)control).setCellStyle(Collections.singletonList(cellStyle));
        }

        if(control instanceof BillList){
            ((BillList)control).setCellStyle(Collections.singletonList(cellStyle));
        }
        if(control instanceof TreeEntryGrid){
            ((TreeEntryGrid)control).setCellStyle(Collections.singletonList(cellStyle));
        }
    }

    /**
     * Any exception from the lookup is returned as false instead of being thrown, so a failed
     * lookup and a null result give the same answer.
     */
    public static Boolean metaIsExist(String entityName){
        try{
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
            return entityType != null;
        }catch(Exception e){
            return Boolean.FALSE;
        }
    }
}

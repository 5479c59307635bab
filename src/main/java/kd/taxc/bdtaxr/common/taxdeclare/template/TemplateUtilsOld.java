/*
 * Derives the tables and cells that a template type's old-style templates use by scanning every
 * cell code in every sheet of each template's spreadsheet content. Only codes with exactly three
 * parts are collected, without duplicates and in first-seen order. queryEntityByTypeId keeps the
 * entity part of each code, while getAllEntityByType resolves each code's field against the
 * entity's metadata.
 */
package kd.taxc.bdtaxr.common.taxdeclare.template;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.refactor.template.SpreadUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityInfo;
import kd.taxc.bdtaxr.common.util.number.DataFormatUtils;

/**
 * 旧模板（tpo_template_old）：模板类型的表与单元格取自该类型各模板电子表格中的编码（实体#行号#字段）。
 */
public class TemplateUtilsOld {

    private static final String SPLIT = "#";

    /**
     * 模板类型的表（实体编码 → 实体编码）：申报主表 tcvat_nsrxx 与模板编码中出现的各表
     */
    public static Map<String, String> queryEntityByTypeId(String templateType) {
        Map<String, String> entities = new LinkedHashMap<>();
        // The main table is listed first even when no cell refers to it; a repeated entity keeps
        // its first position in the linked map.
        entities.put(DeclareConstant.ENTITY_MAIN, DeclareConstant.ENTITY_MAIN);
        getCellKeys(templateType, SPLIT).forEach(key -> {
            // With the # separator, the first part of each code is the entity.
            String entity = key.split(SPLIT)[0];
            entities.put(entity, entity);
        });
        return entities;
    }

    /**
     * 模板类型各模板的单元格（实体{sep}行号{sep}字段 → 字段定义）；字段不在实体定义中的单元格不取
     */
    public static Map<String, EntityField> getAllEntityByType(String templateType, String sep) {
        Map<String, EntityField> result = new HashMap<>();
        Map<String, Map<String, EntityField>> entityFields = new HashMap<>();
        for (String key : getCellKeys(templateType, sep)) {
            // split treats sep as a regular expression, and getCellKeys filtered with the same
            // sep, so every key here has three parts.
            String[] parts = key.split(sep);
            // Entity metadata is loaded once per entity and cached for the loop; an unknown entity
            // yields an empty field map.
            Map<String, EntityField> fields = entityFields.computeIfAbsent(parts[0], e -> {
                Map<String, EntityField> map = new HashMap<>();
                EntityInfo info = MetadataUtil.getEntityById(e);
                if (info != null && info.getFieldList() != null) {
                    info.getFieldList().forEach(f -> map.put(f.getFieldId(), f));
                }
                return map;
            });
            if (fields.containsKey(parts[2])) {
                result.put(key, fields.get(parts[2]));
            }
        }
        return result;
    }

    /**
     * 保存前按字段格式化值（数值按精度）
     */
    public static String dataFormatPreSave(String value, EntityField field) {
        return DataFormatUtils.dataFormatByFieldType(value, field);
    }

    private static Set<String> getCellKeys(String templateType, String sep) {
        Set<String> keys = new LinkedHashSet<>();
        QFilter filter = new QFilter("type.number", "=", templateType);
        for (DynamicObject template : QueryServiceHelper.query(DeclareConstant.ENTITY_TEMPLATE_OLD, DeclareConstant.CONTENT_TAG,
                new QFilter[]{filter})) {
            SpreadUtils.getSheets(template.getString(DeclareConstant.CONTENT_TAG), null).forEach(sheet ->
                    sheet.getRowList().forEach(row -> row.forEach(cell -> {
                        // Null codes and codes that do not split into exactly three parts, such as
                        // entity#field, are skipped.
                        if (cell.getCellKey() != null && cell.getCellKey().split(sep).length == 3) {
                            keys.add(cell.getCellKey());
                        }
                    })));
        }
        return keys;
    }
}

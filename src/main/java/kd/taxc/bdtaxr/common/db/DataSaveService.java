/*
 * Saves declaration data kept as a flat map by comparing it with the map from before the save.
 * mapToTable groups both maps into rows by entity and row number, can keep only the template's
 * tables plus the main table, and finds the main id that child rows are tied to. saveRow decides
 * for each row whether to insert it, update only the changed fields of the stored row, or leave it
 * alone. Queued rows are saved in one batch per entity, and then rows that have disappeared are
 * deleted by id, or by sbbid and row number.
 */
package kd.taxc.bdtaxr.common.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * 申报数据保存：扁平 map（实体#行号#字段 → 值）与保存前的 map 比较，新增的行插入，有变化的行更新变化的字段，
 * 没有了的行删除（主表的行不删），值按字段定义转换类型。
 */
public class DataSaveService {

    private static final Log logger = LogFactory.getLog(DataSaveService.class);

    /**
     * 保存数据中出现的所有表
     */
    public static Map<String, DynamicObjectCollection> mapToTable(String mainEntity, Map<String, String> newData,
            Map<String, String> oldData) {
        // With null metadata, every table found in either map is kept.
        return mapToTable(mainEntity, newData, oldData, null);
    }

    /**
     * 保存主表与模板的表
     *
     * @param mainEntity  主表
     * @param newData     当前数据
     * @param oldData     保存前的数据（第一次保存时为空）
     * @param metadataMap 模板的表；为 null 时取数据中出现的所有表
     * @return 表 → 保存后的所有行（未变化的行也在内）
     */
    public static Map<String, DynamicObjectCollection> mapToTable(String mainEntity, Map<String, String> newData,
            Map<String, String> oldData, Map<String, String> metadataMap) {
        // tables stays null when there is no template, and filter treats null as keep everything.
        Set<String> tables = null;
        if (metadataMap != null) {
            tables = new HashSet<>(metadataMap.keySet());
            tables.add(mainEntity);
        }
        Map<String, TreeMap<String, Map<String, String>>> newRows = filter(MapToTableUtils.groupByRow(newData), tables);
        Map<String, TreeMap<String, Map<String, String>>> oldRows = filter(MapToTableUtils.groupByRow(oldData), tables);
        // The main id is found once from both maps and passed to newRow and to the row filters, so
        // child rows without their own sbbid can still be located.
        String mainId = getMainId(mainEntity, newRows, oldRows);

        Map<String, DynamicObjectCollection> result = new LinkedHashMap<>();
        Map<String, List<DynamicObject>> saveRows = new LinkedHashMap<>();
        // Field definitions are cached per entity for this call and reused by the delete pass.
        Map<String, Map<String, EntityField>> entityFields = new HashMap<>();
        newRows.forEach((entity, rows) -> {
            Map<String, EntityField> fields = entityFields.computeIfAbsent(entity, MapToTableUtils::getFields);
            DynamicObjectCollection collection = new DynamicObjectCollection();
            TreeMap<String, Map<String, String>> oldEntityRows = oldRows.get(entity);
            rows.forEach((rowNo, values) -> {
                Map<String, String> oldValues = oldEntityRows == null ? null : oldEntityRows.get(rowNo);
                DynamicObject row = saveRow(entity, rowNo, values, oldValues, fields, mainEntity, mainId, saveRows);
                collection.add(row);
            });
            result.put(entity, collection);
        });
        // Saves run after all rows are built, one batch per entity in first-seen order, and before
        // any delete.
        saveRows.forEach((entity, rows) -> SaveServiceHelper.save(rows.toArray(new DynamicObject[0])));

        // 没有了的行删除
        oldRows.forEach((entity, rows) -> {
            // Rows of the main table are never deleted, even when they are missing from the new
            // data.
            if (entity.equals(mainEntity)) {
                return;
            }
            TreeMap<String, Map<String, String>> newEntityRows = newRows.get(entity);
            rows.forEach((rowNo, values) -> {
                // A row is deleted when its entity or its row number is missing from the new data;
                // when getRowFilters cannot locate it, nothing is deleted.
                if (newEntityRows == null || !newEntityRows.containsKey(rowNo)) {
                    QFilter[] filters = getRowFilters(entity, rowNo, values,
                            entityFields.computeIfAbsent(entity, MapToTableUtils::getFields), mainId);
                    if (filters != null) {
                        DeleteServiceHelper.delete(entity, filters);
                    }
                }
            });
        });
        return result;
    }

    private static DynamicObject saveRow(String entity, String rowNo, Map<String, String> values, Map<String, String> oldValues,
            Map<String, EntityField> fields, String mainEntity, String mainId, Map<String, List<DynamicObject>> saveRows) {
        Map<String, String> changed = new LinkedHashMap<>();
        values.forEach((field, value) -> {
            String oldValue = oldValues == null ? null : oldValues.get(field);
            // Blank and null count as equal, so "" replacing null is no change; other values
            // compare as text, so "5" changed to "5.00" counts as a change.
            if (!Objects.equals(StringUtils.isBlank(value) ? "" : value, StringUtils.isBlank(oldValue) ? "" : oldValue)) {
                changed.put(field, value);
            }
        });
        // An existing row with no changed field is rebuilt in memory only for the result and is
        // not queued; a row with no old values always goes on.
        if (oldValues != null && changed.isEmpty()) {
            // 未变化的行不保存
            return MapToTableUtils.newRow(entity, rowNo, values, fields, mainEntity, mainId);
        }
        DynamicObject row = null;
        // 已有的行（或带着已存在的 id 的新行）只更新变化的字段
        Map<String, String> ref = new LinkedHashMap<>(values);
        if (oldValues != null) {
            oldValues.forEach(ref::putIfAbsent);
        }
        // A lookup is tried only for rows that existed before or that carry an id; main table rows
        // get no main-id fallback.
        QFilter[] filters = oldValues != null || StringUtils.isNotBlank(values.get(MapToTableUtils.ID))
                ? getRowFilters(entity, rowNo, ref, fields, entity.equals(mainEntity) ? null : mainId) : null;
        if (filters != null) {
            DynamicObject exist = QueryServiceHelper.queryOne(entity, MapToTableUtils.ID, filters);
            if (exist != null) {
                // The stored row is loaded in full so that unchanged stored fields keep their
                // values when it is saved.
                row = BusinessDataServiceHelper.loadSingle(exist.get(MapToTableUtils.ID), entity);
                DynamicObject existRow = row;
                changed.forEach((field, value) -> MapToTableUtils.setValue(existRow, field, value, fields));
            }
        }
        // The row is built as new with all values when there are no filters or the lookup finds
        // nothing.
        if (row == null) {
            row = MapToTableUtils.newRow(entity, rowNo, values, fields, mainEntity, mainId);
            // A new id is generated only when the data gives none, the entity has an id field or
            // no known fields, and newRow left the pk null or 0.
            if (StringUtils.isBlank(values.get(MapToTableUtils.ID)) && (fields.isEmpty() || fields.containsKey(MapToTableUtils.ID))
                    && (row.getPkValue() == null || "0".equals(row.getPkValue().toString()))) {
                row.set(MapToTableUtils.ID, DBServiceHelper.genLongIds(entity, 1)[0]);
            }
        }
        // The same object is queued for saving by mapToTable and returned for the result.
        saveRows.computeIfAbsent(entity, k -> new ArrayList<>()).add(row);
        return row;
    }

    /**
     * 找到库中那一行的条件：有 id 按 id，否则按 sbbid + ewblxh（行号）
     */
    private static QFilter[] getRowFilters(String entity, String rowNo, Map<String, String> values, Map<String, EntityField> fields,
            String mainId) {
        String id = values.get(MapToTableUtils.ID);
        // An id of 0 counts as no id; a non-numeric id makes Long.parseLong throw
        // NumberFormatException.
        if (StringUtils.isNotBlank(id) && !"0".equals(id)) {
            return new QFilter[]{new QFilter(MapToTableUtils.ID, "=", Long.parseLong(id))};
        }
        // The row's own sbbid is used first, otherwise the main id, which saveRow passes as null
        // for main table rows.
        String sbbid = StringUtils.isNotBlank(values.get(MapToTableUtils.SBBID)) ? values.get(MapToTableUtils.SBBID) : mainId;
        // The fallback needs both the sbbid and the row-number fields on the entity; each value is
        // converted to its field's type, e.g. row number "3" to the type of that field.
        if (fields.containsKey(MapToTableUtils.SBBID) && fields.containsKey(MapToTableUtils.ROW_NO) && StringUtils.isNotBlank(sbbid)) {
            return new QFilter[]{
                    new QFilter(MapToTableUtils.SBBID, "=", MapToTableUtils.toTypedValue(sbbid, fields.get(MapToTableUtils.SBBID).getFieldType(), null)),
                    new QFilter(MapToTableUtils.ROW_NO, "=", MapToTableUtils.toTypedValue(rowNo, fields.get(MapToTableUtils.ROW_NO).getFieldType(), null))};
        }
        logger.info("DataSaveService: row " + entity + "#" + rowNo + " has no id");
        return null;
    }

    /**
     * 主表 id：主表第 1 行的 id，没有时取数据中的 sbbid
     */
    private static String getMainId(String mainEntity, Map<String, TreeMap<String, Map<String, String>>> newRows,
            Map<String, TreeMap<String, Map<String, String>>> oldRows) {
        // The new data is searched before the old for the id of the main table's row "1".
        for (Map<String, TreeMap<String, Map<String, String>>> rows : Arrays.asList(newRows, oldRows)) {
            TreeMap<String, Map<String, String>> main = rows.get(mainEntity);
            if (main != null && main.get("1") != null && StringUtils.isNotBlank(main.get("1").get(MapToTableUtils.ID))) {
                return main.get("1").get(MapToTableUtils.ID);
            }
        }
        // Otherwise the first non-blank sbbid found in any row of any entity is used, again new
        // data before old.
        for (Map<String, TreeMap<String, Map<String, String>>> rows : Arrays.asList(newRows, oldRows)) {
            for (TreeMap<String, Map<String, String>> entityRows : rows.values()) {
                for (Map<String, String> values : entityRows.values()) {
                    if (StringUtils.isNotBlank(values.get(MapToTableUtils.SBBID))) {
                        return values.get(MapToTableUtils.SBBID);
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, TreeMap<String, Map<String, String>>> filter(Map<String, TreeMap<String, Map<String, String>>> rows,
            Set<String> tables) {
        if (tables != null) {
            // retainAll drops the other tables from the grouped map in place.
            rows.keySet().retainAll(tables);
        }
        return rows;
    }
}

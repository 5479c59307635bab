/*
 * Converts declaration data between a flat map keyed entity#row#field and per-entity row
 * collections, in both directions, without saving anything. mapToTable groups keys with groupByRow
 * (rows sorted by ROW_ORDER), loads field definitions with getFields, then builds each row through
 * newRow, setValue and toTypedValue. tableToMap goes the other way through rowsToMap, getRowNo and
 * toText. The field map decides typing: when an entity has no definitions, every value is set as
 * raw text under its own name.
 */
package kd.taxc.bdtaxr.common.db;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityInfo;

/**
 * 申报数据两种形态的互转：单元格 key（实体#行号#字段）到值的扁平 map，与按实体分组的行数据。
 * 明细表的行号存于 ewblxh 字段（没有该字段时按行的顺序从 1 起编号），行通过 sbbid 挂在主表 id 下。
 */
public class MapToTableUtils {

    /**
     * Written to only when toTypedValue cannot convert a value, which then becomes null.
     */
    private static final Log logger = LogFactory.getLog(MapToTableUtils.class);

    /**
     * A field or entity name containing this separator splits into more than three parts, so
     * groupByRow drops that key.
     */
    public static final String SPLIT = "#";
    public static final String ROW_NO = "ewblxh";
    public static final String SBBID = "sbbid";
    public static final String ID = "id";

    /** 行号排序：数字行号按数值，其余（如合计行 sum）排在后面 */
    static final Comparator<String> ROW_ORDER = (a, b) -> {
        // Numeric row numbers are compared by value, so the keys "2", "10" and "sum" sort as 2,
        // 10, sum rather than the string order 10, 2, sum.
        boolean na = a.matches("\\d+");
        boolean nb = b.matches("\\d+");
        if (na && nb) {
            // Numbers that compare equal, such as "01" and "1", count as the same key in the
            // TreeMap, so their fields merge into one row.
            return new BigDecimal(a).compareTo(new BigDecimal(b));
        }
        // Two non-numeric row numbers fall back to plain string order.
        return na ? -1 : (nb ? 1 : a.compareTo(b));
    };

    /**
     * 把扁平 map 转成各实体的行（按字段定义转换值的类型，不保存）
     *
     * @param mainEntity 主表，其它实体的行的 sbbid 取 mainId
     * @param mainId     主表 id
     * @param resultMap  实体#行号#字段 → 值
     * @return 实体 → 行
     */
    public static Map<String, DynamicObjectCollection> mapToTable(String mainEntity, String mainId, Map<String, String> resultMap) {
        // Insertion order keeps entities in the order groupByRow first met them.
        Map<String, DynamicObjectCollection> result = new LinkedHashMap<>();
        groupByRow(resultMap).forEach((entity, rows) -> {
            Map<String, EntityField> fields = getFields(entity);
            DynamicObjectCollection collection = new DynamicObjectCollection();
            // The rows arrive in ROW_ORDER, so the collection has numeric rows first and rows such
            // as sum last.
            rows.forEach((rowNo, values) -> collection.add(newRow(entity, rowNo, values, fields, mainEntity, mainId)));
            result.put(entity, collection);
        });
        return result;
    }

    /**
     * 把各实体的行转成扁平 map（实体#行号#字段 → 值）
     *
     * @param map      实体 → 行
     * @param tableMap 模板的表
     */
    public static Map<String, String> tableToMap(Map<String, DynamicObjectCollection> map, Map<String, String> tableMap) {
        // When two rows yield the same key, the later write wins.
        Map<String, String> result = new HashMap<>();
        if (map != null) {
            map.forEach((entity, rows) -> rowsToMap(entity, rows, SPLIT, result));
        }
        return result;
    }

    /**
     * 把各实体的行转成扁平 map（实体#行号#字段 → 值）
     *
     * @param map  实体 → 行
     * @param type 模板类型
     */
    public static Map<String, String> tableToMap(Map<String, DynamicObjectCollection> map, String type) {
        // Both the template type and the table map are ignored; the cast only selects the other
        // overload.
        return tableToMap(map, (Map<String, String>) null);
    }

    /**
     * 一个实体的行写成 实体{sep}行号{sep}字段 → 值；空值不写
     */
    public static void rowsToMap(String entity, List<DynamicObject> rows, String sep, Map<String, String> target) {
        // A null row list adds nothing to the target.
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            String rowNo = getRowNo(row, i);
            for (IDataEntityProperty property : row.getDataEntityType().getProperties()) {
                // Nested entry collections are not flattened, so their data is absent from the
                // map.
                if (property instanceof DynamicCollectionProperty) {
                    continue;
                }
                // Only null values are skipped; an empty string is still written as a cell.
                String text = toText(row.get(property.getName()));
                if (text != null) {
                    target.put(entity + sep + rowNo + sep + property.getName(), text);
                }
            }
        }
    }

    private static String getRowNo(DynamicObject row, int index) {
        // If ewblxh is missing, blank or "0", the row is numbered by position, so the third row
        // becomes "3"; such a number can equal another row's explicit ewblxh, and the later row
        // then overwrites it.
        if (row.containsProperty(ROW_NO)) {
            String rowNo = row.getString(ROW_NO);
            if (StringUtils.isNotBlank(rowNo) && !"0".equals(rowNo)) {
                return rowNo;
            }
        }
        return String.valueOf(index + 1);
    }

    /**
     * 按 实体 → 行号 → 字段 → 值 分组；不是 实体#行号#字段 三段的 key 不取
     */
    static Map<String, TreeMap<String, Map<String, String>>> groupByRow(Map<String, String> data) {
        Map<String, TreeMap<String, Map<String, String>>> result = new LinkedHashMap<>();
        if (data == null) {
            return result;
        }
        data.forEach((key, value) -> {
            // A null key is skipped. String.split drops trailing empty parts, so "e#1#" has two
            // parts and is skipped, while "e##f" keeps an empty row number that sorts after all
            // numeric rows.
            String[] parts = key == null ? new String[0] : key.split(SPLIT);
            if (parts.length != 3) {
                return;
            }
            // The inner map preserves the order in which fields appear for a row.
            result.computeIfAbsent(parts[0], k -> new TreeMap<>(ROW_ORDER))
                    .computeIfAbsent(parts[1], k -> new LinkedHashMap<>()).put(parts[2], value);
        });
        return result;
    }

    /**
     * 实体的字段定义（字段标识 → 字段）；实体没有定义时为空
     */
    static Map<String, EntityField> getFields(String entity) {
        Map<String, EntityField> fields = new HashMap<>();
        EntityInfo info = MetadataUtil.getEntityById(entity);
        if (info != null && info.getFieldList() != null) {
            info.getFieldList().forEach(f -> fields.put(f.getFieldId(), f));
        }
        // A definition that lists only id is treated as no definition, which makes setValue fall
        // back to setting raw text.
        if (fields.size() == 1 && fields.containsKey(ID)) {
            // 只有主键：实体没有定义
            fields.clear();
        }
        return fields;
    }

    /**
     * 新建一行：字段按定义取值类型（实体没有定义时按文本），未给出时补 sbbid（非主表）与 ewblxh（行号）
     */
    static DynamicObject newRow(String entity, String rowNo, Map<String, String> values, Map<String, EntityField> fields,
            String mainEntity, String mainId) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        // Given values are set first, so the defaults below only fill fields the map left out.
        values.forEach((field, value) -> setValue(row, field, value, fields));
        // The main entity receives mainId as its id, while other entities receive it as sbbid, and
        // only when they define that field.
        if (entity.equals(mainEntity)) {
            if (!values.containsKey(ID) && StringUtils.isNotBlank(mainId)) {
                setValue(row, ID, mainId, fields);
            }
        } else if (fields.containsKey(SBBID) && !values.containsKey(SBBID) && StringUtils.isNotBlank(mainId)) {
            setValue(row, SBBID, mainId, fields);
        }
        // Only numeric row numbers are copied into ewblxh, so a sum row keeps it unset.
        if (fields.containsKey(ROW_NO) && !values.containsKey(ROW_NO) && rowNo.matches("\\d+")) {
            setValue(row, ROW_NO, rowNo, fields);
        }
        return row;
    }

    /**
     * 按字段定义给行赋值；实体有定义而字段不在其中时不赋值
     */
    static void setValue(DynamicObject row, String field, String value, Map<String, EntityField> fields) {
        EntityField entityField = fields.get(field);
        // An entity with definitions drops unknown fields, whereas an entity without any takes
        // every field as text.
        if (entityField == null) {
            if (fields.isEmpty()) {
                row.set(field, value);
            }
            return;
        }
        // A null field type becomes "" and then falls to the default case of the conversion
        // switch.
        String type = entityField.getFieldType() == null ? "" : entityField.getFieldType();
        // A reference to another entity is stored by id; the field's suffixed _id property is used
        // when the row has one.
        if (StringUtils.isNotBlank(entityField.getBaseEntityId()) && !"MulBasedata".equals(type)) {
            // 基础资料按 id 赋值
            Object id = toTypedValue(value, "Long", entityField);
            row.set(row.containsProperty(field + "_id") ? field + "_id" : field, id);
            return;
        }
        // Multi-select references are never set from text.
        if ("MulBasedata".equals(type)) {
            return;
        }
        row.set(field, toTypedValue(value, type, entityField));
    }

    /**
     * 文本值转成字段类型的值：数值按精度，日期按 yyyy-MM-dd[ HH:mm:ss] 或 yyyy年MM月dd日；空值与格式不对的值为 null
     */
    public static Object toTypedValue(String value, String fieldType, EntityField field) {
        // Blank text gives null before any parsing is attempted.
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            // Parsing uses the trimmed text, but the default case returns the original value
            // untouched.
            return toTypedValue(value.trim(), fieldType, field, value);
        } catch (IllegalArgumentException e) {
            logger.info("MapToTableUtils: " + value + " is not a " + fieldType);
            return null;
        }
    }

    private static Object toTypedValue(String text, String fieldType, EntityField field, String value) {
        switch (fieldType) {
            case "Decimal":
            case "Amount":
            case "Price":
            case "Qty":
                // Thousands separators are removed only for numbers: "1,234.5" with scale 2
                // becomes 1234.50.
                BigDecimal number = new BigDecimal(text.replace(",", ""));
                // A scale of 0 or less, or no field, keeps the scale as parsed.
                return field != null && field.getScale() > 0 ? number.setScale(field.getScale(), RoundingMode.HALF_UP) : number;
            case "Integer":
                // The fraction is truncated, so "12.7" gives 12.
                return new BigDecimal(text).intValue();
            case "Long":
            case "BigInt":
                return new BigDecimal(text).longValue();
            case "Boolean":
                // Every other text, including "yes" or "0", gives false.
                return "1".equals(text) || "true".equalsIgnoreCase(text);
            case "Date":
            case "DateTime":
            case "Time":
                return toDate(text);
            default:
                return value;
        }
    }

    private static Date toDate(String text) {
        // The datetime pattern must come first, because parse does not need to consume all the
        // text and "yyyy-MM-dd" would accept a datetime and drop its time.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy年MM月dd日"};
        for (String pattern : patterns) {
            try {
                // A new format on each attempt avoids sharing SimpleDateFormat, which is not
                // thread-safe; non-lenient parsing rejects month 13 instead of rolling it over.
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException e) {
                // 试下一种格式
            }
        }
        // Thrown only after every pattern fails; the public toTypedValue turns it into null.
        throw new IllegalArgumentException(text);
    }

    /**
     * 行中的值转成文本：日期 yyyy-MM-dd（有时间时带时间），数值不用科学计数，基础资料取 id；null 为 null
     */
    public static String toText(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            // A reference is written as its primary key, which matches how setValue reads it back
            // as a Long id.
            Object pk = ((DynamicObject) value).getPkValue();
            return pk == null ? null : pk.toString();
        }
        if (value instanceof BigDecimal) {
            // Plain strings avoid exponent form, so 1E+3 is written as "1000".
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date) value);
            // Uses the default time zone and ignores milliseconds, so a datetime exactly at
            // midnight is written as a date only.
            boolean dayOnly = calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0
                    && calendar.get(Calendar.SECOND) == 0;
            return dayOnly ? DateUtils.format((Date) value) : DateUtils.format((Date) value, "yyyy-MM-dd HH:mm:ss");
        }
        // Every other value uses its own toString.
        return value.toString();
    }
}

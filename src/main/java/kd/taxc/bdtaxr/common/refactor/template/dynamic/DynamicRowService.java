/*
 * Builds the data of a template's dynamic-row areas, each defined by an entity, a start row and an
 * optional msql query. The rows come either from running the queries with business parameters or
 * from saved table data. The helpers then flatten the models into entity#row#field cell keys,
 * count rows per area, and decide which area a cell key belongs to. Areas of one entity are told
 * apart by start row: findArea picks the one with the greatest start row not above a given row.
 */
package kd.taxc.bdtaxr.common.refactor.template.dynamic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.db.MapToTableUtils;
import kd.taxc.bdtaxr.common.refactor.formula.parse.ParseUtils;
import kd.taxc.bdtaxr.common.refactor.formula.service.MsqlQueryService;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

/**
 * 模板的动态行：定义在 tctb_template_float（模板、动态行编码、所在表、起始行号、取数 msql），
 * 每个动态行区域从起始行号起的各行的数据。取数 msql 中的 #参数 用业务参数替换，结果每行一个 字段 → 值；
 * 没有取数 msql 的区域只有模板上设计的那一行。
 */
public class DynamicRowService {

    private static final Log logger = LogFactory.getLog(DynamicRowService.class);

    private static final String FIELDS = "dynrowno,entityid,startrow,datasql_tag";

    /**
     * 按业务参数取模板各动态行区域的数据
     */
    public static List<DynamicRowModel> getDynamicRowList(Long tmpId, Map<String, Object> params) {
        List<DynamicRowModel> list = new ArrayList<>();
        for (DynamicObject define : queryDefines(tmpId)) {
            DynamicRowModel model = newModel(define);
            List<Map<String, String>> rowList = new ArrayList<>();
            String sql = define.getString("datasql_tag");
            // An area without a query still gets one empty row, so the row designed on the
            // template keeps its place.
            if (StringUtils.isBlank(sql)) {
                rowList.add(new HashMap<>());
            } else {
                // Parameters are substituted into the msql before it runs; the rows come back
                // under the datas key of the result map.
                List<Object> datas = (List<Object>) new MsqlQueryService().queryWithLog(ParseUtils.replaceParams(sql, params)).get("datas");
                // A failed query is only logged, and the area is kept with an empty row list.
                if (datas == null) {
                    logger.error("动态行取数失败：" + model.getDynRowNo());
                } else {
                    for (Object data : datas) {
                        // Non-map entries are skipped; each map becomes a field-to-text row in the
                        // map's key order.
                        if (data instanceof Map) {
                            Map<String, String> row = new LinkedHashMap<>();
                            ((Map<?, ?>) data).forEach((k, v) -> row.put(String.valueOf(k), MapToTableUtils.toText(v)));
                            rowList.add(row);
                        }
                    }
                }
            }
            model.setRowList(rowList);
            list.add(model);
        }
        return list;
    }

    /**
     * 按已保存的各表数据重建模板各动态行区域的数据
     */
    public static List<DynamicRowModel> getInitedDynData(Map<String, DynamicObjectCollection> tables, Long tmpId) {
        List<DynamicRowModel> list = new ArrayList<>();
        // All models are built before any rows are assigned, because findArea below needs the
        // complete list to know where each area ends.
        for (DynamicObject define : queryDefines(tmpId)) {
            list.add(newModel(define));
        }
        for (DynamicRowModel model : list) {
            Map<String, String> data = new HashMap<>();
            if (tables != null) {
                // Keys in data are then read as entity, row number and field separated by SPLIT.
                MapToTableUtils.rowsToMap(model.getEntityId(), tables.get(model.getEntityId()), MapToTableUtils.SPLIT, data);
            }
            TreeMap<Integer, Map<String, String>> rows = new TreeMap<>();
            data.forEach((key, value) -> {
                String[] parts = key.split(MapToTableUtils.SPLIT);
                // Only numeric row numbers whose area is this model are kept, so two areas of one
                // entity split the same table: with areas starting at rows 3 and 10, a key at row
                // 12 goes to the second and one at row 5 to the first.
                if (parts[1].matches("\\d+") && findArea(list, parts[0], Integer.parseInt(parts[1])) == model) {
                    // The TreeMap sorts rows by row number, so the row list comes out in ascending
                    // order, with gaps between row numbers closed up.
                    rows.computeIfAbsent(Integer.parseInt(parts[1]), r -> new LinkedHashMap<>()).put(parts[2], value);
                }
            });
            model.setRowList(new ArrayList<>(rows.values()));
        }
        return list;
    }

    /**
     * 各动态行区域的行数（动态行编码 → 行数）
     */
    public static Map<String, Object> getDynRowData(List<DynamicRowModel> list) {
        Map<String, Object> result = new HashMap<>();
        if (list != null) {
            // A null row list counts as zero rows.
            list.forEach(m -> result.put(m.getDynRowNo(), m.getRowList() == null ? 0 : m.getRowList().size()));
        }
        return result;
    }

    /**
     * 各动态行区域的单元格数据（实体#行号#字段 → 值，第 i 行的行号为起始行号 + i）
     */
    public static Map<String, String> getInitData(List<DynamicRowModel> list) {
        Map<String, String> result = new HashMap<>();
        if (list == null) {
            return result;
        }
        for (DynamicRowModel model : list) {
            List<Map<String, String>> rowList = model.getRowList();
            for (int i = 0; rowList != null && i < rowList.size(); i++) {
                // Rows are numbered from the area's start row: with start row 5, the third row (i
                // = 2) becomes row 7.
                int rowNo = model.getStartRow() + i;
                rowList.get(i).forEach((field, value) -> result.put(model.getEntityId() + MapToTableUtils.SPLIT + rowNo
                        + MapToTableUtils.SPLIT + field, value));
            }
        }
        return result;
    }

    /**
     * 单元格 key 是否属于被删掉的动态行（在某个动态行区域内、但超出了该区域现有的行）
     */
    public static boolean isDelKey(List<DynamicRowModel> list, String key) {
        String[] parts = key == null ? new String[0] : key.split(MapToTableUtils.SPLIT);
        // Only three-part keys with a numeric row can be deleted rows; anything else returns
        // false.
        if (list == null || parts.length != 3 || !parts[1].matches("\\d+")) {
            return false;
        }
        int rowNo = Integer.parseInt(parts[1]);
        DynamicRowModel model = findArea(list, parts[0], rowNo);
        // A row counts as deleted once it is at or past the area's end: start row 5 with 3 rows
        // covers rows 5 to 7, so row 8 returns true; a null row list returns false.
        return model != null && model.getRowList() != null && rowNo >= model.getStartRow() + model.getRowList().size();
    }

    /**
     * 编码（实体#行号#字段 或 实体#字段）所在的动态行区域，不在动态行中时为 null
     */
    public static DynamicRowModel matchDyn(List<DynamicRowModel> list, String code) {
        String[] parts = code == null ? new String[0] : code.split(MapToTableUtils.SPLIT);
        if (list == null) {
            return null;
        }
        // A two-part code has no row, so it maps to the entity's area with the lowest start row.
        if (parts.length == 2) {
            return list.stream().filter(m -> parts[0].equals(m.getEntityId()))
                    .min(Comparator.comparingInt(DynamicRowModel::getStartRow)).orElse(null);
        }
        if (parts.length != 3 || !parts[1].matches("\\d+")) {
            return null;
        }
        int rowNo = Integer.parseInt(parts[1]);
        DynamicRowModel model = findArea(list, parts[0], rowNo);
        int size = model == null || model.getRowList() == null ? 0 : model.getRowList().size();
        // An area always covers at least one row, even when it has none: with start row 5 and no
        // rows, row 5 matches and row 6 does not.
        return model != null && rowNo < model.getStartRow() + Math.max(size, 1) ? model : null;
    }

    /**
     * 实体的各动态行区域中，起始行号不大于 rowNo 的最后一个
     */
    private static DynamicRowModel findArea(List<DynamicRowModel> list, String entityId, int rowNo) {
        return list.stream().filter(m -> entityId.equals(m.getEntityId()) && m.getStartRow() <= rowNo)
                .max(Comparator.comparingInt(DynamicRowModel::getStartRow)).orElse(null);
    }

    private static DynamicObjectCollection queryDefines(Long tmpId) {
        return QueryServiceHelper.query(DeclareConstant.ENTITY_TEMPLATE_DYNAMIC, FIELDS,
                new QFilter[]{new QFilter("template", "=", tmpId)}, "entityid,startrow");
    }

    private static DynamicRowModel newModel(DynamicObject define) {
        DynamicRowModel model = new DynamicRowModel();
        model.setDynRowNo(define.getString("dynrowno"));
        model.setEntityId(define.getString("entityid"));
        // A start row of zero or less is treated as 1.
        model.setStartRow(define.getInt("startrow") <= 0 ? 1 : define.getInt("startrow"));
        return model;
    }
}

/*
 * Fills a stored spreadsheet template with declaration data and shows the result in the spread
 * control "spreadap" as a read-only view. initialize picks the template entity from the
 * "templateType" parameter and registers a SpreadDataModel as the view's ISpreadAction service.
 * afterBindData loads the template JSON and gets a code-to-value map, either from the parent
 * page's "showData" cache or by querying the declaration tables for "sbbid". It then expands
 * dynamic rows, renumbers their codes and merged spans, swaps each cell code for its value, and
 * locks every styled cell. The "templateid" page-cache entry written in afterBindData must exist
 * before the formula lookups run, because both filter on it.
 */
package kd.taxc.bdtaxr.common.declare.formplugin.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.spread.event.ISpreadAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.formula.db.formula.QueryFormulaService;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.SpreadUtils;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.refactor.template.domain.Sheet;
import kd.taxc.bdtaxr.common.refactor.template.domain.SpreadDataModel;
import kd.taxc.bdtaxr.common.refactor.template.dynamic.DynamicRowService;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.BeanMapUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public class DeclarePrintPlugin extends AbstractFormPlugin {
    private static Log LOGGER = LogFactory.getLog(DeclarePrintPlugin.class);
    private static final String SPREAD_NAME = "spreadap";
    /**
     * Default entity, used for any templateType other than the two special values, including a
     * missing one; initialize and afterBindData branch the same way, so the model and the loaded
     * record use the same entity.
     */
    private static final String TEMPLATE_ENTITY_NAME = "bdtaxr_template_main";
    private static final String OLD_TEMPLATE_ENTITY_NAME = "tctb_template";
    private static final String MULTI_TEMPLATE_ENTITY_NAME = "tpo_template";

    @Override
    public void initialize() {
        super.initialize();
        // The template type is a custom show parameter, so it is already known here, before any
        // data is bound.
        Object templateType = this.getView().getFormShowParameter().getCustomParam("templateType");
        SpreadDataModel spreadDataModel =null;
        if ("zzsyjskb".equals(templateType)) {
             spreadDataModel = new SpreadDataModel(this, SPREAD_NAME, OLD_TEMPLATE_ENTITY_NAME);
        } else if("totf_cjrjybzj".equals(templateType)) {
            spreadDataModel = new SpreadDataModel(this, SPREAD_NAME, MULTI_TEMPLATE_ENTITY_NAME);
        } else {
             spreadDataModel = new SpreadDataModel(this, SPREAD_NAME, TEMPLATE_ENTITY_NAME);
        }
        // The model shares this form's page cache, so entries such as "templateid" are visible to
        // it.
        spreadDataModel.setPageCache(this.getPageCache());
        // Registering under ISpreadAction is what lets getSpreadDataModel fetch the model back
        // with a cast.
        this.getView().addService(ISpreadAction.class, spreadDataModel);
    }
    private SpreadDataModel getSpreadDataModel() {
        return (SpreadDataModel) this.getView().getService(ISpreadAction.class);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The model must be initialised before afterBindData replaces its JSON.
        this.getSpreadDataModel().init();
    }

    @Override
    public void afterBindData(EventObject e) {
        Object templateId = this.getView().getFormShowParameter().getCustomParam("templateId");
        Object templateType = this.getView().getFormShowParameter().getCustomParam("templateType");
        String sbbid = this.getView().getFormShowParameter().getCustomParam("sbbid");
        // Without both a template id and a declaration id nothing is loaded, and the spread keeps
        // whatever init produced.
        if (templateId == null || StringUtil.isBlank(sbbid)) {
            return;
        }
        // getComboCells and getF7Cells read this entry for their "templateid" filter, so it has to
        // be written before replaceKeyToValue runs.
        this.getPageCache().put("templateid", templateId.toString());
        DynamicObject template;
        if ("zzsyjskb".equals(templateType)) {
            template = BusinessDataServiceHelper.loadSingle(templateId, OLD_TEMPLATE_ENTITY_NAME);
        } else if("totf_cjrjybzj".equals(templateType)) {
            template = BusinessDataServiceHelper.loadSingle(templateId, MULTI_TEMPLATE_ENTITY_NAME);
        } else {
            template = BusinessDataServiceHelper.loadSingle(templateId, TEMPLATE_ENTITY_NAME);
        }
        // content_tag holds the spread JSON, whose cell values are codes rather than data.
        String json = template.getString("content_tag");
        // The template's type record supplies the main table, the entry entities and the type
        // number used by the data query and the formula lookups.
        DynamicObject typeObject = BusinessDataServiceHelper.loadSingle(template.getDynamicObject("type").get("id"), "tpo_template_type");

        // 优先取父页面缓存的展示数据，否则按sbbid查询申报数据
        String showData = this.getView().getParentView().getPageCache().get("showData");
        Map<String,String> showDataMap;
        // A JSON map cached by the parent page wins; only when it is blank are the declaration
        // tables queried.
        if(StringUtils.isNotBlank(showData)){
            showDataMap = JsonUtil.fromJson(showData,Map.class);
        } else {
            showDataMap = this.queryDeclareData(sbbid, typeObject);
        }

        // 替换数据
        try {
            json = this.replaceKeyToValue(json, typeObject, showDataMap);
        } catch (Exception e1) {
            LOGGER.error(e1);
        }
        this.getSpreadDataModel().setSpreadJson(json);
    }

    /**
     * Builds one flat code-to-value map, using "#" as the separator passed to
     * TemplateUtils.dataToMap, from the main-table row whose id is sbbid plus every entry entity's
     * rows linked by sbbid.
     */
    private Map<String, String> queryDeclareData(String sbbid, DynamicObject typeObject) {
        String mainTable = typeObject.getString("maintable");
        Map<String, String> dataMap = new HashMap<>();
        try {
            // A non-numeric sbbid makes Long.parseLong throw inside this try, so the method logs
            // the error and returns an empty map.
            dataMap = TemplateUtils.dataToMap(mainTable, "#", new QFilter[]{new QFilter("id", "=", Long.parseLong(sbbid))});
        } catch (Exception e) {
            LOGGER.error(e);
            return dataMap;
        }

        DynamicObjectCollection entityList = typeObject.getDynamicObjectCollection("entryentity");
        // The entries are filtered on sbbid as a string, whereas the main table above uses the
        // parsed long id.
        QFilter sbbIdFilter = new QFilter("sbbid", "=", sbbid);
        if (entityList != null && !entityList.isEmpty()) {
            for (DynamicObject entry : entityList) {
                try {
                    String entityId = entry.getString("entityid");
                    // The tcvat_nsrxx entity is never merged, even when the type lists it.
                    if (entityId.equals("tcvat_nsrxx")) {
                        continue;
                    }
                    Map<String, String> entityData = TemplateUtils.dataToMap(entityId, "#", new QFilter[]{sbbIdFilter});
                    // Later entities overwrite earlier ones, and the main table, on any duplicate
                    // code.
                    dataMap.putAll(entityData);
                } catch (Exception e) {
                    // A failing entity is logged and skipped, so the map still holds what was read
                    // before it.
                    LOGGER.error(e);
                    continue;
                }

            }
        }
        return dataMap;
    }

    /**
     * 把模板中所有编码全部替换为编码对应的值
     */
    private String replaceKeyToValue(String templateJson, DynamicObject typeObject, Map<String, String> dataMap) {


        // Formula lookups for combo-box cells (cell types 2, 3, 4) and F7 cells (cell type 5);
        // replaceDynCell later adds renumbered codes to both maps.
        Map<String, FormulaVo> comboCells = getComboCells(typeObject, dataMap);
        Map<String, FormulaVo> f7Cells = getF7Cells(typeObject, dataMap);

        return JSONObject.toJSONString(replaceCellStyleAndValue(templateJson, dataMap, comboCells, f7Cells));
    }

    private JSONObject replaceCellStyleAndValue(String templateJson, Map<String, String> dataMap, Map<String, FormulaVo> comboCells, Map<String, FormulaVo> f7Cells) {
        // Collects only the codes already placed in the template; replaceSheet widens this set
        // with the data keys.
        Map<String, String> allCells = getAllCells(SpreadUtils.getSheets(templateJson, null));
        JSONObject jsonObject = JSONObject.parseObject(templateJson);
        JSONObject sheets = jsonObject.getJSONObject("sheets");
        // Parsing into a LinkedHashMap keeps the sheets in their original order; the mutated maps
        // are written back under "sheets".
        LinkedHashMap<String, LinkedHashMap> sheetMap = JSON.parseObject(sheets.toJSONString(), new TypeReference<LinkedHashMap<String, LinkedHashMap>>() {
        }, new Feature[0]);
        // 填充数据
        this.replaceSheet(allCells, dataMap, sheetMap, comboCells, f7Cells);
        jsonObject.put("sheets", sheetMap);
        return jsonObject;
    }

    /**
     * Used as a set: each key maps to itself, and only keys containing "#" count as codes.
     */
    private Map<String, String> getAllCells(List<Sheet> sheets) {
        Map<String, String> allCells = new HashMap<>();
        List<List<List<Cell>>> sheetList = sheets.stream().map(s -> s.getRowList()).collect(Collectors.toList());

        sheetList.forEach(s -> {
            s.forEach(r -> {
                r.forEach(c -> {
                    if (StringUtils.isNotBlank(c.getCellKey()) && c.getCellKey().contains("#")) {
                        allCells.put(c.getCellKey(), c.getCellKey());
                    }
                });
            });
        });
        return allCells;
    }


    /**
     * Runs two passes per sheet. The first inserts copies of every dynamic row, shifting later
     * rows and their spans down. The second resolves codes into values and locks styles.
     */
    private void replaceSheet(Map<String, String> allCells, Map<String, String> dataMap, LinkedHashMap<String, LinkedHashMap> sheetMap, Map<String, FormulaVo> comboCells, Map<String, FormulaVo> f7Cells) {
        // dataMap里的数据不一定在模板中有编码对应，如有动态行，动态行数据不在模板中，所以这里要把dataMap的编码全部添加到allCells中，再遍历所有编码，用于后面动态行编码的识别
        addDynToAllCells(allCells, dataMap);
        // 识别动态行
        Map<String, DynamicRowModel> dynKeys = getDynKeysByDynRowList(allCells);
        sheetMap.forEach((sheet, value) -> {
            JSONObject data = (JSONObject) value.get("data");
            JSONArray spans = (JSONArray) value.get("spans");
            JSONObject dataTableJson = data.getJSONObject("dataTable");
            //行号-单元格
            TreeMap<Integer, JSONObject> dataTableMap = JSON.parseObject(dataTableJson.toJSONString(), new TypeReference<TreeMap<Integer, JSONObject>>() {
            }, new Feature[0]);
            LinkedHashMap<Integer,DynamicRowModel> dataTableDynMap=new LinkedHashMap<>();
            // A row counts as dynamic if any cell holds a dynamic code as is, as ${code} or as
            // ${code}%; when several cells match, the last one visited decides the model.
            dataTableMap.forEach((key, rowJson) -> {
                //列号-单元格
                LinkedHashMap<String, JSONObject> lineMap = JSON.parseObject(rowJson.toJSONString(), new TypeReference<LinkedHashMap<String, JSONObject>>() {
                }, new Feature[0]);
                lineMap.values().forEach(v -> {
                    String valueStr = v.getString("value");
                    if(StringUtils.isNotBlank(valueStr)){
                        DynamicRowModel rowModel = dynKeys.get(valueStr);
                        if(rowModel!=null){
                            dataTableDynMap.put(key,rowModel);
                        }
                        else if(valueStr.startsWith("${") && valueStr.endsWith("}") && dynKeys.containsKey(valueStr.substring(2,valueStr.length()-1))){
                            dataTableDynMap.put(key,dynKeys.get(valueStr.substring(2,valueStr.length()-1)));
                        }
                        else if(valueStr.startsWith("${") && valueStr.endsWith("}%") && dynKeys.containsKey(valueStr.substring(2,valueStr.length()-2))){
                            dataTableDynMap.put(key,dynKeys.get(valueStr.substring(2,valueStr.length()-2)));
                        }
                    }
                });
            });
            //行号-合并区域
            Map<String, List<JSONObject>> rowMap = getRowSpanMap(spans);
            Map<String, List<JSONObject>> newRowMap=new LinkedHashMap<>();
            TreeMap<String, JSONObject> newDataTableMap = new TreeMap<>();
            // Counts rows inserted so far. For example, if row 5 expands to 3 rows, rows 5, 6 and
            // 7 are written, the offset becomes 2, and template row 6 lands at 8.
            AtomicInteger offset = new AtomicInteger(0);
            dataTableMap.forEach((k, v) -> {
                // A dynamic row is first copied unchanged at its shifted key; the i = 0 copy below
                // overwrites it there.
                newDataTableMap.put(String.valueOf(k + offset.get()), v);
                newRowMap.put(String.valueOf(k + offset.get()),replaceDynSpans(rowMap.get(String.valueOf(k)),k,offset.get()));
                if(dataTableDynMap.containsKey(k)){
                    DynamicRowModel dynLine = dataTableDynMap.get(k);
                    List<Map<String, String>> rowList = dynLine.getRowList();
                    // Expansion only happens for two or more data rows; with zero or one, the
                    // template row stays as it is and its codes are not renumbered.
                    if(!CollectionUtils.isEmpty(rowList) && rowList.size()>1){
                        for(int i=0;i<rowList.size();i++){
                            newDataTableMap.put(String.valueOf(k + offset.get() + i), replaceDynCell(dynLine,v,i, comboCells, f7Cells));
                            newRowMap.put(String.valueOf(k + offset.get() + i),replaceDynSpans(rowMap.get(String.valueOf(k)),k,offset.get() + i));
                        }
                        offset.set(offset.get() + rowList.size() - 1);
                        if(value.get("rowCount")!=null){
                            // rowCount grows by the same number of rows as the offset, so the
                            // sheet stays large enough for the inserted rows.
                            value.put("rowCount",Integer.parseInt(value.get("rowCount").toString()) + rowList.size() - 1);
                        }
                    }
                }

            });
            // Second pass, over the expanded rows, including the renumbered dynamic copies.
            newDataTableMap.forEach((key, rowJson) -> {
                LinkedHashMap<String, JSONObject> lineMap = JSON.parseObject(rowJson.toJSONString(), new TypeReference<LinkedHashMap<String, JSONObject>>() {
                }, new Feature[0]);
                lineMap.values().forEach(v -> {
                    Object styleObj = v.get("style");
                    // Only cells with a style object are locked; cells without one are left
                    // editable.
                    if (styleObj instanceof JSONObject) {
                        JSONObject styleJson = (JSONObject) styleObj;
                        styleJson.put("locked", Boolean.TRUE);
                        v.put("style", styleJson);
                    }
                    String valueStr = v.getString("value");
                    if(StringUtils.isNotBlank(valueStr)){
                        // Codes are tried as they are, then wrapped in ${}, then wrapped in ${}
                        // with a trailing %; that last form keeps the percent sign after the
                        // value.
                        if (allCells.containsKey(valueStr)) {
                            //模板列号和内容列号完全符合
                            doAdaptSetCellValue(dataMap, comboCells, f7Cells, v, valueStr);
                        } else if (valueStr.startsWith("${") && valueStr.endsWith("}") && allCells.containsKey(valueStr.substring(2,valueStr.length()-1))) {
                            //模板列号和内容列号前后仅有大括号不同
                            doAdaptSetCellValue(dataMap, comboCells, f7Cells, v, valueStr.substring(2,valueStr.length()-1));
                        } else if (valueStr.startsWith("${") && valueStr.endsWith("}%") && allCells.containsKey(valueStr.substring(2,valueStr.length()-2))) {
                            //模板列号和内容列号前后带百分号和大括号
                            doAdaptSetCellValue(dataMap, comboCells, f7Cells, v, valueStr.substring(2,valueStr.length()-2));
                            v.put("value", v.getString("value").concat("%"));
                        }
                    }
                });
                // lineMap is a parsed copy of the row, so the edited cells have to be put back
                // into the new table.
                newDataTableMap.put(key, JSONObject.parseObject(JSONObject.toJSONString(lineMap)));
            });
            data.put("dataTable", newDataTableMap);
            // Spans are rebuilt from the per-row lists, which already carry the shifted row
            // numbers.
            resetSpans(value, spans, newRowMap);
        });
    }

    /**
     * 重新设置合并区域
     *
     * @param value
     * @param spans
     * @param newRowMap
     */
    private void resetSpans(LinkedHashMap value, JSONArray spans, Map<String, List<JSONObject>> newRowMap) {
        // A sheet with no span array is left alone; otherwise the same array object is emptied and
        // refilled in new row order.
        if(spans==null){
            return;
        }
        spans.clear();
        newRowMap.values().forEach(l -> {
            if(l!=null){
                l.forEach(j -> {
                    spans.add(j);
                });
            }
        });
        value.put("spans", spans);
    }

    /**
     * 一行分配一个或及以上合并区域
     *
     * @param spans
     * @return
     */
    private Map<String, List<JSONObject>> getRowSpanMap(JSONArray spans) {
        // Keys are the span's "row" field read as a string, matching the String.valueOf row keys
        // used by replaceSheet.
        Map<String, List<JSONObject>> rowMap = new LinkedHashMap<>();
        if (CollectionUtils.isEmpty(spans)) {
            return rowMap;
        }
        for (int i = 0; i < spans.size(); i++) {
            JSONObject jsonObject = spans.getJSONObject(i);
            String row = jsonObject.getString("row");
            if (rowMap.containsKey(row)) {
                List<JSONObject> jsonObjects = rowMap.get(row);
                jsonObjects.add(jsonObject);
                rowMap.put(row, jsonObjects);
            } else {
                List<JSONObject> objects = new ArrayList<>();
                objects.add(jsonObject);
                rowMap.put(row, objects);
            }
        }
        return rowMap;
    }

    /**
     *  根据行号偏移和新的行号偏移计算新的合并区域
     * @param jsonObjects 合并区域列表
     * @param origin 行号
     * @param offset 偏移
     * @return 新的合并区域
     */
    private List<JSONObject> replaceDynSpans(List<JSONObject> jsonObjects, int origin, int offset) {
        // An unshifted row keeps its original span objects; a shifted row gets copies, so the
        // template row and each of its inserted copies have separate objects.
        if(CollectionUtils.isEmpty(jsonObjects) || offset==0){
            return jsonObjects;
        }
        // The JSON round trip makes deep copies, so the row change below does not touch the spans
        // of other rows.
        List<JSONObject> result = JsonUtil.fromJsonList(JsonUtil.toJson(jsonObjects), JSONObject.class);
        result.forEach(j->{
            // Every span in the list belongs to the same origin row, so each one moves to the same
            // new row; for example origin 5 with offset 2 gives row 7.
            j.put("row",origin + offset);
        });
        return result;
    }


    /**
     * Writes the display value for one resolved code into cell v; for combo and F7 cells this is
     * text taken from the stored formulas, not the raw stored value.
     */
    private void doAdaptSetCellValue(Map<String, String> dataMap, Map<String, FormulaVo> comboCells, Map<String, FormulaVo> f7Cells, JSONObject v, String valueStr) {
        if (comboCells.containsKey(valueStr)) {
            // 修改下拉值
            String formulaName = comboCells.get(valueStr).getFormulaName();
            // The formula name is a JSON list of value/text pairs. The text whose value equals the
            // stored data is shown; with no match, the text of a new, empty ComboBoxFormulaName is
            // used.
            List<ComboBoxFormulaName> combos = JsonUtil.fromJsonList(formulaName, ComboBoxFormulaName.class);
            v.put("value", combos.stream().filter(c -> c.getVal().equals(dataMap.get(valueStr))).findFirst().orElseGet(ComboBoxFormulaName::new).getText());
        } else if (f7Cells.containsKey(valueStr)) {
            // For this template type the F7 text comes from loading the referenced record. Other
            // types expect the data map to carry the text under the key "<code>_text".
            if ("zzsyjskb".equals(this.getView().getFormShowParameter().getCustomParam("templateType"))) {
                String f7Value = getV1F7TextValue(dataMap, f7Cells, v, valueStr);
                // A null result means the cell was already cleared or should keep its current
                // value.
                if (f7Value == null) return;
                v.put("value", f7Value);
            } else {
                v.put("value", dataMap.getOrDefault(valueStr + "_text", ""));
            }
        } else {
            //具体数据
            v.put("value", dataMap.getOrDefault(valueStr, ""));
        }
    }

    /**
     * Returns "number|name" of the record referenced by the stored id, or null when it cannot be
     * resolved; the caller then leaves the cell as it is.
     */
    private String getV1F7TextValue(Map<String, String> dataMap, Map<String, FormulaVo> f7Cells, JSONObject v, String valueStr) {
        String f7Id = dataMap.get(valueStr);
        // A blank or "0" id means no record is selected, so the cell is cleared right away.
        if(StringUtils.isBlank(f7Id) || "0".equals(f7Id)){
            v.put("value", "");
            return null;
        }
        FormulaVo formulaVo = f7Cells.get(valueStr);
        String formulaName = formulaVo.getFormulaName();
        List<ComboBoxFormulaName> combos = JsonUtil.fromJsonList(formulaName, ComboBoxFormulaName.class);
        if (CollectionUtils.isEmpty(combos)) {
            return null;
        } else {
            // The first pair's value names the entity to load the record from.
            String f7Meta = combos.get(0).getVal();
            if (StringUtils.isBlank(f7Meta)) {
                return null;
            }
            //查询f7档案
            DynamicObject f7Obj = BusinessDataServiceHelper.loadSingle(f7Id, f7Meta);
            if (f7Obj == null) {
                return null;
            }
            return f7Obj.getString("number") + "|" + f7Obj.getString("name");
        }
    }

    /**
     * Returns a copy of a template row for dynamic row i, with each code's row part set to
     * startRow + i. For example, with startRow 1 and i = 2, "A#1#B" becomes "A#3#B" and "A#B"
     * becomes "A#3#B".
     */
    private JSONObject replaceDynCell(DynamicRowModel model, JSONObject lineJson, int i, Map<String, FormulaVo> comboCells, Map<String, FormulaVo> f7Cells) {
        LinkedHashMap<String, JSONObject> lineMap = JSON.parseObject(lineJson.toJSONString(), new TypeReference<LinkedHashMap<String, JSONObject>>() {
        }, new Feature[0]);
        lineMap.values().forEach(v -> {
            String valueStr = v.getString("value");
            if(StringUtils.isNotEmpty(valueStr)){
                String[] split = valueStr.split("#");
                // With three or more parts the middle one is replaced, and any parts after the
                // third are dropped.
                if(split.length>2){
                    String newValueStr = split[0] + "#" + (i + model.getStartRow()) + "#" + split[2];
                    v.put("value",newValueStr);
                    if(comboCells.containsKey(valueStr)){
                        // The renumbered code inherits the template code's combo formula, so
                        // doAdaptSetCellValue formats it the same way; both maps are shared with
                        // the caller.
                        comboCells.put(newValueStr,comboCells.get(valueStr));
                    }else if(comboCells.containsKey(valueStr.substring(2,valueStr.length()-1))){
                        comboCells.put(newValueStr.substring(2,newValueStr.length()-1),comboCells.get(valueStr.substring(2,valueStr.length()-1)));
                    }
                    if(f7Cells.containsKey(valueStr)){
                        f7Cells.put(newValueStr,f7Cells.get(valueStr));
                    }else if(f7Cells.containsKey(valueStr.substring(2,valueStr.length()-1))){
                        f7Cells.put(newValueStr.substring(2,newValueStr.length()-1),f7Cells.get(valueStr.substring(2,valueStr.length()-1)));
                    }
                }
                // A two-part code gets the row number inserted between its parts; a code with no
                // "#" is left unchanged.
                if(split.length==2){
                    String newValueStr = split[0] + "#" + (i + model.getStartRow()) + "#" + split[1];
                    v.put("value",newValueStr);
                    // Registered with the template code's formula as above.
                    String code = valueStr.startsWith("${") ? valueStr.substring(2,valueStr.length()-1) : valueStr;
                    String newCode = valueStr.startsWith("${") ? newValueStr.substring(2,newValueStr.length()-1) : newValueStr;
                    if(comboCells.containsKey(code)) comboCells.put(newCode,comboCells.get(code));
                    if(f7Cells.containsKey(code)) f7Cells.put(newCode,f7Cells.get(code));
                }

            }

        });
        return JSONObject.parseObject(JSONObject.toJSONString(lineMap));
    }

    private Map<String,DynamicRowModel> getDynKeysByDynRowList(Map<String, String> allCells) {
        // Dynamic-row definitions come only from the parent page's cache; without them, no row is
        // treated as dynamic.
        String dynRowStr = this.getView().getParentView().getPageCache().get("dynRowList");
        List<LinkedHashMap<String, Object>> dynRowList = new ArrayList<>();
        if (StringUtils.isNotBlank(dynRowStr)) {
            dynRowList = JsonUtil.fromJson(dynRowStr, List.class);
        }
        return getDynKeys(allCells, dynRowList);
    }

    /**
     * Only the keys matter to later lookups, so data values stored here as map values are never
     * read.
     */
    private void addDynToAllCells(Map<String, String> allCells, Map<String, String> dataMap) {
        dataMap.forEach((k, v) -> {
            if(!allCells.containsKey(k)){
                allCells.put(k,v);
            }
        });
    }

    /**
     * Maps each known code to the dynamic-row definition that DynamicRowService.matchDyn finds for
     * it; codes with no match are left out.
     */
    private Map<String,DynamicRowModel> getDynKeys(Map<String, String> allCells, List<LinkedHashMap<String, Object>> dynRowList) {
        Map<String,DynamicRowModel> result = new HashMap<>();
        if (!CollectionUtils.isEmpty(dynRowList)) {
            List<DynamicRowModel> dynRows = dynRowList.stream().map(this::convert).collect(Collectors.toList());
            allCells.forEach((k,v)->{
                DynamicRowModel dyn = DynamicRowService.matchDyn(dynRows, k);
                if(dyn!=null){
                    result.put(k,dyn);
                }
            });

        }
        return result;
    }

    /**
     * A map that cannot be turned into a bean is logged and replaced by an empty DynamicRowModel,
     * which still takes part in matching.
     */
    private DynamicRowModel convert(LinkedHashMap<String, Object> d) {
        try {
            return BeanMapUtils.mapToBean(d, DynamicRowModel.class);
        } catch (Exception e) {
            LOGGER.error(e);
            return new DynamicRowModel();
        }
    }

    /**
     * Formulas of formula type 3 and cell type 5 for this tax type and template, keyed by cell
     * code; an empty result becomes a fresh mutable map.
     */
    private Map<String, FormulaVo> getF7Cells(DynamicObject typeObject, Map<String, String> dataMap) {
        QFilter taxTypeFilter = new QFilter("taxtype", "=", typeObject.getString("number"));
        QFilter formulaTypeFilter = new QFilter("formulatype", "=", "3");
        QFilter templateFilter = new QFilter("templateid", "=", this.getPageCache().get("templateid"));
        QFilter cellTypeFilter = new QFilter("celltype", "=", "5");
        Map<String, FormulaVo> formulaVoMap = getFormulaVoMap(typeObject, Arrays.asList(taxTypeFilter,formulaTypeFilter,templateFilter,cellTypeFilter));
        if (CollectionUtils.isEmpty(formulaVoMap)) {
            return new HashMap<>(0);
        } else {
            return formulaVoMap;
        }
    }

    /**
     * Same query as getF7Cells, but for cell types 2, 3 and 4.
     */
    private Map<String, FormulaVo> getComboCells(DynamicObject typeObject, Map<String, String> dataMap) {
        QFilter taxTypeFilter = new QFilter("taxtype", "=", typeObject.getString("number"));
        QFilter formulaTypeFilter = new QFilter("formulatype", "=", "3");
        QFilter templateFilter = new QFilter("templateid", "=", this.getPageCache().get("templateid"));
        QFilter cellTypeFilter = new QFilter("celltype", "in", Arrays.asList("2", "3", "4"));
        Map<String, FormulaVo> formulaVoMap = getFormulaVoMap(typeObject, Arrays.asList(taxTypeFilter,formulaTypeFilter,templateFilter,cellTypeFilter));
        if (CollectionUtils.isEmpty(formulaVoMap)) {
            return new HashMap<>(0);
        } else {
            return formulaVoMap;
        }
    }

    /**
     * The service is chosen by the type record's number, not by the templateType show parameter
     * used elsewhere.
     */
    private Map<String, FormulaVo> getFormulaVoMap(DynamicObject typeObject, List<QFilter> filters) {
        if ("zzsyjskb".equals(typeObject.getString("number"))) {
            return QueryFormulaService.getFormulaVoMap(filters);
        } else {
            return kd.taxc.bdtaxr.common.refactor.formula.db.QueryFormulaService.getFormulaVoMap(filters);
        }
    }
}

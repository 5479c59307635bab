/*
 * Turns a page's cached calculation state into formula results, check results and saved table rows
 * for the "tcvat_nsrxx" declaration entity. The page cache is the shared state: initCal and cal
 * read the fetch parameters and formula lists from it, cal writes the recalculated values back,
 * and saveData(cache) compares the current values with the original snapshot. initSyncTask is the
 * batch path: it saves one row set per group member and keeps only the requesting organisation's
 * result.
 */
package kd.taxc.bdtaxr.common.formula;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.db.DataSaveService;
import kd.taxc.bdtaxr.common.formula.cache.CacheUtils;
import kd.taxc.bdtaxr.common.formula.context.CalFormulaContent;
import kd.taxc.bdtaxr.common.formula.context.CheckFormulaContent;
import kd.taxc.bdtaxr.common.formula.service.CacheFormulaService;
import kd.taxc.bdtaxr.common.refactor.formula.utils.JsonUtils;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;

public class FormulaContentService {
    private static Log logger = LogFactory.getLog(FormulaContentService.class);


    public static Map<String, String> initCal(IPageCache cache, Map<String, String> dyoMap) {
        long time = System.currentTimeMillis();
        CalFormulaContent calc = new CalFormulaContent(CacheUtils.getInstance().getParam(cache));//初始一下数据;
        logger.info("sql时间:" + (System.currentTimeMillis() - time));
        //清除templateid, 可以重新查询
        CacheUtils.removeTemplateId(cache);
        // The template id is removed before this call, so a template lookup made during
        // initialisation queries it again. The map is built from dyoMap, the cached parameters and
        // both formula lists from the cache.
        Map<String, String> maps = calc.initCal(dyoMap, CacheUtils.getInstance().getParam(cache), CacheFormulaService.getFormulas(cache),
                CacheFormulaService.getSformulas(cache));
        logger.info("初始化时间:" + (System.currentTimeMillis() - time));
        return maps;
    }


    public static Map<String, String> cal(IPageCache cache, String key, String value) {
        Map<String, String> values = CacheUtils.getInstance().getDataResult(cache);
        // The edited cell is merged into the cached values first, so cal sees the new value. The
        // changed key tells it where cascading starts, and its result replaces the cached values.
        values.put(key, value);
        Map<String, String> map = new CalFormulaContent().cal(values,
                CacheUtils.getInstance().getParam(cache), CacheFormulaService.getFormulas(cache), CacheFormulaService.getQformulas(cache), key);

        CacheUtils.getInstance().setDataResult(cache, map);
        return map;
    }

    public static List<Map<String, String>> checkFormula(IPageCache cache) {
        // Check formulas run against the current cached values, not the saved ones, so unsaved
        // edits are checked too.
        return new CheckFormulaContent().cal(CacheUtils.getInstance().getDataResult(cache),
                CacheUtils.getInstance().getParam(cache), CacheFormulaService.queryCheckFormulas(cache));

    }

    public static Map<String, String> queryData(IPageCache cache, String orgId, String startData, String endData, String type, Map<String, String> selfParams) {
        //设置取数参数，结果始终为空
        CacheUtils.getInstance().setParamsValue(cache, orgId, startData, endData, type, selfParams);
        return null;
    }

    public static Map<String, DynamicObjectCollection> saveData(Map<String, String> data) {
        // An empty old map is passed, so every entry in data is compared against nothing. This is
        // the path for first-time and batch saves.
        return DataSaveService.mapToTable("tcvat_nsrxx", data, new HashMap<>());
    }

    public static Map<String, DynamicObjectCollection> saveData(IPageCache cache) {
        Map<String, String> newMap = CacheUtils.getInstance().getDataResult(cache);
        logger.info("【FormulaContentService】保存数据，newMap={}", JsonUtils.mapToStr(newMap));

        //模板类型
        TemplateUtils.handleSpecialFieldValuePreSave(cache.get("templatetype"), newMap);

        Map<String, String> oldMap = CacheUtils.getInstance().getOrginalDataResult(cache);
        logger.info("【FormulaContentService】保存数据，oldMap={}", JsonUtils.mapToStr(oldMap));
        Map<String, DynamicObjectCollection> maps = DataSaveService.mapToTable("tcvat_nsrxx", newMap,oldMap);
        // After the save, the original snapshot becomes the saved values. The next save then
        // compares against them, and a cancel restores to them.
        CacheUtils.getInstance().setOrginalDataResult(cache, JsonUtils.mapToStr(newMap));
        return maps;
    }

    /**
     * 根据信息生成组织第一次申报的数据
     * 批量生成数据
     * @param orgId
     * @param extendParams
     * @param mainInfoMap
     */
    public static Map<String, DynamicObjectCollection> initSyncTask(String orgId, Map<String, Object> extendParams, Map<String, String> mainInfoMap) {
        Map<String, DynamicObjectCollection> returnData = new HashMap<>(16);
        // extendParams must carry "groupid". A missing value throws here, and so does a
        // non-numeric one.
        Long groupId = Long.parseLong(extendParams.get("groupid").toString());
        //找到分组的数据
        QFilter qFilter = new QFilter("groupplan", "=", groupId);
        List<Map<String, String>> dataList = TemplateUtils.dataToMapSpecial("tcvvt_roll_list", "#", new QFilter[]{qFilter});
        for (Map<String, String> singleMap : dataList) {
            // putAll lets the main-record fields override any roll-list value with the same key.
            singleMap.putAll(mainInfoMap);
            Map<String, DynamicObjectCollection> collectionMap = saveData(singleMap);
            //存储当前组织的数据返回
            if (singleMap.get("tcvvt_clique_mcinfo#1#org").equals(orgId)) {
                returnData = collectionMap;
            }
        }
        return returnData;
    }
}

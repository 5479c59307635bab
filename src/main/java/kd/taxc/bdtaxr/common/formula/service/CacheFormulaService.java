/*
 * Loads formulas for the page whose parameters CacheUtils holds. Each query reads the template
 * type and period from the cached params, plus a template id that is looked up once and then kept
 * in the page cache. Calculation and fetch formulas come back keyed by cell. getQformulas inverts
 * the calculation formulas into a reverse-dependency index for cascading recalculation. Every call
 * queries the database again; only the template id is cached, and CacheUtils.removeTemplateId
 * forces a new lookup.
 */
package kd.taxc.bdtaxr.common.formula.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.declare.initparam.InitParamsService;
import kd.taxc.bdtaxr.common.formula.cache.CacheUtils;
import kd.taxc.bdtaxr.common.refactor.formula.db.QueryFormulaService;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.formula.parse.ParseUtils;

/**
 * 申报表页面（旧引擎）的公式：按页面缓存中的模板类型与所属期（及该类型模板的id）从公式表取得。
 * 计算公式为类型 1，取数公式（S）为类型 4，单元格配置为类型 3，检查公式为类型 2。
 */
public class CacheFormulaService {

    private static final String CAL = "1";
    private static final String FETCH = "4";
    private static final String CELL_CONFIG = "3";

    /**
     * 计算公式
     */
    public static Map<String, FormulaVo> getFormulas(IPageCache cache) {
        return queryFormulas(cache, CAL);
    }

    /**
     * 取数公式
     */
    public static Map<String, FormulaVo> getSformulas(IPageCache cache) {
        return queryFormulas(cache, FETCH);
    }

    /**
     * 计算公式的引用：被引用的单元格 → (引用它的公式的单元格 → 公式)
     */
    public static Map<String, Map<String, String>> getQformulas(IPageCache cache) {
        // A formula at cell A that references cells B and C yields B → {A: formula} and C → {A:
        // formula}. A cell referenced by several formulas keeps all of them under its own entry.
        Map<String, Map<String, String>> qformulas = new HashMap<>();
        for (FormulaVo vo : getFormulas(cache).values()) {
            for (String ref : ParseUtils.getQKeys(vo.getFormula())) {
                qformulas.computeIfAbsent(ref, k -> new LinkedHashMap<>()).put(vo.getFormulaKey(), vo.getFormula());
            }
        }
        return qformulas;
    }

    /**
     * 检查公式
     */
    public static List<FormulaVo> queryCheckFormulas(IPageCache cache) {
        // Check formulas are queried through queryDBFormulaType with the same type, period and
        // template id as the other queries.
        Map<String, String> params = CacheUtils.getInstance().getParam(cache);
        return QueryFormulaService.queryDBFormulaType(params.get(InitParamsService.TEMPLATE_TYPE),
                params.get(InitParamsService.START_DATE), params.get(InitParamsService.END_DATE), getTemplateId(cache, params));
    }

    /**
     * 模板的计算与取数公式：单元格 → 公式
     */
    public static Map<String, String> getFormulaTemplate(String templateId) {
        // Filters by template id only, with no template type or period, and keeps types 1 and 4.
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(new QFilter("templateid", "=", templateId));
        filters.add(new QFilter("formulatype", "in", Arrays.asList(CAL, FETCH)));
        Map<String, String> result = new LinkedHashMap<>();
        QueryFormulaService.getFormulaVoMap(filters).forEach((key, vo) -> result.put(key, vo.getFormula()));
        return result;
    }

    /**
     * 单元格配置（下拉、F7等）
     */
    public static Map<String, FormulaVo> queryCellConfig(String type, String startData, String endData, String templateid) {
        // Takes the type, period and template id as arguments instead of reading them from the
        // page cache.
        return QueryFormulaService.getFormulaVoMap(QueryFormulaService.getFilters(type, startData, endData, templateid, CELL_CONFIG));
    }

    private static Map<String, FormulaVo> queryFormulas(IPageCache cache, String formulaType) {
        Map<String, String> params = CacheUtils.getInstance().getParam(cache);
        return QueryFormulaService.getFormulaVoMap(QueryFormulaService.getFilters(params.get(InitParamsService.TEMPLATE_TYPE),
                params.get(InitParamsService.START_DATE), params.get(InitParamsService.END_DATE), getTemplateId(cache, params), formulaType));
    }

    /**
     * 取公式的模板id：缓存中没有时取该模板类型的模板并放入缓存；没有模板时为空串
     */
    private static String getTemplateId(IPageCache cache, Map<String, String> params) {
        String templateId = cache.get(CacheUtils.CACHE_TEMPLATE_ID);
        // Only null means the id has not been looked up yet. An empty string is cached when no
        // template exists, so a missing template is not queried again until the key is removed.
        if (templateId == null) {
            // Looks up the old-engine template whose type number equals the cached template type.
            DynamicObject template = QueryServiceHelper.queryOne(DeclareConstant.ENTITY_TEMPLATE_OLD, "id",
                    new QFilter[]{new QFilter("type.number", "=", params.get(InitParamsService.TEMPLATE_TYPE))});
            templateId = template == null ? "" : template.getString("id");
            cache.put(CacheUtils.CACHE_TEMPLATE_ID, templateId);
        }
        return templateId;
    }
}

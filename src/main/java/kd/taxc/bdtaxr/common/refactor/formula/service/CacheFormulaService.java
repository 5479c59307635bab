/*
 * Builds formula data for a template id by running ParseFormulaService and writes each non-null
 * formula group to CacheUtils under a key made from a pattern and the id. Only getQformulas and
 * queryCheckFormulas(Long) read the cache before doing work; the other map getters parse again on
 * every call, which also refreshes the cache. The request-based queryCheckFormulas methods use the
 * request's checkFormula JSON string as a per-request store: they parse it if present, otherwise
 * query the database and write the serialized list back. getFormulaMate reduces database formula
 * keys to their part before '#'.
 */
package kd.taxc.bdtaxr.common.refactor.formula.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.util.StringUtils;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.cache.CacheUtils;
import kd.taxc.bdtaxr.common.refactor.formula.db.QueryFormulaService;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.formula.parse.ParseFormulaService;
import kd.taxc.bdtaxr.common.refactor.formula.utils.JsonUtils;
import kd.taxc.bdtaxr.common.refactor.template.dynamic.DynamicRowService;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

import org.apache.commons.collections.CollectionUtils;

public class CacheFormulaService {

    /**
     * Cache key patterns; %s is filled with the template id, so tmpId 42 gives
     * "qcacheFormulas_42". Within this class only the Q and check keys are read back; the rest are
     * only written by parseFormula.
     */
    private final static String INITCACHEFORMULAS = "initcacheFormulas_%s";
    private final static String QCACHEFORMULAS = "qcacheFormulas_%s";
    private final static String SCACHEFORMULAS = "scacheFormulas_%s";
    private final static String RCACHEFORMULAS = "rcacheFormulas_%s";
    private final static String MCACHEFORMULAS = "mcacheFormulas_%s";
    private final static String CPCACHEFORMULAS = "cpcacheFormulas_%s";
    private final static String CHECKFORMULA = "checkFormula_%s";

    /**
     * 查询formula
     *
     * @param tmpId
     */
    public static Map<String, FormulaVo> getCellFormulas(Long tmpId) {
        return QueryFormulaService.queryDBFormulaById(tmpId, "3");
    }

    /**
     * Parses once and returns the six groups under "all", "Q", "R", "M", "CP" and "C". The C group
     * is returned here but is not among the groups parseFormula caches.
     */
    public static Map<String, Object> getAllFormulas(Long tmpId, List<DynamicRowModel> dynList) {
        Map<String, Object> result = new HashMap<>();
        ParseFormulaService p = parseFormula(tmpId, dynList);
        result.put("all", p.getFormulas());
        result.put("Q", p.getQformulas());
        result.put("R", p.getRformulas());
        result.put("M", p.getMformulas());
        result.put("CP", p.getCpformulas());
        result.put("C", p.getCformulas());
        return result;
    }

    /**
     * 查询formula
     *
     * @param tmpId
     */
    public static Map<String, FormulaVo> getFormulas(Long tmpId, List<DynamicRowModel> dynList) {
        // formulas starts as null, so the branch is always taken and each call parses and
        // re-caches every group.
        Map<String, FormulaVo> formulas = null;
        if (null == formulas) {
            return parseFormula(tmpId, dynList).getFormulas();
        }
        return formulas;
    }

    /**
     * 查询Qformula，优先取缓存
     *
     * @param tmpId
     */
    public static Map<String, Map<String, String>> getQformulas(Long tmpId, List<DynamicRowModel> dynList) {
        // The key uses only tmpId, so a cache hit returns what was stored for that template
        // whatever dynList is passed now. A miss parses and caches all groups, then returns the Q
        // group.
        Map<String, Map<String, String>> qformulas = (Map<String, Map<String, String>>) CacheUtils.get(String.format(QCACHEFORMULAS, tmpId));
        if (null == qformulas) {
            return parseFormula(tmpId, dynList).getQformulas();
        }
        return qformulas;
    }

    /**
     * 查询Rformula
     *
     * @param tmpId
     */
    public static Map<String, String> getRformulas(Long tmpId, List<DynamicRowModel> dynList) {
        return parseFormula(tmpId, dynList).getRformulas();
    }

    /**
     * 解析公式并写入缓存
     *
     * @param tmpId
     * @param dynList
     */
    private static ParseFormulaService parseFormula(Long tmpId, List<DynamicRowModel> dynList) {
        // parse() must run before the getters are read. A null group is skipped, so any entry
        // cached earlier under that key is left in place rather than cleared.
        ParseFormulaService p = new ParseFormulaService(tmpId, dynList);
        p.parse();
        if (null != p.getFormulas()) {
            CacheUtils.put(String.format(INITCACHEFORMULAS, tmpId), p.getFormulas());
        }
        if (null != p.getQformulas()) {
            CacheUtils.put(String.format(QCACHEFORMULAS, tmpId), p.getQformulas());
        }
        if (null != p.getRformulas()) {
            CacheUtils.put(String.format(RCACHEFORMULAS, tmpId), p.getRformulas());
        }
        if (null != p.getMformulas()) {
            CacheUtils.put(String.format(MCACHEFORMULAS, tmpId), p.getMformulas());
        }
        if (null != p.getCpformulas()) {
            CacheUtils.put(String.format(CPCACHEFORMULAS, tmpId), p.getCpformulas());
        }
        return p;
    }


    @Deprecated
    public static List<FormulaVo> queryCheckFormulas(DeclareRequestModel requestModel) {
        List<FormulaVo> formulas = null;
        String checkformula = requestModel.getCheckFormula();
        if (StringUtils.isNotEmpty(checkformula)) {
            formulas = JsonUtils.strToList(checkformula);
        }
        if (CollectionUtils.isEmpty(formulas)) {
            String templateId = requestModel.getTemplateId() == null ? StringUtils.getEmpty() : requestModel.getTemplateId().toString();
            formulas = QueryFormulaService.queryDBFormulaType(requestModel.getTemplateType(), requestModel.getSkssqq(), requestModel.getSkssqz(), templateId);
            requestModel.setCheckFormula(JsonUtils.mapToStr(formulas));
        }
        return formulas;
    }

    /**
     * Same flow as the deprecated overload, but the database list is also adjusted for the
     * request's dynamic rows before it is stored on the request.
     */
    public static List<FormulaVo> queryCheckFormulas(DeclareRequestModel requestModel, List<DynamicRowModel> dynamicRowList) {
        List<FormulaVo> formulas = null;
        String checkformula = requestModel.getCheckFormula();
        if (StringUtils.isNotEmpty(checkformula)) {
            formulas = JsonUtils.strToList(checkformula);
        }
        if (CollectionUtils.isEmpty(formulas)) {
            String templateId = requestModel.getTemplateId() == null ? StringUtils.getEmpty() : requestModel.getTemplateId().toString();
            formulas = QueryFormulaService.queryDBFormulaType(requestModel.getTemplateType(), requestModel.getSkssqq(), requestModel.getSkssqz(), templateId);
            ParseFormulaService p = new ParseFormulaService();
            //获取新增加的动态行的公式
            Map<String, FormulaVo> newFormulas = formulas.stream().collect(Collectors.toMap(FormulaVo::getFormulaKey, Function.identity(), (first, second) -> first));
            // The map returned by generateDynFormula replaces the input map; the entries compared
            // below come from its result.
            newFormulas = p.generateDynFormula(newFormulas, dynamicRowList);
            //遍历用来删除相同的
            for (FormulaVo entry : formulas) {
                // Removes entries whose formula text matches the database entry with the same key,
                // so only new or changed formulas are appended. Example: key K with "x" in both is
                // dropped; K with "y" versus "x" is kept, and the list then holds both the "x" and
                // the "y" entries for K.
                if (newFormulas.get(entry.getFormulaKey()) != null
                        && (entry.getFormula().equals(newFormulas.get(entry.getFormulaKey()).getFormula()))) {
                    newFormulas.remove(entry.getFormulaKey());
                }
            }
            //将动态行的公式汇总
            if (!newFormulas.isEmpty()) {
                formulas.addAll(new ArrayList<>(newFormulas.values()));
            }
            // Matches are collected first and removed after the loop, because removing from
            // formulas while iterating it would throw ConcurrentModificationException.
            List<FormulaVo> deleteFormulas = new ArrayList<>();
            //删除被删除的动态行的公式
            for (FormulaVo entry : formulas) {
                if (DynamicRowService.isDelKey(dynamicRowList, entry.getFormulaKey())) {
                    deleteFormulas.add(entry);
                }
            }
            formulas.removeAll(deleteFormulas);
            // 更新checkformula
            requestModel.setCheckFormula(JsonUtils.mapToStr(formulas));
        }
        return formulas;
    }

    /**
     * A null database result is not cached, so later calls query again. Callers get an empty list,
     * never null.
     */
    public static List<FormulaVo> queryCheckFormulas(Long tmpId) {
        List<FormulaVo> formulas = (List<FormulaVo>) CacheUtils.get(String.format(CHECKFORMULA, tmpId));
        if (null == formulas) {
            formulas = QueryFormulaService.queryDBFormulaByTmpId(tmpId);
            if (null != formulas) {
                CacheUtils.put(String.format(CHECKFORMULA, tmpId), formulas);
            }
        }
        return formulas == null ? new ArrayList<>() : formulas;
    }

    /**
     * Returns each distinct key prefix before the first '#', mapped to itself; keys without '#'
     * are skipped. Example: "A1#2" and "A1#3" both yield the single entry A1 -> A1. This uses the
     * one-argument queryDBFormulaById, unlike getCellFormulas.
     */
    public static Map<String, String> getFormulaMate(Long tmpId) {
        Map<String, FormulaVo> formulas = null;
        Map<String, String> result = new HashMap<>();
        formulas = QueryFormulaService.queryDBFormulaById(tmpId);
        if (null != formulas) {
            for (String key : formulas.keySet()) {
                if (key.contains("#")) {
                    key = key.split("#")[0];
                    result.put(key, key);
                }
            }
        }
        return result;
    }
}

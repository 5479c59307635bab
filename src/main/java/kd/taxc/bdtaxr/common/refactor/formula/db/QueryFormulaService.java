package kd.taxc.bdtaxr.common.refactor.formula.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * Reads formula rows (entity bdtaxr_formula_edit). Types: "1" and "4" calculation formulas, "2"
 * check formulas, "3" cell configurations. The template id is stored as text.
 */
public class QueryFormulaService {

    /**
     * Check formulas are looked up one type at a time, so "2" is compared with "=" rather than
     * "in".
     */
    private static final String TYPE_CHECK = "2";

    private static final List<String> CAL_TYPES = Arrays.asList("1", "4");

    /**
     * These are the only columns read; a field that toVo reads must also be listed here, or the
     * row has no value for it.
     */
    private static final String FIELDS = "formulakey,formula,formulatype,formulaname";

    /**
     * The calculation formulas of a template, by cell key.
     */
    public static Map<String, FormulaVo> queryDBFormulaById(Long tmpId) {
        // The template id is stored as text, so the Long is turned into its string form before
        // comparing.
        return getFormulaVoMap(Arrays.asList(new QFilter("templateid", "=", String.valueOf(tmpId)),
                new QFilter("formulatype", "in", CAL_TYPES)));
    }

    /**
     * The formulas of one type of a template, by cell key.
     */
    public static Map<String, FormulaVo> queryDBFormulaById(Long tmpId, String type) {
        return getFormulaVoMap(Arrays.asList(new QFilter("templateid", "=", String.valueOf(tmpId)),
                new QFilter("formulatype", "=", type)));
    }

    /**
     * The check formulas of a declaration type in force in the period [skssqq, skssqz], of the template
     * when templateId is not empty.
     */
    public static List<FormulaVo> queryDBFormulaType(String templateType, String skssqq, String skssqz, String templateId) {
        List<FormulaVo> list = new ArrayList<>();
        query(getFilters(templateType, skssqq, skssqz, templateId, TYPE_CHECK)).forEach(row -> list.add(toVo(row)));
        return list;
    }

    /**
     * Formulas of a declaration type and formula type in force in the period [startData, endData] (a
     * formula without start or end date has no limit on that side), of the template when templateId is
     * not blank.
     */
    public static List<QFilter> getFilters(String type, String startData, String endData, String templateId, String formulaType) {
        // The capacity is the most filters this method adds: taxtype, formulatype, templateid and
        // the two date bounds.
        List<QFilter> filters = new ArrayList<>(5);
        filters.add(new QFilter("taxtype", "=", type));
        filters.add(new QFilter("formulatype", "=", formulaType));
        if (StringUtil.isNotBlank(templateId)) {
            filters.add(new QFilter("templateid", "=", templateId));
        }
        if (StringUtil.isNotBlank(endData)) {
            // A formula applies when its valid range overlaps the period. For example, a formula
            // valid from month 3 to month 6 overlaps a period from month 5 to month 8, because it
            // starts before the period ends and ends after the period starts.
            filters.add(new QFilter("startdate", "is null", null).or(new QFilter("startdate", "<=", DateUtils.stringToDate(endData))));
        }
        // A blank bound adds no filter, so that side of the period is open.
        if (StringUtil.isNotBlank(startData)) {
            filters.add(new QFilter("enddate", "is null", null).or(new QFilter("enddate", ">=", DateUtils.stringToDate(startData))));
        }
        return filters;
    }

    /**
     * The check formulas of a template.
     */
    public static List<FormulaVo> queryDBFormulaByTmpId(Long tmpId) {
        return new ArrayList<>(queryDBFormulaById(tmpId, TYPE_CHECK).values());
    }

    /**
     * The formula rows matching all filters, by cell key (the first row of a key wins).
     */
    public static Map<String, FormulaVo> getFormulaVoMap(List<QFilter> filters) {
        // A LinkedHashMap keeps the rows in the order the query returned them.
        Map<String, FormulaVo> map = new LinkedHashMap<>();
        for (DynamicObject row : query(filters)) {
            // When several rows share a key, the first row is kept and later ones are ignored.
            map.putIfAbsent(row.getString("formulakey"), toVo(row));
        }
        return map;
    }

    private static DynamicObjectCollection query(List<QFilter> filters) {
        return QueryServiceHelper.query(DeclareConstant.ENTITY_FORMULA, FIELDS, filters.toArray(new QFilter[0]));
    }

    private static FormulaVo toVo(DynamicObject row) {
        return new FormulaVo(row.getString("formulakey"), row.getString("formula"), row.getString("formulatype"),
                row.getString("formulaname"));
    }
}

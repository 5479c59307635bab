package kd.taxc.bdtaxr.common.refactor.formula.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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

    public static final String TYPE_CHECK = "2";

    private static final List<String> CAL_TYPES = Arrays.asList("1", "4");

    private static final String FIELDS = "formulakey,formula,formulatype,formulaname,startdate,enddate";

    /**
     * The calculation formulas of a template, by cell key.
     */
    public static Map<String, FormulaVo> queryDBFormulaById(Long tmpId) {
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
     * The check formulas of a declaration type in force in the period [skssqq, skssqz] (a formula
     * without start or end date has no limit on that side), of the template when templateId is not
     * empty.
     */
    public static List<FormulaVo> queryDBFormulaType(String templateType, String skssqq, String skssqz, String templateId) {
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("taxtype", "=", templateType));
        filters.add(new QFilter("formulatype", "=", TYPE_CHECK));
        if (StringUtil.isNotEmpty(templateId)) {
            filters.add(new QFilter("templateid", "=", templateId));
        }
        Date start = StringUtil.isBlank(skssqq) ? null : DateUtils.stringToDate(skssqq);
        Date end = StringUtil.isBlank(skssqz) ? null : DateUtils.stringToDate(skssqz);
        List<FormulaVo> list = new ArrayList<>();
        for (DynamicObject row : query(filters)) {
            Date startDate = row.getDate("startdate");
            Date endDate = row.getDate("enddate");
            if ((startDate == null || end == null || !startDate.after(end)) && (endDate == null || start == null || !endDate.before(start))) {
                list.add(toVo(row));
            }
        }
        return list;
    }

    /**
     * The check formulas of a template.
     */
    public static List<FormulaVo> queryDBFormulaByTmpId(Long tmpId) {
        return new ArrayList<>(getFormulaVoMap(Arrays.asList(new QFilter("templateid", "=", String.valueOf(tmpId)),
                new QFilter("formulatype", "=", TYPE_CHECK))).values());
    }

    /**
     * The formula rows matching all filters, by cell key (the first row of a key wins).
     */
    public static Map<String, FormulaVo> getFormulaVoMap(List<QFilter> filters) {
        Map<String, FormulaVo> map = new LinkedHashMap<>();
        for (DynamicObject row : query(filters)) {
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

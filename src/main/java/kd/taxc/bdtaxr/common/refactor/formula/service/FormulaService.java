package kd.taxc.bdtaxr.common.refactor.formula.service;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.refactor.formula.context.CalFormulaContext;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.refactor.template.dynamic.DynamicRowService;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.CellFormatModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaCalVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.TempRelationVo;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * The formula service of app bdtaxr (dispatch service "FormulaService"): calculates a template's
 * formulas, together with those of its related templates, over the data and parameters of a
 * {@link FormulaCalVo}. The formula parameters are the business parameters plus the parameter map.
 */
public class FormulaService {

    /**
     * Shared by every call; the service itself keeps no other state, so initCal and cal can run
     * side by side.
     */
    private static Log logger = LogFactory.getLog(FormulaService.class);

    /**
     * Evaluates every formula; returns the data given with all computed values (and the defaults of
     * referenced cells that have neither value nor formula, except those of rows that a dynamic
     * area does not have).
     */
    public Map<String, String> initCal(FormulaCalVo formulaCalVo) {
        long time = System.currentTimeMillis();
        // Both "all" (formulas) and "Q" (cell references) must be loaded before the context, which
        // needs them to give each cell its format.
        Map<String, Object> groups = loadFormulas(formulaCalVo);
        CalFormulaContext context = createContext(formulaCalVo, groups);
        // Only keys that came in as data or have a formula are kept whatever their row; the rest
        // are defaults of referenced cells.
        Set<String> held = new HashSet<>(context.getData().keySet());
        held.addAll(context.getFormulas().keySet());
        Map<String, String> result = context.calcAll();
        // A default is dropped when isDelKey reports its key for the dynamic rows, so removed rows
        // return no values.
        result.keySet().removeIf(key -> !held.contains(key) && DynamicRowService.isDelKey(formulaCalVo.getDynRowList(), key));
        logger.info("FormulaService.initCal template {}: {} values, {}ms", formulaCalVo.getTemplateId(), result.size(),
                System.currentTimeMillis() - time);
        return result;
    }

    /**
     * Sets cellKey to cellValue over the data given and returns the cells depending on it, directly
     * or through other cells, with their new values.
     */
    public Map<String, String> cal(FormulaCalVo formulaCalVo) {
        Map<String, Object> groups = loadFormulas(formulaCalVo);
        // The "Q" references let calcChanged find the cells that read the changed cell, directly
        // or through others.
        return createContext(formulaCalVo, groups).calcChanged(formulaCalVo.getCellKey(), formulaCalVo.getCellValue(),
                (Map<String, Map<String, String>>) groups.get("Q"));
    }

    private static CalFormulaContext createContext(FormulaCalVo vo, Map<String, Object> groups) {
        // A null business parameter map gives an empty one; the copy leaves the caller's map as it
        // was.
        Map<String, Object> businessParam = vo.getBusinessParam() == null ? new HashMap<>() : new HashMap<>(vo.getBusinessParam());
        // Parameter map entries override business parameters of the same name.
        Map<String, Object> param = new HashMap<>(businessParam);
        if (vo.getParamMap() != null) {
            param.putAll(vo.getParamMap());
        }
        // formulas and msql take a date parameter as yyyy-MM-dd
        param.replaceAll((name, value) -> value instanceof Date ? DateUtils.format((Date) value) : value);
        // A null data map gives an empty one. Data given wins over dynamic-row values, which are
        // only put where a key is absent.
        Map<String, String> data = vo.getDataMap() == null ? new HashMap<>() : new HashMap<>(vo.getDataMap());
        // the values of the dynamic rows are data of their cells
        DynamicRowService.getInitData(vo.getDynRowList()).forEach(data::putIfAbsent);
        // Formats keyed as given, normally entity#field.
        Map<String, EntityField> fields = new HashMap<>();
        if (vo.getAllCellFormat() != null) {
            for (Map.Entry<String, CellFormatModel> entry : vo.getAllCellFormat().entrySet()) {
                CellFormatModel format = entry.getValue();
                EntityField field = new EntityField();
                field.setFieldType(format.getFieldType());
                field.setMaxLength(format.getMaxLength());
                field.setPrecision(format.getPrecision());
                field.setScale(format.getScale());
                fields.put(entry.getKey(), field);
            }
        }
        Map<String, FormulaVo> formulas = (Map<String, FormulaVo>) groups.get("all");
        // the cell formats are given per entity#field: a cell entity#row#field (formula, data or referenced
        // cell) takes its field's format
        Set<String> cellKeys = new HashSet<>(formulas.keySet());
        cellKeys.addAll(data.keySet());
        cellKeys.addAll(((Map<String, Map<String, String>>) groups.get("Q")).keySet());
        for (String cellKey : cellKeys) {
            String[] parts = cellKey.split("#");
            // Only three-part keys are filled, and a format already given for the cell itself is
            // kept; for example "t#3#amt" takes the format of "t#amt".
            if (parts.length == 3 && !fields.containsKey(cellKey) && fields.containsKey(parts[0] + "#" + parts[2])) {
                fields.put(cellKey, fields.get(parts[0] + "#" + parts[2]));
            }
        }
        return new CalFormulaContext(data, param, businessParam, formulas, fields);
    }

    /**
     * The formulas ("all") and cell references ("Q") of the template and its related templates.
     */
    private static Map<String, Object> loadFormulas(FormulaCalVo vo) {
        Set<Long> tmpIds = new LinkedHashSet<>();
        // The template comes first. The set drops repeated ids, and the first template to give a
        // cell key keeps its formula.
        tmpIds.add(vo.getTemplateId());
        TempRelationVo relation = vo.getTempRelationVo();
        if (relation != null) {
            tmpIds.add(relation.getTmpId());
            if (relation.getTmpRelationList() != null) {
                tmpIds.addAll(relation.getTmpRelationList());
            }
        }
        Map<String, FormulaVo> all = new LinkedHashMap<>();
        Map<String, Map<String, String>> qformulas = new HashMap<>();
        for (Long tmpId : tmpIds) {
            // A null template id, or a null id from the relation, is skipped.
            if (tmpId == null) {
                continue;
            }
            // References of one key from several templates are merged; a later template overwrites
            // only the entries it also has.
            Map<String, Object> groups = CacheFormulaService.getAllFormulas(tmpId, vo.getDynRowList());
            ((Map<String, FormulaVo>) groups.get("all")).forEach(all::putIfAbsent);
            ((Map<String, Map<String, String>>) groups.get("Q"))
                    .forEach((key, refs) -> qformulas.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(refs));
        }
        // The keys "all" and "Q" are the ones read by initCal, cal and createContext.
        Map<String, Object> result = new HashMap<>(4);
        result.put("all", all);
        result.put("Q", qformulas);
        return result;
    }
}

package kd.taxc.bdtaxr.common.refactor.formula.parse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.taxc.bdtaxr.common.refactor.formula.db.QueryFormulaService;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

/**
 * Reads the calculation formulas of a template, expands those of its dynamic rows and sorts them
 * into groups: Q (referenced cell key to the formulas referencing it, key to text), R (formulas
 * referencing cells), M (formulas with an msql), CP (formulas calling a code plugin) and C
 * (constant formulas, without operands).
 */
public class ParseFormulaService {

    private Long tmpId;

    private List<DynamicRowModel> dynList;

    private Map<String, FormulaVo> formulas;

    private Map<String, Map<String, String>> qformulas;

    private Map<String, String> rformulas;

    private Map<String, String> mformulas;

    private Map<String, String> cpformulas;

    private Map<String, String> cformulas;

    public ParseFormulaService() {
    }

    public ParseFormulaService(Long tmpId, List<DynamicRowModel> dynList) {
        this.tmpId = tmpId;
        this.dynList = dynList;
    }

    public void parse() {
        // Dynamic rows are expanded before grouping, so the generated row formulas fall into
        // groups as well.
        formulas = generateDynFormula(QueryFormulaService.queryDBFormulaById(tmpId), dynList);
        qformulas = new LinkedHashMap<>();
        rformulas = new LinkedHashMap<>();
        mformulas = new LinkedHashMap<>();
        cpformulas = new LinkedHashMap<>();
        cformulas = new LinkedHashMap<>();
        for (FormulaVo vo : formulas.values()) {
            String key = vo.getFormulaKey();
            String formula = vo.getFormula();
            for (String ref : ParseUtils.getQKeys(formula)) {
                // This maps a referenced cell key to the formulas that use it, so the dependents
                // of a cell can be looked up.
                qformulas.computeIfAbsent(ref, k -> new LinkedHashMap<>()).put(key, formula);
                rformulas.put(key, formula);
            }
            List<ParseUtils.Token> tokens = ParseUtils.parseTokens(formula);
            // A formula is constant only when it has no token at all. Other formulas can belong to
            // several of R, M and CP at once.
            if (tokens.isEmpty()) {
                cformulas.put(key, formula);
            }
            // Only outermost tokens are checked. An msql inside the arguments of a CP call does
            // not make a formula an M formula, although Q keys found there still count.
            for (ParseUtils.Token token : tokens) {
                if ("M".equals(token.getType())) {
                    mformulas.put(key, formula);
                } else if ("CP".equals(token.getType())) {
                    cpformulas.put(key, formula);
                }
            }
        }
    }

    /**
     * The formulas plus those of the generated dynamic rows. A formula of a dynamic-row area's
     * designed row (key {@code entity#startRow#field} or {@code entity#field}) is copied to every
     * row of the area (key {@code entity#(startRow + i)#field}), its references to cells of the
     * designed row moved to that row; a two-part designed key is itself dropped.
     */
    public Map<String, FormulaVo> generateDynFormula(Map<String, FormulaVo> formulaMap, List<DynamicRowModel> dynRows) {
        Map<String, FormulaVo> result = new LinkedHashMap<>();
        // A null map gives an empty result; null dynamic rows give a plain copy.
        if (formulaMap == null) {
            return result;
        }
        result.putAll(formulaMap);
        if (dynRows == null) {
            return result;
        }
        for (DynamicRowModel dyn : dynRows) {
            if (dyn == null || dyn.getEntityId() == null || dyn.getRowList() == null) {
                continue;
            }
            String entity = dyn.getEntityId();
            String designedRow = String.valueOf(dyn.getStartRow());
            // This matches {Q[entity#field]} and {Q[entity#startRow#field]}. A reference to
            // another row, such as {Q[entity#5#x]} when startRow is 3, keeps its "#" in the field
            // part, so it does not match and is not moved.
            Pattern ref = Pattern.compile("\\{Q\\[" + Pattern.quote(entity) + "#(?:" + designedRow + "#)?([^#\\[\\]]+)]}");
            // Only the original formulas are scanned, so generated keys are never expanded again.
            for (FormulaVo vo : formulaMap.values()) {
                String[] parts = vo.getFormulaKey().split("#");
                boolean designed = parts[0].equals(entity)
                        && (parts.length == 2 || parts.length == 3 && parts[1].equals(designedRow));
                if (!designed) {
                    continue;
                }
                if (parts.length == 2) {
                    // A two-part key is replaced by one key per row. A three-part designed key is
                    // overwritten at i = 0 with the same key.
                    result.remove(vo.getFormulaKey());
                }
                // An empty row list creates nothing, but a two-part designed formula is still
                // removed.
                for (int i = 0; i < dyn.getRowList().size(); i++) {
                    int row = dyn.getStartRow() + i;
                    String key = entity + "#" + row + "#" + parts[parts.length - 1];
                    String formula = vo.getFormula() == null ? null
                            : ref.matcher(vo.getFormula()).replaceAll(Matcher.quoteReplacement("{Q[" + entity + "#" + row + "#") + "$1]}");
                    // This replaces any formula already stored under the generated key, including
                    // one read from the database.
                    result.put(key, new FormulaVo(key, formula, vo.getFormulaType(), vo.getFormulaName()));
                }
            }
        }
        return result;
    }

    public Map<String, FormulaVo> getFormulas() {
        return formulas;
    }

    public Map<String, Map<String, String>> getQformulas() {
        return qformulas;
    }

    public Map<String, String> getRformulas() {
        return rformulas;
    }

    public Map<String, String> getMformulas() {
        return mformulas;
    }

    public Map<String, String> getCpformulas() {
        return cpformulas;
    }

    public Map<String, String> getCformulas() {
        return cformulas;
    }
}

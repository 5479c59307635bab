package kd.taxc.bdtaxr.common.refactor.formula.model;

import java.io.Serializable;

/**
 * One formula row: the cell it fills ({@code formulaKey}, e.g. {@code tcvat_nsrxx#1#bqybtse}), its
 * text, its type ("1"/"4" calculation, "2" check, "3" cell configuration) and its name (for cell
 * configurations the JSON list of options).
 */
public class FormulaVo implements Serializable {

    /**
     * This value is fixed. Changing it stops instances serialized under the old value from being
     * read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The key is split on "#": entity#row#field or entity#field. A two-part key belongs to a
     * designed dynamic row.
     */
    private String formulaKey;

    private String formula;

    private String formulaType;

    private String formulaName;

    /**
     * With this constructor the object can be created empty and filled through the setters.
     */
    public FormulaVo() {
    }

    public FormulaVo(String formulaKey, String formula, String formulaType, String formulaName) {
        this.formulaKey = formulaKey;
        this.formula = formula;
        this.formulaType = formulaType;
        this.formulaName = formulaName;
    }

    public String getFormulaKey() {
        return formulaKey;
    }

    public void setFormulaKey(String formulaKey) {
        this.formulaKey = formulaKey;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getFormulaType() {
        return formulaType;
    }

    public void setFormulaType(String formulaType) {
        this.formulaType = formulaType;
    }

    public String getFormulaName() {
        return formulaName;
    }

    public void setFormulaName(String formulaName) {
        this.formulaName = formulaName;
    }
}

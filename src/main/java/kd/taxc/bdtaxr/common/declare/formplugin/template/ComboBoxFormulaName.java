/*
 * Holds one value/text pair of a combo or F7 cell option list, read from the JSON array kept in
 * the formula's formulaName.
 */
package kd.taxc.bdtaxr.common.declare.formplugin.template;

/**
 * 下拉/F7 单元格配置（公式 formulaName 中的 JSON 数组 [{"val":..,"text":..}]）中的一项。
 */
public class ComboBoxFormulaName {

    private String val;

    private String text;

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

/*
 * Immutable holder for one spreadsheet cell's code string, read back through getCellKey.
 */
package kd.taxc.bdtaxr.common.refactor.template.domain;

/**
 * 模板电子表格中的一个单元格：内容中的编码（去掉 ${} 与 % 之后的部分）。
 */
public class Cell {

    private final String cellKey;

    public Cell(String cellKey) {
        this.cellKey = cellKey;
    }

    public String getCellKey() {
        return cellKey;
    }
}

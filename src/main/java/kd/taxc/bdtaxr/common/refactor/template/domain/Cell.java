package kd.taxc.bdtaxr.common.refactor.template.domain;

/**
 * 模板电子表格中的一个单元格：行号、列号、原始内容，以及内容中的编码（去掉 ${} 与 % 之后的部分）。
 */
public class Cell {

    private int row;

    private int col;

    private String value;

    private String cellKey;

    public Cell() {
    }

    public Cell(int row, int col, String value, String cellKey) {
        this.row = row;
        this.col = col;
        this.value = value;
        this.cellKey = cellKey;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCellKey() {
        return cellKey;
    }

    public void setCellKey(String cellKey) {
        this.cellKey = cellKey;
    }
}

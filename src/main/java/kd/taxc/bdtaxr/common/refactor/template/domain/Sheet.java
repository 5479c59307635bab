package kd.taxc.bdtaxr.common.refactor.template.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板电子表格中的一个页签：名称、行列数，以及按行号、列号排好序的单元格。
 */
public class Sheet {

    private String name;

    private int rowCount;

    private int columnCount;

    private List<List<Cell>> rowList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public List<List<Cell>> getRowList() {
        return rowList;
    }

    public void setRowList(List<List<Cell>> rowList) {
        this.rowList = rowList;
    }
}

/*
 * Grid of cells for one tab; callers fill the returned row list directly.
 */
package kd.taxc.bdtaxr.common.refactor.template.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板电子表格中的一个页签：按行号、列号排好序的单元格。
 */
public class Sheet {

    private final List<List<Cell>> rowList = new ArrayList<>();

    public List<List<Cell>> getRowList() {
        return rowList;
    }
}

package kd.taxc.bdtaxr.common.tctb.common.vo.formula;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One dynamic-row area of a template: the rows of table {@code entityId} from {@code startRow} on.
 * The template designs the area as one row whose cell keys are {@code entityId#startRow#field} (or
 * {@code entityId#field}); the data has one map per row in {@code rowList} (field key to value), the
 * row at index i having the cell keys {@code entityId#(startRow + i)#field}.
 */
public class DynamicRowModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 动态行编码 */
    private String dynRowNo;

    /** 动态行所在的表（实体编码） */
    private String entityId;

    /** 动态行的起始行号 */
    private int startRow = 1;

    /** 动态行数据，每行一个 字段-值 */
    private List<Map<String, String>> rowList;

    public String getDynRowNo() {
        return dynRowNo;
    }

    public void setDynRowNo(String dynRowNo) {
        this.dynRowNo = dynRowNo;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public List<Map<String, String>> getRowList() {
        return rowList;
    }

    public void setRowList(List<Map<String, String>> rowList) {
        this.rowList = rowList;
    }
}

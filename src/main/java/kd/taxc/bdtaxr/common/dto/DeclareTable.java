package kd.taxc.bdtaxr.common.dto;

/**
 * The main and detail tables that store the declarations of one multi-dimension model.
 */
public class DeclareTable {

    private final String mainTable;
    private final String detailTable;

    /**
     * Fixed at construction; there are no setters.
     */
    public DeclareTable(String mainTable, String detailTable) {
        this.mainTable = mainTable;
        this.detailTable = detailTable;
    }

    public String getMainTable() {
        return mainTable;
    }

    public String getDetailTable() {
        return detailTable;
    }
}

/*
 * Maps a declaration model number to the pair of main and detail tables that hold its declaration
 * data. When the class is initialised, every row of tpo_model is read once into MODEL_MAP as id to
 * number. Callers holding only a model id can then resolve id to number, number to constant, and
 * constant to table names. The id lookups return null when the id is null or unknown, or when its
 * number matches no constant.
 */
package kd.taxc.bdtaxr.common.enums;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.DeclareTable;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

public enum MultiTableEnum {
    TSCOO1("TSC001", "tpo_declare_main_tsc", "tpo_declare_detail_tsc"),
    TSD001("TSD001", "tpo_declare_main_tsd", "tpo_declare_detail_tsd");
    private String model;
    private String declareMainTable;
    private String declareDetailTabled;

    private MultiTableEnum(String model, String declareMainTable, String declareDetailTabled) {
        this.model = model;
        this.declareMainTable = declareMainTable;
        this.declareDetailTabled = declareDetailTabled;
    }
    /**
     * Case-insensitive, so "tsc001" finds TSCOO1, whereas the id-based lookups below compare
     * case-sensitively.
     */
    public static MultiTableEnum getMultiTableByModelNumber(String number) {
        for (MultiTableEnum tableEnum : values()) {
            if (tableEnum.model.equalsIgnoreCase(number)) {
                return tableEnum;
            }
        }
        return null;
    }
    /**
     * Filled by the static block further down. This initializer must stay above that block,
     * because static initializers run in textual order and the block would otherwise write into a
     * null map.
     */
    public static Map<String,String> MODEL_MAP = new HashMap<>(10);

    /**
     * Worked example: a tpo_model row with id 1001 and number "TSD001" makes
     * getDeclareTable(1001L) return DeclareTable("tpo_declare_main_tsd",
     * "tpo_declare_detail_tsd"). A number stored as "tsd001" gives null here, because equals is
     * case-sensitive.
     */
    public static DeclareTable getDeclareTable(Long modelId) {
        if (modelId == null) {
            return null;
        }
        // Map keys are id strings, so the Long is converted with toString before the lookup.
        String model = MODEL_MAP.get(modelId.toString());
        if(StringUtil.isEmpty(model)){
            return null;
        }
        for (MultiTableEnum value : MultiTableEnum.values()) {
            if (value.model.equals(model)) {
                return new DeclareTable(value.declareMainTable, value.declareDetailTabled);
            }
        }

        return null;
    }

    /**
     * Resolves id to number to constant exactly as getDeclareTable does, but returns only the
     * detail table name.
     */
    public static String getDetailTable(Long modelId) {
        if (modelId == null) {
            return null;
        }
        String model = MODEL_MAP.get(modelId.toString());
        if(StringUtil.isEmpty(model)){
            return null;
        }
        for (MultiTableEnum value : MultiTableEnum.values()) {
            if (value.model.equals(model)) {
                return value.declareDetailTabled;
            }
        }
        return null;
    }
    static {
        // Runs once when the class loads and queries with no filter. Rows with an empty id or
        // number are skipped, and a later row with the same id overwrites an earlier one. Models
        // added to tpo_model afterwards are not picked up by this block.
        DynamicObjectCollection modelRows = QueryServiceHelper.query("tpo_model", "id,number", null);
        if (modelRows != null) {
            for (DynamicObject modelRow : modelRows) {
                String fid = modelRow.getString("id");
                String fnumber = modelRow.getString("number");
                if (StringUtil.isNotEmpty(fid) && StringUtil.isNotEmpty(fnumber)) {
                    MODEL_MAP.put(fid, fnumber);
                }
            }
        }
    }



    public String getDeclareMainTable() {
        return declareMainTable;
    }

    public String getDeclareDetailTabled() {
        return declareDetailTabled;
    }

    public String getModel() {
        return model;
    }

}

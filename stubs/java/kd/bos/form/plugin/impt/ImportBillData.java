/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

/**
 * One bill read from the import file: its data as JSON (fields by key; a base-data field as
 * {"number": ...} or {"id": ...}; an entry as an array of row objects) and the file row it starts at.
 */
public class ImportBillData {

    private final int startIndex;
    private final JSONObject data;
    private final ImportEntityMapping entityMapping;

    public ImportBillData(int startIndex, JSONObject data, ImportEntityMapping entityMapping) {
        this.startIndex = startIndex;
        this.data = data;
        this.entityMapping = entityMapping;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public ImportEntityMapping getEntityMapping() {
        return entityMapping;
    }
}

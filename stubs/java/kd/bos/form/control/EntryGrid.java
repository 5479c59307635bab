/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.CellStyle;

/** The grid of an entry; its key is the entry key, its focused row is the entry's current row in the model. */
public class EntryGrid extends Control {

    private final Map<String, CellStyle> cellStyles = new LinkedHashMap<>();

    public String getEntryKey() {
        return getKey();
    }

    public EntryState getEntryState() {
        return new EntryState(getView().getModel().getEntryCurrentRowIndex(getKey()));
    }

    public void setCellStyle(List<CellStyle> styles) {
        for (CellStyle style : styles) {
            cellStyles.put(style.getRow() + "/" + style.getFieldKey(), style);
        }
    }

    /** Stand-in only: the style of each styled cell (the last one set for it), in the order first styled. */
    public List<CellStyle> getCellStyles() {
        return new ArrayList<>(cellStyles.values());
    }
}

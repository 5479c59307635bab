/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;

/** The row grid of a bill list. */
public class BillList extends Control {

    private final Map<String, CellStyle> cellStyles = new LinkedHashMap<>();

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

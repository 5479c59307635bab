/*
 * Reads a template spreadsheet JSON into Sheet objects whose rows hold Cell objects. Each cell
 * gets the code found in its value. Sheets keep their JSON order. Rows and columns are sorted by
 * their numeric keys, and only the row and column entries that actually exist in the JSON are
 * kept. Blank input, or input without a "sheets" object, gives an empty list.
 */
package kd.taxc.bdtaxr.common.refactor.template;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.refactor.template.domain.Sheet;

/**
 * 模板电子表格 JSON（sheets → 页签 → data.dataTable → 行号 → 列号 → {value, style}）的读取。
 */
public class SpreadUtils {

    private static final String PREFIX = "${";
    private static final String SUFFIX = "}";
    private static final String PERCENT_SUFFIX = "}%";

    /**
     * 读取模板的页签与单元格
     *
     * @param spreadJson 模板电子表格 JSON
     * @param sheetNames 只取这些页签；为空时取全部
     * @return 页签列表，按 JSON 中的顺序
     */
    public static List<Sheet> getSheets(String spreadJson, Collection<String> sheetNames) {
        List<Sheet> result = new ArrayList<>();
        if (StringUtils.isBlank(spreadJson)) {
            return result;
        }
        JSONObject sheets = JSONObject.parseObject(spreadJson).getJSONObject("sheets");
        if (sheets == null) {
            return result;
        }
        for (Map.Entry<String, Object> entry : sheets.entrySet()) {
            // A null or empty sheetNames means that every sheet is read.
            if (sheetNames != null && !sheetNames.isEmpty() && !sheetNames.contains(entry.getKey())) {
                continue;
            }
            JSONObject sheetJson = (JSONObject) entry.getValue();
            Sheet sheet = new Sheet();
            JSONObject data = sheetJson.getJSONObject("data");
            JSONObject dataTable = data == null ? null : data.getJSONObject("dataTable");
            // A sheet with no data or dataTable is still added, with no rows.
            if (dataTable != null) {
                // Integer keys sort rows numerically, so "10" comes after "2", where text order
                // would put it first. Missing row numbers leave no gaps, so a list index is not a
                // row number.
                TreeMap<Integer, JSONObject> rows = new TreeMap<>();
                dataTable.forEach((row, line) -> rows.put(Integer.parseInt(row), (JSONObject) line));
                rows.values().forEach(line -> sheet.getRowList().add(getRowCells(line)));
            }
            result.add(sheet);
        }
        return result;
    }

    private static List<Cell> getRowCells(JSONObject line) {
        TreeMap<Integer, Cell> cells = new TreeMap<>();
        line.forEach((col, cellObj) -> {
            // An entry that is not an object, or that has no value, still becomes a Cell, with a
            // null code.
            Object value = cellObj instanceof JSONObject ? ((JSONObject) cellObj).get("value") : null;
            String valueStr = value == null ? null : value.toString();
            // A column key that is not a number makes Integer.parseInt throw a
            // NumberFormatException; the same holds for row keys above.
            cells.put(Integer.parseInt(col), new Cell(getCellKey(valueStr)));
        });
        return new ArrayList<>(cells.values());
    }

    /**
     * 单元格内容中的编码：a#1#b、${a#1#b}、${a#1#b}% 都取 a#1#b
     */
    private static String getCellKey(String value) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        // "${a#1#b}%" is cut 2 characters at the front and 2 at the end, giving "a#1#b".
        if (value.startsWith(PREFIX) && value.endsWith(PERCENT_SUFFIX)) {
            return value.substring(PREFIX.length(), value.length() - PERCENT_SUFFIX.length());
        }
        if (value.startsWith(PREFIX) && value.endsWith(SUFFIX)) {
            return value.substring(PREFIX.length(), value.length() - SUFFIX.length());
        }
        // Any other non-blank text, such as a plain label, is returned unchanged as the code.
        return value;
    }
}

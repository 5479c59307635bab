/*
 * Checks DataSaveService.mapToTable against the in-memory store. Keys of the form
 * "entity#row#field" become rows, and text values are converted to the stored field types. The
 * second call compares an edited map with the map rebuilt from the first save, so it can update,
 * insert and delete sheet rows.
 */
package kd.taxc.bdtaxr.common.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The save rules of a flat declaration map: rows typed by the field definitions, and new, changed and
 * removed rows against the map as it was before.
 */
class DataSaveServiceTest {

    /**
     * Main table; its row 1 id is what the sheet rows are expected to carry as sbbid.
     */
    private static final String MAIN = "gtcp_declare_main";
    private static final String SHEET = "bdtaxr_test_sheet";

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
    }

    @Test
    void newRowsAreTypedByTheirFieldDefinitions() {
        Map<String, String> data = new HashMap<>();
        // The main row's id; sheet rows saved in the same call expect it as their sbbid.
        data.put(MAIN + "#1#id", "9001");
        data.put(MAIN + "#1#skssqq", "2024-01-01");
        data.put(SHEET + "#3#amount", "12.5");
        // A date written with year, month and day characters; it must be read as the same day as
        // "2024-02-29".
        data.put(SHEET + "#3#paydate", "2024年02月29日");
        data.put(SHEET + "#3#taxorg", "100");
        // A field the sheet does not have; the save must still go through.
        data.put(SHEET + "#3#nosuchfield", "x");
        // Month 13 is no date, so this row is still saved but its paydate is left null.
        data.put(SHEET + "#4#paydate", "2024-13-45");
        // A key without the entity#row#field shape; the save must not fail on it.
        data.put("plainkey", "y");
        DataSaveService.mapToTable(MAIN, data, new HashMap<>());

        // Sorted by ewblxh, so rows.get(0) is row 3 and rows.get(1) is row 4.
        DynamicObjectCollection rows = QueryServiceHelper.query(SHEET, "id,sbbid,ewblxh,amount,paydate,taxorg", null, "ewblxh");
        assertNull(rows.get(1).getDate("paydate"));
        DynamicObject row = rows.get(0);
        assertEquals("9001", row.getString("sbbid"));
        assertEquals(3, row.getInt("ewblxh"));
        // BigDecimal equality compares scale too, so this also checks that "12.5" was stored as
        // 12.50.
        assertEquals(new BigDecimal("12.50"), row.getBigDecimal("amount"));
        // Compared with the converter's own result rather than a hand-built Date, so both sides go
        // through the same conversion.
        assertEquals(MapToTableUtils.toTypedValue("2024-02-29", "Date", null), row.getDate("paydate"));
        assertEquals(100L, row.getLong("taxorg"));
        assertEquals(MapToTableUtils.toTypedValue("2024-01-01", "Date", null),
                QueryServiceHelper.queryOne(MAIN, "skssqq", new QFilter[]{new QFilter("id", "=", 9001L)}).getDate("skssqq"));
    }

    @Test
    void changedRowsAreUpdatedRemovedRowsDeletedAndTheMainRowKept() {
        Map<String, String> first = new HashMap<>();
        first.put(MAIN + "#1#id", "9001");
        first.put(MAIN + "#1#billno", "B1");
        first.put(SHEET + "#1#amount", "1");
        first.put(SHEET + "#2#amount", "2");
        // The empty map stands for no earlier state, so both sheet rows are new; the returned
        // collections hold the saved rows with their ids.
        Map<String, DynamicObjectCollection> saved = DataSaveService.mapToTable(MAIN, first, new HashMap<>(), null);
        // Rebuilds the flat map from what was saved, ids included, to serve as the state before
        // the next save.
        Map<String, String> current = MapToTableUtils.tableToMap(saved, (Map<String, String>) null);
        String row1Id = current.get(SHEET + "#1#id");

        Map<String, String> edited = new HashMap<>();
        // Keeps only row 1, so row 2 and every main-table key are missing from the edited map.
        current.forEach((k, v) -> {
            if (k.startsWith(SHEET + "#1#")) {
                edited.put(k, v);
            }
        });
        edited.put(SHEET + "#1#amount", "1.5");
        // A new row 4, with no id key.
        edited.put(SHEET + "#4#amount", "4");
        Map<String, String> tables = new HashMap<>();
        // Names only SHEET as a table to compare.
        tables.put(SHEET, SHEET);
        DataSaveService.mapToTable(MAIN, edited, current, tables);

        DynamicObjectCollection rows = QueryServiceHelper.query(SHEET, "id,ewblxh,amount,sbbid", null, "ewblxh");
        // Row 2 was deleted, row 1 updated and row 4 inserted, which leaves two rows.
        assertEquals(2, rows.size());
        // The same id means row 1 was updated in place, not deleted and inserted again.
        assertEquals(row1Id, rows.get(0).getString("id"));
        assertEquals(new BigDecimal("1.50"), rows.get(0).getBigDecimal("amount"));
        assertEquals(4, rows.get(1).getInt("ewblxh"));
        // The new row still gets the main id, although the edited map holds no main keys.
        assertEquals("9001", rows.get(1).getString("sbbid"));
        // The main keys are missing from the edited map, yet the main row is expected to stay.
        assertFalse(QueryServiceHelper.query(MAIN, "id,billno", null).isEmpty());
    }
}

/*
 * Checks how tax-source rows move between a source entity and its temporary twin, and how they are
 * removed when a declaration is deleted. Rows in bdtaxr_source_relation pair a source entity with
 * a temporary one under a template type. MasterSlaveSaveService copies the rows of one declaration
 * id (sbbid) from source to temporary or back. SourceOperateHelper.deleteSourceEntity deletes by
 * template type and declaration id, or only clears the declaration id on sources that have a
 * mapping field. The store is reset before each test.
 */
package kd.taxc.bdtaxr.common.taxsource;

import static kd.taxc.bdtaxr.common.util.DeclareUtilsTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.SourceRelationConstant;
import kd.taxc.bdtaxr.common.helper.SourceOperateHelper;
import kd.taxc.bdtaxr.common.taxsource.save.MasterSlaveSaveService;

class TaxSourceTest {

    static final String SOURCE = "test_source";
    static final String TEMP = "test_sourcetemp";
    static final String YHS = "tcret_yhs_tax_source_info";

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
    }

    /**
     * Reads id, sbbid and amount of every row, ordered by id, so get(0) is the earliest-saved row.
     */
    static DynamicObjectCollection rows(String entity) {
        return QueryServiceHelper.query(entity, "id,sbbid,amount", null, "id");
    }

    @Test
    void saveCopiesSourceRowsToTemporaryRowsAndBack() {
        // Declaration 5001 has two source rows (10 and 20) and 6001 has one (30). A stale
        // temporary row of 5001 holds 99 and must not survive the copy.
        DynamicObject first = save(SOURCE, "sbbid", 5001L, "amount", new BigDecimal("10"));
        save(SOURCE, "sbbid", 5001L, "amount", new BigDecimal("20"));
        save(SOURCE, "sbbid", 6001L, "amount", new BigDecimal("30"));
        save(TEMP, "sbbid", 5001L, "amount", new BigDecimal("99"));
        List<DynamicObject> relations = Collections.singletonList(save("bdtaxr_source_relation", "templatetype", "yhs",
                "source", SOURCE, "sourcetemp", TEMP));

        // After the copy the temporary entity holds exactly the two 5001 rows. The stale 99 row is
        // gone, 6001 is not copied, and the first row keeps its id.
        new MasterSlaveSaveService().saveTemporarySourceData(5001L, relations);
        DynamicObjectCollection temps = rows(TEMP);
        assertEquals(2, temps.size());
        assertEquals(first.getPkValue(), temps.get(0).get("id"));
        // compareTo is used so that a stored BigDecimal with another scale still counts as 20.
        assertEquals(0, new BigDecimal("20").compareTo(temps.get(1).getBigDecimal("amount")));

        // Edits the temporary copy of the first row from 10 to 15, then copies back. The source
        // still has 3 rows (6001 untouched) and the first row now reads 15.
        DynamicObject edited = BusinessDataServiceHelper.loadSingle(first.getPkValue(), TEMP);
        edited.set("amount", new BigDecimal("15"));
        SaveServiceHelper.save(new DynamicObject[]{edited});
        new MasterSlaveSaveService().saveSourceData(5001L, relations);
        assertEquals(3, rows(SOURCE).size());
        assertEquals(0, new BigDecimal("15").compareTo(rows(SOURCE).get(0).getBigDecimal("amount")));
    }

    @Test
    void declarationDeleteRemovesItsRowsAndUnlinksMappedSources() {
        // Two relations under template type "yhs". The second names mappingfield sbbid, so its
        // source rows are unlinked instead of deleted.
        save("bdtaxr_source_relation", "templatetype", "yhs", "source", SOURCE, "sourcetemp", TEMP);
        save("bdtaxr_source_relation", "templatetype", "yhs", "source", YHS, "sourcetemp", YHS + "_temp",
                "mappingfield", "sbbid");
        save(SOURCE, "sbbid", 5001L);
        save(SOURCE, "sbbid", 6001L);
        save(TEMP, "sbbid", 5001L);
        DynamicObject mapped = save(YHS, "sbbid", 5001L, "amount", new BigDecimal("8"));
        // Mapping rows tie declarations 5001 and 6001 to the YHS source type.
        save(SourceRelationConstant.BDTAXR_SOURCE_MAPPING, "sbbid", 5001L, "taxsourcetype", YHS);
        save(SourceRelationConstant.BDTAXR_SOURCE_MAPPING, "sbbid", 6001L, "taxsourcetype", YHS);

        // "zzsybnsr" has no relation, so nothing is deleted and both source rows remain.
        SourceOperateHelper.deleteSourceEntity("zzsybnsr", 5001L);
        assertEquals(2, rows(SOURCE).size());
        // Under "yhs" the 5001 source and temporary rows go, while the 6001 source row stays.
        SourceOperateHelper.deleteSourceEntity("yhs", 5001L);
        assertEquals(1, rows(SOURCE).size());
        assertEquals(0, rows(TEMP).size());
        // The mapped row survives with sbbid cleared to 0 and amount 8 kept. Only the mapping row
        // of 6001 is left.
        DynamicObject unlinked = BusinessDataServiceHelper.loadSingle(mapped.getPkValue(), YHS);
        assertEquals(0L, unlinked.getLong("sbbid"));
        assertEquals(0, new BigDecimal("8").compareTo(unlinked.getBigDecimal("amount")));
        assertEquals(1, QueryServiceHelper.query(SourceRelationConstant.BDTAXR_SOURCE_MAPPING, "id", null).size());
    }
}

/*
 * Checks that saving base-data history for an org and period writes snapshot records that replace
 * those of an earlier run for the same org and period, and that one entity's snapshot can be read
 * back as text. setUp stores a tax subject for org 100 and one VAT summary group.
 */
package kd.taxc.bdtaxr.common.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

class BaseDataHistoryServiceTest {

    /**
     * Both saves and most reads use this same period.
     */
    static final Date START = DateUtils.stringToDate("2024-03-01");
    static final Date END = DateUtils.stringToDate("2024-03-31");

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        DynamicObject taxMain = BusinessDataServiceHelper.newDynamicObject("tctb_tax_main");
        taxMain.set("orgid", 100L);
        taxMain.set("name", "华东公司纳税主体");
        DynamicObject group = BusinessDataServiceHelper.newDynamicObject("tctb_org_group_latest");
        group.set("name", "增值税汇总纳税");
        group.set("taxtype", "zzs");
        SaveServiceHelper.save(new DynamicObject[]{taxMain, group});
    }

    @Test
    void snapshotOfAPeriodIsReplacedOnRerunAndReadBackByType() {
        assertTrue(BaseDataHistoryService.saveBaseDataHistory(100L, START, END));
        // The second run must not add records: the count below stays at three.
        assertTrue(BaseDataHistoryService.saveBaseDataHistory(100L, START, END));
        // Three snapshots for org 100: tax subject, group and rules.
        assertEquals(3, QueryServiceHelper.query("tctb_history_record", "id", null).size());
        assertTrue(BaseDataHistoryService.queryBaseDataHistory(100L, "tctb_tax_main", START, END).contains("华东公司纳税主体"));
        assertTrue(BaseDataHistoryService.queryBaseDataHistory(100L, "tctb_org_group_latest", START, END).contains("增值税汇总纳税"));
        // A period with no snapshot gives an empty string, not null.
        assertEquals("", BaseDataHistoryService.queryBaseDataHistory(100L, "tctb_tax_main",
                DateUtils.stringToDate("2024-04-01"), DateUtils.stringToDate("2024-04-30")));

        // an org without a tax subject gets only the group and rule snapshots
        BaseDataHistoryService.saveBaseDataHistory(200L, START, END);
        assertEquals("", BaseDataHistoryService.queryBaseDataHistory(200L, "tctb_tax_main", START, END));
        // Org 200 adds two records to the three of org 100, making five.
        assertEquals(5, QueryServiceHelper.query("tctb_history_record", "id", null).size());
    }
}

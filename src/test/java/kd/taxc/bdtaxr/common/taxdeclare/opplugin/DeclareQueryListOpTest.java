/*
 * Runs the delete operation on declaration bills through DeclareQueryListOp and
 * DeclareQueryListOldOp, each registered in memory for one test, and checks what the delete
 * clears. The cleared items are the declaration row, the draft's declared flag, and the accrual
 * draft, dropped through the status service. They also include the prepay bill link, the declare
 * entry and a delete message on the queue; the old operation must also leave an element-refresh
 * row. setUp builds declaration 6001 for org 101 and 6002 with no org, plus drafts, prepay bills
 * and an entry for 6001. tearDown clears the plugin registry, the store and the queue.
 */
package kd.taxc.bdtaxr.common.taxdeclare.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.OperationPlugInRegistry;
import kd.bos.mq.MQFactory;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.mq.DeclareMQSender;
import kd.taxc.bdtaxr.common.taxdeclare.IStatusService;
import kd.taxc.bdtaxr.common.taxdeclare.draft.StatusUtils;
import kd.taxc.bdtaxr.common.util.DeclareUtilsTest;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

class DeclareQueryListOpTest {

    /** The VAT app's status service (registered for zzsybnsr in src/test/resources/META-INF): drops the period's accrual draft. */
    public static class AccrualStatusService implements IStatusService {
        /**
         * The test expects this to be reached with org "101" and the March 2024 period as strings,
         * because the sjjt row made in setUp is asserted gone after the delete.
         */
        @Override
        public void delete(String orgId, String skssqq, String skssqz) {
            StatusUtils.delete("draft_zzsybnsr_sjjt", orgId, skssqq, skssqz, "sjjt");
        }
    }

    @BeforeEach
    void setUp() {
        // The queue is cleared before setUp's creates, whose own messages then stay queued
        // alongside whatever the delete posts.
        MQFactory.reset();
        declaration(6001L, 101L);
        // The org is left null; this is the declaration the test expects the delete to fail on
        // while 6001 goes through.
        declaration(6002L, null);
        // The nssb draft row for org 101 is saved with status "3"; after the delete its isdeclare
        // is expected to read "0".
        StatusUtils.createStatus("draft_zzsybnsr", "101", "2024-03-01", "2024-03-31", "3", "nssb", "0");
        DeclareUtilsTest.save("tpo_template_type", "number", "draft_zzsybnsr_sjjt");
        StatusUtils.createStatus("draft_zzsybnsr_sjjt", "101", "2024-03-01", "2024-03-31", "3", "sjjt", "0");
        // Both prepay bills point at declaration 6001; only the one with deduction period "0" is
        // expected to have sssbbid reset to "0", while the one with "1" keeps "6001".
        DeclareUtilsTest.save("tcvat_prepay_declare_bill", "id", 1L, "sssbbid", "6001", "deductionperiod", "0");
        DeclareUtilsTest.save("tcvat_prepay_declare_bill", "id", 2L, "sssbbid", "6001", "deductionperiod", "1");
        // The declare entry shares id 6001 with the declaration and is expected to be removed with
        // it.
        DeclareUtilsTest.save("tam_declare_entry", "id", 6001L);
    }

    @AfterEach
    void tearDown() {
        OperationPlugInRegistry.clear();
        MemoryStore.reset();
        MQFactory.reset();
    }

    @Test
    void deleteClearsTheDeclarationsTracesAndKeepsTheOneThatFails() {
        // Registered only for this test; tearDown clears the registry so the old-op test can
        // register its own class.
        OperationPlugInRegistry.register("tcvat_nsrxx", "delete", DeclareQueryListOp.class);
        OperationResult result = OperationServiceHelper.executeOperate("delete", "tcvat_nsrxx", new Object[]{6001L, 6002L}, OperateOption.create());

        assertFalse(QueryServiceHelper.exists("tcvat_nsrxx", 6001L));
        assertTrue(QueryServiceHelper.exists("tcvat_nsrxx", 6002L));
        // The error names the failing bill by its billno, "SB-" plus the id.
        assertEquals("SB-6002：删除申报数据失败。", result.getAllErrorInfo().get(0).getMessage());
        // queryOne has no filter here, relying on the nssb row being the only row in
        // tctb_draft_main; the row is kept and only its flag changes.
        assertEquals("0", QueryServiceHelper.queryOne("tctb_draft_main", "isdeclare", null).getString("isdeclare"));
        assertNull(StatusUtils.queryOne("draft_zzsybnsr_sjjt", "101", "2024-03-01", "2024-03-31", "sjjt"));
        assertEquals("0", prepay(1L));
        assertEquals("6001", prepay(2L));
        assertFalse(QueryServiceHelper.exists("tam_declare_entry", 6001L));
        // The whole queue is scanned because setUp's creates also posted messages ahead of the
        // delete's.
        assertTrue(MQFactory.messages(DeclareMQSender.DECLARE_QUEUE).stream().anyMatch(m -> m.toString().contains("\"delete\"")));
    }

    @Test
    void oldDeleteAsksForTheElementRefresh() {
        OperationPlugInRegistry.register("tcvat_nsrxx", "delete", DeclareQueryListOldOp.class);
        OperationServiceHelper.executeOperate("delete", "tcvat_nsrxx", new Object[]{6001L}, OperateOption.create());

        assertFalse(QueryServiceHelper.exists("tcvat_nsrxx", 6001L));
        assertNull(StatusUtils.queryOne("draft_zzsybnsr_sjjt", "101", "2024-03-01", "2024-03-31", "sjjt"));
        // The refresh row is looked up by org "101" as a string, table type "zzs" and the period's
        // end date.
        assertNotNull(QueryServiceHelper.queryOne("tctb_element_refresh", "id", new QFilter[]{new QFilter("orgid", "=", "101"),
                new QFilter("tabletype", "=", "zzs"), new QFilter("enddate", "=", "2024-03-31")}));
    }

    /**
     * The org is a boxed Long, so declaration 6002 can be saved with no org.
     */
    private static void declaration(long id, Long org) {
        DeclareUtilsTest.save("tcvat_nsrxx", "id", id, "billno", "SB-" + id, "org", org, "type", "zzsybnsr",
                "skssqq", DateUtils.stringToDate("2024-03-01"), "skssqz", DateUtils.stringToDate("2024-03-31"));
    }

    /**
     * Reads one prepay bill's sssbbid by id, used to tell the cleared bill from the kept one.
     */
    private static String prepay(long id) {
        return QueryServiceHelper.queryOne("tcvat_prepay_declare_bill", "sssbbid", new QFilter[]{new QFilter("id", "=", id)}).getString("sssbbid");
    }
}

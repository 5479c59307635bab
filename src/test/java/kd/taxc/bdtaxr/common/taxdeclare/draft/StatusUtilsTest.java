/*
 * Checks the draft status lifecycle in StatusUtils against the in-memory store and message
 * factory. A status is read before and after creation, and a duplicate create is refused. An
 * update and a delete are then checked to take effect, and each successful create and the delete
 * post to the declare queue. The last part checks that accrual drafts with purpose sjjt leave the
 * main draft entity holding a single row.
 */
package kd.taxc.bdtaxr.common.taxdeclare.draft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.mq.DeclareMQSender;
import kd.taxc.bdtaxr.common.util.DeclareUtilsTest;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

class StatusUtilsTest {

    private static final String TPL = "draft_zzsybnsr";

    /**
     * Both annotations sit on one method, so every test starts and ends with an empty store and an
     * empty queue; without that, rows and message counts leak between tests and the size checks
     * below fail.
     */
    @BeforeEach
    @AfterEach
    void reset() {
        MemoryStore.reset();
        MQFactory.reset();
    }

    @Test
    void statusRowIsCreatedOnceAdvancedAndDeletedWithItsMessages() {
        // Org 101 gets a saved declaration with bill status B for March 2024, and with no status
        // row yet its status reads as "1".
        DeclareUtilsTest.save("tcvat_nsrxx", "org", 101L, "type", "zzsybnsr", "billstatus", "B",
                "skssqq", DateUtils.stringToDate("2024-03-01"), "skssqz", DateUtils.stringToDate("2024-03-31"));
        assertEquals("1", StatusUtils.getStatus(TPL, "101", "2024-03-01", "2024-03-31", ""));

        // Org 101 has a saved declaration and its row is expected to carry isdeclare "1", while
        // org 102 below has none and is expected to get an empty isdeclare.
        DynamicObject created = StatusUtils.createStatus(TPL, "101", "2024-03-01", "2024-03-31", "2", "nssb", "null");
        assertEquals("1", created.getString("isdeclare"));
        assertEquals(0L, created.getLong("accountorg"));
        assertEquals("zzs", created.getString("drafttype"));
        // Same template, org and period as the row just made, so the create returns null even
        // though the status, purpose and last argument differ.
        assertNull(StatusUtils.createStatus(TPL, "101", "2024-03-01", "2024-03-31", "3", "", "0"));
        // An empty purpose argument is expected to come back stored as "nssb".
        DynamicObject other = StatusUtils.createStatus(TPL, "102", "2024-03-01", "2024-03-31", "1", "", "7");
        assertEquals("nssb", other.getString("draftpurpose"));
        assertTrue(StringUtils.isEmpty(other.getString("isdeclare")));
        // Two messages, one for each successful create; the refused duplicate posts nothing.
        assertEquals(2, MQFactory.messages(DeclareMQSender.DECLARE_QUEUE).size());

        StatusUtils.updateStatus(TPL, "101", "2024-03-01", "2024-03-31", "4", "nssb");
        assertEquals("4", StatusUtils.getStatus(TPL, "101", "2024-03-01", "2024-03-31", "nssb"));
        assertEquals("B", StatusUtils.queryDeclareReport(TPL, "101", "2024-03-01", "2024-03-31").getString("billstatus"));

        StatusUtils.delete(TPL, "101", "2024-03-01", "2024-03-31", "nssb");
        assertNull(StatusUtils.queryOne(TPL, "101", "2024-03-01", "2024-03-31", "nssb"));
        // Index 2 is the third message: the two creates posted the first two, so this one comes
        // from the delete.
        assertTrue(MQFactory.messages(DeclareMQSender.DECLARE_QUEUE).get(2).toString().contains("delete"));

        // accrual drafts (purpose sjjt) are kept on the accrual draft bill, not in tctb_draft_main
        String sjjt = "draft_zzsybnsr_sjjt";
        // The sjjt template is saved to tpo_template_type before its create.
        DeclareUtilsTest.save("tpo_template_type", "number", sjjt);
        assertNotNull(StatusUtils.createStatus(sjjt, "101", "2024-03-01", "2024-03-31", "2", "sjjt", "5"));
        StatusUtils.updateStatus(sjjt, "101", "2024-03-01", "2024-03-31", "3", "sjjt");
        assertEquals("3", StatusUtils.getStatus(sjjt, "101", "2024-03-01", "2024-03-31", "sjjt"));
        // One row is left: org 102's, since org 101's nssb row was deleted and the sjjt row is not
        // kept in this entity.
        assertEquals(1, QueryServiceHelper.query(StatusUtils.ENTITY, "id", null).size());
    }
}

/*
 * Checks the messages two senders put on in-memory queues. AccrualMQSender sends an accrual bill's
 * org, tax system, tax type, settle type and period. TaxRefundMQSender sends a refund along with
 * the VAT declaration type stored for its org and period. Each test resets both the store and the
 * queues, so a poll sees only messages sent by that test.
 */
package kd.taxc.bdtaxr.common.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MQFactory;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.mq.accrual.AccrualMQSender;
import kd.taxc.bdtaxr.common.mq.taxrefund.TaxRefundMQSender;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

class MQSenderTest {

    static final Date START = DateUtils.stringToDate("2024-03-01");
    static final Date END = DateUtils.stringToDate("2024-03-31");

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        // Queues keep their messages between tests unless reset.
        MQFactory.reset();
    }

    /**
     * The reference fields only need an id, which is all the message carries for them.
     */
    static DynamicObject ref(long id) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("bos_org");
        obj.set("id", id);
        return obj;
    }

    static JSONObject poll(String queue) {
        // Takes the oldest message off the queue and parses it as JSON.
        return JSON.parseObject((String) MQFactory.poll(queue));
    }

    @Test
    void accrualMessageCarriesTheBillsIdsAndPeriod() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("test_accrual");
        bill.set("org", ref(100L));
        bill.set("taxsystem", ref(1L));
        bill.set("taxareagroup", ref(5L));
        bill.set("taxtype", ref(3L));
        bill.set("accountsettype", "tax");
        bill.set("skssqq", START);
        // All of these fields are set; the empty bill below shows that a bill lacking them is not
        // sent.
        bill.set("skssqz", END);
        AccrualMQSender.sendMQ(bill);
        JSONObject message = poll("taxc.common.accrual.accrualList");
        assertEquals(100L, message.getLongValue("orgid"));
        assertEquals(1L, message.getLongValue("taxsystem"));
        assertEquals(3L, message.getLongValue("taxtype"));
        assertEquals("tax", message.getString("accountsettype"));
        assertEquals(START, message.getDate("skssqq"));
        // a bill without the fields is not sent
        AccrualMQSender.sendMQ(BusinessDataServiceHelper.newDynamicObject("tcvat_nsrxx"));
        // Nothing was queued for the empty bill.
        assertNull(MQFactory.poll("taxc.common.accrual.accrualList"));
    }

    @Test
    void taxRefundMessageTakesTheVatDeclarationTypeOfItsPeriod() {
        // The declaration whose type the refund message picks up: same org and same period as the
        // refund.
        DynamicObject declaration = BusinessDataServiceHelper.newDynamicObject("tcvat_zzs_declare_list");
        declaration.set("org", 100L);
        declaration.set("type", "zzsybnsr");
        declaration.set("skssqq", START);
        declaration.set("skssqz", END);
        SaveServiceHelper.save(new DynamicObject[]{declaration});
        DynamicObject refund = BusinessDataServiceHelper.newDynamicObject("test_refund");
        // The org is set as a string here, yet the message carries it as a number.
        refund.set("org", "100");
        refund.set("skssqq", START);
        refund.set("skssqz", END);
        refund.set("bqsqthclldtse", new BigDecimal("120.50"));
        refund.set("bqsqthzlldtse", new BigDecimal("30"));

        TaxRefundMQSender.sendMQ(refund, START, END, "TAXREFUND", "AUDIT");
        JSONObject message = poll("taxc.common.declare.statistics");
        // The event is passed in upper case and sent in lower case.
        assertEquals("audit", message.getString("event"));
        assertEquals("001", message.getString("tax"));
        assertEquals(100L, message.getLongValue("org"));
        assertEquals("zzsybnsr", message.getString("type"));
        assertEquals("2024-03-31", message.getString("skssqz"));
        // Amounts keep their scale in the message.
        assertEquals(new BigDecimal("120.50"), message.getBigDecimal("bqsqthclldtse"));

        // No VAT declaration exists for this new period, so the next message has no type.
        refund.set("skssqq", DateUtils.stringToDate("2024-04-01"));
        refund.set("skssqz", DateUtils.stringToDate("2024-04-30"));
        // The list form sends one message for each refund in the list.
        TaxRefundMQSender.sendMQ(Arrays.asList(refund), "TAXREFUND", "delete");
        message = poll("taxc.common.declare.statistics");
        assertEquals("delete", message.getString("event"));
        assertNull(message.getString("type"));
        // The single refund gave exactly one message, so the queue is empty after the poll.
        assertTrue(MQFactory.messages("taxc.common.declare.statistics").isEmpty());
    }
}

/*
 * Drives MultiDeclareUtils.submit with the keys submit, audit, unsubmit and unaudit on the accrual
 * entity and on the draft entity tpo_declare_main_tsd. It checks the gates between the statuses A,
 * B and C and the message written for each refused bill. Each test starts with a reset MemoryStore
 * and MQFactory, user 7, and a saved org 100 and template type. The accrual helper saves bills for
 * that org over 2024-03-01 to 2024-03-31. In these tests a refused bill keeps its stored status,
 * while the other bills in the same call still change.
 */
package kd.taxc.bdtaxr.common.util.multideclarelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mq.MQFactory;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.enums.ProvisionHyperlinkParamsEnum;
import kd.taxc.bdtaxr.common.taxdeclare.draft.StatusUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

class MultiDeclareUtilsTest {

    static final String ENTITY = "itp_accrualdec_than_list";
    /**
     * Messages end with the platform line separator, so the expected texts append it and do not
     * use a literal newline.
     */
    static final String SEPARATOR = System.getProperty("line.separator");
    /**
     * Saved in setUp and referenced by every accrual bill through templatetype.
     */
    private DynamicObject type;

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        MQFactory.reset();
        RequestContext.get().setCurrUserId(7L);
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("id", 100L);
        // This name opens every expected message, followed by the period as yyyy-MM and the
        // reason.
        org.set("name", "华东公司");
        type = BusinessDataServiceHelper.newDynamicObject("tpo_template_type");
        type.set("number", "jtysbbd_bd");
        SaveServiceHelper.save(new DynamicObject[]{org, type});
    }

    /**
     * isadjuest goes into the single entry row; in these tests a value of yes makes unaudit refuse
     * the bill. The billno only tells the bills apart.
     */
    private DynamicObject accrual(String billstatus, String isadjuest) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        bill.set("billno", "JT-" + isadjuest);
        bill.set("billstatus", billstatus);
        bill.set("org", 100L);
        bill.set("templatetype", type.getPkValue());
        bill.set("skssqq", DateUtils.stringToDate("2024-03-01"));
        bill.set("skssqz", DateUtils.stringToDate("2024-03-31"));
        bill.getDynamicObjectCollection("entryentity").addNew().set("isadjuest", isadjuest);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    /**
     * Reloads from the store, so the check sees what submit saved and not the object that was
     * passed in.
     */
    private static String status(DynamicObject bill) {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), ENTITY).getString("billstatus");
    }

    @Test
    void unauditLeavesACalibratedAccrualBillAudited() {
        DynamicObject calibrated = accrual("C", "yes");
        DynamicObject plain = accrual("C", "no");
        // Both bills are audited. Only the one whose entry says yes is refused, so the call as a
        // whole fails while plain goes back to A.
        ValidDataResultVo result = MultiDeclareUtils.submit(Arrays.asList(calibrated.getPkValue(), plain.getPkValue()),
                "unaudit", ENTITY, new ArrayList<>(), true);
        assertFalse(result.isSuccess());
        assertEquals("华东公司组织2024-03属期:单据已校准底稿不能反审核" + SEPARATOR, result.getMessage());
        assertEquals("C", status(calibrated));
        assertEquals("A", status(plain));

        // Repeating unaudit on the refused bill gives the same single message and leaves the
        // status at C.
        result = MultiDeclareUtils.submit(Collections.singletonList(calibrated.getPkValue()), "unaudit", ENTITY,
                new ArrayList<>(), true);
        assertEquals("华东公司组织2024-03属期:单据已校准底稿不能反审核" + SEPARATOR, result.getMessage());
        assertEquals("C", status(calibrated));
        // Across both calls exactly one message is expected on this topic, and only one bill
        // changed status in them.
        assertEquals(1, MQFactory.messages("taxc.common.declare.statistics").size());
    }

    @Test
    void gatesRefuseTheWrongStateAndReportRefusedUnsubmits() {
        DynamicObject draft = accrual("A", "no");
        // submit adds the pk of each refused bill to this list, and the same list is passed to the
        // later calls.
        List<Long> errorIds = new ArrayList<>();
        ValidDataResultVo result = MultiDeclareUtils.submit(Collections.singletonList(draft.getPkValue()), "unsubmit",
                ENTITY, errorIds, true);
        assertEquals("华东公司组织2024-03属期:单据状态必须为已提交才能撤销" + SEPARATOR, result.getMessage());
        assertEquals(Collections.singletonList(draft.getPkValue()), errorIds);
        // audit on a draft still in A is refused too. Submit then moves A to B, and audit moves B
        // to C.
        result = MultiDeclareUtils.submit(Collections.singletonList(draft.getPkValue()), "audit", ENTITY, errorIds, true);
        assertEquals("华东公司组织2024-03属期:单据状态必须为已提交才能审核" + SEPARATOR, result.getMessage());

        assertTrue(MultiDeclareUtils.submit(Collections.singletonList(draft.getPkValue()), "submit", ENTITY, errorIds, true)
                .isSuccess());
        assertEquals("B", status(draft));
        assertTrue(MultiDeclareUtils.submit(Collections.singletonList(draft.getPkValue()), "audit", ENTITY, errorIds, true)
                .isSuccess());
        assertEquals("C", status(draft));
    }

    @Test
    void accrualDraftIsAuditedUnauditedAndOpensItsPage() {
        String tsd = "tpo_declare_main_tsd";
        DynamicObject yhs = BusinessDataServiceHelper.newDynamicObject("tpo_template_type");
        yhs.set("number", "yhs");
        SaveServiceHelper.save(new DynamicObject[]{yhs});
        // The yhs template type is saved just before createStatus is called with the same number;
        // the draft is for org 100 and March 2024.
        DynamicObject draft = StatusUtils.createStatus("yhs", "100", "2024-03-01", "2024-03-31", "2", "sjjt", "0");
        List<Object> pks = Collections.singletonList(draft.getPkValue());
        // In this order the three keys take the draft from A to B, to C and back to A; the key is
        // passed as the failure message of the assertion.
        for (String key : new String[]{"submit", "audit", "unaudit"}) {
            assertTrue(MultiDeclareUtils.submit(pks, key, tsd, new ArrayList<>(), true).isSuccess(), key);
        }
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(draft.getPkValue(), tsd);
        assertEquals("A", bill.getString("billstatus"));
        // The draft's template type number picks the enum entry, whose form parameter is expected
        // to open tcret_yhs_acccrual.
        FormShowParameter page = ProvisionHyperlinkParamsEnum.getEnumByTemplateType(bill.getString("templatetype.number"))
                .createFormShowParameter(bill);
        assertEquals("tcret_yhs_acccrual", page.getFormId());

        // once the accrual bill was generated from it, an audited draft stays audited
        bill.set("billstatus", "C");
        // Saved directly, so the draft is C again without running submit and audit a second time.
        bill.set("generatebusinessdoc", true);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        assertEquals("华东公司组织2024-03属期:单据已生成计提单不能反审核" + SEPARATOR,
                MultiDeclareUtils.submit(pks, "unaudit", tsd, new ArrayList<>(), true).getMessage());
        assertEquals("C", BusinessDataServiceHelper.loadSingle(draft.getPkValue(), tsd).getString("billstatus"));
    }
}

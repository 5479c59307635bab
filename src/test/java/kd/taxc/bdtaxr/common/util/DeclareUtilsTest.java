/*
 * Checks submit, audit, unsubmit and unaudit of declaration bills (tcvat_nsrxx), the refusals,
 * queue messages and logs they produce, bill-number drawing and page opening. It also holds the
 * row and save helpers other tests import statically. Each test resets store and queues, sets user
 * 7 and saves org 100 named 华东公司. declare builds March 2024 zzsybnsr bills for that org. Bill
 * statuses move as the tests show: submit goes A to C without a workflow or A to B with one, audit
 * goes B to C, unaudit goes C to A.
 */
package kd.taxc.bdtaxr.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.history.BaseDataHistoryService;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.multideclarelist.MultiDeclareUtils;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

public class DeclareUtilsTest {

    static final Date START = DateUtils.stringToDate("2024-03-01");
    static final Date END = DateUtils.stringToDate("2024-03-31");
    static final String NSRXX = "tcvat_nsrxx";

    @BeforeEach
    void setUp() {
        MemoryStore.reset();
        MQFactory.reset();
        RequestContext.get().setCurrUserId(7L);
        save("bos_org", "id", 100L, "name", "华东公司");
    }

    /** A new, unsaved row of the entity with the given name/value pairs set. */
    public static DynamicObject row(String entity, Object... kv) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // Reads arguments as name/value pairs. An odd count fails on the last name, and a name
        // that is not a String fails the cast.
        for (int i = 0; i < kv.length; i += 2) {
            obj.set((String) kv[i], kv[i + 1]);
        }
        return obj;
    }

    /** Saves a row of the entity with the given name/value pairs set, and returns it. */
    public static DynamicObject save(String entity, Object... kv) {
        DynamicObject obj = row(entity, kv);
        // Returns the same object, which now carries its pk, so callers can reload or link to it.
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    static DynamicObject declare(String billstatus, String declarestatus) {
        // The bill number is "SBB-" plus the bill status, such as SBB-B, and the log and refusal
        // texts below quote it.
        return save(NSRXX, "billno", "SBB-" + billstatus, "billstatus", billstatus, "declarestatus", declarestatus,
                "org", 100L, "nsrmc", "华东公司", "type", "zzsybnsr", "skssqq", START, "skssqz", END, "datatype", "1");
    }

    static String status(DynamicObject bill) {
        // Reloads the bill so the status read is the stored one, not the caller's copy.
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), NSRXX).getString("billstatus");
    }

    static List<Object> ids(DynamicObject... bills) {
        // Pks in argument order, as the List<Object> that getPkids is compared with.
        return Arrays.asList(Arrays.stream(bills).map(DynamicObject::getPkValue).toArray());
    }

    static FormView view() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tcvat_declare_list");
        parameter.setAppId("tcvat");
        return FormView.show(parameter);
    }

    static String lastNotice(FormView view) {
        List<FormView.Notification> notes = view.getNotifications();
        return notes.get(notes.size() - 1).getText();
    }

    @Test
    void submitAuditsDirectlyWithoutWorkflowAndSubmitsThroughTheOperationWithOne() {
        DynamicObject first = declare("A", "editing");
        DynamicObject second = declare("A", "editing");
        FormView view = view();
        // With no workflow definition, submit audits at once: status C with user 7 as auditor.
        assertTrue(DeclareUtils.submit(view, ids(first)));
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(first.getPkValue(), NSRXX);
        assertEquals("C", stored.getString("billstatus"));
        assertEquals(7L, stored.getLong("auditor"));
        assertEquals("提交成功", lastNotice(view));
        // the base-data history of the period is written on the way
        assertTrue(BaseDataHistoryService.queryBaseDataHistory(100L, "tcvat_rule", START, END).startsWith("{"));

        // An enabled workflow definition for the entity makes submit stop at B.
        save("wf_processdefinition", "entrabill", NSRXX, "enable", "enable");
        assertTrue(MultiDeclareUtils.submit(view, ids(second)));
        assertEquals("B", status(second));

        // Submitting the already audited first bill is refused with a message naming org and
        // period 2024-03.
        assertFalse(DeclareUtils.submit(view, ids(first)));
        assertEquals("华东公司组织2024-03属期申报表已提交审批，请勿重复提交", lastNotice(view));
    }

    @Test
    void batchAuditAnnouncesTheDeclarationAndUnauditTakesItBack() {
        DynamicObject bill = declare("B", "editing");
        ValidDataResultVo audited = DeclareUtils.submit(ids(bill), "audit", NSRXX, true);
        assertTrue(audited.isSuccess());
        assertEquals(ids(bill), audited.getPkids());
        assertEquals("C", status(bill));

        // Audit posts a JSON message on the statistics queue. Its tax "zzs" comes from type
        // zzsybnsr, and it carries the org, the bill pk as sbbid and the period end. A second
        // message goes on the tax-refund queue, and an operation log is written.
        JSONObject declared = JSON.parseObject((String) MQFactory.poll("taxc.common.declare.statistics"));
        assertEquals("DECLARE", declared.getString("topic"));
        assertEquals("audit", declared.getString("event"));
        assertEquals("zzs", declared.getString("tax"));
        assertEquals(100L, declared.getLongValue("org"));
        assertEquals(bill.getPkValue().toString(), declared.getString("sbbid"));
        assertEquals("2024-03-31", declared.getString("skssqz"));
        JSONObject refund = JSON.parseObject((String) MQFactory.poll("taxc.tcvat.formplugin.taxrefund"));
        assertEquals("2024-03-01", refund.getString("skssqq"));
        DynamicObject log = QueryServiceHelper.queryOne("bos_log_operation", "bizapp,bizobj,opdescription", null);
        assertEquals("tcvat_declare_home", log.getString("bizobj"));
        assertEquals("编码为SBB-B的申报表审核成功", log.getString("opdescription"));

        // Unaudit returns the bill to A, clears the auditor and posts an "unaudit" event.
        assertTrue(DeclareUtils.submit(ids(bill), "unaudit", NSRXX, true).isSuccess());
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), NSRXX);
        assertEquals("A", stored.getString("billstatus"));
        assertNull(stored.get("auditor"));
        assertEquals("unaudit", JSON.parseObject((String) MQFactory.poll("taxc.common.declare.statistics")).getString("event"));
    }

    @Test
    void batchGatesRefuseTheWrongStateWithItsMessage() {
        DynamicObject draft = declare("A", "editing");
        DynamicObject declared = declare("C", "declared");
        DynamicObject audited = declare("C", "editing");
        // Each operation is refused in the wrong state. A draft cannot be audited or unsubmitted,
        // a declared bill cannot be unaudited, and an unknown entity gives the not-found message.
        ValidDataResultVo result = DeclareUtils.submit(ids(draft), "audit", NSRXX, true);
        assertEquals("华东公司组织2024-03属期:单据状态必须为已提交才能审核", result.getMessage());
        result = DeclareUtils.submit(ids(draft), "unsubmit", NSRXX, true);
        assertEquals("华东公司组织2024-03属期:单据状态必须为已提交才能撤销", result.getMessage());
        result = DeclareUtils.submit(ids(declared), "unaudit", NSRXX, true);
        assertEquals("华东公司组织2024-03属期申报表已提交申报，不能反审核", result.getMessage());
        result = DeclareUtils.submit(ids(audited), "unaudit", "tcvat_nsrxx_missing", false);
        assertEquals("报表数据不存在或已被重置,请刷新后再操作", result.getMessage());

        // A refund application for the same org and period blocks unaudit. The message starts with
        // the bill number and ends with CRLF.
        save("tcvat_tax_refund_apply", "org", 100L, "skssqq", START, "skssqz", END, "type", "tcvat_taxrefund");
        result = DeclareUtils.submit(ids(audited), "unaudit", NSRXX, true);
        assertFalse(result.isSuccess());
        assertEquals("SBB-C:存在留抵退税申请表\r\n", result.getMessage());
        // No refusal changed a status or posted a statistics event.
        assertEquals("A", status(draft));
        assertEquals("C", status(declared));
        assertEquals("C", status(audited));
        assertTrue(MQFactory.messages("taxc.common.declare.statistics").isEmpty());
    }

    @Test
    void refusedRecordsAreNotAnnounced() {
        DynamicObject audited = declare("C", "editing");
        DynamicObject declared = declare("C", "declared");
        // In a mixed batch the declared bill is dropped and the audited one is unaudited. The
        // result is a success whose pkids hold only the audited bill, with one message per queue.
        ValidDataResultVo result = DeclareUtils.submit(ids(audited, declared), "unaudit", NSRXX, true);
        assertTrue(result.isSuccess());
        assertEquals(ids(audited), result.getPkids());
        assertEquals("A", status(audited));
        assertEquals(1, MQFactory.messages("taxc.common.declare.statistics").size());
        assertEquals(1, MQFactory.messages("taxc.tcvat.formplugin.taxrefund").size());

        DynamicObject submitted = declare("B", "editing");
        DynamicObject draft = declare("A", "editing");
        // Through the view, the submitted bill is audited and the draft is skipped, so each queue
        // rises from 1 to 2.
        assertTrue(DeclareUtils.submit(view(), ids(submitted, draft), "audit", NSRXX, true));
        assertEquals("C", status(submitted));
        assertEquals("A", status(draft));
        assertEquals(2, MQFactory.messages("taxc.common.declare.statistics").size());
        assertEquals(2, MQFactory.messages("taxc.tcvat.formplugin.taxrefund").size());
    }

    @Test
    void viewOperationRunsTheWorkflowOperationAndRefusesARepeat() {
        save("wf_processdefinition", "entrabill", NSRXX, "enable", "enable");
        DynamicObject bill = declare("B", "editing");
        FormView view = view();
        // With a workflow, auditing through the view runs the operation. A second audit is
        // refused, and that refusal is notification 1, posted as an error.
        assertTrue(DeclareUtils.submit(view, ids(bill), "audit", NSRXX, true));
        assertEquals("C", status(bill));
        assertEquals("操作成功", lastNotice(view));
        assertFalse(DeclareUtils.submit(view, ids(bill), "audit", NSRXX, true));
        assertEquals("error", view.getNotifications().get(1).getKind());
        assertEquals("华东公司组织2024-03属期申报表已提交审批，请勿重复操作", lastNotice(view));
    }

    @Test
    void billNoIsReusedOrDrawnFromTheCodeRuleOfTheType() {
        // Code rule with prefix VAT, no date format and a three-digit sequence.
        save("bos_coderule", "bizobject", "tcvat_zzs_declare_list", "prefix", "VAT", "dateformat", "", "seqlength", 3);
        // zzsxgmnsr draws VATSS001 and the summary type draws VAT-HZ002, the second number of the
        // same rule. qysdsjb uses its own prefix with today's date and five digits, and an unknown
        // type gives null.
        assertEquals("VATSS001", DeclareUtils.getBillNo("100", START, END, "zzsxgmnsr"));
        assertEquals("VAT-HZ002", MultiDeclareUtils.getBillNo("100", START, END, "zzsybnsr_hz_zjg"));
        assertEquals("TCCIT_QUERY_REPORT" + DateUtils.format(new Date(), "yyyyMMdd") + "00001",
                MultiDeclareUtils.getBillNo("100", START, END, "qysdsjb"));
        assertNull(DeclareUtils.getBillNo("100", START, END, "unknown"));
        declare("A", "editing");
        // Once a bill exists for the org and period, both utils reuse its number instead of
        // drawing one.
        assertEquals("SBB-A", DeclareUtils.getBillNo("100", START, END, "zzsybnsr"));
        assertEquals("SBB-A", MultiDeclareUtils.getBillNo("100", START, END, "zzsybnsr"));
    }

    @Test
    void declarePageAndRiskDialogOpenWithTheirParameters() {
        DynamicObject bill = declare("C", "declared");
        FormView view = view();
        Map<String, Object> params = new HashMap<>();
        // A declared bill opens tcvat_declare_show in a new main tab, passing sbbid and skssqq as
        // custom parameters.
        DeclareUtils.showDeclarePage("zzsybnsr", params, "declared", bill, view);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("tcvat_declare_show", shown.getFormId());
        assertEquals(ShowType.MainNewTabPage, shown.getOpenStyle().getShowType());
        assertTrue(shown.getCaption().endsWith("申报数据"));
        assertEquals(bill.getPkValue().toString(), shown.getCustomParam("sbbid"));
        assertEquals("2024-03-01", shown.getCustomParam("skssqq"));

        DynamicObject imported = declare("A", "editing");
        // Datatype "2" is set only in memory. ccxws then opens the import edit form, while
        // zzsybnsr opens the declare home form.
        imported.set("datatype", "2");
        DeclareUtils.showDeclarePage("ccxws", new HashMap<>(), "editing", imported, view);
        assertEquals("tcret_declare_import_edit", view.getShownForms().get(1).getFormId());
        DeclareUtils.showDeclarePage("zzsybnsr", new HashMap<>(), "editing", imported, view);
        assertEquals("tcvat_declare_home", view.getShownForms().get(2).getFormId());

        // The risk dialog opens modal with the given sbbid passed through.
        MultiDeclareUtils.showRiskDialog("42", view);
        FormShowParameter risk = view.getShownForms().get(3);
        assertEquals("bdtaxr_declare_risk_view", risk.getFormId());
        assertEquals(ShowType.Modal, risk.getOpenStyle().getShowType());
        assertEquals("42", risk.getCustomParam("sbbid"));
    }
}

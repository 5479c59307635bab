/*
 * Tests AbstractDraftPlugin, the wizard that walks a draft period through three steps. It keeps
 * the draft's status in tctb_draft_main and its bill in BILL. YearDraftPlugin supplies the app's
 * answers: page types per step, the bill entity, how draft data is found and deleted, and what the
 * engine adds. DraftDataPlugin and SheetTaxDeclarePlugin are the step forms shown inside the
 * wizard and pass settings through the root page cache. Each test opens the page from a link (org
 * and period as parameters) or a menu (none) and drives it by toolbar clicks, operations and step
 * clicks.
 */
package kd.taxc.bdtaxr.common.taxdeclare.draft;

import static kd.taxc.bdtaxr.common.util.DeclareUtilsTest.row;
import static kd.taxc.bdtaxr.common.util.DeclareUtilsTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.OperationPlugInRegistry;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mq.MQFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.dto.BaseRowModel;
import kd.taxc.bdtaxr.common.dto.DraftPluginDto;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.helper.DistributeCacheHelper;
import kd.taxc.bdtaxr.common.onekeygenerate.Engine;
import kd.taxc.bdtaxr.common.taxdeclare.DeclarePageType;
import kd.taxc.bdtaxr.common.taxdeclare.engine.EngineModel;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * The draft wizard as the annual income-tax app extends it: three steps (policy bill, draft data, declaration
 * sheet), its own draft bill entity, an engine registered for qysdsnb (src/test/resources/META-INF).
 */
public class AbstractDraftPluginTest {

    /**
     * PAGE is the wizard form and BILL its draft bill entity. DATA holds both the draft rows and
     * the saved sheet, told apart by their source field.
     */
    static final String PAGE = "tccit_draft_test";
    static final String BILL = "tccit_year_dg_bill";
    static final String DATA = "bdtaxr_test_draftdata";
    static final long USER = 7L;
    static final long ORG = 101L;
    /**
     * One calendar year, a period the year tax limit accepts.
     */
    static final String START = "2023-01-01";
    static final String END = "2023-12-31";

    /** The calling app's draft page plug-in. */
    public static class YearDraftPlugin extends AbstractDraftPlugin {
        /**
         * Steps 1 to 3 map to these page types; the tests see them shown as tccit_policy_confirm,
         * tccit_draft and tccit_declare.
         */
        public YearDraftPlugin() {
            Map<String, DeclarePageType> pages = new HashMap<>();
            pages.put("1", DeclarePageType.TCCIT_Y_PAGE1);
            pages.put("2", DeclarePageType.TCCIT_Y_PAGE2);
            pages.put("3", DeclarePageType.TCCIT_SBB_PAGE2);
            setDeclarePageMap(pages);
        }

        @Override
        public String getTemplateType() {
            return "draft_qysdsnb";
        }

        /**
         * With "year" the period must be a whole year; a start of 2023-01-02 is refused in the
         * step-gates test.
         */
        @Override
        protected String[] getTaxLimits() {
            return new String[]{"year"};
        }

        @Override
        public String getAttachmentFieldName() {
            return "attachmentpanelap";
        }

        @Override
        public String getAttachmentPanelName() {
            return "attachmentflex";
        }

        /**
         * Keeps the org in the page cache and returns true so the inner page is shown.
         */
        @Override
        protected boolean beforeShowInnerTbPage(String focuspage, String orgId) {
            getPageCache().put("accountorg", orgId);
            return true;
        }

        @Override
        public Map<String, Object> createCustomParams(String orgId, String startdate, String enddate, String status, String focuspage) {
            return new HashMap<>();
        }

        @Override
        public boolean checkBeforeNextStep(String orgId, String startdate, String enddate, String status, String newFocusPage) {
            return true;
        }

        @Override
        protected DynamicObject queryDynamicObject(String focuspage, String templateType, String orgId, String startdate, String enddate) {
            return null;
        }

        /**
         * Deletes only manual rows; engine rows are removed through EngineDataEngine, and recalc
         * expects both to be gone.
         */
        @Override
        protected void deleteAllDraftData(String templateType, String orgId, String startdate, String enddate) {
            deleteData(orgId, startdate, enddate, "manual");
        }

        /**
         * Only the move to step 2 adds an engine row of 100, which is why step 2 lists manual and
         * then engine.
         */
        @Override
        protected void runEngineBeforeNextStep(DraftPluginDto dto) {
            if ("2".equals(dto.getNewFocusPage())) {
                dataRow(Long.parseLong(dto.getOrgId()), dto.getStartDate(), dto.getEndDate(), "engine", "100");
            }
        }

        /**
         * Finds the bill by org and exact start and end dates; before the first Next there is
         * none.
         */
        @Override
        protected DynamicObject queryDraftBillObject(String templateType, String orgId, String startdate, String enddate, String draftpurpose) {
            return QueryServiceHelper.queryOne(BILL, "id,billno,type,billstatus", new QFilter[]{new QFilter("org", "=", Long.valueOf(orgId)),
                    new QFilter("startdate", "=", DateUtils.stringToDate(startdate)), new QFilter("enddate", "=", DateUtils.stringToDate(enddate))});
        }

        /**
         * Both name overloads give BILL, so the bill lives in one entity whatever the purpose.
         */
        @Override
        protected String getDraftBillName(String draftpurpose) {
            return BILL;
        }

        @Override
        protected String getDraftBillName() {
            return BILL;
        }
    }

    /** The accrual draft wizard: its draft bill is saved to an entity whose save refuses it. */
    public static class AccrualDraftPlugin extends YearDraftPlugin {
        /**
         * Only the purpose-taking overload changes, so the draft status row is still stored while
         * the bill save goes to the entity whose save is refused.
         */
        @Override
        protected String getDraftBillName(String draftpurpose) {
            return "bdtaxr_test_accrualdraft";
        }
    }

    /**
     * Registered as the save plug-in of the accrual bill entity, it fails every save with this
     * message, which the wizard is expected to show.
     */
    public static class RefusingSave extends AbstractOperationServicePlugIn {
        @Override
        public void beginOperationTransaction(BeginOperationTransactionArgs e) {
            throw new KDBizException("税种必录");
        }
    }

    /** Step 2: lists the period's draft data and offers it for export. */
    public static class DraftDataPlugin extends AbstractFormPlugin {
        @Override
        public void afterCreateNewData(EventObject e) {
            Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
            // The wizard passes its page id as rootPageId. The export reads four keys from that
            // cache: the draft page, the entry to export, the row class for each line and the
            // sheet name, which ends the file name.
            IPageCache root = getView().getView((String) params.get("rootPageId")).getPageCache();
            root.put("draftPageId", getView().getPageId());
            root.put("entryEntityName", "entryentity");
            root.put("draftDataDtoPluginName", DraftRow.class.getName());
            root.put("sheetName", "明细");
            // One line per DATA row of the period, whatever its source, so both manual and engine
            // rows appear.
            for (DynamicObject row : QueryServiceHelper.query(DATA, "source,amount", period((String) params.get("orgid"),
                    (String) params.get("skssqq"), (String) params.get("skssqz")))) {
                DynamicObject line = getModel().getEntryEntity("entryentity").addNew();
                line.set("item", row.getString("source"));
                line.set("taxamount", row.getBigDecimal("amount"));
            }
        }
    }

    /** Step 3: the declaration sheet, saved by the wizard's save button. */
    public static class SheetTaxDeclarePlugin extends AbstractFormPlugin {
        /**
         * Called by the wizard's save. It stamps the org and period from the parameters and sets
         * source to sheet, so dataOf("sheet") finds the row.
         */
        public void saveClick(IPageCache cache) {
            DynamicObject sheet = getModel().getDataEntity(true);
            Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
            sheet.set("org", Long.valueOf((String) params.get("orgid")));
            sheet.set("skssqq", DateUtils.stringToDate((String) params.get("skssqq")));
            sheet.set("skssqz", DateUtils.stringToDate((String) params.get("skssqz")));
            sheet.set("source", "sheet");
            OperationServiceHelper.executeOperate("save", DATA, new DynamicObject[]{sheet}, OperateOption.create());
        }
    }

    /** The engine registered for qysdsnb: its output is the period's "engine" data. */
    public static class EngineDataEngine implements Engine {
        /**
         * Found through the registration under src/test/resources/META-INF; recalc calls it to
         * clear the period's engine rows.
         */
        @Override
        public void deleteData(EngineModel model) {
            AbstractDraftPluginTest.deleteData(model.getOrgId(), model.getStartDate(), model.getEndDate(), "engine");
        }
    }

    /**
     * The export fills one DraftRow per entry line; only the org name and the period have setters
     * here.
     */
    public static class DraftRow extends BaseRowModel {
        public String orgName;
        public String skssqq;
        public String skssqz;
        public String item;
        public String taxamount;

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public void setSkssqq(String skssqq) {
            this.skssqq = skssqq;
        }

        public void setSkssqz(String skssqz) {
            this.skssqz = skssqz;
        }
    }

    @BeforeEach
    void setUp() {
        // The context user and org; a menu entry without parameters works on this org.
        RequestContext.get().setCurrUserId(USER);
        RequestContext.get().setOrgId(ORG);
        save("bos_org", "id", ORG, "number", "ORG101", "name", "甲公司");
        save("bos_user", "id", USER, "name", "张三");
        save("bastax_taxorg", "org", ORG, "istaxpayer", true, "status", "1");
        // The registration date of 2020-01-01 precedes the test period; the step-gates test moves
        // it later to trigger the registration check.
        DynamicObject taxMain = row("tctb_tax_main", "orgid", ORG, "taxationsys", TaxationsysMappingEnum.CHN.getId(),
                "registertime", DateUtils.stringToDate("2020-01-01"));
        taxMain.getDynamicObjectCollection("categoryentryentity").addNew().set("taxtype", "qysds");
        SaveServiceHelper.save(new DynamicObject[]{taxMain});
        save("perm_userpermission", "userid", USER, "orgid", 0L);
        save("bos_coderule", "bizobject", BILL, "prefix", "X-", "dateformat", "", "seqlength", 4);
        // submitandaudit makes submit also audit, so the bill ends in status C with an audit
        // message.
        save("bos_billparameter", "formid", BILL, "submitandaudit", true);
        definePage(YearDraftPlugin.class);
        // The two inner forms, both on DATA: step 2 lists its rows, and step 3 saves the sheet
        // into it.
        FormView.defineForm("tccit_draft", map("entity", DATA, "plugins", Arrays.asList(DraftDataPlugin.class)));
        FormView.defineForm("tccit_declare", map("entity", DATA, "plugins", Arrays.asList(SheetTaxDeclarePlugin.class)));
    }

    /**
     * Every toolbar operation is donothing, so what each one does comes from the plug-in alone;
     * controls step1 to step3 carry the colors that stepColor reads.
     */
    static void definePage(Class<?> plugin) {
        FormView.defineForm(PAGE, map("entity", "bdtaxr_test_draftpage", "plugins", Arrays.asList(plugin),
                "controls", map("step1", "Control", "step2", "Control", "step3", "Control", "toolbarap", "Toolbar",
                        "toolbarapdeclare", "Toolbar", "attachmentpanelap", "AttachmentPanel", "attachmentflex", "Container"),
                "operations", map("edit", "donothing", "submit", "donothing", "recalc", "donothing", "exportsheet", "donothing",
                        "createsbb", "donothing")));
    }

    @AfterEach
    void tearDown() {
        MemoryStore.reset();
        // Clears registrations such as RefusingSave's so they do not outlast the test.
        OperationPlugInRegistry.clear();
    }

    @Test
    void linkEntryWalksTheStepsSavesTheSheetSubmitsAndRecalculates() {
        // A manual row of 5 stored before opening, listed first in step 2.
        dataRow(ORG, START, END, "manual", "5");
        FormView view = openFromLink(START, END);
        // the licence refuses the org the link sets, the steps are still shown from the cached org
        assertEquals(LicenseServiceHelper.checkPerformGroup("tcdrs").getMsg(), view.getNotifications().get(0).getText());
        assertEquals("tccit_policy_confirm", lastShown(view));
        // Step 1 is focused and step 2 stays locked until Next is pressed.
        assertEquals(DraftStepsUtils.FOCUS_COLOR, stepColor(view, 1));
        assertEquals(DraftStepsUtils.LOCKED_COLOR, stepColor(view, 2));

        // The first Next stores status 2, creates the bill of type NB numbered EIT-NB-0001, shows
        // the draft form and marks step 1 done.
        next(view);
        DynamicObject status = draftStatus();
        assertEquals("2", status.getString("status"));
        assertEquals("NB", QueryServiceHelper.queryOne(BILL, "type", null).getString("type"));
        assertEquals("EIT-NB-0001", view.getModel().getValue("draftnumber"));
        assertEquals("tccit_draft", lastShown(view));
        assertEquals(Arrays.asList("manual", "engine"), child(view).getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getString("item")).collect(Collectors.toList()));
        assertEquals(DraftStepsUtils.DONE_COLOR, stepColor(view, 1));

        next(view);
        assertEquals("3", draftStatus().getString("status"));
        assertEquals("tccit_declare", lastShown(view));
        assertEquals(Boolean.TRUE, view.getVisibleStates().get("submit"));

        // edit shows save. The sheet's amount is then saved through SheetTaxDeclarePlugin, after
        // which save is hidden and the sheet reopens read-only.
        view.invokeOperation("edit");
        assertEquals(Boolean.TRUE, view.getVisibleStates().get("save"));
        child(view).getModel().setValue("amount", new BigDecimal("88"));
        view.itemClick("toolbarap", "save", null);
        assertEquals(0, new BigDecimal("88").compareTo(dataOf("sheet").getBigDecimal("amount")));
        assertEquals(Boolean.FALSE, view.getVisibleStates().get("save"));
        assertEquals("read", child(view).getFormShowParameter().getCustomParams().get("operation"));
        // An edit followed by cancel hides cancel again.
        view.invokeOperation("edit");
        view.itemClick("toolbarap", "cancel", null);
        assertEquals(Boolean.FALSE, view.getVisibleStates().get("cancel"));

        // With submitandaudit, submit leaves the bill audited in status C and hides submit.
        view.invokeOperation("submit");
        assertEquals("C", QueryServiceHelper.queryOne(BILL, "billstatus", null).getString("billstatus"));
        assertEquals("审核成功。", last(view));
        assertEquals(Boolean.FALSE, view.getVisibleStates().get("submit"));

        // recalc asks for confirmation. Yes resets the status to 1, deletes the manual and engine
        // rows and returns to step 1.
        view.invokeOperation("recalc");
        view.answerConfirm("recalc", MessageBoxResult.Yes);
        assertEquals("1", draftStatus().getString("status"));
        assertNull(dataOf("engine"));
        assertNull(dataOf("manual"));
        assertEquals("tccit_policy_confirm", lastShown(view));

        // createsbb opens the declaration main page with the draft's period.
        view.invokeOperation("createsbb");
        FormShowParameter declarePage = view.getShownForms().get(view.getShownForms().size() - 1);
        assertEquals("tccit_newmainpage", declarePage.getFormId());
        assertEquals(START, declarePage.getCustomParams().get("skssqq"));
    }

    @Test
    void consumptionTaxDraftSaveIsLogged() {
        // Under app tcct, the sheet save writes an operation log on tcct_draft_edit naming the
        // bill number.
        FormView view = openFromLink(START, END, "tcct");
        next(view);
        next(view);
        view.invokeOperation("edit");
        view.itemClick("toolbarap", "save", null);
        DynamicObject log = QueryServiceHelper.queryOne("bos_log_operation", "opdescription",
                new QFilter[]{new QFilter("bizobj", "=", "tcct_draft_edit")});
        assertEquals("底稿编码为EIT-NB-0001的底稿保存成功", log.getString("opdescription"));
    }

    @Test
    void accrualDraftBillRefusedBySaveIsNotAnnounced() {
        // Resets the message queues so the count below sees only this test's messages.
        MQFactory.reset();
        OperationPlugInRegistry.register("bdtaxr_test_accrualdraft", "save", RefusingSave.class);
        definePage(AccrualDraftPlugin.class);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PAGE);
        parameter.setAppId("tccit");
        parameter.setCustomParam("orgid", String.valueOf(ORG));
        parameter.setCustomParam("skssqq", START);
        parameter.setCustomParam("skssqz", END);
        // The draftpurpose value sjjt is passed on to getDraftBillName.
        parameter.setCustomParam("draftpurpose", "sjjt");
        FormView view = FormView.show(parameter);
        next(view);
        // The save's refusal is shown as the first operation result.
        assertEquals("税种必录", view.getShownOperationResults().get(0).getMessage());
        // only the accrual draft's status row was stored and announced
        assertEquals(1, MQFactory.messages("taxc.common.accrual.accrualList").size());
    }

    @Test
    void menuEntryStopsAtTheDraftLicenceAndAtAZeroDeclarationOrg() {
        // No org or period parameters, as when the page is opened from a menu.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PAGE);
        parameter.setAppId("tccit");
        FormView view = FormView.show(parameter);
        // The licence check stops the page: no org is set, step 1 stays locked and no inner form
        // opens.
        assertEquals(LicenseServiceHelper.checkPerformGroup("tcdrs").getMsg(), last(view));
        assertNull(view.getModel().getValue("org"));
        assertEquals(DraftStepsUtils.LOCKED_COLOR, stepColor(view, 1));
        assertTrue(view.getShownForms().isEmpty());

        // The context org is marked zerodeclare in the app's parameters. The zero-declaration
        // notice then names the org, and the licence message does not appear.
        save("bos_app_parameter", "appid", "tccit", "orgid", ORG, "paramkey", "zerodeclare", "paramvalue", "true");
        view = FormView.show(parameter);
        List<String> texts = view.getNotifications().stream().map(FormView.Notification::getText).collect(Collectors.toList());
        assertTrue(texts.contains("【甲公司】为核定零申报组织，不支持编制计税底稿。"));
        assertFalse(texts.contains(LicenseServiceHelper.checkPerformGroup("tcdrs").getMsg()));
        assertNull(view.getModel().getValue("org"));
        assertTrue(view.getShownForms().isEmpty());
    }

    @Test
    void stepGatesHoldUnreachedStepsTheLockTheOrgAndTheRegistration() {
        FormView view = openFromLink(START, END);
        // Clicking step 2 before it has been reached shows no further form.
        view.getModel().setValue("org", ORG);
        view.click("step2");
        assertEquals(1, view.getShownForms().size());

        // the lock of this draft period stops Next silently; a lock keyed without the end date does not
        DistributeCacheHelper.put("tax_tccit_101_2023-01-01_2023-12-31", "draft", 300);
        next(view);
        assertNull(draftStatus());
        DistributeCacheHelper.remove("tax_tccit_101_2023-01-01_2023-12-31");
        // A key without the end date does not match, so Next proceeds to status 2.
        DistributeCacheHelper.put("tax_tccit_101_2023-01-01", "draft", 300);
        next(view);
        assertEquals("2", draftStatus().getString("status"));
        // Steps already reached can be clicked back and forth.
        view.click("step1");
        assertEquals("tccit_policy_confirm", lastShown(view));
        view.click("step2");
        assertEquals("tccit_draft", lastShown(view));

        // The registration date moves to 2024-02-01, after the period start.
        DynamicObject taxMain = BusinessDataServiceHelper.loadSingle("tctb_tax_main", "registertime", null);
        taxMain.set("registertime", DateUtils.stringToDate("2024-02-01"));
        SaveServiceHelper.save(new DynamicObject[]{taxMain});
        // A start that is not on a year boundary is refused on change. Once the start is restored,
        // Next is refused for the registration date.
        view.getModel().setValue("skssqq", DateUtils.stringToDate("2023-01-02"));
        assertEquals("所属税期必须为年", last(view));
        view.getModel().setValue("skssqq", DateUtils.stringToDate(START));
        next(view);
        assertEquals("当前确认申报的所属税期不得早于企业登记时间", last(view));

        // With status A on the tax registration, the click on step 2 is refused and step 1 stays
        // shown.
        taxMain.set("status", "A");
        SaveServiceHelper.save(new DynamicObject[]{taxMain});
        view.click("step2");
        assertEquals("当前税务组织未审核或不可用，无法执行当前操作。", last(view));
        assertEquals("tccit_policy_confirm", lastShown(view));
    }

    @Test
    void submittedDeclarationMakesTheDraftReadOnly() {
        // A submitted (billstatus B) annual declaration of the same org and period.
        save("tcvat_nsrxx", "org", ORG, "type", "qysdsnb", "skssqq", DateUtils.stringToDate(START),
                "skssqz", DateUtils.stringToDate(END), "billstatus", "B");
        FormView view = openFromLink(START, END);
        // The step form opens in VIEW status, recalc is hidden and the last notice names the
        // submitted period.
        assertEquals(OperationStatus.VIEW, view.getShownForms().get(0).getStatus());
        assertEquals(Boolean.FALSE, view.getVisibleStates().get("recalc"));
        assertEquals("组织2023年属期申报表已提交，不支持修改。", view.getNotifications().get(view.getNotifications().size() - 1).getText());
    }

    @Test
    void exportWritesTheStepDataAndDraftAttachmentsAreKeptOnTheDraft() throws Exception {
        FormView view = openFromLink(START, END);
        // The client callback stores status 1 without moving to another step.
        view.clientCallBack("savedraftstatus");
        assertEquals("1", draftStatus().getString("status"));
        next(view);
        // picking the org again: the licence refuses it and the page restores the cached org
        view.getModel().setValue("org", ORG);
        assertEquals(ORG, ((DynamicObject) view.getModel().getValue("org")).getLong("id"));
        // The export opens a temporary url whose file name joins the bill number, org name, start,
        // end and the sheet name set by DraftDataPlugin.
        view.invokeOperation("exportsheet");
        String url = view.getOpenedUrls().get(0);
        assertTrue(url.endsWith("EIT-NB-0001甲公司2023-01-012023-12-31明细.xlsx"));
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
            assertTrue(in.read() >= 0);
        }

        // The uploaded file is saved on the draft status row's attachment entry and marked visible
        // "1111".
        Map<String, Object> upload = new HashMap<>();
        upload.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("policy.txt",
                new ByteArrayInputStream(new byte[]{1}), 3600));
        upload.put("uid", "u-1");
        upload.put("name", "policy.txt");
        List<Map<String, Object>> files = new ArrayList<>();
        files.add(upload);
        ((AttachmentPanel) view.getControl("attachmentpanelap")).upload(files);
        DynamicObject draft = BusinessDataServiceHelper.loadSingle(draftStatus().get("id"), "tctb_draft_main");
        assertEquals(1, draft.getDynamicObjectCollection("attachment").size());
        assertEquals("1111", upload.get("visible"));

        // Opening the page again lists the file from the draft.
        FormView again = openFromLink(START, END);
        List<Map<String, Object>> listed = ((AttachmentPanel) again.getControl("attachmentpanelap")).getAttachmentData();
        assertEquals(1, listed.size());
        assertEquals("policy.txt", listed.get(0).get("name"));
    }

    // ---- helpers

    static FormView openFromLink(String start, String end) {
        return openFromLink(start, end, "tccit");
    }

    /**
     * Opens the wizard as from a link, with org and period as custom parameters; the two-argument
     * form uses app tccit.
     */
    static FormView openFromLink(String start, String end, String appId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PAGE);
        parameter.setAppId(appId);
        parameter.setCustomParam("orgid", String.valueOf(ORG));
        parameter.setCustomParam("skssqq", start);
        parameter.setCustomParam("skssqz", end);
        return FormView.show(parameter);
    }

    static void next(FormView view) {
        view.itemClick("toolbarap", "next", null);
    }

    /**
     * declarepageid in the wizard's cache names the inner form currently shown.
     */
    static FormView child(FormView view) {
        return (FormView) view.getView(view.getPageCache().get("declarepageid"));
    }

    /**
     * Form id of the most recently shown form; with none shown, get(-1) throws.
     */
    static String lastShown(FormView view) {
        return view.getShownForms().get(view.getShownForms().size() - 1).getFormId();
    }

    /**
     * Text of the newest notification.
     */
    static String last(FormView view) {
        return view.getNotifications().get(view.getNotifications().size() - 1).getText();
    }

    /**
     * Reads the step control's metadata under s and then bc, the value the tests compare with the
     * DraftStepsUtils colors.
     */
    @SuppressWarnings("unchecked")
    static Object stepColor(FormView view, int step) {
        return ((Map<String, Object>) view.getControlMetadata().get("step" + step).get("s")).get("bc");
    }

    /**
     * The status row of the draft_qysdsnb draft, or null when none is stored.
     */
    static DynamicObject draftStatus() {
        return QueryServiceHelper.queryOne("tctb_draft_main", "id,status,billstatus",
                new QFilter[]{new QFilter("templatetype", "=", "draft_qysdsnb")});
    }

    /**
     * The first DATA row of that source, or null when there is none.
     */
    static DynamicObject dataOf(String source) {
        return QueryServiceHelper.queryOne(DATA, "amount", new QFilter[]{new QFilter("source", "=", source)});
    }

    /**
     * Filters for the org and the exact start and end dates, shared by queries and deletes.
     */
    static QFilter[] period(String orgId, String start, String end) {
        return new QFilter[]{new QFilter("org", "=", Long.valueOf(orgId)), new QFilter("skssqq", "=", DateUtils.stringToDate(start)),
                new QFilter("skssqz", "=", DateUtils.stringToDate(end))};
    }

    static void deleteData(String orgId, String start, String end, String source) {
        List<QFilter> filters = new ArrayList<>(Arrays.asList(period(orgId, start, end)));
        filters.add(new QFilter("source", "=", source));
        DeleteServiceHelper.delete(DATA, filters.toArray(new QFilter[0]));
    }

    static void dataRow(long org, String start, String end, String source, String amount) {
        save(DATA, "org", org, "skssqq", DateUtils.stringToDate(start), "skssqz", DateUtils.stringToDate(end),
                "source", source, "amount", new BigDecimal(amount));
    }

    /**
     * Pairs the arguments into a map, with even positions as String keys and odd ones as their
     * values. An odd count makes kv[i + 1] fall past the end, and a repeated key keeps its last
     * value.
     */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }
}

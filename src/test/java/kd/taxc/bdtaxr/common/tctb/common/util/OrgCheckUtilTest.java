/*
 * Checks the gate a tax form runs before an org is used: permission, licence, tax subject info,
 * tax-type enablement, taxpayer flag and tax-org status. It also checks how a default org is
 * picked and how a usable login org is found. Check methods return true when they refuse, and they
 * post a notification on the view. setUp sets user 7 and login org 102, and makes three orgs with
 * enabled taxpayer tax orgs. Only orgs 101 and 103 get a zzs tax main record, so 102 fails at the
 * tax-subject step; store and login org are reset afterwards.
 */
package kd.taxc.bdtaxr.common.tctb.common.util;

import static kd.taxc.bdtaxr.common.util.DeclareUtilsTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PageCache;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.constant.PermItemConst;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;

class OrgCheckUtilTest {

    private static final long USER = 7L;
    private static final long ORG_A = 101L;
    private static final long ORG_B = 102L;
    private static final long ORG_C = 103L;

    @BeforeEach
    void setUp() {
        RequestContext.get().setCurrUserId(USER);
        // findTaxOrg returns this login org when it passes, as the last test shows.
        RequestContext.get().setOrgId(ORG_B);
        org(ORG_A, "甲公司");
        org(ORG_B, "乙公司");
        org(ORG_C, "丙公司");
        for (long org : new long[]{ORG_A, ORG_B, ORG_C}) {
            taxOrg(org, true, "1");
        }
        // The final null leaves fcsenable unset; only the property-tax case below sets it.
        taxMain(ORG_A, "zzs", "1", null);
        taxMain(ORG_C, "zzs", "1", null);
    }

    @AfterEach
    void tearDown() {
        MemoryStore.reset();
        RequestContext.get().setOrgId(0L);
    }

    @Test
    void unpermittedOrgIsRefusedAndPermittedOrgStopsAtTheLicence() {
        // Only org A is granted on the draft form.
        grant(ORG_A, "tcvat", "tcvat_draft");
        FormView view = view("tcvat", "tcvat_draft");

        // B has no permission, so the check refuses (true) with the permission message naming 乙公司.
        assertTrue(OrgCheckUtil.check(view, String.valueOf(ORG_B), "tcvat", "zzs"));
        assertEquals("当前用户无组织“乙公司”的操作权限，如需操作,请联系管理员进行用户授权。", lastMessage(view));

        // A passes permission and stops at the licence check. The text equals the licence
        // service's own message for app and org, and there are two notifications so far, one per
        // refusal.
        assertTrue(OrgCheckUtil.checkByElseForm(view, String.valueOf(ORG_A), "tcvat", "zzs", "tcvat_draft"));
        assertEquals(LicenseServiceHelper.checkByAppAndOrg("tcvat", ORG_A).getMsg(), lastMessage(view));
        assertEquals(2, view.getNotifications().size());

        // Org id "0" matches no tax org.
        assertTrue(OrgCheckUtil.checkByElseForm(view, "0", "tcvat", "zzs", "tcvat_draft"));
        assertEquals("未找到可用的税务组织。", lastMessage(view));
        // For A, draftLicenseCheck stops at the perform-group check of "tcdrs".
        assertTrue(OrgCheckUtil.draftLicenseCheck(view, String.valueOf(ORG_A), "tcvat", "zzs"));
        assertEquals(LicenseServiceHelper.checkPerformGroup("tcdrs").getMsg(), lastMessage(view));
    }

    @Test
    void withoutLicenseCheckPassesAGoodOrgAndRefusesEachFailingStep() {
        // The grant is for org 0; with it, A passes every step below.
        grant(0L, "tcvat", "tcvat_draft");
        FormView view = view("tcvat", "tcvat_draft");

        // A passes every step, so the result is false and nothing is posted.
        assertFalse(OrgCheckUtil.withoutLicenseCheck(view, String.valueOf(ORG_A), "tcvat", "zzs"));
        assertTrue(view.getNotifications().isEmpty());

        // B has no tax main record, so it is refused with the tax-subject message.
        assertTrue(OrgCheckUtil.withoutLicenseCheck(view, String.valueOf(ORG_B), "tcvat", "zzs"));
        assertEquals("请先在基础设置-税务组织管理-纳税主体信息中完善纳税主体信息。", lastMessage(view));

        // A tax main record for B with enable "0" moves the refusal on to the tax-type step.
        taxMain(ORG_B, "zzs", "0", null);
        assertTrue(OrgCheckUtil.withoutLicenseCheck(view, String.valueOf(ORG_B), "tcvat", "zzs"));
        assertEquals("“乙公司”组织增值税税种尚未启用。", lastMessage(view));

        // fcsenable is selected now, so a property tax category marked "5" is refused instead of throwing
        taxMain(ORG_C, "fcs", "1", "5");
        assertTrue(OrgCheckUtil.withoutLicenseCheck(view, String.valueOf(ORG_C), "tcret", "fcs"));
        assertEquals("“丙公司”组织房产税税种尚未启用。", lastMessage(view));
        // asked without messages, the same refusal shows none
        int shown = view.getNotifications().size();
        // Passing false returns the same refusal but posts no notification, so the count stays
        // unchanged.
        assertTrue(OrgCheckUtil.taxCategoryEnable(String.valueOf(ORG_C), view, "tcret", "fcs", false));
        assertEquals(shown, view.getNotifications().size());

        // Org 104 is saved with its taxpayer flag false; org 105 below has tax-org status "0".
        // Each is refused at its own step.
        long notTaxpayer = org(104L, "丁公司");
        taxOrg(notTaxpayer, false, "1");
        assertTrue(OrgCheckUtil.withoutLicenseCheck(view, String.valueOf(notTaxpayer), "tcvat", "zzs"));
        assertEquals("“丁公司”组织不是纳税主体，请先在税务组织中设置为纳税主体。", lastMessage(view));

        long disabled = org(105L, "戊公司");
        taxOrg(disabled, true, "0");
        assertTrue(OrgCheckUtil.withoutLicenseCheck(view, String.valueOf(disabled), "tcvat", "zzs"));
        assertEquals("“戊公司”组织未启用税务组织，请先在税务组织中启用。", lastMessage(view));
    }

    @Test
    void defaultOrgIsTheRequestedUsableOrgElseTheFirstUsableOne() {
        grant(ORG_A, "tcvat", "tcvat_draft");
        grant(ORG_B, "tcvat", "tcvat_draft");
        grant(ORG_C, "tcvat", "tcvat_draft");
        FormView view = view("tcvat", "tcvat_draft");
        // All three granted orgs are listed as permitted.
        DynamicObjectCollection col = TreeUtils.queryOrgListHasPermission(PermissionUtils.getAllPermOrgs(view), true);
        assertEquals(3, col.size());

        // C passes, so the requested org is returned unchanged.
        assertEquals(Long.valueOf(ORG_C), OrgCheckUtil.setDefaultOrg(ORG_C, USER, view));
        // ORG_B has no tax subject: the first usable org is taken
        assertEquals(Long.valueOf(ORG_A), OrgCheckUtil.setDefaultOrg(ORG_B, USER, view));

        // A list holding only B. Since B fails, no org is usable, so null is returned with the
        // no-usable-org message.
        List<Long> onlyB = col.stream().map(r -> r.getLong("id")).filter(id -> id == ORG_B).collect(Collectors.toList());
        assertNull(OrgCheckUtil.setDefaultOrg(view, ORG_B, onlyB));
        assertEquals("当前没有可用的税务组织，请先在税务组织中维护纳税主体并启用。", lastMessage(view));
    }

    @Test
    void findTaxOrgReturnsTheLoginOrgOnlyWhenItPassesTheSilentCheck() {
        // The tctb app returns login org B as text even though B has no tax main record. It also
        // caches the candidate list under "orgList".
        grant(0L, "tctb", "tctb_taxorg");
        FormView other = view("tctb", "tctb_taxorg");
        PageCache cache = new PageCache(other.getPageId());
        // an app outside the tax apps needs the permission only
        assertEquals(String.valueOf(ORG_B), OrgCheckUtil.findTaxOrg(other, cache));
        assertTrue(cache.get("orgList").contains(String.valueOf(ORG_A)));

        grant(0L, "tcvat", "tcvat_draft");
        FormView vat = view("tcvat", "tcvat_draft");
        // a tax app's orgs all stop at the licence
        assertNull(OrgCheckUtil.findTaxOrg(vat, cache));
        assertNull(OrgCheckUtil.findTaxOrg(vat, "org", cache));
        assertTrue(vat.getNotifications().isEmpty());
    }

    /**
     * The app id on the parameter decides which checks apply to the shown view.
     */
    private static FormView view(String appId, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(appId);
        return FormView.show(parameter);
    }

    /**
     * Reads the newest notification; it throws if none was posted.
     */
    private static String lastMessage(FormView view) {
        List<FormView.Notification> notifications = view.getNotifications();
        return notifications.get(notifications.size() - 1).getText();
    }

    private static long org(long id, String name) {
        save("bos_org", "id", id, "number", "ORG" + id, "name", name);
        return id;
    }

    private static void taxOrg(long org, boolean taxpayer, String status) {
        save("bastax_taxorg", "org", org, "istaxpayer", taxpayer, "status", status);
    }

    private static void taxMain(long org, String taxtype, String enable, String fcsenable) {
        DynamicObject taxMain = BusinessDataServiceHelper.newDynamicObject("tctb_tax_main");
        taxMain.set("orgid", org);
        taxMain.set("taxationsys", TaxationsysMappingEnum.CHN.getId());
        DynamicObject category = taxMain.getDynamicObjectCollection("categoryentryentity").addNew();
        category.set("taxtype", taxtype);
        category.set("enable", enable);
        category.set("fcsenable", fcsenable);
        SaveServiceHelper.save(new DynamicObject[]{taxMain});
    }

    /**
     * Gives USER the VIEW permission item on the org, app and entity.
     */
    private static void grant(long org, String appId, String entity) {
        save("perm_userpermission", "userid", USER, "orgid", org, "appid", appId, "entitynum", entity,
                "permitem", PermItemConst.VIEW);
    }
}

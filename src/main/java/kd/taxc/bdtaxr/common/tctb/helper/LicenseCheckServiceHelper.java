/*
 * Asks the platform license service whether an org may use an app, and turns the answer into a
 * refusal flag. check and checkOrgIsLogout both go through refused. It returns true unless the
 * result states a license, and it can show the service's message on the page.
 * checkTxftPerformGroup hands back the raw result instead.
 */
package kd.taxc.bdtaxr.common.tctb.helper;

import kd.bos.form.IFormView;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 许可校验：向平台许可服务询问，未获得许可即校验不通过
 */
public class LicenseCheckServiceHelper {

    /**
     * 组织在应用上的许可校验
     *
     * @param view 不为空时在页面上提示许可服务返回的信息
     * @return true 校验不通过（无许可）；false 通过
     */
    public static boolean check(String orgId, IFormView view, String appid) {
        // orgId is parsed with Long.valueOf, so a null or non-numeric id throws before the service
        // is called.
        LicenseCheckResult result = LicenseServiceHelper.checkByAppAndOrg(appid, Long.valueOf(orgId));
        return refused(result, view);
    }

    /**
     * 性能分组（如申报草稿箱 tcdrs）的许可
     */
    public static LicenseCheckResult checkTxftPerformGroup(String groupNumber) {
        return LicenseServiceHelper.checkPerformGroup(groupNumber);
    }

    /**
     * 组织是否已注销该应用的许可（组织不在应用许可范围内）
     *
     * @return true 已注销（校验不通过）
     */
    public static boolean checkOrgIsLogout(String orgId, IFormView view, String appId) {
        // This gives exactly the same answer as check.
        return check(orgId, view, appId);
    }

    private static boolean refused(LicenseCheckResult result, IFormView view) {
        // A null result, or a hasLicense flag that is null or false, counts as refused.
        if (result != null && Boolean.TRUE.equals(result.getHasLicense())) {
            return false;
        }
        // A null result is still refused, but no message is shown.
        if (view != null && result != null) {
            view.showErrorNotification(result.getMsg());
        }
        return true;
    }
}

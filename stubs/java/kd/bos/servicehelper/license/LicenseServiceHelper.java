/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.servicehelper.license;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.license.api.LicenseCheckResult;

/**
 * The platform's licence service. The stand-in holds no licence at all: every check refuses, with a message.
 */
public class LicenseServiceHelper {

    /** Checks the licence of a performance group (e.g. "tcdrs"): always refused. */
    public static LicenseCheckResult checkPerformGroup(String groupNumber) {
        return new LicenseCheckResult(Boolean.FALSE, String.format(ResManager.loadKDString(
                "未获得“%s”的产品许可，请联系管理员购买许可。", "LicenseServiceHelper_0", "bos-license"), groupNumber));
    }

    /** Checks the licence of an app for an org: always refused. */
    public static LicenseCheckResult checkByAppAndOrg(String appId, Long orgId) {
        return new LicenseCheckResult(Boolean.FALSE, String.format(ResManager.loadKDString(
                "组织（%2$s）未获得应用“%1$s”的产品许可，请联系管理员购买许可。", "LicenseServiceHelper_1", "bos-license"),
                appId, orgId));
    }
}

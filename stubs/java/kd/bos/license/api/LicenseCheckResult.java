/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.license.api;

import java.io.Serializable;

/** The answer of a licence check: whether a licence is held and, if not, why. */
public class LicenseCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Boolean hasLicense;
    private final String msg;

    public LicenseCheckResult(Boolean hasLicense, String msg) {
        this.hasLicense = hasLicense;
        this.msg = msg;
    }

    public Boolean getHasLicense() {
        return hasLicense;
    }

    public String getMsg() {
        return msg;
    }
}

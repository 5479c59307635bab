package kd.taxc.bdtaxr.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Business apps registered in the host's developer portal (bos_devportal_bizapp).
 */
public class DevprotalBizAppUtil {

    /**
     * The id of the app with this number. A value no app has as number is taken to be an app id
     * already and returned as it is.
     */
    public static String getTaxcAppByNumber(String number) {
        DynamicObject app = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id",
                new QFilter[]{new QFilter("number", "=", number)});
        // If no app has this number, the input is returned unchanged. The result is null only when
        // number is null.
        return app == null ? number : app.getString("id");
    }
}

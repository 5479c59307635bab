/*
 * Maps an app id to its tax category code through TaxAppEnum, falling back to the app id itself
 * when the enum has no entry for it.
 */
package kd.taxc.bdtaxr.common.taxorg;

import kd.taxc.bdtaxr.common.constant.TaxAppEnum;

/**
 * 应用对应的税种分类（操作日志的分类，如 tcvat → zzs）
 */
public class TaxNameUtil {

    /**
     * 税务应用返回其税种分类编码；其他应用返回应用编码本身
     */
    public static String getTaxName(String appId) {
        TaxAppEnum taxAppEnum = TaxAppEnum.getEnumInstanceByAppid(appId);
        return taxAppEnum == null ? appId : taxAppEnum.getCategoryCode();
    }
}

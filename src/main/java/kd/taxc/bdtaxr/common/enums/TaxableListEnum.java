/*
 * Links each base tax category id to an application id, a declaration-side category code and an
 * ordering-side category code, and offers static lookups that filter the constants by one of
 * these. Codes repeat across constants: for example, seven constants share "ccxws", and QYSDSNB
 * and QYSDSJB share the QYSDS id. For that reason every lookup returns a list in declaration
 * order, except the deprecated one, which returns a single result.
 */
package kd.taxc.bdtaxr.common.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;

/**
 * 税种数据码列表
 *
 */
public enum TaxableListEnum {

    ZZS(BaseTaxCategory.ZZS, "tcvat", "zzs", "zzs"),
    QYSDSNB(BaseTaxCategory.QYSDS, "tccit", "qysdsnb", "qysdsnb"),
    QYSDSJB(BaseTaxCategory.QYSDS, "tccit", "qysdsjb", "qysdsjb"),
    YHS(BaseTaxCategory.YHS, "tcret", "ccxws", ""),
    FCS(BaseTaxCategory.FCS, "tcret", "ccxws", ""),
    CZTDSYS(BaseTaxCategory.CZTDSYS, "tcret", "ccxws", ""),
    QS(BaseTaxCategory.QS, "tcret", "ccxws", ""),
    TDZZS(BaseTaxCategory.TDZZS, "tcret", "ccxws", ""),
    CCS(BaseTaxCategory.CCS, "tcret", "ccxws", ""),
    HBS(BaseTaxCategory.HBS, "tcret", "ccxws", ""),

    GHCBJ(BaseTaxCategory.QTSR, "totf", "qtsf_tysbb", ""),
    DWFHF(BaseTaxCategory.SLHSZXSR, "totf", "qtsf_tysbb", ""),
    LJCLF(BaseTaxCategory.JSXZSYXSFSR, "totf", "qtsf_fsstysbb", ""),
    SLJSJJFSS(BaseTaxCategory.SLHSZXSR, "totf", "qtsf_fsstysbb", ""),

    WHSYJSF(BaseTaxCategory.WHSYJSF,"totf","whsyjsf",""),

    CWBB(BaseTaxCategory.CWBB,"tcvvt","cwbb",""),

    ;
    //税种
    private Long baseTaxId;
    //税报中税种代码
    private String sbbCategory;
    //订购中税种代码
    private String dgCategory;
    //应用标识
    private String appId;


    /**
     * Arguments arrive as baseTaxId, appId, sbbCategory, dgCategory, so the second value of each
     * constant is the application id, not the declaration code.
     */
    private TaxableListEnum(Long baseTaxId, String appId, String sbbCategory, String dgCategory) {
        this.baseTaxId = baseTaxId;
        this.sbbCategory = sbbCategory;
        this.dgCategory = dgCategory;
        this.appId = appId;
    }

    public Long getBaseTaxId() {
        return baseTaxId;
    }

    public String getSbbCategory() {
        return sbbCategory;
    }

    public String getDgCategory() {
        return dgCategory;
    }

    public String getAppId() {
        return appId;
    }

    public static List<TaxableListEnum> valueOfSbbCode(String sbbCategory) {
        // Calls equals on each constant's non-null code, so a null argument gives an empty list
        // rather than an exception; valueOfSbbCode("ccxws") yields the seven constants from YHS to
        // HBS.
        return Arrays.stream(TaxableListEnum.values()).filter(item -> item.getSbbCategory().equals(sbbCategory)).collect(Collectors.toList());
    }

    public static List<TaxableListEnum> valueOfDgCode(String dgCategory) {
        // Many constants hold an empty ordering code, so an empty argument returns all of them
        // rather than an empty list.
        return Arrays.stream(TaxableListEnum.values()).filter(item -> item.getDgCategory().equals(dgCategory)).collect(Collectors.toList());
    }

    /**
     * @param baseTaxId
     * @return 一个baseTaxId可能会存在多个enum枚举值中，返回首个
     * @deprecated 使用 valuesOfTaxid
     */
    @Deprecated
    public static TaxableListEnum valueOfTaxid(Long baseTaxId) {
        // Scans in declaration order and stops at the first hit, so QYSDS resolves to QYSDSNB and
        // never to QYSDSJB; no match falls through to null.
        for (TaxableListEnum value : values()) {
            if (value.getBaseTaxId().equals(baseTaxId))
                return value;
        }
        return null;
    }

    /**
     * @param baseTaxId
     * @return 根据baseTaxId 在enum中找所有满足的枚举
     */
    public static List<TaxableListEnum> valuesOfTaxid(Long baseTaxId) {
        // Builds a fresh list on each call, empty when nothing matches; SLHSZXSR gives [DWFHF,
        // SLJSJJFSS].
        ArrayList<TaxableListEnum> taxableListEnums = new ArrayList<>();
        for (TaxableListEnum value : values()) {
            if (value.getBaseTaxId().equals(baseTaxId)) {
                taxableListEnums.add(value);
            }
        }
        return taxableListEnums;
    }

}

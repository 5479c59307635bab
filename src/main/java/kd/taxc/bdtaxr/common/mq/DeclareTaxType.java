/*
 * Maps the tax names that detail rows store in taxtype to base tax ids from BaseTaxCategory.
 * DeclareMQSender.sendTcretMQ builds a name-to-id lookup from all eight constants.
 */
package kd.taxc.bdtaxr.common.mq;

import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;

/**
 * 申报消息中的税种：税种名称（财产和行为税明细行 taxtype 中保存的名称）对应的基础税种id。
 */
public enum DeclareTaxType {
    FCS("房产税", BaseTaxCategory.FCS),
    YHS("印花税", BaseTaxCategory.YHS),
    CZTDSYS("城镇土地使用税", BaseTaxCategory.CZTDSYS),
    TDZZS("土地增值税", BaseTaxCategory.TDZZS),
    CCS("车船税", BaseTaxCategory.CCS),
    QS("契税", BaseTaxCategory.QS),
    HBS("环境保护税", BaseTaxCategory.HBS),
    SZYS("水资源税", BaseTaxCategory.SZYS);

    /**
     * Must equal the stored row text exactly, since the lookup is a plain map key match.
     */
    private final String localTaxName;
    private final Long baseTaxId;

    DeclareTaxType(String localTaxName, Long baseTaxId) {
        this.localTaxName = localTaxName;
        this.baseTaxId = baseTaxId;
    }

    public String getLocalTaxName() {
        return localTaxName;
    }

    public Long getBaseTaxId() {
        return baseTaxId;
    }
}

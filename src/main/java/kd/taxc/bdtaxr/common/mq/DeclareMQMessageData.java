/*
 * One per-tax detail item of a declaration message. In DeclareMQSender.sendTcretMQ each item gets
 * a base tax id, the form id and its detail row's period as formatted text.
 */
package kd.taxc.bdtaxr.common.mq;

import java.io.Serializable;

/**
 * 申报消息的明细：一个税种及其所属期（财产和行为税等多税种申报表按税种拆分）。
 */
public class DeclareMQMessageData implements Serializable {

    private static final long serialVersionUID = 6186409331553727361L;

    /**
     * The base tax id from DeclareTaxType, held as text.
     */
    private String taxType;
    private String sbbid;
    private String skssqq;
    private String skssqz;

    public String getTaxType() {
        return taxType;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public String getSbbid() {
        return sbbid;
    }

    public void setSbbid(String sbbid) {
        this.sbbid = sbbid;
    }

    public String getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(String skssqq) {
        this.skssqq = skssqq;
    }

    public String getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(String skssqz) {
        this.skssqz = skssqz;
    }
}

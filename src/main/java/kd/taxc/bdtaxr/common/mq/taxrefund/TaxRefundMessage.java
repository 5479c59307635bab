/*
 * A serializable carrier for one tax-refund notification, converted to JSON with field names as
 * keys. It has the same header fields as DeclareMQMessage (topic, event, tax, org and the
 * skssqq/skssqz period as text) plus a declaration type and two refund amounts. Every field is a
 * plain property with no defaults, so any field not set stays null in the message.
 */
package kd.taxc.bdtaxr.common.mq.taxrefund;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 退抵税消息：序列化为JSON发送，字段名即消息格式。
 */
public class TaxRefundMessage implements Serializable {

    private static final long serialVersionUID = 3521370411264896305L;

    private String topic;
    private String event;
    private String tax;
    /**
     * An organization id, in the same Long form that DeclareMQMessage uses.
     */
    private Long org;
    private String skssqq;
    private String skssqz;
    //申报类型
    private String type;
    //本期申请退还的存量留抵税额
    private BigDecimal bqsqthclldtse;
    //本期申请退还的增量留抵税额
    private BigDecimal bqsqthzlldtse;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BigDecimal getBqsqthclldtse() {
        return bqsqthclldtse;
    }

    public void setBqsqthclldtse(BigDecimal bqsqthclldtse) {
        this.bqsqthclldtse = bqsqthclldtse;
    }

    public BigDecimal getBqsqthzlldtse() {
        return bqsqthzlldtse;
    }

    public void setBqsqthzlldtse(BigDecimal bqsqthzlldtse) {
        this.bqsqthzlldtse = bqsqthzlldtse;
    }
}

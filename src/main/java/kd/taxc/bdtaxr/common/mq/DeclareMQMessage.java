/*
 * A serializable carrier for one declaration-form notification. DeclareMQSender.buildMessage fills
 * the header fields from the form entity, and sendMQBeforeDelete attaches the detail list before
 * the message is turned into JSON.
 */
package kd.taxc.bdtaxr.common.mq;

import java.io.Serializable;
import java.util.List;

/**
 * 申报表消息：序列化为JSON发送，字段名即消息格式。所属期为已格式化的日期（yyyy-MM-dd）。
 */
public class DeclareMQMessage implements Serializable {

    private static final long serialVersionUID = -2393861307335541528L;

    /**
     * Copied unchanged from the topic argument given to DeclareMQSender.
     */
    private String topic;
    /**
     * buildMessage stores the event lowercased, e.g. SAVE becomes "save"; a null event stays null.
     */
    private String event;
    //税种（模板类型所属的税种分类，如 zzs、qysds）
    private String tax;
    /**
     * The organization id from DeclareMQSender.getOrgId; it is null when the entity has no org.
     */
    private Long org;
    private String sbbid;
    private String billno;
    /**
     * Either the entity's own type field or, when the entity type lacks that property, the
     * template type number; tax is derived from this same value.
     */
    private String type;
    private String billstatus;
    /**
     * Text produced by DateUtils.format, not a Date; skssqz is set the same way.
     */
    private String skssqq;
    private String skssqz;
    /**
     * Stays null if the caller passes null; sendTcretMQ can set an empty list when no detail row
     * maps to a tax.
     */
    private List<DeclareMQMessageData> data;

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

    public String getSbbid() {
        return sbbid;
    }

    public void setSbbid(String sbbid) {
        this.sbbid = sbbid;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBillstatus() {
        return billstatus;
    }

    public void setBillstatus(String billstatus) {
        this.billstatus = billstatus;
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

    public List<DeclareMQMessageData> getData() {
        return data;
    }

    public void setData(List<DeclareMQMessageData> data) {
        this.data = data;
    }
}

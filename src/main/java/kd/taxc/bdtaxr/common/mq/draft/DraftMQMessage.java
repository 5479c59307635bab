/*
 * Serializable message body for draft events. It holds string fields for tax, topic, event, the
 * two period bounds, template, type, draft type, purpose, bill status and bill number, plus the
 * org key as a Long. Unlike the accrual message, skssqq and skssqz are held as already formatted
 * strings, so whatever format the sender picks is exactly what a consumer receives. Instances are
 * created either with org and period through the three-argument constructor or empty and filled by
 * setters.
 */
package kd.taxc.bdtaxr.common.mq.draft;

import java.io.Serializable;

public class DraftMQMessage implements Serializable {

    /**
     * Fixed serialization id; changing it breaks reading of instances serialized with the current
     * value.
     */
    private static final long serialVersionUID = -4966688941939168879L;

    private String tax;
    private String topic;
    private String event;
    //存放主鍵的值
    private Long org;
    private String skssqq;
    private String skssqz;
    private String templatetype;
    private String type;
    private String drafttype;
    /**
     * Its camel-case name, unlike the all-lowercase fields around it, carries through the getter
     * and setter, so any property-name based mapping sees draftPurpose.
     */
    private String draftPurpose;
    
    private String billstatus;
    
    private String billno;

    /**
     * Sets only org and the two period strings; every other field stays null until its setter is
     * called.
     */
    public DraftMQMessage(Long org, String skssqq, String skssqz) {
        this.org = org;
        this.skssqq = skssqq;
        this.skssqz = skssqz;
    }

    /**
     * Leaves every field null, including org.
     */
    public DraftMQMessage() {

    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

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

    public String getTemplatetype() {
        return templatetype;
    }

    public void setTemplatetype(String templatetype) {
        this.templatetype = templatetype;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDrafttype() {
        return drafttype;
    }

    public void setDrafttype(String drafttype) {
        this.drafttype = drafttype;
    }

    public String getDraftPurpose() {
		return draftPurpose;
	}

	public void setDraftPurpose(String draftPurpose) {
		this.draftPurpose = draftPurpose;
	}

	public String getBillstatus() {
		return billstatus;
	}

	public void setBillstatus(String billstatus) {
		this.billstatus = billstatus;
	}

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}
}

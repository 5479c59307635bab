/*
 * Serializable record of one amount change on a rule-fetch card. It pairs the value before the
 * change (preAdjust), the change itself (adjustAmount) and the value after (postAdjust) with the
 * rule name, org, type, explanation, creator and creation time. Each setter stores its value as
 * given. Nothing here checks that postAdjust equals preAdjust plus adjustAmount. A list of these
 * records is held by RuleFetchCellSummaryDto.
 */
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * @Description: 规则取数账簿获取金额修改
 */

public class RuleFetchCardEditDto implements Serializable {
    /**
     * Fixed serialization id. Changing it breaks reading of earlier serialized edit records.
     */
    private static final long serialVersionUID = -5344370273366272514L;
    private Long summaryId;
    /**
     * Plain String with no check. Any set of allowed type values is up to the caller.
     */
    private String adjustType;
    private String ruleName;
    private Long fetchOrg;
    private BigDecimal preAdjust;
    private BigDecimal adjustAmount;
    /**
     * Not derived from the other two amounts. The caller must store the matching value, for
     * example 100 before and 20 change gives 120 after.
     */
    private BigDecimal postAdjust;
    private String adjustExplain;
    private String creator;
    /**
     * Stored as a String, not a Date, so its format is whatever the caller writes. Nothing here
     * parses or sorts it.
     */
    private String createTime;

    public Long getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(Long summaryId) {
        this.summaryId = summaryId;
    }

    public String getAdjustType() {
        return adjustType;
    }

    public void setAdjustType(String adjustType) {
        this.adjustType = adjustType;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }


    public Long getFetchOrg() {
        return fetchOrg;
    }

    public void setFetchOrg(Long fetchOrg) {
        this.fetchOrg = fetchOrg;
    }

    public BigDecimal getPreAdjust() {
        return preAdjust;
    }

    public void setPreAdjust(BigDecimal preAdjust) {
        this.preAdjust = preAdjust;
    }

    public BigDecimal getAdjustAmount() {
        return adjustAmount;
    }

    public void setAdjustAmount(BigDecimal adjustAmount) {
        this.adjustAmount = adjustAmount;
    }

    public BigDecimal getPostAdjust() {
        return postAdjust;
    }

    public void setPostAdjust(BigDecimal postAdjust) {
        this.postAdjust = postAdjust;
    }

    public String getAdjustExplain() {
        return adjustExplain;
    }

    public void setAdjustExplain(String adjustExplain) {
        this.adjustExplain = adjustExplain;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}

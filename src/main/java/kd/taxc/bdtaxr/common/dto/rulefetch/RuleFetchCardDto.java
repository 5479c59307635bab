/*
 * Serializable holder for one card of a rule-fetch result: the rule identity, the fetching org, an
 * amount, the RuleFetchDetailDto rows behind it, and adjustment fields (adjust amount, total
 * amount, explanation). The two filled constructors set different field groups. The five-argument
 * one prepares a card that collects detail rows, and the seven-argument one records an adjustment
 * and has no detail list. Cards are gathered in the card list of RuleFetchCellSummaryDto.
 */
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 规则取数单 每条映射明细对应 一个卡片
 */

public class RuleFetchCardDto implements Serializable {
    /**
     * Fixed serialization id. Changing it makes earlier serialized cards fail to deserialize.
     */
    private static final long serialVersionUID = 8000589964402367177L;
    private Long summaryId;
    private String cardName;
    private String ruleId;
    private String ruleName;
    private Long fetchOrg;
    private BigDecimal amount;
    /**
     * Null after the no-argument or seven-argument constructor, so callers must check it or call
     * setRuleFetchDetailList before adding rows.
     */
    private List<RuleFetchDetailDto> ruleFetchDetailList;

    private BigDecimal adjustAmount;
    private BigDecimal totalAmount;
    private String adjustExplain;

    public RuleFetchCardDto() {
    }

    /**
     * Starts the detail list empty with capacity 1, so rows can be added at once through
     * getRuleFetchDetailList. It leaves summaryId and all three adjustment fields null.
     */
    public RuleFetchCardDto(String cardName, String ruleId, String ruleName, Long fetchOrg, BigDecimal amount) {
        this.cardName = cardName;
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.fetchOrg = fetchOrg;
        this.amount = amount;
        this.ruleFetchDetailList = new ArrayList<>(1);
    }

    /**
     * Leaves amount, summaryId and the detail list null, so getRuleFetchDetailList returns null
     * for a card built this way.
     */
    public RuleFetchCardDto(String cardName, String ruleId, String ruleName, Long fetchOrg, BigDecimal adjustAmount, BigDecimal totalAmount, String adjustExplain) {
        this.cardName = cardName;
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.fetchOrg = fetchOrg;
        this.adjustAmount = adjustAmount;
        this.totalAmount = totalAmount;
        this.adjustExplain = adjustExplain;
    }

    public Long getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(Long summaryId) {
        this.summaryId = summaryId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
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

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Returns the stored list itself, so adding to it changes this card.
     */
    public List<RuleFetchDetailDto> getRuleFetchDetailList() {
        return ruleFetchDetailList;
    }

    public void setRuleFetchDetailList(List<RuleFetchDetailDto> ruleFetchDetailList) {
        this.ruleFetchDetailList = ruleFetchDetailList;
    }

    public BigDecimal getAdjustAmount() {
        return adjustAmount;
    }

    public void setAdjustAmount(BigDecimal adjustAmount) {
        this.adjustAmount = adjustAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getAdjustExplain() {
        return adjustExplain;
    }

    public void setAdjustExplain(String adjustExplain) {
        this.adjustExplain = adjustExplain;
    }
}

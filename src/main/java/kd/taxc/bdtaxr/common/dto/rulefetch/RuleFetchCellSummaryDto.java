/*
 * Serializable summary of one mapped table cell. It holds the rule table, rule id, rule item,
 * report item and amounts, along with the cards (RuleFetchCardDto) and edit records
 * (RuleFetchCardEditDto) behind the cell. Each constructor fills a different subset of fields. The
 * constructors that take amount and originAmount start an empty card list. The one that takes
 * ruleFetchMainId first sets adjustAmount and lastAmount and leaves the card list null. The
 * single-argument form sets only reportItem. Summaries are collected in the cell summary list of
 * RuleFetchMainDto.
 */
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 规则取数单 每个含有映射的单元格 对应 一条汇总数据
 */

public class RuleFetchCellSummaryDto implements Serializable {
    /**
     * Fixed serialization id. Changing it breaks deserialization of stored summaries.
     */
    private static final long serialVersionUID = 1478731813528664575L;

    private Long ruleFetchMainId;
    private String ruleTable;
    private String ruleId;
    private String ruleItem;
    private String reportItem;
    private BigDecimal amount;
    /**
     * Non-null only after a constructor that takes amount and originAmount, or after
     * setRuleFetchCardList.
     */
    private List<RuleFetchCardDto> ruleFetchCardList;
    /**
     * No constructor initialises it. It stays null until setRuleFetchEditList is called.
     */
    private List<RuleFetchCardEditDto> ruleFetchEditList;

    private BigDecimal originAmount;
    private BigDecimal adjustAmount;
    private BigDecimal lastAmount;
    /**
     * Set only by the constructor whose last argument is fetchEntryentity, or by its setter. Every
     * other constructor leaves it null.
     */
    private String fetchEntryentity;

    public String getFetchEntryentity() {
        return fetchEntryentity;
    }

    public void setFetchEntryentity(String fetchEntryentity) {
        this.fetchEntryentity = fetchEntryentity;
    }

    public RuleFetchCellSummaryDto() {
    }

    /**
     * Leaves ruleFetchMainId, adjustAmount, lastAmount, fetchEntryentity and the edit list null,
     * and creates an empty card list of capacity 1.
     */
    public RuleFetchCellSummaryDto(String ruleTable, String ruleId, String ruleItem,String reportItem, BigDecimal amount,BigDecimal originAmount) {
        this.ruleTable = ruleTable;
        this.ruleId = ruleId;
        this.ruleItem = ruleItem;
        this.reportItem = reportItem;
        this.amount = amount;
        this.originAmount = originAmount;
        this.ruleFetchCardList = new ArrayList<>(1);
    }

    /**
     * Same assignments as the six-argument constructor plus fetchEntryentity. If fields are added,
     * both constructors must be kept in step.
     */
    public RuleFetchCellSummaryDto(String ruleTable, String ruleId, String ruleItem,String reportItem, BigDecimal amount,BigDecimal originAmount,String fetchEntryentity) {
        this.ruleTable = ruleTable;
        this.ruleId = ruleId;
        this.ruleItem = ruleItem;
        this.reportItem = reportItem;
        this.amount = amount;
        this.originAmount = originAmount;
        this.fetchEntryentity = fetchEntryentity;
        this.ruleFetchCardList = new ArrayList<>(1);
    }


    /**
     * Sets reportItem alone. Both lists and every amount stay null.
     */
    public RuleFetchCellSummaryDto(String reportItem) {
        this.reportItem = reportItem;
    }

    public Long getRuleFetchMainId() {
        return ruleFetchMainId;
    }

    public void setRuleFetchMainId(Long ruleFetchMainId) {
        this.ruleFetchMainId = ruleFetchMainId;
    }

    /**
     * Leaves amount, originAmount, fetchEntryentity and both lists null, so getRuleFetchCardList
     * returns null for a summary built this way.
     */
    public RuleFetchCellSummaryDto(Long ruleFetchMainId,String ruleTable, String ruleId, String ruleItem,String reportItem, BigDecimal adjustAmount, BigDecimal lastAmount) {
        this.ruleFetchMainId = ruleFetchMainId;
        this.ruleTable = ruleTable;
        this.ruleId = ruleId;
        this.ruleItem = ruleItem;
        this.reportItem = reportItem;
        this.adjustAmount = adjustAmount;
        this.lastAmount = lastAmount;
    }

    public String getRuleTable() {
        return ruleTable;
    }

    public void setRuleTable(String ruleTable) {
        this.ruleTable = ruleTable;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleItem() {
        return ruleItem;
    }

    public String getReportItem() {
        return reportItem;
    }

    public void setRuleItem(String ruleItem) {
        this.ruleItem = ruleItem;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public List<RuleFetchCardDto> getRuleFetchCardList() {
        return ruleFetchCardList;
    }

    public void setRuleFetchCardList(List<RuleFetchCardDto> ruleFetchCardList) {
        this.ruleFetchCardList = ruleFetchCardList;
    }

    public List<RuleFetchCardEditDto> getRuleFetchEditList() {
        return ruleFetchEditList;
    }

    public void setRuleFetchEditList(List<RuleFetchCardEditDto> ruleFetchEditList) {
        this.ruleFetchEditList = ruleFetchEditList;
    }

    public BigDecimal getOriginAmount() {
        return originAmount;
    }

    public void setOriginAmount(BigDecimal originAmount) {
        this.originAmount = originAmount;
    }

    public BigDecimal getAdjustAmount() {
        return adjustAmount;
    }

    public void setAdjustAmount(BigDecimal adjustAmount) {
        this.adjustAmount = adjustAmount;
    }

    public BigDecimal getLastAmount() {
        return lastAmount;
    }

    public void setLastAmount(BigDecimal lastAmount) {
        this.lastAmount = lastAmount;
    }

    public void setReportItem(String reportItem) {
        this.reportItem = reportItem;
    }
}

/*
 * Serializable description of one mapping rule and its fetched value. It holds the skssqq/skssqz
 * dates, business name, data source and amount field ids, amount type, fetch type and direction,
 * fetched and original amounts, the absolute flag and a filter condition. The eleven-argument
 * constructor delegates to the twelve-argument one with a fixed amountType, so both paths assign
 * the same fields. summaryId and cardId are never set by a constructor, only through their
 * setters.
 */
package kd.taxc.bdtaxr.common.dto.rulefetch;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * @Description: 规则取数单 映射规则
 */

public class RuleFetchDetailDto implements Serializable {
    /**
     * Fixed serialization id. Changing it breaks reading of detail rows serialized earlier.
     */
    private static final long serialVersionUID = 2917675012547955674L;
    private Long summaryId;
    private Long cardId;
    /**
     * Both dates are stored by reference, so changing a Date object after passing it in also
     * changes this row.
     */
    private Date skssqq;
    private Date skssqz;
    private String bizName;
    private Long dataSource;
    private Long amountField;
    /**
     * The eleven-argument constructor fills this with "tctb_datasource_entry". The twelve-argument
     * constructor and the setter store whatever the caller gives.
     */
    private String amountType;
    private String fetchType;
    private String fetchDirection;
    private BigDecimal fetchAmount;
    private BigDecimal originAmount;
    /**
     * Held as a String, not a boolean. Nothing here reads or interprets its value.
     */
    private String absolute;
    /**
     * Stored as given. This class neither parses nor applies the condition.
     */
    private String filterCondition;

    public Date getSkssqq() {
        return skssqq;
    }

    public void setSkssqq(Date skssqq) {
        this.skssqq = skssqq;
    }

    public Date getSkssqz() {
        return skssqz;
    }

    public void setSkssqz(Date skssqz) {
        this.skssqz = skssqz;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public Long getDataSource() {
        return dataSource;
    }

    public void setDataSource(Long dataSource) {
        this.dataSource = dataSource;
    }

    public Long getAmountField() {
        return amountField;
    }

    public void setAmountField(Long amountField) {
        this.amountField = amountField;
    }

    public String getFetchType() {
        return fetchType;
    }

    public void setFetchType(String fetchType) {
        this.fetchType = fetchType;
    }

    public String getFetchDirection() {
        return fetchDirection;
    }

    public void setFetchDirection(String fetchDirection) {
        this.fetchDirection = fetchDirection;
    }

    public BigDecimal getFetchAmount() {
        return fetchAmount;
    }

    public void setFetchAmount(BigDecimal fetchAmount) {
        this.fetchAmount = fetchAmount;
    }

    public BigDecimal getOriginAmount() {
        return originAmount;
    }

    public void setOriginAmount(BigDecimal originAmount) {
        this.originAmount = originAmount;
    }

    public String getAbsolute() {
        return absolute;
    }

    public void setAbsolute(String absolute) {
        this.absolute = absolute;
    }

    public String getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(String filterCondition) {
        this.filterCondition = filterCondition;
    }

    public Long getSummaryId() {
        return summaryId;
    }

    public void setSummaryId(Long summaryId) {
        this.summaryId = summaryId;
    }

    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    /**
     * Leaves every field null, including both dates and both amounts.
     */
    public RuleFetchDetailDto() {
    }

    public String getAmountType() {
        return amountType;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }

    /**
     * Passes every argument through unchanged and adds amountType "tctb_datasource_entry" after
     * amountField. Use the twelve-argument form when a different amount type is needed.
     */
    public RuleFetchDetailDto(Date skssqq, Date skssqz, String bizName,Long dataSource, Long amountField, String fetchType, String fetchDirection,BigDecimal fetchAmount, BigDecimal originAmount, String absolute, String filterCondition) {
       this(skssqq,skssqz,bizName,dataSource,amountField,"tctb_datasource_entry",fetchType,fetchDirection,fetchAmount,originAmount,absolute,filterCondition);
    }

    /**
     * The parameter list puts amountField before amountType, even though the body assigns them in
     * the opposite order. Positional callers must follow the parameter list. summaryId and cardId
     * stay null.
     */
    public RuleFetchDetailDto(Date skssqq, Date skssqz, String bizName,Long dataSource, Long amountField, String amountType, String fetchType, String fetchDirection,BigDecimal fetchAmount, BigDecimal originAmount, String absolute, String filterCondition) {
        this.skssqq = skssqq;
        this.skssqz = skssqz;
        this.bizName = bizName;
        this.dataSource = dataSource;
        this.amountType = amountType;
        this.amountField = amountField;
        this.fetchType = fetchType;
        this.fetchDirection = fetchDirection;
        this.fetchAmount = fetchAmount;
        this.originAmount = originAmount;
        this.absolute = absolute;
        this.filterCondition = filterCondition;
    }
}

/*
 * Carries one fetch rule's configuration for an org and tax period, together with the amounts
 * produced by applying it. Nearly every field is fixed at construction and read through getters;
 * only the fetched amount, the original amount, the base data type and the condition JSON can
 * change afterwards. This lets a caller build the DTO from configuration, let later steps rewrite
 * the condition, and store the computed amounts on the same object.
 */
package kd.taxc.bdtaxr.common.rule.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class RuleAccessDetailDto implements Serializable {
	
	//取数配置标准单据
	private DynamicObject accessConfigObject;

	private Long orgId;

	private Date skssqq;

	private Date skssqz;

	private String bizName;

	private Long dataSource;

	private Long amountField;
	
	/**
	 * 取数方式
	 */
	private String fetchType;
	
	//取数规则
	private String fetchDirection;
	
	private String absolute;
	
	//过滤条件
	private String filterCondition;
	
	//跨期处理设置
	private String advancedConf;
	
	//具体过滤条件
	private String conditionJson;
	
	//具体跨期处理设置
	private String advancedConfJson;
	
	private String amountFieldEntity;
	
	private String amountFieldNum;
	
	private BigDecimal fetchAmount;
	
	private BigDecimal originAmount;
	
	private BigDecimal vatRate;

	/**
	 * Default kept by the shorter constructor; only the longer constructor or setBaseDataType
	 * replaces it.
	 */
	private String baseDataType = "tctb_datasource_entry";
	
	/**
	 * Copies every argument as given, with no null checks, and leaves baseDataType at its default.
	 */
	public RuleAccessDetailDto(DynamicObject accessConfigObject,Long orgId, Date skssqq, Date skssqz,
			String bizName, Long dataSource, Long amountField, String fetchDirection,
			String absolute, String filterCondition, String fetchType, String advancedConf,String conditionJson,
			String advancedConfJson, String amountFieldEntity, String amountFieldNum,BigDecimal vatRate) {
		super();
		this.accessConfigObject = accessConfigObject;
		this.orgId = orgId;
		this.skssqq = skssqq;
		this.skssqz = skssqz;
		this.bizName = bizName;
		this.dataSource = dataSource;
		this.amountField = amountField;
		this.fetchDirection = fetchDirection;
		this.absolute = absolute;
		this.filterCondition = filterCondition;
		this.fetchType = fetchType;
		this.advancedConf = advancedConf;
		this.conditionJson = conditionJson;
		this.advancedConfJson = advancedConfJson;
		this.amountFieldEntity = amountFieldEntity;
		this.amountFieldNum = amountFieldNum;
		// Both amounts start at zero, not null, so a getter called before any setter returns zero
		// and callers can add to them without a null check.
		this.fetchAmount = BigDecimal.ZERO;
		this.originAmount = BigDecimal.ZERO;
		this.vatRate = vatRate;
	}

	/**
	 * Same as the first constructor except that the caller supplies baseDataType; passing null
	 * here overwrites the default with null.
	 */
	public RuleAccessDetailDto(DynamicObject accessConfigObject,Long orgId, Date skssqq, Date skssqz,
							   String bizName, Long dataSource, Long amountField, String fetchDirection,
							   String absolute, String filterCondition, String fetchType, String advancedConf,String conditionJson,
							   String advancedConfJson, String amountFieldEntity, String amountFieldNum, BigDecimal vatRate,String baseDataType) {
		super();
		this.accessConfigObject = accessConfigObject;
		this.orgId = orgId;
		this.skssqq = skssqq;
		this.skssqz = skssqz;
		this.bizName = bizName;
		this.dataSource = dataSource;
		this.amountField = amountField;
		this.fetchDirection = fetchDirection;
		this.absolute = absolute;
		this.filterCondition = filterCondition;
		this.fetchType = fetchType;
		this.advancedConf = advancedConf;
		this.conditionJson = conditionJson;
		this.advancedConfJson = advancedConfJson;
		this.amountFieldEntity = amountFieldEntity;
		this.amountFieldNum = amountFieldNum;
		this.fetchAmount = BigDecimal.ZERO;
		this.originAmount = BigDecimal.ZERO;
		this.vatRate = vatRate;
		this.baseDataType = baseDataType;
	}

	public BigDecimal getVatRate() {
		return vatRate;
	}

	public Long getDataSource() {
		return dataSource;
	}

	public Long getAmountField() {
		return amountField;
	}

	public String getFetchType() {
		return fetchType;
	}

	public String getFetchDirection() {
		return fetchDirection;
	}

	public String getAbsolute() {
		return absolute;
	}

	public String getFilterCondition() {
		return filterCondition;
	}

	public BigDecimal getFetchAmount() {
		return fetchAmount;
	}

	public String getConditionJson() {
		return conditionJson;
	}
	
	public String getAdvancedConfJson() {
		return advancedConfJson;
	}
	
	public Long getOrgId() {
		return orgId;
	}

	public Date getSkssqq() {
		return skssqq;
	}

	public Date getSkssqz() {
		return skssqz;
	}

	public BigDecimal getOriginAmount() {
		return originAmount;
	}

	public DynamicObject getAccessConfigObject() {
		return accessConfigObject;
	}

	public String getAmountFieldNum() {
		return amountFieldNum;
	}

	public String getBizName() {
		return bizName;
	}

	public String getAdvancedConf() {
		return advancedConf;
	}

	public String getAmountFieldEntity() {
		return amountFieldEntity;
	}

	/**
	 * Records the amount that the rule fetched; the value is stored as given, so null replaces the
	 * initial zero.
	 */
	public void setFetchAmount(BigDecimal fetchAmount) {
		this.fetchAmount = fetchAmount;
	}

	/**
	 * Stores the original amount as given; like setFetchAmount, a null argument replaces the
	 * initial zero.
	 */
	public void setOriginAmount(BigDecimal originAmount) {
		this.originAmount = originAmount;
	}

	public String getBaseDataType() {
		return baseDataType;
	}

	public void setBaseDataType(String baseDataType) {
		this.baseDataType = baseDataType;
	}

	/**
	 * Only descriptive field apart from baseDataType that can be replaced after construction;
	 * later logic can swap in a rewritten condition while the filterCondition setting stays as
	 * built.
	 */
	public void setConditionJson(String conditionJson) {
		this.conditionJson = conditionJson;
	}
}

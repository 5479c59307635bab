/*
 * Lists the column keys of exported draft data and pairs each with a multi-language display label,
 * so export code can turn a field key into its column heading. Each constant holds a key string
 * and a MultiLangEnumBridge built from a Chinese default text, a resource key and a resource
 * module. getName and getNameByValue both obtain the label through the bridge's getDescription on
 * every call, rather than storing a fixed string.
 */
package kd.taxc.bdtaxr.common.enums;

import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

public enum DraftExportFileDataEnum {
	/**
	 * The first argument is the key matched by getNameByValue and is not always the constant name:
	 * JZJT has key "jzjtName", KJZZSZYFP has "zzsspecialinvoice" and ISSUEDATE has "invoicedate".
	 * Keys are compared case-sensitively, so "deductiontypeName" and "deductionType" are separate
	 * entries with separate labels.
	 */
	ORGNUMBER("orgNumber",new MultiLangEnumBridge( "组织编码","DraftExportFileDataEnum_0", "taxc-bdtaxr-commom")),
	TAX_ORG_NAME("taxOrgName",new MultiLangEnumBridge( "税务组织","DraftExportFileDataEnum_1", "taxc-bdtaxr-commom")),
	ORG_NAME("orgName",new MultiLangEnumBridge( "取数组织","DraftExportFileDataEnum_2", "taxc-bdtaxr-commom")),
	TAXPAYER("taxpayer",new MultiLangEnumBridge( "纳税人名称","DraftExportFileDataEnum_3", "taxc-bdtaxr-commom")),
	/**
	 * These two columns hold the start and the end of the tax period a row belongs to.
	 */
	SKSSQQ("skssqq",new MultiLangEnumBridge( "所属税期起","DraftExportFileDataEnum_4", "taxc-bdtaxr-commom")),
	SKSSQZ("skssqz",new MultiLangEnumBridge( "所属税期止","DraftExportFileDataEnum_5", "taxc-bdtaxr-commom")),
	DEDUCTIONTYPENAME("deductiontypeName",new MultiLangEnumBridge( "抵扣类型","DraftExportFileDataEnum_6", "taxc-bdtaxr-commom")),
	WAITDEDUCTIONTYPENAME("waitdeductiontypeName",new MultiLangEnumBridge( "待抵扣类型","DraftExportFileDataEnum_7", "taxc-bdtaxr-commom")),
	COUNT("count",new MultiLangEnumBridge( "份数","DraftExportFileDataEnum_8", "taxc-bdtaxr-commom")),
	AMOUNT("amount",new MultiLangEnumBridge( "金额","DraftExportFileDataEnum_9", "taxc-bdtaxr-commom")),
	TAXAMOUNT("taxamount",new MultiLangEnumBridge("税额","DraftExportFileDataEnum_10", "taxc-bdtaxr-commom")),
	INPUTTAXAMOUNT("inputtaxamount",new MultiLangEnumBridge("即征即退进项税额","DraftExportFileDataEnum_11", "taxc-bdtaxr-commom")),
	PROJECT("project",new MultiLangEnumBridge("业务名称","DraftExportFileDataEnum_12", "taxc-bdtaxr-commom")),
	DIFFTYPE("diffType",new MultiLangEnumBridge("差额扣除类型","DraftExportFileDataEnum_13", "taxc-bdtaxr-commom")),
	DEDUCTIONTYPE("deductionType",new MultiLangEnumBridge("免税性质代码","DraftExportFileDataEnum_14", "taxc-bdtaxr-commom")),
	CURRENTAMOUNT("currentamount",new MultiLangEnumBridge("本期发生额","DraftExportFileDataEnum_15", "taxc-bdtaxr-commom")),
	DEDUCTAMOUNT("deductamount",new MultiLangEnumBridge("本期实际扣除额","DraftExportFileDataEnum_67", "taxc-bdtaxr-commom")),
	TAXMETHOD("taxmethod",new MultiLangEnumBridge("征收方式","DraftExportFileDataEnum_16", "taxc-bdtaxr-commom")),
	TAXRATE("taxrate",new MultiLangEnumBridge("税率/征收率","DraftExportFileDataEnum_17", "taxc-bdtaxr-commom")),
	CHARGERATE("chargerate",new MultiLangEnumBridge("征收率","DraftExportFileDataEnum_18", "taxc-bdtaxr-commom")),
	/**
	 * Keys must be passed exactly as spelled here, including the "Name" suffix on keys such as
	 * "jzjtName" and "rollouttypeName", or the lookup returns an empty string.
	 */
	JZJT("jzjtName",new MultiLangEnumBridge("即征即退","DraftExportFileDataEnum_19", "taxc-bdtaxr-commom")),
	INVOICEAMOUNT("invoiceamount",new MultiLangEnumBridge("开票收入","DraftExportFileDataEnum_20", "taxc-bdtaxr-commom")),
	ACCOUNTINGAMOUNT("accountingamount",new MultiLangEnumBridge("未开票收入","DraftExportFileDataEnum_21", "taxc-bdtaxr-commom")),
	TAXAMOUNTTOTAL("taxamountTotal",new MultiLangEnumBridge("合计","DraftExportFileDataEnum_22", "taxc-bdtaxr-commom")),
	LEVELNAME("levelname",new MultiLangEnumBridge("层级","DraftExportFileDataEnum_23", "taxc-bdtaxr-commom")),
	ROLLOUTTYPENAME("rollouttypeName",new MultiLangEnumBridge("进项转出类型","DraftExportFileDataEnum_24", "taxc-bdtaxr-commom")),
	ROLLOUTTAXAMOUNT("rollouttaxamount",new MultiLangEnumBridge("转出税额","DraftExportFileDataEnum_25", "taxc-bdtaxr-commom")),
	JZJTROLLOUTAMOUNT("jzjtrolloutamount",new MultiLangEnumBridge("即征即退转出额","DraftExportFileDataEnum_26", "taxc-bdtaxr-commom")),
	DECLARETYPENAME("declaretypeName",new MultiLangEnumBridge("申报方式","DraftExportFileDataEnum_27", "taxc-bdtaxr-commom")),
	TAXPERIOD("taxperiod",new MultiLangEnumBridge("税期","DraftExportFileDataEnum_28", "taxc-bdtaxr-commom")),
	TAXREDUCTIONCODE("taxreductioncode",new MultiLangEnumBridge("减税性质代码","DraftExportFileDataEnum_29", "taxc-bdtaxr-commom")),
	TAXREDUCTIONNAME("taxreductionname",new MultiLangEnumBridge("减税项目名称","DraftExportFileDataEnum_30", "taxc-bdtaxr-commom")),
	TAXREDUCTIONTYPENAME("taxreductiontypeName",new MultiLangEnumBridge("减税项目类型","DraftExportFileDataEnum_31", "taxc-bdtaxr-commom")),
	SERVICETYPE("servicetype",new MultiLangEnumBridge("业务类型","DraftExportFileDataEnum_32", "taxc-bdtaxr-commom")),
	CURRENTDECREASE("currentdecrease",new MultiLangEnumBridge("本期调减额","DraftExportFileDataEnum_33", "taxc-bdtaxr-commom")),
	KJZZSZYFP("zzsspecialinvoice",new MultiLangEnumBridge("开具增值税专用发票","DraftExportFileDataEnum_34", "taxc-bdtaxr-commom")),
	KJQTFP("otherinvoice",new MultiLangEnumBridge("开具其他发票","DraftExportFileDataEnum_35", "taxc-bdtaxr-commom")),
	NONEINVOICE("noneinvoice",new MultiLangEnumBridge("未开具发票","DraftExportFileDataEnum_36", "taxc-bdtaxr-commom")),
	SALESAMOUN("salesamount",new MultiLangEnumBridge("销售额","DraftExportFileDataEnum_37", "taxc-bdtaxr-commom")),
	PRICETAXAMOUNT("pricetaxamount",new MultiLangEnumBridge("价税合计","DraftExportFileDataEnum_38", "taxc-bdtaxr-commom")),
	INCOMEAMOUNT("incomeamount",new MultiLangEnumBridge("收入合计","DraftExportFileDataEnum_39", "taxc-tcvat-commom")),
	INCOMEINCLUDTAX("incomeincludtax",new MultiLangEnumBridge("含税收入合计","DraftExportFileDataEnum_40", "taxc-bdtaxr-commom")),
	SPEAILCINCLUDTAX("specialincludtax",new MultiLangEnumBridge("其中：开具专用发票不含税销售额","DraftExportFileDataEnum_41", "taxc-bdtaxr-commom")),
	DIFFAMOUNT("diffammount",new MultiLangEnumBridge("差额扣除额","DraftExportFileDataEnum_42", "taxc-bdtaxr-commom")),
	AFFTERDIFFAMOUNT("affterdiffamount",new MultiLangEnumBridge("差额扣除后","DraftExportFileDataEnum_43", "taxc-bdtaxr-commom")),
	SALESINCLUDTAX("salesincludtax",new MultiLangEnumBridge("含税销售额","DraftExportFileDataEnum_44", "taxc-bdtaxr-commom")),
	XWQYMSXSEPDLJ("xwqymsxsepdkj",new MultiLangEnumBridge("小微企业免税销售额判断口径","DraftExportFileDataEnum_45", "taxc-bdtaxr-commom")),
	MSPDJG("mspdjg",new MultiLangEnumBridge("免税判断结果","DraftExportFileDataEnum_46", "taxc-bdtaxr-commom")),
	TAXABLEAMOUNT("taxableamount",new MultiLangEnumBridge("不符合小微免税的销售额","DraftExportFileDataEnum_47", "taxc-bdtaxr-commom")),
	TAXFREEAMOUNT("taxfreeamount",new MultiLangEnumBridge("符合小微免税的销售额","DraftExportFileDataEnum_48", "taxc-bdtaxr-commom")),
	/**
	 * The columns from here describe write-off records: write-off type and date, accounting
	 * period, voucher posting date, voucher number and line, then account code and account name.
	 */
	WRITEOFFTYPE("writeofftype",new MultiLangEnumBridge("核销类别","DraftExportFileDataEnum_49", "taxc-bdtaxr-commom")),
	WFDATE("wfdate",new MultiLangEnumBridge("核销日期","DraftExportFileDataEnum_50", "taxc-bdtaxr-commom")),
	ACCPERIOD("accperiod",new MultiLangEnumBridge("会计期间","DraftExportFileDataEnum_51", "taxc-bdtaxr-commom")),
	PZJZDATE("pzjzdate",new MultiLangEnumBridge("凭证记账日期","DraftExportFileDataEnum_52", "taxc-bdtaxr-commom")),
	KJPZH("kjpzh",new MultiLangEnumBridge("会计凭证号","DraftExportFileDataEnum_53", "taxc-bdtaxr-commom")),
	PZHH("pzhh",new MultiLangEnumBridge("凭证行号","DraftExportFileDataEnum_54", "taxc-bdtaxr-commom")),
	SUBBILLNO("subbillno",new MultiLangEnumBridge("科目编码","DraftExportFileDataEnum_55", "taxc-bdtaxr-commom")),
	BALANCE("balance",new MultiLangEnumBridge("科目名称","DraftExportFileDataEnum_56", "taxc-bdtaxr-commom")),
	CURWFDATA("curwfdata",new MultiLangEnumBridge("本期核销金额","DraftExportFileDataEnum_57", "taxc-bdtaxr-commom")),
	/**
	 * Invoice-level columns follow: code, number, issue date, type, status, buyer, goods name and
	 * rate. TAXRATE1 ("taxrate1") is a separate key from TAXRATE ("taxrate"), so each resolves to
	 * its own label.
	 */
	INVOICECODE("invoicecode",new MultiLangEnumBridge("发票代码","DraftExportFileDataEnum_58", "taxc-bdtaxr-commom")),
	INVOICENO("invoiceno",new MultiLangEnumBridge("发票号码","DraftExportFileDataEnum_59", "taxc-bdtaxr-commom")),
	ISSUEDATE("invoicedate",new MultiLangEnumBridge("开票日期","DraftExportFileDataEnum_60", "taxc-bdtaxr-commom")),
	INVOICETYPE("invoicetype",new MultiLangEnumBridge("发票类型","DraftExportFileDataEnum_61", "taxc-bdtaxr-commom")),
	INVOICESTATUS("invoicestatus",new MultiLangEnumBridge("发票状态","DraftExportFileDataEnum_62", "taxc-bdtaxr-commom")),
	BUYERNAME("buyername",new MultiLangEnumBridge("购方名称","DraftExportFileDataEnum_63", "taxc-bdtaxr-commom")),
	GOODSNAME("goodsname",new MultiLangEnumBridge("商品名称","DraftExportFileDataEnum_64", "taxc-bdtaxr-commom")),
	TAXRATE1("taxrate1",new MultiLangEnumBridge("税率","DraftExportFileDataEnum_65", "taxc-bdtaxr-commom")),
	NOWRITEOFF("nowriteoff",new MultiLangEnumBridge("未核销金额","DraftExportFileDataEnum_66", "taxc-bdtaxr-commom"));
	/**
	 * Field key matched by getNameByValue; no two constants share a key, so the result of a lookup
	 * never depends on declaration order.
	 */
	private String value;

	/**
	 * Holds the label source; the text itself is produced by getDescription whenever it is asked
	 * for.
	 */
	private MultiLangEnumBridge name;

	DraftExportFileDataEnum(String value, MultiLangEnumBridge name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * 根据 id 获取枚举描述
	 *
	 * @param id
	 *            指定 id
	 * @return 该 id 对应的描述，未找到返回 ""
	 */
	public static String getNameByValue(String id) {
		// Linear scan over all constants in declaration order, returning the first exact match.
		// For example, "invoicedate" yields ISSUEDATE's label, while "ISSUEDATE" or "InvoiceDate"
		// match nothing and give "".
		for (DraftExportFileDataEnum e : DraftExportFileDataEnum.values()) {
			// e.value is never null, so a null id fails every comparison and the method returns ""
			// instead of throwing.
			if (e.value.equals(id)) {
				return e.name.getDescription();
			}
		}
		// Returning an empty string rather than null lets callers use the result directly as a
		// heading.
		return "";
	}

	/**
	 * Raw field key, for example "taxamountTotal" for TAXAMOUNTTOTAL.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Same label that getNameByValue returns for this constant's key, obtained again on each call.
	 */
	public String getName() {
		return name.getDescription();
	}
}

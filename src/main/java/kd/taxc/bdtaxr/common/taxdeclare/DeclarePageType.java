/*
 * Lists the pages of the declaration flows for each tax type, pairing a form entity number with a
 * show type and an optional style. Each constant here uses either "Bill" or "Form" as its show
 * type. Style is a CSS length such as "110px" or "0px", and it is null for constants built with
 * the two-argument constructor. Several constants share one entity, such as bdtaxr_declare_old for
 * many final pages and tccit_draft for three annual pages, so an entity number alone does not
 * identify a constant. Setters are private, so only code inside the enum can change these values.
 */
package kd.taxc.bdtaxr.common.taxdeclare;

/**
 * @Description: 申报表页面类型
 *
 */
public enum DeclarePageType {
	/**
	 * Seasonal pages use a Bill page first, then Form pages; the sequence is expressed by the
	 * PAGEn suffix.
	 */
	TCCIT_S_PAGE1("tccit_seasonal_policy", "Bill"),
	TCCIT_S_PAGE2("tccit_taxdata_tree", "Form"),
	TCCIT_S_PAGE3("tccit_seasonal_calc_page", "Form"),
	TCSD_S_PAGE1("tcsd_tax_policy", "Bill"),
	TCSD_S_PAGE2("tcsd_taxdata_tab", "Form", "110px"),
	TCSD_S_PAGE3("bdtaxr_declare_old", "Form"),
	TCSD_S_PAGE3_DG("tcsd_draft_zlb_form", "Form"),
	TCCIT_Y_PAGE1("tccit_policy_confirm", "Bill"),
	TCCIT_Y_PAGE2("tccit_draft", "Form"),
	TCCIT_Y_PAGE3("tccit_draft", "Form"),
	TCCIT_Y_PAGE4("tccit_draft", "Form"), /** 直接引用第三页的 */
	/**
	 * "0px" goes with the existing note that this page is hidden through its page properties.
	 */
	TCCIT_Y_PAGE5("tccit_calc_summary_page", "Form", "0px"), /** 计算小结:用页面属性隐藏 */
	/** 企业所得税-汇总纳税 */
	TCCIT_YB_PAGE1("tccit_branch_confpolicy", "Bill"),
	TCCIT_YB_PAGE2("tccit_branch_tree", "Form"),
	TCCIT_YB_PAGE3("tccit_branch_calc_page", "Form"),
	TCCIT_SBB_PAGE1("tccit_policy_confirm2", "Bill"),
	TCCIT_SBB_PAGE2("tccit_declare", "Form"),
	TCCIT_SBB_PAGE3("tccit_branch_declare", "Form"),
	/** 增值税-一般企业 */
	TCVAT_YBNSR_PAGE1("tcvat_policy_confirm", "Bill"),
	TCVAT_YBNSR_PAGE2("tcvat_taxdata_tab", "Form", "110px"),
	TCVAT_YBNSR_PAGE3("bdtaxr_declare_old", "Form"),
	TCVAT_DRAFT_YBNSR_PAGE3("tcvat_zlb_zzsybnsr", "Form", "70px"),
	/** 增值税-小规模企业 */
	TCVAT_XGMNSR_PAGE1("tcvat_xgm_policy_confirm", "Bill"),
	TCVAT_XGMNSR_PAGE2("tcvat_xgm_taxdata_tab", "Form", "110px"),
	TCVAT_XGMNSR_PAGE3("bdtaxr_declare_old", "Form"),
	TCVAT_DRAFT_XGMNSR_PAGE3("tcvat_zlb_zzsxgmnsr", "Form", "70px"),
	/** 增值税-一般纳税人(汇总) */
	TCVAT_YBNSR_HZ_PAGE1("tcvat_hz_policy_confirm", "Bill"),
	TCVAT_YBNSR_HZ_PAGE2("tcvat_hz_taxdata_tab", "Form", "110px"),
	TCVAT_YBNSR_HZ_PAGE3("bdtaxr_declare_old", "Form", "70px"),
	/** 增值税-一般纳税人(分支) */
	TCVAT_YBNSR_FZ_PAGE1("tcvat_fz_policy_confirm", "Bill"),
	TCVAT_YBNSR_FZ_PAGE2("tcvat_fz_taxdata_tab", "Form", "110px"),
	TCVAT_YBNSR_FZ_PAGE3("bdtaxr_declare_old", "Form", "70px"),
	/** 增值税-一般纳税人(一般汇总) */
	TCVAT_YBNSR_YBHZ_PAGE1("tcvat_ybhz_policy_confirm", "Bill"),
	TCVAT_YBNSR_YBHZ_PAGE2("tcvat_hz_taxdata_tab", "Form", "110px"),
	TCVAT_YBNSR_YBHZ_PAGE3("tcvat_zlb_zzsybnsr_hzyb", "Form", "70px"),
	/** 增值税预缴列表**/
	TCVAT_PREPAY_PAGE1("tcvat_project_accountlist", "Form"),
	TCVAT_PREPAY_PAGE2("bdtaxr_declare_old", "Form", "70px"),
	/** 土地增值税 */
	TCRET_PAGE1("tcret_item_list", "Form"),
	TCRET_PAGE2("tcret_declare", "Form"),
	/** 消费税 */
	TCVVT_PAGE1("tcvvt_policy_confirm", "Bill"),
	TCVVT_PAGE2("tcvvt_declare", "Form"),
	/** 消费税-报告表 */
	TCVVTREPORT_PAGE1("tcvvt_message_tp", "Bill"),
	TCVVTREPORT_PAGE2("tcvvt_declare2", "Form"),
	/** 城建 */
	TCCT_PAGE1("tcct_declare_draft", "Form"),
	TCCT_PAGE2("bdtaxr_declare_old", "Form"),
	/** 销售无底价拍卖品(艺术品、收藏品)商品劳务税申报表 */
	PBT_PAGE1("tcret_pbt_declare_item", "Form"),
	PBT_PAGE2("bdtaxr_declare", "Form"),
	/** 高新费用集团 */
	RDESD_GXFZZBZ_PAGE1("rdesd_yfxmxx_list_gx", "Form"),
	RDESD_GXFZZBZ_PAGE2("rdesd_expense_gather_gx", "Form"),
	RDESD_GXFZZBZ_PAGE3("rdesd_apportion_ratio_gx", "Form"),
	RDESD_GXFZZBZ_PAGE4("rdesd_exp_apportion_gx", "Form"),
	RDESD_GXFZZBZ_PAGE5("rdesd_fzz_declare_gx", "Form"),
	/** 高新费用个人 */
	RDESD_FZZBZ_PAGE1("rdesd_yfxmxx_list", "Form"),
	RDESD_FZZBZ_PAGE2("rdesd_expense_gather", "Form"),
	RDESD_FZZBZ_PAGE3("rdesd_apportion_ratio", "Form"),
	RDESD_FZZBZ_PAGE4("rdesd_expense_apportion", "Form"),
	RDESD_FZZBZ_PAGE5("rdesd_fzz_declare", "Form"),
	/** 初始化向导 */
	TAM_BASE_INIT_P1("tam_base_init_org", "Form"),
	TAM_BASE_INIT_P2("tam_base_init_taxmain", "Form"),
	TAM_BASE_INIT_P3("tam_base_init_org_mapping", "Form"),
	TAM_BASE_INIT_P4("tam_base_init_org_group", "Form"),
	TAM_BASE_INIT_P5("tam_base_init_org_param", "Form")
	;
	/**
	 * Entity number of the form or bill opened for this page.
	 */
	private String entity;
	/**
	 * "Bill" or "Form" in every constant listed.
	 */
	private String showType;
	/**
	 * Null unless the three-argument constructor is used.
	 */
	private String style;
	
	
	DeclarePageType(String entity, String showType){
		this.entity = entity;
		this.showType = showType;
	}
	
	DeclarePageType(String entity, String showType, String style){
		this.entity = entity;
		this.showType = showType;
		this.style = style;
	}
	
	public String getEntity() {
		return entity;
	}

	/**
	 * Enum constants are shared singletons, so changing a field here would affect every user of
	 * the constant.
	 */
	private void setEntity(String entity) {
		this.entity = entity;
	}

	public String getShowType() {
		return showType;
	}

	private void setShowType(String showType) {
		this.showType = showType;
	}

	public String getStyle() {
		return style;
	}

	private void setStyle(String style) {
		this.style = style;
	}
}

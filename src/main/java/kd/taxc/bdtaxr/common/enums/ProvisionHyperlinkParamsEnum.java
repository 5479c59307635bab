/*
 * Builds the parameters used to open an accrual draft page from a record. getEnumByTemplateType
 * resolves a constant from a template type, and that constant's createFormShowParameter builds the
 * parameter from the record. Each constant carries its template type and a caption and overrides
 * createFormShowParameter to pick one of the builders below; most also override getDraftNumber.
 * The itp and gtcp builders extend the default parameter and take their form id from
 * getDraftNumber. The qysds builder resolves the page through TemplateEnum using the record's
 * template type, and the tcret builder opens the record as a bill whose form it picks on its own.
 */
package kd.taxc.bdtaxr.common.enums;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * 计提与申报界面计提超链接参数封装
 *
 */
public enum ProvisionHyperlinkParamsEnum {


    /**
     * The getDraftNumber override below does not feed this constant's form id, because
     * createQysdsFormShowParameter picks the page through TemplateEnum.getEnumByDraftType.
     */
    DRAFT_QYSDSJB("draft_qysdsjb", new MultiLangEnumBridge("计提底稿编制", "ProvisionHyperlinkParamsEnum_0", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createQysdsFormShowParameter(dynamicObject);
        }

        @Override
        public String getDraftNumber() {
            return "tccit_seasonal_declare";
        }
    },
    /**
     * There is no getDraftNumber override, so the form id set by createItpJtFormShowParameter is
     * TemplateEnum's declare page for "sdsjt_bd".
     */
    SDSJT_BD("sdsjt_bd", new MultiLangEnumBridge("底稿编制", "ProvisionHyperlinkParamsEnum_1", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createItpJtFormShowParameter(dynamicObject);
        }
    },
    /**
     * Same builder as SDSJT_BD; the form id resolves through TemplateEnum with the key "sdsjt_jt".
     */
    SDSJT_JT("sdsjt_jt", new MultiLangEnumBridge("底稿编制", "ProvisionHyperlinkParamsEnum_1", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createItpJtFormShowParameter(dynamicObject);
        }
    },
    /**
     * The getDraftNumber override makes createItpJtFormShowParameter open itp_accrual_declare_than
     * instead of doing a TemplateEnum lookup.
     */
    JTYSBBD_BD("jtysbbd_bd", new MultiLangEnumBridge("底稿编制", "ProvisionHyperlinkParamsEnum_1", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createItpJtFormShowParameter(dynamicObject);
        }

        @Override
        public String getDraftNumber() {
            return "itp_accrual_declare_than";
        }
    },
    /**
     * Same page as JTYSBBD_BD; only the templatetype custom param sent to the page differs.
     */
    JTYSBBD_JT("jtysbbd_jt", new MultiLangEnumBridge("底稿编制", "ProvisionHyperlinkParamsEnum_1", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createItpJtFormShowParameter(dynamicObject);
        }

        @Override
        public String getDraftNumber() {
            return "itp_accrual_declare_than";
        }
    },
    /**
     * The five VAT draft constants share the qysds builder; each one's own key is used for the
     * page lookup only when the record's templatetype.number is empty.
     */
    DRAFT_ZZSYBNSR_SJJT("draft_zzsybnsr_sjjt", new MultiLangEnumBridge("计提底稿编制", "ProvisionHyperlinkParamsEnum_0", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createQysdsFormShowParameter(dynamicObject);

        }
        @Override
        public String getDraftNumber() {
            return "tcvat_draft_page_sjjt";
        }
    },
    DRAFT_ZZSXGMNSR_SJJT("draft_zzsxgmnsr_sjjt", new MultiLangEnumBridge("计提底稿编制", "ProvisionHyperlinkParamsEnum_0", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createQysdsFormShowParameter(dynamicObject);

        }
        @Override
        public String getDraftNumber() {
            return "tcvat_draft_page_sjjt";
        }
    },
    DRAFT_ZZSYBNSR_YBHZ_SJJT("draft_zzsybnsr_ybhz_sjjt", new MultiLangEnumBridge("计提底稿编制", "ProvisionHyperlinkParamsEnum_0", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createQysdsFormShowParameter(dynamicObject);

        }
        @Override
        public String getDraftNumber() {
            return "tcvat_draft_page_sjjt";
        }
    },
    DRAFT_ZZSYBNSR_YZ_ZJG_SJJT("draft_zzsybnsr_yz_zjg_sjjt", new MultiLangEnumBridge("计提底稿编制", "ProvisionHyperlinkParamsEnum_0", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createQysdsFormShowParameter(dynamicObject);

        }
        @Override
        public String getDraftNumber() {
            return "tcvat_draft_page_sjjt";
        }
    },
    DRAFT_ZZSYBNSR_HZ_ZJG_SJJT("draft_zzsybnsr_hz_zjg_sjjt", new MultiLangEnumBridge("计提底稿编制", "ProvisionHyperlinkParamsEnum_0", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createQysdsFormShowParameter(dynamicObject);

        }
        @Override
        public String getDraftNumber() {
            return "tcvat_draft_page_sjjt";
        }
    },
    /**
     * The tax-specific constants go to createTcretFormShowParameter, which chooses the form from
     * the record's template type or tax type. The getDraftNumber value here is not read by that
     * builder.
     */
    DRAFT_TCRET_YHS("yhs", new MultiLangEnumBridge("印花税计提底稿编制", "ProvisionHyperlinkParamsEnum_2", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createTcretFormShowParameter(dynamicObject);
        }

        @Override
        public String getDraftNumber() {
            return "tcret_yhs_acccrual";
        }
    },
    DRAFT_TCRET_FCS("fcs", new MultiLangEnumBridge("房产税计提底稿编制", "ProvisionHyperlinkParamsEnum_3", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createTcretFormShowParameter(dynamicObject);
        }

        @Override
        public String getDraftNumber() {
            return "tcret_fcs_accrual_draft";
        }
    },
    /**
     * Shares the fcs draft form, in line with the "cztdsys" case in createTcretFormShowParameter.
     */
    DRAFT_TCRET_CZTDSYS("cztdsys", new MultiLangEnumBridge("城镇土地使用税计提底稿编制", "ProvisionHyperlinkParamsEnum_4", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createTcretFormShowParameter(dynamicObject);
        }

        @Override
        public String getDraftNumber() {
            return "tcret_fcs_accrual_draft";
        }
    },
    DRAFT_TCRET_HJBHS("hjbhs", new MultiLangEnumBridge("环保税计提底稿编制", "ProvisionHyperlinkParamsEnum_5", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createTcretFormShowParameter(dynamicObject);
        }

        @Override
        public String getDraftNumber() {
            return "tcret_hbs_accrual_draft";
        }
    },
    DRAFT_TCRET_CCS("ccs", new MultiLangEnumBridge("车船税计提底稿编制", "ProvisionHyperlinkParamsEnum_6", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createTcretFormShowParameter(dynamicObject);
        }

        @Override
        public String getDraftNumber() {
            return "tcret_ccs_accrual_draft";
        }
    },
    /**
     * The overseas constants extend the default parameter with tax system, tax category and tax
     * area group ids; the two CIT constants open gtcp_accrual_declare_than.
     */
    OVERSEAS_CIT("Overseas_CIT",new MultiLangEnumBridge("通用计提底稿编制","ProvisionHyperlinkParamsEnum_7", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createGtcpFormShowParameter(dynamicObject);
        }

        @Override
        public String getDraftNumber() {
            return "gtcp_accrual_declare_than";
        }
    },
    USA_CIT("USA_CIT",new MultiLangEnumBridge("通用计提底稿编制","ProvisionHyperlinkParamsEnum_7", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createGtcpFormShowParameter(dynamicObject);
        }

        @Override
        public String getDraftNumber() {
            return "gtcp_accrual_declare_than";
        }
    },
    /**
     * The three RTA constants use the same builder as the CIT ones but open gtcp_jt_declare_than
     * through their getDraftNumber override.
     */
    OVERSEAS_VAT_RTA("Overseas_VAT_RTA",new MultiLangEnumBridge("计提与申报比对编制","ProvisionHyperlinkParamsEnum_8", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createGtcpFormShowParameter(dynamicObject);
        }

        @Override
        public String getDraftNumber() {
            return "gtcp_jt_declare_than";
        }
    },
    OVERSEAS_CIT_RTA("Overseas_CIT_RTA",new MultiLangEnumBridge("计提与申报比对编制","ProvisionHyperlinkParamsEnum_8", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createGtcpFormShowParameter(dynamicObject);
        }

        @Override
        public String getDraftNumber() {
            return "gtcp_jt_declare_than";
        }
    },
    USA_CIT_RTA("USA_CIT_RTA",new MultiLangEnumBridge("计提与申报比对编制","ProvisionHyperlinkParamsEnum_8", "taxc-bdtaxr-common")) {
        @Override
        public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
            return createGtcpFormShowParameter(dynamicObject);
        }

        @Override
        public String getDraftNumber() {
            return "gtcp_jt_declare_than";
        }
    },

    /**
     * This is the fallback of getEnumByTemplateType. With no body it uses the base
     * createFormShowParameter, which sets custom params and a caption but no form id.
     */
    DEFAULT("default", new MultiLangEnumBridge("底稿编制", "ProvisionHyperlinkParamsEnum_1", "taxc-bdtaxr-common"));

    /**
     * Used as the lookup key in getEnumByTemplateType and getDraftNumber, and sent to the page as
     * the templatetype custom param.
     */
    private String templatetype;
    /**
     * Its description becomes the page caption in createDefaultFormShowParameter.
     */
    private MultiLangEnumBridge draftName;

    ProvisionHyperlinkParamsEnum(String templatetype, MultiLangEnumBridge draftName) {
        this.templatetype = templatetype;
        this.draftName = draftName;
    }

    public String getTemplatetype() {
        return templatetype;
    }

    public MultiLangEnumBridge getDraftName() {
        return draftName;
    }

    public static ProvisionHyperlinkParamsEnum getEnumByTemplateType(String templatetype) {
        // A linear scan with case-sensitive equals on the stored key; keys are distinct, so at
        // most one constant matches. Example: "yhs" gives DRAFT_TCRET_YHS, while "YHS", "abc" or
        // null give DEFAULT.
        for (ProvisionHyperlinkParamsEnum hyperlinkParamsEnum: ProvisionHyperlinkParamsEnum.values()) {
            if (hyperlinkParamsEnum.getTemplatetype().equals(templatetype)) {
                return hyperlinkParamsEnum;
            }
        }
        return DEFAULT;
    }

    public FormShowParameter createFormShowParameter(DynamicObject dynamicObject) {
       // Only DEFAULT reaches this base behaviour, since every other constant overrides it.
       return createDefaultFormShowParameter(dynamicObject);
    }

    /**
     * 初始化界面参数
     * @param dynamicObject 基础设置表单
     * @return 界面参数
     */
    public FormShowParameter createDefaultFormShowParameter(DynamicObject dynamicObject) {
        // The record must hold a non-null org reference; otherwise getString on it throws a
        // NullPointerException. The period start and end dates are passed as yyyy-MM-dd strings,
        // not as Date objects.
        FormShowParameter param = new FormShowParameter();
        Map<String, Object> customParams = new HashMap<>(4);
        customParams.put("orgid", dynamicObject.getDynamicObject("org").getString("id"));
        customParams.put("orgname", dynamicObject.getDynamicObject("org").getString("name"));
        Date skssqq = dynamicObject.getDate("skssqq");
        Date skssqz = dynamicObject.getDate("skssqz");
        // This is the constant's own key, even when createQysdsFormShowParameter later picks the
        // page from the record's templatetype.number.
        customParams.put("templatetype", templatetype);
        customParams.put("skssqq", DateUtils.format(skssqq, "yyyy-MM-dd"));
        customParams.put("skssqz", DateUtils.format(skssqz, "yyyy-MM-dd"));
        param.setCustomParams(customParams);
        param.setCaption(draftName.getDescription());
        return param;
    }

    /**
     * 获取界面编号
     * @return 返回界面编号
     */
    public String getDraftNumber() {
        // Default for SDSJT_BD, SDSJT_JT and DEFAULT: the declare page that TemplateEnum holds for
        // this constant's template type.
        return TemplateEnum.getEnumByDeclareType(templatetype).getDeclarePage();
    }

    /**
     * 所得税计提（基础引入/集团引入）类型页面参数
     * @param dynamicObject 基础设置表单
     * @return 返回参数封装
     */
    protected FormShowParameter createItpJtFormShowParameter(DynamicObject dynamicObject) {
        // Starts from the default map so org, period and template type are kept, then adds the tax
        // system id, account set type, bill number, remarks and bill status under the keys
        // zt_type, comment and papers_status among others.
        FormShowParameter formShowParameter = createDefaultFormShowParameter(dynamicObject);
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        customParams.put("taxationsys", dynamicObject.getLong("taxsystem.id"));
        customParams.put("zt_type", dynamicObject.getString("accountsettype"));
        customParams.put("billno", dynamicObject.getString("billno"));
        customParams.put("comment", dynamicObject.getString("remarks"));
        customParams.put("papers_status", dynamicObject.getString("billstatus"));
        // The form id comes from getDraftNumber, so an override such as itp_accrual_declare_than
        // on JTYSBBD_BD decides which page opens.
        formShowParameter.setFormId(getDraftNumber());
        // Setting the map back keeps the added keys on the parameter whether or not
        // getCustomParams returned the stored map itself.
        formShowParameter.setCustomParams(customParams);
        return formShowParameter;
    }

    /**
     * 初始化境外（进入主体底稿编制页面参数）
     * @param dynamicObject 表单
     * @return 界面参数
     */
    public FormShowParameter createGtcpFormShowParameter(DynamicObject dynamicObject) {
        // Extends the default map with the bill number and the tax system, tax category and tax
        // area group ids read from the record.
        FormShowParameter formShowParameter = createDefaultFormShowParameter(dynamicObject);
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        customParams.put("billno", dynamicObject.getString("billno"));
        customParams.put("taxationsys", dynamicObject.getLong("taxsystem.id"));
        customParams.put("taxcategory", dynamicObject.getLong("taxtype.id"));
        customParams.put("taxareagroup", dynamicObject.getLong("taxareagroup.id"));
        // Each overseas constant overrides getDraftNumber, so the page is either
        // gtcp_accrual_declare_than or gtcp_jt_declare_than.
        formShowParameter.setFormId(getDraftNumber());
        formShowParameter.setCustomParams(customParams);
        return formShowParameter;
    }

    /**
     * 计提底稿页面参数（企业所得税按季预缴/增值税计提）
     * @return 打开界面参数
     */
    protected FormShowParameter createQysdsFormShowParameter(DynamicObject dynamicObject) {
        // 始终打开底稿页面
        boolean openDraftPage = true;
        // Adds draftpurpose, viewDraft and a tax limit to the default map, and takes the form id
        // from TemplateEnum instead of getDraftNumber.
        FormShowParameter formShowParameter = createDefaultFormShowParameter(dynamicObject);
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Date skssqq = dynamicObject.getDate("skssqq");
        Date skssqz = dynamicObject.getDate("skssqz");
        customParams.put("skssqq", DateUtils.format(skssqq, "yyyy-MM-dd"));
        customParams.put("skssqz", DateUtils.format(skssqz, "yyyy-MM-dd"));
        customParams.put("draftpurpose", dynamicObject.getString("draftpurpose"));
        // 优先取单据上的模板类型，为空时使用枚举自身的模板类型
        String templatetype = dynamicObject.getString("templatetype.number");
        if (EmptyCheckUtils.isEmpty(templatetype)) {
            templatetype = this.templatetype;
        }
        // The lookup is by draft type, unlike getDraftNumber, which looks up by declare type. For
        // example, a record with an empty templatetype.number under DRAFT_ZZSXGMNSR_SJJT looks up
        // "draft_zzsxgmnsr_sjjt".
        TemplateEnum draftEnum = TemplateEnum.getEnumByDraftType(templatetype);
        if (openDraftPage) {
            customParams.put("viewDraft", "true");
            // limit is derived by DateUtils.getTaxLimit from the same period start and end dates.
            customParams.put("limit", DateUtils.getTaxLimit(skssqq, skssqz));
            formShowParameter.setFormId(draftEnum.getDraftPage());
        } else {
            formShowParameter.setFormId(draftEnum.getDeclarePage());
        }
        formShowParameter.setCustomParams(customParams);
        return formShowParameter;
    }

    /**
     * 封装其他税种计提模块（印花计提/房产税计提/车船税计提/环保税计提）的页面参数
     * @return 打开页面参数
     */
    protected FormShowParameter createTcretFormShowParameter(DynamicObject dynamicObject) {
        // Builds a BillShowParameter without calling createDefaultFormShowParameter, so no org,
        // period, template type or caption is set; drafttype is the only custom param.
        String accrualDraftType = dynamicObject.getString("templatetype.number");
        if (EmptyCheckUtils.isEmpty(accrualDraftType)) {
            // 为空则根据税种查询计提类型
            AccrualListEnum accrualListEnum = AccrualListEnum.valueOfBaseTaxId(
                    dynamicObject.getLong("taxtype.id"));
            // If no AccrualListEnum matches the tax type, accrualDraftType keeps its null or empty
            // value and is still put into the map as drafttype.
            if (accrualListEnum != null) {
                accrualDraftType = accrualListEnum.getTaxtype();
            }
        }
        HashMap<String, Object> customParams = new HashMap<>();
        customParams.put("drafttype", accrualDraftType);
        String formId = "tcret_fcs_accrual_draft";
        // Switching on a null String throws a NullPointerException, so null is mapped to "" and
        // falls to default, keeping the preset fcs form. Example: "ccs" opens
        // tcret_ccs_accrual_draft, while null or an unknown type opens tcret_fcs_accrual_draft.
        switch (accrualDraftType == null ? "" : accrualDraftType) {
            case "fcs":
                formId = "tcret_fcs_accrual_draft";
                break;

            case "cztdsys":
                formId = "tcret_fcs_accrual_draft";
                break;

            case "yhs":
                formId = "tcret_yhs_acccrual";
                break;

            case "hjbhs":
                formId = "tcret_hbs_accrual_draft";
                break;

            case "ccs":
                formId = "tcret_ccs_accrual_draft";
                break;
            default:
                break;
        }
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setCustomParams(customParams);
        // Opens the record itself by its primary key, in edit status, on a new main tab.
        billShowParameter.setPkId(dynamicObject.getPkValue());
        billShowParameter.setStatus(OperationStatus.EDIT);
        billShowParameter.setFormId(formId);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return billShowParameter;
    }

}

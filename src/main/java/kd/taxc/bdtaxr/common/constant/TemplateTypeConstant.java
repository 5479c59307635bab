/*
 * Defines the string codes for report and draft template types and builds, once when the class is
 * loaded, the lookup tables that relate them. Static blocks fill insertion-ordered maps in textual
 * order. DRAFT_TEMPLATE_MAP groups draft codes under a filing key. MAP and NSRTYPEMAP give codes
 * labels fetched through ResManager.loadKDString. FINANCE_MAP pairs statement codes with a second
 * identifier, and TYPE_MAP groups codes under a category key. getTypeByValue and
 * getDraftTypeByDraftTemplateType reverse the two grouping maps by linear search, returning the
 * first key whose array holds the given code.
 */
package kd.taxc.bdtaxr.common.constant;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 模板类型常量类
 */
public class TemplateTypeConstant {

    // 增值税底稿类型
    // 一般纳税人 
    public static final String ZZSYBNSR="zzsybnsr";
    /**
     * DRAFT_ZZSYBNSR and its _SJJT twin both sit in the "zzs" array of DRAFT_TEMPLATE_MAP and read
     * the same NSRTYPEMAP resource key TemplateTypeConstant_90, while MAP gives them separate keys
     * _1 and _91, so the two maps show them differently.
     */
    public static final String DRAFT_ZZSYBNSR = "draft_zzsybnsr";
    /**
     * Each String here is a compile-time constant, so Java copies its value into every class that
     * uses it; after a value changes, those classes keep the old string until recompiled. All
     * lookups in this class compare with equals, so spelling and case must match exactly.
     */
    public static final String DRAFT_ZZSYBNSR_SJJT = "draft_zzsybnsr_sjjt";
    // 小规模纳税人
    public static final String DRAFT_ZZSXGMNSR = "draft_zzsxgmnsr";
    /**
     * DRAFT_ZZSXGMNSR_SJJT shares NSRTYPEMAP key TemplateTypeConstant_49 with DRAFT_ZZSXGMNSR, and
     * both resolve to "zzs" through getDraftTypeByDraftTemplateType; only the _SJJT code is in
     * TCVAT_SJJT_TYPES.
     */
    public static final String DRAFT_ZZSXGMNSR_SJJT = "draft_zzsxgmnsr_sjjt";
    // 一般纳税人汇总
    public static final String DRAFT_ZZSYBNSR_YBHZ = "draft_zzsybnsr_ybhz";
    /**
     * DRAFT_ZZSYBNSR_YBHZ_SJJT is in both TCVAT lists and in the "zzs" array of TYPE_MAP, so
     * getTypeByValue returns "zzs" for it; MAP labels it with key _100 against _60 for the plain
     * draft, while NSRTYPEMAP gives both key _101.
     */
    public static final String DRAFT_ZZSYBNSR_YBHZ_SJJT = "draft_zzsybnsr_ybhz_sjjt";
    // 一般企业汇总申报仅汇总
    public static final String DRAFT_ZZSYBNSR_HZ_ZJG = "draft_zzsybnsr_hz_zjg";
    /**
     * Both DRAFT_ZZSYBNSR_HZ_ZJG codes carry NSRTYPEMAP key TemplateTypeConstant_93, the key both
     * label maps also use for the filing code ZZSYBNSR_HZ_ZJG, so all three show the same text.
     */
    public static final String DRAFT_ZZSYBNSR_HZ_ZJG_SJJT = "draft_zzsybnsr_hz_zjg_sjjt";
    /**
     * DRAFT_ZZSYBNSR_HZ_FZJG is listed in the "zzs" draft group, so
     * getDraftTypeByDraftTemplateType maps it to "zzs".
     */
    public static final String DRAFT_ZZSYBNSR_HZ_FZJG = "draft_zzsybnsr_hz_fzjg";
    // 一般纳税人预征方式
    public static final String DRAFT_ZZSYBNSR_YZ_ZJG = "draft_zzsybnsr_yz_zjg";
    /**
     * The YZ draft codes and their _SJJT twins reuse label keys _79 and _80, the same keys that
     * label the filing codes ZZSYBNSR_YZ_ZJG and ZZSYBNSR_YZ_FZJG, so draft and filing codes
     * display identically.
     */
    public static final String DRAFT_ZZSYBNSR_YZ_ZJG_SJJT = "draft_zzsybnsr_yz_zjg_sjjt";
    public static final String DRAFT_ZZSYBNSR_YZ_FZJG = "draft_zzsybnsr_yz_fzjg";
    /**
     * DRAFT_ZZSYBNSR_YZ_FZJG_SJJT is the last element of the "zzs" draft array and is also a
     * member of TCVAT_HZ_SJJT_TYPES and TCVAT_SJJT_TYPES.
     */
    public static final String DRAFT_ZZSYBNSR_YZ_FZJG_SJJT = "draft_zzsybnsr_yz_fzjg_sjjt";
    
    // 增值税申报类型
    @Deprecated
    public static final String ZZSYBNSR_ZJG="zzsybnsr_zjg";
    /**
     * ZZSYBNSR_YBHZ gets different text in the two label maps: MAP uses key TemplateTypeConstant_4
     * and NSRTYPEMAP uses TemplateTypeConstant_50, so the getter a caller picks decides what is
     * shown.
     */
    public static final String ZZSYBNSR_YBHZ="zzsybnsr_ybhz";
    /**
     * ZZSYBNSR_HZ_ZJG is in the "zzs" array of TYPE_MAP, so getTypeByValue("zzsybnsr_hz_zjg")
     * returns "zzs".
     */
    public static final String ZZSYBNSR_HZ_ZJG = "zzsybnsr_hz_zjg";
    public static final String ZZSYBNSR_HZ_FZJG = "zzsybnsr_hz_fzjg";
    public static final String ZZSYBNSR_YBFZ="zzsybnsr_ybfz";
    @Deprecated
    public static final String ZZSYBNSR_FZJG="zzsybnsr_fzjg";
    /**
     * ZZSYBNSR_YZ_ZJG and ZZSYBNSR_YZ_FZJG carry the same label keys, _79 and _80, in MAP and in
     * NSRTYPEMAP.
     */
    public static final String ZZSYBNSR_YZ_ZJG = "zzsybnsr_yz_zjg";
    public static final String ZZSYBNSR_YZ_FZJG = "zzsybnsr_yz_fzjg";

    /**
     * ZZSXGMNSR and ZZSXGMNSRJIDU both belong to the "zzs" group of TYPE_MAP and use keys _6 and
     * _7 in both label maps.
     */
    public static final String ZZSXGMNSR="zzsxgmnsr";
    /**
     * ZZSTZ is the last code of the "zzs" array in TYPE_MAP; MAP labels it with key
     * TemplateTypeConstant_81.
     */
    public static final String ZZSTZ="zzstz";

    public static final String ZZSXGMNSRJIDU="zzsxgmnsrjidu";

    /**
     * The four account codes, with and without _SJJT, are all in the "zzs" array of TYPE_MAP and
     * are labelled in MAP with keys _29, _94, _30 and _95 in declaration order.
     */
    public static final String ZZSACCOUNT="zzsaccount";
    public static final String ZZSACCOUNT_SJJT="zzsaccount_sjjt";
    public static final String ZZSACCOUNTMONTH="zzsaccountmonth";
    public static final String ZZSACCOUNTMONTH_SJJT="zzsaccountmonth_sjjt";
    // 增值税预缴税款表
    public static final String ZZSYJSKB="zzsyjskb";
    // 核定所得税月报、预缴
    public static final String QYSDS_HDZS_YB = "qysds_hdzs_yb";
    /**
     * QYSDS_HDZS_JB and QYSDS_HDZS_NB are in the "qysds" group of TYPE_MAP; MAP shows them with
     * keys _12 and _13, while NSRTYPEMAP uses keys _54 and _55 with different text.
     */
    public static final String QYSDS_HDZS_JB = "qysds_hdzs_jb";
    // 核定所得税年报
    public static final String QYSDS_HDZS_NB = "qysds_hdzs_nb";

    public static final String QYSDSYB="qysdsyb";
    /**
     * QYSDSJB holds the same string as the "qysdsjb" key of DRAFT_TEMPLATE_MAP. So
     * getDraftTypeByDraftTemplateType(DRAFT_QYSDSJB) returns a value equal to this constant, and
     * getTypeByValue then maps that value to "qysds".
     */
    public static final String QYSDSJB="qysdsjb";
    /**
     * DRAFT_QYSDSJB is the sole member of the "qysdsjb" draft group; NSRTYPEMAP labels it with key
     * _9, the key MAP uses for QYSDSJB.
     */
    public static final String DRAFT_QYSDSJB="draft_qysdsjb";
    /**
     * QYSDSNB equals the "qysdsnb" draft key. NSRTYPEMAP labels it with key _52, while MAP uses
     * _10.
     */
    public static final String QYSDSNB="qysdsnb";
    /**
     * DRAFT_QYSDSNB is the sole member of the "qysdsnb" draft group, and NSRTYPEMAP gives it key
     * _10, the key MAP uses for QYSDSNB.
     */
    public static final String DRAFT_QYSDSNB="draft_qysdsnb";
    /**
     * QYSDSNB_FZJG and QYSDSNB_DG both belong to the "qysds" group of TYPE_MAP.
     */
    public static final String QYSDSNB_FZJG="qysdsnb_fzjg";
    public static final String QYSDSNB_DG="qysdsnb_dg";

    /**
     * These eight codes form the CWBB array of TYPE_MAP and are also the keys of FINANCE_MAP, in
     * the same order; the HB-prefixed four make up the second half of each.
     */
    public static final String XJLLB="xjllb";
    public static final String ZCFZB="zcfzb";
    public static final String LRB="lrb";
    public static final String SYZQYBDB="syzqybdb";
    public static final String HBXJLLB="hbxjllb";
    public static final String HBZCFZB="hbzcfzb";
    public static final String HBLRB="hblrb";
    public static final String HBSYZQYBDB="hbsyzqybdb";
    //千户集团报送清册
    public static final String QHJTBS_GBCW = "gbcw";
    /**
     * Together with QHJTBS itself, the QHJTBS_* values make up the QHJTBS group of TYPE_MAP, so
     * getTypeByValue("gbcw") returns "qhjtbs".
     */
    public static final String QHJTBS_HBCW = "hbcw";
    public static final String QHJTBS_MCXXB = "mcxxb";
    //重点税源报送企业信息表
    public static final String ZDSYBS_QYXXB = "zdsybsqyxxb";

    /**
     * The FR codes are upper case and matched case-sensitively. FR0001 to FR0004 and FR0011 form
     * the CWBS group of TYPE_MAP and carry labels in both label maps.
     */
    public static final String FR0001="FR0001";
    public static final String FR0002="FR0002";
    public static final String FR0003="FR0003";
    public static final String FR0004="FR0004";
    public static final String FR0005="FR0005";
    public static final String FR0006="FR0006";
    public static final String FR0007="FR0007";
    public static final String FR0008="FR0008";
    public static final String FR0009="FR0009";
    public static final String FR0010="FR0010";
    public static final String FR0011="FR0011";

    //附加税费申报表
    public static final String FJSF = "fjsf";

    //烟类消费税
    public static final String XFS = "xfs";
    /**
     * DRAFT_XFS reuses resource key TemplateTypeConstant_31 in both label maps, so it shows the
     * same text as XFS.
     */
    public static final String DRAFT_XFS = "draft_xfs";
    //卷烟批发消费税
    public static final String XFSJYPF = "xfsjypf";
    /**
     * XFSJYPF is grouped with XFS under the XFS key of TYPE_MAP, so getTypeByValue("xfsjypf")
     * returns "xfs"; DRAFT_XFSJYPF shares key _32 with it in both label maps.
     */
    public static final String DRAFT_XFSJYPF = "draft_xfsjypf";
    public static final String XFSJL ="xfsjl";
    public static final String XFSCPY = "xfscpy";
    public static final String XFSXQC = "xfsxqc";
    public static final String XFSDC = "xfsdc";
    public static final String XFSTL = "xfstl";
    public static final String XFSQT = "xfsqt";

    //环境保护税
    public static final String TCEPT = "tcept";
    //车船税
    public static final String TCVVT = "tcvvt";
    //烟叶税
    public static final String YYS = "yys";
    //资源税
    public static final String TCRT = "tcrt";
    //印花税
    public static final String YHS = "yhs";
    /**
     * DRAFT_YHS is labelled only in NSRTYPEMAP, where it shares key _21 with YHS.
     */
    public static final String DRAFT_YHS="draft_yhs";
    //房产税
    public static final String FCS = "fcs";
    //房产税从价计征
    public static final String FCS_PRICE = "fcsprice";
	//房产税从租计征
	public static final String FCS_HIRE = "fcshire";

    //城镇土地使用税
    public static final String CZTDSYS = "cztdsys";
    //房产和城镇土地使用税
    public static final String FCSCZTDSYS = "fcscztdsys";

    //财务报表
    public static final String CWBB = "cwbb";
    /**
     * CWBS groups the FR codes in TYPE_MAP, while CWBB groups the eight statement codes that
     * FINANCE_MAP also lists.
     */
    public static final String CWBS = "cwbs";
    //千户集团报送
    public static final String QHJTBS = "qhjtbs";
    //重点税源报送
    private static final String ZDSYBS = "zdsybs";
    //财产行为税
    public static final String CCXWS= "ccxws";
    //其他税费
    public static final String QTSF= "qtsf";
    //土地增值税
    public static final String LAT = "lat";
    //预缴税源
    public static final String LATYJ = "latyj";
    //清算税源
    public static final String LATQS = "latqs";
    //尾盘税源
    public static final String LATWP = "latwp";

    //水资源税
    public static final String TCWAT = "tcwat";
    /**
     * The TCWAT_DECLARE_* values do not contain the TCWAT string. They are grouped under the
     * "tcwat" key of TYPE_MAP, and both are in DECLARE_TWO_TYPE.
     */
    public static final String TCWAT_DECLARE_A = "szys_a";
    public static final String TCWAT_DECLARE_B = "szys_b";

    //车辆购置税
    public static final String TVPT = "tvpt";

    //出口退税
    public static final String DRAWBACK = "drawback";

    /**
     * ETRSCSUM is grouped with DRAWBACK under the "drawback" key of TYPE_MAP.
     */
    public static final String ETRSCSUM = "etrscsum";
    /**
     * Within this class, TCNFEP serves only as the TYPE_MAP key over DKDJ and KJQYSDS, so
     * getTypeByValue("dkdj") returns "tcnfep".
     */
    public static final String TCNFEP = "tcnfep";

    //代扣代缴
    public static final String DKDJ = "dkdj";
    //扣缴企业所得税
    public static final String KJQYSDS="kjqysds";

    //新加坡增值税
    public static final String SGP_VAT ="sgp_vat";

    //通用申报表(税费)
    public static final String QTSF_TYSBB="qtsf_tysbb";
    //非税收入通用申报表(qtsf_fsstysbb)
    public static final String QTSF_FSSTYSBB="qtsf_fsstysbb";
    //其他税费 - 通用模板
    public static final String QTSF_TY="qtsf_ty";

    //其他税费
    public static final String TOTF_WHSYJSF = "whsyjsf";
    /**
     * TOTF_TAXTYPE holds TOTF_GHJF, TOTF_SLJSJJ, TOTF_LJCLF, TOTF_WHSYJSF, TOTF_GHCBJ and
     * TOTF_DWFHF from this block, plus TOTF_CJRJYBZJ. Because it is built with Arrays.asList, it
     * is fixed-size: add or remove throws UnsupportedOperationException, while set works.
     * TOTF_WHSYJSF is also its own TYPE_MAP group and a DECLARE_TWO_TYPE member.
     */
    public static final String TOTF_GHJF = "ghjf";
    public static final String TOTF_SLJSJJ = "sljsjj";
    public static final String TOTF_LJCLF = "ljclf";
    public static final String TOTF_CZLJCLF = "czljclf";
    public static final String TOTF_DFSLJSJJ = "dfsljsjj";
    public static final String TOTF_GHCBJ = "ghcbj";
    public static final String TOTF_DWFHF = "dwfhf";

    /**
     * RDESD_HZ and RDESD_MX are upper-case values, so callers must pass them with the same case to
     * match.
     */
    public static final String RDESD_HZ = "HZB001";
    public static final String RDESD_MX = "MXB001";

    public static final String TCVAT_TAXREFUND = "tcvat_taxrefund";
    public static final String NCPDG = "ncpdg";
    //即征即退
    public static final String JZJT_TSJSDG = "jzjt_tsjsdg";
    /**
     * JZJT_TSSQB and JZJT_TSJSDG are labelled in NSRTYPEMAP with keys _104 and _105.
     */
    public static final String JZJT_TSSQB = "jzjt_tssqb";
    //残疾人就业保障金缴费申报表
    public static final String TOTF_CJRJYBZJ = "totf_cjrjybzj";
    //研发加计优惠明细表
    public static final String RDESD_YHMX ="rdesd_yhmx";
    //高新技术企业优惠明细表
    public static final String RDESD_GXQYYHMX = "rdesd_gxqyyhmx";
    //高新辅助账汇总表
    public static final String RDESD_HNTE_FZZHZ = "hnte_fzzhz";

    //千户集团报送
    public static final String QHJTYDBS = "qhjtydbs";
    /**
     * ZDSYBS_NEW is a TYPE_MAP key whose array holds ZDSYBS_YD and ZDSYBS_JD but not ZDSYBS_NEW
     * itself. So getTypeByValue("zdsybs_new") returns null, while getTypeByValue("zdsybs_yd")
     * returns "zdsybs_new".
     */
    public static final String ZDSYBS_NEW = "zdsybs_new";
    //重点税源报送(月度)
    public static final String ZDSYBS_YD = "zdsybs_yd";
    //重点税源报送(季度)
    public static final String ZDSYBS_JD = "zdsybs_jd";
    //所得税计提表单
    public static final String SDSJT_BD = "sdsjt_bd";
    /**
     * SDSJT_BD and SDSJT_JT share NSRTYPEMAP key _98, so both show the same text.
     */
    public static final String SDSJT_JT = "sdsjt_jt";
    //计提与申报表对比表单
    public static final String JTYSBBD_BD = "jtysbbd_bd";
    /**
     * JTYSBBD_BD and JTYSBBD_JT likewise share NSRTYPEMAP key _99.
     */
    public static final String JTYSBBD_JT = "jtysbbd_jt";
    //其他收入
    public static final String QTSF_QTSR = "qtsf_qtsr";
    public static final String QTSF_SLJSZXSR = "qtsf_sljszxsr";
    public static final String QTSF_JSXZSYXSFSR = "qtsf_jsxzsyxsfsr";
    //研发加计扣除
    public static final String RDESD = "rdesd";
    //research and development expenses super deduction 
    public static final String RDESD_FZZHZ = "rdesd_fzzhz";
    /**
     * RDESD_FZZHZ, RDESD_FZZ and RDESD_YHMXB make up the RDESD group of TYPE_MAP.
     */
    public static final String RDESD_FZZ = "rdesd_fzz";
    public static final String RDESD_YHMXB = "rdesd_yhmxb";
    
    /**
     * 境外
     */
    public static final String OVERSEAS_VAT="Overseas_VAT";
    /**
     * These values mix upper and lower case, and the map lookups and contains checks in this class
     * are all case-sensitive.
     */
    public static final String OVERSEAS_CIT="Overseas_CIT";
    public static final String USA_CIT="USA_CIT";
    public static final String OVERSEAS_VAT_RTA="Overseas_VAT_RTA";
    public static final String OVERSEAS_CIT_RTA="Overseas_CIT_RTA";
    public static final String USA_CIT_RTA="USA_CIT_RTA";
    
    /**
     * draft 模板对应正式的模板类型
     */
    private static final Map<String,String[]> DRAFT_TEMPLATE_MAP = new LinkedHashMap<String,String[]>();  
    
    static{
    	// This static block runs directly after the DRAFT_TEMPLATE_MAP declaration and before any
    	// field declared below it is initialized. The map assigns each draft code to a filing key,
    	// and getDraftTypeByDraftTemplateType searches it in reverse. Each draft code appears in
    	// exactly one array, so the result never depends on entry order. "zzs" is the same string
    	// as the first key of TYPE_MAP.
    	DRAFT_TEMPLATE_MAP.put("zzs", new String[] {
    			TemplateTypeConstant.DRAFT_ZZSYBNSR,TemplateTypeConstant.DRAFT_ZZSXGMNSR,TemplateTypeConstant.DRAFT_ZZSYBNSR_YBHZ,
    			TemplateTypeConstant.DRAFT_ZZSYBNSR_HZ_ZJG,TemplateTypeConstant.DRAFT_ZZSYBNSR_HZ_FZJG,TemplateTypeConstant.DRAFT_ZZSYBNSR_YZ_ZJG,
    			TemplateTypeConstant.DRAFT_ZZSYBNSR_YZ_FZJG,TemplateTypeConstant.DRAFT_ZZSYBNSR_SJJT,TemplateTypeConstant.DRAFT_ZZSXGMNSR_SJJT,
    			TemplateTypeConstant.DRAFT_ZZSYBNSR_YBHZ_SJJT,TemplateTypeConstant.DRAFT_ZZSYBNSR_HZ_ZJG_SJJT,TemplateTypeConstant.DRAFT_ZZSYBNSR_YZ_ZJG_SJJT,
    			TemplateTypeConstant.DRAFT_ZZSYBNSR_YZ_FZJG_SJJT});
    	// The qysdsjb and qysdsnb keys equal QYSDSJB and QYSDSNB, so the result of the draft
    	// lookup can be used directly as a filing code.
    	DRAFT_TEMPLATE_MAP.put("qysdsjb", new String[] {TemplateTypeConstant.DRAFT_QYSDSJB});
    	DRAFT_TEMPLATE_MAP.put("qysdsnb", new String[]{TemplateTypeConstant.DRAFT_QYSDSNB});
    }
    
    //	计提表单中的增值税汇总底稿类型
    public static final List<String> TCVAT_HZ_SJJT_TYPES = Lists.newArrayList(DRAFT_ZZSYBNSR_YZ_ZJG_SJJT, DRAFT_ZZSYBNSR_YZ_FZJG_SJJT, DRAFT_ZZSYBNSR_YBHZ_SJJT, DRAFT_ZZSYBNSR_HZ_ZJG_SJJT);
    
    //	计提表单中对应的增值税底稿类型
    public static final List<String> TCVAT_SJJT_TYPES = Lists.newArrayList(DRAFT_ZZSYBNSR_YZ_ZJG_SJJT, DRAFT_ZZSYBNSR_YZ_FZJG_SJJT, DRAFT_ZZSYBNSR_SJJT, 
    		DRAFT_ZZSXGMNSR_SJJT, DRAFT_ZZSYBNSR_YBHZ_SJJT, DRAFT_ZZSYBNSR_HZ_ZJG_SJJT);

    /**
     * 其他税费类型
     */
    public static final List<String> TOTF_TAXTYPE = Arrays.asList(new String[] { TemplateTypeConstant.TOTF_GHJF, TemplateTypeConstant.TOTF_SLJSJJ, TemplateTypeConstant.TOTF_LJCLF,
        TemplateTypeConstant.TOTF_WHSYJSF, TemplateTypeConstant.TOTF_GHCBJ, TemplateTypeConstant.TOTF_DWFHF, TOTF_CJRJYBZJ });

    // 模板类型
    private static final Map<String, String> MAP = new LinkedHashMap<String, String>();
    // 财报\附表类型
    private static final Map<String, String> FINANCE_MAP = new LinkedHashMap<String, String>();
    // 纳税人申报类型
    private static final Map<String, String> NSRTYPEMAP = new LinkedHashMap<String, String>();
    // 报表类型显示
    private static final Map<String, String[]> TYPE_MAP = new LinkedHashMap<String, String[]>();
    // 单一税额限制类型
    public static final List<String> SINGLE_TAXLIMIT_TYPE = new LinkedList<String>();
    // 多表申报类型
    public final static List<String> DECLARE_TWO_TYPE = Lists.newArrayList(CCXWS, TCWAT_DECLARE_A, TCWAT_DECLARE_B,QYSDSJB,DKDJ,KJQYSDS,
    					QTSF_TYSBB, QTSF_FSSTYSBB, TOTF_WHSYJSF);

    static {

        // SINGLE_TAXLIMIT_TYPE is a public, mutable LinkedList that receives its three codes here;
        // DKDJ and KJQYSDS are also in DECLARE_TWO_TYPE. This block and those after it must stay
        // below the declarations of the collections they fill. Static code runs top to bottom, and
        // a simple-name read of a static field above its declaration does not compile.
        SINGLE_TAXLIMIT_TYPE.add(TVPT);
        SINGLE_TAXLIMIT_TYPE.add(DKDJ);
        SINGLE_TAXLIMIT_TYPE.add(KJQYSDS);

        /*
         * 模板
         */
        // 增值税申报表
        MAP.put(ZZSYBNSR, ResManager.loadKDString("一般纳税人增值税及附加税费", "TemplateTypeConstant_0", "taxc-bdtaxr-common", new Object[0]));
        // MAP gives template codes a display label. Each value is fetched once, here, through
        // ResManager.loadKDString with a Chinese default text, a resource key and the resource
        // project, and getMap later returns those stored strings. Being a LinkedHashMap, it
        // iterates in this put order.
        MAP.put(DRAFT_ZZSYBNSR, ResManager.loadKDString("一般纳税人增值税底稿", "TemplateTypeConstant_1", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(DRAFT_ZZSYBNSR_SJJT, ResManager.loadKDString("一般纳税人计提增值税底稿", "TemplateTypeConstant_91", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(DRAFT_ZZSXGMNSR, ResManager.loadKDString("小规模纳税人增值税底稿", "TemplateTypeConstant_2", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(DRAFT_ZZSXGMNSR_SJJT, ResManager.loadKDString("小规模纳税人计提增值税底稿", "TemplateTypeConstant_92", "taxc-bdtaxr-common", new Object[0]));
        // The deprecated ZZSYBNSR_ZJG and ZZSYBNSR_FZJG are still labelled here and in NSRTYPEMAP,
        // with keys _3 and _5.
        MAP.put(ZZSYBNSR_ZJG, ResManager.loadKDString("一般纳税人总机构汇总申报", "TemplateTypeConstant_3", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(ZZSYBNSR_YBHZ, ResManager.loadKDString("一般纳税人总机构一般企业汇总申报", "TemplateTypeConstant_4", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(ZZSYBNSR_HZ_ZJG, ResManager.loadKDString("一般企业汇总申报仅汇总", "TemplateTypeConstant_93", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(ZZSYBNSR_FZJG, ResManager.loadKDString("一般纳税人分支机构汇总申报", "TemplateTypeConstant_5", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(ZZSYBNSR_YZ_ZJG, ResManager.loadKDString("一般企业汇总申报预征方式总机构", "TemplateTypeConstant_79", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(ZZSYBNSR_YZ_FZJG, ResManager.loadKDString("一般企业汇总申报预征方式分支机构", "TemplateTypeConstant_80", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(ZZSXGMNSR, ResManager.loadKDString("小规模增值税及附加税费", "TemplateTypeConstant_6", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(ZZSXGMNSRJIDU, ResManager.loadKDString("小规模增值税季度", "TemplateTypeConstant_7", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(ZZSTZ,ResManager.loadKDString("增值税台账", "TemplateTypeConstant_81", "taxc-bdtaxr-common", new Object[0]));
        // 企业所得税申报表
        MAP.put(QYSDSYB, ResManager.loadKDString("企业所得税月报", "TemplateTypeConstant_8", "taxc-bdtaxr-common", new Object[0]));
        // MAP labels QYSDSJB with key _9, whereas NSRTYPEMAP uses _51 for it and lends _9 to
        // DRAFT_QYSDSJB.
        MAP.put(QYSDSJB, ResManager.loadKDString("企业所得税预缴", "TemplateTypeConstant_9", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(QYSDSNB, ResManager.loadKDString("企业所得税年报", "TemplateTypeConstant_10", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(QYSDS_HDZS_YB, ResManager.loadKDString("核定所得税月报", "TemplateTypeConstant_11", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(QYSDS_HDZS_JB, ResManager.loadKDString("核定所得税预缴", "TemplateTypeConstant_12", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(QYSDS_HDZS_NB, ResManager.loadKDString("核定所得税年报", "TemplateTypeConstant_13", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(QYSDSNB_FZJG, ResManager.loadKDString("分支机构企业所得税年报", "TemplateTypeConstant_14", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(QYSDSNB_DG, ResManager.loadKDString("企业所得税年报底稿", "TemplateTypeConstant_15", "taxc-bdtaxr-common", new Object[0]));
        // 附加税费申报表
        MAP.put(FJSF, ResManager.loadKDString("附加税费", "TemplateTypeConstant_16", "taxc-bdtaxr-common", new Object[0]));
        // 车船税申报表
        MAP.put(TCVVT, ResManager.loadKDString("车船税", "TemplateTypeConstant_17", "taxc-bdtaxr-common", new Object[0]));
        // TVPT is labelled here with key _69; it is also its own single-code TYPE_MAP group and
        // one of the three SINGLE_TAXLIMIT_TYPE codes.
        MAP.put(TVPT, ResManager.loadKDString("车辆购置税", "TemplateTypeConstant_69", "taxc-bdtaxr-common", new Object[0]));
        // 资源税申报表
        MAP.put(TCRT, ResManager.loadKDString("资源税", "TemplateTypeConstant_18", "taxc-bdtaxr-common", new Object[0]));
        // 环境保护税申报表
        MAP.put(TCEPT, ResManager.loadKDString("环保税", "TemplateTypeConstant_19", "taxc-bdtaxr-common", new Object[0]));
        // 烟叶税
        MAP.put(YYS, ResManager.loadKDString("烟叶税", "TemplateTypeConstant_20", "taxc-bdtaxr-common", new Object[0]));
        // 印花税
        MAP.put(YHS, ResManager.loadKDString("印花税", "TemplateTypeConstant_21", "taxc-bdtaxr-common", new Object[0]));
        // 房产税
        MAP.put(FCS, ResManager.loadKDString("房产税", "TemplateTypeConstant_22", "taxc-bdtaxr-common", new Object[0]));
        // 城镇土地使用税
        MAP.put(CZTDSYS, ResManager.loadKDString("城镇土地使用税", "TemplateTypeConstant_23", "taxc-bdtaxr-common", new Object[0]));
        // 房产和城镇土地使用税
        MAP.put(FCSCZTDSYS, ResManager.loadKDString("房产和城镇土地使用税", "TemplateTypeConstant_24", "taxc-bdtaxr-common", new Object[0]));
        // 财务报表
        MAP.put(XJLLB, ResManager.loadKDString("现金流量表", "TemplateTypeConstant_25", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(ZCFZB, ResManager.loadKDString("资产负债表", "TemplateTypeConstant_26", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(LRB, ResManager.loadKDString("利润表", "TemplateTypeConstant_27", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(SYZQYBDB, ResManager.loadKDString("所有者权益变动表", "TemplateTypeConstant_28", "taxc-bdtaxr-common", new Object[0]));
        // 增值税台账
        MAP.put(ZZSACCOUNT, ResManager.loadKDString("增值税纳税申报季度台账", "TemplateTypeConstant_29", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(ZZSACCOUNT_SJJT, ResManager.loadKDString("增值税计提纳税申报季度台账", "TemplateTypeConstant_94", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(ZZSACCOUNTMONTH, ResManager.loadKDString("增值税纳税申报月度台账", "TemplateTypeConstant_30", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(ZZSACCOUNTMONTH_SJJT, ResManager.loadKDString("增值税计提纳税申报月度台账", "TemplateTypeConstant_95", "taxc-bdtaxr-common", new Object[0]));
        //烟类消费税
        MAP.put(XFS, ResManager.loadKDString("烟类消费税", "TemplateTypeConstant_31", "taxc-bdtaxr-common", new Object[0]));
        // Reusing resource key _31 for DRAFT_XFS keeps its text identical to XFS; a separate key
        // would let the two labels differ.
        MAP.put(DRAFT_XFS, ResManager.loadKDString("烟类消费税", "TemplateTypeConstant_31", "taxc-bdtaxr-common", new Object[0]));
        //卷烟批发消费税
        MAP.put(XFSJYPF, ResManager.loadKDString("卷烟批发消费税", "TemplateTypeConstant_32", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(DRAFT_XFSJYPF, ResManager.loadKDString("卷烟批发消费税", "TemplateTypeConstant_32", "taxc-bdtaxr-common", new Object[0]));
        // 财务报表
        MAP.put(FR0001, ResManager.loadKDString("一般企业_未执行", "TemplateTypeConstant_62", "taxc-bdtaxr-common", new Object[0]));
        // MAP uses the keys _62 and _63 for FR0001 and FR0002, while NSRTYPEMAP uses _102 and
        // _103. FR0003, FR0004 and FR0011 share keys _64, _65 and _89 in both maps.
        MAP.put(FR0002, ResManager.loadKDString("一般企业_已执行", "TemplateTypeConstant_63", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(FR0003, ResManager.loadKDString("小企业会计准则", "TemplateTypeConstant_64", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(FR0004, ResManager.loadKDString("企业会计制度", "TemplateTypeConstant_65", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(FR0011, ResManager.loadKDString("金融企业会计准则", "TemplateTypeConstant_89", "taxc-bdtaxr-common", new Object[0]));
        // 合并财报
        MAP.put(HBXJLLB, ResManager.loadKDString("合并现金流量表", "TemplateTypeConstant_39", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(HBZCFZB, ResManager.loadKDString("合并资产负债表", "TemplateTypeConstant_40", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(HBLRB, ResManager.loadKDString("合并利润表", "TemplateTypeConstant_41", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(HBSYZQYBDB, ResManager.loadKDString("合并所有者权益变动表", "TemplateTypeConstant_42", "taxc-bdtaxr-common", new Object[0]));       
        // 千户+报送清册
        MAP.put(QHJTBS_GBCW, ResManager.loadKDString("千户报表-个别财务报表", "TemplateTypeConstant_43", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(QHJTBS_HBCW, ResManager.loadKDString("千户报表-合并财务报表", "TemplateTypeConstant_44", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(QHJTBS_MCXXB, ResManager.loadKDString("千户集团名册信息表", "TemplateTypeConstant_45", "taxc-bdtaxr-common", new Object[0]));
        // QHJTBS and QHJTYDBS both use key _46 here and so show the same label; NSRTYPEMAP gives
        // QHJTBS key _58 instead.
        MAP.put(QHJTBS, ResManager.loadKDString("千户集团报送", "TemplateTypeConstant_46", "taxc-bdtaxr-common", new Object[0]));
        // 重点税源企业信息表
        MAP.put(ZDSYBS_QYXXB, ResManager.loadKDString("重点税源企业基本信息表", "TemplateTypeConstant_47", "taxc-bdtaxr-common", new Object[0]));
        // 增值税预缴税款表
        MAP.put(ZZSYJSKB, ResManager.loadKDString("增值税预缴税款表", "TemplateTypeConstant_48", "taxc-bdtaxr-common", new Object[0]));
        //汇总一般企业增值税底稿
        MAP.put(DRAFT_ZZSYBNSR_YBHZ, ResManager.loadKDString("汇总一般企业增值税底稿", "TemplateTypeConstant_60", "taxc-bdtaxr-common", new Object[0]));
        MAP.put(DRAFT_ZZSYBNSR_YBHZ_SJJT, ResManager.loadKDString("汇总一般企业计提增值税底稿", "TemplateTypeConstant_100", "taxc-bdtaxr-common", new Object[0]));
      //财产行为税
      MAP.put(CCXWS, ResManager.loadKDString("财产行为税", "TemplateTypeConstant_61", "taxc-bdtaxr-common", new Object[0]));
      //LAT 土地增值税
      MAP.put(LATYJ, ResManager.loadKDString("土地增值税预缴税源","TemplateTypeConstant_83", "taxc-bdtaxr-common", new Object[0]));
      // LATYJ, LATQS and LATWP form the LAT group of TYPE_MAP, so getTypeByValue("latqs") returns
      // "lat".
      MAP.put(LATQS, ResManager.loadKDString("土地增值税清算税源","TemplateTypeConstant_85", "taxc-bdtaxr-common", new Object[0]));
      MAP.put(LATWP, ResManager.loadKDString("土地增值税尾盘税源","TemplateTypeConstant_84", "taxc-bdtaxr-common", new Object[0]));
      //水资源税
      MAP.put(TCWAT, ResManager.loadKDString("水资源税","TemplateTypeConstant_66", "taxc-bdtaxr-common", new Object[0]));
      // TCWAT itself has a label (key _66), though the "tcwat" entry of TYPE_MAP lists only the
      // two declaration codes.
      MAP.put(TCWAT_DECLARE_A, ResManager.loadKDString("水资源税纳税申报表A", "TemplateTypeConstant_67", "taxc-bdtaxr-common", new Object[0]));
      MAP.put(TCWAT_DECLARE_B, ResManager.loadKDString("水资源税纳税申报表B", "TemplateTypeConstant_68", "taxc-bdtaxr-common", new Object[0]));
      //出口退税
      MAP.put(DRAWBACK, ResManager.loadKDString("出口退税", "TemplateTypeConstant_70", "taxc-bdtaxr-common", new Object[0]));
      //代扣代缴
      MAP.put(DKDJ, ResManager.loadKDString("代扣代缴", "TemplateTypeConstant_71", "taxc-bdtaxr-common", new Object[0]));
      // DKDJ and KJQYSDS are grouped under TCNFEP in TYPE_MAP and appear in both
      // SINGLE_TAXLIMIT_TYPE and DECLARE_TWO_TYPE.
      MAP.put(KJQYSDS, ResManager.loadKDString("扣缴企业所得税", "TemplateTypeConstant_72", "taxc-bdtaxr-common", new Object[0]));
      //新加坡增值税
      MAP.put(SGP_VAT, ResManager.loadKDString("新加坡增值税", "TemplateTypeConstant_73", "taxc-bdtaxr-common", new Object[0]));
      //文化事业费
      MAP.put(TOTF_WHSYJSF, ResManager.loadKDString("文化事业建设费", "TemplateTypeConstant_76", "taxc-bdtaxr-common", new Object[0]));
      //其他税费
      MAP.put(QTSF_TYSBB, ResManager.loadKDString("通用申报表（税及附征税费）", "TemplateTypeConstant_74", "taxc-bdtaxr-common", new Object[0]));
      //非税收入通用申报表
      MAP.put(QTSF_FSSTYSBB, ResManager.loadKDString("非税收入通用申报表", "TemplateTypeConstant_75", "taxc-bdtaxr-common", new Object[0]));
      //生产企业出口退税汇总
      MAP.put(ETRSCSUM, ResManager.loadKDString("生产企业出口退税汇总", "TemplateTypeConstant_78", "taxc-bdtaxr-common", new Object[0]));
      //千户集团报送
      MAP.put(QHJTYDBS, ResManager.loadKDString("千户集团报送", "TemplateTypeConstant_46", "taxc-bdtaxr-common", new Object[0]));
      // ZDSYBS_YD and ZDSYBS_JD carry keys _96 and _97 in both label maps.
      MAP.put(ZDSYBS_YD, ResManager.loadKDString("重点税源报送(月度)", "TemplateTypeConstant_96", "taxc-bdtaxr-common", new Object[0]));
      MAP.put(ZDSYBS_JD, ResManager.loadKDString("重点税源报送(季度)", "TemplateTypeConstant_97", "taxc-bdtaxr-common", new Object[0]));
    }

    /*
     * 财报\附表类型
     */
    static {
        // FINANCE_MAP pairs each of the eight statement codes with a second identifier string,
        // stored exactly as written. Its keys match the CWBB array of TYPE_MAP entry for entry.
        FINANCE_MAP.put(XJLLB, "tdm_finance_xjllb");
        FINANCE_MAP.put(ZCFZB, "tdm_finance_zcfzb");
        FINANCE_MAP.put(LRB, "tdm_finance_lrb");
        FINANCE_MAP.put(SYZQYBDB, "tdm_fanance_qybdb");
        FINANCE_MAP.put(HBXJLLB, "tdm_finance_hbxjllb");
        FINANCE_MAP.put(HBZCFZB, "tdm_finance_hbzcfzb");
        FINANCE_MAP.put(HBLRB, "tdm_finance_hblrb");
        FINANCE_MAP.put(HBSYZQYBDB, "tdm_fanance_hbqybdb");
    }

    /*
     * 纳税人申报类型
     */
    static {
    	//增值税
    	NSRTYPEMAP.put(DRAFT_ZZSYBNSR, ResManager.loadKDString("一般纳税人增值税", "TemplateTypeConstant_90", "taxc-bdtaxr-common", new Object[0])); 
    	// NSRTYPEMAP holds a second set of labels, resolved once during class initialization. It
    	// covers codes MAP lacks, such as the accrual codes and the _SJJT draft twins. Each draft
    	// twin reuses one resource key with its plain draft code, so DRAFT_ZZSYBNSR and
    	// DRAFT_ZZSYBNSR_SJJT both read key _90.
    	NSRTYPEMAP.put(DRAFT_ZZSYBNSR_SJJT, ResManager.loadKDString("一般纳税人增值税", "TemplateTypeConstant_90", "taxc-bdtaxr-common", new Object[0]));
    	NSRTYPEMAP.put(ZZSYJSKB, ResManager.loadKDString("增值税预缴税款表", "TemplateTypeConstant_48", "taxc-bdtaxr-common", new Object[0])); 
    	NSRTYPEMAP.put(DRAFT_ZZSXGMNSR, ResManager.loadKDString("小规模纳税人增值税", "TemplateTypeConstant_49", "taxc-bdtaxr-common", new Object[0])); 
    	NSRTYPEMAP.put(DRAFT_ZZSXGMNSR_SJJT, ResManager.loadKDString("小规模纳税人增值税", "TemplateTypeConstant_49", "taxc-bdtaxr-common", new Object[0])); 
    	NSRTYPEMAP.put(DRAFT_ZZSYBNSR_YBHZ, ResManager.loadKDString("汇总一般企业增值税", "TemplateTypeConstant_101", "taxc-bdtaxr-common", new Object[0]));
    	NSRTYPEMAP.put(DRAFT_ZZSYBNSR_YBHZ_SJJT, ResManager.loadKDString("汇总一般企业增值税", "TemplateTypeConstant_101", "taxc-bdtaxr-common", new Object[0]));
    	NSRTYPEMAP.put(DRAFT_ZZSYBNSR_HZ_ZJG, ResManager.loadKDString("一般企业汇总申报仅汇总", "TemplateTypeConstant_93", "taxc-bdtaxr-common", new Object[0]));
    	NSRTYPEMAP.put(DRAFT_ZZSYBNSR_HZ_ZJG_SJJT, ResManager.loadKDString("一般企业汇总申报仅汇总", "TemplateTypeConstant_93", "taxc-bdtaxr-common", new Object[0]));
    	//企业所得税
    	//申报表
    	NSRTYPEMAP.put(DRAFT_QYSDSJB, ResManager.loadKDString("企业所得税预缴", "TemplateTypeConstant_9", "taxc-bdtaxr-common", new Object[0])); 
        // Put order sets iteration order, so these VAT draft entries follow DRAFT_QYSDSJB when the
        // map is walked.
        NSRTYPEMAP.put(DRAFT_ZZSYBNSR_YZ_ZJG, ResManager.loadKDString("一般企业汇总申报预征方式总机构", "TemplateTypeConstant_79", "taxc-bdtaxr-common", new Object[0]));
    	NSRTYPEMAP.put(DRAFT_ZZSYBNSR_YZ_ZJG_SJJT, ResManager.loadKDString("一般企业汇总申报预征方式总机构", "TemplateTypeConstant_79", "taxc-bdtaxr-common", new Object[0]));
    	NSRTYPEMAP.put(DRAFT_ZZSYBNSR_YZ_FZJG, ResManager.loadKDString("一般企业汇总申报预征方式分支机构", "TemplateTypeConstant_80", "taxc-bdtaxr-common", new Object[0]));
    	NSRTYPEMAP.put(DRAFT_ZZSYBNSR_YZ_FZJG_SJJT, ResManager.loadKDString("一般企业汇总申报预征方式分支机构", "TemplateTypeConstant_80", "taxc-bdtaxr-common", new Object[0]));
    	NSRTYPEMAP.put(DRAFT_QYSDSNB, ResManager.loadKDString("企业所得税年报", "TemplateTypeConstant_10", "taxc-bdtaxr-common", new Object[0])); 
    	
        // 增值税申报表
    	NSRTYPEMAP.put(ZZSYBNSR, ResManager.loadKDString("一般纳税人增值税及附加税费", "TemplateTypeConstant_0", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(ZZSYBNSR_ZJG, ResManager.loadKDString("一般纳税人总机构汇总申报", "TemplateTypeConstant_3", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(ZZSYBNSR_YBHZ, ResManager.loadKDString("一般企业汇总申报（一般纳税人总机构）", "TemplateTypeConstant_50", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(ZZSYBNSR_HZ_ZJG, ResManager.loadKDString("一般企业汇总申报仅汇总", "TemplateTypeConstant_93", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(ZZSYBNSR_FZJG, ResManager.loadKDString("一般纳税人分支机构汇总申报", "TemplateTypeConstant_5", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(ZZSYBNSR_YZ_ZJG, ResManager.loadKDString("一般企业汇总申报预征方式总机构", "TemplateTypeConstant_79", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(ZZSYBNSR_YZ_FZJG, ResManager.loadKDString("一般企业汇总申报预征方式分支机构", "TemplateTypeConstant_80", "taxc-bdtaxr-common", new Object[0]));
        
        NSRTYPEMAP.put(ZZSXGMNSR, ResManager.loadKDString("小规模增值税及附加税费", "TemplateTypeConstant_6", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(ZZSXGMNSRJIDU, ResManager.loadKDString("小规模增值税季度", "TemplateTypeConstant_7", "taxc-bdtaxr-common", new Object[0]));
        
        // 企业所得税申报表
        NSRTYPEMAP.put(QYSDSJB, ResManager.loadKDString("预缴申报", "TemplateTypeConstant_51", "taxc-bdtaxr-common", new Object[0]));
        // QYSDSNB reads key _52 here, not MAP's _10, and QYSDSNB_FZJG gets _53.
        NSRTYPEMAP.put(QYSDSNB, ResManager.loadKDString("汇算清缴", "TemplateTypeConstant_52", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(QYSDSNB_FZJG, ResManager.loadKDString("分支机构汇算清缴", "TemplateTypeConstant_53", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(QYSDS_HDZS_JB, ResManager.loadKDString("核定预缴申报", "TemplateTypeConstant_54", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(QYSDS_HDZS_NB, ResManager.loadKDString("核定汇算清缴", "TemplateTypeConstant_55", "taxc-bdtaxr-common", new Object[0]));
        //消费税
        NSRTYPEMAP.put(XFS, ResManager.loadKDString("烟类消费税", "TemplateTypeConstant_31", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(DRAFT_XFS, ResManager.loadKDString("烟类消费税", "TemplateTypeConstant_31", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(XFSJYPF, ResManager.loadKDString("卷烟批发消费税", "TemplateTypeConstant_32", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(DRAFT_XFSJYPF, ResManager.loadKDString("卷烟批发消费税", "TemplateTypeConstant_32", "taxc-bdtaxr-common", new Object[0]));
     // 附加税费申报表
        NSRTYPEMAP.put(FJSF, ResManager.loadKDString("附加税费", "TemplateTypeConstant_16", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(TCVVT, ResManager.loadKDString("车船税", "TemplateTypeConstant_17", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(TCRT, ResManager.loadKDString("资源税", "TemplateTypeConstant_18", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(TCEPT, ResManager.loadKDString("环保税", "TemplateTypeConstant_19", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(YYS, ResManager.loadKDString("烟叶税", "TemplateTypeConstant_20", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(YHS, ResManager.loadKDString("印花税", "TemplateTypeConstant_21", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(DRAFT_YHS, ResManager.loadKDString("印花税", "TemplateTypeConstant_21", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(FCS, ResManager.loadKDString("房产税", "TemplateTypeConstant_22", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(CZTDSYS, ResManager.loadKDString("城镇土地使用税", "TemplateTypeConstant_23", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(FCSCZTDSYS, ResManager.loadKDString("房产和城镇土地使用税", "TemplateTypeConstant_24", "taxc-bdtaxr-common", new Object[0]));
        // FCS_PRICE and FCS_HIRE are labelled only in this map, with keys _56 and _57.
        NSRTYPEMAP.put(FCS_PRICE, ResManager.loadKDString("从价计征房产税", "TemplateTypeConstant_56", "taxc-bdtaxr-common", new Object[0]));
		NSRTYPEMAP.put(FCS_HIRE, ResManager.loadKDString("从租计征房产税", "TemplateTypeConstant_57", "taxc-bdtaxr-common", new Object[0]));
        //财务报表
        NSRTYPEMAP.put(XJLLB, ResManager.loadKDString("现金流量表", "TemplateTypeConstant_25", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(ZCFZB, ResManager.loadKDString("资产负债表", "TemplateTypeConstant_26", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(LRB, ResManager.loadKDString("利润表", "TemplateTypeConstant_27", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(SYZQYBDB, ResManager.loadKDString("所有者权益变动表", "TemplateTypeConstant_28", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(HBXJLLB, ResManager.loadKDString("合并现金流量表", "TemplateTypeConstant_39", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(HBZCFZB, ResManager.loadKDString("合并资产负债表", "TemplateTypeConstant_40", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(HBLRB, ResManager.loadKDString("合并利润表", "TemplateTypeConstant_41", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(HBSYZQYBDB, ResManager.loadKDString("合并所有者权益变动表", "TemplateTypeConstant_42", "taxc-bdtaxr-common", new Object[0]));       
        // 千户+报送清册
        NSRTYPEMAP.put(QHJTBS_GBCW, ResManager.loadKDString("千户报表-个别财务报表", "TemplateTypeConstant_43", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(QHJTBS_HBCW, ResManager.loadKDString("千户报表-合并财务报表", "TemplateTypeConstant_44", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(QHJTBS_MCXXB, ResManager.loadKDString("千户集团名册信息表", "TemplateTypeConstant_45", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(QHJTBS, ResManager.loadKDString("千户集团", "TemplateTypeConstant_58", "taxc-bdtaxr-common", new Object[0]));
        // 重点税源
        NSRTYPEMAP.put(ZDSYBS_QYXXB, ResManager.loadKDString("重点税源", "TemplateTypeConstant_59", "taxc-bdtaxr-common", new Object[0]));
        // CCXWS uses key _61 in both label maps; it is also its own TYPE_MAP group and a
        // DECLARE_TWO_TYPE member.
        NSRTYPEMAP.put(CCXWS, ResManager.loadKDString("财产行为税", "TemplateTypeConstant_61", "taxc-bdtaxr-common", new Object[0]));
        //LAT 土地增值税
        NSRTYPEMAP.put(LATYJ, ResManager.loadKDString("土地增值税预缴税源","TemplateTypeConstant_83", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(LATQS, ResManager.loadKDString("土地增值税清算税源","TemplateTypeConstant_85", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(LATWP, ResManager.loadKDString("土地增值税尾盘税源","TemplateTypeConstant_84", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(TCWAT, ResManager.loadKDString("水资源税", "TemplateTypeConstant_66", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(TCWAT_DECLARE_A, ResManager.loadKDString("水资源税纳税申报表A", "TemplateTypeConstant_67", "taxc-bdtaxr-common", new Object[0]));
      NSRTYPEMAP.put(TCWAT_DECLARE_B, ResManager.loadKDString("水资源税纳税申报表B", "TemplateTypeConstant_68", "taxc-bdtaxr-common", new Object[0]));
      NSRTYPEMAP.put(TVPT, ResManager.loadKDString("车辆购置税", "TemplateTypeConstant_69", "taxc-bdtaxr-common", new Object[0]));
        //出口退税
        NSRTYPEMAP.put(DRAWBACK, ResManager.loadKDString("出口退税", "TemplateTypeConstant_70", "taxc-bdtaxr-common", new Object[0]));
        //代扣代缴
        NSRTYPEMAP.put(DKDJ, ResManager.loadKDString("代扣代缴", "TemplateTypeConstant_71", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(KJQYSDS, ResManager.loadKDString("扣缴企业所得税", "TemplateTypeConstant_72", "taxc-bdtaxr-common", new Object[0]));
        //新加坡增值税
        NSRTYPEMAP.put(SGP_VAT, ResManager.loadKDString("新加坡增值税", "TemplateTypeConstant_73", "taxc-bdtaxr-common", new Object[0]));
        //其他税费
        NSRTYPEMAP.put(QTSF_TYSBB, ResManager.loadKDString("通用申报表（税及附征税费）", "TemplateTypeConstant_74", "taxc-bdtaxr-common", new Object[0]));
        //非税收入通用申报表
        NSRTYPEMAP.put(QTSF_FSSTYSBB, ResManager.loadKDString("非税收入通用申报表", "TemplateTypeConstant_75", "taxc-bdtaxr-common", new Object[0]));
        //文化事业费
        NSRTYPEMAP.put(TOTF_WHSYJSF, ResManager.loadKDString("文化事业建设费", "TemplateTypeConstant_76", "taxc-bdtaxr-common", new Object[0]));
        //生产企业出口退税汇总
        NSRTYPEMAP.put(ETRSCSUM, ResManager.loadKDString("生产企业出口退税汇总", "TemplateTypeConstant_78", "taxc-bdtaxr-common", new Object[0]));
        //千户集团报送
        NSRTYPEMAP.put(QHJTYDBS, ResManager.loadKDString("千户集团报送", "TemplateTypeConstant_46", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(ZDSYBS_YD, ResManager.loadKDString("重点税源报送(月度)", "TemplateTypeConstant_96", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(ZDSYBS_JD, ResManager.loadKDString("重点税源报送(季度)", "TemplateTypeConstant_97", "taxc-bdtaxr-common", new Object[0]));
        //计提
        NSRTYPEMAP.put(SDSJT_BD, ResManager.loadKDString("所得税计提", "TemplateTypeConstant_98", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(SDSJT_JT, ResManager.loadKDString("所得税计提", "TemplateTypeConstant_98", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(JTYSBBD_BD, ResManager.loadKDString("计提与申报比对", "TemplateTypeConstant_99", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(JTYSBBD_JT, ResManager.loadKDString("计提与申报比对", "TemplateTypeConstant_99", "taxc-bdtaxr-common", new Object[0]));
        /*
         * 财务报表
         */
        NSRTYPEMAP.put(FR0001, ResManager.loadKDString("一般企业会计准则（未执行）", "TemplateTypeConstant_102", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(FR0002, ResManager.loadKDString("一般企业会计准则（已执行）", "TemplateTypeConstant_103", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(FR0003, ResManager.loadKDString("小企业会计准则", "TemplateTypeConstant_64", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(FR0004, ResManager.loadKDString("企业会计制度", "TemplateTypeConstant_65", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(FR0011, ResManager.loadKDString("金融企业会计准则", "TemplateTypeConstant_89", "taxc-bdtaxr-common", new Object[0]));
        // RDESD_YHMX is a different string from RDESD_YHMXB, which TYPE_MAP groups under RDESD;
        // only RDESD_YHMX has a label here.
        NSRTYPEMAP.put(RDESD_YHMX, ResManager.loadKDString("研发加计优惠明细表", "TemplateTypeConstant_82", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(TOTF_CJRJYBZJ, ResManager.loadKDString("残疾人就业保障金缴费申报表", "TemplateTypeConstant_86", "taxc-bdtaxr-common", new Object[0]));
        NSRTYPEMAP.put(JZJT_TSSQB, ResManager.loadKDString("即征即退_退税申请表", "TemplateTypeConstant_104", "taxc-bdtaxr-common", new Object[0]));   
        NSRTYPEMAP.put(JZJT_TSJSDG, ResManager.loadKDString("即征即退_退税计算底稿", "TemplateTypeConstant_105", "taxc-bdtaxr-common", new Object[0]));		
        //高新辅助账汇总
        NSRTYPEMAP.put(RDESD_HNTE_FZZHZ, ResManager.loadKDString("高新辅助账汇总表", "TemplateTypeConstant_87", "taxc-bdtaxr-common", new Object[0]));
        //高新技术企业优惠明细表
        NSRTYPEMAP.put(RDESD_GXQYYHMX, ResManager.loadKDString("高新技术企业优惠明细表", "TemplateTypeConstant_88", "taxc-bdtaxr-common", new Object[0]));
    }

    // 模板对应模板类类型
    static {
        /**
         * key:模板类型
         * value:表单类型
         */
        TYPE_MAP.put("zzs", new String[] {ZZSYBNSR, DRAFT_ZZSYBNSR, DRAFT_ZZSYBNSR_SJJT, DRAFT_ZZSXGMNSR, DRAFT_ZZSXGMNSR_SJJT, DRAFT_ZZSYBNSR_YBHZ,ZZSYBNSR_HZ_ZJG,
                DRAFT_ZZSYBNSR_YBHZ_SJJT, ZZSXGMNSR, ZZSXGMNSRJIDU, ZZSACCOUNT, ZZSACCOUNT_SJJT, ZZSACCOUNTMONTH, ZZSACCOUNTMONTH_SJJT, ZZSYJSKB, ZZSYBNSR_ZJG, ZZSYBNSR_YBHZ, ZZSYBNSR_FZJG, ZZSYBNSR_YZ_ZJG,
                ZZSYBNSR_YZ_FZJG, ZZSTZ});
        
        // TYPE_MAP maps a category key to the codes it contains, and getTypeByValue walks it in
        // this insertion order. A key may be missing from its own array, as with LAT and TCWAT,
        // and a code may sit in several arrays, in which case the earliest entry wins. The "zzs"
        // and "qysds" keys are plain literals with no constant.
        TYPE_MAP.put("qysds", new String[] {QYSDSJB, QYSDSNB, QYSDSNB_FZJG, QYSDSNB_DG, QYSDS_HDZS_JB, QYSDS_HDZS_NB});
       
        // Most remaining tax codes form single-element groups keyed by the code itself, so
        // getTypeByValue("yhs") returns "yhs".
        TYPE_MAP.put(YHS, new String[] {YHS});
        TYPE_MAP.put(FJSF, new String[] {FJSF});
        // FCS lists CZTDSYS and FCSCZTDSYS as well as itself, and it is put before the single-code
        // entries on the next two lines. So getTypeByValue("cztdsys") returns "fcs", not
        // "cztdsys", while getTypeMap().get("cztdsys") still reaches the later entry.
        TYPE_MAP.put(FCS, new String[] {FCS, CZTDSYS, FCSCZTDSYS});
        TYPE_MAP.put(FCSCZTDSYS, new String[] {FCSCZTDSYS});
        TYPE_MAP.put(CZTDSYS, new String[] {CZTDSYS});
        TYPE_MAP.put(XFS, new String[] {XFS,XFSJYPF});
        TYPE_MAP.put(TCEPT, new String[] {TCEPT});
        TYPE_MAP.put(TCRT, new String[] {TCRT});
        TYPE_MAP.put(YYS, new String[] {YYS});
        TYPE_MAP.put(TCVVT, new String[] {TCVVT});
        /*
         * 表单
         */
        // 财务报表
        TYPE_MAP.put(CWBB, new String[] {XJLLB, ZCFZB, LRB, SYZQYBDB, HBXJLLB, HBZCFZB, HBLRB, HBSYZQYBDB});
        TYPE_MAP.put(CWBS, new String[] {FR0001, FR0002, FR0003, FR0004, FR0011});
        //千户集团
        TYPE_MAP.put(QHJTBS, new String[] {QHJTBS, QHJTBS_GBCW, QHJTBS_HBCW, QHJTBS_MCXXB});
        //重点税源
        TYPE_MAP.put(ZDSYBS, new String[] {ZDSYBS_QYXXB});
        //财产行为税
        TYPE_MAP.put(CCXWS, new String[] {CCXWS});
        //土地增值税
        TYPE_MAP.put(LAT, new String[] {LATYJ, LATQS, LATWP});
        //水资源税
        TYPE_MAP.put(TCWAT, new String[] {TCWAT_DECLARE_A, TCWAT_DECLARE_B});
        //车辆购置税
      TYPE_MAP.put(TVPT, new String[] {TVPT});
        //出口退税
        TYPE_MAP.put(DRAWBACK, new String[] {DRAWBACK, ETRSCSUM});
        //代扣代缴
        TYPE_MAP.put(TCNFEP, new String[] {DKDJ, KJQYSDS});
        //新加坡增值税
        TYPE_MAP.put(SGP_VAT,new String[]{SGP_VAT});
        //其他税费
        TYPE_MAP.put(QTSF_TY, new String[] {QTSF_TYSBB, QTSF_FSSTYSBB});
        //文化事业费
        TYPE_MAP.put(TOTF_WHSYJSF,new String[]{TOTF_WHSYJSF});
        //千户集团
        TYPE_MAP.put(QHJTYDBS, new String[] {QHJTYDBS});
        TYPE_MAP.put(ZDSYBS_NEW, new String[] {ZDSYBS_YD, ZDSYBS_JD});
       //研发加计扣除
        TYPE_MAP.put(RDESD, new String[] {RDESD_FZZHZ,RDESD_FZZ,RDESD_YHMXB}); 
        //残疾人就业保障金
        TYPE_MAP.put(TOTF_CJRJYBZJ, new String[] {TOTF_CJRJYBZJ});
       
    }

    /**
     * @return the map
     */
    public static Map<String, String> getMap() {
        // Returns the map instance itself, not a copy, so a put or remove by any caller changes
        // what every later caller sees.
        return MAP;
    }

    /**
     * @return the financeMap
     */
    public static Map<String, String> getFinanceMap() {
        // FINANCE_MAP is handed out the same way, and callers share its single instance.
        return FINANCE_MAP;
    }

    /**
     * @return the nsrtypemap
     */
    public static Map<String, String> getNsrtypemap() {
        // Returns NSRTYPEMAP itself; its labels are the strings loaded when the class initialized.
        return NSRTYPEMAP;
    }

    /**
     * @return the typeMap
     */
    public static Map<String, String[]> getTypeMap() {
        // getTypeByValue reads this same instance, so changes made through the returned map alter
        // that method's results.
        return TYPE_MAP;
    }

    /**
     * Returns the category key for a code by scanning TYPE_MAP from its first entry. For example,
     * "szys_a" is found in the "tcwat" array and returns "tcwat", but "tcwat" is only a key, not
     * an element of any array, so it returns null. Arrays.asList wraps each array without copying,
     * so each call costs one pass over the stored codes.
     */
    public static String getTypeByValue(String value) {
        // LinkedHashMap iteration follows insertion order, so moving a put in the static block can
        // change the result for any code listed in more than one array.
        for (Map.Entry<String, String[]> entry : TemplateTypeConstant.TYPE_MAP.entrySet()) {
            // Arrays.asList(...).contains uses equals, so a null value matches nothing here and
            // the method returns null. Matching is case-sensitive.
            if (Arrays.asList(entry.getValue()).contains(value)) {
                // The method returns at the first hit; later entries holding the same code are
                // never consulted.
                return entry.getKey();
            }
        }
        // A null result means no array contains the code.
        return null;
    }
    
    /**
     * 根据底稿类型返回对应的正式报表类型
     * @param draftTemplateType 底稿类型
     * @return 正式报表类型，未匹配时为null
     */
    public static String getDraftTypeByDraftTemplateType(String draftTemplateType) {
        // Each code in TCVAT_SJJT_TYPES and TCVAT_HZ_SJJT_TYPES sits in the "zzs" array, so each
        // returns "zzs" here; "draft_qysdsnb" returns "qysdsnb".
        for (Map.Entry<String, String[]> entry : DRAFT_TEMPLATE_MAP.entrySet()) {
            // Since each draft code lives in one array only, the scan order never changes the
            // answer, unlike in getTypeByValue.
            if (Arrays.asList(entry.getValue()).contains(draftTemplateType)) {
                return entry.getKey();
            }
        }
        // Codes outside every draft group, such as the filing code "zzsybnsr", return null.
        return null;
    }

}

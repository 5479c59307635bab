/*
 * Lists levy items used by declaration templates, each tied to a template type, id, code,
 * multilingual name and tax category. Items that support zero declaration also carry a parameter
 * key plus the fields to set to zero and the fields to clear. The static lookups scan values() in
 * declaration order to find ids by name and template, ids or zero-declaration items by template,
 * an item by code, and a tax category by id. Code 0089 appears under two template types with one
 * id, so lookups by code or id cannot tell those two apart, while name plus template can.
 */
package kd.taxc.bdtaxr.common.enums;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;
import kd.taxc.bdtaxr.common.constant.ZspmConstant;
import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

/**
 * 征收品目信息枚举类
 * 
 */
// 征收品目名称和模板需保持唯一，按二者查找征收品目id
public enum ZspmEnum {

    /*******************************[通用申报表征收品目：需要为0申报的编码需增加参数项维护]*******************************/

    GHJH("qtsf_tysbb", ZspmConstant.ID_GHJH_ZPSM, "0086", new MultiLangEnumBridge(
            "工会经费","ZeroDeclareType_0","taxc-bdtaxr-common"), "zerodeclare_ghjf",
            ZspmConstant.zeroFields_ty, ZspmConstant.emptyFields, BaseTaxCategory.QTSR),
    GHCBJ("qtsf_tysbb", ZspmConstant.ID_GHCBJ_ZPSM, "0087", new MultiLangEnumBridge(
            "工会筹备金","ZeroDeclareType_1","taxc-bdtaxr-common"), "zerodeclare_ghcbj",
            ZspmConstant.zeroFields_ty, ZspmConstant.emptyFields, BaseTaxCategory.QTSR),
    DFSLJSJJ("qtsf_tysbb", ZspmConstant.ID_DFSLJSJJ_ZPSM, "0089", new MultiLangEnumBridge(
            "地方水利建设基金","ZeroDeclareType_2","taxc-bdtaxr-common"), "zerodeclare",
            ZspmConstant.zeroFields_ty, ZspmConstant.emptyFields, BaseTaxCategory.SLHSZXSR),
    /**
     * Built with the five-argument constructor, so paramKey, zeroFields and emptyFields stay null
     * and getZeroZspmEnums leaves this item out even though it is on the qtsf_tysbb template.
     */
    DWFHF("qtsf_tysbb", ZspmConstant.ID_DWFHF_ZPSM, "0090", new MultiLangEnumBridge(
            "堤围防护费","ZeroDeclareType_3","taxc-bdtaxr-common"), BaseTaxCategory.SLHSZXSR),
    // 城镇垃圾处理费
    CZLJCLF("qtsf_fsstysbb", ZspmConstant.ID_CZLJCLF_ZPSM, "0091",new MultiLangEnumBridge(
            "城镇垃圾处理费","ZeroDeclareType_4","taxc-bdtaxr-common"), "zerodeclare_czljcl",
            ZspmConstant.zeroFields_fssrty, ZspmConstant.emptyFields, BaseTaxCategory.JSXZSYXSFSR),
    /**
     * Same id, code and name source as DFSLJSJJ but on template qtsf_fsstysbb with its own zero
     * fields; valueOfNumber("0089") returns DFSLJSJJ because it is declared first.
     */
    DFSLJSJJFS("qtsf_fsstysbb", ZspmConstant.ID_DFSLJSJJ_ZPSM, "0089", new MultiLangEnumBridge(
            "地方水利建设基金","ZeroDeclareType_2","taxc-bdtaxr-common"), "zerodeclare",
            ZspmConstant.zeroFields_fssrty, ZspmConstant.emptyFields, BaseTaxCategory.SLHSZXSR),


    /*******************************[自定义申报表征收品目]*******************************/

    WHSYJSF("whsyjsf", ZspmConstant.ID_WHSYJSF_ZPSM, "0096", new MultiLangEnumBridge(
            "文化事业建设费","ZeroDeclareType_5","taxc-bdtaxr-common"), BaseTaxCategory.WHSYJSF);


    /**
     * 征收品目对应的申报表模板类型
     */
    private String templateType;
    /**
     * 征收品目id
     */
    private Long id;
    /*征收品目编码*/
    private String number;
    /*征收品目名称*/
    private MultiLangEnumBridge name;
    /*参数key 只有需要处理为0申报的品目才配置对应key*/
    private String paramKey;
    // 需要修改成0的字段集合
    private List<String> zeroFields;
    // 需要清空字段集合
    private List<String> emptyFields;
    //征收品目对应的税种
    private Long taxcatetory;

    ZspmEnum(String templateType, Long id, String number, MultiLangEnumBridge name,
             Long taxcatetory) {
        this.templateType = templateType;
        this.id = id;
        this.number = number;
        this.name = name;
        this.taxcatetory = taxcatetory;
    }

    ZspmEnum(String templateType, Long id, String number, MultiLangEnumBridge name, String paramKey,
             List<String> zeroFields, List<String> emptyFields,Long taxcatetory) {
        this.templateType = templateType;
        this.id = id;
        this.number = number;
        this.name = name;
        this.paramKey = paramKey;
        this.zeroFields = zeroFields;
        this.emptyFields = emptyFields;
        this.taxcatetory = taxcatetory;
    }

    public String getTemplateType() {
        return templateType;
    }

    /**
     * Replaces the template type on the shared enum constant, which changes the result of every
     * template-based lookup below for all code using this constant.
     */
    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Loads the text on each call, so getZspmIdByNameAndTemplateType compares against whatever
     * loadKDString returns at that moment rather than a stored string.
     */
    public String getName() {
        return  name.loadKDString();
    }

    public String getParamKey() {
        return paramKey;
    }

    public List<String> getZeroFields() {
        return zeroFields;
    }

    public List<String> getEmptyFields() {
        return emptyFields;
    }

    public Long getTaxcatetory() {
        return taxcatetory;
    }

    /**
     * 通过征收品目名称和模板编码获取征收品目ID
     */
    public static Long getZspmIdByNameAndTemplateType(String zspmName, String templateType) {
        // Both name and template must match; since DFSLJSJJ and DFSLJSJJFS share a name source,
        // the template decides between them, and either way the same id results. A null name or
        // template fails equals and yields null.
        for (ZspmEnum zspmEnum : values()) {
            if (zspmEnum.getName().equals(zspmName)
                    && zspmEnum.getTemplateType().equals(templateType)) {
                return zspmEnum.getId();
            }
        }
        return null;
    }

    /**
     * 通过模板编码获取征收品目ID集合
     */
    public static List<Long> getZspmIdsByTemplateType(String templateType) {
        // Collects matching constants in declaration order, then maps them to ids; an unknown or
        // null template gives an empty list, while qtsf_fsstysbb gives the ids of CZLJCLF and
        // DFSLJSJJFS.
        List<ZspmEnum> zspmEnums = new ArrayList<>();
        for (ZspmEnum zspmEnum : values()) {
            if (zspmEnum.getTemplateType().equals(templateType)) {
                zspmEnums.add(zspmEnum);
            }
        }

        return zspmEnums.stream().map(ZspmEnum::getId).collect(Collectors.toList());
    }

    /**
     * 根据模板编码过滤需要处理为0申报的征收品目列表
     */
    public static List<ZspmEnum> getZeroZspmEnums(String templateType) {
        List<ZspmEnum> zeroZspmList = new ArrayList<>();
        for (ZspmEnum zspmEnum : values()) {
            // A non-null paramKey marks items handled as zero declaration; qtsf_tysbb yields GHJH,
            // GHCBJ and DFSLJSJJ but not DWFHF.
            if (zspmEnum.getTemplateType().equals(templateType) && zspmEnum.getParamKey() != null) {
                zeroZspmList.add(zspmEnum);
            }
        }
        return zeroZspmList;
    }

    public static ZspmEnum valueOfNumber(String number) {
        for (ZspmEnum zspmEnum : values()) {
            // The first match wins, so a shared code resolves to the earlier constant; no match or
            // a null number returns null.
            if (zspmEnum.getNumber().equals(number)) {
                return zspmEnum;
            }
        }
        return null;
    }

    /**
     * 根据征收品目ID获取征收品目对应的税种
     */
    public static Long getTaxcatetoryByZspmId(String zspmId) {
        for (ZspmEnum zspmEnum : values()) {
            // The id is compared as decimal text, so zspmId must have no padding or sign. The two
            // "0089" constants share an id and a tax category, so either match yields the same
            // result.
            if (String.valueOf(zspmEnum.getId()).equals(zspmId)) {
                return zspmEnum.getTaxcatetory();
            }
        }
        // Null also results for a null or unmatched id, since equals then fails for every
        // constant.
        return null;
    }
}

/*
 * Validates the field values of an imported "other fees" declaration, held as a flat map whose
 * keys have the form entity#row#field and whose values are strings. checkZeroDeclareValues handles
 * zero declarations. It pairs each collection item with a row number through
 * findEwblxhForDeclareType, reads the org's zero-declaration parameter, and then requires the
 * configured fields to be zero or empty. checkDynRowData checks every row that carries a zsxm key
 * against the tax category and item tables and against the org's other-fee cards. It uses
 * formatDateStr for the dates and checkTaxdeductionMap for the relief code. Each failure surfaces
 * as a failed BaseResult or a KDBizException carrying a localized message.
 */
package kd.taxc.bdtaxr.common.refactor.declare.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.ZspmEnum;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;
import kd.taxc.bdtaxr.common.tctb.common.util.OrgUtils;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityInfo;
import kd.taxc.bdtaxr.common.util.number.BigDecimalUtil;
import kd.taxc.bdtaxr.common.util.param.SystemParamUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * 其他收费基金报表申报参数校验类
 */
public class QtsftysbbDeclareHelper {

    /**
     * Keys of the taxpayer-info section, always row 1, that supply the org id, template type and
     * period for the zero-declaration check.
     */
    private static final String ORG_KEY = "tcvat_nsrxx#1#org";
    private static final String TEMPLATE_TYPE_KEY = "tcvat_nsrxx#1#type";
    private static final String SKSSQQ_KEY = "tcvat_nsrxx#1#skssqq";
    private static final String SKSSQZ_KEY = "tcvat_nsrxx#1#skssqz";
    /**
     * Prefix for the dynamic row keys; appending a row number and field, as in
     * totf_sjfzsf_dtb#2#zspm, gives a row's value in resultMap.
     */
    private static final String ENTITY_KEY_PREFIX = "totf_sjfzsf_dtb#";
    /**
     * 固有字段名称多语
     */
    private static final Map<String, MultiLangEnumBridge> fieldNameMap = new HashMap<>();

    static {
        // Fixed display names for the built-in fields, looked up by field id; getFieldName uses
        // them only for the qtsf_fsstysbb template, so other templates show the metadata name.
        fieldNameMap.put("yjfjs", new MultiLangEnumBridge("应缴费基数", "QtsftysbbDeclareHelper_30", "taxc-bdtaxr-common"));
        fieldNameMap.put("yjfjscke", new MultiLangEnumBridge("应缴费基数减除额", "QtsftysbbDeclareHelper_31", "taxc-bdtaxr-common"));
        fieldNameMap.put("jsfyjs", new MultiLangEnumBridge("计费依据", "QtsftysbbDeclareHelper_32", "taxc-bdtaxr-common"));
        fieldNameMap.put("flhdwse", new MultiLangEnumBridge("征收标准", "QtsftysbbDeclareHelper_33", "taxc-bdtaxr-common"));
        fieldNameMap.put("sskcs", new MultiLangEnumBridge("扣除数", "QtsftysbbDeclareHelper_34", "taxc-bdtaxr-common"));
        fieldNameMap.put("zsbl", new MultiLangEnumBridge("征收比例", "QtsftysbbDeclareHelper_35", "taxc-bdtaxr-common"));
        fieldNameMap.put("ynse", new MultiLangEnumBridge("本期应纳费额", "QtsftysbbDeclareHelper_36", "taxc-bdtaxr-common"));
        fieldNameMap.put("jmse", new MultiLangEnumBridge("减免费额", "QtsftysbbDeclareHelper_37", "taxc-bdtaxr-common"));
        fieldNameMap.put("deductioncode", new MultiLangEnumBridge("减免性质", "QtsftysbbDeclareHelper_38", "taxc-bdtaxr-common"));
        fieldNameMap.put("yjse", new MultiLangEnumBridge("本期已缴费额", "QtsftysbbDeclareHelper_39", "taxc-bdtaxr-common"));
        fieldNameMap.put("ybse", new MultiLangEnumBridge("本期应补（退）费额", "QtsftysbbDeclareHelper_40", "taxc-bdtaxr-common"));
    }

    /**
     * 校验零申报时的申报值（应为零或为空）
     */
    public static BaseResult<Object> checkZeroDeclareValues(Map<String, String> resultMap) {
        // Long.parseLong throws when the org key is missing or not numeric, so resultMap must
        // always contain a valid org id.
        Long orgId = Long.parseLong(resultMap.get(ORG_KEY));
        String templateType = resultMap.get(TEMPLATE_TYPE_KEY);
        Date skssqq = DateUtils.stringToDate(resultMap.get(SKSSQQ_KEY));
        Date skssqz = DateUtils.stringToDate(resultMap.get(SKSSQZ_KEY));
        // Only templates with zero-declaration items are checked; an empty list means there is
        // nothing to enforce and the declaration passes.
        List<ZspmEnum> zspmEnums = ZspmEnum.getZeroZspmEnums(templateType);
        if (EmptyCheckUtils.isEmpty(zspmEnums)) {
            return BaseResult.ok();
        }
        // 查找申报的模板类型对应的征收品目
        List<Map<ZspmEnum, String>> listEwblxhMap = findEwblxhForDeclareType(resultMap, zspmEnums);
        // Each map in the list holds exactly one item-to-row pair, so the inner loop just unpacks
        // that single entry.
        for (Map<ZspmEnum, String> zspmMap : listEwblxhMap) {
            Set<Entry<ZspmEnum, String>> entries = zspmMap.entrySet();
            String ewblxh = "";
            ZspmEnum zspmEnum = null;
            for (Entry<ZspmEnum, String> entry : entries) {
                zspmEnum = entry.getKey();
                ewblxh = entry.getValue();
            }
            // A pair with a blank row number gives no usable key prefix and is skipped rather than
            // failed.
            if (StringUtil.isBlank(ewblxh) || zspmEnum == null) {
                continue;
            }
            String zspmName = zspmEnum.getName();
            String zeroDeclareName = zspmEnum.getParamKey();
            // The zero-declaration switch is read per org and per item from the "totf" parameters;
            // the field checks below run only when it is on.
            boolean zerodeclare = SystemParamUtil.getZeroDeclareParameter("totf", zeroDeclareName, orgId);
            if (zspmEnum == ZspmEnum.DFSLJSJJ) {
                // 当该组织为被汇总申报组织且水利建设基金为非零申报，因此不能生成申报表
                String declaration = OrgUtils.getOrgGroupDeclaration(orgId, "sljsjj", skssqq, skssqz);
                // Group declaration code "3" together with a non-zero water-conservancy fund stops
                // generation at once, before any field is checked.
                if ("3".equals(declaration) && !zerodeclare) {
                    return BaseResult.fail(ResManager.loadKDString("该组织为被汇总申报组织且水利建设基金为非零申报，因此不能生成申报表", "QtsftysbbDeclareHelper_0", "taxc-bdtaxr-common"));
                }
            }
            if (zerodeclare) {
                // 获取实体中所有的字段
                EntityInfo entityInfo = MetadataUtil.getEntityById("totf_sjfzsf_dtb");
                List<EntityField> fieldList = entityInfo.getFieldList();
                // Collectors.toMap throws IllegalStateException if two fields share an id; the map
                // gives field lookup by id for error messages.
                Map<String, EntityField> entityFieldMap = fieldList.stream().collect(Collectors.toMap(EntityField::getFieldId, t -> t));
                if (EmptyCheckUtils.isNotEmpty(zspmEnum.getZeroFields())) {
                    for (String field : zspmEnum.getZeroFields()) {
                        String key = String.format("%s#%s#%s", "totf_sjfzsf_dtb", ewblxh, field);
                        String value = resultMap.get(key);
                        // BigDecimalUtil turns the stored string into a number, so a value such as
                        // "0.00" equals zero and passes, while "5" fails with the first offending
                        // field.
                        if (BigDecimalUtil.toBigDecimal(value).compareTo(BigDecimal.ZERO) != 0) {
                            EntityField entityField = entityFieldMap.get(field);
                            String orgName = resultMap.get("tcvat_nsrxx#1#nsrmc");
                            String fieldName = getFieldName(templateType, entityField);
                            // The relief code is configured as a zero field but is not a number,
                            // so its failure is reported as "not empty" instead of "not zero".
                            if ("deductioncode".equals(field)) {
                                return BaseResult.fail(String.format(
                                        ResManager.loadKDString(
                                                "组织【%1$s】%2$s为零申报，【%3$s】的值【%4$s】不为空",
                                                "QtsftysbbDeclareHelper_1", "taxc-bdtaxr-common"),
                                        orgName, zspmName, fieldName,
                                        value));
                            }
                            return BaseResult.fail(String.format(
                                    ResManager.loadKDString(
                                            "组织【%1$s】%2$s为零申报，【%3$s】的值【%4$s】不为零", "QtsftysbbDeclareHelper_2",
                                            "taxc-bdtaxr-common"),
                                    orgName, zspmName, fieldName,
                                    value));
                        }
                    }
                }
                // Empty fields must have no value at all; any non-empty string fails, and the
                // first offender returns at once.
                if (EmptyCheckUtils.isNotEmpty(zspmEnum.getEmptyFields())) {
                    for (String field : zspmEnum.getEmptyFields()) {
                        String key = String.format("%s#%s#%s", "totf_sjfzsf_dtb", ewblxh, field);
                        String value = resultMap.get(key);
                        if (EmptyCheckUtils.isNotEmpty(value)) {
                            EntityField entityField = entityFieldMap.get(field);
                            String orgName = resultMap.get("tcvat_nsrxx#1#nsrmc");
                            String fieldName = getFieldName(templateType, entityField);
                            return BaseResult.fail(String.format(
                                    ResManager.loadKDString(
                                            "组织【%1$s】%2$s为零申报，【%3$s】的值【%4$s】不为空", "QtsftysbbDeclareHelper_1",
                                            "taxc-bdtaxr-common"),
                                    orgName, zspmName, fieldName,
                                    value));
                        }
                    }
                }
            }
        }
        // Reached only when no item broke a rule or the zero-declaration switch was off for every
        // matched item.
        return BaseResult.ok();
    }

    /**
     * 字段为固有字段时，多语获取名称
     */
    private static String getFieldName(String templateType, EntityField entityField) {
        // The metadata name is the default; it is replaced only when the template and the field id
        // both match an entry in fieldNameMap.
        String fieldName = entityField.getFieldName();
        if ("qtsf_fsstysbb".equals(templateType)) {
            MultiLangEnumBridge multiLangEnumBridge = fieldNameMap.get(entityField.getFieldId());
            if (multiLangEnumBridge != null) {
                fieldName = multiLangEnumBridge.loadKDString();
            }
        }
        return fieldName;
    }

    /**
     * 查找申报表类型对应的征收品目
     */
    private static List<Map<ZspmEnum, String>> findEwblxhForDeclareType(Map<String, String> resultMap, List<ZspmEnum> zspmEnums) {
        // Items are matched by display name: every key with exactly three segments ending in zspm
        // whose value equals an item's name yields one pair of item and row number. The list
        // follows the order of the item list, and then the map's iteration order.
        List<Map<ZspmEnum, String>> rows = new ArrayList<>();
        for (ZspmEnum zspmEnum : zspmEnums) {
            String zspmName = zspmEnum.getName();
            for (Entry<String, String> entry : resultMap.entrySet()) {
                String[] split = entry.getKey().split("#");
                if (split.length == 3 && "zspm".equals(split[2])) {
                    if (zspmName.equals(entry.getValue())) {
                        Map<ZspmEnum, String> result = new HashMap<>();
                        result.put(zspmEnum, split[1]);
                        rows.add(result);
                    }
                }
            }
        }
        return rows;
    }

    /**
     * 动态验证
     */
    public static void checkDynRowData(Map<String, String> resultMap, Long orgid, Map<String, String> zspmAndzsxmMap) {
        // The declaration date is needed before any row is checked because its month is compared
        // with each item's payment period.
        String declaredateStr = resultMap.get("tcvat_nsrxx#1#declaredate");
        Date declaredate = formatDateStr(declaredateStr, ResManager.loadKDString("申报日期", "QtsftysbbDeclareHelper_3", "taxc-bdtaxr-common"));
        if (declaredate == null) {
            //申报日期为空
            throw new KDBizException(ResManager
                    .loadKDString("请填写申报日期", "QtsftysbbDeclareHelper_4", "taxc-bdtaxr-common"));
        }
        List<String> zspmNames = Lists.newArrayList();
        DynamicObjectCollection qtsfentity = new DynamicObjectCollection();
        // Only the first returned main-data record is used; with no record, qtsfentity stays empty
        // and every row later fails the card lookup.
        TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainQtsfByOrgId(Collections.singletonList(orgid));
        if (EmptyCheckUtils.isNotEmpty(result.getData())) {
            qtsfentity = result.getData().get(0).getDynamicObjectCollection("qtsfentity");
        }

        // Collects "itemId#date" keys of per-occurrence rows so that a repeated item on the same
        // day can be detected.
        List<String> checkDateList = new ArrayList<>();
        for (Entry<String, String> entry : resultMap.entrySet()) {
            String key = entry.getKey();
            String[] split = key.split("#");

            // A row is recognised by its zsxm key; all of that row's values are then read with
            // ENTITY_KEY_PREFIX and the row number split[1].
            if (split.length == 3 && "zsxm".equals(split[2])) {

                String zsxm = resultMap.get(ENTITY_KEY_PREFIX.concat(split[1]).concat("#zsxm"));
                // The category is resolved by name, and it must also appear among the values of
                // zspmAndzsxmMap; a null name, an unknown name or one outside the map fails.
                DynamicObject zsxmObj = QueryServiceHelper.queryOne(
                        "bd_taxcategory",
                        "id",
                        new QFilter[]{new QFilter("name", "=", zsxm)});
                if (zsxm == null || zsxmObj == null || !zspmAndzsxmMap.values().contains(zsxm)) {
                    // 征收项目为空或者不符合要求
                    throw new KDBizException(
                            String.format(ResManager.loadKDString("征收项目为空或者不符合要求：%s",
                                    "QtsftysbbDeclareHelper_5", "taxc-bdtaxr-common"), zsxm));
                }

                String zspm = resultMap.get(ENTITY_KEY_PREFIX.concat(split[1]).concat("#zspm"));
                // The item is found by name, but for the category equal to
                // BaseTaxCategory.JSXZSYXSFSR it is always replaced by the item numbered 0091,
                // whatever name was entered.
                DynamicObject zspmObj =
                        QueryServiceHelper.queryOne("tpo_zspm", "id,taxtype", new QFilter[]{new QFilter("name", "=", zspm)});
                if (BaseTaxCategory.JSXZSYXSFSR.longValue() == zsxmObj.getLong("id")) {
                    zspmObj = QueryServiceHelper.queryOne("tpo_zspm", "id,taxtype", new QFilter[]{new QFilter("number", "=", "0091")});
                }
                // The entered item name must also be a key of zspmAndzsxmMap, even when the lookup
                // above was replaced by the 0091 item.
                if (zspm == null || zspmObj == null || !zspmAndzsxmMap.containsKey(zspm)) {
                    //征收品目为空或者不符合要求
                    throw new KDBizException(
                            String.format(ResManager.loadKDString("征收品目为空或者不符合要求：%s",
                                    "QtsftysbbDeclareHelper_6", "taxc-bdtaxr-common"), zspm));
                }
                // Names are collected as entered so that, after the loop, any name appearing in
                // two rows is rejected.
                zspmNames.add(zspm);
                // 校验征收品目和征收项目关联关系是否正确
                if (!Objects.equals(zsxmObj.get("id"), zspmObj.get("taxtype"))) {
                    throw new KDBizException(
                            String.format(ResManager.loadKDString("征收品目和征收项目不匹配：%s",
                                    "QtsftysbbDeclareHelper_7", "taxc-bdtaxr-common"), zspm));
                }
                // Dates may be written as yyyy-MM-dd or in the Chinese year-month-day form; a
                // badly formatted date throws inside formatDateStr, and an absent date is reported
                // just below.
                String startdate = resultMap.get(ENTITY_KEY_PREFIX.concat(split[1]).concat("#startdate"));
                Date startdateDate = formatDateStr(startdate, ResManager.loadKDString("税（费） 款所属期起",
                        "QtsftysbbDeclareHelper_8", "taxc-bdtaxr-common"));
                String enddate = resultMap.get(ENTITY_KEY_PREFIX.concat(split[1]).concat("#enddate"));
                Date enddateDate = formatDateStr(enddate, ResManager.loadKDString("税（费） 款所属期止",
                        "QtsftysbbDeclareHelper_9", "taxc-bdtaxr-common"));
                if (startdateDate == null || enddateDate == null) {
                    // 【税（费） 款所属期起】 【税（费） 款所属期止】 不能为空
                    throw new KDBizException(ResManager
                            .loadKDString("税（费） 款所属期起和止不能为空", "QtsftysbbDeclareHelper_10", "taxc-bdtaxr-common"));
                }
                // Equal start and end dates mean a per-occurrence declaration; two such rows of the
                // same item on the same day are rejected.
                if (startdateDate.compareTo(enddateDate) == 0) {
                    // 按次申报
                    String strart = zspmObj.getString("id") + "#" + DateUtils.format(startdateDate);
                    if (checkDateList.contains(strart)) {
                        throw new KDBizException(ResManager
                                .loadKDString("按次申报的多行相同征收品目，税款所属期起止范围不能相同", "QtsftysbbDeclareHelper_19", "taxc-bdtaxr-common"));
                    }
                    checkDateList.add(strart);
                } else {
                    // 非按次申报
                    if (DateUtils.getFirstDateOfMonth(startdateDate).compareTo(startdateDate) != 0
                            || DateUtils.getLastDateOfMonth2(enddateDate).compareTo(enddateDate) != 0) {
                        // 税（费） 款所属期起和止必须是月头月尾
                        throw new KDBizException(ResManager
                                .loadKDString("非按次申报的【税款所属期起】【税款所属期止】必须月头和月尾，按次申报的【税款所属期起】【税款所属期止】年月日必须一样。", "QtsftysbbDeclareHelper_17", "taxc-bdtaxr-common"));
                    }
                }
                // 如果存在多个，则只要在其中某个的时间范围内即可
                String zspmId = zspmObj.getString("id");
                // Picks the first card with the same item id whose validity covers the whole
                // period; effectivestart must be on or before the start, and an empty effectiveend
                // means no upper bound.
                Optional<DynamicObject> first = qtsfentity.stream().filter(s -> zspmId.equals(s.getString("collectrate.id")))
                        .filter(s -> startdateDate.compareTo(s.getDate("effectivestart")) >= 0)
                        .filter(s -> s.getDate("effectiveend") == null || enddateDate.compareTo(s.getDate("effectiveend")) <= 0).findFirst();
                if (!first.isPresent()) {
                    throw new KDBizException(ResManager
                            .loadKDString("此征收品目及其税款所属期起止没有维护到其他税费卡片", "QtsftysbbDeclareHelper_11", "taxc-bdtaxr-common"));
                }
                // DateUtils.validDateRange checks the period length against the card's taxperiod;
                // the name added to the message stays empty for any period code not listed.
                if (!DateUtils.validDateRange(first.get().getString("taxperiod"), startdateDate,
                        enddateDate)) {

                    String taxPeriodName = "";
                    switch (first.get().getString("taxperiod")) {
                        case "year":
                            taxPeriodName = ResManager.loadKDString("该征收品目缴纳期限为【年】", "QtsftysbbDeclareHelper_20", "taxc-bdtaxr-common");
                            break;
                        case "halfyear":
                            taxPeriodName = ResManager.loadKDString("该征收品目缴纳期限为【半年】", "QtsftysbbDeclareHelper_21", "taxc-bdtaxr-common");
                            break;
                        case "season":
                            taxPeriodName = ResManager.loadKDString("该征收品目缴纳期限为【季】", "QtsftysbbDeclareHelper_22", "taxc-bdtaxr-common");
                            break;
                        case "month":
                            taxPeriodName = ResManager.loadKDString("该征收品目缴纳期限为【月】", "QtsftysbbDeclareHelper_23", "taxc-bdtaxr-common");
                            break;
                        case "count":
                            taxPeriodName = ResManager.loadKDString("该征收品目缴纳期限为【次】", "QtsftysbbDeclareHelper_24", "taxc-bdtaxr-common");
                            break;
                        default:
                            break;
                    }
                    //%1$s： 征收品目的费款所属期不符合缴纳期限的要求,%2$s
                    throw new KDBizException(String.format(ResManager
                            .loadKDString("%1$s： 征收品目的费款所属期不符合缴纳期限的要求,%2$s", "QtsftysbbDeclareHelper_18", "taxc-bdtaxr-common"), zspm, taxPeriodName));
                }

                // 申报日期与征收品目的缴纳期限不符。按季申报，申报日期为4、7、10、1月，按年申报，申报日期为1月，按半年申报申报日期为7月、1月
                int month = DateUtils.getMonthOfDate(declaredate);
                boolean check = false;
                String taxperiod = first.get().getString("taxperiod");
                if ("season".equals(taxperiod) && (month != 1 && month != 4 && month != 7 && month != 10)) {
                    check = true;
                } else if ("halfyear".equals(taxperiod) && (month != 1 && month != 7)) {
                    check = true;
                } else if ("year".equals(taxperiod) && month != 1) {
                    check = true;
                }
                if (check) {
                    throw new KDBizException(ResManager
                            .loadKDString("申报日期与征收品目的缴纳期限不符。按季申报，申报日期为4、7、10、1月，按年申报，申报日期为1月，按半年申报申报日期为7月、1月", "QtsftysbbDeclareHelper_12", "taxc-bdtaxr-common"));
                }
                // The relief code is checked against this row's category name; an empty code is
                // allowed.
                String deductioncodeId = resultMap.get(ENTITY_KEY_PREFIX.concat(split[1]).concat("#deductioncode"));
                checkTaxdeductionMap(zsxm, deductioncodeId);
            }
        }

        // Fails when no row had a zsxm key at all, so an import without item rows cannot pass.
        if (zspmNames.size() == 0) {
            throw new KDBizException(ResManager
                    .loadKDString("申报的“征收品目”不能为空", "QtsftysbbDeclareHelper_13", "taxc-bdtaxr-common"));
        }
        // Compares the set size with the list size: entering the same item name in two rows fails
        // here, even when their periods differ.
        if (Sets.newHashSet(zspmNames).size() != zspmNames.size()) {
            throw new KDBizException(
                    ResManager.loadKDString("申报的“征收品目”不能重复", "QtsftysbbDeclareHelper_14", "taxc-bdtaxr-common"));
        }
    }

    /**
     * Returns null for a blank string so that callers can choose their own "required" message;
     * only a non-blank string that parses in neither format throws.
     */
    public static Date formatDateStr(String dateStr, String fieldName) {
        if (StringUtils.isBlank(dateStr)) {
            return null;
        }
        // 先按yyyy-MM-dd格式解析日期
        Date date;
        try {
            // Tries the default pattern first and falls back to the Chinese pattern only when the
            // first parse throws; the caller's field name is used only in the final error.
            date = DateUtils.stringToDate(dateStr);
        } catch (Exception e) {
            // 再按yyyy年MM月dd日格式解析日期
            try {
                date = DateUtils.stringToDate(dateStr, DateUtils.YYYYMMDD_CHINESE);
            } catch (Exception e1) {
                throw new KDBizException(
                        String.format(
                                ResManager
                                        .loadKDString(
                                                "%s格式不符合规范。请严格按照模板格式引入，合法日期格式 xxxx年xx月xx日或yyyy-MM-dd", "QtsftysbbDeclareHelper_15",
                                                "taxc-bdtaxr-common"), fieldName));
            }
        }
        return date;
    }

    /**
     * 校验减免性质
     */
    public static void checkTaxdeductionMap(String zsxm, String deductioncodeId) {
        // Validation passes when no code is given; otherwise the code must name a relief record of
        // the same category.
        if ((StringUtil.isNotEmpty(deductioncodeId)) && (!isExistsDeduction(zsxm, deductioncodeId))) {
            //减免性质代码填写错误
            throw new KDBizException(ResManager.loadKDString("减免性质代码填写错误", "QtsftysbbDeclareHelper_16", "taxc-bdtaxr-common"));
        }
    }

    private static boolean isExistsDeduction(String zsxmName, String deductioncodeId) {
        try {
            // The code is taken as a record id, so a non-numeric code makes parseLong throw, and
            // that exception is caught below as "not found".
            DynamicObject tpoTaxdeduction = BusinessDataServiceHelper.loadSingle(Long.parseLong(deductioncodeId), "tpo_taxdeduction");
            if (tpoTaxdeduction == null) {
                return false;
            }
            // The record's taxcategory name must equal the row's category name exactly; an
            // exception while reading it, such as an absent category, also gives false.
            String taxname = tpoTaxdeduction.getDynamicObject("taxcategory").getString("name");
            return Objects.equals(zsxmName, taxname);
        } catch (Exception e) {
            return false;
        }

    }


}

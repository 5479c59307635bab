/*
 * Import plugin for tax rule entities that checks each imported bill before the batch save and
 * drops the bills that fail, logging a failure at the bill's start index. For each bill, checks
 * tied to its entity type run first. Rental property rules need a valid rule type paired correctly
 * with a lease project. VAT income rules get missing entry rates filled from the header rate and a
 * check on the rounding switches. Entity types listed in TcvatRuleEntryEntityEnum get their
 * per-entry rates checked. The org is then looked up by number and must have tax main information
 * with the app's tax type enabled; orgs that pass are cached in orgMap for later bills. Only the
 * surviving bills reach super.beforeSave.
 */
package kd.taxc.bdtaxr.common.impt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.TaxTypeComboEnum;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

import org.apache.commons.collections.map.CaseInsensitiveMap;

public class ImportRulePlugin extends BatchImportPlugin {
    /**
     * Keys are application ids, matched regardless of case; each value is the tax type code used
     * to query the org's tax main categories.
     */
    private static Map<String, String> taxtypeMap = new CaseInsensitiveMap();

    /**
     * Caches only orgs that passed the enabled check; an org that fails is not cached, so its
     * lookup and failure log repeat for each of its bills.
     */
    private Map<String, Long> orgMap = new HashMap<>();

    static {
        taxtypeMap.put("tcvat", "zzs");
        taxtypeMap.put("tccit", "qysds");
        taxtypeMap.put("tcsd", "yhs");
        taxtypeMap.put("tcret","fcscztdsys");
    }
    public String getDefaultKeyFields() {
        return "org,number";
    }

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {

        // An explicit iterator lets failing bills be dropped with it.remove() during the loop;
        // removing through the list instead would throw ConcurrentModificationException.
        Iterator<ImportBillData> it = billdatas.iterator();
        while (it.hasNext()){
            ImportBillData data = it.next();
            int index = data.getStartIndex();
            String entityType = data.getEntityMapping().getEntityType().getName();
            String orgNumber = (String)((Map)data.getData().get("org")).get("number");
            // A null here means the org has not yet passed the checks, which sends the bill
            // through the lookup at the end of the loop.
            Long orgId = orgMap.get(orgNumber);

            // Labels are loaded through ResManager so they match the localized text written in the
            // import file's rule type column.
            String publicType = ResManager.loadKDString("可分配规则","ImportRulePlugin_4","taxc-bdtaxr-common");
            String privateType = ResManager.loadKDString("自用规则","ImportRulePlugin_12","taxc-bdtaxr-common");
            //房产税规则只支持“可分配”，“自用”两种规则类型获取
            if("tcret_rule_fcczzj".equals(entityType)){
                JSONObject importData = data.getData();
                String ruletype = importData.getString("ruletype");
                JSONObject leasecontractno = importData.getJSONObject("leasecontractno");
                //当规则类型为可分配规则时，可分配规则不允许填写租赁项目
                if(publicType.equals(ruletype) && leasecontractno != null){
                    logger.log(index,String.format(ResManager.loadKDString("规则类型为(可分配规则)无须填写租赁项目","ImportRulePlugin_5","taxc-bdtaxr-common"),orgNumber)).fail();
                    it.remove();
                    continue;
                }
                //当规则类型为自用规则时,自用规则必须填写租赁项目
                if(privateType.equals(ruletype) && leasecontractno == null){
                    logger.log(index,String.format(ResManager.loadKDString("规则类型为(自用规则)必须填写租赁项目","ImportRulePlugin_14","taxc-bdtaxr-common"),orgNumber)).fail();
                    it.remove();
                    continue;
                }
                //当规则类型既不是可分配规则也不是自用规则时，报错
                if(!publicType.equals(ruletype) && !privateType.equals(ruletype)){
                    logger.log(index,String.format(ResManager.loadKDString("规则类型只能为(可分配规则)或(自用规则)","ImportRulePlugin_6","taxc-bdtaxr-common"),orgNumber)).fail();
                    it.remove();
                    continue;
                }
            }

            if ("tcvat_rule_income".equals(entityType)){
                //用税率填充分录中未配置的entryentityconfjson
                JSONObject importData = data.getData();
                // 未填税率时只跳过分录填充，其余校验照常
                JSONObject taxrate = importData.getJSONObject("taxrate");
                // Resolves the referenced tax rate id to its number text; with no rate given, the
                // entry filling is skipped but the rounding check still runs.
                DynamicObject dynamicObject = taxrate == null ? null : QueryServiceHelper.queryOne("tpo_tcvat_taxrates","number",new QFilter[]{new QFilter("id", "=",taxrate.getLong("id"))});
                if (dynamicObject != null){
                    String number = dynamicObject.getString("number");
                    //去掉百分号并转换为小数
                    BigDecimal rate = BigDecimal.ZERO;
                    try{
                        // Example: number "13%" becomes "13", then 13 / 100 = 0.13, then
                        // setScale(4) gives 0.1300. If parsing or scaling throws, rate stays zero
                        // and "0" is filled in.
                        rate = new BigDecimal(number.replace("%","")).divide(new BigDecimal(100)).setScale(4);
                    }catch (Exception ignored){
                    }
                    //填充分录
                    JSONArray entryentity = importData.getJSONArray("entryentity");
                    for (int i = 0; i < entryentity.size(); i++) {
                        JSONObject entity = (JSONObject)entryentity.get(i);
                        // Only entries without entryentityconfjson get the header rate, and any
                        // value already given is kept. The filled values are in place before the
                        // rate checks further down.
                        if (entity.get("entryentityconfjson") == null){
                            entity.put("entryentityconfjson",rate.toString());
                        }
                    }
                }
                //校验尾数处理开关
                String msg = getCheckWsclMsg(importData);
                if (msg != null){
                    logger.log(index,msg).fail();
                    it.remove();
                    continue;
                }
            }
            if (TcvatRuleEntryEntityEnum.containsKey(entityType)){
                // doCheckTcvatRate has already removed the bill when it returns true, so continue
                // skips the org check for it.
                if (doCheckTcvatRate(logger, it, data)) {
                    continue;
                }
            }

            if (orgId == null){
                QFilter qFilter = new QFilter("number","=",orgNumber);
                DynamicObject org = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{qFilter});
                if (org != null){
                    orgId = org.getLong("id");
                    // ctx comes from the parent plugin. An app id missing from taxtypeMap gives a
                    // null tax type.
                    String taxtype = taxtypeMap.get(ctx.getAppId());
                    TaxTypeComboEnum taxTypeComboEnum = TaxTypeComboEnum.getEnumByCode(taxtype);
                    TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainCategoryByOrgIdsAndTaxtype(Collections.singletonList(orgId), taxtype);

                    if (EmptyCheckUtils.isNotEmpty(result.getData())){
                        DynamicObject object = result.getData().get(0);
                        DynamicObjectCollection categoryentryentity = object.getDynamicObjectCollection("categoryentryentity");
                        // Only the first category entry is checked. Any enable value other than
                        // "0" counts as enabled, and an empty collection counts as not enabled.
                        if (!EmptyCheckUtils.isEmpty(categoryentryentity) && !Objects.equals("0", categoryentryentity.get(0).getString("enable"))){
                            orgMap.put(orgNumber,orgId);
                        } else {
                            logger.log(index,String.format(ResManager.loadKDString("“%1$s”组织%2$s税种尚未启用，如需操作,请前往税务云-基础设置-纳税主体信息进行启用","ImportRulePlugin_1","taxc-bdtaxr-common"),orgNumber,taxTypeComboEnum.getTitle())).fail();
                            it.remove();
                            continue;
                        }
                    } else {
                        logger.log(index,String.format(ResManager.loadKDString("该组织“%s”尚未录入企业信息，请先到基础设置-纳税主体信息界面录入企业信息","ImportRulePlugin_2","taxc-bdtaxr-common"),orgNumber)).fail();
                        it.remove();
                        continue;
                    }

                } else {
                    logger.log(index,String.format(ResManager.loadKDString("组织数据不存在：组织 # org.number“%s”","ImportRulePlugin_3","taxc-bdtaxr-common"),orgNumber)).fail();
                    it.remove();
                }
            }
        }

        // The parent receives the pruned list, so removed bills are never saved.
        super.beforeSave(billdatas, logger);
    }

    /**
     * Every mapped entry entity is checked, even after one fails, so each failure gets its own log
     * line, while the bill itself is removed at most once; a second remove would throw
     * IllegalStateException.
     */
    private boolean doCheckTcvatRate(ImportLogger logger, Iterator<ImportBillData> it, ImportBillData data) {
        int index = data.getStartIndex();
        String entityType = data.getEntityMapping().getEntityType().getName();
        List<TcvatEntryEntityVatRateEnum> vatRateEnums = TcvatRuleEntryEntityEnum.get(entityType);
        boolean failed = false;
        for (TcvatEntryEntityVatRateEnum vatRateEnum : vatRateEnums) {
            if (checkVatRate(logger, data.getData(), index, vatRateEnum)) {
                failed = true;
            }
        }
        // 行只能移除一次
        if (failed) {
            it.remove();
        }
        return failed;
    }

    /**
     * Returns true at the first bad entry line and logs it at index + i, the bill's start row plus
     * the entry offset. Example: "direct fetch" with rate 0.13 fails; any other fetch type fails
     * with 0 or 1.5 and passes with 0.06 or 1.
     */
    private boolean checkVatRate(ImportLogger logger, JSONObject importData, int index, TcvatEntryEntityVatRateEnum vatRateEnum) {
        JSONArray entryentity = importData.getJSONArray(vatRateEnum.getEntryEntity());
        for (int i = 0; i < entryentity.size(); i++) {
            JSONObject jsonObject = entryentity.getJSONObject(i);
            String datatype = jsonObject.getString(vatRateEnum.getDataTypeField());
            String taxrate = jsonObject.getString(vatRateEnum.getVatRateField());
            String dataTypeZJQS = ResManager.loadKDString("直接取数","ImportRulePlugin_13","taxc-bdtaxr-common");
            if (datatype.equals(dataTypeZJQS)) {
                if (taxrate != null && new BigDecimal(taxrate).compareTo(BigDecimal.ZERO) != 0) {
                    logger.log(index + i,ResManager.loadKDString("规则中取数方式=“直接取数”时，无需配置“增值税税率/征收率”,请删除并重新引入","ImportRulePlugin_7","taxc-bdtaxr-common")).fail();
                    return true;
                }
            } else {
                if(taxrate == null || new BigDecimal(taxrate).compareTo(BigDecimal.ZERO) <= 0 || new BigDecimal(taxrate).compareTo(new BigDecimal(1)) > 0){
                    logger.log(index + i,ResManager.loadKDString("规则中取数方式≠直接取数”时，“增值税税率/征收率”需在(0,1]内，请重新填写","ImportRulePlugin_15","taxc-bdtaxr-common")).fail();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the switches are consistent. When iswkpwscl is "yes", the bill is rejected
     * for a small-scale taxpayer, and otherwise wkpseqs must also be "yes".
     */
    private String getCheckWsclMsg(JSONObject importData) {
        String msg = null;
        if (ResManager.loadKDString("是","ImportRulePlugin_8","taxc-bdtaxr-common").equals(importData.getString("iswkpwscl"))){
            if(ResManager.loadKDString("小规模纳税人","ImportRulePlugin_9","taxc-bdtaxr-common").equals(importData.getString("taxpayertype"))){
                msg = ResManager.loadKDString("“小规模纳税人”暂不支持“尾数处理”开关打开，请改为“关”。","ImportRulePlugin_11","taxc-bdtaxr-common");
            } else if (!ResManager.loadKDString("是","ImportRulePlugin_8","taxc-bdtaxr-common").equals(importData.getString("wkpseqs"))){
                msg = ResManager.loadKDString(" “配置税额取数”=“关”时，“尾数处理”列无需打开，请改为“关”。","ImportRulePlugin_10","taxc-bdtaxr-common");
            }
        }
        return msg;
    }
}

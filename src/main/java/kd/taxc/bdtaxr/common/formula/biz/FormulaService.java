/*
 * Loads, generates and edits declaration data for a page. query takes values from the cache or
 * from the stored main record. When no record exists or an update is asked for, it calls
 * initCalSave, which writes the main record, calculates, fills defaults and saves. A short-lived
 * distributed cache key, set under a DLock, keeps two requests from generating the same
 * organisation, type and period at once. cal and save lock on the page id so they don't interleave
 * on the cached values, and cancel restores the original snapshot that query and save keep.
 */
package kd.taxc.bdtaxr.common.formula.biz;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.db.MapToTableUtils;
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;
import kd.taxc.bdtaxr.common.formula.FormulaContentService;
import kd.taxc.bdtaxr.common.formula.biz.impl.InitParamsSerivce;
import kd.taxc.bdtaxr.common.formula.cache.CacheUtils;
import kd.taxc.bdtaxr.common.formula.service.CacheFormulaService;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.taxdeclare.template.TemplateUtilsOld;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

import org.apache.commons.collections.map.HashedMap;

public class FormulaService {

    private static Log logger = LogFactory.getLog(FormulaService.class);
    private static final String APANAGE = "apanage";
    private static final String SERIALNO = "serialno";
    private static final String SBLX = "sblx";
    private static final String TCRETTYPE = "tcrettype";
    private static final String TAX_LIMIT = "taxlimit";
    /** 这些表的字段计算值为空时不设置默认值 */
    private static final List<String> NO_DEFAULT_VALUE_TABLES = Lists.newArrayList("tctb_declare_entry");

    //查询
    public static Map<String, String> query(IPageCache cache, String type, String orgId, String startData, String endData, boolean isUpdate) {
        long time = System.currentTimeMillis();
        //首先获取取数的参数
        Map<String, String> params = InitParamsSerivce.getInitParams(type).setSelfParam(cache, type, orgId, startData, endData);

        Map<String, String> data = FormulaContentService.queryData(cache, orgId, startData, endData, type, params);  //查询的结果.
        //如果data不是空的,就直接返回
        if (data != null && !data.isEmpty() && !isUpdate) {
            logger.info("从缓存中读取时间:" + (System.currentTimeMillis() - time));
            return data;
        }

        Map<String, Object> extendParams = getExtendParamsByType(type, cache);
        // A "taxorg" in the cache replaces the passed orgId for the main-record lookup, generation
        // and the lock key.
        if (null != cache.get("taxorg")) {
            orgId = cache.get("taxorg");
        }

        DynamicObject dyo;
        // 这些类型通过缓存中的申报表id获取主表数据
        if (TemplateTypeConstant.SINGLE_TAXLIMIT_TYPE.contains(type)) {
            dyo = YbnsrService.queryYbnsr(cache.get("sbbid"));
        } else {
            dyo = YbnsrService.queryYbnsr(orgId, type, startData, endData, extendParams);  //查找主表数据
        }
        Map<String, DynamicObjectCollection> map;
        //第一次生成数据的数据
        if (null == dyo) {
            CacheUtils.getInstance().setDataResult(cache, null); //清空之前的缓存数据
            // A fresh id is generated for the new main record, and initCalSave is told this is a
            // create.
            String id = DBServiceHelper.genLongIds("tcvat_nsrxx", 1)[0] + "";
            logger.info("开始计算--第一次生成数据时间:" + (System.currentTimeMillis() - time));
            map = initCalSave(cache, true, id, type, orgId, startData, endData, extendParams);
            logger.info("开始计算--第一次生成数据时间:" + (System.currentTimeMillis() - time));
        } else {
            String id = dyo.getString("id");
            if (isUpdate) {
                CacheUtils.getInstance().setDataResult(cache, null); //清空之前的缓存数据
                // An update keeps the existing id but deletes the related table rows first, so the
                // rebuilt rows don't sit next to the old ones.
                YbnsrService.deleteYbnsrTable(type, id, orgId, extendParams); //清空相关表数据
                logger.info("开始计算--更新数据时间:" + (System.currentTimeMillis() - time));
                map = initCalSave(cache, false, id, type, orgId, startData, endData, extendParams);
                logger.info("开始计算--更新数据时间:" + (System.currentTimeMillis() - time));
            } else {
                map = YbnsrService.queryYbnsrTable(type, id, orgId, extendParams); //将表数据map，直接返回
                logger.info("查询数据时间:" + (System.currentTimeMillis() - time));
            }
        }
        // If initCalSave skipped generation because another request held the key, map is empty
        // here. Whatever is converted is stored as both the current and the original values, which
        // gives cancel and save their baseline.
        Map<String, String> maps = MapToTableUtils.tableToMap(map, type); //组合新数据
        CacheUtils.getInstance().setDataAndOrginalResult(cache, maps);
        logger.info("从数据库中读取时间:" + (System.currentTimeMillis() - time));
        return maps;

    }

    /**
     * 根据不同的模板类型设置查询的额外参数
     *
     * @param type
     * @param cache
     * @return
     */
    private static Map<String, Object> getExtendParamsByType(String type, IPageCache cache) {
        // Types not handled below get an empty map.
        Map<String, Object> extendParams = new HashMap<>();
        if ("fcscztdsys".equals(type)) {
            //判断是否为导入数据
            if (isImport(cache)) {
                // Import data carries none of the three cache keys, so only the return type, fixed
                // to the template type, is passed.
                extendParams.put(TCRETTYPE, "fcscztdsys");
            } else {
                extendParams.put(APANAGE, cache.get(APANAGE));
                extendParams.put(TCRETTYPE, cache.get(TCRETTYPE));
            }
        }
        // 缓存中缺少参数时从纳税申报表读取
        if ("zzsyjskb".equals(type)) {
            // If any one of the three values is missing, all three are reloaded from the
            // declaration record named by "sbbid" and written back to the cache. The cache key
            // "declareserialno" is passed on as the "serialno" parameter.
            if (cache.get(APANAGE) == null || cache.get("declareserialno") == null || cache.get(SBLX) == null) {
                DynamicObject nxx = BusinessDataServiceHelper.loadSingle(cache.get("sbbid"), "tcvat_nsrxx");
                cache.put(APANAGE, nxx.getString(APANAGE));
                cache.put("declareserialno", nxx.getString(SERIALNO));
                cache.put(SBLX, nxx.getString(SBLX));
            }
            extendParams.put(APANAGE, cache.get(APANAGE));
            extendParams.put(SERIALNO, cache.get("declareserialno"));
            extendParams.put(SBLX, cache.get(SBLX));
        }
        if ("qhjtbs".equals(type)) {
            if (StringUtils.equals("3", cache.get("submittedType"))) {
                // "groupid" is passed only when submittedType is "3". Otherwise the qhjtbs map
                // stays empty.
                extendParams.put("groupid", cache.get("groupid"));
            }
        }

        return extendParams;
    }

    /**
     * 判断是否为导入数据
     *
     * @param cache
     * @return
     */
    private static boolean isImport(IPageCache cache) {
        return null == cache.get(TAX_LIMIT) && null == cache.get(APANAGE)
                && null == cache.get(TCRETTYPE);
    }


    //isCreate: true说明第一次生成数据,  false说明他是修改数据
    //初始化 计算,保存,   type 模板的编号,orgid组织的id, startData/endData 开始日期和结束日期的字符串, extendParams 扩展参数
    public static Map<String, DynamicObjectCollection> initCalSave(IPageCache cache, boolean isCreate, String id, String type, String orgId, String startData, String endData, Map<String, Object> extendParams) {
        long time = System.currentTimeMillis();
        //建一条主表还有生成子表的格式
        Map<String, String> mainInfoMap = YbnsrService.createYbnsr(id, cache.get("billno"), type, orgId, startData, endData, isCreate, extendParams,null);
        // 处理结果数据
        Map<String, DynamicObjectCollection> result = new HashedMap(16);
        DistributeSessionlessCache disCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        // 同一组织、类型、期间正在生成时不重复生成: the key is read and set under one lock, so of two
        // concurrent requests only one generates.
        String cacheKey = getCacheKey(orgId, type, startData, endData);
        boolean generate;
        DLock lock = DLock.create(cacheKey);
        lock.lock();
        try {
            generate = StringUtil.isBlank(disCache.get(cacheKey));
            if (generate) {
                // The 90-second expiry frees the key even if the finally below never runs, for
                // example if the process dies.
                disCache.put(cacheKey, "1", 90, TimeUnit.SECONDS);
            }
        } finally {
            lock.unlock();
        }
        if (generate) {
            logger.info("========================initCalSave=======,cacheKey=" + cacheKey);
            // An exception is logged and thrown on, so a failed generation is not taken as an
            // empty result; finally always releases the key.
            try {
                //集团上报同步任务时按分组批量生成
                if (YbnsrService.checkGroupSubmmitted(type, extendParams)) {
                    result = FormulaContentService.initSyncTask(orgId, extendParams, mainInfoMap);
                } else {
                    logger.info("开始计算----" + (System.currentTimeMillis() - time));
                    FormulaContentService.initCal(cache, mainInfoMap);  //第一次计算
                    //填入默认值
                    addDefaultData(mainInfoMap, type);
                    logger.info("结束计算----" + (System.currentTimeMillis() - time));
                    result = FormulaContentService.saveData(mainInfoMap);        //第一次保存
                    logger.info("结束保存----" + (System.currentTimeMillis() - time));
                }
            } catch (Exception e) {
                logger.error("创建申报数据异常", e);
                throw e;
            } finally {
                logger.info("========================initCalSave=======,remove cacheKey=" + cacheKey);
                disCache.remove(cacheKey);
            }
        }
        return result;
    }

    private static void addDefaultData(Map<String, String> data, String type) {

        // The keys take the form table#row#field, split on "#", matching the keys in data.
        Map<String, EntityField> entityFieldMap = TemplateUtilsOld.getAllEntityByType(type, "#");
        entityFieldMap.entrySet().stream().forEach(entry -> {
            String key = entry.getKey();
            EntityField fieldType = entry.getValue();
            //只处理浮点类型字段
            if ("Decimal".equals(fieldType.getFieldType()) && !data.containsKey(key)) {
                //排除不设置默认值的表
                if (key.contains("#") && NO_DEFAULT_VALUE_TABLES.contains(key.split("#")[0]))
                    return;
                //填入默认值
                data.put(key, TemplateUtilsOld.dataFormatPreSave("0", fieldType));
            }
        });
    }

    private static String getCacheKey(String orgId, String type, String startData, String endData) {
        // For example, orgId "100", type "qhjtbs", startData "a" and endData "b" give
        // "tax_100_qhjtbs_a_b". Null parts appear as "null".
        return String.format("tax_%s_%s_%s_%s", orgId, type, startData, endData);
    }

    //级联计算
    //key    id# 字段 #级次
    //value 值
    public static Map<String, String> cal(IPageCache cache, String key, String value) {
        long time = System.currentTimeMillis();
        logger.info("缓存中取数据时间:" + (System.currentTimeMillis() - time));

        Map<String, String> map = null;
        // Locking on the page id keeps the read-merge-write of the cached values from interleaving
        // with another cal or a save on the same page.
        DLock lock = DLock.create(cache.getPageId());
        lock.lock();
        try {
            map = FormulaContentService.cal(cache, key, value);
        } finally {
            lock.unlock();
        }
        logger.info("级联计算时间:" + (System.currentTimeMillis() - time));
        return map;
    }

    //重置
    public static void cancel(IPageCache cache) {
        Map<String, String> data = CacheUtils.getInstance().getOrginalDataResult(cache);
        // No lock is taken here, unlike cal and save.
        CacheUtils.getInstance().setDataResult(cache, data);
    }


    //保存
    public static void save(IPageCache cache) {
        // This lock is the same page-id lock cal uses, so a save never sees a half-applied
        // cascade.
        DLock lock = DLock.create(cache.getPageId());
        lock.lock();
        try {
            FormulaContentService.saveData(cache);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 获取公式模板
     *
     * @param templateId
     * @return
     */
    public static Map<String, String> queryFormulaTemplate(String templateId) {
        // The call goes straight to the cached formula service.
        return CacheFormulaService.getFormulaTemplate(templateId);
    }

    /**
     * 取数类型
     *
     * @param type
     * @return
     */
    public static Map<String, FormulaVo> queryCellConfig(String type, String startData, String endData, String templateid) {
        return CacheFormulaService.queryCellConfig(type, startData, endData, templateid);
    }

    /**
     * 计算检查公式列表
     *
     * @return
     */
    public static List<Map<String, String>> checkFormula(IPageCache cache) {
        long time = System.currentTimeMillis();
        // The elapsed time covers only the check-formula run.
        List<Map<String, String>> list = FormulaContentService.checkFormula(cache);
        logger.info("风险计算时间:" + (System.currentTimeMillis() - time));
        return list;
    }
}

/*
 * Runs a tax declaration template's formulas and turns the results into table rows or cell maps,
 * leaving subclasses to supply the main table name and to create, delete and query the declaration
 * tables. exec either recalculates through the remote FormulaService "initCal" operation or reads
 * stored rows, and caches the dynamic row layout under "dyn_row_data". cal later reads that cached
 * layout for cascade recalculation through FormulaService "cal", so exec must run first on the
 * same page cache. Every path also expects "CACHE_TEMPLATE_TABLE_LIST" in the cache, mapping table
 * names that prefix "#"-style cell keys. saveData merges cached current and changed cells back
 * into table collections.
 */
package kd.taxc.bdtaxr.common.refactor.template;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.common.db.DataSaveService;
import kd.taxc.bdtaxr.common.db.MapToTableUtils;
import kd.taxc.bdtaxr.common.refactor.formula.utils.JsonUtils;
import kd.taxc.bdtaxr.common.refactor.model.DeclareMainModel;
import kd.taxc.bdtaxr.common.refactor.model.TemplateFormulaModel;
import kd.taxc.bdtaxr.common.refactor.template.dynamic.DynamicRowService;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.CellFormatModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaCalVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.TempRelationVo;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.tree.TreeUtils;

/**
 * Subclasses bind the flow to one declaration main table via the four abstract methods; the
 * concrete methods only call them, never override them.
 */
public abstract class TemplateFormulaBaseService {
    
    private static Log logger = LogFactory.getLog(TemplateCombineFormulaSerivce.class);
    
    /**
     * 获取主表
     */
    public abstract String getMainTableName();
    
    /**
     * 主动填报的申报主表创建一条数据,返回主表信息
     */
    public abstract Map<String, String> createYbnsr(DeclareMainModel declareMainModel);
    
    /**
     * 删除数据
     */
    public abstract void deleteYbnsrTable(DeclareMainModel declareMainModel);
    
    /**
     * 主动填报的申报主表和明细表读取数据
     */
    public abstract Map<String, DynamicObjectCollection> queryYbnsrTable(DeclareMainModel declareMainModel,
            Map<String, String> metadataNunmberMap);
    
    /**
     * 执行刷新计算公式 更新/不更新
     */
    public Map<String, String> exec(TemplateFormulaModel templateFormulaModel,
            DeclareMainModel declareMainModel) {
        // Start time for the log lines below; each logged figure is elapsed milliseconds since
        // entry, so later lines include the earlier steps.
        long time = System.currentTimeMillis();
        Map<String, String> maps = new HashMap<>();
        boolean isUpdate = templateFormulaModel.isUpdate();
        IPageCache cache = templateFormulaModel.getCache();
        Long templateId = templateFormulaModel.getTemplateId();
        Map<String, Object> paramMap = templateFormulaModel.getParamMap();
        Map<String, String> metadataNunmberMap = templateFormulaModel.getMetadataNunmberMap();
        // In save-all mode results come from, or go to, database tables; otherwise only a cell map
        // is produced.
        if (templateFormulaModel.isSaveAll()) {
            DynamicObject dyo = templateFormulaModel.getDeclareMain();
            Map<String, DynamicObjectCollection> map;
            // A null declaration record means no main row exists yet, so a fresh id is generated
            // and everything is calculated and built for saving.
            if (null == dyo) {
                // 生成主表ID
                String id = DBServiceHelper.genLongIds(getMainTableName(), 1)[0] + "";
                // The id is set on the model before initCalSave so that createYbnsr and later
                // saving use the same main record id.
                declareMainModel.setId(id);
                logger.info("开始计算--第一次生成数据时间:" + (System.currentTimeMillis() - time));
                map = initCalSave(cache, true, id, paramMap, templateId, declareMainModel);
                logger.info("开始计算--第一次生成数据时间:" + (System.currentTimeMillis() - time));
            } else {
                String id = dyo.getString("id");
                declareMainModel.setId(id);
                if (isUpdate) {
                    // 先删除数据 再生成
                    deleteYbnsrTable(declareMainModel);
                    logger.info("开始计算--更新数据时间:" + (System.currentTimeMillis() - time));
                    // The existing id is reused, so the regenerated rows keep the main record id
                    // of the deleted ones.
                    map = initCalSave(cache, true, id, paramMap, templateId, declareMainModel);
                    logger.info("开始计算--更新数据时间:" + (System.currentTimeMillis() - time));
                } else {
                    // 只查询数据
                    map = queryYbnsrTable(declareMainModel, metadataNunmberMap);
                    logger.info("查询数据时间:" + (System.currentTimeMillis() - time));
                    //缓存动态行数据
                    List<DynamicRowModel> list = DynamicRowService.getInitedDynData(map, templateId);
                    // Stored rows are read without recalculating, yet the dynamic row layout is
                    // still cached because cal reads "dyn_row_data" later.
                    cache.put("dyn_row_data",
                        JsonUtil.toJson(list));
                }
            }
            // Both save-all paths end with a table collection map, flattened here into cell key to
            // value strings using the metadata number map.
            maps = MapToTableUtils.tableToMap(map, metadataNunmberMap);
            logger.info("从数据库中读取时间:" + (System.currentTimeMillis() - time));
        } else {
            if (isUpdate) {
                maps = initCal(cache, paramMap);
            } else {
                // 有模板数据则直接使用，没有则重新计算
                String templateData = TemplateUtils.getTemplateDataById(templateId);
                // A non-empty stored template data JSON is used as the result directly; only an
                // empty one triggers a fresh calculation.
                if (EmptyCheckUtils.isNotEmpty(templateData)) {
                    maps = JsonUtil.fromJson(templateData, Map.class);
                } else {
                    maps = initCal(cache, paramMap);
                }
            }
        }
        
        return maps;
    }
    
    /**
     * 主动初次计算 计算后转换为待保存的表数据
     */
    private Map<String, DynamicObjectCollection> initCalSave(IPageCache cache, boolean isCreate, String id,
            Map<String, Object> params, Long templateId, DeclareMainModel declareMainModel) {
        
        // Only used for the elapsed-time log lines.
        long time = System.currentTimeMillis();
        // 申报主表信息
        Map<String, String> mainInfoMap = createYbnsr(declareMainModel);
        
        FormulaCalVo formulaCalVo = new FormulaCalVo();
        formulaCalVo.setTemplateId(templateId);
        formulaCalVo.setBusinessParam(params);
        // Keys of this map are table names; checkTable uses them as cell key prefixes and
        // DataSaveService uses the map to lay out tables.
        Map<String, String> metadataMap = JsonUtil.fromJson(cache.get("CACHE_TEMPLATE_TABLE_LIST"), Map.class);
        Map<String, EntityField> entityFieldMap = TemplateUtils.getAllEntity(metadataMap);
        // 获取所有字段类型 最大长度 精度
        Map<String, CellFormatModel> allCellFormat = new HashMap<>(entityFieldMap.size());
        // Fields whose EntityField is empty get no format entry, so the formula service receives
        // no type, length, precision or scale for them.
        entityFieldMap.entrySet().stream().forEach(v -> {
            CellFormatModel formatModel = new CellFormatModel();
            if (EmptyCheckUtils.isNotEmpty(v.getValue())) {
                formatModel.setFieldType(v.getValue().getFieldType());
                formatModel.setMaxLength(v.getValue().getMaxLength());
                formatModel.setPrecision(v.getValue().getPrecision());
                formatModel.setScale(v.getValue().getScale());
                allCellFormat.put(v.getKey(), formatModel);
            }
        });
        formulaCalVo.setAllCellFormat(allCellFormat);
        
        List<DynamicRowModel> list = DynamicRowService.getDynamicRowList(templateId,
                params);
        
        // The freshly built layout is cached before calculating, replacing any earlier layout for
        // this page.
        cache.put("dyn_row_data",
                JsonUtil.toJson(list));
        Map<String, Object> formulaParams = DynamicRowService.getDynRowData(list);
        // Business params are added after the dynamic row data, so a business value wins when both
        // use the same key.
        formulaParams.putAll(params);
        formulaCalVo.setParamMap(formulaParams);
        formulaCalVo.setDynRowList(list);
        // This template is treated as the main one; a relation is attached only when it has sub
        // templates.
        List<Long> subTmpList = TemplateRelationService.findTmpListByMainTmpId(formulaCalVo.getTemplateId());
        if (!CollectionUtils.isEmpty(subTmpList)) {
            TempRelationVo tempRelationVo = new TempRelationVo();
            tempRelationVo.setTmpId(formulaCalVo.getTemplateId());
            tempRelationVo.setTmpRelationList(subTmpList);
            formulaCalVo.setTempRelationVo(tempRelationVo);
        }
        logger.info("开始调用公式服务计算----" + System.currentTimeMillis());
        // Remote synchronous call; the result may be null, in which case only the main info map is
        // saved.
        Map<String, String> maps = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr",
                "FormulaService", "initCal", new Object[] { formulaCalVo });
        logger.info("结束计算----" + (System.currentTimeMillis() - time));
        if (maps != null) {
            Iterator<String> it = maps.keySet().iterator();
            while (it.hasNext()) {
                String cellKey = it.next();
                // A key survives only if it is non-empty, contains "#", starts with a known table
                // name and is not a deleted dynamic row key; for example "tabA#c1" passes when
                // metadataMap has "tabA", while "c1" is dropped.
                if (EmptyCheckUtils.isEmpty(cellKey) || !cellKey.contains("#") || !checkTable(metadataMap, cellKey)
                        || DynamicRowService.isDelKey(list, cellKey)) {
                    it.remove();
                }
            }
            // Calculated cells are merged last, so they override main info entries with the same
            // key.
            mainInfoMap.putAll(maps);
        }
        // An empty map goes where saveData passes the previously cached values.
        Map<String, DynamicObjectCollection> collectionMap = DataSaveService.mapToTable(getMainTableName(), mainInfoMap, new HashMap(),
                metadataMap);
        logger.info("结束保存----" + (System.currentTimeMillis() - time));
        return collectionMap;
    }
    
    /**
     * 检查单元格key是否以元数据中的某个表名开头
     */
    private boolean checkTable(Map<String, String> metadataMap, String cellKey) {
        // Prefix match only: with table "tabA", "tabA#x" returns true; a null or empty map always
        // gives false.
        if (null != metadataMap) {
            Iterator<String> it = metadataMap.keySet().iterator();
            while (it.hasNext()) {
                String tableName = it.next();
                if (cellKey.startsWith(tableName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 初始化数据 计算
     */
    private Map<String, String> initCal(IPageCache cache, Map<String, Object> params) {
        long time = System.currentTimeMillis();
        FormulaCalVo formulaCalVo = new FormulaCalVo();
        // The template id comes from params, not the model; a missing "templateId" entry throws
        // NullPointerException.
        formulaCalVo.setTemplateId(Long.parseLong(params.get("templateId").toString()));
        formulaCalVo.setBusinessParam(params);
        Map<String, String> metadataMap = JsonUtil.fromJson(cache.get("CACHE_TEMPLATE_TABLE_LIST"), Map.class);
        Map<String, EntityField> entityFieldMap = TemplateUtils.getAllEntity(metadataMap);
        Map<String, CellFormatModel> allCellFormat = new HashMap<>(entityFieldMap.size());
        entityFieldMap.entrySet().stream().forEach(v -> {
            CellFormatModel formatModel = new CellFormatModel();
            if (EmptyCheckUtils.isNotEmpty(v.getValue())) {
                formatModel.setFieldType(v.getValue().getFieldType());
                formatModel.setMaxLength(v.getValue().getMaxLength());
                formatModel.setPrecision(v.getValue().getPrecision());
                formatModel.setScale(v.getValue().getScale());
                allCellFormat.put(v.getKey(), formatModel);
            }
        });
        formulaCalVo.setAllCellFormat(allCellFormat);
        List<DynamicRowModel> list = DynamicRowService.getDynamicRowList(Long.parseLong(params.get("templateId").toString()),
                params);
        cache.put("dyn_row_data",
                JsonUtil.toJson(list));
        // Unlike initCalSave, the param map holds only dynamic row data; business params travel
        // separately via setBusinessParam.
        formulaCalVo.setParamMap(DynamicRowService.getDynRowData(list));
        formulaCalVo.setDynRowList(list);
        logger.info("开始调用公式服务计算----" + System.currentTimeMillis());
        Map<String, String> maps = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr",
                "FormulaService", "initCal", new Object[] { formulaCalVo });
        logger.info("结束计算----" + (System.currentTimeMillis() - time));
        if (maps != null) {
            Iterator<String> it = maps.keySet().iterator();
            while (it.hasNext()) {
                String cellKey = it.next();
                // Lighter filter than initCalSave: no table prefix or deleted row check, and a
                // null result is returned as null.
                if (EmptyCheckUtils.isEmpty(cellKey) || !cellKey.contains("#")) {
                    it.remove();
                }
            }
        }
        return maps;
    }
    
    /***
     * 级联计算
     * 
     * @param cache 页面缓存
     * @param key 当前计算格子
     * @param value 页面变动的值 key=value
     * @param params 前端变动的参数
     * @param changeMap 页面变动的单元格数据
     */
    public Map<String, String> cal(IPageCache cache, String key, String value, Map<String, String> params,
            Map<String, String> changeMap) {
        long time = System.currentTimeMillis();
        logger.info("页面刷新开始取数据时间:" + (System.currentTimeMillis() - time));
        FormulaCalVo formulaCalVo = new FormulaCalVo();
        Map<String, Object> formulaParam = new HashMap<>(16);
        // These cache entries must be set beforehand; Long.valueOf on a missing value throws
        // NumberFormatException.
        formulaParam.put("orgId", Long.valueOf(cache.get("orgid")));
        formulaParam.put("maindataid", Long.valueOf(cache.get("maindataid")));
        formulaCalVo.setBusinessParam(formulaParam);
        formulaCalVo.setCellKey(key);
        formulaCalVo.setCellValue(value);
        
        formulaCalVo.setTemplateId(Long.parseLong(cache.get("CACHE_TEMPLATE_ID")));
        
        Map<String, String> metadataMap = JsonUtil.fromJson(cache.get("CACHE_TEMPLATE_TABLE_LIST"), Map.class);
        
        Map<String, EntityField> entityFieldMap = TemplateUtils.getAllEntity(metadataMap);
        Map<String, CellFormatModel> allCellFormat = new HashMap<>(entityFieldMap.size());
        entityFieldMap.entrySet().stream().forEach(v -> {
            CellFormatModel formatModel = new CellFormatModel();
            if (EmptyCheckUtils.isNotEmpty(v.getValue())) {
                formatModel.setFieldType(v.getValue().getFieldType());
                formatModel.setMaxLength(v.getValue().getMaxLength());
                formatModel.setPrecision(v.getValue().getPrecision());
                formatModel.setScale(v.getValue().getScale());
                allCellFormat.put(v.getKey(), formatModel);
            }
        });
        formulaCalVo.setAllCellFormat(allCellFormat);
        
        String json = cache.get("dyn_row_data");
        // Layout written by exec or its helpers; its row values seed the data map below.
        List<DynamicRowModel> list = JsonUtils.strToListDyn(json);
        formulaCalVo.setDynRowList(list);
        // The data map starts from the values of the cached dynamic rows. Page changes are applied
        // afterwards so they override the initial values.
        Map<String, String> initDbMap = DynamicRowService.getInitData(list);
        
        //查询动态行结构
        List<DynamicRowModel> dynamicRowList = DynamicRowService.getDynamicRowList(formulaCalVo.getTemplateId(),
            formulaParam);
        // Row structure counts come from the template itself rather than the cached layout, so
        // formula parameters follow the current structure.
        Map<String, Object> formulaParams = DynamicRowService.getDynRowData(dynamicRowList);
        // 初始化参数
        Map<String, String> initParams = TreeUtils.getCache(cache, "initParams", Map.class);
        //参数：前端计算参数+初始化参数+结构行数对照
        Map<String, Object> paramMap = new HashMap<>();
        // Later puts win: with "n" in params and in formulaParams, the structure value is the one
        // used.
        paramMap.putAll(params);
        paramMap.putAll(initParams);
        paramMap.putAll(formulaParams);
        formulaCalVo.setParamMap(paramMap);
        // Page changes are applied last so edited cells reach the formula service.
        initDbMap.putAll(changeMap);
        formulaCalVo.setDataMap(initDbMap);
        // The lookup goes to the main template of the current one, so a sub template calculates
        // with the full relation list of its main template.
        Long mainTmpId = TemplateRelationService.findMainTmpId(formulaCalVo.getTemplateId());
        if (mainTmpId != null) {
            TempRelationVo tempRelationVo = new TempRelationVo();
            tempRelationVo.setTmpId(mainTmpId);
            tempRelationVo.setTmpRelationList(TemplateRelationService.findTmpListByMainTmpId(tempRelationVo.getTmpId()));
            formulaCalVo.setTempRelationVo(tempRelationVo);
        }
        // The cascade result is returned without the key filtering done after initCal.
        Map<String, String> map = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc", "bdtaxr",
                "FormulaService", "cal", new Object[] { formulaCalVo });
        logger.info("级联计算时间:" + (System.currentTimeMillis() - time));
        return map;
    }
    
    /**
     * 保存数据
     */
    public Map<String, DynamicObjectCollection> saveData(IPageCache cache) {
        Map<String, String> metadataMap = JsonUtil.fromJson(cache.get("CACHE_TEMPLATE_TABLE_LIST"),
                Map.class);
        // A missing "current_data_save" entry makes currentData null and the size call below
        // throws.
        Map<String, String> currentData = JsonUtil.fromJson(cache.get("current_data_save"), Map.class);
        Map<String, String> updateData = JsonUtil.fromJson(cache.get("updata_cellid_save"), Map.class);
        Map<String, String> newData = new HashMap<>(currentData.size());
        newData.putAll(currentData);
        // Changed cells are put after current ones, so an edited value replaces the stored value
        // for the same key.
        newData.putAll(updateData);
        
        Iterator<String> it = newData.keySet().iterator();
        while (it.hasNext()) {
            String cellKey = it.next();
            // Same filter as initCalSave except there is no deleted dynamic row check.
            if (EmptyCheckUtils.isEmpty(cellKey) || !cellKey.contains("#") || !checkTable(metadataMap, cellKey)) {
                it.remove();
            }
        }
        // The unfiltered currentData is passed alongside the merged map, while newData carries
        // only keys that passed the filter.
        return DataSaveService.mapToTable(getMainTableName(), newData, currentData,
                metadataMap);
    }
}

/*
 * Builds the cell-key-to-value map for a tax declaration template page and recalculates it through
 * the remote FormulaService. query picks the source: stored declaration tables (matched by org,
 * country, tax type and period), a fresh formula run saved through initCalSave, or, when saving is
 * off, stored template JSON or an unsaved initCal run. initCal and initCalSave assemble the same
 * FormulaCalVo, put the dynamic rows in the page cache under "dyn_row_data", and keep only result
 * keys containing "#"; cal reads that cache entry back to cascade a single cell edit. The page
 * cache must already hold "CACHE_TEMPLATE_TABLE_LIST", and for cal the period, org and template id
 * entries, before these calls.
 */
package kd.taxc.bdtaxr.common.refactor.template;

import java.util.ArrayList;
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
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;
import kd.taxc.bdtaxr.common.refactor.template.dynamic.DynamicRowService;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.CellFormatModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.FormulaCalVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.TempRelationVo;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.util.tree.TreeUtils;

public class TemplateCombineFormulaSerivce {

	private static Log logger = LogFactory.getLog(TemplateCombineFormulaSerivce.class);

	/**
	 * 初始化加载计算.
	 *
	 * @param cache            pageCache缓存
	 * @param paramMap         参数
	 * @param templateId       模板id
	 * @param metadataNunmberMap tableNumber 表
	 * @param isUpdate         更新
	 * @param isSaveAll         是否落表
	 * @return {@link Map}<{@link String}, {@link String}>
	 */
	public static Map<String, String> query(IPageCache cache, Map<String, Object> paramMap, Long templateId,
			Map<String, String> metadataNunmberMap, boolean isUpdate, boolean isSaveAll) {
		// Start time; the log lines below print milliseconds elapsed since here.
		long time = System.currentTimeMillis();
		Map<String, String> maps = new HashMap<>();
		// With isSaveAll the persisted declaration tables are the source of the returned map;
		// otherwise results exist only in the returned map.
		if(isSaveAll) {
			//先查询业务实体对应的数据在本地库中是否已经存在
			Map<String, Object> conditions = new HashMap<String, Object>(paramMap.size());
			// orgId is passed as given, country and taxtype are parsed to long, so they must be
			// numeric strings or a NumberFormatException is thrown; a missing key fails on
			// toString with a NullPointerException.
			conditions.put("org", paramMap.get("orgId"));
			conditions.put("country", Long.parseLong(paramMap.get("country").toString()));
			conditions.put("taxtype", Long.parseLong(paramMap.get("taxtype").toString()));
			conditions.put("skssqq", paramMap.get("startDate").toString());
			conditions.put("skssqz", paramMap.get("endDate").toString());
			//查询业务实体表
			DynamicObject dyo = YbnsrService.queryYbnsr(conditions);
			//业务实体表对应的数据
			Map<String, DynamicObjectCollection> map ;
			// No stored declaration for this org, country, tax type and period: take a new id from
			// the gtcp_declare_main id sequence, then compute and save.
			if(null == dyo) {
				// 生成id,申报期限(基本信息)
				String id = DBServiceHelper.genLongIds("gtcp_declare_main", 1)[0] + "";
				logger.info("开始计算--第一次生成数据时间:"+(System.currentTimeMillis()-time));
				// 生成数据，保存
				map = initCalSave(cache, true,id,paramMap,templateId);
				logger.info("开始计算--第一次生成数据时间:"+(System.currentTimeMillis()-time));
			}else {
				String id = dyo.getString("id");
				// Update of an existing declaration: the tables named in metadataNunmberMap are
				// deleted for this id first, then regenerated under the same id.
				if(isUpdate) {
					//更新数据
					YbnsrService.deleteYbnsrTable(id, metadataNunmberMap);
					logger.info("开始计算--更新数据时间:"+(System.currentTimeMillis()-time));
					map = initCalSave(cache, true, id, paramMap,templateId);
					logger.info("开始计算--更新数据时间:"+(System.currentTimeMillis()-time));
				}else {
					// Plain reload runs no formula, so the dynamic row cache that cal later reads
					// is rebuilt here from the stored rows; the other branches fill it inside
					// initCalSave.
					map = YbnsrService.queryYbnsrTable(id, metadataNunmberMap);
					logger.info("查询数据时间:"+(System.currentTimeMillis()-time));
					//构建动态行数据（动态行表格）
					List<DynamicRowModel> list = DynamicRowService.getInitedDynData(map,templateId);
					//将动态行数据放进缓存
					TreeUtils.putCache(cache, "dyn_row_data", list);
				}
			}
			//将map<表名,dyoList>转成 key-value 数据
			maps = MapToTableUtils.tableToMap(map,metadataNunmberMap);
			logger.info("从数据库中读取时间:"+(System.currentTimeMillis()-time));
		}else {
			// Without saving, isUpdate always forces a fresh formula run.
			if(isUpdate) {
				//初始化加载的内容：查询当前模板的所有字段+构造动态行数据 
				//利用公式服务计算，不保存
				maps = initCal(cache, paramMap);
			}else {
				// Otherwise stored template data JSON is preferred; an empty value falls back to a
				// formula run.
				String templateData = TemplateUtils.getTemplateDataById(templateId);
				if(EmptyCheckUtils.isNotEmpty(templateData)) {
					maps = JsonUtil.fromJson(templateData, Map.class);
				}else {
					maps = initCal(cache, paramMap);
				}
				
			}
			
		}
		// Can be null when the formula service returned null in initCal.
		return maps;
	}
	/**
	 * 生成数据并保存
	 * @param cache
	 * @param isCreate 
	 * @param id  业务实体表id
	 * @param params
	 * @param templateId
	 * @return
	 */
	public static Map<String, DynamicObjectCollection> initCalSave(IPageCache cache, boolean isCreate, String id,
			Map<String, Object> params, Long templateId) {
		long time = System.currentTimeMillis();
		//返回grid控件信息(基本信息) 
		Map<String, String> mainInfoMap = YbnsrService.createYbnsr(id,isCreate,params);
		// mainInfoMap holds the basic-info key-values from createYbnsr; formula results are merged
		// into it later, so a formula key equal to a basic-info key overwrites it.
		FormulaCalVo formulaCalVo = new FormulaCalVo();
		Map<String, Object> formulaParam = new HashMap<String, Object>(params.size());
		// Period strings become Date objects for the formula service; the template id sent is the
		// one in params.
		formulaParam.put("startDate", DateUtils.stringToDate(params.get("startDate").toString()));
		formulaParam.put("endDate", DateUtils.stringToDate(params.get("endDate").toString()));
		formulaParam.put("orgId", params.get("orgId").toString());
		formulaCalVo.setTemplateId(Long.parseLong(params.get("templateId").toString()));
		// 业务界面参数
		formulaCalVo.setBusinessParam(formulaParam);
		
		// 组装模板表
		Map<String, String> metadataMap = JsonUtil.fromJson(cache.get("CACHE_TEMPLATE_TABLE_LIST"), Map.class);
		// 所有字段+元数据
		Map<String, EntityField> entityFieldMap = TemplateUtils.getAllEntity(metadataMap);
		// Each non-empty EntityField becomes a CellFormatModel carrying type, max length,
		// precision and scale; keys whose field is empty get no format entry.
		Map<String, CellFormatModel> allCellFormat = new HashMap<String, CellFormatModel>(entityFieldMap.size());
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

		// 动态行数据
		List<DynamicRowModel> list = DynamicRowService.getDynamicRowList(Long.parseLong(params.get("templateId").toString()), formulaParam);
		//将动态行数据放进缓存
		TreeUtils.putCache(cache, "dyn_row_data", list);
		// The same dynamic row list is sent twice: reduced to parameter values through
		// getDynRowData, and whole as DynRowList.
		formulaCalVo.setParamMap(DynamicRowService.getDynRowData(list));
		// 动态行数据list
		formulaCalVo.setDynRowList(list);

		// When this template is a main template with sub-templates, the relation object lets the
		// service compute across them; with none, no relation is set.
		List<Long> subTmpList = TemplateRelationService
				.findTmpListByMainTmpId(formulaCalVo.getTemplateId());
		if (!CollectionUtils.isEmpty(subTmpList)) {
			TempRelationVo tempRelationVo = new TempRelationVo();
			tempRelationVo.setTmpId(formulaCalVo.getTemplateId());
			tempRelationVo.setTmpRelationList(subTmpList);
			formulaCalVo.setTempRelationVo(tempRelationVo);
		}
		logger.info("开始调用公式服务计算----"+System.currentTimeMillis());
		// 调用公式
		Map<String, String> maps = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc",
				"bdtaxr", "FormulaService", "initCal", new Object[] { formulaCalVo });
		logger.info("结束计算----"+(System.currentTimeMillis()-time));
		// A null result leaves only the basic-info values to be saved.
		if (maps != null) {
			// 只保留包含 # 的单元格key
			Iterator<String> it = maps.keySet().iterator();
			while (it.hasNext()) {
				String cellKey = it.next();
				// Example: "A#1" is kept, while an empty key or "orgname" is removed; removal goes
				// through the iterator so the loop does not throw ConcurrentModificationException.
				if (EmptyCheckUtils.isEmpty(cellKey) || !cellKey.contains("#")) {
					it.remove();
					continue;
				}
			}
			//添加基本信息形成的kv
			mainInfoMap.putAll(maps);
		}
		//提取字段的数据并落表
		Map<String, DynamicObjectCollection> collectionMap = DataSaveService.mapToTable("gtcp_declare_main", mainInfoMap,new HashMap(),metadataMap);
		logger.info("结束保存----"+(System.currentTimeMillis()-time));
		// Table name to rows as produced by mapToTable; query turns this back into key-values with
		// tableToMap.
		return collectionMap;
	}
	
	/**
	 * @Descripton 初始化加载的内容：查询当前模板的所有字段+构造动态行数据 利用公式服务计算
	 * @param cache
	 * @param params templateId: 模板id ，
	 * orgId: 组织id 
	 * startDate： 申报周期开始时间  
	 * endDate： 申报周期结束时间
	 * @return
	 */
	public static Map<String, String> initCal(IPageCache cache, Map<String, Object> params) {
		// Same setup as initCalSave, but no basic-info record is created, no sub-template relation
		// is attached and nothing is saved.
		long time = System.currentTimeMillis();
		FormulaCalVo formulaCalVo = new FormulaCalVo();
		Map<String, Object> formulaParam = new HashMap<String, Object>(params.size());
		formulaParam.put("startDate", DateUtils.stringToDate(params.get("startDate").toString()));
		formulaParam.put("endDate", DateUtils.stringToDate(params.get("endDate").toString()));
		formulaParam.put("orgId", params.get("orgId").toString());
		formulaCalVo.setTemplateId(Long.parseLong(params.get("templateId").toString()));
		// 业务界面参数
		formulaCalVo.setBusinessParam(formulaParam);

		// 组装模板表
		Map<String, String> metadataMap = JsonUtil.fromJson(cache.get("CACHE_TEMPLATE_TABLE_LIST"), Map.class);
		// 所有字段+元数据
		Map<String, EntityField> entityFieldMap = TemplateUtils.getAllEntity(metadataMap);
		// Format map built exactly as in initCalSave; empty fields are skipped.
		Map<String, CellFormatModel> allCellFormat = new HashMap<String, CellFormatModel>(entityFieldMap.size());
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

		// 动态行数据
		List<DynamicRowModel> list = DynamicRowService.getDynamicRowList(Long.parseLong(params.get("templateId").toString()), formulaParam);
		//将动态行数据放进缓存
		TreeUtils.putCache(cache, "dyn_row_data", list);
		// Dynamic rows are cached before the service call, so cal can find them even if the call
		// fails.
		formulaCalVo.setParamMap(DynamicRowService.getDynRowData(list));
		// 动态行数据list
		formulaCalVo.setDynRowList(list);

		logger.info("开始调用公式服务计算----"+System.currentTimeMillis());
		// 调用公式
		Map<String, String> maps = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc",
				"bdtaxr", "FormulaService", "initCal", new Object[] { formulaCalVo });
		logger.info("结束计算----"+(System.currentTimeMillis()-time));
		// A null service result is returned as null; otherwise the map is filtered in place to
		// keys containing "#".
		if (maps != null) {
			// 只保留包含 # 的单元格key
			Iterator<String> it = maps.keySet().iterator();
			while (it.hasNext()) {
				String cellKey = it.next();
				if (EmptyCheckUtils.isEmpty(cellKey) || !cellKey.contains("#")) {
					it.remove();
					continue;
				}
			}
		}
		return maps;
	}

	/**
	 * @Descripton 单元格变更后调用公式服务做级联计算
	 * @param cache
	 * @param key 单元格key
	 * @param value 单元格值
	 * @param params 参数
	 * @return
	 */
	public static Map<String, String> cal(IPageCache cache, String key, String value, Map<String, String> params) {
		long time = System.currentTimeMillis();
		logger.info("页面刷新开始取数据时间:"+(System.currentTimeMillis()-time));
		FormulaCalVo formulaCalVo = new FormulaCalVo();
		// Unlike initCal, business parameters come from the cache keys skssqq, skssqz and orgid,
		// so the page must have stored them; CACHE_TEMPLATE_ID must parse as a long.
		Map<String, Object> formulaParam = new HashMap<String, Object>(16);
		formulaParam.put("startDate", DateUtils.stringToDate(cache.get("skssqq")));
		formulaParam.put("endDate", DateUtils.stringToDate(cache.get("skssqz")));
		formulaParam.put("orgId", cache.get("orgid"));
		formulaCalVo.setBusinessParam(formulaParam);

		// The edited cell key and its new value are what the service cascades from.
		formulaCalVo.setCellKey(key);
		formulaCalVo.setCellValue(value);
		formulaCalVo.setTemplateId(Long.parseLong(cache.get("CACHE_TEMPLATE_ID")));

		// 组装模板表
		Map<String, String> metadataMap = JsonUtil.fromJson(cache.get("CACHE_TEMPLATE_TABLE_LIST"),
				Map.class);
		// 所有字段+元数据
		Map<String, EntityField> entityFieldMap = TemplateUtils.getAllEntity(metadataMap);
		Map<String, CellFormatModel> allCellFormat = new HashMap<String, CellFormatModel>(entityFieldMap.size());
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

		// Reads the list cached by query, initCal or initCalSave; the JSON round trip builds a new
		// list of DynamicRowModel objects sharing no references with the cached one.
		List<DynamicRowModel> list = TreeUtils.getCache(cache, "dyn_row_data", List.class);
		// 这里重新传递一份，避免形成相互引用
		String json = JsonUtil.toJson(list);
		List<DynamicRowModel> dynamicRowModelList = JsonUtil.fromJsonList(json, DynamicRowModel.class);
		// The copy is stored back under "dyn_row_data", the key query, initCal and initCalSave fill.
		TreeUtils.putCache(cache, "dyn_row_data", dynamicRowModelList);
		formulaCalVo.setDynRowList(dynamicRowModelList);

		// The caller's string map is copied into a new Object-valued map before it is handed to
		// the service.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.putAll(params);
		formulaCalVo.setParamMap(paramMap);

		// Lookup goes upward: find the main template of the current one, then all templates
		// related to it; null means the template stands alone and no relation is sent.
		Long mainTmpId = TemplateRelationService.findMainTmpId(formulaCalVo.getTemplateId());
		if (mainTmpId != null) {
			TempRelationVo tempRelationVo = new TempRelationVo();
			tempRelationVo.setTmpId(mainTmpId);
			tempRelationVo.setTmpRelationList(TemplateRelationService.findTmpListByMainTmpId(tempRelationVo.getTmpId()));
			formulaCalVo.setTempRelationVo(tempRelationVo);
		}

		// 调用公式
		Map<String, String> map = (Map<String, String>) DispatchServiceHelper.invokeBizService("taxc",
				"bdtaxr", "FormulaService", "cal", new Object[] { formulaCalVo });
		logger.info("级联计算时间:"+(System.currentTimeMillis()-time));
		// Returned unfiltered, unlike initCal, so keys without "#" reach the caller.
		return map;
	}

	/**
	 * @Descripton 取消当前模板修改的内容（空实现）
	 */
	public static void cancel(IPageCache cache) {

	}

	/**
	 * @Descripton 保存数据
	 * @param cache
	 */
	public static void saveData(IPageCache cache) {
		// Table list cached by the page; it tells mapToTable which tables the keys belong to.
		Map<String, String> metadataMap = JsonUtil.fromJson(cache.get("CACHE_TEMPLATE_TABLE_LIST"),
				Map.class);
		// updataCellIdSave：更新过的key，currentDataSave：所有当前表的value值
		Map<String, String> currentData = JsonUtil.fromJson(cache.get("current_data_save"), Map.class);
		Map<String, String> updateData = JsonUtil.fromJson(cache.get("updata_cellid_save"), Map.class);
		// currentData is copied first and updateData applied over it, so edited values win:
		// current {A#1: 5} with update {A#1: 7} saves 7.
		Map<String, String> newData = new HashMap<String, String>(currentData.size());
		newData.putAll(currentData);
		newData.putAll(updateData);
		// The merged map is saved with the unmerged current values passed alongside as the
		// previous state.
		DataSaveService.mapToTable("gtcp_declare_main", newData, currentData, metadataMap);
	}

	/**
	 * @Descripton 公式校验，当前返回空列表
	 * @param cache
	 * @return
	 */
	public static List<Map<String, String>> checkFormula(IPageCache cache) {
		// A new list on each call, so a caller adding to it affects no other caller.
		return new ArrayList<Map<String, String>>();
	}
}

/*
 * Imports a per-period tax-source sheet for one project whose detail rows each carry a building
 * type and sub-type. initImportData fills the tax-source reference from the clearing unit found by
 * project number. queryReportExistsId finds the record for org, template type, project and exact
 * period. validResultMap checks the project, the org and the declaration lock, then passes
 * resultMap to checkDynRowData, which matches each detail row's building-type pair against the
 * project's prepayment rows. Detail-row failures are thrown as KDBizException, while the earlier
 * checks return a failed ValidDataResultVo.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.refactor.declare.ImportExcelHandler;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

public class LatyjImportServiceImpl implements ImportExcelHandler {
	/**
	 * Prefix of detail-row keys such as tcret_tdzzssy_mx#1#yssr, where the middle part is the row
	 * number.
	 */
	private static final String DETAIL_ROW_PREFIX = "tcret_tdzzssy_mx#";
	private static final String PRONUMBER = "tcret_tdzzs_base_tax#1#pronumber";

	public LatyjImportServiceImpl() {
	}

	@Override
	public String getBillNo(String id, String skssqz) {
		// The arguments are unused, and only the entity name decides the generated number.
		return DeclareServiceHelper.generateSBBNo("tcret_tdzzs_yjsyxx");
	}

	@Override
	public void initImportData(ImportDataVo importDataVo, Map<String, String> resultMap) {
		// 据项目编号查找清算单位，回填税源类型和税源id
		String pronumber = resultMap.get(PRONUMBER);
		DynamicObject object = QueryServiceHelper.queryOne("tdm_tdzzs_clearing_unit", "id,taxauthority", new QFilter[]{
				new QFilter("number", "=", pronumber)});
		if (object != null) {
			resultMap.put("tcvat_nsrxx#1#taxsourcetype", "tdm_tdzzs_clearing_unit");
			resultMap.put("tcvat_nsrxx#1#taxsourceid", object.getString("id"));
		}

	}

	@Override
	public ValidDataResultVo validResultMap(ImportDataVo importDataVo, Map<String, String> resultMap, DynamicObject template) {
		String pronumber = resultMap.get(PRONUMBER);
		if (pronumber == null){
			return ValidDataResultVo.fail(ResManager.loadKDString( "请填写项目编号", "LatyjImportServiceImpl_2", "taxc-bdtaxr-common"));
		}
		DynamicObject object = QueryServiceHelper.queryOne("tdm_tdzzs_clearing_unit", "id,taxauthority,status,enable,taxorg.number as orgnumber, taxorg.id as orgid", new QFilter[]{
				new QFilter("number", "=", pronumber)});
		if (object == null) {
			return ValidDataResultVo.fail(ResManager.loadKDString(String.format("项目编号【%s】不存在", pronumber), "LatyjImportServiceImpl_3", "taxc-bdtaxr-common"));
		}

		// The project must belong to the import org, and the helper must report that org as a
		// taxpayer main; either failure gives one shared message.
		if (!TaxcMainDataServiceHelper.isTaxcMainByOrgIdAndIsTaxpayer(Long.parseLong(importDataVo.getOrgId())).getData()
				|| object.getLong("orgid") != Long.parseLong(importDataVo.getOrgId())) {
			// 税务主体不匹配
			return ValidDataResultVo.fail(ResManager.loadKDString(String.format("当前税务组织【%s】未审核或不可用或非纳税主体，无法引入数据。", importDataVo.getOrgName()), "LatyjImportServiceImpl_4", "taxc-bdtaxr-common"));
		}
		// 同一所属期内已被申报表锁定的税源记录不可重新引入
		QFilter q1 = new QFilter("org", "=", Long.parseLong(importDataVo.getOrgId()));
		QFilter q2 = new QFilter("type", "=", "latyj");
		QFilter q3 = new QFilter("taxsourceid.number", "=", pronumber);
		// The lock check is scoped to the exact start and end dates, so a locked record in another
		// period does not block.
		QFilter q4 = new QFilter("skssqq", "=", importDataVo.getStartDate())
				.and(new QFilter("skssqz", "=", importDataVo.getEndDate()));
		DynamicObject nsrxx = QueryServiceHelper.queryOne("tcvat_nsrxx", "id,datatype,sbbid", new QFilter[]{
				q1, q2, q3, q4});
		if (null != nsrxx && nsrxx.getLong("sbbid") != 0){
			return ValidDataResultVo.fail(ResManager.loadKDString(String.format("【%1$s】【%2$s】【%3$s】【%4$s】的税源表被申报表锁定，不可重新引入。", importDataVo.getOrgName(),
					pronumber, DateUtils.format(importDataVo.getStartDate()), DateUtils.format(importDataVo.getEndDate())), "LatyjImportServiceImpl_10", "taxc-bdtaxr-common"));
		}
		// This runs only after every earlier check passes. It returns nothing and signals a bad
		// row by throwing KDBizException, so the success below is reached only when every row
		// passes.
		checkDynRowData(resultMap);

		return ValidDataResultVo.success();
	}

	/**
	 * Row 1 must have both building type and sub-type before any row is checked. Then every detail
	 * row with a yssr key must have its type pair on one prepayment row of the project, and the
	 * first bad row throws KDBizException.
	 */
	private static void checkDynRowData(Map<String, String> resultMap) {
		// Every entry of tpo_tdzzs_bizdef_entry is loaded with no filter, only to turn a building
		// type id into a name for the error message.
		DynamicObjectCollection bizdef = QueryServiceHelper.query("tpo_tdzzs_bizdef_entry", "id,projectname", new QFilter[0]);
		// If two entries share an id the merge keeps the first name, since without it toMap would
		// throw IllegalStateException.
		Map<String, String> projectNames = bizdef.stream().collect(Collectors.toMap(row -> row.getString("id"), row -> row.getString("projectname"), (oldValue, newValue) -> oldValue));

		// 遍历动态行数据，key 形如 tcret_tdzzssy_mx#1#yssr，按 # 拆分为3段
		if (resultMap.get(DETAIL_ROW_PREFIX+"1"+"#buildingtype") == null || resultMap.get(DETAIL_ROW_PREFIX+"1"+"#subbuildingtype") == null) {
			// Row 1 must carry both keys whatever other rows hold, so a sheet whose only detail
			// row is 2 still fails here.
			throw new KDBizException(ResManager.loadKDString("请填写房产类型或房产类型子目", "LatyjImportServiceImpl_5", "taxc-bdtaxr-common"));
		}
		for(Map.Entry<String,String> entry : resultMap.entrySet()){
			String key = entry.getKey();
			String[] split = key.split("#");
			// Keys with fewer or more than three #-separated parts are skipped.
			if(split.length != 3){
				continue;
			}
			// Only yssr keys select a row, and the sum row is skipped. The first part is not
			// checked, so any key ending in #n#yssr counts; for example, tcret_tdzzssy_mx#3#yssr
			// selects row 3 and reads tcret_tdzzssy_mx#3#buildingtype.
			if (!"yssr".equals(split[2]) || "sum".equals(split[1])) {
				continue;
			}
			String pronumber = resultMap.get(PRONUMBER);
			String buildingtype = resultMap.get(DETAIL_ROW_PREFIX.concat(split[1]).concat("#buildingtype"));
			String subbuildingtype = resultMap.get(DETAIL_ROW_PREFIX.concat(split[1]).concat("#subbuildingtype"));
			// A row with yssr but no building type fails, even when row 1 is complete.
			if (buildingtype == null) {
				throw new KDBizException(ResManager.loadKDString("房产类型不存在", "LatyjImportServiceImpl_6", "taxc-bdtaxr-common"));
			}
			if (subbuildingtype == null) {
				throw new KDBizException(ResManager.loadKDString("房产类型子目不存在", "LatyjImportServiceImpl_7", "taxc-bdtaxr-common"));
			}
			// This query runs once per qualifying row, and each result row carries one prepayment
			// building type and sub-type pair of the project.
			DynamicObjectCollection unitObj = QueryServiceHelper.query("tdm_tdzzs_clearing_unit", "name,prepaymentinfo.buildingtype.id, prepaymentinfo.subbuildingtype.id", new QFilter[]{
					new QFilter("number", "=", pronumber)});
			// 校验房产类型、房产类型子目
			Optional<DynamicObject> exists = unitObj.stream().filter(item -> buildingtype.equals(item.getString("prepaymentinfo.buildingtype.id"))).findFirst();
			// The building type is checked alone first, so the message can say the type itself is
			// missing rather than the pairing.
			if (!exists.isPresent()) {
				throw new KDBizException(String.format(ResManager.loadKDString("房产类型【%1$s】尚未维护，请先在土地增值税项目【%2$s】中维护。", "LatyjImportServiceImpl_8", "taxc-bdtaxr-common"), projectNames.get(buildingtype), unitObj.get(0).getString("name")));
			}
			// the pair may be kept on any prepayment row of the project
			if (unitObj.stream().noneMatch(item -> buildingtype.equals(item.getString("prepaymentinfo.buildingtype.id"))
					&& subbuildingtype.equals(item.getString("prepaymentinfo.subbuildingtype.id")))) {
				// For example, if the project holds pairs (A,a) and (B,b), a row with A and b
				// passes the first check but fails here.
				throw new KDBizException(String.format(ResManager.loadKDString("“房产类型” “房产类型子目” 的组合值与土地增值税项目【%s】中维护的不一致，请修改。", "LatyjImportServiceImpl_9", "taxc-bdtaxr-common"), unitObj.get(0).getString("name")));
			}
		}
	}

	@Override
	public DynamicObject queryReportExistsId(ImportDataVo vo) {
		QFilter q1 = new QFilter("org", "=", Long.parseLong(vo.getOrgId()));
		QFilter q2 = new QFilter("type", "=", vo.getTemplateTypeId());
		// The project number is read from the result map held by the vo.
		QFilter q3 = new QFilter("taxsourceid.number", "=", vo.getResultMap().get(PRONUMBER));
		QFilter q4 = new QFilter("skssqq", "=", vo.getStartDate())
				.and(new QFilter("skssqz", "=", vo.getEndDate()));
		return QueryServiceHelper.queryOne("tcvat_nsrxx", "id,datatype", new QFilter[]{
				q1, q2, q3, q4});
	}
}

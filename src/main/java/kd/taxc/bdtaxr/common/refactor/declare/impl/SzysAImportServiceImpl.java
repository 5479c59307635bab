/*
 * Implements an import handler for a declaration template. It does three things: it issues bill
 * numbers from the code rule of tcwat_declare_query, checks that the importing tax organization
 * falls within the template's applicable region, and looks up an existing report for the same
 * organization, template type, period, tax authority and business number. The region check loads
 * the template's main record and builds a filter from its conditionjson against
 * tctb_tax_main_form. It adjusts that filter through TemplateUtils.dealAddress and then queries
 * tctb_tax_main for the organization under the CHN taxation system.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import java.util.Map;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.refactor.declare.ImportExcelHandler;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.util.FilterBuilderUtils;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

import org.apache.commons.collections.CollectionUtils;

public class SzysAImportServiceImpl implements ImportExcelHandler {
	private static final String TCWAT_DECLARE_QUERY = "tcwat_declare_query";

	@Override
	public String getBillNo(String id, String skssqz) {
		// getNumber consumes a number of the code rule for this fresh, unsaved object and returns it.
		DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(TCWAT_DECLARE_QUERY);
		ICodeRuleService codeRuleService = ServiceFactory.getService(ICodeRuleService.class);
		return codeRuleService.getNumber(TCWAT_DECLARE_QUERY, dynamicObject, null);
	}

	@Override
	public ValidDataResultVo validResultMap(ImportDataVo importDataVo, Map<String, String> resultMap, DynamicObject template) {
		String orgId = importDataVo.getOrgId();
		// The region check is skipped, and success returned, when no template is given or the org
		// id is empty; a non-numeric org id makes Long.valueOf below throw NumberFormatException.
		if (template != null && StringUtils.isNotEmpty(orgId)) {
			//根据适用地区范围校验组织
			DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(template.getLong("id"),
					"bdtaxr_template_main");
			String conditionjson = dynamicObject.getString("conditionjson");
			// When the template has no conditionjson, no region limit applies and any organization
			// passes.
			if (StringUtils.isNotEmpty(conditionjson)) {
				QFilter orgQfilter = new QFilter("orgid", "=", Long.valueOf(orgId));
				QFilter taxationsys = new QFilter("taxationsys", "=", TaxationsysMappingEnum.CHN.getId());
				QFilter conditionFilter = FilterBuilderUtils.buildFilter(conditionjson, "tctb_tax_main_form");
				TemplateUtils.dealAddress(conditionFilter);
				// All three filters must hold at once, so the organization passes only if at least
				// one of its tax main records, under the CHN taxation system, also matches the
				// template's region condition.
				DynamicObjectCollection query = QueryServiceHelper.query("tctb_tax_main", "id",
						new QFilter[]{conditionFilter, orgQfilter, taxationsys});
				if (CollectionUtils.isEmpty(query)) {
					return ValidDataResultVo.fail(ResManager.loadKDString("引入申报数据中的税务组织不在申报模板的适用地区范围内", "SzysAImportServiceImpl_0", "taxc-bdtaxr-common", new Object[0]));
				}
			}
		}
		return ValidDataResultVo.success();
	}

	@Override
	public DynamicObject queryReportExistsId(ImportDataVo vo) {
		// The lookup is delegated entirely to TemplateUtils, and whatever it finds is returned
		// unchanged.
		return TemplateUtils.queryReportExists(vo.getOrgId(), vo.getTemplateTypeId(), vo.getStartDate(), vo.getEndDate(), vo.getTaxauthority(),vo.getBusinessno());
	}

}

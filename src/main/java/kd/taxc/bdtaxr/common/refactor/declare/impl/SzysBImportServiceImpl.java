/*
 * Implements an import handler for a water resource tax declaration that adds row-level checks to
 * the template region check. Validation first walks every imported cell key, and for each dynamic
 * row it checks three things. The row's collection item must be one of three allowed items. Its
 * sub-item must match a ZSZM business-definition entry that is valid over the declared period. Its
 * declared unit tax must equal that entry's value. A row failure throws KDBizException, while a
 * region failure returns a fail result. Bill numbers come from DeclareServiceHelper.generateSBBNo,
 * and the existing-report lookup matches on organization, template type, period, tax authority and
 * business number.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.enums.TaxationsysMappingEnum;
import kd.taxc.bdtaxr.common.refactor.declare.ImportExcelHandler;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.util.FilterBuilderUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

import org.apache.commons.collections.CollectionUtils;

public class SzysBImportServiceImpl implements ImportExcelHandler {
	private static final String TCWAT_DECLARE_QUERY = "tcwat_declare_query";
	private static final String TCWAT_DECLARE_A_TAX_PREFIX = "tcwat_declare_a_tax#";
	private static final String TCVAT_NSRXX_PREFIX = "tcvat_nsrxx#";

	/**
	 * Filled once by the static block below with the localized names of the three accepted
	 * collection items; checks against it use exact string equality.
	 */
	private static final List<String> ZSPMLIST = new ArrayList<>();

	static {
		ZSPMLIST.add(ResManager.loadKDString("地表水水资源税", "SzysBImportServiceImpl_6", "taxc-bdtaxr-common", new Object[0]));
		ZSPMLIST.add(ResManager.loadKDString("地下水水资源税", "SzysBImportServiceImpl_7", "taxc-bdtaxr-common", new Object[0]));
		ZSPMLIST.add(ResManager.loadKDString("自来水水资源税", "SzysBImportServiceImpl_8", "taxc-bdtaxr-common", new Object[0]));
	}

	@Override
	public String getBillNo(String id, String skssqz) {

		return DeclareServiceHelper.generateSBBNo(TCWAT_DECLARE_QUERY);
	}

	@Override
	public DynamicObject queryReportExistsId(ImportDataVo vo) {
		return TemplateUtils.queryReportExists(vo.getOrgId(), vo.getTemplateTypeId(), vo.getStartDate(), vo.getEndDate(), vo.getTaxauthority(),vo.getBusinessno());
	}

	@Override
	public ValidDataResultVo validResultMap(ImportDataVo importDataVo, Map<String, String> resultMap, DynamicObject template) {
		String orgId = importDataVo.getOrgId();
		//校验动态行数据
		checkDynRowData(resultMap);
		if (null != template && StringUtils.isNotEmpty(orgId)) {
			//根据适用地区范围校验组织
			DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(template.getLong("id"),
					"bdtaxr_template_main");
			String conditionjson = dynamicObject.getString("conditionjson");
			if (StringUtils.isNotEmpty(conditionjson)) {
				QFilter orgQfilter = new QFilter("orgid", "=", Long.valueOf(orgId));
				QFilter taxationsys = new QFilter("taxationsys", "=", TaxationsysMappingEnum.CHN.getId());
				QFilter conditionFilter = FilterBuilderUtils.buildFilter(conditionjson, "tctb_tax_main_form");
				TemplateUtils.dealAddress(conditionFilter);
				DynamicObjectCollection query = QueryServiceHelper.query("tctb_tax_main", "id",
						new QFilter[]{conditionFilter, orgQfilter, taxationsys});
				if (CollectionUtils.isEmpty(query)) {
					return ValidDataResultVo.fail(ResManager.loadKDString("引入申报数据中的税务组织不在申报模板的适用地区范围内", "SzysBImportServiceImpl_2", "taxc-bdtaxr-common", new Object[0]));
				}
			}
		}

		return ValidDataResultVo.success();
	}

	/**动态行校验*/
	private static void checkDynRowData(Map<String, String> resultMap) {
		// Each key is split on '#', and only three-part keys whose last part is zspm start a row
		// check; for example "tcwat_declare_a_tax#2#zspm" gives row index "2". The first part is
		// not compared, and the row's values are always read back under the tcwat_declare_a_tax
		// prefix.
		for (Map.Entry<String, String> entry : resultMap.entrySet()) {
			String key = entry.getKey();
			String[] split = key.split("#");
			if (split.length == 3 && "zspm".equals(split[2])) {
				// A null here means this row index has no zspm cell under the tcwat_declare_a_tax
				// prefix.
				String zspm = resultMap.get(TCWAT_DECLARE_A_TAX_PREFIX.concat(split[1]).concat("#zspm"));
				if (zspm == null) {
					throw new KDBizException(ResManager.loadKDString("征收品目为空", "SzysBImportServiceImpl_9", "taxc-bdtaxr-common", new Object[0]));
				}
				// The reported row is 12 plus the row index, so index 3 is reported as row 15; a
				// non-numeric index makes Integer.parseInt throw.
				if (!ZSPMLIST.contains(zspm)) {
					throw new KDBizException(
							String.format(ResManager.loadKDString("第%s行征收品目不符合要求，请选择地表水水资源税、地下水水资源税、或自来水水资源税",
									"SzysBImportServiceImpl_3", "taxc-bdtaxr-common", new Object[0]), 12 + Integer.parseInt(split[1])));
				}
				String zszm = resultMap.get(TCWAT_DECLARE_A_TAX_PREFIX.concat(split[1]).concat("#zszm"));
				// The ZSZM definition is queried again for every checked row and yields one result
				// per entry_detail line.
				DynamicObjectCollection zszmObj = QueryServiceHelper.query("tpo_szys_bizdef",
						"entry_detail.projectname,entry_detail.validfrom,entry_detail.expired,entry_detail.value",
						new QFilter[]{new QFilter("number", "=", "ZSZM")});
				// The period start and end are always read from row 1 of tcvat_nsrxx and applied
				// to every row being checked.
				String startdate = resultMap.get(TCVAT_NSRXX_PREFIX.concat("1").concat("#skssqq"));
				Date startdateDate = DateUtils.stringToDate(startdate);
				String enddate = resultMap.get(TCVAT_NSRXX_PREFIX.concat("1").concat("#skssqz"));
				Date enddateDate = DateUtils.stringToDate(enddate);
				String syse = resultMap.get(TCWAT_DECLARE_A_TAX_PREFIX.concat(split[1]).concat("#bqsybzse"));

				// Picks the first entry whose project name equals the row's sub-item and whose
				// validity covers the whole period: validfrom on or before the period start, and
				// expired either null or on or after the period end. For example, an entry valid
				// from January with no expiry matches a March-to-June period.
				Optional<DynamicObject> first = zszmObj.stream()
						.filter(s -> zszm.equals(s.getString("entry_detail.projectname")))
						.filter(s -> startdateDate.compareTo(s.getDate("entry_detail.validfrom")) >= 0).filter(
								s -> s.getDate("entry_detail.expired") == null || enddateDate.compareTo(s.getDate("entry_detail.expired")) <= 0)
						.findFirst();
				if (!first.isPresent()) {
					throw new KDBizException(
							String.format(ResManager.loadKDString("第%s行征收子目不符合要求，请检查征收子目是否被正确维护在税务政策运维-其他税费-水资源税-业务定义里",
									"SzysBImportServiceImpl_4", "taxc-bdtaxr-common", new Object[0]), 12 + Integer.parseInt(split[1])));
				}
				// compareTo is used rather than equals, so 1.0 and 1.00 count as the same amount; an
				// empty amount does not match either. new BigDecimal throws when syse is not numeric.
				if (StringUtils.isBlank(syse) || first.get().getBigDecimal("entry_detail.value").compareTo(new BigDecimal(syse)) != 0) {
					throw new KDBizException(String.format(ResManager.loadKDString("第%s行适用税额不是该征收子目的适用税额",
							"SzysBImportServiceImpl_5", "taxc-bdtaxr-common", new Object[0]), 12 + Integer.parseInt(split[1])));
				}
			}
		}
	}
}

/*
 * Fills month-based header labels for a staff survey import and normalizes the organization name
 * before validation. The labels are derived from the declared start date. After the parent's
 * initialization, initImportData takes the year and month of the start date and assembles the
 * labels from localized fragments. It stores them in the import map under tcvvt_tras_attached#1
 * keys. validExcelData keeps the organization name as entered under originOrgName and, when a tax
 * organization is found for it, replaces it with that organization's name. The parent's validation
 * then runs on the updated map.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

public class TrasStaffImportHandlerMonthImpl extends AbstractTrasStaffImportHandlerImpl {

	@Override
	public void initImportData(ImportDataVo importDataVo, Map<String, String> resultMap) {
		// The parent runs first, so any value it stored under the keys written below is replaced
		// here.
		super.initImportData(importDataVo, resultMap);
		// The start date is formatted as yyyy-MM-dd and handed to formatDateStr; the year and
		// month below are taken from that result.
		String startDate = DateUtils.format(importDataVo.getStartDate(), "yyyy-MM-dd");
		Date sssqq = formatDateStr(startDate);
		int yearOfDate = DateUtils.getYearOfDate(sssqq);
        StringBuilder startMonth = new StringBuilder();
		//调查机构页面显示月份
		StringBuilder surveyZbycMouth = new StringBuilder();
        // startMonth is the start month padded to two digits, such as "03"; surveyZbycMouth is the
        // following month, padded the same way.
        int monthOfDateStart = DateUtils.getMonthOfDate(sssqq);
        if (monthOfDateStart < 10) {
            startMonth.append(0).append(monthOfDateStart);
			// The check for 9 pads the next month, so month 8 gives "09" while month 9 gives "10"
			// with no padding.
			surveyZbycMouth.append(monthOfDateStart < 9 ? "0" : "").append(monthOfDateStart + 1);
        } else {
            startMonth.append(monthOfDateStart);
			// December's following month is January of the next year.
			surveyZbycMouth.append(monthOfDateStart == 12 ? "01" : String.valueOf(monthOfDateStart + 1));
        }
		// The survey year moves forward only for December, in step with the month wrapping to
		// "01"; a start of 2024-12 gives 2025 and "01".
		int surveyYear = monthOfDateStart == 12 ? yearOfDate + 1 : yearOfDate;
		// String.format is given no arguments, so each loaded text is used as is as long as it has
		// no % sequences.
		String year = String.format(ResManager.loadKDString("年(01-", "TrasStaffImportHandlerImpl_1", "taxc-tcvvt-formplugin", new Object[0]));
		String month = String.format(ResManager.loadKDString("月累计)", "TrasStaffImportHandlerImpl_3", "taxc-tcvvt-formplugin", new Object[0]));

        // This gives a label such as "2024年(01-03月累计)" for the current year's cumulative column;
        // lastYearCumulativeLabel gives the same label for the year before.
        StringBuilder cumulativeLabel = new StringBuilder(String.valueOf(yearOfDate)).append(year).append(startMonth).append(month);
        StringBuilder lastYearCumulativeLabel = new StringBuilder(String.valueOf(yearOfDate-1)).append(year).append(startMonth).append(month);
		String year1 = String.format(ResManager.loadKDString("年", "TrasStaffImportHandlerImpl_4", "taxc-tcvvt-formplugin", new Object[0]));

		String monthend = String.format(ResManager.loadKDString("月期末", "TrasStaffImportHandlerImpl_5", "taxc-tcvvt-formplugin", new Object[0]));

		resultMap.put("tcvvt_tras_attached#1#bnyljmc", cumulativeLabel.toString());
		resultMap.put("tcvvt_tras_attached#1#snyljmc", lastYearCumulativeLabel.toString());

		StringBuilder yearup = new StringBuilder(String.valueOf(yearOfDate)).append(year1);
        StringBuilder yeardowm = new StringBuilder(String.valueOf(yearOfDate-1)).append(year1);
		// For a March start this yields "03月期末".
		StringBuilder monthend1= new StringBuilder(startMonth).append(monthend);
		// For a 2024 start, bnmc gets "2024年" and snmc gets "2023年".
		resultMap.put("tcvvt_tras_attached#1#bnmc", yearup.toString());
		resultMap.put("tcvvt_tras_attached#1#snmc", yeardowm.toString());
		resultMap.put("tcvvt_tras_attached#1#yqmmc", monthend1.toString());

		// The survey labels below pair surveyYear with the following month. A 2024-03 start gives
		// "2024年04月预测" and "2023年04月实际完成", while the full-year labels use the start year, giving
		// "2024年全年预测" and "2023年全年实际".
		String y = String.format(ResManager.loadKDString("月", "TrasStaffImportHandlerMonthImpl_3", "taxc-tcvvt-formplugin", new Object[0]));
		String yc = String.format(ResManager.loadKDString("预测", "TrasStaffImportHandlerMonthImpl_4", "taxc-tcvvt-formplugin", new Object[0]));
		String sjwc = String.format(ResManager.loadKDString("实际完成", "TrasStaffImportHandlerMonthImpl_5", "taxc-tcvvt-formplugin", new Object[0]));
		String qnyc = String.format(ResManager.loadKDString("全年预测", "TrasStaffImportHandlerMonthImpl_6", "taxc-tcvvt-formplugin", new Object[0]));
		String qnsj = String.format(ResManager.loadKDString("全年实际", "TrasStaffImportHandlerMonthImpl_7", "taxc-tcvvt-formplugin", new Object[0]));
		//调查机构 预测月度
		resultMap.put("tcvvt_tras_attached#1#tbnyycmc", new StringBuilder(String.valueOf(surveyYear)).append(year1)
				.append(surveyZbycMouth).append(y).append(yc).toString());
		//上年同期实际完成
		resultMap.put("tcvvt_tras_attached#1#tbsnysjwcmc", new StringBuilder(String.valueOf(surveyYear-1)).append(year1)
				.append(surveyZbycMouth).append(y).append(sjwc).toString());
		//今年预测
		resultMap.put("tcvvt_tras_attached#1#tbnqnycmc", new StringBuilder(String.valueOf(yearOfDate)).append(year1)
				.append(qnyc).toString());
		//上年实际
		resultMap.put("tcvvt_tras_attached#1#tbsnqnsjmc", new StringBuilder(String.valueOf(yearOfDate-1)).append(year1)
				.append(qnsj).toString());

	}

	@Override
	public ValidDataResultVo validExcelData(Map<String, String> excelDataMap, DynamicObject templateContent) {
		// The map key comes from the localized resource returned by getSheetName1.
		String orgName = excelDataMap.get(getSheetName1());
		if (!ObjectUtils.isEmpty(orgName)) {
			// The name as entered is saved only when it is non-empty, before any replacement.
			excelDataMap.put("originOrgName", orgName);
			TaxResult<DynamicObject> dyo = TaxcOrgDataServiceHelper.queryTaxcOrgByTaxpayer(orgName);
			// The name is replaced only when the lookup returns a result carrying data; otherwise
			// the entered name stays.
			if (!ObjectUtils.isEmpty(dyo) && !ObjectUtils.isEmpty(dyo.getData())) {
				excelDataMap.put(getSheetName1(), dyo.getData().getString("org.name"));
			}
		}
		// The parent validates the map after the replacement, so it sees the organization's name
		// rather than the name as entered.
		return super.validExcelData(excelDataMap, templateContent);
	}

	/**
	 * Builds a map key that the code reads as the organization name cell; it is loaded from a
	 * localized resource with no format arguments.
	 */
	private static String getSheetName1() {
		return String.format(ResManager.loadKDString("基本信息表#13#4", "TrasStaffImportHandlerMonthImpl_1", "taxc-tcvvt-formplugin", new Object[0]));
	}
}

/*
 * Handles import of the sheet titled 通用申报表（税及附征税费）. For the QTSF_TYSBB template, validExcelData
 * requires that title on the main sheet. initImportData takes the tax period from the
 * totf_sjfzsf_dtb row dates. validResultMap runs the row and zero-declaration checks with the
 * item-to-category map. Bill numbers come from the totf_tysb_declare_main type, and existing
 * reports are found by organization, template type and declare date.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.refactor.declare.ImportExcelHandler;
import kd.taxc.bdtaxr.common.refactor.declare.helper.QtsftysbbDeclareHelper;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

public class QtsftysbbImportServiceImpl implements ImportExcelHandler {

    /**
     * Levy item name to revenue category for checkDynRowData. Two pairs of items share a category,
     * and the names are localized once, at class initialization.
     */
    private static final Map<String , String> zspmAndzsxmMap = new HashMap<String , String>(){{
        put(ResManager.loadKDString("工会经费", "QtsftysbbImportServiceImpl_23", "taxc-bdtaxr-common"), ResManager.loadKDString("其他收入", "QtsftysbbImportServiceImpl_27", "taxc-bdtaxr-common"));
        put(ResManager.loadKDString("工会筹备金", "QtsftysbbImportServiceImpl_24", "taxc-bdtaxr-common"), ResManager.loadKDString("其他收入", "QtsftysbbImportServiceImpl_27", "taxc-bdtaxr-common"));
        put(ResManager.loadKDString("地方水利建设基金", "QtsftysbbImportServiceImpl_25", "taxc-bdtaxr-common"), ResManager.loadKDString("水利建设专项收入", "QtsftysbbImportServiceImpl_28", "taxc-bdtaxr-common"));
        put(ResManager.loadKDString("堤围防护费", "QtsftysbbImportServiceImpl_26", "taxc-bdtaxr-common"), ResManager.loadKDString("水利建设专项收入", "QtsftysbbImportServiceImpl_28", "taxc-bdtaxr-common"));
    }};

    /**
     * 获取单据编码
     *
     * @return 单据编码
     */
    @Override
    public String getBillNo(String id, String month) {
        // The id and month arguments are ignored; each call generates a new totf_tysb_declare_main
        // number.
        return DeclareServiceHelper.generateSBBNo("totf_tysb_declare_main");
    }


    /**
     * 针对表格的模板类型进行校验
     * @param excelDataMap excel数据
     * @param templateContent 申报表模板
     * @return 是否校验成功
     */
    @Override
    public ValidDataResultVo validExcelData(Map<String, String> excelDataMap, DynamicObject templateContent) {
        ValidDataResultVo validDataResultVo = ValidDataResultVo.success();
        // Templates other than QTSF_TYSBB skip the title check and always get a success result.
        if("QTSF_TYSBB".equals(templateContent.getString("number"))) {
            // The 主表#0#0 cell must equal the localized title exactly; any other value, including a
            // missing cell, throws.
            if(!ResManager.loadKDString("通用申报表（税及附征税费）", "QtsftysbbImportServiceImpl_0", "taxc-bdtaxr-common").equals(excelDataMap.get(getSheetName1()))){
                throw new KDBizException(ResManager.loadKDString("请确认sheet页名称为“主表”且表头为“通用申报表（税及附征税费）”", "QtsftysbbImportServiceImpl_6", "taxc-bdtaxr-common"));
            }
        }
        return validDataResultVo;
    }

    @Override
    public ValidDataResultVo validResultMap(ImportDataVo importDataVo, Map<String, String> resultMap, DynamicObject template) {
        // An empty organization id skips every check below. A non-numeric one makes Long.parseLong
        // throw NumberFormatException.
        if (StringUtils.isEmpty(importDataVo.getOrgId())){
            return ValidDataResultVo.success();
        }
        QtsftysbbDeclareHelper.checkDynRowData(resultMap ,  Long.parseLong(importDataVo.getOrgId()), zspmAndzsxmMap);

        // The zero-declaration check reports through a result code, and a non-OK code becomes a
        // failed result with the helper's message.
        BaseResult<Object> result = QtsftysbbDeclareHelper.checkZeroDeclareValues(resultMap);
        if(!BaseResult.OK.equals(result.getCode())){
            return ValidDataResultVo.fail(result.getMessage());
        }
        return ValidDataResultVo.success();
    }


    /**
     * 获取 初始化引入表数据
     *  @param importDataVo       引入信息
     * @param resultMap        引入数据
     */
    @Override
    public void initImportData(ImportDataVo importDataVo, Map<String, String> resultMap) {
        Date startDate = null;
        Date endDate = null;
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            String key = entry.getKey();
            // Start dates are gathered from every key containing both totf_sjfzsf_dtb and
            // startdate.
            if (key.contains("totf_sjfzsf_dtb") && key.contains("startdate")) {
                Date startDateTepm = QtsftysbbDeclareHelper.formatDateStr(entry.getValue(), ResManager.loadKDString("税（费） 款所属期起", "QtsftysbbImportServiceImpl_19", "taxc-bdtaxr-common"));
                // Running minimum: null on either side yields the other value, otherwise the
                // earlier date stays. Rows starting A and B with A earlier leave A, in any
                // iteration order.
                startDate = (startDate != null && (startDate == null || startDateTepm == null || startDate.compareTo(startDateTepm) <= 0)) ? startDate : startDateTepm;
            }
            if (key.contains("totf_sjfzsf_dtb") && key.contains("enddate")) {
                Date endDateTepm = QtsftysbbDeclareHelper.formatDateStr(entry.getValue(), ResManager.loadKDString("税（费） 款所属期止", "QtsftysbbImportServiceImpl_20", "taxc-bdtaxr-common"));
                // Running maximum over the row end dates, with nulls handled the same way as for
                // starts.
                endDate = (endDate != null && (endDate == null || endDateTepm == null || endDate.compareTo(endDateTepm) >= 0)) ? endDate : endDateTepm;
            }
        }
        // If no key matched, both bounds stay null and are still stored and formatted.
        importDataVo.setStartDate(startDate);
        resultMap.put("tcvat_nsrxx#1#skssqq", DateUtils.format(startDate));
        importDataVo.setEndDate(endDate);
        resultMap.put("tcvat_nsrxx#1#skssqz", DateUtils.format(endDate));
    }

    private static String getSheetName1() {
        // Key of the main sheet's title cell checked in validExcelData.
        return ResManager.loadKDString("主表#0#0", "QtsftysbbImportServiceImpl_10", "taxc-bdtaxr-common");
    }

    /**
     *  根据申报表模板 申报日期 纳税人组织校验此种申报表是否已经存在
     * @param vo 引入信息
     * @return 申报单ID
     */
    @Override
    public DynamicObject queryReportExistsId(ImportDataVo vo) {
        // Reads the declare date from the vo's result map rather than the map given to
        // initImportData, parsing it with DateUtils' default pattern.
        String declaredateStr = vo.getResultMap().get("tcvat_nsrxx#1#declaredate");
        Date declaredate = DateUtils.stringToDate(declaredateStr);
        return TemplateUtils.queryReportExists(vo.getOrgId(), vo.getTemplateTypeId(), declaredate);
    }
}

/*
 * Handles import of the sheet titled 非税收入通用申报表. validExcelData checks the main sheet's title for
 * the QTSF_FSSTYSBB template. initImportData derives the tax period from the detail rows' start
 * and end dates. validResultMap checks the detail rows and zero-declaration values for the
 * organization, using the item-to-category map. getBillNo issues a new bill number, and
 * queryReportExistsId finds an existing report by organization, template type and declare date.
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

public class QtsffsstysbbImportServiceImpl implements ImportExcelHandler {

    /**
     * Maps each levy item name to the revenue category handed to checkDynRowData. The localized
     * names are resolved once, when the class initializes, and the double-brace form creates an
     * anonymous HashMap subclass.
     */
    private static final Map<String , String> zspmAndzsxmMap = new HashMap<String , String>(){{
        put(ResManager.loadKDString("城镇垃圾处理费", "QtsffsstysbbImportServiceImpl_14", "taxc-bdtaxr-common"), ResManager.loadKDString("建设行政事业性收费收入", "QtsffsstysbbImportServiceImpl_15", "taxc-bdtaxr-common"));
        put(ResManager.loadKDString("地方水利建设基金", "QtsftysbbImportServiceImpl_25", "taxc-bdtaxr-common"), ResManager.loadKDString("水利建设专项收入", "QtsftysbbImportServiceImpl_28", "taxc-bdtaxr-common"));
    }};

    /**
     * 获取单据编码
     *
     * @return 单据编码
     */
    @Override
    public String getBillNo(String id, String month) {
        // The id and month arguments are unused; each call asks DeclareServiceHelper for a fresh
        // number of the totf_sjfzsf_dtb bill type.
        return DeclareServiceHelper.generateSBBNo("totf_sjfzsf_dtb");
    }


    @Override
    public ValidDataResultVo validResultMap(ImportDataVo importDataVo, Map<String, String> resultMap, DynamicObject template) {
        // Without an organization id, no row checks run and the map is accepted. A non-numeric id
        // makes Long.parseLong below throw NumberFormatException.
        if (StringUtils.isEmpty(importDataVo.getOrgId())){
            return ValidDataResultVo.success();
        }
        QtsftysbbDeclareHelper.checkDynRowData(resultMap , Long.parseLong(importDataVo.getOrgId()), zspmAndzsxmMap);

        BaseResult<Object> result = QtsftysbbDeclareHelper.checkZeroDeclareValues(resultMap);
        // Any code other than BaseResult.OK becomes a failed result carrying the helper's message
        // rather than an exception.
        if(!BaseResult.OK.equals(result.getCode())){
            return ValidDataResultVo.fail(result.getMessage());
        }
        return ValidDataResultVo.success();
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
        // Only the QTSF_FSSTYSBB template is checked; sheets for any other template pass.
        if("QTSF_FSSTYSBB".equals(templateContent.getString("number"))) {
            // The cell keyed 主表#0#0 must hold exactly the localized title, or the import stops
            // with an exception.
            if(!ResManager.loadKDString("非税收入通用申报表", "QtsftysbbImportServiceImpl_0", "taxc-bdtaxr-common").equals(excelDataMap.get(getSheetName1()))){
                throw new KDBizException(ResManager.loadKDString("请确认sheet页名称为“主表”且表头为“非税收入通用申报表”", "QtsffsstysbbImportServiceImpl_16", "taxc-bdtaxr-common"));
            }
        }
        return validDataResultVo;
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
            // Every key naming a totf_sjfzsf_dtb start date is considered, so all detail rows
            // contribute.
            if (key.contains("totf_sjfzsf_dtb") && key.contains("startdate")) {
                Date startDateTepm = QtsftysbbDeclareHelper.formatDateStr(entry.getValue(), ResManager.loadKDString("税（费） 款所属期起", "QtsftysbbImportServiceImpl_19", "taxc-bdtaxr-common"));
                // Keeps the earliest non-null start. A null current value takes the new one, a
                // null new value keeps the current one, and otherwise the smaller wins. With row
                // starts A before B, A survives whichever the map visits first.
                startDate = (startDate != null && (startDate == null || startDateTepm == null || startDate.compareTo(startDateTepm) <= 0)) ? startDate : startDateTepm;
            }
            if (key.contains("totf_sjfzsf_dtb") && key.contains("enddate")) {
                Date endDateTepm = QtsftysbbDeclareHelper.formatDateStr(entry.getValue(), ResManager.loadKDString("税（费） 款所属期止", "QtsftysbbImportServiceImpl_20", "taxc-bdtaxr-common"));
                // Same rule mirrored: the latest non-null end date is kept.
                endDate = (endDate != null && (endDate == null || endDateTepm == null || endDate.compareTo(endDateTepm) >= 0)) ? endDate : endDateTepm;
            }
        }
        // The period runs from the earliest row start to the latest row end. It is stored on the
        // vo and written back into the taxpayer-info cells.
        importDataVo.setStartDate(startDate);
        resultMap.put("tcvat_nsrxx#1#skssqq", DateUtils.format(startDate));
        importDataVo.setEndDate(endDate);
        resultMap.put("tcvat_nsrxx#1#skssqz", DateUtils.format(endDate));
    }

    private static String getSheetName1() {
        return ResManager.loadKDString("主表#0#0", "QtsftysbbImportServiceImpl_10", "taxc-bdtaxr-common");
    }

    /**
     *  根据申报表模板 申报日期 纳税人组织校验此种申报表是否已经存在
     * @param vo 引入信息
     * @return 申报单ID
     */
    @Override
    public DynamicObject queryReportExistsId(ImportDataVo vo) {
        // The declare date comes from the vo's own result map and is parsed with DateUtils'
        // default pattern.
        String declaredateStr = vo.getResultMap().get("tcvat_nsrxx#1#declaredate");
        Date declaredate = DateUtils.stringToDate(declaredateStr);
        return TemplateUtils.queryReportExists(vo.getOrgId(), vo.getTemplateTypeId(), declaredate);
    }
}

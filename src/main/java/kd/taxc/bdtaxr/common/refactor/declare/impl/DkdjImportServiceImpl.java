/*
 * Handles the import of a withholding report. Bill numbers come from the numbering rule for
 * tcnfep_dkdj_declare_main. Validation checks the report table's rows, then the detail table's
 * rows, and returns on the first row that has a missing date or a start after its end. There is no
 * lookup for an existing report.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.taxc.bdtaxr.common.db.MapToTableUtils;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.refactor.declare.ImportExcelHandler;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

public class DkdjImportServiceImpl implements ImportExcelHandler {
    @Override
    public String getBillNo(String id, String month) {
        return DeclareServiceHelper.generateSBBNo("tcnfep_dkdj_declare_main");
    }

    @Override
    public ValidDataResultVo validResultMap(ImportDataVo importDataVo, Map<String, String> resultMap, DynamicObject template) {
        Map<String, DynamicObjectCollection> collectionMap = MapToTableUtils.mapToTable("tcvat_nsrxx", resultMap.get("tcvat_nsrxx#1#id"),resultMap);
        DynamicObjectCollection reportRows = collectionMap.get("tcnfep_declare_dkdjde");
        // Each row needs both dates. A date that failed to parse arrives as null and is reported
        // with the same message.
        for (DynamicObject entry : reportRows) {
            Date startdate = entry.getDate("startdate");
            Date enddate = entry.getDate("enddate");
            if (startdate == null || enddate == null) {
                return ValidDataResultVo.fail(ResManager.loadKDString("【代扣代缴税款报告表】页签明细行的税款所属期起、止时间未填写或格式填写有误", "DkdjImportServiceImpl_0", "taxc-tcret", new Object[0]));
            }
            // The check uses a strict greater-than, so a row whose start equals its end passes.
            if (startdate.compareTo(enddate) > 0) {
                return ValidDataResultVo.fail(ResManager.loadKDString("【代扣代缴税款报告表】页签明细行的税款所属期起不能晚于税款所属期止", "DkdjImportServiceImpl_1", "taxc-tcret", new Object[0]));
            }
        }
        // These rows are checked only after every report-table row has passed, so a report-table
        // error is the one reported.
        DynamicObjectCollection detailRows = collectionMap.get("tcnfep_declare_entry");
        for (DynamicObject entry : detailRows) {
            Date startdate = entry.getDate("startdate");
            Date enddate = entry.getDate("enddate");
            if (startdate == null || enddate == null) {
                return ValidDataResultVo.fail(ResManager.loadKDString("【代扣代缴税款报告明细表】页签明细行的税款所属期起、止时间未填写或格式填写有误", "DkdjImportServiceImpl_2", "taxc-tcret", new Object[0]));
            }
            if (startdate.compareTo(enddate) > 0) {
                return ValidDataResultVo.fail(ResManager.loadKDString("【代扣代缴税款报告明细表】页签明细行的税款所属期起不能晚于税款所属期止", "DkdjImportServiceImpl_3", "taxc-tcret", new Object[0]));
            }
        }
        return ValidDataResultVo.success();
    }

    @Override
    public DynamicObject queryReportExistsId(ImportDataVo vo) {
        // With no lookup, this handler never matches an existing report.
        return null;
    }
}

/*
 * Builds bill numbers for the tcetr_declare_main entity by inserting the declaration month into
 * the numbering rule's MONTH placeholder. It finds an existing record by org, month and batch
 * number.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.refactor.declare.ImportExcelHandler;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;

public class DrawBackImportServiceImpl implements ImportExcelHandler {

    @Override
    public String getBillNo(String id, String month) {
        // 将编码中的MONTH替换为所属年月（yyyyMM）
        String sbbNo = DeclareServiceHelper.generateSBBNo("tcetr_declare_main");
        // Any dashes are removed first, so a yyyy-MM or yyyy-MM-dd month becomes six digits
        // yyyyMM. A null month, or one with fewer than six remaining characters, throws.
        sbbNo = sbbNo.replace("MONTH", month.replace("-", "").substring(0, 6));
        return sbbNo;
    }

    @Override
    public DynamicObject queryReportExistsId(ImportDataVo vo) {
        QFilter orgFilter = new QFilter("org", "=", Long.parseLong(vo.getOrgId()));
        QFilter monthFilter = new QFilter("month", "=", vo.getStartDate());
        QFilter batchnoFilter = new QFilter("batchno", "=", vo.getResultMap().get("tcetr_declare_main#1#batchno"));
        // The sourcetype field is aliased to datatype, so the returned record has the same id and
        // datatype fields as the other handlers' lookups.
        return QueryServiceHelper.queryOne("tcetr_declare_main", "id,sourcetype as datatype", new QFilter[]{orgFilter, monthFilter, batchnoFilter});
    }
}

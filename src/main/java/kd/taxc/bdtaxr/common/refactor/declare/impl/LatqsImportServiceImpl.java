/*
 * Imports a tax-source sheet keyed by the project number stored in resultMap under PRONUMBER.
 * initImportData looks the project up in tdm_tdzzs_clearing_unit and writes the taxsourcetype and
 * taxsourceid entries back into the same map. validResultMap rejects unknown, unapproved or
 * disabled projects, and projects whose tcvat_nsrxx record already carries a declaration id.
 * queryReportExistsId finds the tcvat_nsrxx record for the org, template type and project. No
 * lookup here filters on the tax period.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.refactor.declare.ImportExcelHandler;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

public class LatqsImportServiceImpl implements ImportExcelHandler {
    /**
     * Composite resultMap key in entity#row#field form, naming the pronumber field of row 1 of
     * tcret_tdzzs_base_tax.
     */
    private final static String PRONUMBER = "tcret_tdzzs_base_tax#1#pronumber";

    public LatqsImportServiceImpl() {
    }

    @Override
    public String getBillNo(String id, String skssqz) {
        // Both arguments are ignored, so the number depends only on the entity name passed to
        // generateSBBNo.
        return DeclareServiceHelper.generateSBBNo("tcret_tdzzs_qssyxx");
    }

    @Override
    public void initImportData(ImportDataVo importDataVo, Map<String, String> resultMap) {
        // 据项目编号查找清算单位，回填税源类型和税源id
        String pronumber = resultMap.get(PRONUMBER);
        DynamicObject object = QueryServiceHelper.queryOne("tdm_tdzzs_clearing_unit", "id,taxauthority", new QFilter[]{
                new QFilter("number", "=", pronumber)});
        // An unknown number leaves the map untouched, and validResultMap rejects that number
        // separately.
        if (object != null) {
            resultMap.put("tcvat_nsrxx#1#taxsourcetype", "tdm_tdzzs_clearing_unit");
            resultMap.put("tcvat_nsrxx#1#taxsourceid", object.getString("id"));
        }
    }

    @Override
    public ValidDataResultVo validResultMap(ImportDataVo importDataVo, Map<String, String> resultMap, DynamicObject template) {
        String pronumber = resultMap.get(PRONUMBER);
        DynamicObject object = QueryServiceHelper.queryOne("tdm_tdzzs_clearing_unit", "id,taxauthority,status,enable,taxorg.number as orgnumber", new QFilter[]{
                new QFilter("number", "=", pronumber)});
        if (object == null) {
            return ValidDataResultVo.fail(ResManager.loadKDString(String.format("项目编码【%s】不存在", pronumber), "LatqsImportServiceImpl_0", "taxc-tcret"));
        }
        // Only a project with status "C" and enable "1" may be imported, and either mismatch gives
        // the same message.
        if (!"C".equals(object.getString("status")) || !"1".equals(object.getString("enable"))) {
            return ValidDataResultVo.fail(ResManager.loadKDString(String.format("当前项目【%s】未审核或不可用，无法引入数据。", pronumber), "LatqsImportServiceImpl_1", "taxc-tcret"));
        }
        // 已被申报表锁定的税源记录不可重新引入
        QFilter q1 = new QFilter("org", "=", Long.parseLong(importDataVo.getOrgId()));
        QFilter q2 = new QFilter("type", "=", "latqs");
        QFilter q3 = new QFilter("taxsourceid.number", "=", pronumber);
        DynamicObject nsrxx = QueryServiceHelper.queryOne("tcvat_nsrxx", "id,datatype,sbbid", new QFilter[]{
                q1, q2, q3});
        // A matching record with a non-zero sbbid is locked, while no record or an sbbid of 0 lets
        // the import proceed.
        if (null != nsrxx && nsrxx.getLong("sbbid") != 0){
            return ValidDataResultVo.fail(ResManager.loadKDString(String.format
                    ("【%1$s】【%2$s】的税源表被申报表锁定，不可重新引入。", importDataVo.getOrgName(), pronumber), "LatqsImportServiceImpl_2", "taxc-tcret"));
        }
        return ValidDataResultVo.success();
    }

    @Override
    public DynamicObject queryReportExistsId(ImportDataVo vo) {
        QFilter q1 = new QFilter("org", "=", Long.parseLong(vo.getOrgId()));
        // The type comes from the template here, while validResultMap filters on the fixed type
        // "latqs".
        QFilter q2 = new QFilter("type", "=", vo.getTemplateTypeId());
        QFilter q3 = new QFilter("taxsourceid.number", "=", vo.getResultMap().get(PRONUMBER));
        return QueryServiceHelper.queryOne("tcvat_nsrxx", "id,datatype", new QFilter[]{
                q1, q2, q3});
    }
}

/*
 * Imports a tax-source sheet for one project and one tax period, identified by the project number
 * under PRONUMBER in resultMap and by the start and end dates of the ImportDataVo. initImportData
 * copies the matching clearing unit's id into resultMap as the tax-source reference.
 * validResultMap runs its checks in order and returns the first failure: missing number, unknown
 * project, org not a taxpayer main or not the project's tax org, period not accepted against the
 * project's paymentdeadline, and a record already bound to a declaration. queryReportExistsId
 * looks up the record with the same org, type, project and exact period.
 */
package kd.taxc.bdtaxr.common.refactor.declare.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.refactor.declare.ImportExcelHandler;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.vo.ImportDataVo;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

public class LatwpImportServiceImpl implements ImportExcelHandler {
    private final static String PRONUMBER = "tcret_tdzzs_base_tax#1#pronumber";
    public LatwpImportServiceImpl() {
    }

    @Override
    public String getBillNo(String id, String skssqz) {
        // Neither id nor skssqz is used, and the number comes from generateSBBNo for the given
        // entity name only.
        return DeclareServiceHelper.generateSBBNo("tdm_tdzzs_wpxsswdj");
    }

    @Override
    public void initImportData(ImportDataVo importDataVo, Map<String, String> resultMap) {
        // 据项目编号查找清算单位，回填税源类型和税源id
        String pronumber = resultMap.get(PRONUMBER);
        DynamicObject object = QueryServiceHelper.queryOne("tdm_tdzzs_clearing_unit", "id,taxauthority", new QFilter[]{
                new QFilter("number", "=", pronumber)});
        if (object != null) {
            // This runs only when the project exists, and otherwise the map keeps whatever those
            // two keys held.
            resultMap.put("tcvat_nsrxx#1#taxsourcetype", "tdm_tdzzs_clearing_unit");
            resultMap.put("tcvat_nsrxx#1#taxsourceid", object.getString("id"));
        }
    }

    @Override
    public ValidDataResultVo validResultMap(ImportDataVo importDataVo, Map<String, String> resultMap, DynamicObject template) {
        String pronumber = resultMap.get(PRONUMBER);
        // A missing key returns null from the map, so a sheet without the project number fails
        // before any query runs.
        if (pronumber == null){
            return ValidDataResultVo.fail(ResManager.loadKDString( "请填写项目编号", "LatyjImportServiceImpl_2", "taxc-bdtaxr-common"));
        }
        // orgid is read below to compare the project's tax organization with the import org.
        DynamicObject object = QueryServiceHelper.queryOne("tdm_tdzzs_clearing_unit", "id,taxauthority,status,enable,name,paymentdeadline,taxorg.number as orgnumber,taxorg.id as orgid", new QFilter[]{
                new QFilter("number", "=", pronumber)});
        if (object == null) {
            return ValidDataResultVo.fail(ResManager.loadKDString(String.format("项目编号【%s】不存在", pronumber), "LatyjImportServiceImpl_3", "taxc-bdtaxr-common"));
        }

        // Fails if the helper reports the org is not a taxpayer main, or if the project belongs to
        // another tax org; for example, a project with orgid 100 is rejected for import org 200
        // even when 200 is a valid taxpayer. Long.parseLong throws NumberFormatException if
        // getOrgId is not numeric.
        if (!TaxcMainDataServiceHelper.isTaxcMainByOrgIdAndIsTaxpayer(Long.parseLong(importDataVo.getOrgId())).getData()
                || object.getLong("orgid") != Long.parseLong(importDataVo.getOrgId())) {
            // 税务主体不匹配
            return ValidDataResultVo.fail(ResManager.loadKDString(String.format("当前税务组织【%s】未审核或不可用或非纳税主体，无法引入数据。", importDataVo.getOrgName()), "LatyjImportServiceImpl_4", "taxc-bdtaxr-common"));
        }
        // The project's paymentdeadline value and the sheet's start and end dates go to
        // DateUtils.validDateRange, and a false result stops the import with the project's name in
        // the message.
        boolean dateValid = DateUtils.validDateRange(object.getString("paymentdeadline"), importDataVo.getStartDate(), importDataVo.getEndDate());
        if (!dateValid) {
            return ValidDataResultVo.fail(ResManager.loadKDString(String.format("税款所属期与土地增值税项目【%s】中维护的缴纳期限不一致，请修改。", object.getString("name")), "LatwpImportServiceImpl_0", "taxc-bdtaxr-common"));
        }
        // 同一所属期内已被申报表锁定的税源记录不可重新引入
        QFilter q1 = new QFilter("org", "=", Long.parseLong(importDataVo.getOrgId()));
        QFilter q2 = new QFilter("type", "=", "latwp");
        QFilter q3 = new QFilter("taxsourceid.number", "=", pronumber);
        // Both bounds must match exactly, so a record from another period, even an overlapping
        // one, does not block this import.
        QFilter q4 = new QFilter("skssqq", "=", importDataVo.getStartDate())
                .and(new QFilter("skssqz", "=", importDataVo.getEndDate()));
        DynamicObject nsrxx = QueryServiceHelper.queryOne("tcvat_nsrxx", "id,datatype,sbbid", new QFilter[]{
                q1, q2, q3, q4});
        // A non-zero sbbid marks the record as locked by a declaration, while a missing record or
        // an sbbid of 0 passes.
        if (null != nsrxx && nsrxx.getLong("sbbid") != 0){
            return ValidDataResultVo.fail(ResManager.loadKDString(String.format("【%1$s】【%2$s】【%3$s】【%4$s】的税源表被申报表锁定，不可重新引入。", importDataVo.getOrgName(),
                    pronumber, DateUtils.format(importDataVo.getStartDate()), DateUtils.format(importDataVo.getEndDate())), "LatyjImportServiceImpl_10", "taxc-bdtaxr-common"));
        }
        return ValidDataResultVo.success();
    }

    @Override
    public DynamicObject queryReportExistsId(ImportDataVo vo) {
        QFilter q1 = new QFilter("org", "=", Long.parseLong(vo.getOrgId()));
        // This uses the template's type id rather than the literal "latwp" that validResultMap
        // filters on.
        QFilter q2 = new QFilter("type", "=", vo.getTemplateTypeId());
        QFilter q3 = new QFilter("taxsourceid.number", "=", vo.getResultMap().get(PRONUMBER));
        QFilter q4 = new QFilter("skssqq", "=", vo.getStartDate())
                .and(new QFilter("skssqz", "=", vo.getEndDate()));
        return QueryServiceHelper.queryOne("tcvat_nsrxx", "id,datatype", new QFilter[]{
                q1, q2, q3, q4});
    }
}

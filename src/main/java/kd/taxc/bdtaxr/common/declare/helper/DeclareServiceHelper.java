/*
 * Generates declaration numbers from entity code rules and removes everything stored under one
 * declaration while leaving its main record.
 */
package kd.taxc.bdtaxr.common.declare.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.taxc.bdtaxr.common.db.table.tctb.YbnsrService;
import kd.taxc.bdtaxr.common.helper.SourceOperateHelper;

/**
 * 申报表编号与申报数据删除。
 */
public class DeclareServiceHelper {

    /**
     * 按实体的编码规则生成申报表编号（占用一个流水号）。
     */
    public static String generateSBBNo(String entityNumber) {
        return generateSBBNo(entityNumber, null, null);
    }

    public static String generateSBBNo(String entityNumber, String orgId) {
        return generateSBBNo(entityNumber, null, orgId);
    }

    /**
     * @param dataObject 编码规则取值的单据，为空时用该实体的新单据
     * @param orgId      编码规则的组织
     */
    public static String generateSBBNo(String entityNumber, DynamicObject dataObject, String orgId) {
        // The code rule needs a bill to read values from, so a blank new one of that entity stands
        // in when none is given.
        DynamicObject bill = dataObject != null ? dataObject : BusinessDataServiceHelper.newDynamicObject(entityNumber);
        return CodeRuleServiceHelper.getNumber(entityNumber, bill, orgId);
    }

    /**
     * 删除申报表（tcvat_nsrxx）下的申报数据：各申报表页签的数据、税源数据和缴款记录，主表本身保留。
     */
    public static void deleteBySbbId(Long sbbid) {
        // Type and org are read from the main record, so the caller passes only the id.
        DynamicObject declareMain = QueryServiceHelper.queryOne(YbnsrService.TCVAT_NSRXX, "id,type,org",
                new QFilter[]{new QFilter("id", "=", sbbid)});
        // An unknown id deletes nothing.
        if (declareMain == null) {
            return;
        }
        String type = declareMain.getString("type");
        // Table data is deleted first, then source entities, then payment records; each step keys
        // on the same sbbid.
        YbnsrService.deleteYbnsrTable(type, String.valueOf(sbbid), declareMain.getString("org"), null);
        SourceOperateHelper.deleteSourceEntity(type, sbbid);
        // sbbid is stored as a string in payment records, hence the conversion.
        DeleteServiceHelper.delete("bdtaxr_pay_record",
                new QFilter[]{new QFilter(YbnsrService.SBBID, "=", String.valueOf(sbbid))});
    }
}

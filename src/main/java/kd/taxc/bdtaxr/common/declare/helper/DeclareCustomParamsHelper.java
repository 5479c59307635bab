/*
 * Fills the custom parameters that open an already-declared table as a read-only view, taking the
 * values from the stored main record.
 */
package kd.taxc.bdtaxr.common.declare.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * 打开申报表页面的参数。
 */
public class DeclareCustomParamsHelper {

    /**
     * 已申报数据的查看页面：按申报表id取申报主表，放入申报表id、组织、所属期、模板类型、模板id、编号，只读打开。
     */
    public static void setDeclareRequestData(DynamicObject declareMain, Map<String, Object> customParams) {
        // A null bill or null parameter map leaves the parameters unchanged.
        if (declareMain == null || customParams == null) {
            return;
        }
        // Re-reads the main record by id, so only the passed bill's id matters and the rest of its
        // fields are ignored.
        DynamicObject main = QueryServiceHelper.queryOne(DeclareConstant.ENTITY_MAIN,
                "id,org,type,skssqq,skssqz,templateid,billno",
                new QFilter[]{new QFilter("id", "=", declareMain.get("id"))});
        // If no record has that id, nothing is put into the parameters.
        if (main == null) {
            return;
        }
        customParams.put(DeclareConstant.PARAM_SBBID, main.getString("id"));
        customParams.put(DeclareConstant.PARAM_ORG, main.getString("org"));
        // Both period dates are formatted by DateUtils with its default pattern.
        customParams.put(DeclareConstant.PARAM_SKSSQQ, DateUtils.format(main.getDate("skssqq")));
        customParams.put(DeclareConstant.PARAM_SKSSQZ, DateUtils.format(main.getDate("skssqz")));
        customParams.put(DeclareConstant.PARAM_TEMPLATE_TYPE, main.getString("type"));
        customParams.put(DeclareConstant.PARAM_TEMPLATE_ID, main.getString("templateid"));
        customParams.put(DeclareConstant.PARAM_BILLNO, main.getString("billno"));
        // The flag is the string "true", not a Boolean.
        customParams.put(DeclareConstant.PARAM_READONLY, "true");
    }
}

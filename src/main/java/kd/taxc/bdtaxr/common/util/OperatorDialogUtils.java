/*
 * Writes operation log rows. Each call builds one bos_log_operation object and fills in the app,
 * business object, operation name and description, org, current user and current time. It then
 * saves the row at once. The overloads without an org take the org from the request context.
 */
package kd.taxc.bdtaxr.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 操作日志：每次调用写一行平台操作日志（应用、业务对象、操作名称、操作描述、组织、操作人、操作时间）。
 */
public class OperatorDialogUtils {

    private static final String OPERATION_LOG = "bos_log_operation";

    /**
     * @param app       应用或税种分类（如 zzs、qysds）
     * @param formId    业务对象（表单或实体编码）
     * @param opName    操作名称
     * @param opDesc    操作描述
     */
    public static void operateDialog(String app, String formId, String opName, String opDesc) {
        // The org defaults to the org of the current request, not to an org of the business data.
        operateDialog(app, formId, opName, opDesc, RequestContext.get().getOrgId());
    }

    public static void operateDialog(String app, String formId, String opName, String opDesc, long orgId) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject(OPERATION_LOG);
        log.set("bizapp", app);
        log.set("bizobj", formId);
        log.set("opname", opName);
        log.set("opdescription", opDesc);
        log.set("org", orgId);
        // The operator is the current request user, even when orgId is passed explicitly.
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("optime", new Date());
        // The row is saved immediately, one save per call, so n calls make n separate saves.
        SaveServiceHelper.save(new DynamicObject[]{log});
    }

    /**
     * appId goes unchanged into the same bizapp field that an app code would fill.
     */
    public static void operateDialogByAppid(String appId, String formId, String opName, String opDesc) {
        operateDialog(appId, formId, opName, opDesc);
    }
}

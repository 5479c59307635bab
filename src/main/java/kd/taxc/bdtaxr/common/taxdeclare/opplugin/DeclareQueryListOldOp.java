/*
 * Delete-operation plugin that works in two phases sharing the successObj list. Inside the
 * transaction, it removes the status data and the report for each selected declaration and drops
 * from the operation any record whose cleanup throws. After the transaction, it asks an
 * element-refresh business service to recompute for each record that was cleaned up.
 * beginOperationTransaction fills the list and afterExecuteOperationTransaction reads it, so that
 * order is required.
 */
package kd.taxc.bdtaxr.common.taxdeclare.opplugin;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.common.enums.TableTypeMapTemplateTypeEnum;
import kd.taxc.bdtaxr.common.refactor.template.TemplateUtils;
import kd.taxc.bdtaxr.common.taxdeclare.IStatusService;
import kd.taxc.bdtaxr.common.taxdeclare.StatusServiceFactory;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/**
 * @description:申报表删除操作插件
 */
public class DeclareQueryListOldOp extends AbstractOperationServicePlugIn {

    private static Log logger = LogFactory.getLog(DeclareQueryListOp.class);
    /**
     * Holds records loaded during the begin phase, so the after phase can read org, period and
     * type without loading them again.
     */
    private List<DynamicObject> successObj = Lists.newArrayList();

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        String operationKey = e.getOperationKey();

        if ("delete".equals(operationKey)) {

            // Only records whose cleanup succeeded are in this list, so failed rows get no refresh
            // call.
            for (DynamicObject entity : successObj) {
                //调用元素刷新接口
                callElementFresh(entity);
            }
        }
    }

    /**
     * Calls the EleAutoUpdate service's executorElement with the org id as text, the formatted
     * period dates and the table type mapped from the record's template type. Any exception is
     * logged and swallowed, so the remaining records are still processed.
     */
    private void callElementFresh(DynamicObject entity) {
        try {

            String templatetype = entity.getString("type");
            Long orgId = entity.getDynamicObject("org").getLong("id");
            Date skssqq = entity.getDate("skssqq");
            Date skssqz = entity.getDate("skssqz");
            DispatchServiceHelper.invokeBizService("taxc", "tctb", "EleAutoUpdate",
                    "executorElement", new Object[]{orgId.toString(), DateUtils.format(skssqq),DateUtils.format(skssqq),DateUtils.format(skssqz), TableTypeMapTemplateTypeEnum.getEnumByTemplateType(templatetype).getTableType()});
            logger.info("调用元素刷新接口参数 orgId："+orgId+"-skssqq:"+skssqq+"-skssqz"+skssqz+"-type"+TableTypeMapTemplateTypeEnum.getEnumByTemplateType(templatetype).getTableType());
        } catch (Exception e1) {
            logger.error("调用元素刷新接口失败："+e1);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operationKey = args.getOperationKey();
        if ("delete".equals(operationKey)) {
            //删除失败的数据从待删除数据中排除
            DynamicObject[] dataEntities = args.getDataEntities();
            List<DynamicObject> successObjs = new ArrayList<>();
            // Each entity has its own try block, so one failure does not stop the others.
            for (DynamicObject entity : dataEntities) {
                try {
                    Object pkValue = entity.getPkValue();
                    // Org, period and type are read from a copy loaded by primary key from the
                    // operation's own entity type.
                    DynamicObject declare = BusinessDataServiceHelper.loadSingle(pkValue, billEntityType.getName());
                    String templatetype = declare.getString("type");
                    Long orgId = declare.getDynamicObject("org").getLong("id");
                    Date skssqq = declare.getDate("skssqq");
                    Date skssqz = declare.getDate("skssqz");
                    IStatusService service = StatusServiceFactory.getService(templatetype);
                    // Template types without a status service skip this step but still have their
                    // report deleted.
                    if (service != null) {
                        service.delete(orgId.toString(), DateUtils.format(skssqq), DateUtils.format(skssqz));
                    }

                    TemplateUtils.deleteReport(orgId, templatetype, skssqq,skssqz,null);

                    // Reached only when both deletions finished without throwing.
                    successObjs.add(entity);
                    successObj.add(declare);

                } catch (Exception e) {
                    logger.error(e);
                    String msg = String.format(
                            ResManager.loadKDString("%s：删除申报数据失败。", "DeclareQueryListOp_0", "taxc-tctb-common", new Object[0]),
                            entity.getString("billno"));
                    ValidationErrorInfo info = new ValidationErrorInfo("", "", 0, 0, "delete_declare_error", "", msg, ErrorLevel.Error);
                    // The error names the failing record by billno, and the record stays out of
                    // successObjs.
                    operationResult.addErrorInfo(info);
                }
            }
            // Replacing the data entities limits the platform's delete to records whose cleanup
            // succeeded.
            args.setDataEntities(successObjs.toArray(new DynamicObject[0]));
        }
    }


}

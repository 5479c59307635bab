// Stand-in of the host platform: runs an operation on bills of the in-memory store.
// Order: state check (submit from A, unsubmit from B, audit from B, unaudit from C; a bill in
// another billstatus is left out with a message in the result), the registered plug-ins'
// beginOperationTransaction (they may change the bills), the operation itself (save: save;
// delete: delete; submit/unsubmit/audit/unaudit: billstatus to B/A/C/A and save; any other key:
// nothing), then the plug-ins' afterExecuteOperationTransaction. An exception fails the result
// with its message. Plug-ins: see kd.bos.entity.plugin.OperationPlugInRegistry.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.OperationPlugInRegistry;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.MemoryStore;

public class OperationServiceHelper {
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        return execute(operationKey, entityNumber, dataEntities, new OperationResult(), option);
    }

    /** Loads the bills of the pks (a missing one gives a message) and runs the operation on them. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks, OperateOption option) {
        OperationResult result = new OperationResult();
        List<DynamicObject> bills = new ArrayList<>();
        for (int i = 0; i < pks.length; i++) {
            DynamicObject bill = MemoryStore.loadByPk(entityNumber, pks[i]);
            if (bill == null) {
                result.addErrorInfo(new ValidationErrorInfo("", pks[i], i, 0, "data_not_exist", "",
                        String.format("数据不存在：主键 %s。", pks[i]), ErrorLevel.Error));
            } else {
                bills.add(bill);
            }
        }
        return execute(operationKey, entityNumber, bills.toArray(new DynamicObject[0]), result, option);
    }

    private static OperationResult execute(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                           OperationResult result, OperateOption option) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        List<DynamicObject> valid = new ArrayList<>();
        for (int i = 0; i < dataEntities.length; i++) {
            String msg = stateError(operationKey, dataEntities[i]);
            if (msg == null) {
                valid.add(dataEntities[i]);
            } else {
                result.addErrorInfo(new ValidationErrorInfo("", dataEntities[i].getPkValue(), i, 0,
                        operationKey + "_billstatus", "", msg, ErrorLevel.Error));
            }
        }
        if (valid.isEmpty()) {
            return result;
        }
        try {
            List<AbstractOperationServicePlugIn> plugIns = OperationPlugInRegistry.create(entityNumber, operationKey);
            for (AbstractOperationServicePlugIn p : plugIns) {
                p.initialize(type, result);
            }
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operationKey, valid.toArray(new DynamicObject[0]));
            // Only initialize, beginOperationTransaction and afterExecuteOperationTransaction
            // reach the plug-ins here. The platform's operation also raises events such as
            // onAddValidators, beforeExecuteOperationTransaction and endOperationTransaction,
            // which this stub never calls.
            for (AbstractOperationServicePlugIn p : plugIns) {
                p.beginOperationTransaction(begin);
            }
            DynamicObject[] data = begin.getDataEntities() == null ? new DynamicObject[0] : begin.getDataEntities();
            perform(operationKey, entityNumber, data);
            for (DynamicObject d : data) {
                result.getSuccessPkIds().add(d.getPkValue());
            }
            AfterOperationArgs after = new AfterOperationArgs(operationKey);
            for (AbstractOperationServicePlugIn p : plugIns) {
                p.afterExecuteOperationTransaction(after);
            }
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage() == null ? e.toString() : e.getMessage());
        }
        return result;
    }

    private static void perform(String operationKey, String entityNumber, DynamicObject[] data) {
        String status = targetStatus(operationKey);
        if ("save".equals(operationKey)) {
            MemoryStore.save(data);
        } else if ("delete".equals(operationKey)) {
            Object[] pks = new Object[data.length];
            for (int i = 0; i < data.length; i++) {
                pks[i] = data[i].getPkValue();
            }
            MemoryStore.deleteByPks(entityNumber, pks);
        } else if (status != null) {
            for (DynamicObject d : data) {
                if (hasBillStatus(d)) {
                    d.set("billstatus", status);
                }
            }
            MemoryStore.save(data);
        }
    }

    private static String targetStatus(String operationKey) {
        switch (operationKey) {
            case "submit":
                return "B";
            case "audit":
                return "C";
            case "unsubmit":
            case "unaudit":
                return "A";
            default:
                return null;
        }
    }

    private static boolean hasBillStatus(DynamicObject bill) {
        return bill.containsProperty("billstatus");
    }

    /** The refusal message when the bill's billstatus does not allow the operation, else null. */
    private static String stateError(String operationKey, DynamicObject bill) {
        if (!hasBillStatus(bill)) {
            return null;
        }
        String status = bill.getString("billstatus");
        String required;
        String action;
        switch (operationKey) {
            case "submit":
                required = "A";
                action = "“暂存”，不能提交";
                break;
            case "unsubmit":
                required = "B";
                action = "“已提交”，不能撤销提交";
                break;
            case "audit":
                required = "B";
                action = "“已提交”，不能审核";
                break;
            case "unaudit":
                required = "C";
                action = "“已审核”，不能反审核";
                break;
            default:
                return null;
        }
        if (required.equals(status)) {
            return null;
        }
        String billno = bill.containsProperty("billno") ? bill.getString("billno") : null;
        Object name = StringUtils.isNotEmpty(billno) ? billno : bill.getPkValue();
        return String.format("%s：单据状态不是%s。", name, action);
    }
}

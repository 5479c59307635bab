/*
 * Opens the advanced-configuration dialog for one rule row from a form plugin's before-operation
 * handler, passing the row's current settings as custom parameters.
 */
package kd.taxc.bdtaxr.common.taxdeclare.ruleconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.taxc.bdtaxr.common.taxdeclare.dto.AdvanceConfDto;

/**
 * 规则模板表单的公共处理
 */
public class RuleTemplateService {

    /** 高级配置弹框 */
    private static final String ADVANCED_CONF_FORM = "bdtaxr_advancedconf";

    /**
     * 打开规则行的高级配置弹框，回调标识为高级配置操作标识；弹框关闭时返回 vatrate、advancedconf、advancedconfjson、convert_rate_json。
     * 当前行未选金额字段时提示并取消操作。
     */
    public static void operationConfigClick(AdvanceConfDto advanceConfDto, BeforeDoOperationEventArgs args, EntryGrid entryGrid,
                                            DynamicObject amountField, long tableId, IFormView view, int row, String entryKey,
                                            IFormPlugin plugin) {
        // Without an amount field the operation is cancelled and no dialog opens.
        if (amountField == null) {
            view.showTipNotification(ResManager.loadKDString("请先选择金额字段。", "RuleTemplateService_0", "taxc-bdtaxr-common"));
            args.setCancel(true);
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(ADVANCED_CONF_FORM);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The close callback goes to the given plugin under the DTO's key, so the plugin's close
        // handler can match the result by that key.
        parameter.setCloseCallBack(new CloseCallBack(plugin, advanceConfDto.getAdvanceconfKey()));
        parameter.setCustomParam("datatype", advanceConfDto.getDatatype());
        parameter.setCustomParam("vatrate", advanceConfDto.getVatrate());
        parameter.setCustomParam("advancedconf", advanceConfDto.getAdvancedconf());
        parameter.setCustomParam("advancedconfjson", advanceConfDto.getAdvancedconfjson());
        parameter.setCustomParam("convert_rate_json", advanceConfDto.getConvertExrateJson());
        parameter.setCustomParam("tableid", tableId);
        // Only the amount field's primary key is passed, not the object itself.
        parameter.setCustomParam("amountfield", amountField.getPkValue());
        // The grid's entry key takes precedence; the entryKey argument is used only when no grid
        // is given.
        parameter.setCustomParam("entrykey", entryGrid == null ? entryKey : entryGrid.getEntryKey());
        parameter.setCustomParam("row", row);
        view.showForm(parameter);
    }
}

package kd.taxc.bdtaxr.common.util.showpage;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

public class PageShowCommon {

    /**
     * Opens the form on the view in the given style with the custom parameters; when a plug-in is
     * given, it is called back with the form id as action id when the form closes.
     */
    public static void showForm(ShowType showType, String formId, IFormView view, Map<String, Object> customParams, IFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(showType);
        if (customParams != null) {
            // With null custom params, the parameter keeps its own default map.
            parameter.setCustomParams(customParams);
        }
        if (plugin != null) {
            // The form id serves as the action id, so the plug-in's close callback can tell the
            // forms apart.
            parameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        }
        view.showForm(parameter);
    }
}

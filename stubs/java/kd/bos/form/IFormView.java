/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/**
 * An open form (page): its parameters, data model, page cache, controls and services, and what it shows
 * the user. The stand-in implementation (kd.bos.mvc.form.FormView) records everything shown.
 */
public interface IFormView {
    String getPageId();

    /** The number of the form's main entity. */
    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    IFormView getParentView();

    /** Any open view of the session by its page id, or null. */
    IFormView getView(String pageId);

    /** The control of that key, or null when the form has none. */
    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> type);

    void addService(Class<?> type, Object service);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showTipNotification(String message, Integer milliseconds);

    void showSuccessNotification(String message);

    void showLoading(LocaleString message, int milliseconds);

    void showOperationResult(OperationResult result);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                     ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void showForm(FormShowParameter parameter);

    void openUrl(String url);

    /** Sends the other view's pending changes to the client along with this response. */
    void sendFormAction(IFormView view);

    /** Runs a form operation: beforeDoOperation, the operation, afterDoOperation. */
    OperationResult invokeOperation(String operateKey);
}

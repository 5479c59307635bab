/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * A form view: what the host runs for an open page. A form is described by a definition registered with
 * {@link #defineForm} (the host reads it from the form's metadata):
 * <pre>
 * { "entity": "entity number (default: the form id)",
 *   "plugins": ["plug-in class name", ...],            (also a Class or a Supplier of an IFormPlugin)
 *   "controls": { "key": "AttachmentPanel" | {"type": "Container", "items": ["key", ...]} },
 *   "operations": { "opkey": "donothing" | "save" | "delete" | "submit" | ... } }
 * </pre>
 * Control types: Control, Toolbar, Container, AttachmentPanel, EntryGrid, TreeEntryGrid, BillList,
 * BasedataEdit. Keys not declared: an entry of the entity is an EntryGrid, a base-data field a BasedataEdit,
 * another field a Control; any other key has no control (null). An operation not declared is the store
 * operation of that key for save, delete, submit, unsubmit, audit and unaudit, and does nothing otherwise.
 * <p>
 * {@link #show} opens a form with its plug-ins and fires, in the host's order, initialize, registerListener,
 * afterCreateNewData (a bill opened with a pk is loaded instead), afterBindData. showForm opens the shown form
 * the same way, as a child view reachable by its page id. The user's actions are the methods
 * {@link #click}, {@link #itemClick}, {@link #invokeOperation}, {@link #answerConfirm}, {@link #selectF7},
 * {@link #close}, {@link #clientCallBack}; field edits go through the model, uploads through the
 * AttachmentPanel. Everything the view shows is recorded and readable (getNotifications, getConfirms, ...).
 * MemoryStore.reset() forgets the open views (not the form definitions).
 */
public class FormView implements IFormView {

    private static final Map<String, Map<String, Object>> FORMS = new HashMap<>();
    private static final Map<String, FormView> SESSION = new LinkedHashMap<>();
    private static final List<String> STORE_OPERATIONS = Arrays.asList("save", "delete", "submit", "unsubmit", "audit", "unaudit");

    static {
        MemoryStore.addResetListener(SESSION::clear);
    }

    /** A notification shown: kind is "error", "tip" or "success". */
    public static class Notification {
        private final String kind;
        private final String text;

        Notification(String kind, String text) {
            this.kind = kind;
            this.text = text;
        }

        public String getKind() {
            return kind;
        }

        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return kind + ": " + text;
        }
    }

    /** A confirm box shown, waiting for {@link #answerConfirm}. */
    public static class Confirm {
        private final String message;
        private final MessageBoxOptions options;
        private final ConfirmCallBackListener listener;
        private final Map<Integer, String> buttonNames;

        Confirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
            this.message = message;
            this.options = options;
            this.listener = listener;
            this.buttonNames = buttonNames;
        }

        public String getCallBackId() {
            return listener == null ? null : listener.getCallBackId();
        }

        @Override
        public String toString() {
            return "confirm [" + getCallBackId() + "] " + message + " " + options + (buttonNames == null ? "" : " " + buttonNames.values());
        }
    }

    /** A method called on a control on the client (IClientViewProxy.invokeControlMethod). */
    public static class ControlCall {
        private final String key;
        private final String method;
        private final Object[] args;

        ControlCall(String key, String method, Object[] args) {
            this.key = key;
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            return key + "." + method + Arrays.deepToString(args);
        }
    }

    private final FormShowParameter formShowParameter;
    private final FormView parentView;
    private final Map<String, Object> definition;
    private final String entityId;
    private final FormDataModel model;
    private final IPageCache pageCache;
    private final FormViewPluginProxy pluginProxy = new FormViewPluginProxy();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();

    private final List<Notification> notifications = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Boolean> visibleStates = new LinkedHashMap<>();
    private final Map<String, Boolean> enableStates = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final List<String> openedUrls = new ArrayList<>();
    private final List<OperationResult> operationResults = new ArrayList<>();
    private final List<String> loadings = new ArrayList<>();
    private final List<ControlCall> controlCalls = new ArrayList<>();
    private Object returnData;
    private boolean closed;

    /** Registers (or replaces) the definition of a form. */
    public static void defineForm(String formId, Map<String, Object> definition) {
        FORMS.put(formId, definition);
    }

    /** Opens a form as a page of its own (no parent), as the host does when the user opens it. */
    public static FormView show(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /** All views opened in this process and not closed, in the order they were opened. */
    public static List<FormView> getOpenViews() {
        return new ArrayList<>(SESSION.values());
    }

    private static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = parameter instanceof ListShowParameter
                ? new ListView((ListShowParameter) parameter, parent) : new FormView(parameter, parent);
        SESSION.put(view.getPageId(), view);
        view.load();
        return view;
    }

    protected FormView(FormShowParameter formShowParameter, FormView parentView) {
        this.formShowParameter = formShowParameter;
        this.parentView = parentView;
        Map<String, Object> def = FORMS.get(formShowParameter.getFormId());
        this.definition = def == null ? Collections.emptyMap() : def;
        Object entity = definition.get("entity");
        this.entityId = entity != null ? entity.toString() : formShowParameter.getFormId();
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        this.model = new FormDataModel(type, this::firePropertyChanged);
        this.pageCache = new PageCache(getPageId());
        services.put(IPageCache.class, pageCache);
        services.put(FormViewPluginProxy.class, pluginProxy);
        services.put(IClientViewProxy.class, (IClientViewProxy) (key, method, args) -> controlCalls.add(new ControlCall(key, method, args)));
    }

    private void load() {
        Object plugins = definition.get("plugins");
        if (plugins instanceof Collection) {
            for (Object p : (Collection<?>) plugins) {
                IFormPlugin plugin = newPlugin(p);
                plugin.setView(this);
                pluginProxy.registerPlugIn(plugin);
            }
        }
        EventObject e = new EventObject(this);
        firePlugins(IFormPlugin::initialize);
        firePlugins(p -> p.registerListener(e));
        Object pk = formShowParameter instanceof BillShowParameter ? ((BillShowParameter) formShowParameter).getPkId() : null;
        if (pk != null) {
            model.setDataEntity(BusinessDataServiceHelper.loadSingle(pk, entityId));
        } else {
            firePlugins(p -> p.afterCreateNewData(e));
        }
        firePlugins(p -> p.afterBindData(e));
    }

    @SuppressWarnings("unchecked")
    private static IFormPlugin newPlugin(Object p) {
        if (p instanceof Supplier) {
            return ((Supplier<IFormPlugin>) p).get();
        }
        try {
            Class<?> cls = p instanceof Class ? (Class<?>) p
                    : Class.forName(p.toString(), true, Thread.currentThread().getContextClassLoader());
            return (IFormPlugin) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("cannot create plug-in " + p, ex);
        }
    }

    private void firePlugins(Consumer<IFormPlugin> event) {
        for (IFormPlugin plugin : new ArrayList<>(pluginProxy.getPlugIns())) {
            event.accept(plugin);
        }
    }

    private void firePropertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs args) {
        firePlugins(p -> p.propertyChanged(args));
    }

    // ---- IFormView ----

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getView(String pageId) {
        return SESSION.get(pageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null && key != null) {
            control = createControl(key);
            if (control != null) {
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    @SuppressWarnings("unchecked")
    private Control createControl(String key) {
        Object controlDefs = definition.get("controls");
        Object def = controlDefs instanceof Map ? ((Map<String, Object>) controlDefs).get(key) : null;
        String typeName;
        if (def instanceof Map) {
            typeName = String.valueOf(((Map<String, Object>) def).get("type"));
        } else if (def != null) {
            typeName = def.toString();
        } else if (!key.equals(entityId) && model.getDataEntityType().getAllEntities().containsKey(key)) {
            typeName = "EntryGrid";
        } else {
            IDataEntityProperty field = model.getDataEntityType().getAllFields().get(key);
            if (field == null) {
                return null;
            }
            typeName = field instanceof BasedataProp ? "BasedataEdit" : "Control";
        }
        Control control = newControl(typeName);
        control.setKey(key);
        control.setView(this);
        if (control instanceof Container && def instanceof Map) {
            Object items = ((Map<String, Object>) def).get("items");
            if (items instanceof Collection) {
                for (Object item : (Collection<?>) items) {
                    Control child = getControl(item.toString());
                    if (child != null) {
                        ((Container) control).getItems().add(child);
                    }
                }
            }
        }
        return control;
    }

    private static Control newControl(String typeName) {
        switch (typeName) {
            case "Control":
                return new Control();
            case "Toolbar":
                return new Toolbar();
            case "Container":
                return new Container();
            case "AttachmentPanel":
                return new AttachmentPanel();
            case "EntryGrid":
                return new EntryGrid();
            case "TreeEntryGrid":
                return new TreeEntryGrid();
            case "BillList":
                return new BillList();
            case "BasedataEdit":
                return new BasedataEdit();
            default:
                throw new IllegalArgumentException("unknown control type " + typeName);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return (T) services.get(type);
    }

    @Override
    public void addService(Class<?> type, Object service) {
        services.put(type, service);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            visibleStates.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enableStates.put(key, enable);
        }
    }

    @Override
    public void updateView(String key) {
        // Nothing to refresh: the values are read from the model when printed.
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add(new Notification("error", message));
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add(new Notification("tip", message));
    }

    /**
     * The duration is ignored in this stub; the host keeps the tip on screen for that many
     * milliseconds.
     */
    @Override
    public void showTipNotification(String message, Integer milliseconds) {
        notifications.add(new Notification("tip", message));
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add(new Notification("success", message));
    }

    /**
     * The duration is ignored in this stub, and only the message text is recorded; the host shows
     * the loading mask for that time.
     */
    @Override
    public void showLoading(LocaleString message, int milliseconds) {
        loadings.add(message == null ? null : message.getLocaleValue());
    }

    @Override
    public void showOperationResult(OperationResult result) {
        operationResults.add(result);
    }

    /**
     * Detail and type are not kept in this stub; the host shows the detail text and draws the box
     * according to its confirm type.
     */
    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        confirms.add(new Confirm(message, options, listener, buttonNames));
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        open(parameter, this);
    }

    @Override
    public void openUrl(String url) {
        openedUrls.add(url);
    }

    @Override
    public void sendFormAction(IFormView view) {
        // Nothing is pending: every change of the other view is already recorded on it.
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        String opType = operationType(operateKey);
        FormOperate operate = "donothing".equals(opType) ? new Donothing(operateKey) : new FormOperate(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        firePlugins(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = null;
        if (!"donothing".equals(opType)) {
            result = executeStoreOperation(opType);
            showOperationResult(result);
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey);
        firePlugins(p -> p.afterDoOperation(after));
        return result;
    }

    /** Runs a store operation on the form's data. */
    private OperationResult executeStoreOperation(String opType) {
        return OperationServiceHelper.executeOperate(opType, entityId, new DynamicObject[]{model.getDataEntity(true)}, OperateOption.create());
    }

    @SuppressWarnings("unchecked")
    private String operationType(String operateKey) {
        Object ops = definition.get("operations");
        Object type = ops instanceof Map ? ((Map<String, Object>) ops).get(operateKey) : null;
        if (type != null) {
            return type.toString();
        }
        return STORE_OPERATIONS.contains(operateKey) ? operateKey : "donothing";
    }

    // ---- the user's actions (stand-in only) ----

    /** The user clicks a control (a button, a step header): its click listeners are told. */
    public void click(String key) {
        Control control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("form " + formShowParameter.getFormId() + " has no control " + key);
        }
        EventObject evt = new EventObject(control);
        for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
            listener.click(evt);
        }
    }

    /**
     * The user clicks an item of a toolbar: its item-click listeners are told, then the item's operation (if
     * any) runs. Returns the operation's result (null when it did nothing or was cancelled).
     */
    public OperationResult itemClick(String toolbarKey, String itemKey, String operationKey) {
        Control toolbar = getControl(toolbarKey);
        ItemClickEvent evt = new ItemClickEvent(toolbar == null ? this : toolbar, itemKey);
        if (toolbar instanceof Toolbar) {
            for (ItemClickListener listener : new ArrayList<>(((Toolbar) toolbar).getItemClickListeners())) {
                listener.itemClick(evt);
            }
        }
        return operationKey == null ? null : invokeOperation(operationKey);
    }

    /** The user answers the last confirm shown with this callback id: its plug-in is told (confirmCallBack). */
    public void answerConfirm(String callBackId, MessageBoxResult result) {
        for (int i = confirms.size() - 1; i >= 0; i--) {
            Confirm confirm = confirms.get(i);
            if (callBackId.equals(confirm.getCallBackId())) {
                confirms.remove(i);
                confirm.listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, callBackId, result));
                return;
            }
        }
        throw new IllegalArgumentException("no confirm with callback id " + callBackId + " is shown");
    }

    /**
     * The user opens the selection list (F7) of a base-data field on a row: the field's listeners are told
     * and may filter or cancel it. Returns the list parameter shown, or null when cancelled.
     */
    public ListShowParameter selectF7(String fieldKey, int row) {
        IDataEntityProperty field = model.getDataEntityType().getAllFields().get(fieldKey);
        if (!(field instanceof BasedataProp)) {
            throw new IllegalArgumentException(fieldKey + " is not a base-data field of " + entityId);
        }
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(((BasedataProp) field).getBaseEntityId());
        list.getOpenStyle().setShowType(ShowType.Modal);
        BasedataEdit edit = getControl(fieldKey);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(edit, field, list);
        for (BeforeF7SelectListener listener : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            listener.beforeF7Select(evt);
        }
        if (evt.isCancel()) {
            return null;
        }
        shownForms.add(list);
        return list;
    }

    /** The client calls the form back by name (clientCallBack). */
    public void clientCallBack(String name) {
        ClientCallBackEvent evt = new ClientCallBackEvent(this, name);
        firePlugins(p -> p.clientCallBack(evt));
    }

    /** The data handed to the opening form when this one closes. */
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /** The user closes the form: the opening form's plug-in named in the close callback is told (closedCallBack). */
    public void close() {
        closed = true;
        SESSION.remove(getPageId());
        CloseCallBack callBack = formShowParameter.getCloseCallBack();
        if (callBack != null && parentView != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(parentView, callBack.getActionId(), returnData));
        }
    }

    // ---- what the view shows (stand-in only) ----

    public List<Notification> getNotifications() {
        return notifications;
    }

    /** The confirms shown and not yet answered. */
    public List<Confirm> getConfirms() {
        return confirms;
    }

    /** The forms shown from this view (and the selection lists opened), in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The last visibility set per control key. */
    public Map<String, Boolean> getVisibleStates() {
        return visibleStates;
    }

    /** The last enable state set per control key. */
    public Map<String, Boolean> getEnableStates() {
        return enableStates;
    }

    public Map<String, Map<String, Object>> getControlMetadata() {
        return controlMetadata;
    }

    public List<String> getOpenedUrls() {
        return openedUrls;
    }

    public List<OperationResult> getShownOperationResults() {
        return operationResults;
    }

    public List<String> getLoadings() {
        return loadings;
    }

    public List<ControlCall> getControlCalls() {
        return controlCalls;
    }

    /** The data last sent to a control (the single argument, or all arguments, of its last client method call). */
    public Object getControlData(String key) {
        for (int i = controlCalls.size() - 1; i >= 0; i--) {
            ControlCall call = controlCalls.get(i);
            if (call.key.equals(key)) {
                return call.args != null && call.args.length == 1 ? call.args[0] : call.args;
            }
        }
        return null;
    }

    /** The controls created so far (declared or asked for), by key. */
    public Map<String, Control> getControls() {
        return controls;
    }

    public boolean isClosed() {
        return closed;
    }
}

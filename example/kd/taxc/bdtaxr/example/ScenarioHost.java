/*
 * Runs one JSON scenario end to end against the plug-ins. main sets the user context, saves the
 * seeded rows and registers the form definitions. It then runs a form session, an operation and a
 * batch import, each optional and in that order. The watched entity names are collected before
 * anything runs, so one snapshot taken before and one taken after cover the seeded entities, the
 * form, operation and import entities and the extra watch list. runForm opens the view, either
 * directly or from a parent view, and passes each action to act. Every view seen is printed,
 * followed by the diff of stored rows.
 */
package kd.taxc.bdtaxr.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.plugin.OperationPlugInRegistry;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Plays the host for this project's plug-ins. It reads a scenario file (JSON), puts its rows into the store,
 * opens the form with its plug-ins (or runs the operation with its operation plug-ins, or the batch import),
 * performs the user's actions in order, and prints what the views show and which stored rows changed.
 * Plug-in classes are loaded from the classpath by name. Usage: {@code ScenarioHost <scenario.json>}.
 * <pre>
 * { "user": {"id": 1, "org": 100},
 *   "rows": {"entity": [{"id": 1, "field": "value", "org": 100, "entry": [{...}]}]},
 *   "watch": ["entity whose stored rows are reported besides those of rows, form and operation"],
 *   "forms": {"formId": {form definition: plugins, controls, operations, entity - see kd.bos.mvc.form.FormView}},
 *   "parent": {"formId": "...", "customParams": {...}, "pageCache": {...}},
 *   "form": {"formId": "...", "appId": "...", "plugins": ["class"], "customParams": {...}, "pkId": 1,
 *            "status": "EDIT", "controls": {...}, "operations": {...}},
 *   "operation": {"entity": "...", "key": "delete", "plugins": ["class"], "pks": [1]},
 *   "import": {"plugin": "class", "appId": "...", "entity": "...", "rows": [{...}]},
 *   "actions": [ {"set": "field", "value": v, "row": 0}, {"selectRow": "entry", "row": 1}, {"click": "key"},
 *                {"item": "key", "toolbar": "toolbarap", "operation": "opkey"}, {"operation": "save"},
 *                {"confirm": "callbackid", "result": "Yes"}, {"upload": "panelkey", "file": "path"},
 *                {"f7": "field", "row": 0, "value": pk}, {"callback": "name"},
 *                {"close": true, "returnData": {...}} ] }
 * </pre>
 * An action runs on the form's view, or with "in": formId on the last open view of that form.
 */
public class ScenarioHost {

    public static void main(String[] args) throws Exception {
        // Feature.OrderedField keeps the key order of the file, so rows are seeded, forms are
        // defined and watched entities are listed in file order; args[0] must name the scenario
        // file.
        JSONObject scenario = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8), Feature.OrderedField);
        JSONObject user = scenario.getJSONObject("user");
        if (user != null) {
            // getLongValue gives 0 for a missing key, so a user object without id or org sets 0
            // for that value.
            RequestContext.get().setCurrUserId(user.getLongValue("id"));
            RequestContext.get().setOrgId(user.getLongValue("org"));
        }
        // A LinkedHashSet keeps the first-seen order and drops duplicates, so an entity named
        // under rows, form and watch is snapshotted and reported once.
        Set<String> watched = new LinkedHashSet<>();
        JSONObject rows = scenario.getJSONObject("rows");
        if (rows != null) {
            for (String entity : rows.keySet()) {
                watched.add(entity);
                for (Object row : rows.getJSONArray(entity)) {
                    // The data type comes from the metadata cache, so an unknown entity name fails
                    // here before any value is set.
                    DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
                    fill(obj, (JSONObject) row);
                    // Each row is saved in its own call, so rows saved before a failing row stay
                    // stored.
                    SaveServiceHelper.save(new DynamicObject[]{obj});
                }
            }
        }
        JSONObject forms = scenario.getJSONObject("forms");
        if (forms != null) {
            // These extra definitions are registered ahead of runForm, which registers the main
            // form's definition itself.
            forms.keySet().forEach(formId -> FormView.defineForm(formId, forms.getJSONObject(formId)));
        }
        JSONObject form = scenario.getJSONObject("form");
        JSONObject operation = scenario.getJSONObject("operation");
        JSONObject impt = scenario.getJSONObject("import");
        if (form != null) {
            // A form without an entity key watches the rows stored under its form id instead.
            watched.add(form.getString("entity") != null ? form.getString("entity") : form.getString("formId"));
        }
        if (operation != null) {
            watched.add(operation.getString("entity"));
        }
        if (impt != null) {
            watched.add(impt.getString("entity"));
        }
        if (scenario.getJSONArray("watch") != null) {
            scenario.getJSONArray("watch").forEach(e -> watched.add(e.toString()));
        }
        // The baseline is taken after seeding, so seeded rows are reported only if the scenario
        // later changes them.
        Map<String, Map<Object, String>> before = snapshot(watched);

        // This set is shared by runForm and the final print; because it is a LinkedHashSet, views
        // stay in first-seen order and each appears once, even though the open views are added
        // again after every action.
        Set<FormView> views = new LinkedHashSet<>();
        if (form != null) {
            runForm(scenario, form, views);
        }
        if (operation != null) {
            // The plugins array is required here, and each listed class must extend
            // AbstractOperationServicePlugIn, otherwise asSubclass throws ClassCastException.
            for (Object cls : operation.getJSONArray("plugins")) {
                OperationPlugInRegistry.register(operation.getString("entity"), operation.getString("key"),
                        Class.forName(cls.toString()).asSubclass(AbstractOperationServicePlugIn.class));
            }
            // The pks keep their JSON types when they become an Object array, e.g. [1] passes an
            // Integer 1.
            OperationResult result = OperationServiceHelper.executeOperate(operation.getString("key"), operation.getString("entity"),
                    operation.getJSONArray("pks").toArray(), OperateOption.create());
            System.out.println("== operation " + operation.getString("key") + " on " + operation.getString("entity"));
            System.out.println("  " + describe(result));
        }
        if (impt != null) {
            // The import plug-in class must have a no-argument constructor and must be a
            // BatchImportPlugin, otherwise the cast fails.
            BatchImportPlugin plugin = (BatchImportPlugin) Class.forName(impt.getString("plugin")).getDeclaredConstructor().newInstance();
            List<JSONObject> importRows = new ArrayList<>();
            impt.getJSONArray("rows").forEach(r -> importRows.add((JSONObject) r));
            // The rows are handed over as JSONObjects in file order, and the returned logger's
            // entries are printed as the outcome.
            ImportLogger logger = plugin.importData(impt.getString("appId"), impt.getString("entity"), importRows);
            System.out.println("== import into " + impt.getString("entity") + " (" + importRows.size() + " rows)");
            logger.getEntries().forEach(e -> System.out.println("  " + e));
        }
        // Views are printed only after the operation and the import have run, and the second
        // snapshot is compared with the baseline taken before the form session started.
        views.forEach(ScenarioHost::print);
        printChanges(before, snapshot(watched));
    }

    /**
     * Builds the main form's definition, opens the form, then applies the actions in order. def is
     * an ordered copy of the form object, so the order of controls and operations is kept. A
     * single plugin key replaces any plugins list with a one-element array.
     */
    private static void runForm(JSONObject scenario, JSONObject form, Set<FormView> views) throws Exception {
        JSONObject def = new JSONObject(true);
        def.putAll(form);
        if (form.getString("plugin") != null) {
            def.put("plugins", new JSONArray().fluentAdd(form.getString("plugin")));
        }
        FormView.defineForm(form.getString("formId"), def);
        // Only a pkId makes this a BillShowParameter, which is the one case where the cast below
        // is taken.
        FormShowParameter param = showParameter(form.get("pkId") != null ? new BillShowParameter() : new FormShowParameter(), form);
        if (form.get("pkId") != null) {
            ((BillShowParameter) param).setPkId(form.get("pkId"));
        }
        if (form.getString("status") != null) {
            // status must match an OperationStatus constant name exactly, such as EDIT, or valueOf
            // throws IllegalArgumentException.
            param.setStatus(OperationStatus.valueOf(form.getString("status")));
        }
        JSONObject parentDef = scenario.getJSONObject("parent");
        FormView view;
        if (parentDef != null) {
            // The parent gets only formId, appId and customParams. Its page cache is filled before
            // the child is shown, with non-string values stored as JSON text, e.g. {"a":1} is
            // stored as that text while "x" is stored as x.
            FormView parent = FormView.show(showParameter(new FormShowParameter(), parentDef));
            JSONObject cache = parentDef.getJSONObject("pageCache");
            if (cache != null) {
                cache.forEach((k, v) -> parent.getPageCache().put(k, v instanceof String ? (String) v : JSON.toJSONString(v)));
            }
            parent.showForm(param);
            // The child view is found on the parent by the page id of the parameter it was shown
            // with.
            view = (FormView) parent.getView(param.getPageId());
        } else {
            view = FormView.show(param);
        }
        // Open views are collected after opening and after each action, so a child view that is
        // closed later is still printed.
        views.addAll(FormView.getOpenViews());
        JSONArray actions = scenario.getJSONArray("actions");
        // Without an actions array nothing runs; each action is echoed as JSON before it is run.
        for (int i = 0; actions != null && i < actions.size(); i++) {
            JSONObject action = actions.getJSONObject(i);
            System.out.println("> " + action.toJSONString());
            // Without "in", the action goes to the main view; with it, the action goes to the last
            // open view of that form id.
            act(action.getString("in") == null ? view : lastView(action.getString("in")), action);
            views.addAll(FormView.getOpenViews());
        }
    }

    /** The parameter with the form id, app id and custom parameters of the definition. */
    private static FormShowParameter showParameter(FormShowParameter param, JSONObject def) {
        param.setFormId(def.getString("formId"));
        param.setAppId(def.getString("appId"));
        if (def.getJSONObject("customParams") != null) {
            param.getCustomParams().putAll(def.getJSONObject("customParams"));
        }
        return param;
    }

    /**
     * Scans every open view and keeps the last one whose form id matches, so when two views of a
     * form are open, the later one in the list wins; throws when none matches.
     */
    private static FormView lastView(String formId) {
        FormView found = null;
        for (FormView v : FormView.getOpenViews()) {
            if (formId.equals(v.getFormShowParameter().getFormId())) {
                found = v;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no open view of form " + formId);
        }
        return found;
    }

    /**
     * Dispatches on the first key found in this fixed order, so an action with both set and click
     * only sets. row is -1 when absent and is passed on unchanged.
     */
    private static void act(FormView view, JSONObject a) throws Exception {
        int row = a.containsKey("row") ? a.getIntValue("row") : -1;
        if (a.containsKey("set")) {
            view.getModel().setValue(a.getString("set"), a.get("value"), row);
        } else if (a.containsKey("selectRow")) {
            view.getModel().setEntryCurrentRowIndex(a.getString("selectRow"), row);
        } else if (a.containsKey("click")) {
            view.click(a.getString("click"));
        } else if (a.containsKey("item")) {
            // The toolbar and operation keys are read with getString, so either one is null when
            // absent.
            view.itemClick(a.getString("toolbar"), a.getString("item"), a.getString("operation"));
        } else if (a.containsKey("operation")) {
            // This is reached only when there is no item key, because an item action can also
            // carry an operation key.
            view.invokeOperation(a.getString("operation"));
        } else if (a.containsKey("confirm")) {
            // result must name a MessageBoxResult constant, such as Yes.
            view.answerConfirm(a.getString("confirm"), MessageBoxResult.valueOf(a.getString("result")));
        } else if (a.containsKey("upload")) {
            File file = new File(a.getString("file"));
            Map<String, Object> attachment = new HashMap<>();
            try (InputStream in = new FileInputStream(file)) {
                // The file's content goes into the temp file cache and the returned URL becomes
                // the attachment's url; the stream is closed before the panel is called.
                attachment.put("url", CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(file.getName(), in, 3600));
            }
            // Each upload gets a new random uid.
            attachment.put("uid", UUID.randomUUID().toString());
            attachment.put("name", file.getName());
            attachment.put("size", file.length());
            // The type is the text after the last dot, e.g. data.xlsx gives xlsx; for a name
            // without a dot, lastIndexOf gives -1, so the whole name is used.
            attachment.put("type", file.getName().substring(file.getName().lastIndexOf('.') + 1));
            attachment.put("status", "success");
            List<Map<String, Object>> files = new ArrayList<>();
            files.add(attachment);
            ((AttachmentPanel) view.getControl(a.getString("upload"))).upload(files);
        } else if (a.containsKey("f7")) {
            // The value is set only when selectF7 returns non-null and the action has a value key;
            // otherwise only selectF7 runs.
            if (view.selectF7(a.getString("f7"), row) != null && a.containsKey("value")) {
                view.getModel().setValue(a.getString("f7"), a.get("value"), row);
            }
        } else if (a.containsKey("callback")) {
            view.clientCallBack(a.getString("callback"));
        } else if (a.containsKey("close")) {
            // returnData is handed to the parent before the view closes; it is null when the key
            // is absent.
            view.returnDataToParent(a.get("returnData"));
            view.close();
        } else {
            throw new IllegalArgumentException("unknown action " + a);
        }
    }

    /** Sets the row's values on the object; an array is an entry's rows. */
    private static void fill(DynamicObject obj, JSONObject values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() instanceof JSONArray) {
                // When the type has no property of that name, an empty collection is set first, so
                // the lookup below has a collection to add rows to.
                if (obj.getDataEntityType().getProperty(e.getKey()) == null) {
                    obj.set(e.getKey(), new DynamicObjectCollection());
                }
                DynamicObjectCollection entry = obj.getDynamicObjectCollection(e.getKey());
                for (Object r : (JSONArray) e.getValue()) {
                    // Each array element becomes a new entry row and is filled recursively, so
                    // entries nest to any depth.
                    fill(entry.addNew(), (JSONObject) r);
                }
            } else {
                // Scalars are set with their JSON types, e.g. 5 as an Integer and "a" as a String.
                obj.set(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Prints a header with the closed flag and the parent's form id, then the data values and each
     * recorded UI effect; visible and enabled states are skipped when empty.
     */
    private static void print(FormView v) {
        System.out.println("== view " + v.getFormShowParameter().getFormId() + (v.isClosed() ? " (closed)" : "")
                + (v.getParentView() == null ? "" : " opened from " + v.getParentView().getFormShowParameter().getFormId()));
        line("values", values(v.getModel().getDataEntity()));
        v.getNotifications().forEach(n -> line("notification", n));
        v.getConfirms().forEach(c -> line("confirm", c));
        v.getShownForms().forEach(f -> line("shown form", f));
        v.getLoadings().forEach(l -> line("loading", l));
        v.getShownOperationResults().forEach(r -> line("operation result", describe(r)));
        v.getOpenedUrls().forEach(u -> line("opened url", u));
        if (!v.getVisibleStates().isEmpty()) {
            line("visible", v.getVisibleStates());
        }
        if (!v.getEnableStates().isEmpty()) {
            line("enabled", v.getEnableStates());
        }
        v.getControlMetadata().forEach((k, m) -> line("control metadata " + k, m));
        v.getControlCalls().forEach(c -> line("control call", c));
        for (Control c : v.getControls().values()) {
            if (c instanceof AttachmentPanel && !((AttachmentPanel) c).getAttachmentData().isEmpty()) {
                line("attachments " + c.getKey(), ((AttachmentPanel) c).getAttachmentData());
            }
            // Only entry grids and bill lists give cell styles; every other control contributes an
            // empty list.
            List<CellStyle> styles = c instanceof EntryGrid ? ((EntryGrid) c).getCellStyles()
                    : c instanceof BillList ? ((BillList) c).getCellStyles() : new ArrayList<>();
            styles.forEach(s -> line("cell style " + c.getKey(), s));
            if (c instanceof Container && ((Container) c).isCollapse()) {
                line("collapsed", c.getKey());
            }
        }
    }

    private static void line(String what, Object value) {
        System.out.println("  " + what + ": " + value);
    }

    private static String describe(OperationResult r) {
        // E.g. a success with done pks [1, 2] and message "a\r\nb" prints: success, done [1, 2],
        // a; b. An empty or null message adds nothing.
        StringBuilder sb = new StringBuilder(r.isSuccess() ? "success" : "failed");
        sb.append(", done ").append(r.getSuccessPkIds());
        if (r.getMessage() != null && !r.getMessage().isEmpty()) {
            sb.append(", ").append(r.getMessage().replace("\r\n", "; "));
        }
        return sb.toString();
    }

    /** Every stored row of the entities, rendered, by primary key. */
    private static Map<String, Map<Object, String>> snapshot(Set<String> entities) {
        Map<String, Map<Object, String>> all = new LinkedHashMap<>();
        for (String entity : entities) {
            Map<Object, String> rows = new LinkedHashMap<>();
            // Every stored row of the entity is loaded from the memory store with no filter.
            for (DynamicObject row : MemoryStore.load(entity, null, new QFilter[0], null, -1)) {
                // Rows are keyed by primary key and rendered as text, so the two snapshots compare
                // with equals; rows with the same key keep the later one.
                rows.put(row.getPkValue(), values(row).toString());
            }
            all.put(entity, rows);
        }
        return all;
    }

    private static void printChanges(Map<String, Map<Object, String>> before, Map<String, Map<Object, String>> after) {
        System.out.println("== stored rows changed");
        // Entities come from the after map. A key present only after is reported as added, one
        // whose text differs as changed, and one present only before as deleted.
        after.forEach((entity, rows) -> {
            // old is never null, because both snapshots are built from the same watched set.
            Map<Object, String> old = before.get(entity);
            rows.forEach((pk, row) -> {
                if (!old.containsKey(pk)) {
                    line("added " + entity, row);
                } else if (!old.get(pk).equals(row)) {
                    line("changed " + entity, old.get(pk) + "\n    -> " + row);
                }
            });
            old.keySet().stream().filter(pk -> !rows.containsKey(pk)).forEach(pk -> line("deleted " + entity, old.get(pk)));
        });
    }

    /** The object's values that are set: a referenced object by its id, an entry as its rows. */
    private static Map<String, Object> values(DynamicObject obj) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            String name = p.getName();
            // Skips the id companion of a base data field, e.g. org_id when org is a BasedataProp,
            // because org is already reported by its pk.
            if (name.endsWith("_id") && obj.getDataEntityType().getProperty(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
                continue;
            }
            Object v = obj.get(name);
            if (v instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                ((Collection<?>) v).forEach(r -> rows.add(values((DynamicObject) r)));
                // Entries without rows are left out.
                if (!rows.isEmpty()) {
                    values.put(name, rows);
                }
            } else if (v instanceof DynamicObject) {
                values.put(name, ((DynamicObject) v).getPkValue());
            } else if (v instanceof Date) {
                // Dates print in yyyy-MM-dd HH:mm:ss form, so snapshots compare them as text.
                values.put(name, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v));
            } else if (v != null && !"".equals(v)) {
                values.put(name, v);
            }
        }
        return values;
    }
}

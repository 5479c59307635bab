package kd.taxc.bdtaxr.common.refactor.declare.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;

/** Store rows and cell maps for the import handler tests. */
final class ImportTestData {

    private ImportTestData() {
    }

    /** Saves a row of the entity from name/value pairs; "a.b" sets field b of the first row of entry a. */
    static DynamicObject save(String entity, Object... kv) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            String name = (String) kv[i];
            int dot = name.indexOf('.');
            if (dot < 0) {
                obj.set(name, kv[i + 1]);
            } else {
                String entry = name.substring(0, dot);
                // Only the first row of an entry is ever created, so every "a.x" pair of one entry
                // fills that same row.
                if (obj.getDynamicObjectCollection(entry).isEmpty()) {
                    obj.getDynamicObjectCollection(entry).addNew();
                }
                obj.getDynamicObjectCollection(entry).get(0).set(name.substring(dot + 1), kv[i + 1]);
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /** A map of "key", "value", ... in the given order. */
    static Map<String, String> cells(String... kv) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            // A repeated key keeps its first position but takes the later value.
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    static java.util.Date date(String text) {
        return DateUtils.stringToDate(text);
    }

    /** A template of the given number whose type has the given number, as loaded from the store. */
    static DynamicObject template(String number, String typeNumber, String conditionJson) {
        DynamicObject type = save("tpo_template_type", "number", typeNumber);
        DynamicObject template = save("bdtaxr_template_main", "number", number, "type", type.getPkValue(), "conditionjson", conditionJson);
        // Reloaded by primary key so the caller gets the stored template rather than the object
        // built here.
        return BusinessDataServiceHelper.loadSingle(template.getPkValue(), "bdtaxr_template_main");
    }
}

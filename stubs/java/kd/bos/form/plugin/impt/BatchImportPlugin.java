/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The plug-in of a batch import. The host reads the file into bills, lets the plug-in check them
 * (beforeSave, which may log failures and drop bills from the list), then saves the bills left as new
 * rows of the entity: base-data fields are found by id, number or name, combo fields take an item by its
 * name or value; a bill whose reference is not found is logged as failed and not saved.
 */
public abstract class BatchImportPlugin {

    protected ImportContext ctx;

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    /**
     * Stand-in only: the host's import of these rows (one bill each; file rows are numbered from 1) into the
     * entity, for the app. Returns the log.
     */
    public ImportLogger importData(String appId, String entityNumber, List<JSONObject> rows) {
        ctx = new ImportContext(appId);
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        ImportEntityMapping mapping = new ImportEntityMapping(type);
        List<ImportBillData> billdatas = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            billdatas.add(new ImportBillData(i + 1, rows.get(i), mapping));
        }
        ImportLogger logger = new ImportLogger();
        beforeSave(billdatas, logger);
        for (ImportBillData billdata : billdatas) {
            DynamicObject bill = new DynamicObject(type);
            if (fill(bill, billdata.getData(), billdata.getStartIndex(), logger)) {
                SaveServiceHelper.save(new DynamicObject[]{bill});
            }
        }
        return logger;
    }

    private static boolean fill(DynamicObject target, JSONObject data, int row, ImportLogger logger) {
        DynamicObjectType type = target.getDataEntityType();
        boolean ok = true;
        for (Map.Entry<String, Object> field : data.entrySet()) {
            IDataEntityProperty prop = type.getProperty(field.getKey());
            Object value = field.getValue();
            if (prop == null || value == null || prop instanceof MulBasedataProp) {
                continue;
            }
            if (prop instanceof DynamicCollectionProperty && value instanceof JSONArray) {
                DynamicObjectCollection entry = target.getDynamicObjectCollection(prop.getName());
                for (Object r : (JSONArray) value) {
                    ok &= fill(entry.addNew(), (JSONObject) r, row, logger);
                }
            } else if (prop instanceof BasedataProp && value instanceof JSONObject) {
                Object id = referenceId((BasedataProp) prop, (JSONObject) value);
                if (id == null) {
                    logger.log(row, String.format("%s“%s”不存在", prop.getDisplayName() == null ? prop.getName()
                            : prop.getDisplayName().getLocaleValue(), ((JSONObject) value).values())).fail();
                    ok = false;
                } else {
                    target.set(prop.getName(), id);
                }
            } else if (prop instanceof ComboProp) {
                target.set(prop.getName(), comboValue((ComboProp) prop, value.toString()));
            } else {
                target.set(prop.getName(), value);
            }
        }
        return ok;
    }

    private static Object referenceId(BasedataProp prop, JSONObject value) {
        for (String key : new String[]{"id", "number", "name"}) {
            if (value.get(key) != null) {
                DynamicObject found = QueryServiceHelper.queryOne(prop.getBaseEntityId(), "id",
                        new QFilter[]{new QFilter(key, "=", value.get(key))});
                return found == null ? null : found.get("id");
            }
        }
        return null;
    }

    private static String comboValue(ComboProp prop, String text) {
        for (ValueMapItem item : prop.getComboItems()) {
            if (item.getName() != null && text.equals(item.getName().getLocaleValue())) {
                return item.getValue();
            }
        }
        return text;
    }
}

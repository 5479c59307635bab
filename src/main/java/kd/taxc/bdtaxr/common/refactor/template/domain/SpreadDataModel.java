/*
 * Keeps a form's spreadsheet JSON in the page cache under a key derived from the spread control
 * key. It loads the JSON from a template entity's content field on init and pushes it to the
 * client control on setSpreadJson. setPageCache must be called before init or setSpreadJson, since
 * both write to the cache. The form view is reached by casting the plugin to AbstractFormPlugin.
 */
package kd.taxc.bdtaxr.common.refactor.template.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.form.spread.event.ISpreadAction;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.DeclareConstant;

/**
 * 表单上电子表格控件的模型：电子表格 JSON 存在页面缓存中，setSpreadJson 时发给控件。
 * 初始化时取模板实体中 templateId 参数对应模板的电子表格。
 */
public class SpreadDataModel implements ISpreadAction {

    private static final String METHOD_SET_SPREAD_JSON = "setSpreadJson";

    private final IFormPlugin plugin;

    private final String spreadKey;

    private final String templateEntity;

    private IPageCache pageCache;

    public SpreadDataModel(IFormPlugin plugin, String spreadKey, String templateEntity) {
        this.plugin = plugin;
        this.spreadKey = spreadKey;
        this.templateEntity = templateEntity;
    }

    public void setPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    /**
     * 模型的电子表格取 templateId 参数对应的模板；没有该参数或模板时为空
     */
    public void init() {
        Object templateId = getView().getFormShowParameter().getCustomParam("templateId");
        // A missing or blank templateId parameter leaves the cache untouched, so nothing is
        // loaded.
        if (templateId == null || StringUtils.isBlank(templateId.toString())) {
            return;
        }
        DynamicObject template = QueryServiceHelper.queryOne(templateEntity, DeclareConstant.CONTENT_TAG,
                new QFilter[]{new QFilter("id", "=", templateId)});
        // A blank content field is not cached, which leaves any earlier cached value in place.
        if (template != null && StringUtils.isNotBlank(template.getString(DeclareConstant.CONTENT_TAG))) {
            pageCache.put(getCacheKey(), template.getString(DeclareConstant.CONTENT_TAG));
        }
    }

    /**
     * 展示电子表格 JSON
     */
    public void setSpreadJson(String spreadJson) {
        // Caching first keeps the stored JSON in step with what the control is told to show, even
        // when no client proxy is available.
        pageCache.put(getCacheKey(), spreadJson);
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        if (proxy != null) {
            proxy.invokeControlMethod(spreadKey, METHOD_SET_SPREAD_JSON, spreadJson);
        }
    }

    private String getCacheKey() {
        // For spreadKey spread1 the cache key is spread1_spreadjson.
        return spreadKey + "_spreadjson";
    }

    private IFormView getView() {
        return ((AbstractFormPlugin) plugin).getView();
    }
}

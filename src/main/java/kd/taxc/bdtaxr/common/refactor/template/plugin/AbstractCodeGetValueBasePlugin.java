/*
 * Base class for plugins that compute a string value from a parameter map; a caller injects the
 * formula Context through setContext before invoking query, so subclasses can read it there.
 */
package kd.taxc.bdtaxr.common.refactor.template.plugin;

import java.util.Map;

import kd.taxc.bdtaxr.common.refactor.formula.context.Context;

/**
 * 动态取数模式引用插件基类
 * 
 */
public abstract class AbstractCodeGetValueBasePlugin {

    /**
     * Default map key under which plugin parameters are stored; subclasses can override
     * getParamKey to use another key.
     */
    protected static final String PARAMKEY ="codePluginParam";

    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    protected String getParamKey() {
        return PARAMKEY;
    }

    /**
     * 业务实现方法
     * 
     * @param params
     *            参数 Map（塞入参数的key为getParamKey()的返回值）中
     */
    public abstract String query(Map<String, Object> params);
}

/*
 * Keeps the fetch parameters and two result maps as JSON strings under fixed keys of a page cache,
 * so they last across requests of one form page. The single shared instance holds no state; all
 * state lives in the IPageCache passed to each call. Reads turn a missing or blank entry into an
 * empty HashMap, so callers never get null. Writers must keep the current and original results in
 * step, and setDataAndOrginalResult writes both at once.
 */
package kd.taxc.bdtaxr.common.formula.cache;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.form.IPageCache;
import kd.taxc.bdtaxr.common.declare.initparam.InitParamsService;
import kd.taxc.bdtaxr.common.refactor.formula.utils.JsonUtils;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * 申报表页面缓存中的取数参数与计算结果（JSON）：当前结果随编辑与计算变化，原始结果是最近一次加载或保存时的数据。
 */
public class CacheUtils {

    /** 取数参数 */
    private static final String CACHE_PARAMS = "formula_params";
    /** 当前结果 */
    private static final String CACHE_DATA_RESULT = "formula_data_result";
    /** 原始结果 */
    private static final String CACHE_ORGINAL_DATA_RESULT = "formula_orginal_data_result";
    /** 取公式的模板id（空串为没有模板） */
    public static final String CACHE_TEMPLATE_ID = "formula_templateid";

    private static final CacheUtils INSTANCE = new CacheUtils();

    public static CacheUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 取数参数：组织id、所属期起止、模板类型，以及该类型自己的参数
     */
    public Map<String, String> getParam(IPageCache cache) {
        return read(cache, CACHE_PARAMS);
    }

    /**
     * The map keeps insertion order, so the four common keys come first. A selfParams entry with
     * one of those keys overwrites the value put just before it.
     */
    public void setParamsValue(IPageCache cache, String orgId, String startData, String endData, String type, Map<String, String> selfParams) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(InitParamsService.ORG_ID, orgId);
        params.put(InitParamsService.START_DATE, startData);
        params.put(InitParamsService.END_DATE, endData);
        params.put(InitParamsService.TEMPLATE_TYPE, type);
        if (selfParams != null) {
            params.putAll(selfParams);
        }
        cache.put(CACHE_PARAMS, JsonUtils.mapToStr(params));
    }

    /**
     * 清除模板id，下次取公式时重新查询
     */
    public static void removeTemplateId(IPageCache cache) {
        cache.remove(CACHE_TEMPLATE_ID);
    }

    /**
     * 当前结果；没有时为空 map
     */
    public Map<String, String> getDataResult(IPageCache cache) {
        return read(cache, CACHE_DATA_RESULT);
    }

    /**
     * 写入当前结果；null 清空
     */
    public void setDataResult(IPageCache cache, Map<String, String> data) {
        cache.put(CACHE_DATA_RESULT, data == null ? null : JsonUtils.mapToStr(data));
    }

    /**
     * 原始结果；没有时为空 map
     */
    public Map<String, String> getOrginalDataResult(IPageCache cache) {
        return read(cache, CACHE_ORGINAL_DATA_RESULT);
    }

    public void setOrginalDataResult(IPageCache cache, String json) {
        cache.put(CACHE_ORGINAL_DATA_RESULT, json);
    }

    /**
     * 当前结果与原始结果都设为 data
     */
    public void setDataAndOrginalResult(IPageCache cache, Map<String, String> data) {
        setDataResult(cache, data);
        // The map is serialized again here instead of being read back from the current entry, so
        // both keys hold the same JSON.
        setOrginalDataResult(cache, data == null ? null : JsonUtils.mapToStr(data));
    }

    private static Map<String, String> read(IPageCache cache, String key) {
        String json = cache.get(key);
        if (StringUtil.isBlank(json)) {
            return new HashMap<>();
        }
        // Values come back as strings. A non-blank entry that is not a JSON object makes fastjson
        // throw instead of returning an empty map.
        return JSON.parseObject(json, new TypeReference<HashMap<String, String>>() {
        });
    }
}

package kd.taxc.bdtaxr.common.util.tree;

import kd.bos.form.IPageCache;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;

/**
 * Objects kept in a page cache as JSON text.
 */
public class TreeUtils {

    public static void putCache(IPageCache cache, String key, Object value) {
        // Stored as JSON text, so a read returns a new object, not the one put.
        cache.put(key, JsonUtil.toJson(value));
    }

    /**
     * The cached object read back as the class; null when nothing is cached under the key.
     */
    public static <T> T getCache(IPageCache cache, String key, Class<T> clazz) {
        // A Map or List class comes back as LinkedHashMap and ArrayList, as JsonUtil reads them.
        return JsonUtil.fromJson(cache.get(key), clazz);
    }
}

package kd.taxc.bdtaxr.common.refactor.formula.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The formula engine's shared cache: parsed formula sets by key, kept in memory for every caller of
 * this server (the values are objects, not texts).
 */
public class CacheUtils {

    /**
     * Shared by every thread in this JVM. Values are the cached objects themselves, so a caller
     * changing one changes it for all callers.
     */
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static Object get(String key) {
        return key == null ? null : CACHE.get(key);
    }

    public static void put(String key, Object value) {
        if (key == null) {
            return;
        }
        // ConcurrentHashMap rejects null values, so putting null removes the key. A null key is
        // ignored.
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }
}

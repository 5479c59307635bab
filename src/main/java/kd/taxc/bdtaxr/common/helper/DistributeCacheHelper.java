/*
 * Gives static access to the platform's distributed sessionless cache in region "taxc". Each call
 * gets the cache from the factory again, and values are strings with a time-to-live in seconds.
 */
package kd.taxc.bdtaxr.common.helper;

import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * 分布式缓存（平台分布式缓存的税务云分区），用于跨请求的并发控制等。
 */
public class DistributeCacheHelper {

    private static final String REGION = "taxc";

    private static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION);
    }

    /**
     * 取缓存值，不存在或已过期时返回null
     */
    public static String get(String key) {
        return getCache().get(key);
    }

    /**
     * 放入缓存，timeout秒后过期
     */
    public static void put(String key, String value, int timeout) {
        getCache().put(key, value, timeout, TimeUnit.SECONDS);
    }

    public static void remove(String key) {
        getCache().remove(key);
    }
}

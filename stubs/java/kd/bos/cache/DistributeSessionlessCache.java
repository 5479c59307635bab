/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.cache;

import java.util.concurrent.TimeUnit;

/** A cache shared by all sessions; entries put with a timeout expire after it. */
public interface DistributeSessionlessCache {

    /** The value, or null when absent or expired. */
    String get(String key);

    /** Puts a value that expires after the timeout. */
    void put(String key, String value, int timeout, TimeUnit unit);

    void remove(String key);
}

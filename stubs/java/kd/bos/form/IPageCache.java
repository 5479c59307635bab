/* Stand-in of the host platform (kd.bos form runtime): plain, in-memory replacement, with only the members the project calls. */
package kd.bos.form;

import java.util.Map;

/** String values kept for one page (view) between requests. */
public interface IPageCache {
    String getPageId();

    String get(String key);

    /** Putting null removes the key. */
    void put(String key, String value);

    void remove(String key);

    Map<String, String> getAll();
}

/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.cache;

import java.io.InputStream;

/** Temporary files kept for a while and reached by URL. */
public interface TempFileCache {

    /** Saves the stream as a temporary file kept timeoutSeconds; returns its URL relative to the file folder. */
    String saveAsUrl(String name, InputStream in, int timeoutSeconds);

    /** As saveAsUrl, but returns the full URL (a file: URL of the local file). */
    String saveAsFullUrl(String name, InputStream in, int timeoutSeconds);

    /** Opens a temporary file by either of its URLs; fails when it is unknown or expired. */
    InputStream getInputStream(String url);
}

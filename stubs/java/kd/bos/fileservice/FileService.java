/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.fileservice;

import java.io.InputStream;

/** Stored files reached by URL. */
public interface FileService {

    /** Stores the stream under the URL (a path relative to the file folder) and returns the URL. */
    String upload(String url, InputStream in);

    /** Opens a stored file by URL. */
    InputStream getInputStream(String url);
}

package kd.taxc.bdtaxr.common.util.file;

import java.io.Closeable;
import java.io.IOException;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Close helper for finally blocks, so a close failure cannot hide the exception already thrown.
 */
public class FileUtils {

    private static final Log LOGGER = LogFactory.getLog(FileUtils.class);

    /**
     * Closes the stream if there is one; a failure to close is logged, not thrown.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LOGGER.error("close error", e);
        }
    }
}

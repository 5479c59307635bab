/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The file services. Files live under {@code <local folder>/files}, the local folder being the system property
 * {@code kd.stub.localdir} (default {@code <java.io.tmpdir>/kd-stub-files}); a URL is a path under that folder
 * (a leading "/" is ignored), or a file: URL.
 */
public class FileServiceFactory {

    private static final FileService ATTACHMENT_FILE_SERVICE = new FileService() {
        @Override
        public String upload(String url, InputStream in) {
            Path file = resolve(url);
            try {
                Files.createDirectories(file.getParent());
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return url;
        }

        @Override
        public InputStream getInputStream(String url) {
            try {
                return Files.newInputStream(resolve(url));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    };

    public static FileService getAttachmentFileService() {
        return ATTACHMENT_FILE_SERVICE;
    }

    /** Stand-in only: the local folder of the stand-in's files (also that of the temp-file cache). */
    public static Path localDir() {
        return Paths.get(System.getProperty("kd.stub.localdir",
                Paths.get(System.getProperty("java.io.tmpdir"), "kd-stub-files").toString())).toAbsolutePath();
    }

    private static Path resolve(String url) {
        if (url.startsWith("file:")) {
            return Paths.get(URI.create(url));
        }
        return localDir().resolve("files").resolve(url.startsWith("/") ? url.substring(1) : url);
    }
}

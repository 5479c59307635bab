/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;

/**
 * Caches of the platform. The distributed cache is one in-memory map; the temp-file cache writes files under
 * {@code <local folder>/tempfile/<id>/<name>}, where the local folder is the system property
 * {@code kd.stub.localdir} (default {@code <java.io.tmpdir>/kd-stub-files}). saveAsUrl returns
 * {@code tempfile/<id>/<name>} (relative to the local folder), saveAsFullUrl the file: URL of the same file.
 */
public abstract class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory() {
    };

    private final MemoryCache distributeCache = new MemoryCache();
    private final LocalTempFileCache tempFileCache = new LocalTempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache() {
        return distributeCache;
    }

    /** The region is not kept apart in the stand-in: all regions share one cache. */
    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return distributeCache;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    private static final class MemoryCache implements DistributeSessionlessCache {
        /** value and expiry time in ms (Long.MAX_VALUE = never). */
        private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

        @Override
        public String get(String key) {
            Object[] entry = entries.get(key);
            if (entry == null) {
                return null;
            }
            if ((Long) entry[1] <= System.currentTimeMillis()) {
                entries.remove(key, entry);
                return null;
            }
            return (String) entry[0];
        }

        @Override
        public void put(String key, String value, int timeout, TimeUnit unit) {
            entries.put(key, new Object[]{value, System.currentTimeMillis() + unit.toMillis(timeout)});
        }

        @Override
        public void remove(String key) {
            entries.remove(key);
        }
    }

    private static final class LocalTempFileCache implements TempFileCache {
        private static final String FOLDER = "tempfile";
        /** absolute file -> expiry time in ms. */
        private final Map<Path, Long> expiries = new ConcurrentHashMap<>();

        @Override
        public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
            String url = FOLDER + "/" + UUID.randomUUID().toString().replace("-", "") + "/" + name;
            Path file = FileServiceFactory.localDir().resolve(url).normalize();
            try {
                Files.createDirectories(file.getParent());
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            expiries.put(file, System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeoutSeconds));
            return url;
        }

        @Override
        public String saveAsFullUrl(String name, InputStream in, int timeoutSeconds) {
            return FileServiceFactory.localDir().resolve(saveAsUrl(name, in, timeoutSeconds)).toUri().toString();
        }

        @Override
        public InputStream getInputStream(String url) {
            Path file = url.startsWith("file:") ? Paths.get(URI.create(url)) : FileServiceFactory.localDir().resolve(url);
            file = file.toAbsolutePath().normalize();
            Long expiry = expiries.get(file);
            if (expiry == null || expiry <= System.currentTimeMillis()) {
                if (expiry != null) {
                    expiries.remove(file);
                    file.toFile().delete();
                }
                throw new KDBizException("Temporary file not found or expired: " + url);
            }
            try {
                return Files.newInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}

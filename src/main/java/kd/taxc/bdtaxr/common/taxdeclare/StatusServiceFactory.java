/*
 * Looks up an IStatusService implementation by declaration type in every registry properties file
 * visible to the context class loader, then creates it reflectively with its no-argument
 * constructor. A new instance is created on each call, and nothing is cached.
 */
package kd.taxc.bdtaxr.common.taxdeclare;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 按申报表类型取底稿状态服务。各应用在类路径资源 META-INF/status-services.properties 中登记，
 * 每行：申报表类型=IStatusService 实现类全名（可有多个同名资源，均会读取）。未登记的类型返回 null。
 */
public class StatusServiceFactory {

    private static final String REGISTRY = "META-INF/status-services.properties";

    public static IStatusService getService(String templateType) {
        if (templateType == null) {
            return null;
        }
        String className = null;
        try {
            Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(REGISTRY);
            // Files are read in class-loader order, and the first one that defines the type wins.
            while (urls.hasMoreElements() && className == null) {
                Properties properties = new Properties();
                try (InputStream in = urls.nextElement().openStream()) {
                    properties.load(in);
                }
                className = properties.getProperty(templateType);
            }
        } catch (IOException e) {
            // Read failures surface as unchecked exceptions instead of a null service.
            throw new UncheckedIOException(e);
        }
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(className.trim(), true, Thread.currentThread().getContextClassLoader());
            return (IStatusService) cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // An unknown class or a missing no-argument constructor becomes a business exception.
            throw new KDBizException(e, new ErrorCode("createStatusService", e.toString()));
        }
    }
}

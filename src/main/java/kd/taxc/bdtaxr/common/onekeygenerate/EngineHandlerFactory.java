/*
 * Resolves a declare type to fresh engine instances on every call. registeredEngines rereads every
 * registry resource visible to the context class loader and collects the class names listed for
 * that key, in resource order. createHandler then loads each class and creates it through its
 * no-argument constructor. A class that cannot be loaded or created raises KDBizException, and a
 * registry that cannot be read raises UncheckedIOException. A null declare type gives a handler
 * with no engines.
 */
package kd.taxc.bdtaxr.common.onekeygenerate;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * 按申报类型创建引擎处理器。各应用在类路径资源 META-INF/engine-handlers.properties 中登记引擎，
 * 每行：申报类型=引擎类全名[,引擎类全名...]（可有多个同名资源，均会读取）。未登记的申报类型得到没有引擎的处理器。
 */
public class EngineHandlerFactory {

    private static final String REGISTRY = "META-INF/engine-handlers.properties";

    public static EngineHandler createHandler(String declareType) {
        List<Engine> engines = new ArrayList<>();
        for (String className : registeredEngines(declareType)) {
            try {
                // Names are trimmed here because registeredEngines keeps them as written, so "a.B,
                // c.D" yields "c.D" for the second entry.
                Class<?> cls = Class.forName(className.trim(), true, Thread.currentThread().getContextClassLoader());
                // A class that does not implement Engine fails at this cast with
                // ClassCastException, which is not wrapped.
                engines.add((Engine) cls.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new KDBizException(e, new ErrorCode("createEngine", e.toString()));
            }
        }
        return new EngineHandler(engines);
    }

    private static List<String> registeredEngines(String declareType) {
        List<String> classNames = new ArrayList<>();
        try {
            Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(REGISTRY);
            while (urls.hasMoreElements()) {
                Properties properties = new Properties();
                try (InputStream in = urls.nextElement().openStream()) {
                    properties.load(in);
                }
                // Guarded because Properties, being a Hashtable, rejects a null key.
                String value = declareType == null ? null : properties.getProperty(declareType);
                if (value != null) {
                    // Entries from all resources are appended, so a class listed in two resources
                    // is instantiated twice.
                    for (String className : value.split(",")) {
                        // Blank entries, as from "a.B,,c.D" or a trailing comma, are skipped.
                        if (!className.trim().isEmpty()) {
                            classNames.add(className);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return classNames;
    }
}

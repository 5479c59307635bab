/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * Calls a service of an app. The services are listed in the classpath resources
 * {@code META-INF/dispatch-services.properties} (the apps' own) and {@code META-INF/dispatch-services-stubs.properties}
 * (the stand-ins of other apps; a separate name, so that a build merging resource folders keeps both), one line per service:
 * {@code cloud.app.Service=fully.qualified.Class} (read once). The method is found by name and argument count and is called
 * statically or on a new instance of the class. An exception thrown
 * by the service reaches the caller unwrapped (a checked one wrapped in a KDBizException).
 */
public class DispatchServiceHelper {

    static final String[] REGISTRIES = {"META-INF/dispatch-services.properties", "META-INF/dispatch-services-stubs.properties"};

    /** The registry files' entries, read on the first call. */
    private static Properties registry;

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... paras) {
        Object[] args = paras == null ? new Object[0] : paras;
        String key = cloudId + "." + appId + "." + serviceName;
        String className = registry().getProperty(key);
        if (className == null) {
            throw new KDBizException(new ErrorCode("dispatch.noservice", "No service registered as %s"), key);
        }
        try {
            Class<?> serviceClass = Class.forName(className.trim());
            Method method = findMethod(serviceClass, methodName, args);
            if (method == null) {
                throw new KDBizException(new ErrorCode("dispatch.nomethod", "No method %s with %d arguments in %s"),
                        methodName, args.length, className);
            }
            method.setAccessible(true);
            Object target = Modifier.isStatic(method.getModifiers()) ? null : serviceClass.getDeclaredConstructor().newInstance();
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new KDBizException(cause, new ErrorCode("dispatch.error", String.valueOf(cause)));
        } catch (ReflectiveOperationException e) {
            throw new KDBizException(e, new ErrorCode("dispatch.error", String.valueOf(e)));
        }
    }

    private static synchronized Properties registry() {
        if (registry != null) {
            return registry;
        }
        Properties entries = new Properties();
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = DispatchServiceHelper.class.getClassLoader();
            }
            for (String name : REGISTRIES) {
                Enumeration<URL> resources = loader.getResources(name);
                while (resources.hasMoreElements()) {
                    try (InputStream in = resources.nextElement().openStream()) {
                        entries.load(in);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        registry = entries;
        return registry;
    }

    private static Method findMethod(Class<?> serviceClass, String methodName, Object[] args) {
        for (Method method : serviceClass.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                return method;
            }
        }
        return null;
    }
}

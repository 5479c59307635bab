// Stand-in of the host platform's operation configuration (stand-in only, no such class in the
// host): which operation plug-ins run for an entity and operation key. Registered in code with
// register(...) or in classpath files "META-INF/operation-plugins.properties" (every root is read),
// lines "<entity number>.<operation key>=<class>[,<class>...]"; "*" as the key means every
// operation. Each execution gets new plug-in instances: file entries first, then code ones, each in
// the order given.
package kd.bos.entity.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OperationPlugInRegistry {
    private static final String FILE = "META-INF/operation-plugins.properties";
    private static final List<String[]> REGISTERED = new CopyOnWriteArrayList<>();

    private OperationPlugInRegistry() {
    }

    /** Registers a plug-in class for the entity and operation key ("*" for every operation). */
    public static void register(String entityNumber, String operationKey, Class<? extends AbstractOperationServicePlugIn> plugIn) {
        REGISTERED.add(new String[]{entityNumber, operationKey, plugIn.getName()});
    }

    /** Forgets the plug-ins registered in code (the file entries stay). */
    public static void clear() {
        REGISTERED.clear();
    }

    /** New instances of the plug-ins of that entity and operation. */
    public static List<AbstractOperationServicePlugIn> create(String entityNumber, String operationKey) {
        List<String[]> entries = new ArrayList<>(fileEntries());
        entries.addAll(REGISTERED);
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (String[] e : entries) {
            if (e[0].equals(entityNumber) && ("*".equals(e[1]) || e[1].equals(operationKey))) {
                try {
                    Class<?> cls = Class.forName(e[2], true, loader());
                    plugIns.add((AbstractOperationServicePlugIn) cls.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("cannot create operation plug-in " + e[2], ex);
                }
            }
        }
        return plugIns;
    }

    private static List<String[]> fileEntries() {
        List<String[]> entries = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader().getResources(FILE);
            while (urls.hasMoreElements()) {
                Properties props = new Properties();
                try (InputStream in = urls.nextElement().openStream()) {
                    props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                }
                for (String key : props.stringPropertyNames()) {
                    int dot = key.lastIndexOf('.');
                    for (String cls : props.getProperty(key).split(",")) {
                        if (dot > 0 && !cls.trim().isEmpty()) {
                            entries.add(new String[]{key.substring(0, dot), key.substring(dot + 1), cls.trim()});
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
        return entries;
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : OperationPlugInRegistry.class.getClassLoader();
    }
}

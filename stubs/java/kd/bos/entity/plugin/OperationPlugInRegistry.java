// Stand-in of the host platform's operation configuration (stand-in only, no such class in the
// host): which operation plug-ins run for an entity and operation key, registered with
// register(...); "*" as the key means every operation. Each execution gets new plug-in instances,
// in the order registered.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OperationPlugInRegistry {
    private static final List<Registration> REGISTERED = new CopyOnWriteArrayList<>();

    private OperationPlugInRegistry() {
    }

    /** Registers a plug-in class for the entity and operation key ("*" for every operation). */
    public static void register(String entityNumber, String operationKey, Class<? extends AbstractOperationServicePlugIn> plugIn) {
        REGISTERED.add(new Registration(entityNumber, operationKey, plugIn));
    }

    /** Forgets the registered plug-ins. */
    public static void clear() {
        REGISTERED.clear();
    }

    /** New instances of the plug-ins of that entity and operation. */
    public static List<AbstractOperationServicePlugIn> create(String entityNumber, String operationKey) {
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (Registration r : REGISTERED) {
            if (r.entityNumber.equals(entityNumber) && ("*".equals(r.operationKey) || r.operationKey.equals(operationKey))) {
                try {
                    plugIns.add(r.plugIn.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("cannot create operation plug-in " + r.plugIn.getName(), ex);
                }
            }
        }
        return plugIns;
    }

    private static final class Registration {
        final String entityNumber;
        final String operationKey;
        final Class<? extends AbstractOperationServicePlugIn> plugIn;

        Registration(String entityNumber, String operationKey, Class<? extends AbstractOperationServicePlugIn> plugIn) {
            this.entityNumber = entityNumber;
            this.operationKey = operationKey;
            this.plugIn = plugIn;
        }
    }
}

/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/** Platform services by interface. */
public class ServiceFactory {

    private static final Map<Class<?>, Supplier<?>> SERVICES = new HashMap<>();

    static {
        SERVICES.put(ICodeRuleService.class, CodeRuleServiceHelper::getService);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        Supplier<?> supplier = SERVICES.get(serviceClass);
        // Only ICodeRuleService is registered in this stub, so any other interface throws here,
        // while the platform's factory serves its other services too.
        if (supplier == null) {
            throw new IllegalArgumentException("No platform service for " + serviceClass.getName());
        }
        return (T) supplier.get();
    }
}

// Stands in for the host platform's HR base layer: calls another app's service by app, service and
// method name; each service that the code calls has a small replacement in mservice, and a call that
// none answers fails, naming it.
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import kd.hr.hbp.business.servicehelper.mservice.HAOSService;
import kd.hr.hbp.business.servicehelper.mservice.HBSSService;
import kd.hr.hbp.business.servicehelper.mservice.HERSService;
import kd.hr.hbp.business.servicehelper.mservice.HPBSService;

/**
 * Sends each invoke call to a local object keyed by app id and service name, and reflectively
 * calls its first public declared method with the requested name and argument count, regardless of
 * parameter types; invokeBizService ignores cloudId.
 */
public final class HRMServiceHelper {
    private static final Map<String, Object> SERVICES = Map.of("haos.IHAOSService", new HAOSService(),
            "hbss.IHBSSService", new HBSSService(), "hpbs.IHPBSService", new HPBSService(),
            "hers.IHERSService", new HERSService());

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String service, String method, Object... args) {
        return invoke(appId, service, method, args);
    }

    public static Object invokeBizService(String cloudId, String appId, String service, String method, Object... args) {
        return invoke(appId, service, method, args);
    }

    public static Object invokeHRService(String appId, String service, String method, Object... args) {
        return invoke(appId, service, method, args);
    }

    private static Object invoke(String appId, String service, String method, Object[] args) {
        Object target = SERVICES.get(appId + "." + service);
        int count = args == null ? 0 : args.length;
        for (Method m : target == null ? new Method[0] : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == count
                    && java.lang.reflect.Modifier.isPublic(m.getModifiers())) {
                try {
                    return m.invoke(target, args == null ? new Object[0] : args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new UnsupportedOperationException("no stand-in answers the " + appId + " app's service " + service
                + "." + method + " with " + count + " arguments");
    }
}

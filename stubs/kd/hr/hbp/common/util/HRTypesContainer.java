// Stands in for the host platform's HR base layer: classes looked up by name, loaded once.
package kd.hr.hbp.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HRTypesContainer {
    private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();

    private HRTypesContainer() {
    }

    public static Class<?> getOrRegister(String className) {
        return TYPES.computeIfAbsent(className, n -> {
            try {
                return Class.forName(n);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("no class " + n, e);
            }
        });
    }
}

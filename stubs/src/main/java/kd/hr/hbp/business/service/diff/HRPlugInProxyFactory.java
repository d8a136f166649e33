/* Stand-in of the platform, written from its callers here: the registry of extension-point implementations; none unless registered. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HRPlugInProxyFactory {
    private static final Map<String, List<Object>> IMPLS = new ConcurrentHashMap<>();

    private HRPlugInProxyFactory() {
    }

    /** Stand-in extra: registers an implementation of the extension point. */
    public static <T> void register(Class<T> type, T impl) {
        IMPLS.computeIfAbsent(type.getName(), k -> new CopyOnWriteArrayList<>()).add(impl);
    }

    /** Stand-in extra: forgets every registered implementation. */
    public static void clear() {
        IMPLS.clear();
    }

    /** A proxy over the implementations registered for that interface (by its name, else by the class). */
    public static <T> HRPluginProxy<T> create(Object context, Class<T> type, String name, Object params) {
        List<T> found = new ArrayList<>();
        for (Object o : IMPLS.getOrDefault(name != null ? name : type.getName(), IMPLS.getOrDefault(type.getName(), List.of()))) {
            found.add(type.cast(o));
        }
        return new HRPluginProxy<>(found);
    }
}

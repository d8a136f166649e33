/* Stand-in of the platform, written from its callers here: the registry of extension-point implementations; none is registered here. */
package kd.hr.hbp.business.service.diff;

import java.util.List;

public final class HRPlugInProxyFactory {
    private HRPlugInProxyFactory() {
    }

    /** A proxy over the implementations registered for that interface: none. */
    public static <T> HRPluginProxy<T> create(Object context, Class<T> type, String name, Object params) {
        return new HRPluginProxy<>(List.of());
    }
}

/* Stand-in of the platform, written from its callers here: calls an extension point on each registered implementation. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final List<T> impls;

    public HRPluginProxy(List<T> impls) {
        this.impls = impls;
    }

    /** Calls fn on every registered implementation, in registration order; their results. */
    public <R> List<R> callReplace(Function<T, R> fn) {
        List<R> out = new ArrayList<>();
        for (T impl : impls) {
            out.add(fn.apply(impl));
        }
        return out;
    }
}

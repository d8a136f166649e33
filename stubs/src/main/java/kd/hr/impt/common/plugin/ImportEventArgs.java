/* Stand-in of the platform, written from its callers here: the import events' shared custom params (one map for the whole import). */
package kd.hr.impt.common.plugin;

import java.util.Map;

public class ImportEventArgs {
    private final Map<String, Object> customParams;

    public ImportEventArgs(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}

/* Stand-in of the platform, written from its callers here: an event of the multi-sheet import carrying only the custom params. */
package kd.hr.impt.common.plugin;

import java.util.Map;

public class AfterDbTanRollbackEventArgs extends ImportEventArgs {
    public AfterDbTanRollbackEventArgs(Map<String, Object> customParams) {
        super(customParams);
    }
}

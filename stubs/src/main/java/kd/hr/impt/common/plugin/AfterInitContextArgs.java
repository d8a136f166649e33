/* Stand-in of the platform, written from its callers here: the multi-sheet import's context is ready. */
package kd.hr.impt.common.plugin;

import java.util.Map;

public class AfterInitContextArgs extends ImportEventArgs {
    public AfterInitContextArgs(Map<String, Object> customParams) {
        super(customParams);
    }

    public void setEnableSequenceInstore(boolean enable) {
    }
}

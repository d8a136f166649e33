/* Stand-in of the platform, written from its callers here: an import's per-row message log, kept by row number. */
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportLogger {
    private final Map<Integer, List<ImportLog>> logCache = new LinkedHashMap<>();

    /** Logs msg on that row number. */
    public ImportLogger log(Integer rowNum, String msg) {
        logCache.computeIfAbsent(rowNum, k -> new ArrayList<>()).add(new ImportLog(rowNum, msg));
        return this;
    }

    public Map<Integer, List<ImportLog>> getLogCache() {
        return logCache;
    }

    public static class ImportLog {
        public Integer rowNum;
        public String msg;

        public ImportLog(Integer rowNum, String msg) {
            this.rowNum = rowNum;
            this.msg = msg;
        }

        @Override
        public String toString() {
            return "row " + rowNum + ": " + msg;
        }
    }
}

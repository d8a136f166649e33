/* Stand-in of the platform, written from its callers here: an import's log: row errors per sheet, error infos, and the engine's trace. */
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ImportLog {
    private final ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, String> errorInfos = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger();
    private final List<String> trace = Collections.synchronizedList(new ArrayList<>());

    /** Logs msg on the row starting at start; errorInfos gets "<sheet> row N： msg". */
    public void writeRowLog(String sheetName, int start, int end, String msg) {
        String sheet = sheetName == null ? "" : sheetName;
        rowErrors.computeIfAbsent(sheet, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(start, k -> new ImportRowErrorLog()).getMsgs().add(msg);
        errorInfos.put(seq.getAndIncrement(), sheet + " row " + start + "： " + msg);
    }

    public ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> getRowErrors() {
        return rowErrors;
    }

    public ConcurrentHashMap<Integer, String> getErrorInfos() {
        return errorInfos;
    }

    /** Stand-in extra: whether a message stands on a row from start to end of that sheet. */
    public boolean hasRowError(String sheetName, int start, int end) {
        Map<Integer, ImportRowErrorLog> rows = rowErrors.get(sheetName == null ? "" : sheetName);
        if (rows != null) {
            for (int i = start; i <= Math.max(start, end); i++) {
                if (rows.containsKey(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasRowError(ImportBillData row) {
        return hasRowError(row.getSheetName(), row.getStartIndex(), row.getEndIndex());
    }

    /** Stand-in extra: the engine's human-readable lines (look-ups, operations, rows written), in order. */
    public List<String> trace() {
        return trace;
    }

    public void addTrace(String line) {
        trace.add(line);
    }
}

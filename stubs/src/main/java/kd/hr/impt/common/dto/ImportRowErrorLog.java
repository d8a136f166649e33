/* Stand-in of the platform, written from its callers here: the error messages logged on one row of a sheet. */
package kd.hr.impt.common.dto;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImportRowErrorLog {
    private final List<String> msgs = new CopyOnWriteArrayList<>();

    public List<String> getMsgs() {
        return msgs;
    }

    @Override
    public String toString() {
        return String.join(" ", msgs);
    }
}

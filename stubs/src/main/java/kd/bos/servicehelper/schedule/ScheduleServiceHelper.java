/* Stand-in of the platform, written from its callers here: schedules as rows of the store entity sch_schedule (text id, number, enable). */
package kd.bos.servicehelper.schedule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class ScheduleServiceHelper {
    /** Sets enable false on the schedules with those ids; whether any was found. */
    public static boolean disableSchedule(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        DynamicObject[] rows = Store.load("sch_schedule", null, new QFilter[]{new QFilter("id", "in", ids)});
        for (DynamicObject row : rows) {
            row.set("enable", Boolean.FALSE);
        }
        if (rows.length > 0) {
            Store.save(rows);
        }
        return rows.length > 0;
    }
}

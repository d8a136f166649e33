/*
 * disEnableTask finds sch_schedule rows whose number matches and passes their ids, as strings, to
 * the platform call that disables schedules. It then logs the ids and the outcome.
 */
package kd.hr.hom.business.application.utils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** 调度计划工具 */
public final class ScheduleTaskUtil {

    private static final Log LOGGER = LogFactory.getLog(ScheduleTaskUtil.class);

    private ScheduleTaskUtil() {
    }

    /** 禁用编号为 number 的调度计划 */
    public static void disEnableTask(String number) {
        List<String> ids = Arrays.stream(new HRBaseServiceHelper("sch_schedule")
                        .query("id", new QFilter[] {new QFilter("number", "=", number)}))
                .map(row -> String.valueOf(row.getPkValue())).collect(Collectors.toList());
        // When no plan matches, the disable call is skipped and disabled is logged as false. The
        // result reaches only the log, not the caller.
        boolean disabled = !ids.isEmpty() && ScheduleServiceHelper.disableSchedule(ids);
        LOGGER.info("ScheduleTaskUtil.disEnableTask {} ids={} disabled={}", number, ids, disabled);
    }
}

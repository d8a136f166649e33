/*
 * Computes the end-of-probation date for an onboarding record, from either a stored record or an
 * imported JSON row. Both overloads check the probation flag, read the effective date, duration
 * and unit, then hand off to plus, which adds months, weeks or days by unit code "1", "2" or "3".
 * A missing value or an unknown unit gives null rather than an exception.
 */
package kd.hr.hom.common.util;

import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.importutil.MethodUtil;

/** 日期计算 */
public final class DateUtils {

    private DateUtils() {
    }

    /** 转正日期 = 生效日期 + 试用期（单位 perprobationtime：1 月、2 周、3 天）；未勾选试用期或缺值时为空 */
    public static Date setTransDate(DynamicObject row) {
        if (!row.getBoolean("isprobation") || row.get("probationtime") == null) {
            return null;
        }
        return plus(row.getDate("effectdate"), row.getInt("probationtime"), row.getString("perprobationtime"));
    }

    /** 导入行（JSON）的转正日期，规则同上 */
    public static Date setTransDate(JSONObject row) {
        String isProbation = row.getString("isprobation");
        // The flag counts as set only for "true" in any letter case or "1"; null, "false", "0" or
        // any other text returns null.
        if (!("true".equalsIgnoreCase(isProbation) || "1".equals(isProbation))) {
            return null;
        }
        // 导入行的下拉项为显示名（如“月”），换成其值
        String unit = row.getString("perprobationtime");
        // A unit absent from the combo's caption-to-key map is kept unchanged, so a row that
        // already carries the key "1" still works.
        unit = MethodUtil.getComboValueKey("hom_preonbrdbasebill", "perprobationtime").getOrDefault(unit, unit);
        return plus(row.getDate("effectdate"), row.getInteger("probationtime"), unit);
    }

    private static Date plus(Date effectDate, Integer time, String unit) {
        if (effectDate == null || time == null || unit == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(effectDate);
        switch (unit) {
            case "1":
                // Calendar clamps to month end, so Jan 31 plus 1 month gives the last day of
                // February.
                calendar.add(Calendar.MONTH, time);
                break;
            case "2":
                // Weeks become days: 2 weeks from Jan 1 gives Jan 15.
                calendar.add(Calendar.DAY_OF_MONTH, time * 7);
                break;
            case "3":
                calendar.add(Calendar.DAY_OF_MONTH, time);
                break;
            default:
                return null;
        }
        return calendar.getTime();
    }
}

/*
 * Builds the text that pre-onboarding checks show to users, plus a colored status label.
 * getMustInputErrorMessage walks the records and calls getMustInputFields for each. That method
 * reads the record's entity metadata and tests each field with isEmptyValue. getRepeatErrorMessage
 * merges a set of duplicate records and per-id person-archive results into the same kind of lines.
 * Each message line starts with a 1-based row number and ends with a newline, and a result with no
 * problems is an empty string.
 */
package kd.hr.hom.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/** 预入职单的校验信息与状态标签 */
public final class PreOnBrdCommonUtil {

    /**
     * Resource project passed to every loadKDString call here, so all message keys resolve in one
     * place.
     */
    private static final String PROJECT = "hr-hom-business";

    private PreOnBrdCommonUtil() {
    }

    /** 状态标签：文字取单据状态下拉项，颜色按状态区分 */
    public static LabelAp setAuditStatusLabelWithColorful(String key, String billStatus) {
        FieldProp statusProp = MetadataServiceHelper.getDataEntityType("hom_preonbrdbasebill").findField("billstatus");
        // A null status skips the lookup, and a status missing from the combo items also gives
        // null text, which becomes an empty label name.
        String text = billStatus == null ? null : statusProp.getComboItems().get(billStatus);
        String color;
        // Statuses B, C and G each get their own color; any other status, including null, gets the
        // grey fallback.
        if ("B".equals(billStatus)) {
            color = "#276FF5";
        } else if ("C".equals(billStatus)) {
            color = "#1BA854";
        } else if ("G".equals(billStatus)) {
            color = "#FB2323";
        } else {
            color = "#666666";
        }
        LabelAp label = new LabelAp();
        label.setKey(key);
        label.setName(text == null ? "" : text);
        label.setForeColor(color);
        return label;
    }

    /** 每条入职记录未填的必录字段（元数据必录，及勾选试用期时的试用期字段），一行一条 */
    public static String getMustInputErrorMessage(List<DynamicObject> onBrdList) {
        StringBuilder msg = new StringBuilder();
        // Row numbers are the index plus one, so the first record is reported as 第1行.
        for (int i = 0; i < onBrdList.size(); i++) {
            String fields = getMustInputFields(onBrdList.get(i));
            if (!fields.isEmpty()) {
                msg.append(String.format(ResManager.loadKDString("第%1$s行：请填写“%2$s”。", "PreOnBrdCommonUtil_0", PROJECT),
                        i + 1, fields)).append('\n');
            }
        }
        return msg.toString();
    }

    /** 一条记录未填的必录字段名称，以“、”分隔；都已填写时为空串 */
    public static String getMustInputFields(DynamicObject record) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(record.getDynamicObjectType().getName());
        List<String> captions = new ArrayList<>();
        // containsProperty guards entity types that have no isprobation field, so getBoolean is
        // never asked for an absent property.
        boolean probation = record.containsProperty("isprobation") && record.getBoolean("isprobation");
        for (IDataEntityProperty property : type.getProperties().values()) {
            if (!(property instanceof FieldProp)) {
                continue;
            }
            FieldProp field = (FieldProp) property;
            // && binds tighter than ||: metadata-required fields always count, and probationtime
            // and perprobationtime become required only when probation is checked.
            boolean must = field.isMustInput() || probation
                    && ("probationtime".equals(field.getName()) || "perprobationtime".equals(field.getName()));
            if (must && isEmptyValue(record, field)) {
                // The caption is preferred; the field name stands in when the caption is empty.
                captions.add(HRStringUtils.isEmpty(field.getCaption()) ? field.getName() : field.getCaption());
            }
        }
        return String.join("、", captions);
    }

    private static boolean isEmptyValue(DynamicObject record, FieldProp field) {
        Object value = record.get(field.getName());
        if (value == null) {
            return true;
        }
        // Text and multilingual text are read back as strings, so a value of only spaces counts as
        // missing.
        if ("mltext".equals(field.getType()) || value instanceof CharSequence) {
            return HRStringUtils.isBlank(record.getString(field.getName()));
        }
        // Any other non-null value, such as a number, date or reference, counts as filled unless
        // it is an empty collection; 0 counts as filled.
        return value instanceof Collection && ((Collection<?>) value).isEmpty();
    }

    /** 与其他入职人员重复的记录、与人员档案重复的记录，一行一条；都没有时为空串 */
    public static String getRepeatErrorMessage(Set<DynamicObject> repeatDys, List<DynamicObject> onBrdList,
                                               Map<String, String> personResults) {
        StringBuilder msg = new StringBuilder();
        for (int i = 0; i < onBrdList.size(); i++) {
            DynamicObject record = onBrdList.get(i);
            // A null set skips the duplicate check.
            if (repeatDys != null && repeatDys.contains(record)) {
                msg.append(String.format(ResManager.loadKDString("第%s行：手机号码、证件号码或邮箱与其他入职人员重复。",
                        "PreOnBrdCommonUtil_1", PROJECT), i + 1)).append('\n');
            }
            // Results are keyed by the record id as a string, for example id 42 under "42". One
            // row can get two lines, one from each check.
            String personResult = personResults == null ? null : personResults.get(String.valueOf(record.getLong("id")));
            if (HRStringUtils.isNotEmpty(personResult)) {
                msg.append(String.format(ResManager.loadKDString("第%1$s行：%2$s", "PreOnBrdCommonUtil_2", PROJECT),
                        i + 1, personResult)).append('\n');
            }
        }
        return msg.toString();
    }
}

/*
 * codeRuleHandler first takes recycled numbers stored as rows of the entity itself and deletes
 * each row as it is taken. It then mints new numbers from the per-entity serial row and saves the
 * advanced serial. recycleNumber puts a number back into that pool. Both methods are synchronized
 * on the class, so within one JVM only one of them runs at a time.
 */
package kd.hr.hom.business.application.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 编码规则：编号 = 固定前缀 + 流水号。流水号按实体保存在 hom_numberserial（entitynumber, serial），
 * 回收的编号保存在该实体自身（number），取号时先发放回收的编号（按编号升序）。
 */
public final class RuleCodeUtils {

    private static final String PREFIX = "HOM";
    private static final String SERIAL_ENTITY = "hom_numberserial";

    private RuleCodeUtils() {
    }

    /** 按 dynamicObject 的实体取 size 个编号（至多 maxSize 个）加入 numbers */
    public static synchronized void codeRuleHandler(DynamicObject dynamicObject, List<String> numbers, int size, int maxSize) {
        String entity = dynamicObject.getDynamicObjectType().getName();
        // The target size is the current list size plus size capped at maxSize. For example, 3
        // existing entries with size 5 and maxSize 2 give a target of 5.
        int want = numbers.size() + Math.min(size, maxSize);
        HRBaseServiceHelper recycled = new HRBaseServiceHelper(entity);
        // Each recycled row is deleted as soon as its number is taken, so a recycled number is
        // issued only once.
        for (DynamicObject row : recycled.query("id,number", new QFilter[0], "number")) {
            if (numbers.size() >= want) {
                break;
            }
            numbers.add(row.getString("number"));
            recycled.deleteOne(row.getPkValue());
        }
        // Returns early when recycled numbers covered the request, so the serial row is neither
        // read nor saved.
        if (numbers.size() >= want) {
            return;
        }
        HRBaseServiceHelper serialHelper = new HRBaseServiceHelper(SERIAL_ENTITY);
        DynamicObject serialRow = serialHelper.queryOne("id,entitynumber,serial",
                new QFilter[] {new QFilter("entitynumber", "=", entity)});
        // On first use for an entity, a new serial row is created for it.
        if (serialRow == null) {
            serialRow = serialHelper.generateEmptyDynamicObject();
            serialRow.set("entitynumber", entity);
        }
        long serial = serialRow.getLong("serial");
        while (numbers.size() < want) {
            serial++;
            // If the stored serial is 41 and two numbers are still needed, this yields HOM00000042
            // and HOM00000043, and 43 is saved.
            numbers.add(PREFIX + String.format("%08d", serial));
        }
        serialRow.set("serial", serial);
        serialHelper.saveOne(serialRow);
    }

    /** 回收编号：存入 dynamicObject 的实体，下次取号时优先发放 */
    public static synchronized void recycleNumber(DynamicObject dynamicObject, String number) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(dynamicObject.getDynamicObjectType().getName());
        // Empty numbers, and numbers already present in the entity, are ignored, so this method
        // never adds a duplicate to the pool.
        if (HRStringUtils.isEmpty(number) || helper.isExists(new QFilter("number", "=", number))) {
            return;
        }
        dynamicObject.set("number", number);
        helper.saveOne(dynamicObject);
    }
}

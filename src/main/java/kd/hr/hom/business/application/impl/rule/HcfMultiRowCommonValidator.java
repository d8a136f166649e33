/*
 * Validates multi-entity import rows one by one: check collects the messages for each row's op
 * entity, and validate logs each message against that row's number. Subclasses override check to
 * add their own rules.
 */
package kd.hr.hom.business.application.impl.rule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.ImportLogger;
import kd.hr.hbp.formplugin.web.imp.MultiEntityRowData;
import kd.hr.hom.business.application.rule.IMultiImportValidatorService;

/** 候选人多行信息的公共校验：有开始、结束日期的实体，开始日期不能晚于结束日期 */
public class HcfMultiRowCommonValidator implements IMultiImportValidatorService {

    protected static final String PROJECT = "hr-hom-business";

    @Override
    public void validate(String opType, List<MultiEntityRowData> rows, ImportLogger logger) {
        for (MultiEntityRowData row : rows) {
            // A fresh list for each row, so messages never carry over between rows.
            List<String> errors = new ArrayList<>(1);
            check(row.getOpEntity(), errors);
            errors.forEach(error -> logger.log(row.getRownum(), error));
        }
    }

    protected void check(DynamicObject data, List<String> errors) {
        // An entity that lacks either date property skips the check.
        if (!data.containsProperty("startdate") || !data.containsProperty("enddate")) {
            return;
        }
        Date start = data.getDate("startdate");
        Date end = data.getDate("enddate");
        // Equal dates pass, and a missing date skips the comparison.
        if (start != null && end != null && start.after(end)) {
            errors.add(ResManager.loadKDString("开始日期不能晚于结束日期。", "HcfMultiRowCommonValidator_0", PROJECT));
        }
    }

    /** 实体的显示名称，无元数据时为实体编码 */
    public static String getEntityName(String entity) {
        return EntityMetadataCache.exists(entity) ? EntityMetadataCache.getDataEntityType(entity).getCaption() : entity;
    }
}

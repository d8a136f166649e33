/*
 * Requires the reference field that the row's employment type calls for: position, job or standard
 * position.
 */
package kd.hr.hom.business.application.impl.rule;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hom.common.enums.PositionTypeEnum;

/** 入职单：用工形式要求的岗位、职位或标准岗位必填 */
public class OnbrdMultiImportValidator extends HcfMultiRowCommonValidator {

    /**
     * Maps each position type value to the field it makes required; any other type requires
     * nothing.
     */
    private static final Map<String, String> TYPE_FIELD = Map.of(
            PositionTypeEnum.POSITIONTYPE_POSITION.getValue(), "aposition",
            PositionTypeEnum.POSITIONTYPE_JOB.getValue(), "ajob",
            PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue(), "stdposition");

    @Override
    protected void check(DynamicObject data, List<String> errors) {
        String type = data.getString("apositiontype");
        String field = type == null ? null : TYPE_FIELD.get(type);
        // Returns when the type is unmapped or the field is filled; this override does not run the
        // shared date check.
        if (field == null || data.get(field) != null) {
            return;
        }
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(data.getDynamicObjectType().getName());
        // The message uses the type's combo item text and the required field's caption, both read
        // from the row entity's metadata.
        errors.add(String.format(ResManager.loadKDString("用工形式为“%1$s”时，“%2$s”必填。", "OnbrdMultiImportValidator_0", PROJECT),
                entityType.findField("apositiontype").getComboItems().get(type), entityType.findField(field).getCaption()));
    }
}

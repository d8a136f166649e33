/*
 * Access point for checking onboarding records against existing persons; getInstance returns the
 * shared HomToHrpiAppServiceImpl instance, which does the work.
 */
package kd.hr.hom.business.application.hrpi;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.application.impl.hrpi.HomToHrpiAppServiceImpl;

/** 入职与人员档案 */
public interface IHomToHrpiAppService {

    static IHomToHrpiAppService getInstance() {
        return HomToHrpiAppServiceImpl.INSTANCE;
    }

    /** 记录 id（文本）-> 提示：记录的某字段与已有人员（hrpi_person）相同时，指明字段与人员 */
    Map<String, String> checkAndTipByPersonFieldsForPre(List<DynamicObject> onbrdInfos, List<String> fields);
}

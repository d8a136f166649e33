/*
 * Access point for onboarding's person-file integration; getInstance returns the one shared
 * PersonFileIntegrateServiceImpl instance.
 */
package kd.hr.hom.business.application.hpfs;

import kd.bos.form.IFormView;
import kd.hr.hom.business.application.impl.hpfs.PersonFileIntegrateServiceImpl;

/** 入职办理与人员档案集成 */
public interface IPersonFileIntegrateService {

    static IPersonFileIntegrateService getInstance() {
        return PersonFileIntegrateServiceImpl.INSTANCE;
    }

    /** 以入职单的经办人（handler）填写表单的负责人（responsible） */
    void getResponsible(IFormView view);
}

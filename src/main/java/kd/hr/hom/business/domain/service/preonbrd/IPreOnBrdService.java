/*
 * Queries and an operation guard for pre-onboarding application bills, served by one shared
 * implementation.
 */
package kd.hr.hom.business.domain.service.preonbrd;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hom.business.domain.service.impl.preonbrd.PreOnBrdServiceImpl;

/** 预入职申请单 */
public interface IPreOnBrdService {

    static IPreOnBrdService getInstance() {
        return PreOnBrdServiceImpl.INSTANCE;
    }

    /** 有分录行证件号码在 certificateNumbers 中的预入职单 */
    DynamicObject[] queryByCerNos(String properties, List<String> certificateNumbers);

    /**
     * Loads one bill by primary key with the given properties.
     */
    DynamicObject queryOne(String properties, Long pk);

    /** 只有已提交（B）的单据可撤销，否则在插件的页面报错并取消操作 */
    void beforeValidateUnSubmit(AbstractFormPlugin plugin, BeforeDoOperationEventArgs args, String billStatus);
}

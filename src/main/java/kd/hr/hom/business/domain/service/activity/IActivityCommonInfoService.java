/*
 * Helpers for the activity task handling form. They read the task id the form was opened with,
 * load the task record, open a transfer dialog, and write the chosen handler back onto the form.
 * handleTransfer takes the result map that the dialog returns after showTransfer opened it.
 */
package kd.hr.hom.business.domain.service.activity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hom.business.domain.service.impl.activity.ActivityCommonInfoServiceImpl;

/** 活动任务办理 */
public interface IActivityCommonInfoService {

    /**
     * Returns the single shared implementation instance.
     */
    static IActivityCommonInfoService getInstance() {
        return ActivityCommonInfoServiceImpl.INSTANCE;
    }

    /** 表单打开时的主键（任务记录 id） */
    Long getActivityId(IFormView view);

    /** 任务记录（activityins 活动实例、remarks 备注），无则 null */
    DynamicObject getActivityDetail(Long id);

    /** 以子表单打开转交页面 formId，关闭回调到 plugin 的 callbackId */
    void showTransfer(IFormView view, AbstractFormPlugin plugin, String callbackId, String formId);

    /** 按转交页面返回的处理人（handler）改写表单上的处理人 */
    void handleTransfer(IFormView view, Map<String, Object> resultMap);
}

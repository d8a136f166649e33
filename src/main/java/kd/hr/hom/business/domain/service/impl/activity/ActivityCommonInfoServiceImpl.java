/*
 * Implements task handling on top of the form that shows the task. The task id is the primary key
 * of the BillShowParameter that opened the view, and the record comes from the task entity. The
 * model's handler field is sent to the transfer dialog and rewritten from the dialog's result.
 */
package kd.hr.hom.business.domain.service.impl.activity;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.impl.collect.CooperationManageServiceImpl;

public class ActivityCommonInfoServiceImpl implements IActivityCommonInfoService {

    public static final ActivityCommonInfoServiceImpl INSTANCE = new ActivityCommonInfoServiceImpl();
    private static final String HANDLER = "handler";

    @Override
    public Long getActivityId(IFormView view) {
        // The view must have been opened with a BillShowParameter, or this cast throws
        // ClassCastException.
        return HRJSONUtils.getLongValOfCustomParam(((BillShowParameter) view.getFormShowParameter()).getPkId());
    }

    @Override
    public DynamicObject getActivityDetail(Long id) {
        if (id == null) {
            return null;
        }
        // Loads handler in addition to the fields the interface names.
        return new HRBaseServiceHelper(CooperationManageServiceImpl.TASK_ENTITY).queryOne("id,activityins,remarks,handler", id);
    }

    @Override
    public void showTransfer(IFormView view, AbstractFormPlugin plugin, String callbackId, String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // Modal dialog; when it closes, the platform calls back plugin with callbackId, and the
        // dialog receives the task id and the current handler id as custom parameters.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("activityid", getActivityId(view));
        DynamicObject handler = (DynamicObject) view.getModel().getValue(HANDLER);
        // An empty handler is sent as null instead of failing on getPkValue.
        parameter.setCustomParam(HANDLER, handler == null ? null : handler.getPkValue());
        parameter.setCloseCallBack(new CloseCallBack(plugin, callbackId));
        view.showForm(parameter);
    }

    @Override
    public void handleTransfer(IFormView view, Map<String, Object> resultMap) {
        Object person = resultMap.get(HANDLER);
        // The dialog may return the handler either as a plain id or as a map with an id entry;
        // both cases are reduced to the id.
        if (person instanceof Map) {
            person = ((Map<?, ?>) person).get("id");
        }
        // A missing handler leaves the form value unchanged.
        if (person != null) {
            view.getModel().setValue(HANDLER, person);
        }
    }
}

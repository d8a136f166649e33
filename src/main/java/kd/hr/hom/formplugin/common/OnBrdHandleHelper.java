/*
 * Fills the direct-superior field of the onboarding handling page from the manager recorded on its
 * administrative organization.
 */
package kd.hr.hom.formplugin.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** 入职办理页面 */
public final class OnBrdHandleHelper {

    private OnBrdHandleHelper() {
    }

    /** 以入职单行政组织（aadminorg）记录的负责人填写直接上级（leader）；组织无负责人时清空 */
    public static void setLeader(IFormView view) {
        IDataModel model = view.getModel();
        // An id of 0 means no organization is chosen, so no query is made and the leader is
        // cleared.
        long orgId = model.getDataEntity().getLong("aadminorg.id");
        // Loads only the leader column of the organization row with that id.
        DynamicObject org = orgId == 0L ? null : new HRBaseServiceHelper("haos_adminorghr").queryOne("leader", orgId);
        // With no organization row or no leader, null is written, so a stale leader does not
        // remain.
        model.setValue("leader", org == null ? null : org.getDynamicObject("leader"));
    }
}

/*
 * Routes a candidate arriving on the mobile login page. It reads the bizUserId and
 * loginConfigNumber custom parameters and looks up the onboarding bill for that candidate. If a
 * bill exists, it marks the related invite bill as logged in. It then opens hom_homepage with the
 * bill id, or hom_loginempty without one, depending on the enrollment status. The status update
 * always runs before the page choice and before the web-client check, so a PC login is still
 * recorded as logged in.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.hr.web.vo.HrUserContext;
import kd.bos.ext.hr.web.vo.HrUserVO;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.LoginStatusEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;

public class LoginJumpMobPlugin extends AbstractMobFormPlugin{
    private static final Log LOGGER = LogFactory.getLog(LoginJumpMobPlugin.class);
    @Override
    public void afterCreateNewData(EventObject eventObject) {

        Object candidateIdObject = this.getView().getFormShowParameter().getCustomParam("bizUserId");
        // A missing parameter becomes an empty string so the following trim cannot throw.
        String candidateIdStr = candidateIdObject == null ? "" : candidateIdObject.toString();

        // 获取登录标识
        String loginConfigNumber = (String) getView().getFormShowParameter().getCustomParam("loginConfigNumber");

        // 获取入职人id并转换为Long型
        Long candidateId = HRJSONUtils.getLongValOfCustomParam(candidateIdStr.trim());
        // loginConfigNumber is only logged here and plays no part in the lookup or routing.
        LOGGER.info("candiateId:" + candidateId + ", loginConfigNumber" + loginConfigNumber);

        // 根据候选人id查出入职单以及入职状态
        QFilter qFilter = new QFilter("candidate", "=", candidateId);
        String properties = "candidate,enrollstatus";
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBill(properties, new QFilter[]{qFilter});

        // 页面提示找不到对应的入职人员
        if(HRObjectUtils.isEmpty(onbrdBill)){
            // Returning here leaves the user on the current page with only the tip, and the invite
            // bill is not touched.
            getView().showTipNotification(ResManager.loadKDString("找不到相关入职信息，请联系管理员。", "LoginJumpMobPlugin_0", "hr-hom-formplugin", new Object[0]));
            return;
        }

        // 更新入职邀请单中的登录状态
        HRBaseServiceHelper inviteServiceHelper = new HRBaseServiceHelper("hom_invitesendbill");
        QFilter inviteQFilter = new QFilter("onbrd.id", "=", onbrdBill.getLong("id"));
        DynamicObject onbrdInviteObj = inviteServiceHelper.queryOne("loginstatus", new QFilter[]{inviteQFilter});
        // When no invite bill references this onboarding bill, the status update is skipped but
        // routing still continues.
        if(onbrdInviteObj!=null){
            onbrdInviteObj.set("loginstatus", LoginStatusEnum.HAS_LOGIN.getValue());
            inviteServiceHelper.updateOne(onbrdInviteObj);
        }

        // For example, a bill whose enrollstatus matches WAIT_ONBRD or HAS_ONBRD opens
        // hom_homepage with its id, and any other status, including empty, opens hom_loginempty.
        String enrollStatus = onbrdBill.getString("enrollstatus");
        //待入职、已入职状态进入首页，其余进入空页面
        if(HRStringUtils.equals(OnbrdStatusEnum.WAIT_ONBRD.getValue(),enrollStatus) || HRStringUtils.equals(OnbrdStatusEnum.HAS_ONBRD.getValue(),enrollStatus)){
            showHomePage(onbrdBill.getLong("id"), "hom_homepage");
        }else {
            // A null id means the onbrdid custom parameter is never set for the empty page.
            showHomePage(null, "hom_loginempty");
        }

    }

    /**
     * Builds a floating mobile form for entityNum and shows it. When the HR user context reports a
     * "web" login client, it shows a message instead and opens nothing.
     */
    private void showHomePage(Long onbrdId, String entityNum) {
        String caption = ResManager.loadKDString("入职服务平台", "LoginJumpMobPlugin_1", "hr-hom-formplugin", new Object[0]);
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(entityNum);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        HrUserVO hrUserVO = HrUserContext.get();
        //限制从PC端访问主页
        if (!HRObjectUtils.isEmpty(hrUserVO)) {
            String loginClientType = hrUserVO.getLoginClientType();
            // A missing user context, or any client type other than "web", falls through and opens
            // the form.
            if ("web".equals(loginClientType)) {
                getView().showMessage(ResManager.loadKDString("暂不支持从PC端登录跳转至入职服务平台，请前往移动端登录处理。",
                    "LoginJumpMobPlugin_3", "hr-hom-formplugin", new Object[0]));
                return;
            }
        }

        if(onbrdId!=null) {
            showParameter.setCustomParam("onbrdid", onbrdId);
        }
        showParameter.setCaption(caption);
        getView().showForm(showParameter);
    }

}

/*
 * Drives the mobile onboarding handling bill, where two panels flip the page between an upper and
 * a lower view. Which view each user last saw is stored in a static, softly referenced concurrent
 * map keyed by current user id, so the state is shared by every form using this plugin in the same
 * process. beforeBindData hides position fields according to the position type and fills in leader
 * and responsible-person data. It then restores the stored view, defaulting to panel_up. Clicks on
 * the panel, label or vector controls switch the view and record the new choice.
 */
package kd.hr.hom.formplugin.mobile.onbrd;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hpfs.IPersonFileIntegrateService;
import kd.hr.hom.common.enums.PositionTypeEnum;
import kd.hr.hom.formplugin.common.OnBrdHandleHelper;

/**
 * 办理页——移动单据
 *
 */
public class OnbrdHandleMobileBillPlugin extends AbstractMobBillPlugIn {

    private static final String PANEL_DOWN = "panel_down";
    private static final String PANEL_UP = "panel_up";
    private static final List<String>  CLICK_DOWN_LIST = Arrays.asList(PANEL_DOWN, "lbl_down", "vectorap_down");
    private static final List<String> CLICK_UP_LIST = Arrays.asList(PANEL_UP, "lbl_up", "vectorap_up");
    /**
     * Because the map sits behind a soft reference, the garbage collector may clear it under
     * memory pressure, and all stored panel choices are lost with it; a new map then takes its place.
     */
    private static SoftReference<Map<Long,String>> CACHE = new SoftReference<>(new ConcurrentHashMap<>());

    private static final String HIDDEN_FLEX = "hiddenflex";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the panel, label and vector controls for both directions, so a tap on any of
        // them triggers a switch.
        this.addClickListeners(CLICK_DOWN_LIST.toArray(new String[0]));
        this.addClickListeners(CLICK_UP_LIST.toArray(new String[0]));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        this.setHandleInfoDefaultValue(dataEntity);
        // 按用户缓存展示哪个flex，默认展示上方的
        long currUserId = RequestContext.get().getCurrUserId();
        String cache = getCacheMap().get(currUserId);
        // On a user's first visit, or after the map has been cleared, the upper view is recorded
        // before it is applied.
        if(HRStringUtils.isEmpty(cache)){
            getCacheMap().put(currUserId,PANEL_UP);
        }
        this.setFlexDownAndUp(this.getView(), getCacheMap().get(currUserId));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Control) {
            Control container = (Control) evt.getSource();
            String key = container.getKey();
            // A key belongs to at most one of the two lists, so each click triggers no more than
            // one switch.
            if (CLICK_DOWN_LIST.contains(key)){
                //点击控件的id，判断是否为点击上下翻页flex控件切换对应页面
                this.setFlexDownAndUp(this.getView(), PANEL_DOWN);
            }
            if (CLICK_UP_LIST.contains(key)){
                //点击控件的id，判断是否为点击上下翻页flex控件切换对应页面
                this.setFlexDownAndUp(this.getView(), PANEL_UP);
            }
        }
    }

    /**
     * 根据panel_key，展示隐藏flex和控制控件上下翻页
     * @param view 视图
     * @param panelKey key
     */
    public void setFlexDownAndUp(IFormView view,String panelKey) {
        // An empty key is treated as panel_up, so the page is never left without a defined state.
        if(HRStringUtils.isEmpty(panelKey)){
            panelKey = PANEL_UP;
        }
        // For example, panel_up hides hiddenflex and panel_up and shows panel_down, which offers
        // the move downward. Any other key reverses all three settings.
        if(PANEL_UP.equals(panelKey)){
            view.setVisible(Boolean.FALSE, HIDDEN_FLEX);
            view.setVisible(Boolean.TRUE, PANEL_DOWN);
            view.setVisible(Boolean.FALSE, PANEL_UP);
        }else{
            view.setVisible(Boolean.TRUE, HIDDEN_FLEX);
            view.setVisible(Boolean.FALSE, PANEL_DOWN);
            view.setVisible(Boolean.TRUE, PANEL_UP);
        }
        long currUserId = RequestContext.get().getCurrUserId();
        // Recording the key here lets the next beforeBindData for the same user restore this view.
        getCacheMap().put(currUserId,panelKey);
    }
    /**
     * Position type POSITIONTYPE_JOB leaves only ajob visible, and POSITIONTYPE_STDPOSITION leaves
     * only stdposition visible. Any other value, including empty, leaves only aposition visible.
     */
    private void setHandleInfoDefaultValue(DynamicObject dataEntity) {
        String aPositionType = dataEntity.getString("apositiontype");
        if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_JOB.getValue(), aPositionType)) {
            this.getView().setVisible(false, "aposition", "stdposition");
        } else if (PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue().equals(aPositionType)) {
            this.getView().setVisible(false, "aposition", "ajob");
        } else {
            this.getView().setVisible(false, "ajob", "stdposition");
        }
        OnBrdHandleHelper.setLeader(this.getView());
        IPersonFileIntegrateService.getInstance().getResponsible(this.getView());

    }
    private Map<Long,String> getCacheMap(){
        // Returns the shared map; when the soft reference has been cleared, a fresh empty map is
        // shared in its place.
        Map<Long,String> map = CACHE.get();
        if (map == null) {
            map = new ConcurrentHashMap<>();
            CACHE = new SoftReference<>(map);
        }
        return map;
    }

}

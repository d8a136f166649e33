/*
 * Acquires a data lock for an onboarding operation for the current user; when another user holds
 * the lock, it shows that user's name as a tip on the form and reports failure.
 */
package kd.hr.hom.business.application.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

/** 应用层公共服务 */
public final class CommonService {

    private static final Log LOGGER = LogFactory.getLog(CommonService.class);

    private CommonService() {
    }

    /**
     * 为当前用户申请数据 id 在 operationKey 操作上的锁：拿到（或已持有）返回 true；
     * 被其他用户持有时在 view 上提示持有人并返回 false。
     */
    public static boolean tryRequireLockWithOnbrdBill(Long id, String operationKey, String mutexKey, IFormView view,
                                                      String entity) {
        Long holder = IHomDataMutexService.getInstance().require(String.valueOf(id), entity, operationKey);
        // mutexKey is only logged; the lock itself is keyed by the id as text, the entity and the
        // operation key.
        LOGGER.info("CommonService.tryRequireLock {} {} {} {} holder={}", mutexKey, entity, id, operationKey, holder);
        if (holder == null) {
            return true;
        }
        // The holder's name comes from bos_user; when no row is found, the tip falls back to the
        // raw user id.
        DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne("name", holder);
        String who = user == null ? String.valueOf(holder) : user.getString("name");
        view.showTipNotification(String.format(
                ResManager.loadKDString("%s正在处理该数据，请稍后再试。", "CommonService_0", "hr-hom-business"), who));
        return false;
    }
}

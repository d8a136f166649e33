/*
 * Fills in the settings of the base permission-upgrade task for the onboarding records in the
 * employee background view. initTasks builds one configured instance and adds it to tasks, and
 * initScheduleNum names the schedule; the base class runs both.
 */
package kd.hr.hom.formplugin.web.task;

import kd.hr.hom.business.domain.service.handler.HPFSTemplatePropertyHandler;
import kd.sdk.hr.common.schedule.SyncPersonPermUpgradeBaseTask;

/**
 * 员工背景-我的入职 同步我办理的入职数据权限尾数升级
 */

public class SyncPersonPermUpgradeTask extends SyncPersonPermUpgradeBaseTask {
    @Override
    protected void initTasks() {
        SyncPersonPermUpgradeTask syncPersonPermUpgradeTask = new SyncPersonPermUpgradeTask();
        // 是否为新版流程
        syncPersonPermUpgradeTask.newChgAction = HPFSTemplatePropertyHandler.isNewChgAction("hom_onbrd_hpfs_new");
        syncPersonPermUpgradeTask.newSyncPersonPermItemPkId = 2128444095901872129L;
        syncPersonPermUpgradeTask.oldSyncPersonPermItemPkId = 2128444095901872128L;
        syncPersonPermUpgradeTask.oldEntityType = "hom_personhasonbrd";
        syncPersonPermUpgradeTask.newEntityType = "hom_personwaitonbrd";
        syncPersonPermUpgradeTask.oldPermItem = "2GVDKK5YL6NC";
        // Old and new permission items are the same; only the entity types and item IDs differ.
        syncPersonPermUpgradeTask.newPermItem = "2GVDKK5YL6NC";
        syncPersonPermUpgradeTask.appId = "1WXB5G9/BL46";
        this.tasks.add(syncPersonPermUpgradeTask);
    }

    @Override
    protected void initScheduleNum() {
        this.scheduleNum = "hom_SyncPersonPermUpgradeTask_SKDP_S";
    }
}

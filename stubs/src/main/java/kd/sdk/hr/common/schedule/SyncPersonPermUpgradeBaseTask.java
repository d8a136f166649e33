/* Stand-in of the platform, written from its callers here: the person permission upgrade task: runs each configured task, then disables its schedule. */
package kd.sdk.hr.common.schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public abstract class SyncPersonPermUpgradeBaseTask extends AbstractTask {
    protected boolean newChgAction;
    protected Long newSyncPersonPermItemPkId;
    protected Long oldSyncPersonPermItemPkId;
    protected String oldEntityType;
    protected String newEntityType;
    protected String oldPermItem;
    protected String newPermItem;
    protected String appId;
    protected String scheduleNum;
    protected final List<SyncPersonPermUpgradeBaseTask> tasks = new ArrayList<>();

    protected abstract void initTasks();

    protected abstract void initScheduleNum();

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        initScheduleNum();
        initTasks();
        for (SyncPersonPermUpgradeBaseTask t : tasks) {
            String line = "upgrade person permission: app " + t.appId
                    + ", entity " + (t.newChgAction ? t.newEntityType : t.oldEntityType)
                    + ", item id " + (t.newChgAction ? t.newSyncPersonPermItemPkId : t.oldSyncPersonPermItemPkId)
                    + ", permission item " + (t.newChgAction ? t.newPermItem : t.oldPermItem);
            System.out.println(line);
        }
        DynamicObject[] rows = Store.load("sch_schedule", null, new QFilter[]{new QFilter("number", "=", scheduleNum)});
        ScheduleServiceHelper.disableSchedule(java.util.Arrays.stream(rows)
                .map(r -> String.valueOf(r.getPkValue())).collect(Collectors.toList()));
    }
}

/*
 * Converts the boid references on onboarding bills that are already onboarded and successfully
 * synced into vid references, then saves them, all in one transaction. Bills are cut into batches
 * of 1000, and each batch goes to a worker on a shared pool that calls changeBoidToVid on every
 * bill. The main thread waits on a latch sized to the batch count. Workers report failure through
 * an app cache flag. Only a run that throws no exception disables this task's own schedule, so a
 * failed run is retried on the next trigger.
 */
package kd.hr.hom.formplugin.web.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hom.business.application.onbrd.IOnbrdConfirmAppService;
import kd.hr.hom.business.application.utils.ScheduleTaskUtil;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.SynchStatusEnum;

/**
 * @Descrpiton boid升级vid
 */
public class OnbrdBillVidUpgradeTask extends AbstractTask {

    public static final String TASK_NUMBER = "hom_onbrdbill_vid_upgrade_task_SKDP_S";

    private static final Log LOGGER = LogFactory.getLog(OnbrdBillVidUpgradeTask.class);

    /**
     * Static and shared across runs; at most ten batches are converted at the same time.
     */
    private static final ThreadPool THREADPOOL = ThreadPools.newFixedThreadPool("OnbrdBillVidUpgradeTask", 10);

    /**
     * Batch size used both for splitting and in computeCountDownSize; the two must agree or the
     * latch never reaches zero.
     */
    private static final int BATCH_DATA_NUM = 1000;

    /**
     * Cache key for the failure flag; workers only ever write FALSE, so a missing key means every
     * batch succeeded.
     */
    private static final String SUCCESS = "success";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("###Start Updating Datasource of OnbrdBillVidUpgradeTask ");

        // Stays true when no bills are found, so an empty run still disables the task.
        boolean disableTask=true;

        QFilter qFilter = new QFilter("enrollstatus", "=", OnbrdStatusEnum.HAS_ONBRD.getValue());
        qFilter.and("synchstatus", "=", SynchStatusEnum.SYNCH_SUCCESS.getValue());

        DynamicObject[] onbrdBillList = IOnbrdBillDomainService.getInstance().findOnbrdBills(
                "id,billno,effectdate,acompany,aadminorg,stdposition,aposition,ajob,affaction", qFilter.toArray());

        int dataSize = onbrdBillList.length;
        LOGGER.info("###OnbrdBillVidUpgradeTask upgrade data size is:{}", dataSize);

        if (dataSize > 0) {
            // Example: 2500 bills give 2 full batches plus 1 partial, so the latch starts at 3.
            int countDownSize = computeCountDownSize(dataSize);

            CountDownLatch countDownLatch = new CountDownLatch(countDownSize);
            // Cache named after this class's simple name; it is the only channel workers use to
            // report failure back.
            IHRAppCache ihrAppCache = HRAppCache.get(this.getClass().getSimpleName());
            // Any exception below marks this transaction for rollback, including a failure
            // reported by a worker.
            TXHandle tx = TX.required();
            try {
                List<DynamicObject> batchDataList = new ArrayList<>(BATCH_DATA_NUM);
                for (int i = 0; i < dataSize; i++) {
                    batchDataList.add(onbrdBillList[i]);
                    // A full batch is handed off and a new list is started, so each worker keeps
                    // its own list.
                    if (batchDataList.size() == BATCH_DATA_NUM) {
                        THREADPOOL.execute(new Worker(batchDataList, countDownLatch,ihrAppCache));
                        batchDataList = new ArrayList<>(BATCH_DATA_NUM);
                    } else if (batchDataList.size() < BATCH_DATA_NUM && i == dataSize - 1) {
                        // The last, partial batch is sent on the final element. With an exact
                        // multiple such as 2000, the last element fills a batch and the first
                        // branch sends it, so the worker count still matches the latch.
                        THREADPOOL.execute(new Worker(batchDataList, countDownLatch,ihrAppCache));
                    }
                }
                // Always returns, because each worker counts down in finally, even when it fails.
                countDownLatch.await();
                // Throwing here sends control to the catch, which rolls back and keeps the
                // schedule enabled.
                if (Boolean.FALSE.equals(ihrAppCache.get(SUCCESS, Boolean.class))) {
                    throw new KDBizException("###OnbrdBillVidUpgradeTask upgrade data fail!");
                }
                LOGGER.info("###OnbrdBillVidUpgradeTask complate changeBoidToVid method");

                // Saves the whole array, whose items the workers changed in place.
                IOnbrdBillDomainService.getInstance().saveOnbrdBillInfos(onbrdBillList);

                LOGGER.info("###OnbrdBillVidUpgradeTask complate update");
            } catch (Exception e) {
                LOGGER.error("###OnbrdBillVidUpgradeTask exception:", e);
                tx.markRollback();
                disableTask=false;
            } finally {
                tx.close();
                // Clears the flag so a FALSE left by this run cannot fail the next one.
                ihrAppCache.remove(SUCCESS);
            }
        }
        if (disableTask){
            ScheduleTaskUtil.disEnableTask(TASK_NUMBER);
        }
    }

    /**
     * Ceiling division by 1000: 999 gives 0+1=1, 1000 gives 1, 1001 gives 2; 0 returns 0 although
     * execute never calls it with zero.
     */
    private int computeCountDownSize(int dataSize) {
        if (dataSize == 0) {
            return 0;
        }
        int i = dataSize / BATCH_DATA_NUM;
        if (i != 0 && dataSize % BATCH_DATA_NUM == 0) {
            return i;
        }
        return i + 1;
    }

    static class Worker implements Runnable {

        List<DynamicObject> datas;

        CountDownLatch countDownLatch;

        IHRAppCache ihrAppCache;

        public Worker(List<DynamicObject> datas, CountDownLatch countDownLatch,IHRAppCache ihrAppCache) {
            this.datas = datas;
            this.countDownLatch = countDownLatch;
            this.ihrAppCache = ihrAppCache;
        }

        @Override
        public void run() {
            try {
                IOnbrdConfirmAppService onbrdConfirmAppService = IOnbrdConfirmAppService.getInstance();
                // The first failing bill ends this batch, and the rest of its bills are left
                // unconverted.
                for (DynamicObject item : datas) {
                    onbrdConfirmAppService.changeBoidToVid(item);
                }
            } catch (Exception e) {
                LOGGER.error("###QuitApplyVidUpgradeServiceImpl.Worker error:", e);
                ihrAppCache.put(SUCCESS, Boolean.FALSE);
            } finally {
                countDownLatch.countDown();
            }
        }
    }
}

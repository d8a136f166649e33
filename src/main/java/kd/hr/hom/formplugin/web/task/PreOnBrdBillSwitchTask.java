/*
 * Scheduled switch for pre-onboarding registration that decides between two outcomes from whether
 * hom_preonbrdbasebill holds any data. If rows exist, it disables the schedule in SCHEDULE_IDS at
 * once. If the table is empty, it enables the update-and-new import template and disables the
 * schedule only when that switch clearly succeeds. Otherwise the schedule stays active and the
 * task tries again next time. Exceptions are logged as warnings and swallowed, which also leaves
 * the schedule running.
 */
package kd.hr.hom.formplugin.web.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hies.api.HRImExptTemplateServiceHelper;

/**
 * @Descrpiton 入职预登记切换，定时任务
 *             主要功能为：判断是否有数据，无数据时使用更新不存在的数据行初始化模板，有数据时则直接禁用定时任务
 */
public class PreOnBrdBillSwitchTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(PreOnBrdBillSwitchTask.class);

    /**
     * The same schedule ID is disabled in both branches; use it as given.
     */
    private static final List<String> SCHEDULE_IDS = Collections.singletonList("4R3W3=I17O3+");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("###PreOnBrdBillSwitchTask begin");
        try {
            HRBaseServiceHelper preonbrdbasebillService = new HRBaseServiceHelper("hom_preonbrdbasebill");
            // "1=1" matches every row, so isExists only tells whether the table holds any data at
            // all.
            QFilter eqQFilter = QFilter.of("1=1");
            boolean exists = preonbrdbasebillService.isExists(eqQFilter);
            if (exists) {
                // 如果存在数据，则禁用定时任务
                boolean disableSchedule = ScheduleServiceHelper.disableSchedule(SCHEDULE_IDS);
                LOGGER.info("###PreOnBrdBillSwitchTask disableSchedule={}", disableSchedule);
                return;
            } else {
                // 如果不存在数据，则切换模板为更新不存在数据行初始化模板
                List<String> tplNumbers = new ArrayList<>(1);
                tplNumbers.add("hom_preonbrdbasebill_updateandnew_impttpl");
                OperationResult operationResult = HRImExptTemplateServiceHelper.enableEntryTemplate(tplNumbers);
                // All four checks must pass. A null result, a missing validate result or any
                // validate error counts as failure and keeps the schedule for another try.
                if (operationResult != null && operationResult.isSuccess() && !HRObjectUtils.isEmpty(operationResult.getValidateResult())
                        && HRCollUtil.isEmpty(operationResult.getValidateResult().getValidateErrors())) {
                    // 模板切换成功，禁用定时任务
                    boolean disableSchedule = ScheduleServiceHelper.disableSchedule(SCHEDULE_IDS);
                    LOGGER.info("###PreOnBrdBillSwitchTask disableSchedule={}", disableSchedule);
                }
            }
        } catch (Exception ex) {
            // Swallowed so the task ends normally, but no disable call has run, so it runs again.
            LOGGER.warn("PreOnBrdBillSwitchTask query error", ex);
        }
        LOGGER.info("###PreOnBrdBillSwitchTask end");
    }
}

/*
 * Checks imported onboarding bill rows, then forces each loaded bill's status to A while the
 * import operation runs and puts the recorded statuses back afterwards. A custom validator drops
 * rows that fail the probation or cadre checks and logs every error against the row.
 * afterLoadEntity records each bill's original billstatus by id in the custom params under
 * "statusIds". beforeCallOperation cuts that map down to the ids sent to the operation and writes
 * A to the table. afterCallOperation and afterDbTanRollback write the stored statuses back, so
 * afterLoadEntity must run before the other hooks.
 */
package kd.hr.hom.formplugin.web.onbrd;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.DataDiv;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterCallOperationEventArgs;
import kd.hr.impt.common.plugin.AfterDbTanRollbackEventArgs;
import kd.hr.impt.common.plugin.AfterLoadEntityEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * 入职申请单批量导入
 *
 */
public class OnbrdInfoHRImportPlugin implements HRImportPlugin {

    /**
     * Registers a custom validator in AFTER order; rows that fail its checks are taken out of
     * billDataList, and only the remaining rows go on.
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new AbstractValidateHandler() {
            @Override
            public ValidatorOrderEnum setValidatorRole() {
                return ValidatorOrderEnum.AFTER;
            }

            @Override
            public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
                // An explicit iterator is used because rows are removed during the loop, which a
                // for-each loop cannot do.
                Iterator<ImportBillData> iterator = billDataList.iterator();
                while (iterator.hasNext()){
                    ImportBillData rowdata = iterator.next();
                    JSONObject onbrdBillJson = rowdata.getData().getJSONObject(rowdata.getMainEntityId());
                    // Both checks run before removal, so a failing row logs every error message
                    // but is removed only once.
                    boolean ifNeedRemove = false;
                    // 校验是否试用期
                    String probationTime = onbrdBillJson.getString("probationtime");
                    String isProbation = onbrdBillJson.getString("isprobation");
                    String perprobationtime = onbrdBillJson.getString("perprobationtime");
                    // Only the exact string "true" triggers this check; for example, isprobation
                    // "true" with probationtime "6" and an empty perprobationtime logs the message
                    // and marks the row.
                    if ("true".equals(isProbation) && (HRStringUtils.isEmpty(probationTime) || HRStringUtils.isEmpty(perprobationtime))) {
                        importLog.writeRowLog(rowdata.getSheetName(), rowdata.getStartIndex(), rowdata.getEndIndex(),
                                ResManager.loadKDString("是否试用期输入\"是\"，试用期和试用期限单位必填;", "OnbrdInfoImportOp_5", "hr-hom-opplugin", new Object[0]));
                        ifNeedRemove = true;
                    }
                    // Boolean.TRUE.equals makes a missing or null iscadre count as false.
                    boolean isCadre = Boolean.TRUE.equals(onbrdBillJson.getBoolean("iscadre"));
                    JSONObject cadreType = onbrdBillJson.getJSONObject("cadretype");
                    String appDispatchNum = onbrdBillJson.getString("appdispatchnum");
                    // The cadre rules live in the domain service; any non-empty error list fails
                    // the row, and each message is logged on its own.
                    DataDiv<Object> dataDiv = IOnbrdBillDomainService.getInstance().validateImportCadreInfo(isCadre, cadreType, appDispatchNum);
                    if (!HRCollUtil.isEmpty(dataDiv.getErrMsgs())){
                        ifNeedRemove = true;
                        for (String errMsg : dataDiv.getErrMsgs()){
                            importLog.writeRowLog(rowdata.getSheetName(), rowdata.getStartIndex(), rowdata.getEndIndex(), errMsg);
                        }
                    }
                    if (ifNeedRemove){
                        iterator.remove();
                    }
                }
            }
        });
    }

    @Override
    public void afterLoadEntity(AfterLoadEntityEventArgs args) {
        // Each array is one batch of loaded bills, and all batches are merged into one
        // id-to-status map.
        List<DynamicObject[]> listDys = args.getListDys();
        Map<Long, String> statusById = Maps.newHashMapWithExpectedSize(listDys.size());
        for (DynamicObject[] dyArr : listDys){
            for (DynamicObject dy : dyArr){
                // The original status is saved before it is set to A; a repeated id keeps the last
                // value.
                statusById.put(dy.getLong("id"),dy.getString("billstatus"));
                dy.set("billstatus","A");
            }
        }
        // Storing the map in the custom params is how the later hooks get it.
        args.getCustomParams().put("statusIds",statusById);
    }

    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        DynamicObject[] dynamicObjects = args.getDynamicObjects();
        // These are the ids of the bills actually passed to the operation.
        List<Long> idsBeforeCall = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        Map<Long, String> statusById = (Map<Long, String>)args.getCustomParams().get("statusIds");
        // Keeps only the entries whose ids are still in the operation; for example, {1:"C", 2:"B"}
        // with ids [2] gives {2:"B"}, so only bill 2 is restored later.
        HashMap<Long, String> sentStatusById = Maps.newHashMapWithExpectedSize(statusById.size());
        statusById.forEach( (key, value) -> {
            if (idsBeforeCall.contains(key)){
                sentStatusById.put(key,value);
            }
        });
        // Replaces the shared map, so both restore hooks see the filtered entries.
        args.getCustomParams().put("statusIds",sentStatusById);
    //   将单据状态重置为A
        String idStr = sentStatusById.keySet().stream().map(String::valueOf).collect(Collectors.joining(","));
        // Sets the stored status to A for these ids, to match the in-memory value set in
        // afterLoadEntity; with no such id there is nothing to update.
        if (!sentStatusById.isEmpty()) {
            HRDBUtil.execute(DBRoute.of("hrb"), "update t_hom_onbrdbill_a set fbillstatus = 'A' where fid in ("+ idStr+") " ,null);
        }
    }

    @Override
    public void afterCallOperation(AfterCallOperationEventArgs args) {
        //通过保存复原单据真实状态
        Map<Long, String> statusById = (Map<Long, String>)args.getCustomParams().get("statusIds");
        // If afterLoadEntity stored nothing or the map is empty, there is nothing to restore.
        if (statusById == null || statusById.size() == 0){
            return;
        }
        // Each map entry becomes one parameter row in the order (status, id), matching the two
        // placeholders.
        HRDBUtil.executeBatch(DBRoute.of("hrb"), "update t_hom_onbrdbill_a set fbillstatus = ? where fid = ? ",
                statusById.entrySet().stream().map(entry -> new Object[]{entry.getValue(),entry.getKey()}).collect(Collectors.toList()));
    }

    /**
     * Runs the same restore after a transaction rollback.
     */
    @Override
    public void afterDbTanRollback(AfterDbTanRollbackEventArgs args) {
        //通过保存复原单据真实状态
        Map<Long, String> statusById = (Map<Long, String>) args.getCustomParams().get("statusIds");
        if (statusById == null || statusById.size() == 0) {
            return;
        }
        HRDBUtil.executeBatch(DBRoute.of("hrb"), "update t_hom_onbrdbill_a set fbillstatus = ? where fid = ? ",
                statusById.entrySet().stream().map(entry -> new Object[]{entry.getValue(),entry.getKey()}).collect(Collectors.toList()));
    }
}

/*
 * Drives the edit form of a pre-onboarding bill whose grid rows in "entryentity" each describe one
 * incoming person. Field edits reach propertyChanged, which looks the field key up in
 * propertyChangedMap and runs a handler. The handler reads the changed row by its index and then
 * fills or clears dependent fields such as company, position, job level and grade, probation
 * values and transdate. afterCreateNewData caches a default affaction that afterAddRow applies to
 * each new row. afterAddRow also gives each row a generated pbillno and caches it, so
 * beforeDeleteRow can recycle it. beforeDoOperation checks save, submit and unsubmit, and
 * afterDoOperation switches the form to view mode and refreshes after any of them succeeds.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IntegerProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridSetRowDataListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hom.business.application.utils.RuleCodeUtils;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.preonbrd.IPreOnBrdService;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.enums.PositionTypeEnum;
import kd.hr.hom.common.enums.PreOnBrdOperateTypeEnum;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.HomHpfsAffActionUtils;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;
import kd.hr.hom.common.util.UpdateControlUtil;
import kd.hr.hom.formplugin.common.PreOnBrdHelper;
import kd.hr.hom.formplugin.common.PropertyChange;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Every row handler below reads only the first ChangeData of the change set and uses its row index
 * to pick the row out of entryentity.
 */
public class PreOnBrdBillEdit extends HRCoreBaseBillEdit implements EntryGridSetRowDataListener {

    private static final Log LOGGER = LogFactory.getLog(PreOnBrdBillEdit.class);

    /**
     * These four keys index the per-job map returned by getJobLevelGradeRangeInfoByJobIds;
     * setValueByJob reads the two scheme ids and the two range lists under them.
     */
    public static final String JOBLEVEL_RANGES = "joblevelRanges";
    public static final String JOBGRADE_RANGES = "jobgradeRanges";
    public static final String JOBLEVEL_SCMID = "joblevelScmid";
    public static final String JOBGRADE_SCMID = "jobgradeScmid";
    /**
     * Page-cache key holding the default affaction id as a decimal string, or an empty string when
     * the field has no default or it names no record; calcAffActionIdPutPageCache writes it and
     * afterAddRow reads it.
     */
    private static final String DEFAULT_AFFACTION = "defaultAffaction";
    /**
     * Maps a changed field key to its handler; propertyChanged ignores any key that is not listed
     * here. The map is built per instance because each method reference binds to this form.
     */
    private final Map<String, PropertyChange> propertyChangedMap = ImmutableMap.<String, PropertyChange> builder()
            .put("isprobation", this::changeWithIsprobation)
            .put("ajob", this::changeWithJob)
            .put("aposition", this::changeWithPosition)
            .put("jobgradescm", this::changeWithJobgradeScm)
            .put("joblevelscm", this::changeWithJoblevelScm)
            .put("aadminorg", this::changeWithAdminOrg)
            .put("plaborrelstatus", this::changeWithLaborrelstatus)
            .put("effectdate", this::changeWithEffectDate)
            .put("probationtime", this::changeWithProbationTime)
            .put("perprobationtime", this::changeWithPerProbationTime)
            .put("apositiontype", this::changeWithPositionType)
            .put("name", this::changeWithName)
            .build();

    /**
     * Calls the base class first, then caches the default affaction once per new bill, so
     * afterAddRow does not repeat the metadata and database lookups for every added row.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 添加行时默认带入的生效行为
        this.calcAffActionIdPutPageCache();
    }

    /**
     * Keeps joblevel consistent with its scheme: when the row already has a joblevel whose own
     * joblevelscm id differs from the scheme now chosen, joblevel is cleared, and an empty scheme
     * counts as id 0. E.g. a level under scheme 10 with the scheme changed to 20 is cleared, while
     * picking 10 again keeps it.
     */
    private void changeWithJoblevelScm(PropertyChangedArgs propertyChangedArgs) {
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObject dynamicObject = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        DynamicObject ajoblevel = dynamicObject.getDynamicObject("joblevel");
        DynamicObject joblevelScm = dynamicObject.getDynamicObject("joblevelscm");
        if (HOMObjectUtils.isNotEmpty(ajoblevel)){
            long lastscmId = ajoblevel.getLong("joblevelscm.id");
            long currentscmId = HOMObjectUtils.isEmpty(joblevelScm) ? 0L : joblevelScm.getLong("id");
            if (lastscmId != currentscmId){
                this.getModel().setValue("joblevel", null);
            }
        }
    }

    /**
     * Applies the same rule as changeWithJoblevelScm to jobgrade and jobgradescm: a grade whose
     * scheme id no longer matches the chosen scheme, or any grade once the scheme is emptied, is
     * cleared.
     */
    private void changeWithJobgradeScm(PropertyChangedArgs propertyChangedArgs) {
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObject dynamicObject = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        DynamicObject ajobgrade = dynamicObject.getDynamicObject("jobgrade");
        DynamicObject jobgradeScm = dynamicObject.getDynamicObject("jobgradescm");
        if (HOMObjectUtils.isNotEmpty(ajobgrade)){
            long lastscmId = ajobgrade.getLong("jobgradescm.id");
            long currentscmId = HOMObjectUtils.isEmpty(jobgradeScm) ? 0L : jobgradeScm.getLong("id");
            if (lastscmId != currentscmId){
                this.getModel().setValue("jobgrade", null);
            }
        }
    }

    /**
     * Trims the name held in every locale entry of the multi-language new value, so " Li " is
     * stored as "Li". It writes straight into the locale objects of the new value and does not go
     * through setValue.
     */
    private void changeWithName(PropertyChangedArgs propertyChangedArgs) {
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        LocaleDynamicObjectCollection newValueColl = (LocaleDynamicObjectCollection)changeData.getNewValue();
        for (DynamicObject newValue : newValueColl) {
            newValue.set("name", newValue.getString("name").trim());
        }

    }

    /**
     * Probation time, perprobationtime and the effective date all feed the transfer date, so all
     * three handlers share setTransDateByChangeField.
     */
    private void changeWithPerProbationTime(PropertyChangedArgs propertyChangedArgs) {
        setTransDateByChangeField(propertyChangedArgs);
    }

    private void changeWithProbationTime(PropertyChangedArgs propertyChangedArgs) {
        setTransDateByChangeField(propertyChangedArgs);
    }


    private void changeWithEffectDate(PropertyChangedArgs propertyChangedArgs) {
        setTransDateByChangeField(propertyChangedArgs);
    }

    /**
     * Recomputes transdate for the changed row from that row's current values through
     * DateUtils.setTransDate, then refreshes the cell so the grid shows the new date at once.
     */
    private void setTransDateByChangeField(PropertyChangedArgs propertyChangedArgs){

        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObject dynamicObject = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        this.getModel().setValue("transdate", DateUtils.setTransDate(dynamicObject),rowIndex);
        this.getView().updateView("transdate",rowIndex);
    }

    /**
     * 改变员工关系状态
     */
    private void changeWithLaborrelstatus(PropertyChangedArgs propertyChangedArgs) {
        setValueByLaborrelstatus(propertyChangedArgs);
    }

    /**
     * 根据【员工关系状态】带出或清空【试用期时间】等试用期字段及【试用生效日】
     */
    private void setValueByLaborrelstatus(PropertyChangedArgs propertyChangedArgs) {
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObject dynamicObject = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        setProbationView(rowIndex, dynamicObject);
    }

    /**
     * A row whose labor relation status class equals HBSS_LABRELSTATUSCLS_1010 gets probationtime
     * from the bill metadata's integer default, perprobationtime 1, isprobation ticked and a
     * computed transdate, and both probation fields become mandatory. Any other class clears those
     * four values and removes the requirement.
     */
    private void setProbationView(int rowIndex, DynamicObject dynamicObject) {
        // The status class id is read through the nested path plaborrelstatus.labrelstatuscls.id
        // of the row itself, not from the change value.
        Long laborrelstatuscls = dynamicObject.getLong("plaborrelstatus.labrelstatuscls.id");
        if (BaseDataIdConstants.HBSS_LABRELSTATUSCLS_1010.equals(laborrelstatuscls)) {
            this.getModel().setValue("probationtime",
                    getIntFieldDefVal("hom_preonbrdbasebill", "probationtime"), rowIndex);
            this.getModel().setValue("perprobationtime", 1, rowIndex);
            this.getModel().setValue("isprobation", Boolean.TRUE, rowIndex);
            this.getModel().setValue("transdate", DateUtils.setTransDate(dynamicObject), rowIndex);
            UpdateControlUtil.setMustInput(getView(), new String[] {"probationtime", "perprobationtime"}, true);
        } else {
            this.getModel().setValue("probationtime", null, rowIndex);
            this.getModel().setValue("perprobationtime", null, rowIndex);
            this.getModel().setValue("isprobation", Boolean.FALSE, rowIndex);
            this.getModel().setValue("transdate", null, rowIndex);
            UpdateControlUtil.setMustInput(getView(), new String[] {"probationtime", "perprobationtime"}, false);
        }
    }

    /**
     * Returns the integer default declared for a field on the entryentity of the named entity's
     * metadata; a default of 6 returns 6. It returns 0 when the entity has no entryentity, the
     * field is absent or is not an IntegerProp, or no default is set.
     */
    public static int getIntFieldDefVal(String entityNumber, String fieldStr) {
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        EntityType entityType = mainEntityType.getAllEntities().get("entryentity");
        if (entityType == null) {
            return 0;
        } else {
            if (entityType.getProperties().containsKey(fieldStr)) {
                IDataEntityProperty property = entityType.getProperties().get(fieldStr);
                if (property instanceof IntegerProp) {
                    Object defValue = ((IntegerProp)property).getDefValue();
                    if (defValue != null) {
                        return (Integer)defValue;
                    }
                }
            }

            return 0;
        }
    }

    private void changeWithAdminOrg(PropertyChangedArgs propertyChangedArgs) {
        setValueByAdminOrg(propertyChangedArgs);
    }

    /**
     * 【行政组织】填写后，带出其对应的【任职公司】；已填写的【岗位】不属于该组织时清空【岗位】
     */
    private void setValueByAdminOrg(PropertyChangedArgs propertyChangedArgs) {
        // Works on the changed row only; the new org value comes from the change data rather than
        // from the row.
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObject dynamicObject = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        DynamicObject adminOrg = (DynamicObject)changeData.getNewValue();
        // When the org is cleared the method returns early and leaves acompany and aposition
        // untouched.
        if (ObjectUtils.isEmpty(adminOrg)) {
            return;
        }
        Long adminOrgId = adminOrg.getLong("id");
        // Asks for the company of this single org by RPC; the result is keyed by org id.
        Map<Long, Long> orgCompanyMap = IBaseDataDomainService.getInstance()
                .getCompanyMapWithAdminorgByRPC(Collections.singletonList(adminOrgId));
        // Writes acompany by id onto this row's object; when the map has no entry for the org, id
        // 0 is written.
        this.getModel().setItemValueByID(
                dynamicObject.getDataEntityType().getProperties().get("acompany"), dynamicObject,
                orgCompanyMap.getOrDefault(adminOrgId, 0L));
        // 若【岗位】已填写且不属于该组织，清空【岗位】字段
        DynamicObject positionDy = dynamicObject.getDynamicObject("aposition");
        // A filled position is kept only if its adminorg.id equals the new org. When
        // changeWithPosition writes the position's own org, the ids match here, so the position
        // survives.
        if (!HRObjectUtils.isEmpty(positionDy)
                && !HRObjectUtils.equals(adminOrgId, positionDy.getLong("adminorg.id"))) {
            this.getModel().setValue("aposition", null, rowIndex);
        }

    }

    /**
     * 改变【职位】
     */
    private void changeWithJob(PropertyChangedArgs propertyChangedArgs) {
        setValueByJob(propertyChangedArgs);
    }

    /**
     * 改变【岗位】
     */
    private void changeWithPosition(PropertyChangedArgs propertyChangedArgs) {
        // When a position is chosen, the row's org is aligned to it; this in turn drives
        // setValueByAdminOrg through the aadminorg handler.
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObject entryEntityDy = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        DynamicObject positionDy = (DynamicObject)changeData.getNewValue();
        DynamicObject adminOrg = entryEntityDy.getDynamicObject("aadminorg");
        // Clearing the position returns early and leaves the org as it is.
        if (ObjectUtils.isEmpty(positionDy)) {
            return;
        }
        // The org is replaced only when the row has none or a different one; both ids are compared
        // as primitive longs from getLong.
        if (HRObjectUtils.isEmpty(adminOrg) || adminOrg.getLong("id") != positionDy.getLong("adminorg.id")) {
            this.getModel().setValue("aadminorg", positionDy.get("adminorg"), rowIndex);
        }
    }

    /**
     * 【职位】变更后，清空职级、职等及其方案，再按职位的职级职等范围带出
     */
    private void setValueByJob(PropertyChangedArgs propertyChangedArgs) {
        // All four level and grade fields are cleared before anything else, even when the job
        // itself is cleared, so no level or grade from the previous job survives.
        this.getModel().setValue("joblevelscm", null);
        this.getModel().setValue("jobgradescm", null);
        this.getModel().setValue("joblevel", null);
        this.getModel().setValue("jobgrade", null);
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObject entryEntityDy = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        DynamicObject aJobDy = (DynamicObject)changeData.getNewValue();
        if (ObjectUtils.isEmpty(aJobDy)) {
            return;
        }
        Long aJobId = aJobDy.getLong("id");
        // Enables the level and grade fields for this row before they are filled from the job's
        // ranges.
        this.setJobFieldIsLocked(rowIndex, aJobDy);
        // Fetches the level and grade scheme ids and range lists for this one job; the result is
        // then read under aJobId.
        Map<Long, Map<String, Object>> jobRelationInfoMap = IBaseDataDomainService.getInstance()
                .getJobLevelGradeRangeInfoByJobIds(Collections.singletonList(aJobId));
        Map<String, Object> jobRelationInfo = jobRelationInfoMap.get(aJobId);
        Object joblevelscm = jobRelationInfo.get(JOBLEVEL_SCMID);
        Object jobgradescm = jobRelationInfo.get(JOBGRADE_SCMID);
        // Both schemes are written by id from the job's range info onto this row's object.
        this.getModel().setItemValueByID(
                entryEntityDy.getDataEntityType().getProperties().get("joblevelscm"),
                entryEntityDy, joblevelscm);
        this.getModel().setItemValueByID(
                entryEntityDy.getDataEntityType().getProperties().get("jobgradescm"),
                entryEntityDy, jobgradescm);
        // The range lists hold the allowed level or grade records for the job under its schemes.
        List<DynamicObject> jobLevelInfos = (List<DynamicObject>)jobRelationInfo.get(JOBLEVEL_RANGES);
        List<DynamicObject> jobGradeInfos = (List<DynamicObject>)jobRelationInfo.get(JOBGRADE_RANGES);
        // A level is filled in only when the job has a level scheme and its range holds exactly
        // one level. E.g. a range of one level fills it, while a range of two leaves joblevel
        // empty for the user to pick.
        if (joblevelscm != null && CollectionUtils.isNotEmpty(jobLevelInfos) && jobLevelInfos.size() == 1) {
            this.getModel().setItemValueByID(
                entryEntityDy.getDataEntityType().getProperties().get("joblevel"),
                entryEntityDy, jobLevelInfos.get(0).get("id"));
        }

        // The same single-choice rule applies to grade.
        if (jobgradescm != null && CollectionUtils.isNotEmpty(jobGradeInfos) && jobGradeInfos.size() == 1) {
            this.getModel().setItemValueByID(
                entryEntityDy.getDataEntityType().getProperties().get("jobgrade"),
                entryEntityDy, jobGradeInfos.get(0).get("id"));
        }

    }

    /**
     * 改变【是否试用期】
     */
    private void changeWithIsprobation(PropertyChangedArgs propertyChangedArgs) {
        setIsprobation(propertyChangedArgs);
    }

    /**
     * 【是否试用期】勾选后带出【试用期时间】默认值并设为必录；取消勾选则清空并取消必录
     */
    private void setIsprobation(PropertyChangedArgs propertyChangedArgs) {
        // Reads isprobation from the row after the change. When it is ticked, probationtime gets
        // the metadata integer default (0 if none) and perprobationtime gets 1, and both become
        // mandatory. When it is cleared, both are emptied and become optional. Unlike
        // setProbationView, this method does not touch transdate.
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        DynamicObject entryEntityDy = this.getModel().getEntryEntity("entryentity").get(rowIndex);
        boolean isprobation = entryEntityDy.getBoolean("isprobation");
        if (isprobation) {
            this.getModel().setValue("probationtime",
                getIntFieldDefVal("hom_preonbrdbasebill", "probationtime"), rowIndex);
            this.getModel().setValue("perprobationtime", 1, rowIndex);
            UpdateControlUtil.setMustInput(getView(), new String[] {"probationtime", "perprobationtime"}, true);
        } else {
            this.getModel().setValue("probationtime", null, rowIndex);
            this.getModel().setValue("perprobationtime", null, rowIndex);
            UpdateControlUtil.setMustInput(getView(), new String[] {"probationtime", "perprobationtime"}, false);
        }
        // Both cells are refreshed explicitly so the grid shows the new values for this row.
        this.getView().updateView("probationtime", rowIndex);
        this.getView().updateView("perprobationtime", rowIndex);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The operation key picks the check. Unsubmit asks the service, which may cancel args.
        // Save runs the entry checks. Submit first requires an allowed bill status and only then
        // runs the same entry checks.
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "unsubmit":
                // 撤销操作
                Object pkValue = this.getModel().getDataEntity().getPkValue();
                // The status is queried from storage by the bill's primary key, so the service
                // judges the stored status rather than the one loaded into the form.
                DynamicObject batchRegBill = IPreOnBrdService.getInstance().queryOne("billstatus", (Long)pkValue);
                IPreOnBrdService.getInstance().beforeValidateUnSubmit(this, args, batchRegBill.getString("billstatus"));
                break;
            case "save":
                // 保存按钮的校验
                beforeSaveAndSubmitValidate(args, PreOnBrdOperateTypeEnum.SAVE);
                break;
            case "submit":
                // 提交按钮的校验
                if (!submitStatusValidate(args, this.getModel().getDataEntity())) {
                    return;
                }
                beforeSaveAndSubmitValidate(args, PreOnBrdOperateTypeEnum.SUBMIT);
                break;
            default:
                break;

        }
    }

    /**
     * 提交状态校验
     *
     * @return boolean
     */
    private boolean submitStatusValidate(BeforeDoOperationEventArgs args, DynamicObject batchRegBill) {
        // Only billstatus codes A and G pass. Any other code, including null, shows the localized
        // error, cancels the operation and returns false.
        String billStatus = batchRegBill.getString("billstatus");
        if (!("A".equals(billStatus) || "G".equals(billStatus))) {
            String msg = ResManager.loadKDString("只能提交单据状态为“暂存”“待重新提交”的单据。", "PreOnBrdBillEdit_0",
                "hr-hom-formplugin", new Object[0]);
            this.getView().showErrorNotification(msg);
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 保存、提交时校验
     */
    private void beforeSaveAndSubmitValidate(BeforeDoOperationEventArgs args, PreOnBrdOperateTypeEnum operateTypeEnum) {
        // The entry rows are copied into a new list for the emptiness check; a bill with zero rows
        // is rejected with an error notification and the operation is cancelled.
        List<DynamicObject> entryData = Lists.newArrayList(getModel().getEntryEntity("entryentity"));
        if (HRCollUtil.isEmpty(entryData)) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("入职人员信息不能为空，发起预入职申请时至少存在一行完整的信息。", "PreOnBrdBillEdit_1",
                    "hr-hom-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // 入参的实体完整性校验
        if (!validateDataCompliance(args)) {
            args.setCancel(true);
            return;
        }
    }

    /**
     * 实体合法性校验
     */
    private boolean validateDataCompliance(BeforeDoOperationEventArgs args) {
        // Runs four checks in order and stops at the first failure. It copies the failing message
        // into the cancel message, shows it as a tip and returns false, and the caller then
        // cancels.
        DynamicObject preOnBrd = getModel().getDataEntity();
        DynamicObjectCollection preOnBrdDytColl = preOnBrd.getDynamicObjectCollection("entryentity");
        // The first three checks run on onboarding records built from the rows together with the
        // bill header.
        List<DynamicObject> onBrdList = PreOnBrdHelper.buildOnbrdInfo(preOnBrdDytColl, preOnBrd);
        // 必填性校验
        Optional<String> mustInputValidateResult = PreOnBrdHelper.mustInputValidate(onBrdList);
        // For these three checks, a present but empty message counts as a pass.
        if (mustInputValidateResult.isPresent() && !mustInputValidateResult.get().isEmpty()) {
            args.setCancelMessage(mustInputValidateResult.get());
            this.getView().showTipNotification(args.getCancelMessage());
            return false;
        }
        // 格式校验
        Optional<String> formatValidateResult = PreOnBrdHelper.formatValidate(onBrdList);
        if (formatValidateResult.isPresent() && !formatValidateResult.get().isEmpty()) {
            args.setCancelMessage(formatValidateResult.get());
            this.getView().showTipNotification(args.getCancelMessage());
            return false;
        }
        // 单据内字段唯一性校验
        Optional<String> fieldUniqueValidateResult = PreOnBrdHelper.fieldUniqueValidate(onBrdList);
        if (fieldUniqueValidateResult.isPresent() && !fieldUniqueValidateResult.get().isEmpty()) {
            args.setCancelMessage(fieldUniqueValidateResult.get());
            this.getView().showTipNotification(args.getCancelMessage());
            return false;
        }
        // 预入职唯一性校验
        Optional<String> preUniqueValidateResult = PreOnBrdHelper.preUniqueValidate(preOnBrdDytColl, preOnBrd);
        // The last check works on the raw rows and the bill, and it fails on any present message.
        if (preUniqueValidateResult.isPresent()) {
            args.setCancelMessage(preUniqueValidateResult.get());
            this.getView().showTipNotification(args.getCancelMessage());
            return false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 操作结果判断。
        if (args.getOperationResult() == null) {
            return;
        }
        if (!args.getOperationResult().isSuccess()) {
            return;
        }
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
            case "unsubmit":
                // After a successful save, submit or unsubmit, the form becomes read-only and
                // reloads, so the status label and values match the stored bill.
                this.getView().setStatus(OperationStatus.VIEW);
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        // Handles every row added in one event. The same page cache is used for candidate numbers
        // here and in recycleNumber.
        RowDataEntity[] rowDataEntities = e.getRowDataEntities();
        IPageCache pageCache = this.getView().getPageCache();
        // 从缓存中取出默认生效行为，避免每次去数据库查询，新增行的默认生效行为
        String defaultAffActionId = this.getPageCache().get(DEFAULT_AFFACTION);
        // A blank or missing cached value gives a null affaction; otherwise the cached decimal
        // string is parsed, so "123" becomes 123L.
        Long affactionId = HRStringUtils.isBlank(defaultAffActionId)?
            null:Long.valueOf(defaultAffActionId);
        for (RowDataEntity rowDataEntity : rowDataEntities) {
            // Asks for one generated number per row.
            List<String> generateBillList = PreOnBrdHelper.generateBillNo(1);
            LOGGER.info("PreOnBrdBillEdit.afterAddRow.generateBillList={}", generateBillList);
            DynamicObject dataEntity = rowDataEntity.getDataEntity();
            // When the generator returns anything other than exactly one number, pbillno stays
            // unset and nothing is cached for the row. Otherwise the number is remembered under
            // "candidatenumber" plus the number, which is the key recycleNumber looks up on
            // delete.
            if (generateBillList.size() == 1) {
                String generateBillNo = generateBillList.get(0);
                dataEntity.set("pbillno", generateBillNo);
                pageCache.put("candidatenumber" + generateBillNo, generateBillNo);
            }
            // Sets paffaction by id on the new row; a null id is passed through when no default
            // was cached.
            this.getModel().setItemValueByID("paffaction", affactionId, rowDataEntity.getRowIndex());
            // Applies the position-type rules to the new row. If the row has no type yet, this
            // also clears and locks aposition, ajob and stdposition.
            this.setJobInfoEnableByPositionType(dataEntity.getString("apositiontype"),rowDataEntity.getRowIndex());
        }

    }

    /**
     * 计算默认生效行为并放入页面缓存
     * 取【生效行为】字段默认值，读取 hom_onbrd_hpfs_new 配置(是否新hpfs)，
     * 默认值与配置类型一致或非系统预置时直接使用默认值；
     * 否则将默认值转换为对应新hpfs或老hpfs的生效行为
     */
    private void calcAffActionIdPutPageCache() {
        // Evaluates the declared default of paffaction for the current bill through
        // DefaultValueCalculator, the way the form computes field defaults.
        IPageCache pageCache = this.getPageCache();
        MainEntityType type = EntityMetadataCache.getDataEntityType("hom_preonbrdbasebill");
        IDataEntityProperty prop = type.getAllEntities().get("entryentity")
                .getProperties().get("paffaction");
        FieldDefValue defValue2 = ((IFieldHandle)prop).getDefValue2();
        DefaultValueCalculator calculator = new DefaultValueCalculator(this.getModel(), this.getModel().getDataEntity(),0);
        Object defaultAffaction = calculator.getValue2(this.getModel(), this.getModel().getDataEntity(), prop, defValue2);
        // When there is no default, an empty string is cached, which afterAddRow turns into a null
        // affaction.
        if(HRObjectUtils.isEmpty(defaultAffaction)){
            pageCache.put(DEFAULT_AFFACTION,"");
            return;
        }
        // Boolean.parseBoolean reads only "true", in any case, as true; any other configured
        // value, or none, selects the old set.
        boolean businessValue = Boolean.parseBoolean(IDevParamConfigService.getInstance()
                .queryBusinessValueByBusinessKey("hom_onbrd_hpfs_new"));
        String selectFields = "id,number,isnewchgaction,issyspreset";
        // Loads the default's chgaction record to learn whether it belongs to the new set and
        // whether it is system-preset.
        DynamicObject affaction = RepositoryUtils.queryDynamicObject("hpfs_chgaction", selectFields,
                new QFilter[] {new QFilter("id", "=", defaultAffaction)});
        // A default that names no stored chgaction record is cached as no default.
        if (HRObjectUtils.isEmpty(affaction)) {
            pageCache.put(DEFAULT_AFFACTION, "");
            return;
        }
        boolean isnewchgaction = affaction.getBoolean("isnewchgaction");
        boolean issyspreset = affaction.getBoolean("issyspreset");
        long defaultAffActionId = affaction.getLong("id");
        // The default is cached unchanged when its isnewchgaction flag matches the configuration,
        // or when it is not system-preset. E.g. with the configuration true, a new-set default is
        // kept, and a user-defined old-set default is also kept.
        if(businessValue == isnewchgaction || !issyspreset){
            pageCache.put(DEFAULT_AFFACTION,"" + defaultAffActionId);
            return;
        }
        // Only a system-preset default from the other set reaches this point; it is mapped to its
        // counterpart in the configured set and cached as a string.
        if(businessValue){
            pageCache.put(DEFAULT_AFFACTION,HomHpfsAffActionUtils.getNewAffActionId(defaultAffActionId).toString());
        }else{
            pageCache.put(DEFAULT_AFFACTION,HomHpfsAffActionUtils.getOldAffActionId(defaultAffActionId).toString());
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The base handling runs first, then the handler registered for the field key, if there is
        // one.
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        PropertyChange propertyChange = propertyChangedMap.get(name);
        if (propertyChange != null) {
            propertyChange.doSomethings(e);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Before the grid is bound, per-row enablement is restored, since it is not stored with
        // the data. The level and grade fields follow whether a job is set, and aposition, ajob
        // and stdposition follow the position type.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject dynamicObject = entryEntity.get(i);
            DynamicObject jobDy = dynamicObject.getDynamicObject("ajob");
            // Uses the stored job, so saved rows with a job keep their level and grade fields
            // editable.
            this.setJobFieldIsLocked(i, jobDy);
            // 根据用工形式设置对应字段是否可录入
            this.bindJobInfoEnableByPositionType(dynamicObject.getString("apositiontype"), i);
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置审核状态及颜色
        this.setAuditStatusLabelWithColorful(this.getModel().getDataEntity().getString("billstatus"));
    }

    private void setAuditStatusLabelWithColorful(String labelValue) {
        // Builds the coloured status label from the bill status and pushes its control metadata to
        // the view under the label's key.
        LabelAp statusLabel = PreOnBrdCommonUtil.setAuditStatusLabelWithColorful("lblbillstatus", labelValue);
        this.getView().updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }

    /**
     * 根据【职位】是否有值控制职级、职等及其方案字段是否可录入
     *
     * @param jobDy 职位
     */
    private void setJobFieldIsLocked(int rowIndex, DynamicObject jobDy) {
        // The four level and grade fields are enabled together when the job is set and disabled
        // together otherwise, for the given row only.
        if (ObjectUtils.isNotEmpty(jobDy)) {
            this.getView().setEnable(Boolean.TRUE, rowIndex,
                    new String[] {"joblevel", "jobgrade", "joblevelscm", "jobgradescm"});
        } else {
            this.getView().setEnable(Boolean.FALSE, rowIndex,
                    new String[] {"joblevel", "jobgrade", "joblevelscm", "jobgradescm"});
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        // The status comes from the show parameter, meaning the mode the form was opened in.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        EntryGrid entryGrid = (EntryGrid)this.getControl("entryentity");
        // Collects the rows selected in the grid at delete time; with no selection, the collection
        // stays empty and nothing is recycled.
        int[] selectRows = entryGrid.getSelectRows();
        DynamicObjectCollection entity = this.getModel().getEntryEntity("entryentity");
        DynamicObjectCollection removeCol = new DynamicObjectCollection();
        if (selectRows != null && selectRows.length > 0){
            for (int selectRow : selectRows){
                DynamicObject entryEntity = entity.get(selectRow);
                removeCol.add(entryEntity);
            }
        }
        // Numbers are recycled only in add-new or edit status; in any other status the selected
        // rows keep their numbers.
        if (OperationStatus.ADDNEW.equals(status) || OperationStatus.EDIT.equals(status)) {
            recycleNumber(removeCol);
        }
    }

    /**
     * 回收流水号
     */
    private void recycleNumber(DynamicObjectCollection entryEntity) {
        // Only numbers this page generated are handed back to the rule-code service, found in the
        // page cache under "candidatenumber" plus the row's pbillno. Rows loaded from storage, or
        // rows whose number was never cached, are skipped. Each number is recycled through a fresh
        // empty hom_candidatenumber object.
        for (DynamicObject entity : entryEntity) {
            String candidateNumber = this.getView().getPageCache().get("candidatenumber" + entity.getString("pbillno"));
            if (HOMObjectUtils.isEmpty(candidateNumber)) {
                continue;
            }
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_candidatenumber");
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            RuleCodeUtils.recycleNumber(dynamicObject, candidateNumber);
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // Only a form opened as add-new gets the localized new-bill caption; edit and view keep
        // their default caption.
        super.preOpenForm(e);
        FormShowParameter formShowParameter = e.getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        if (status == OperationStatus.ADDNEW) {
            setAddCaption(formShowParameter,
                ResManager.loadKDString("新增预入职申请", "PreOnBrdBillEdit_2", "hr-hom-formplugin", new Object[0]));
        }
    }

    /**
     * 新增时修改单据标题
     */
    private void setAddCaption(FormShowParameter formShowParameter, String caption) {
        formShowParameter.setCaption(caption);
    }

    /**
     * 按用工形式重置【岗位】、【职位】、【标准岗位】字段值
     */
    private void changeWithPositionType(PropertyChangedArgs args) {
        // The new value is the position type string; a cleared type reaches
        // setJobInfoEnableByPositionType as blank.
        ChangeData[] changeSet = args.getChangeSet();
        int rowIndex = args.getChangeSet()[0].getRowIndex();
        String newValue = (String)changeSet[0].getNewValue();
        // 设置相应入职信息是否可录入的
        this.setJobInfoEnableByPositionType(newValue, rowIndex);
    }

    /**
     * 根据用工形式设置相应入职信息是否可录入
     */
    private void setJobInfoEnableByPositionType(String positionType, int rowIndex) {
        // A blank type clears and locks all three of aposition, ajob and stdposition.
        if (HRStringUtils.isBlank(positionType)) {
            this.getModel().setValue("aposition", null, rowIndex);// 岗位
            this.getModel().setValue("ajob", null, rowIndex);// 职位
            this.getModel().setValue("stdposition", null, rowIndex);// 标准岗位
            this.getView().setEnable(Boolean.FALSE, rowIndex, new String[] {"aposition", "ajob", "stdposition"});
        }
        // Each known type leaves one of the three fields editable with its value kept, and clears
        // and locks the other two. E.g. switching to the position type clears ajob and stdposition
        // and leaves only aposition open. An unknown, non-blank type changes nothing.
        if (PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue().equals(positionType)) {
            this.getModel().setValue("aposition", null, rowIndex);// 岗位
            this.getModel().setValue("ajob", null, rowIndex);// 职位
            this.getView().setEnable(Boolean.TRUE, rowIndex, new String[] {"stdposition"});
            this.getView().setEnable(Boolean.FALSE, rowIndex, new String[] {"aposition", "ajob"});
        } else if (PositionTypeEnum.POSITIONTYPE_POSITION.getValue().equals(positionType)) {
            this.getModel().setValue("stdposition", null, rowIndex);// 标准岗位
            this.getModel().setValue("ajob", null, rowIndex);// 职位
            this.getView().setEnable(Boolean.TRUE, rowIndex, new String[] {"aposition"});
            this.getView().setEnable(Boolean.FALSE, rowIndex, new String[] {"stdposition", "ajob"});
        } else if (PositionTypeEnum.POSITIONTYPE_JOB.getValue().equals(positionType)) {
            this.getModel().setValue("stdposition", null, rowIndex);// 标准岗位
            this.getModel().setValue("aposition", null, rowIndex);// 岗位
            this.getView().setEnable(Boolean.TRUE, rowIndex, new String[] {"ajob"});
            this.getView().setEnable(Boolean.FALSE, rowIndex, new String[] {"aposition", "stdposition"});
        }
    }

    /**
     * 根据用工形式设置对应字段是否可录入
     */
    private void bindJobInfoEnableByPositionType(String positionType, int rowIndex) {
        // Uses the same enable rules as setJobInfoEnableByPositionType but never writes values,
        // because it runs while existing rows are being bound.
        if (HRStringUtils.isBlank(positionType)) {
            this.getView().setEnable(Boolean.FALSE, rowIndex, new String[] {"aposition", "ajob", "stdposition"});
        }
        if (PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue().equals(positionType)) {
            this.getView().setEnable(Boolean.TRUE, rowIndex, new String[] {"stdposition"});
            this.getView().setEnable(Boolean.FALSE, rowIndex, new String[] {"aposition", "ajob"});
        } else if (PositionTypeEnum.POSITIONTYPE_POSITION.getValue().equals(positionType)) {
            this.getView().setEnable(Boolean.TRUE, rowIndex, new String[] {"aposition"});
            this.getView().setEnable(Boolean.FALSE, rowIndex, new String[] {"stdposition", "ajob"});
        } else if (PositionTypeEnum.POSITIONTYPE_JOB.getValue().equals(positionType)) {
            this.getView().setEnable(Boolean.TRUE, rowIndex, new String[] {"ajob"});
            this.getView().setEnable(Boolean.FALSE, rowIndex, new String[] {"aposition", "stdposition"});
        }
    }
}

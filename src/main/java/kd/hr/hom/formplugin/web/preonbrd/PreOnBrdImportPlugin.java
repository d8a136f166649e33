/*
 * Customizes the import of pre-onboarding entry rows. It narrows the reference data each lookup
 * column may match, and it reshapes the header columns of the current template. It also builds a
 * phone value for each imported row, and after rows are written into the form it fills bill
 * numbers, company, job level and grade, and the change action. The framework calls these hooks in
 * its own order, and beforeBackFillData passes the list fillpbillnos to afterBackFillData through
 * the event's custom params. A development parameter decides whether the new or the old
 * change-action scheme applies, both when filtering lookups and when filling rows.
 */
package kd.hr.hom.formplugin.web.preonbrd;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.util.DateUtils;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.HomHpfsAffActionUtils;
import kd.hr.hom.formplugin.common.PreOnBrdHelper;
import kd.hr.hom.formplugin.web.preonbrd.validator.PreOnBrdValidateHandler;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hrmp.hies.entry.common.dto.FieldHeaderWriterFormat;
import kd.hrmp.hies.entry.common.enu.EntryValidatorEnum;
import kd.hrmp.hies.entry.common.plugin.impt.AfterBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterInitContextArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterQueryRefBdEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.AfterValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeBackFillDataEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeCreateHeaderColumnEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeCreateTemplateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeInitValidatorEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeQueryRefBdEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeTemplateValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.BeforeValidateEventArgs;
import kd.hrmp.hies.entry.common.plugin.impt.HREntryImportPlugin;
import kd.sdk.hr.hom.business.onbrd.IPreOnbrdService;
import kd.sdk.hr.hpfs.business.config.service.IDevParamConfigService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 预入职信息表导入
 **/
public class PreOnBrdImportPlugin implements HREntryImportPlugin {
    /**
     * 本地导入 logger
     */
    private static final Log LOGGER = LogFactory.getLog(PreOnBrdImportPlugin.class);
    /**
     * 本地导入模板不含字段
     */
    private static final List<String> PRE_IMPORT_TPL_NOT_CONTAIN_FIELD = Arrays.asList("pbillno", "phone",
            "acompany", "onbrd", "peremail", "nationality", "transdate");
    /**
     * 异动原因 名称字段
     */
    private static final String PAFFACTION_NAME = "paffaction.name";

    /**
     * Header key that handlePreOnbrdColumn drops from the current template before it renumbers the
     * remaining headers.
     */
    public static final String ENTRYENTITY_ID = "entryentity_id";
    public static final String LABRELSTATUSCLS_ID_FIELD = "labrelstatuscls.id";
    /**
     * Fixed labrelstatuscls ids; a plaborrelstatus lookup only matches records whose class id is
     * in this list.
     */
    public static final List<Integer> LABRELSTATUSCLS_ID = Arrays.asList(1010, 1020, 1030);
    public static final String LABORRELTYPECLS_ID_FIELD = "laborreltypecls.id";
    /**
     * Fixed laborreltypecls ids; a plaborreltype lookup only matches records whose class id is in
     * this list.
     */
    public static final List<Integer> LABORRELTYPECLS_ID = Arrays.asList(1010, 1020, 1030, 1040, 1050);
    /**
     * baselocation lookups require ispermanworkplace = 1 and contractlocation lookups require
     * iscontractworkplace = 1.
     */
    public static final String ISPERMANWORKPLACE = "ispermanworkplace";
    public static final String ISCONTRACTWORKPLACE = "iscontractworkplace";

    /**
     * Its business value is read through Boolean.parseBoolean, so it counts as true only for the
     * text "true" in any letter case; any other value or null selects the old change-action
     * scheme.
     */
    private static final String DEV_CONFIG_BUSINESS_KEY = "hom_onbrd_hpfs_new";

    private static final String BUSINESS_VALUE = "businessvalue";

    private static final String ISNEWCHGACTION = "isnewchgaction";

    /**
     * Set as ignored both before template validation and after context init. pbillno is filled in
     * beforeBackFillData, phone is built from locationcode and phonecode, and transdate is set in
     * afterValidate.
     */
    private static final List<String> IGNOREVALIDATEFIELDLIST = Arrays.asList("pbillno", "phone",
            "locationcode", "phonecode", "transdate",
            "paffaction", PAFFACTION_NAME);

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        HREntryImportPlugin.super.beforeQueryRefBd(args);
        String fieldId = args.getFieldId();
        QFilter[] filters = args.getFilters();
        // Each case adds one condition to the last filter of the array; fields not listed keep the
        // framework's filters. A null field id would throw NullPointerException at this switch.
        switch (fieldId) {
            // 异动原因
            case "paffaction":
                // 仅显示新异动体系的时，取 isnewchgaction
                boolean businessValue = Boolean.parseBoolean(IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey(DEV_CONFIG_BUSINESS_KEY));
                // A true parameter lets the lookup match only records with isnewchgaction 1, and a
                // false one only records with 0.
                QFilter paffactionFilter = new QFilter(ISNEWCHGACTION, "=", businessValue ? "1" : "0");
                // The match is narrowed further to the change-action ids the domain service
                // returns from onboarding metadata.
                List<Long> chgeventKeys = IBaseDataDomainService.getInstance().getChgActionIdsByHomMetadata();
                // 不使用已停用的数据
                paffactionFilter.and("enable", "in", "1");
                if (HRCollUtil.isNotEmpty(chgeventKeys)) {
                    paffactionFilter.and("id", "in", chgeventKeys);
                } else {
                    // An empty id list adds the always-false condition 1!=1, so no change action
                    // can match at all, rather than every one.
                    paffactionFilter.and(QFilter.of("1!=1"));
                }
                addFilter(filters, paffactionFilter);
                break;
            // 劳动关系类型
            case "plaborreltype":
                QFilter plaborreltypeFilter = new QFilter(LABORRELTYPECLS_ID_FIELD, "in", LABORRELTYPECLS_ID);
                addFilter(filters, plaborreltypeFilter);
                break;
            // 劳动关系状态
            case "plaborrelstatus":
                QFilter plaborrelStatusFilter = new QFilter(LABRELSTATUSCLS_ID_FIELD, "in", LABRELSTATUSCLS_ID);
                addFilter(filters, plaborrelStatusFilter);
                break;
            // 工作地
            case "baselocation":
                QFilter baseLocationFilter = new QFilter(ISPERMANWORKPLACE, "=", "1");
                addFilter(filters, baseLocationFilter);
                break;
            case "contractlocation":
                QFilter contractLocationFilter = new QFilter(ISCONTRACTWORKPLACE, "=", "1");
                addFilter(filters, contractLocationFilter);
                break;
            case "empgroup":
                DynamicObject bussinessfield = IBaseDataDomainService.getInstance()
                        .getBaseDataInfoById("hbss_bussinessfield", BaseDataIdConstants.HBSS_BUSSINESSFIELD_103010, "id");
                // If the business-field record is not found, the empgroup filters are left
                // unchanged.
                if (bussinessfield == null) {
                    break;
                }
                QFilter empGroupFilter = new QFilter("bussinessfield", "=", bussinessfield.getLong("id"));
                addFilter(filters, empGroupFilter);
                break;
            // 职务等级
            case "joblevel":
                // joblevel and jobgrade get the identical entryboid-to-id condition, built with
                // the four-argument QFilter form.
                QFilter levelFilter = new QFilter("entryboid", "=", "id", true);
                addFilter(filters, levelFilter);
                break;
            // 职务级别
            case "jobgrade":
                QFilter gradeFilter = new QFilter("entryboid", "=", "id", true);
                addFilter(filters, gradeFilter);
                break;
            default:
                break;
        }
        // The array was changed in place, so the same array is handed back to the framework.
        args.setFilters(filters);
    }

    /**
     * 将过滤加到值的最后一个
     */
    private static void addFilter(QFilter[] filters, QFilter filter) {
        // Only the element at the last index is extended with and; earlier filters stay untouched,
        // and an empty array gets nothing. Example: with three filters, only filters[2] gets the
        // extra condition.
        for (int i = 0; i < filters.length; i++) {
            if (i == filters.length - 1) {
                filters[i].and(filter);
            }
        }
    }

    @Override
    public void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {
        HREntryImportPlugin.super.beforeTemplateValidate(args);
        args.setIgnoreValidateField(IGNOREVALIDATEFIELDLIST);
    }

    @Override
    public void beforeCreateTemplate(BeforeCreateTemplateEventArgs args) {
        HREntryImportPlugin.super.beforeCreateTemplate(args);
        // 设置导出导入数据接收字段
        Map<String, String> f7formatCfg = new HashMap<>(8);
        // paffaction is written to and read from the template by its name property, which matches
        // the paffaction.name entry in the ignore list.
        f7formatCfg.put("paffaction",  "name");
        args.setF7formatCfg(f7formatCfg);
    }

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        HREntryImportPlugin.super.afterInitContext(args);
        // 有些模板不检验数据
        args.setIgnoreValidateField(IGNOREVALIDATEFIELDLIST);
        HREntryImportPlugin.super.afterInitContext(args);
        //新入职导入设置唯一值校验
        List<String> list = new ArrayList<>();
        // Declares certificatetype and certificatenumber as the unique fields for the framework's
        // duplicate check across imported rows.
        list.add("certificatetype");
        list.add("certificatenumber");
        args.setUniqueFields(list);
        // 设置导出导入数据接收字段
        Map<String, String> f7formatCfg = new HashMap<>(8);
        // Same F7 format as in beforeCreateTemplate, so rows are read back in the format the
        // template was written with.
        f7formatCfg.put("paffaction",  "name");
        args.setF7formatCfg(f7formatCfg);
    }

    @Override
    public void beforeValidate(BeforeValidateEventArgs args) {
        HREntryImportPlugin.super.beforeValidate(args);
        for (ImportBillData data : args.getBillDatas()) {
            JSONObject importObj = data.getData();
            if (importObj != null) {
                try {
                    // A row without entryentity throws here; the exception is caught and logged
                    // below, that row is left as it is, and the loop goes on.
                    JSONObject entryEntityJsonObject = importObj.getJSONObject("entryentity");
                    String locationCode = entryEntityJsonObject.getString("locationcode");
                    if (HRStringUtils.isNotEmpty(locationCode)) {
                        // Example: locationcode 86 and phonecode 13800000000 give phone
                        // +86-13800000000. A code that already starts with + is kept as it is.
                        if (!locationCode.startsWith("+")) {
                            //区位码自动补加号
                            locationCode = "+" + locationCode;
                        }
                    }
                    String phoneCode = entryEntityJsonObject.getString("phonecode");
                    // phone is written only when phonecode is present; a location code on its own
                    // changes nothing in the row.
                    if (HRStringUtils.isNotEmpty(phoneCode)) {
                        entryEntityJsonObject.put("phone", HRStringUtils.isEmpty(locationCode) ? phoneCode : locationCode + "-" + phoneCode);
                    }
                } catch (Exception e) {
                    LOGGER.error("PreOnBrdImportPlugin:", e);
                }
            }
        }
    }

    @Override
    public void afterValidate(AfterValidateEventArgs args) {
        HREntryImportPlugin.super.afterValidate(args);
        for (ImportBillData data : args.getBillDatas()) {
            JSONObject importObj = data.getData();
            if (importObj != null) {
                try {
                    // Repeats the phone composition from beforeValidate, on the data as it stands
                    // after validation.
                    JSONObject entryEntityJsonObject = importObj.getJSONObject("entryentity");
                    String locationCode = entryEntityJsonObject.getString("locationcode");
                    if (HRStringUtils.isNotEmpty(locationCode)) {
                        if (!locationCode.startsWith("+")) {
                            //区位码自动补加号
                            locationCode = "+" + locationCode;
                        }
                    }
                    String phoneCode = entryEntityJsonObject.getString("phonecode");
                    if (HRStringUtils.isNotEmpty(phoneCode)) {
                        entryEntityJsonObject.put("phone", HRStringUtils.isEmpty(locationCode) ? phoneCode : locationCode + "-" + phoneCode);
                    }
                    // transdate is written whether or not phonecode is present; an exception from
                    // setTransDate is caught and logged like any other failure in this row.
                    entryEntityJsonObject.put("transdate", DateUtils.setTransDate(entryEntityJsonObject));
                } catch (Exception e) {
                    LOGGER.error("PreOnBrdImportPlugin:", e);
                }
            }
        }
    }

    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
        // The proxy is created from the interface and its fully qualified name. The whole event
        // goes to validateData, and the lambda returns null because its result is not used.
        HRPluginProxy<IPreOnbrdService> hrPluginProxy = HRPlugInProxyFactory.create(null,
                IPreOnbrdService.class, "kd.sdk.hr.hom.business.onbrd.IPreOnbrdService", null);
        hrPluginProxy.callReplace(hrPlugin -> {
            hrPlugin.validateData(args);
            return null;
        });
    }

    @Override
    public void beforeBackFillData(BeforeBackFillDataEventArgs args) {
        HREntryImportPlugin.super.beforeBackFillData(args);
        try {
            List<ImportBillData> rowData = args.getRowData();
            // One number is generated per row up front, and a counter walks through them, so row i
            // always uses numbers[i] whether it needs it or not. Example: with three rows where
            // row 1 already has a pbillno, rows 0 and 2 get numbers[0] and numbers[2].
            List<String> numbers = PreOnBrdHelper.generateBillNo(rowData.size());
            AtomicInteger index = new AtomicInteger();
            List<Object> fillpbillnos = new ArrayList<>();
            for (ImportBillData rowDatum : rowData) {
                JSONObject entity = rowDatum.getData().getJSONObject("entryentity");
                String pbillno = entity.getString("pbillno");
                String generateBillNo = numbers.get(index.getAndIncrement());
                // Only rows with an empty pbillno are filled. Each generated number is put in the
                // page cache under candidatenumber plus the number, and is also added to
                // fillpbillnos.
                if (HRStringUtils.isEmpty(pbillno) && generateBillNo != null) {
                    entity.put("pbillno", generateBillNo);
                    fillpbillnos.add(generateBillNo);
                    args.getFormView().getPageCache().put("candidatenumber" + generateBillNo, generateBillNo);
                    args.getFormView().getPageCache().saveChanges();
                }
            }
            // This is the handoff to afterBackFillData, which only fills in rows whose pbillno is
            // in this list. If an exception occurs earlier in this method, the list is never
            // stored.
            args.getCustomParams().put("fillpbillnos", fillpbillnos);
        } catch (Exception e) {
            LOGGER.error("beforeBackFillData error", e);
        }

    }

    public void afterBackFillData(AfterBackFillDataEventArgs args) {
        try {
            IDataModel model = args.getFormView().getModel();
            DynamicObjectCollection entryEntity = args.getDataModel().getEntryEntity("entryentity");
            // Rows whose numbers the user typed in are left out of all the automatic filling
            // below.
            List<String> fillpbillnos = (List<String>) args.getCustomParams().get("fillpbillnos");
            List<DynamicObject> fillEntryEntities = entryEntity.stream()
                    .filter(entryRow -> fillpbillnos.contains(entryRow.getString("pbillno"))).collect(Collectors.toList());

            boolean businessValue = Boolean.parseBoolean(IDevParamConfigService.getInstance().queryBusinessValueByBusinessKey(DEV_CONFIG_BUSINESS_KEY));
            // Distinct non-zero org and job ids are collected first, so each domain service is
            // called once for the whole batch rather than once per row.
            Set<Long> orgIds = Sets.newHashSetWithExpectedSize(fillEntryEntities.size());
            Set<Long> jobIds = Sets.newHashSetWithExpectedSize(fillEntryEntities.size());
            for (DynamicObject entryDy : fillEntryEntities) {
                long orgId = entryDy.getLong("aadminorg.id");
                if (orgId != 0L) {
                    orgIds.add(orgId);
                }
                long jobId = entryDy.getLong("ajob.id");
                if (jobId != 0L) {
                    jobIds.add(jobId);
                }
            }
            Map<Long, Long> orgCompanyMap = IBaseDataDomainService.getInstance().getCompanyMapWithAdminorgByRPC(Lists.newArrayList(orgIds));
            Map<Long, Map<String, Object>> jobRelationInfoMap = IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobIds(Lists.newArrayList(jobIds));
            fillEntryEntities.forEach(entryRow -> {
                DynamicObject adminOrgDy = entryRow.getDynamicObject("aadminorg");
                if (HOMObjectUtils.isNotEmpty(adminOrgDy)) {
                    Long adminOrgId = adminOrgDy.getLong("id");
                    // Company comes from the org-to-company map; an org that has no mapping gets
                    // 0.
                    model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("acompany"), entryRow, orgCompanyMap.getOrDefault(adminOrgId, 0L));
                }
                DynamicObject ajob = entryRow.getDynamicObject("ajob");
                // A job without level/grade relation info skips only this block; the row's
                // change-action conversion further down still runs.
                Map<String, Object> jobRelationInfo = ObjectUtils.isEmpty(ajob) ? null : jobRelationInfoMap.get(ajob.getLong("id"));
                if (ObjectUtils.isNotEmpty(jobRelationInfo)) {
                    Object joblevelscm = jobRelationInfo.get(PreOnBrdBillEdit.JOBLEVEL_SCMID);
                    Object jobgradescm = jobRelationInfo.get(PreOnBrdBillEdit.JOBGRADE_SCMID);
                    // 设置前端职务 的 joblevelscm、jobgradescm、
                    if (ObjectUtils.isEmpty(entryRow.get("joblevelscm"))) {
                        model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("joblevelscm"), entryRow, joblevelscm);
                    }
                    if (ObjectUtils.isEmpty(entryRow.get("jobgradescm"))) {
                        model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("jobgradescm"), entryRow, jobgradescm);
                    }

                    List<DynamicObject> jobLevelInfos = (List<DynamicObject>) jobRelationInfo.get(PreOnBrdBillEdit.JOBLEVEL_RANGES);
                    List<DynamicObject> jobGradeInfos = (List<DynamicObject>) jobRelationInfo.get(PreOnBrdBillEdit.JOBGRADE_RANGES);

                    // A job level is filled only when the row has none, the job has a level
                    // scheme, and exactly one level is in range. With two or more candidates the
                    // field is left empty; jobgrade follows the same rule.
                    if (ObjectUtils.isEmpty(entryRow.get("joblevel")) && joblevelscm != null && CollectionUtils.isNotEmpty(jobLevelInfos) && jobLevelInfos.size() == 1) {
                        model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("joblevel"), entryRow, jobLevelInfos.get(0).get("id"));
                    }

                    if (ObjectUtils.isEmpty(entryRow.get("jobgrade")) && jobgradescm != null && CollectionUtils.isNotEmpty(jobGradeInfos) && jobGradeInfos.size() == 1) {
                        model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("jobgrade"), entryRow, jobGradeInfos.get(0).get("id"));
                    }

                }

                // 异动事件处理
                Long transferAffActionId = getTransferAffActionId(entryRow.getDynamicObject("paffaction"), businessValue);
                model.setItemValueByID(entryRow.getDataEntityType().getProperties().get("paffaction"), entryRow, transferAffActionId);
            });
            // The entryentity view is refreshed once, after all rows, so it shows the values set
            // through the model.
            args.getFormView().updateView("entryentity");
        } catch (Exception e) {
            // An exception in any row ends the whole pass; rows processed before it keep the
            // values already set.
            LOGGER.error("afterBackFillData error", e);
        }

    }

    /**
     * 转换异动事件
     * 转换过程中，如果设置仅显示新异动体系，且导入的为旧，传过来后解析成对应的新异动事件
     * 如果设置仅显示新异动体系，且导入的为新，则直接传入异动事件id
     * 如果设置仅显示旧异动体系，且导入的为旧，则直接传入异动事件id
     * 如果设置仅显示旧异动体系，且导入的为新，传过来后解析成对应的旧异动事件
     */
    public Long getTransferAffActionId(DynamicObject affActionDy, Boolean businessValue) {
        if (HRObjectUtils.isEmpty(affActionDy)) {
            return null;
        }
        long affActionId = affActionDy.getLong("id");
        boolean isnewchgaction = affActionDy.getBoolean(ISNEWCHGACTION);
        boolean issyspreset = affActionDy.getBoolean("issyspreset");

        // 仅新或仅旧异动体系和导入模板异动事件类型一致，直接返回异动事件id
        if (businessValue == isnewchgaction) {
            return affActionId;
        }

        // 不一致时，非系统预置事件不处理
        if (!issyspreset) {
            return affActionId;
        }

        // 如果设置仅显示新异动体系，且导入的为旧，传过来后解析成对应的新异动事件
        // 如果设置仅显示旧异动体系，且导入的为新，传过来后解析成对应的旧异动事件
        return Boolean.TRUE.equals(businessValue) ? HomHpfsAffActionUtils.getNewAffActionId(affActionId) : HomHpfsAffActionUtils.getOldAffActionId(affActionId);
    }

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        HREntryImportPlugin.super.beforeCreateHeaderColumn(args);
        // Only the current template type is reshaped; every other type keeps the framework's
        // headers.
        if (!"current".equals(args.getTplType())) {
            return;
        }
        List<KeyValue> headerWriterFormats = args.getHeaderWriterFormats();
        handlePreOnbrdColumn(headerWriterFormats);
        // Order matters. handlePreOnbrdColumn shifts header seq values first, getLinkedHashMap then
        // filters fields, adds columns and numbers all fields, and resetAllFieldSeq applies those
        // numbers.
        Map<KeyValue, Integer> linkedHashMap = getLinkedHashMap(headerWriterFormats);
        resetAllFieldSeq(headerWriterFormats, linkedHashMap);
    }

    private void handlePreOnbrdColumn(List<KeyValue> headerWriterFormats) {
        List<String> removeHeadColumn = new ArrayList<String>();
        removeHeadColumn.add("phone");
        removeHeadColumn.add("onbrd");
        HRPluginProxy<IPreOnbrdService> hrPluginProxy = HRPlugInProxyFactory.create(null,
                IPreOnbrdService.class, "kd.sdk.hr.hom.business.onbrd.IPreOnbrdService", null);
        hrPluginProxy.callReplace(hrPlugin -> {
            // The list holding phone and onbrd is handed to the extension point; this method
            // itself only removes the entryentity_id header.
            hrPlugin.preOnbrdTemplateVisibleColumn(removeHeadColumn);
            return null;
        });
        headerWriterFormats.removeIf(keyValue -> ENTRYENTITY_ID.equals(keyValue.key));
        headerWriterFormats.forEach(headerWriterFormat -> {
            // Every remaining header's seq goes down by one. Example: headers at seq 1, 2 and 3,
            // with entryentity_id at 1, leave two headers now at 1 and 2.
            headerWriterFormat.seq--;
        });
    }

    private void resetAllFieldSeq(List<KeyValue> headerWriterFormats, Map<KeyValue, Integer> linkedHashMap) {
        // 处理后重新处理 fieldset 和 fieldkeyValue 的seq
        for (KeyValue headerWriterFormat : headerWriterFormats) {
            // Each header's value is a KeyValue whose value is its list of field columns. Every
            // field gets its global position from the map, and the header takes the smallest one;
            // fields numbered 5, 3 and 4 give the header seq 3. Each header must keep at least one
            // field, or get(0) throws.
            List<KeyValue> fieldKeyValueList = (List<KeyValue>) ((KeyValue) headerWriterFormat.value).value;
            for (KeyValue value : fieldKeyValueList) {
                value.seq = linkedHashMap.get(value);
            }
            fieldKeyValueList = fieldKeyValueList.stream().sorted(Comparator.comparing(e -> e.seq)).collect(Collectors.toList());
            headerWriterFormat.seq = fieldKeyValueList.get(0).seq;
        }
    }

    /**
     * The same field lists are filtered and extended here in place, so resetAllFieldSeq later
     * finds each of their fields as a key of the map.
     */
    private static Map<KeyValue, Integer> getLinkedHashMap(List<KeyValue> headerWriterFormats) {
        // 处理完成后 对 fieldset 和 fieldkeyValue 的seq 重新赋值
        Map<KeyValue, Integer> linkedHashMap = new LinkedHashMap<>();
        // 对 fieldkeyValue 重新排序
        Integer seq = 0;
        // seq runs across all headers, so numbering is global. Example: headers with 3 and 2
        // fields give 0, 1, 2 and then 3, 4.
        for (KeyValue headerWriterFormat : headerWriterFormats) {
            List<KeyValue> fieldKeyValueList = (List<KeyValue>) ((KeyValue) headerWriterFormat.value).value;
            // Removes the fields listed in PRE_IMPORT_TPL_NOT_CONTAIN_FIELD from every header;
            // only baseinfogroupap gets locationcode, phonecode, peremail and nationality added
            // back in the next call.
            fieldKeyValueList.removeIf(field -> PRE_IMPORT_TPL_NOT_CONTAIN_FIELD.contains(field.key));
            addPhoneKeyValue(headerWriterFormat, fieldKeyValueList);
            // Fields are ordered by their current seq. The added columns get n+1 to n+4, where n
            // is the field count after removal, so where they land depends on how those values
            // compare with the existing seq values.
            fieldKeyValueList = fieldKeyValueList.stream().sorted(Comparator.comparing(e -> e.seq)).collect(Collectors.toList());
            for (KeyValue keyValue : fieldKeyValueList) {
                linkedHashMap.put(keyValue, seq);
                seq++;
            }
        }
        return linkedHashMap;
    }

    private static void addPhoneKeyValue(KeyValue headerWriterFormat, List<KeyValue> fieldKeyValueList) {
        // Only the baseinfogroupap header gains columns. All four have column width 0, and the two
        // labels starting with * go with setMustInput(true).
        if ("baseinfogroupap".equals(headerWriterFormat.key)) {
            //区位码
            FieldHeaderWriterFormat locationCodeHeaderWriterFormat = new FieldHeaderWriterFormat();
            locationCodeHeaderWriterFormat.setColWidth(0);
            locationCodeHeaderWriterFormat.setMustInput(true);
            KeyValue locationCode = new KeyValue("locationcode",
                    ResManager.loadKDString("*区位码", "PreOnBrdImportPlugin_0", "hr-hom-formplugin"),
                    new FieldHeaderWriterFormat[]{locationCodeHeaderWriterFormat}, fieldKeyValueList.size() + 1);
            fieldKeyValueList.add(locationCode);
            // 联系电话
            FieldHeaderWriterFormat phoneCodeHeaderWriterFormat = new FieldHeaderWriterFormat();
            phoneCodeHeaderWriterFormat.setColWidth(0);
            phoneCodeHeaderWriterFormat.setMustInput(true);
            KeyValue phoneCode = new KeyValue("phonecode",
                    ResManager.loadKDString("*联系电话", "PreOnBrdImportPlugin_1", "hr-hom-formplugin"),
                    new FieldHeaderWriterFormat[]{phoneCodeHeaderWriterFormat}, fieldKeyValueList.size() + 1);
            fieldKeyValueList.add(phoneCode);
            // 邮箱
            FieldHeaderWriterFormat mailHeaderWriterFormat = new FieldHeaderWriterFormat();
            mailHeaderWriterFormat.setColWidth(0);
            mailHeaderWriterFormat.setMustInput(false);
            KeyValue perEmail = new KeyValue("peremail",
                    ResManager.loadKDString("邮箱", "PreOnBrdImportPlugin_2", "hr-hom-formplugin"),
                    new FieldHeaderWriterFormat[]{mailHeaderWriterFormat}, fieldKeyValueList.size() + 1);
            fieldKeyValueList.add(perEmail);

            // 新增导入字段列:国籍
            FieldHeaderWriterFormat nationalityHeaderWriterFormat = new FieldHeaderWriterFormat();
            nationalityHeaderWriterFormat.setColWidth(0);
            nationalityHeaderWriterFormat.setMustInput(false);
            KeyValue nationality = new KeyValue("nationality",
            ResManager.loadKDString("国籍", "PreOnBrdImportPlugin_3", "hr-hom-formplugin"),
                    new FieldHeaderWriterFormat[]{nationalityHeaderWriterFormat}, fieldKeyValueList.size() + 1);
            fieldKeyValueList.add(nationality);
        }
    }

    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        HREntryImportPlugin.super.beforeInitValidator(args);
        IDataModel model = args.getFormView().getModel();
        String billno = model.getDataEntity().getString("billno");
        // The form's billno is passed to a new PreOnBrdValidateHandler, which is registered as the
        // custom validator each time validators are initialized.
        args.setValidator(EntryValidatorEnum.CUSTOM_VALIDATOR, new PreOnBrdValidateHandler(billno));
    }

}

/*
 * Hooks each stage of a multi-sheet import of onboarding bills and their attached candidate
 * entities. Reference-data lookups and F7 matches are narrowed first. A BEFORE validator then
 * checks onboarding rows and creates the candidate records they name, and an AFTER validator maps
 * each entity to its sheet and each candidate id to its row. These maps, the ImportLog and the set
 * of failed candidate ids travel between hooks in the event args' custom params, so the validator
 * callbacks must run before beforeCallOperation and afterCallOperation read them. Whenever a
 * candidate fails on any sheet, deleteAllByCandidateIds removes the records this import created
 * for it and reports the failure on the earlier sheets.
 */
package kd.hr.hom.formplugin.web.personmange.imports;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.imp.MultiEntityRowData;
import kd.hr.hom.business.application.impl.rule.HcfBankValidator;
import kd.hr.hom.business.application.impl.rule.HcfContactValidator;
import kd.hr.hom.business.application.impl.rule.HcfEduExpValidator;
import kd.hr.hom.business.application.impl.rule.HcfFamilyValidator;
import kd.hr.hom.business.application.impl.rule.HcfLgabilityValidator;
import kd.hr.hom.business.application.impl.rule.HcfMultiRowCommonValidator;
import kd.hr.hom.business.application.impl.rule.OnbrdMultiImportValidator;
import kd.hr.hom.business.application.rule.IMultiImportValidatorService;
import kd.hr.hom.business.application.rule.IOnbrdImportCacheService;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.business.domain.service.impl.hcf.HcfDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.constant.MultiEntityImportConstants;
import kd.hr.hom.common.entity.DataDiv;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.dto.ImportRowErrorLog;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterCallOperationEventArgs;
import kd.hr.impt.common.plugin.AfterF7MatchedEventArgs;
import kd.hr.impt.common.plugin.AfterImportCompleteArgs;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.AfterQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeInitValidatorEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;

public class OnbrdHRImportPlugin implements HRImportPlugin {

    private static final Log LOGGER = LogFactory.getLog(OnbrdHRImportPlugin.class);
    /**
     * Keyed by the entity number, which is also the type name of each DynamicObject about to be
     * saved. beforeCallOperation runs business validation only for entities listed here, and any
     * other entity passes that step unchecked. The map is static, so each validator instance is
     * shared by every import. The two keys mapped to HcfMultiRowCommonValidator each get their own
     * instance.
     */
    private static final Map<String, IMultiImportValidatorService> IMPORT_VALIDATOR_MAP =
            ImmutableMap.<String, IMultiImportValidatorService>builder()
                    .put("hom_personwaitstart", new OnbrdMultiImportValidator())
                    .put("hcf_caneduexp", new HcfEduExpValidator())
                    .put("hcf_cancontact_ext", new HcfContactValidator())
                    .put("hcf_canfamily_ext", new HcfFamilyValidator())
                    .put("hcf_canbankcard", new HcfBankValidator())
                    .put("hcf_canlgability", new HcfLgabilityValidator())
                    .put("hcf_canprework", new HcfMultiRowCommonValidator())
                    .put("hcf_rsmpatinv", new HcfMultiRowCommonValidator())
                    .build();

    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
    }

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        args.setEnableSequenceInstore(true);
    }

    /**
     * Replaces lookup filters only for employee groups, change actions, job levels and job grades.
     * Other base data keeps the framework's filters because setFilters is never called for it. The
     * framework may pass source conditions, one map per row with a "val" map of field to value.
     * For the first two types these are OR-combined by getSourceQFilter and added as a second
     * array entry beside the fixed restriction.
     */
    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        List<Map<String, Object>> sourceCondition = args.getSourceCondition();
        String baseDataName = args.getBaseDataName();
        if("hbss_empgroup".equals(baseDataName)) {
            // 人员组导入查询时根据业务字段过滤
            DynamicObject bussinessfield = IBaseDataDomainService.getInstance().getBaseDataInfoById("hbss_bussinessfield", BaseDataIdConstants.HBSS_BUSSINESSFIELD_103010, "id");
            // A missing business field record returns without calling setFilters, so employee
            // groups are then queried with the default filters.
            if (bussinessfield == null){
                return;
            }
            QFilter qFilter = new QFilter("bussinessfield", "=", bussinessfield.getLong("id"));
            // Example: rows with val {number:"A"} and {number:"B"} give the filters
            // [bussinessfield = id, number="A" OR number="B"].
            if (sourceCondition != null && sourceCondition.size() > 0) {
                args.setFilters(new QFilter[]{qFilter, getSourceQFilter(sourceCondition)});
            } else {
                args.setFilters(new QFilter[] {qFilter});
            }
        }
        if ("hpfs_chgaction".equals(baseDataName)) {
            /** 获取版本隔离配置值 **/
            boolean businessValue = false;
            // The dev parameter config decides which family of change actions is offered. A
            // missing config record leaves businessValue false and selects the id-list path.
            DynamicObject dynamicObject = DevParamConfigRepository.queryConfigByBusinessKey("hom_onbrd_hpfs_new");
            if(dynamicObject != null){
                businessValue = dynamicObject.getBoolean("businessvalue");
            }
            QFilter qFilter;
            // When the flag is true, actions are chosen by their bill source entry hom_onbrdinfo.
            // Otherwise they are chosen by the id list from getChgActionIdsByHomMetadata.
            if(businessValue){
                qFilter = new QFilter("mulbillsource.fbasedataid", "=", "hom_onbrdinfo");
            }else{
                List<Long> chgeventKeys = IBaseDataDomainService.getInstance().getChgActionIdsByHomMetadata();
                qFilter = new QFilter("id", "in", chgeventKeys);
            }
            // isnewchgaction must agree with the same flag, so the two action families never mix.
            // Both paths also require enabled records in status C.
            qFilter.and(new QFilter("isnewchgaction", "=", businessValue?"1":"0"));
            qFilter.and(new QFilter("enable", "=", "1"));
            qFilter.and(new QFilter("status", "=", "C"));
            if (sourceCondition != null && sourceCondition.size() > 0) {
                args.setFilters(new QFilter[]{qFilter, getSourceQFilter(sourceCondition)});
            } else {
                args.setFilters(new QFilter[]{qFilter});
            }

        }
        // Levels and grades are re-filtered per row so that a number is matched only inside the
        // scheme chosen on that row.
        if ("hbjm_joblevelhr".equals(baseDataName)) {
            rebuildQFilter(args, sourceCondition, "joblevelscm", "joblevelscm.number");
        }

        if ("hbjm_jobgradehr".equals(baseDataName)) {
            rebuildQFilter(args, sourceCondition, "jobgradescm", "jobgradescm.number");
        }
    }

    /**
     * ANDs every val entry within one condition, then ORs the conditions. Example:
     * [{val:{number:"01",name:"X"}}, {val:{number:"02"}}] gives (number="01" AND name="X") OR
     * number="02". The first condition's filter becomes the accumulator, and or() mutates it. An
     * empty list returns null, but both callers invoke this only when the list is non-empty.
     */
    private QFilter getSourceQFilter(List<Map<String, Object>> sourceCondition) {
        QFilter qFilter = null;
        for (Map<String, Object> map : sourceCondition) {
            Map<String, Object> valMap = (Map<String, Object>) map.get("val");
            QFilter qFilterTemp = null;
            for (Map.Entry<String, Object> entry : valMap.entrySet()) {
                if (qFilterTemp == null) {
                    qFilterTemp = new QFilter(entry.getKey(), "=", entry.getValue());
                } else {
                    qFilterTemp.and(entry.getKey(), "=", entry.getValue());
                }
            }
            if (qFilter == null) {
                qFilter = qFilterTemp;
            } else {
                qFilter.or(qFilterTemp);
            }
        }
        return qFilter;
    }

    /**
     * 重建过滤条件
     */
    private void rebuildQFilter(BeforeQueryRefBdEventArgs args, List<Map<String, Object>> sourceCondition, String key, String filterKey) {
        // Builds the same per-condition AND and OR-between-conditions filter as getSourceQFilter.
        // In addition, each condition carries its row's ImportBillData under "data", and the
        // scheme under key in that row's main entity JSON narrows the condition by filterKey.
        // Example: val {number:"L1"} with joblevelscm {number:"S1"} gives number="L1" AND
        // joblevelscm.number="S1". The single combined filter replaces all filters. Without source
        // conditions, nothing is set.
        if (sourceCondition != null && sourceCondition.size() > 0) {
            QFilter qFilter = null;
            for (Map<String, Object> map : sourceCondition) {
                ImportBillData importBillData = (ImportBillData) map.get("data");
                Map<String, Object> valMap = (Map<String, Object>) map.get("val");
                QFilter qFilterTemp = null;
                for (Map.Entry<String, Object> entry : valMap.entrySet()) {
                    if (qFilterTemp == null) {
                        qFilterTemp = new QFilter(entry.getKey(), "=", entry.getValue());
                    } else {
                        qFilterTemp.and(entry.getKey(), "=", entry.getValue());
                    }
                }
                Object scheme = importBillData.getData().getJSONObject(importBillData.getMainEntityId()).get(key);
                // A scheme that is not a JSONObject adds no scheme constraint to that row's
                // condition.
                if (scheme instanceof JSONObject && qFilterTemp != null) {
                    qFilterTemp.and(new QFilter(filterKey, "=", ((JSONObject) scheme).getString("number")));
                }
                if (qFilter == null) {
                    qFilter = qFilterTemp;
                } else {
                    qFilter.or(qFilterTemp);
                }

            }
            args.setFilters(new QFilter[]{qFilter});
        }
    }

    /**
     * Post-filters looked-up reference data. Outside an import call, candidate lookups are
     * cleared, so hcf_candidate F7 data is only returned during import. For job levels, job grades
     * and admin orgs, only current-version records are kept. The containsProperty check looks at
     * the first record only, so it assumes every record has the same properties.
     */
    @Override
    public void afterQueryRefBd(AfterQueryRefBdEventArgs args) {
        if (!args.isImportInvoke()) {
            // 非导入调用时，候选人F7数据置空
            if ("hcf_candidate".equals(args.getBaseDataName())) {
                args.setDatas(null);
            }
        }

        if ("hbjm_joblevelhr".equals(args.getBaseDataName())
                && HRArrayUtils.isNotEmpty(args.getDatas())
                && args.getDatas()[0].containsProperty("joblevelscm")) {
            // Example: three level records with one number, of which only the one under the
            // current scheme version is current, leave one record.
            args.setDatas(Arrays.stream(args.getDatas())
                    .filter(dy -> dy.getBoolean("joblevelscm.iscurrentversion"))
                    .collect(Collectors.toList()).toArray(new DynamicObject[0]));
        }

        if ("hbjm_jobgradehr".equals(args.getBaseDataName())
                && HRArrayUtils.isNotEmpty(args.getDatas())
                && args.getDatas()[0].containsProperty("jobgradescm")) {
            args.setDatas(Arrays.stream(args.getDatas())
                    .filter(dy -> dy.getBoolean("jobgradescm.iscurrentversion"))
                    .collect(Collectors.toList()).toArray(new DynamicObject[0]));
        }

        // 行政组织只保留当前版本
        if ("haos_adminorghr".equals(args.getBaseDataName())
                && HRArrayUtils.isNotEmpty(args.getDatas())
                && args.getDatas()[0].containsProperty("iscurrentversion")) {
            args.setDatas(Arrays.stream(args.getDatas())
                    .filter(dy -> dy.getBoolean("iscurrentversion"))
                    .collect(Collectors.toList()).toArray(new DynamicObject[0]));
        }
    }

    /**
     * Creates the per-import maps that both validators share. Each map is taken from custom params
     * when present, otherwise a new one is made. The handlers capture these local references and
     * write them back, so later hooks read the same instances. candidateMap maps candidate number
     * to (start row, name). invalidCandidateIds maps entity to candidate ids with row errors.
     * entityToCandidateMap maps entity to candidate id to start row.
     */
    @Override
    public void beforeInitValidator(BeforeInitValidatorEventArgs args) {
        // <候选人编号, <行号,姓名>>
        Map<String, Tuple<Integer, String>> candidateMap = (Map<String, Tuple<Integer, String>>) args.getCustomParams().getOrDefault("candidateMap", Maps.newHashMap());
        // 无效候选人ids<实体,候选人单据当前实体有异常的id>
        Map<String, Set<Long>> invalidCandidateIds = (Map<String, Set<Long>>) args.getCustomParams().getOrDefault("invalidCandidateIds", Maps.newHashMap());
        // {实体编号:sheet}
        Map<String, String> entityToSheetName = (Map<String, String>) args.getCustomParams().getOrDefault("entityToSheetName", Maps.newHashMap());
        // <实体编号,Map<候选人Id,当前行号>>
        Map<String, Map<Long, Integer>> entityToCandidateMap = (Map<String, Map<Long, Integer>>) args.getCustomParams().getOrDefault("entityToCandidateMap", Maps.newHashMap());

        // This handler creates the candidate records named on the onboarding sheet and caches
        // their ids. deleteAllByCandidateIds later relies on that cache to delete only candidates
        // created by this import.
        args.setValidator(ValidatorEnum.EXISTS_VALIDATOR, new AbstractValidateHandler() {

            @Override
            public ValidatorOrderEnum setValidatorRole() {
                return ValidatorOrderEnum.BEFORE;
            }

            @Override
            public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
                // The ImportLog is stored so that beforeCallOperation, afterCallOperation and
                // afterImportComplete can write row messages. putIfAbsent keeps the first log if
                // validate runs again.
                args.getCustomParams().putIfAbsent("importLog", importLog);

                // Only rows carrying a hom_personwaitstart object are checked here.
                List<ImportBillData> onbrdBillRowdatas = billDataList.stream().filter(billData -> billData.getData().containsKey("hom_personwaitstart"))
                        .collect(Collectors.toList());
                // 入调职单校验
                onbrdValidate(onbrdBillRowdatas, importLog);

                // Because the same map instance is written back, numbers from an earlier call stay
                // in it. A repeat in a later call is therefore also reported as a duplicate.
                args.getCustomParams().put("candidateMap", candidateMap);
            }


            /**
             * 入调职单校验
             */
            private void onbrdValidate(List<ImportBillData> importBillDataList, ImportLog importLog) {
                // Checks the probation and cadre rules on each row. A row failing either check is
                // logged and gets no candidate. Passing rows register their candidate number and
                // name in candidateMap, where the first row wins. After the loop, candidates not
                // yet in the database are built, saved in one batch, and their ids are cached.
                if (CollectionUtils.isEmpty(importBillDataList)) {
                    return;
                }
                // Every row here comes from the onboarding sheet, so the first row's sheet name is
                // used for the database-duplicate messages.
                String sheetName = importBillDataList.get(0).getSheetName();
                importBillDataList.forEach(rowdata -> {
                    boolean valid = true;
                    JSONObject onbrdBillJson = rowdata.getData().getJSONObject("hom_personwaitstart");
                    // 是否试用期处理
                    String probationTime = onbrdBillJson.getString("probationtime");
                    String isProbation = onbrdBillJson.getString("isprobation");
                    String perprobationtime = onbrdBillJson.getString("perprobationtime");

                    // Boolean.parseBoolean is true only for the text "true" in any letter case. In
                    // that case both probationtime and perprobationtime must be filled. Example:
                    // isprobation "true", probationtime "3" and an empty perprobationtime log the
                    // error.
                    if (Boolean.parseBoolean(isProbation)
                            && (HRStringUtils.isEmpty(probationTime) || HRStringUtils.isEmpty(perprobationtime))) {
                        importLog.writeRowLog(rowdata.getSheetName(),
                                rowdata.getStartIndex(),
                                rowdata.getEndIndex(),
                                ResManager.loadKDString("是否试用期为“是”时，必须填写试用期和试用期限单位。",
                                        "OnbrdImportValidator_4", "hr-hom-business"));
                        valid = false;
                    }

                    // 干部信息校验
                    boolean isCadre = Boolean.TRUE.equals(onbrdBillJson.getBoolean("iscadre"));
                    JSONObject cadreType = onbrdBillJson.getJSONObject("cadretype");
                    String appDispatchNum = onbrdBillJson.getString("appdispatchnum");
                    DataDiv<Object> dataDiv =
                            IOnbrdBillDomainService.getInstance().validateImportCadreInfo(isCadre,
                                    cadreType, appDispatchNum);
                    if (!HRCollUtil.isEmpty(dataDiv.getErrMsgs())){
                        for (String errMsg : dataDiv.getErrMsgs()) {
                            importLog.writeRowLog(rowdata.getSheetName(),
                                    rowdata.getStartIndex(),
                                    rowdata.getEndIndex(),
                                    errMsg);
                        }
                        valid = false;
                    }

                    // A failed row skips candidate registration, so no candidate is created for
                    // it.
                    if (!valid) {
                        return;
                    }
                    // 候选人处理
                    Object candidateJson = onbrdBillJson.get("candidate");
                    if (candidateJson == null || "##".equals(candidateJson)){
                        // 无候选人编号，姓名，跳过处理
                        return;
                    }
                    String candidateNum;
                    String candidateName;
                    // A matched candidate arrives as a JSONObject with number and name. Otherwise
                    // the text holds number and name joined by "##". Example: "C001##NameA" gives
                    // number C001 and name NameA, and "C001" gives number C001 and no name.
                    if (candidateJson instanceof JSONObject){
                        candidateNum = ((JSONObject) candidateJson).getString("number");
                        candidateName = ((JSONObject) candidateJson).getString("name");
                    }else{
                        String[] split = candidateJson.toString().split("##");
                        candidateNum = split[0];
                        candidateName = split.length > 1 ? split[1] : null;
                    }
                    // The first row with a number keeps its start row in the map. Later rows with
                    // that number get a duplicate message and are not added.
                    Tuple<Integer,String> recordFromExcel = candidateMap.get(candidateNum);
                    if (recordFromExcel != null) {
                        importLog.writeRowLog(rowdata.getSheetName(), rowdata.getStartIndex(), rowdata.getEndIndex(),
                                ResManager.loadKDString("候选人编号重复;", "OnbrdImportInitServiceImpl_1", "hr-hom-business"));
                    }else{
                        candidateMap.put(candidateNum, Tuple.create(rowdata.getStartIndex(), candidateName));
                    }
                });
                LOGGER.info("candidateMap from excel:" + JSONObject.toJSON(candidateMap));
                // 构建需要新增的候选人数据
                List<DynamicObject> candidateNewList = getCandidateNewList(candidateMap, sheetName, importLog);
                // 添加候选人数据
                if (!CollectionUtils.isEmpty(candidateNewList)) {
                    // saveCandidate returns the saved objects, and their ids are cached as this
                    // import's new candidates. Only ids in that cache can later be deleted.
                    Map<String, DynamicObject> saveResult = IHcfDataDomainService.getInstance().saveCandidate(candidateNewList.toArray(new DynamicObject[candidateNewList.size()]));
                    Set<Long> candidateIds = saveResult.values().stream().map(
                            candidate -> candidate.getLong("id")).collect(Collectors.toSet());
                    IOnbrdImportCacheService.getInstance().putNewCandidateIdsToCache(candidateIds);
                }
            }

            /**
             * 获取需要新增的候选人列表，已存在的候选人编号记录错误
             */
            private List<DynamicObject> getCandidateNewList(Map<String, Tuple<Integer, String>> candidateMap, String sheetName,
                                                            ImportLog importLogger) {
                // 候选人是否已存在
                QFilter qFilter = new QFilter("number", "in", candidateMap.keySet());
                // Queries existing candidates by all collected numbers. An existing number is
                // logged as a duplicate on the row stored in candidateMap. Each remaining number
                // becomes a new hcf_candidate holding only name and number. Example: map {C1, C2}
                // with C1 already stored logs C1 at its row and returns only C2.
                Map<String, DynamicObject> candidateFromDBMap = IHcfDataDomainService.getInstance().queryCandidate("number", new QFilter[]{qFilter});

                // 提交新增的候选人实体数据集合
                List<DynamicObject> candidateNewList = new ArrayList<>(candidateMap.size());
                for (Map.Entry<String, Tuple<Integer, String>> entry : candidateMap.entrySet()) {
                    String number = entry.getKey();
                    Tuple<Integer, String> recordTuple = entry.getValue();
                    if (!HRObjectUtils.isEmpty(candidateFromDBMap.get(number))) {
                        importLogger.writeRowLog(sheetName, recordTuple.item1, recordTuple.item1, ResManager.loadKDString("候选人编号重复;", "OnbrdImportInitServiceImpl_1", "hr-hom-business"));
                        continue;
                    } else {
                        DynamicObject candidateNew = new DynamicObject(MetadataServiceHelper.getDataEntityType("hcf_candidate"));
                        candidateNew.set("name", recordTuple.item2);
                        candidateNew.set("number", number);
                        candidateNewList.add(candidateNew);
                    }
                }
                if (candidateFromDBMap != null && !candidateFromDBMap.isEmpty()){
                    LOGGER.info("candidateFromDBMap:{}", JSONObject.toJSONString(candidateFromDBMap.keySet()));
                }
                return candidateNewList;
            }
        });
        // This handler turns row errors into candidate failures and cascades deletion. Its AFTER
        // role orders it relative to the framework's validation, opposite to the BEFORE handler
        // above.
        args.setValidator(ValidatorEnum.CUSTOM_VALIDATOR, new AbstractValidateHandler() {
            @Override
            public ValidatorOrderEnum setValidatorRole() {
                return ValidatorOrderEnum.AFTER;
            }

            @Override
            public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
                // Records entity to sheet for every row, and candidate id to start row for rows
                // whose candidate is a JSONObject. Then, for every sheet with row errors, the
                // candidate of each errored row is added to that entity's invalid set. Example: an
                // error on the education sheet at start row 5 for candidate 1001 gives
                // invalidCandidateIds {hcf_caneduexp: {1001}}.
                if (billDataList.size() == 0) {
                    return;
                }
                for (ImportBillData billData : billDataList) {
                    String mainEntityId = billData.getMainEntityId();
                    // 1.填充实体编号，sheet
                    entityToSheetName.put(mainEntityId, billData.getSheetName());

                    Object candidate = billData.getData().getJSONObject(mainEntityId).get("candidate");
                    if (candidate instanceof JSONObject) {
                        // 2.记录候选人id与行号
                        Map<Long, Integer> mapTemp = entityToCandidateMap.getOrDefault(mainEntityId, Maps.newHashMap());
                        Long id = ((JSONObject) candidate).getLong("id");
                        if (null != id) {
                            mapTemp.put(id, billData.getStartIndex());
                        }
                        entityToCandidateMap.put(mainEntityId, mapTemp);
                    }
                }
                // Errors are keyed by sheet name, then by row index, and are compared with each
                // bill's start index. Only an error recorded at a bill's start row ties its
                // candidate to the failure.
                ConcurrentHashMap<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> rowErrors = importLog.getRowErrors();
                Set<Long> allErrorCandidateIds = Sets.newHashSetWithExpectedSize(rowErrors.size());
                // sheet-》billdata
                Map<String, List<ImportBillData>> sheetToBillDatas = billDataList.stream().collect(Collectors.groupingBy(ImportBillData::getSheetName));
                for (Map.Entry<String, ConcurrentHashMap<Integer, ImportRowErrorLog>> entry : rowErrors.entrySet()) {
                    // 异常sheet
                    String sheetName = entry.getKey();
                    ConcurrentHashMap<Integer, ImportRowErrorLog> sheetRowErrors = entry.getValue();
                    // sheet下的数据
                    List<ImportBillData> importBillDataList = Optional.ofNullable(sheetToBillDatas.get(sheetName)).orElseGet(Collections::emptyList);
                    for (ImportBillData billData : importBillDataList) {
                        String mainEntityId = billData.getMainEntityId();
                        Object candidate = billData.getData().getJSONObject(mainEntityId).get("candidate");
                        if (sheetRowErrors.containsKey(billData.getStartIndex()) && candidate instanceof JSONObject) {
                            // The entity's set accumulates across sheets. Adding the whole set to
                            // allErrorCandidateIds each time only re-adds ids already present.
                            Set<Long> set = invalidCandidateIds.getOrDefault(mainEntityId, Sets.newHashSet());
                            set.add(((JSONObject) candidate).getLong("id"));
                            invalidCandidateIds.put(mainEntityId, set);
                            // 记录所有出现校验异常的候选人
                            allErrorCandidateIds.addAll(set);
                        }
                    }
                }
                // Writing the maps back under fixed keys lets beforeCallOperation and
                // afterCallOperation read what this call collected.
                args.getCustomParams().put("entityToSheetName", entityToSheetName);
                args.getCustomParams().put("invalidCandidateIds", invalidCandidateIds);
                args.getCustomParams().put("entityToCandidateMap", entityToCandidateMap);
                // Each entity's failed candidates are deleted now. Only ids created by this import
                // are affected.
                invalidCandidateIds.entrySet().forEach(entry -> deleteAllByCandidateIds(importLog, entityToCandidateMap, entry.getKey(), entityToSheetName, entry.getValue()));

                // 合并记录所有异常候选人
                Set<Long> allErrorCandidateIdsParam = (Set<Long>) args.getCustomParams().get("allErrorCandidateIds");
                if (allErrorCandidateIdsParam == null) {
                    args.getCustomParams().computeIfAbsent("allErrorCandidateIds", val -> allErrorCandidateIds);
                }else{
                    allErrorCandidateIdsParam.addAll(allErrorCandidateIds);
                    args.getCustomParams().computeIfAbsent("allErrorCandidateIds", val -> allErrorCandidateIdsParam);
                }
            }
        });
    }


    /**
     * 在执行导入前
     * 执行插件自定义校验
     * 剔除异常数据
     */
    @Override
    public void beforeCallOperation(BeforeCallOperationEventArgs args) {
        /** 用自定义的保存操作his_save替换掉默认的保存操作operation */
        Map<String, String> submitOPs = args.getSubmitOPs();
        // Runs before saving. Five attached entities are routed to the his_save operation, while
        // hcf_canbankcard and hcf_rsmpatinv keep their default operation. Deletions for the
        // invalid candidates recorded by the AFTER validator are applied again. Each entity's
        // business validator then runs on the objects about to be saved, its messages go to that
        // entity's sheet, and every object whose candidate failed here or in the AFTER validator is
        // dropped. The values read from custom params come from beforeInitValidator's handlers, so
        // those must have run.
        String opSave = "his_save";
        submitOPs.put("hcf_caneduexp", opSave);
        submitOPs.put("hcf_cancontact_ext", opSave);
        submitOPs.put("hcf_canfamily_ext", opSave);
        submitOPs.put("hcf_canlgability", opSave);
        submitOPs.put("hcf_canprework", opSave);

        ImportLog importLog = (ImportLog) args.getCustomParams().get("importLog");
        //  <实体id,Map<候选人id,行号>>
        Map<String, Map<Long, Integer>> entityToCandidateMap = (Map<String, Map<Long, Integer>>) args.getCustomParams().get("entityToCandidateMap");
        // {实体id：sheetName}
        Map<String, String> entityToSheetName = (Map<String, String>) args.getCustomParams().get("entityToSheetName");
        // 无效候选人ids<实体id,候选人单据当前实体有异常的id>
        Map<String, Set<Long>> invalidCandidateIds = (Map<String, Set<Long>>) args.getCustomParams().get("invalidCandidateIds");
        invalidCandidateIds.entrySet().forEach(entry -> deleteAllByCandidateIds(importLog, entityToCandidateMap, entry.getKey(), entityToSheetName, entry.getValue()));

        DynamicObject[] dynamicObjects = args.getDynamicObjects();
        // Holds the candidates failed by this method's business validators; with those the AFTER
        // validator recorded, they drive the removal below.
        Set<Long> allErrorCandidateIds = Sets.newHashSetWithExpectedSize(dynamicObjects.length);
        // <实体id，List<DO>>
        Map<String, List<DynamicObject>> entityToObjects = Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(dy -> dy.getDynamicObjectType().getName()));
        entityToObjects.forEach((key, value) -> {
            IMultiImportValidatorService importValidator = IMPORT_VALIDATOR_MAP.get(key);
            // <候选人id，行号>
            Map<Long, Integer> candidateIdToIndex = entityToCandidateMap.get(key);
            if (importValidator != null) {
                ImportLogger importLogger = new ImportLogger();

                List<MultiEntityRowData> rowDatas = value.stream()
                        .map(dynamicObject -> {
                            // Each object is wrapped as a "new"-mode row. Its rownum is its
                            // candidate's start row on this entity's sheet, so validator messages
                            // come back keyed by sheet row. One ImportLogger per entity collects
                            // them.
                            MultiEntityRowData multiEntityRowData = new MultiEntityRowData(null, null, "new",
                                    importLogger, null, null);
                            multiEntityRowData.setOpEntity(dynamicObject);
                            multiEntityRowData.setMainEntity(key);
                            multiEntityRowData.setRownum(candidateIdToIndex.get(dynamicObject.getLong("candidate.id")));
                            return multiEntityRowData;
                        })
                        .collect(Collectors.toList());
                if (rowDatas != null) {
                    rowDatas.remove(null);
                    importValidator.validate("new",rowDatas,importLogger);
                }
                // 存在业务校验错误时
                Map<Integer, List<ImportLogger.ImportLog>> logCache = importLogger.getLogCache();
                // An empty log cache means the entity passed. The return ends only this entity's
                // lambda.
                if (logCache == null || logCache.size() == 0) {
                    return;
                }
                // 异常发生的行
                for (Map.Entry<Integer, List<ImportLogger.ImportLog>> entry : logCache.entrySet()) {
                    // Each message is written on the entity's sheet with start and end both at the
                    // logged row.
                    entry.getValue().forEach(logTemp -> {
                        importLog.writeRowLog(String.valueOf(entityToSheetName.get(key)), entry.getKey(), entry.getKey(),
                                logTemp.msg);
                    });
                }
                Set<Integer> logIndex = logCache.keySet();
                // Maps failed rows back to candidates through the id-to-row map. Example: {1001→5,
                // 1002→9} with messages on row 9 gives {1002}.
                Set<Long> errorCandidateIds = candidateIdToIndex.entrySet().stream().filter(
                        entry -> logIndex.contains(entry.getValue())).map(Map.Entry::getKey).collect(Collectors.toSet());
                allErrorCandidateIds.addAll(errorCandidateIds);

                deleteAllByCandidateIds(importLog, entityToCandidateMap, key, entityToSheetName, errorCandidateIds);
            }
        });
        //移除异常数据
        invalidCandidateIds.values().forEach(allErrorCandidateIds::addAll);
        List<DynamicObject> result = Arrays.stream(dynamicObjects)
                .filter(dy -> !allErrorCandidateIds.contains(dy.getLong("candidate.id")))
                .collect(Collectors.toList());
        LOGGER.info("beforeCallOperation dynamicObjects size:{}", result.size());
        args.setDynamicObjects(result.toArray(new DynamicObject[0]));

        // 合并记录所有异常候选人
        Set<Long> allErrorCandidateIdsParam = (Set<Long>) args.getCustomParams().get("allErrorCandidateIds");
        if (allErrorCandidateIdsParam == null) {
            args.getCustomParams().computeIfAbsent("allErrorCandidateIds", val -> allErrorCandidateIds);
        } else{
            allErrorCandidateIdsParam.addAll(allErrorCandidateIds);
            args.getCustomParams().computeIfAbsent("allErrorCandidateIds", val -> allErrorCandidateIdsParam);
        }
    }

    @Override
    public void afterCallOperation(AfterCallOperationEventArgs args) {
        // After saving, collects the primary keys of objects named in the operation's validate
        // errors. These are mapped per entity to candidate ids, and deletion and sheet messages
        // cascade for those candidates. They are then merged into allErrorCandidateIds.
        Map<String, String> entityToSheetName = (Map<String, String>) args.getCustomParams().get("entityToSheetName");
        // <实体id,Map<候选人id,当前行号>>
        Map<String, Map<Long, Integer>> entityToCandidateMap = (Map<String, Map<Long, Integer>>) args.getCustomParams().get("entityToCandidateMap");
        ImportLog importLog = (ImportLog) args.getCustomParams().get("importLog");

        ValidateResultCollection validateResult = args.getResult().getValidateResult();
        List<ValidateResult> validateErrors = validateResult.getValidateErrors();

        // Holds the pkValue of every error info, compared below with each saved object's own
        // primary key.
        HashSet<Object> errorIds = Sets.newHashSetWithExpectedSize(validateErrors.size());
        for (ValidateResult error : validateErrors) {
            for (OperateErrorInfo operateErrorInfo : error.getAllErrorInfo()) {
                errorIds.add(operateErrorInfo.getPkValue());
            }
        }
        if (errorIds.size() > 0) {
            Map<String, List<DynamicObject>> entityToObjects = Arrays.stream(args.getDynamicObjects()).collect(
                    Collectors.groupingBy(dy -> dy.getDynamicObjectType().getName()));
            for (Map.Entry<String, List<DynamicObject>> entry : entityToObjects.entrySet()) {
                Set<Long> candidateIds = entry.getValue().stream()
                        .filter(dy -> errorIds.contains(dy.getPkValue()))
                        .map(dy2 -> dy2.getLong("candidate.id"))
                        .collect(Collectors.toSet());
                deleteAllByCandidateIds(importLog, entityToCandidateMap, entry.getKey(), entityToSheetName, candidateIds);

                // 合并记录所有异常候选人
                Set<Long> allErrorCandidateIdsParam = (Set<Long>) args.getCustomParams().get("allErrorCandidateIds");
                if (allErrorCandidateIdsParam == null) {
                    // With no stored set yet, this entity's candidateIds set itself is stored.
                    // Later entities in the loop then add into it.
                    args.getCustomParams().computeIfAbsent("allErrorCandidateIds", val -> candidateIds);
                } else{
                    allErrorCandidateIdsParam.addAll(candidateIds);
                    args.getCustomParams().computeIfAbsent("allErrorCandidateIds", val -> allErrorCandidateIdsParam);
                }
            }
        }
    }

    /**
     * 根据候选人ids移除导入数据，及向导入日志里添加错误信息
     */
    private void deleteAllByCandidateIds(ImportLog importLog, Map<String, Map<Long, Integer>> entityToCandidateMap,
                                         String entityNum, Map<String, String> entityToSheetName,
                                         Set<Long> candidateIds) {

        // Deletes only ids that are both given and cached as created by this import, so
        // pre-existing candidates are never deleted. For those ids it deletes every attached
        // entity in CANDIDATE_ATTACH_ENTITY, then the candidate, then the onboarding bills that
        // reference them. Messages then go out for the whole given set, but only when at least one
        // id was deleted. An empty set, an empty cache or no overlap returns without logging
        // anything.
        if (CollectionUtils.isEmpty(candidateIds)) {
            return;
        }
        LOGGER.info("candidateIds.size()：" + candidateIds.size() + ","+  JSONObject.toJSON(candidateIds));
        // 只删除本次导入新增的候选人
        List<Long> candidateIdSetCurrent = IOnbrdImportCacheService.getInstance().getCurrentNewCandidateIds();
        if (CollectionUtils.isEmpty(candidateIdSetCurrent)) {
            return;
        }
        Set<Long> candidateIdDeletes = candidateIds.stream().filter(
                c -> candidateIdSetCurrent.contains(c)).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(candidateIdDeletes)) {
            return;
        }
        LOGGER.info("candidateIdDeletes.size()：" + candidateIdDeletes.size() + "," + JSONObject.toJSON(
                candidateIdDeletes));
        // 删除异常候选人
        IHcfDataDomainService hcfDataDomainService = new HcfDataDomainService();
        // 删除新增的候选人相关信息
        List<Long> candidateIdList = new ArrayList<>(candidateIdDeletes);

        // Attached data is removed before the candidate and the onboarding bills that point to it.
        for (String entityName : MultiEntityImportConstants.CANDIDATE_ATTACH_ENTITY) {
            hcfDataDomainService.deleteHcfAttachedData(entityName, candidateIdList);
        }
        hcfDataDomainService.deleteByIds(candidateIdDeletes, "hcf_candidate");

        // 删除入调职单异常数据
        IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
        int deleteNumOnbrd = onbrdBillDomainService.deleteByCandidateIds(candidateIdDeletes);

        // 向前面的sheet添加报错信息
        showErrorMsgForPreSheet(importLog, entityToCandidateMap, entityNum, entityToSheetName,
                candidateIds);
        LOGGER.info("End deleteAllByCandidateIds {}, deleteNumOnbrd:{}", candidateIdDeletes.size(), deleteNumOnbrd);
    }

    /**
     * 在入职单及当前实体之前的sheet中写入保存失败的错误信息
     *
     * @param importLog                       导入日志
     * @param entityToCandidateMap            实体编号-候选人id-行号
     * @param entityNum                       通知的实体
     * @param entityToSheetName               实体编号-SheetName对应关系
     * @param candidateIds                    异常候选人ids
     */
    private void showErrorMsgForPreSheet(ImportLog importLog, Map<String, Map<Long, Integer>> entityToCandidateMap,
                                         String entityNum, Map<String, String> entityToSheetName, Collection<Long> candidateIds) {
        // Writes "<entity name> save failed" on the onboarding sheet row of each failed candidate,
        // then on the rows of every entity before entityNum in ENTITY_SHEET_SEQUENCE. Example: for
        // a sequence A, B, C and failing entity C, messages go to the onboarding sheet, A and B.
        // Nothing is written when the failing entity is the onboarding bill itself.
        LOGGER.info("entityNum:" + entityNum);
        if (HRStringUtils.equals(entityNum, "hom_personwaitstart")) {
            return;
        }
        LOGGER.info("Start showErrorMsgForPreSheet " + candidateIds.size());
        if (CollectionUtils.isEmpty(candidateIds)) {
            return;
        }
        LOGGER.info("candidateIds.size()：" + candidateIds.size() + "," + JSONObject.toJSON(candidateIds));
        String suffix = ResManager.loadKDString("信息保存失败，请检查数据是否正确。",
                "OnbrdMultiEntitiesImportPlugin_0", "hr-hom-formplugin");
        String errorMsg = new StringBuilder(HcfMultiRowCommonValidator.getEntityName(entityNum)).append(suffix).toString();

        Map<Long, Integer> onbrdCandidateIdToIndex = entityToCandidateMap.get("hom_personwaitstart");

        // 在入职单sheet显示保存异常
        candidateIds.stream().filter(onbrdCandidateIdToIndex::containsKey).forEach(
                id -> importLog.writeRowLog(entityToSheetName.get("hom_personwaitstart"),
                        onbrdCandidateIdToIndex.get(id),
                        onbrdCandidateIdToIndex.get(id),
                        errorMsg));

        // 遍历到操作实体时结束
        for (String entityNumTemp : MultiEntityImportConstants.ENTITY_SHEET_SEQUENCE) {
            if (HRStringUtils.equals(entityNumTemp, entityNum)) {
                break;
            }
            Map<Long, Integer> candidateIdToIndex = entityToCandidateMap.get(entityNumTemp);
            // An earlier entity with no recorded candidates is skipped; the entities after it in
            // the sequence still get the message.
            if (candidateIdToIndex == null) {
                continue;
            }
            candidateIds.stream().filter(candidateIdToIndex::containsKey).forEach(id -> {
                        importLog.writeRowLog(entityToSheetName.get(entityNumTemp),
                                candidateIdToIndex.get(id),
                                candidateIdToIndex.get(id),
                                errorMsg);
                    }
            );
        }
        LOGGER.info("End showErrorMsgForPreSheet");
    }

    /**
     * Cuts each error info after its first full-width colon followed by a space. Because substring
     * starts one past the colon, the space is kept. Example: "Sheet1： bad value" becomes " bad
     * value". ConcurrentHashMap allows replacing values during forEach.
     */
    @Override
    public void afterImportComplete(AfterImportCompleteArgs args) {
        // 去掉错误信息中冒号之前的前缀
        ImportLog importLog = (ImportLog) args.getCustomParams().get("importLog");
        ConcurrentHashMap<Integer, String> errorInfos = importLog.getErrorInfos();
        errorInfos.forEach((key, value) -> {
            if (value.contains("： ")) {
                importLog.getErrorInfos().put(key, value.substring(value.indexOf("： ") + 1));
            }
        });
    }

    /**
     * After the default matching, ajoblevel and ajobgrade matches are narrowed to the scheme
     * chosen on the row.
     */
    @Override
    public void afterF7Matched(AfterF7MatchedEventArgs args) {
        HRImportPlugin.super.afterF7Matched(args);
        String fieldId = args.getFieldId();
        if(HRStringUtils.equals(fieldId,"ajoblevel")){
            matchByScheme(args, "joblevelscm", "joblevelscm.number");
        }
        if(HRStringUtils.equals(fieldId,"ajobgrade")){
            matchByScheme(args, "jobgradescm", "jobgradescm.number");
        }
    }

    /**
     * Keeps matched records whose relFieldValue equals the row's scheme number. The narrowed list
     * replaces the matches only when exactly one remains. Example: three matches with one under S1
     * become that one, while two under S1, or none, leave all three. A missing scheme or an empty
     * match list returns unchanged.
     */
    private void matchByScheme(AfterF7MatchedEventArgs args, String relField, String relFieldValue){
        // 按关联方案编号过滤匹配到的数据
        Object schemeObj = args.getData().get(relField);
        List<DynamicObject> baseDataDys = args.getBaseDataDys();
        if (!(schemeObj instanceof JSONObject) || CollectionUtils.isEmpty(baseDataDys)) {
            return;
        }
        JSONObject scheme = (JSONObject) schemeObj;
        String scmNumber = scheme.getString("number");

        if (HRStringUtils.isEmpty(scmNumber)) {
            return;
        }
        List<DynamicObject> schemeDys = baseDataDys.stream().filter(dy ->
                HRStringUtils.equals(dy.getString(relFieldValue), scmNumber))
                .collect(Collectors.toList());
        // 只有一个数据时，才设置过滤
        if (schemeDys.size() == 1) {
            args.setBaseDataDys(schemeDys);
        }
    }
}

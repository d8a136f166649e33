/*
 * Turns pre-onboarding bill entries, or imported spreadsheet rows, into new hom_onbrdinfo records,
 * and checks those records before they are saved. Both builders give each record a pre-generated
 * id, copy fields across through the setValue overloads, which pair a source key with a target
 * key, and fill in fixed status and audit values. The validators then work on the built list. Each
 * returns an Optional holding a message with 1-based row numbers, or empty when nothing failed.
 * The person-existence check looks its results up by record id, so records must come from a
 * builder, or otherwise already have an id, before they are validated.
 */
package kd.hr.hom.formplugin.common;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.utils.PreOnbrdUtil;
import kd.hr.hom.business.application.utils.RuleCodeUtils;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdInfoInitService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdInfoInitService;
import kd.hr.hom.business.domain.service.preonbrd.IPreOnBrdService;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.ViewTypeEnum;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;
import kd.hr.impt.common.dto.ImportBillData;
import kd.sdk.hr.importutil.MethodUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class PreOnBrdHelper {
	private static final Log LOGGER = LogFactory.getLog(PreOnBrdHelper.class);
	/**
	 * 查询预入职单查询字段
	 *
	 */
	public static final String SELECT_PROPERTIES = "id,billno,pbillno,entryentity,entryentity.certificatetype,entryentity.certificatenumber,entryentity.phone,entryentity.name,entryentity.peremail";

	/**
	 * 生成单据单号
	 *
	 * @param size
	 * @return
	 */
	public static List<String> generateBillNo(int size) {
		// The empty hom_candidatenumber object is only the entity the numbering rule runs against;
		// numberList starts empty with room for size entries and is returned holding whatever
		// codeRuleHandler adds to it.
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_candidatenumber");
		DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
		List<String> numberList = new ArrayList<>(size);
		RuleCodeUtils.codeRuleHandler(dynamicObject, numberList, size, size);
		return numberList;
	}

	/**
	 * 构造入职人员信息
	 * @param preOnBrdEntities
	 * @param preOnBrd
	 * @return
	 */
	public static List<DynamicObject> buildOnbrdInfo(DynamicObjectCollection preOnBrdEntities, DynamicObject preOnBrd) {
		// The capacity of 3 is only a starting size; the list grows to one record per entry.
		List<DynamicObject> onBrdList = Lists.newArrayListWithCapacity(3);
		// Ids are allocated in one batch before the loop, and onbrdIds[i] belongs to entry i; the
		// hrbu lookup after the loop is keyed by these ids, so they must be set here.
		long[] onbrdIds = ORM.create().genLongIds("hom_onbrdinfo", preOnBrdEntities.size());
		for (int i = 0; i < preOnBrdEntities.size(); i++) {
			DynamicObject preOnBrdEntry = preOnBrdEntities.get(i);
			HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hom_onbrdinfo");
			DynamicObject onbrdInfo = hrBaseServiceHelper.generateEmptyDynamicObject();
			// The new record points back to both its source entry (preentryonbrd) and the parent
			// bill (preonbrd).
			onbrdInfo.set("preentryonbrd", preOnBrdEntry.getLong("id"));
			onbrdInfo.set("preonbrd", preOnBrd.getLong("id"));
			onbrdInfo.set("id", onbrdIds[i]);
			onbrdInfo.set("auditstatus", "A");
			onbrdInfo.set("billstatus", "A");
			onbrdInfo.set("enrollstatus", OnbrdStatusEnum.WAIT_START.getValue());
			// org always comes from the bill header, not the entry; none of the setValue calls
			// below write org.
			onbrdInfo.set("org", preOnBrd.get("org"));
			onbrdInfo.set("creator", RequestContext.get().getCurrUserId());
			onbrdInfo.set("modifier", RequestContext.get().getCurrUserId());
			onbrdInfo.set("createtime", new Date());
			onbrdInfo.set("modifytime", new Date());
			//默认为正式入职
			onbrdInfo.set("viewtype", ViewTypeEnum.ROUTINE.getCode());
			// Arguments are source key first, then target key; most pairs match, but some are
			// renamed, e.g. pbillno becomes candidatenumber and jobgrade becomes ajobgrade.
			setValue("pbillno", "candidatenumber", preOnBrdEntry, onbrdInfo);
			setValue("aadminorg", "aadminorg", preOnBrdEntry, onbrdInfo);
			setValue("name", "name", preOnBrdEntry, onbrdInfo);
			setValue("gender", "gender", preOnBrdEntry, onbrdInfo);
			setValue("certificatetype", "certificatetype", preOnBrdEntry, onbrdInfo);
			setValue("certificatenumber", "certificatenumber", preOnBrdEntry, onbrdInfo);
			setValue("phone", "phone", preOnBrdEntry, onbrdInfo);
			setValue("peremail", "peremail", preOnBrdEntry, onbrdInfo);
			setValue("nationality", "nationality", preOnBrdEntry, onbrdInfo);
			setValue("employeeno", "employeeno", preOnBrdEntry, onbrdInfo);
			setValue("enterprise", "enterprise", preOnBrdEntry, onbrdInfo);
			setValue("managementscope", "managementscope", preOnBrdEntry, onbrdInfo);
			setValue("acompany", "acompany", preOnBrdEntry, onbrdInfo);
			setValue("baselocation", "baselocation", preOnBrdEntry, onbrdInfo);
			setValue("contractlocation", "contractlocation", preOnBrdEntry, onbrdInfo);
			setValue("workcalendar", "workcalendar", preOnBrdEntry, onbrdInfo);
			setValue("apositiontype", "apositiontype", preOnBrdEntry, onbrdInfo);
			setValue("ajob", "ajob", preOnBrdEntry, onbrdInfo);
			setValue("aposition", "aposition", preOnBrdEntry, onbrdInfo);
			setValue("stdposition", "stdposition", preOnBrdEntry, onbrdInfo);
			setValue("jobgradescm", "jobgradescm", preOnBrdEntry, onbrdInfo);
			setValue("jobgrade", "ajobgrade", preOnBrdEntry, onbrdInfo);
			setValue("joblevel", "ajoblevel", preOnBrdEntry, onbrdInfo);
			setValue("onbrdtype", "onbrdtype", preOnBrdEntry, onbrdInfo);
			// Source keys with a p prefix (paffaction, plaborreltype, plaborrelstatus, pposstatus,
			// ppostype) land in target fields without it.
			setValue("paffaction", "affaction", preOnBrdEntry, onbrdInfo);
			setValue("plaborreltype", "laborreltype", preOnBrdEntry, onbrdInfo);
			setValue("plaborrelstatus", "laborrelstatus", preOnBrdEntry, onbrdInfo);
			setValue("pposstatus", "posstatus", preOnBrdEntry, onbrdInfo);
			setValue("onbrdtcity", "onbrdtcity", preOnBrdEntry, onbrdInfo);
			setValue("dependency", "dependency", preOnBrdEntry, onbrdInfo);
			setValue("dependencytype", "dependencytype", preOnBrdEntry, onbrdInfo);
			setValue("empgroup", "empgroup", preOnBrdEntry, onbrdInfo);
			setValue("effectdate", "effectdate", preOnBrdEntry, onbrdInfo);
			setValue("validuntil", "validuntil", preOnBrdEntry, onbrdInfo);
			setValue("handler", "handler", preOnBrdEntry, onbrdInfo);
			setValue("isprobation", "isprobation", preOnBrdEntry, onbrdInfo);
			setValue("probationtime", "probationtime", preOnBrdEntry, onbrdInfo);
			setValue("perprobationtime", "perprobationtime", preOnBrdEntry, onbrdInfo);
			setValue("ppostype", "postype", preOnBrdEntry, onbrdInfo);
			setValue("recruittype", "recruittype", preOnBrdEntry, onbrdInfo);
			setValue("recruitsource", "recruitsource", preOnBrdEntry, onbrdInfo);
			setValue("resumeno", "resumeno", preOnBrdEntry, onbrdInfo);
			setValue("offernumber", "offernumber", preOnBrdEntry, onbrdInfo);
			setValue("teacher", "teacher", preOnBrdEntry, onbrdInfo);
			setValue("joblevelscm", "joblevelscm", preOnBrdEntry, onbrdInfo);
			if (HRObjectUtils.isEmpty(onbrdInfo.get("org"))){
				onbrdInfo.set("org", preOnBrd.get("org"));
			}
			// No copy above writes ajobscmorg, so it takes the header org whenever the new record
			// does not already hold a value for it.
			if (HRObjectUtils.isEmpty(onbrdInfo.get("ajobscmorg"))){
				onbrdInfo.set("ajobscmorg", preOnBrd.get("org"));
			}
			// This must come after aadminorg is copied; affiliateadminorg mirrors whatever value
			// was copied, including null.
			onbrdInfo.set("affiliateadminorg", onbrdInfo.get("aadminorg"));

			onBrdList.add(onbrdInfo);
		}
		IOnbrdInfoInitService onbrdInfoInitService = new OnbrdInfoInitService();
		// hrbu is resolved for all records in one call, and the result is keyed by record id; a
		// record with no entry in the map gets null.
		Map<Long, Long> hrBuOrgMap = onbrdInfoInitService.getHRBuOrgMap(onBrdList.toArray(new DynamicObject[0]));
		onBrdList.forEach(onbrdInfo -> {
			Long onbrdBillId = onbrdInfo.getLong("id");
			onbrdInfo.set("hrbu", hrBuOrgMap.get(onbrdBillId));
		});
		return onBrdList;
	}

	/**
	 * Copies the source value unchanged, null included. If the target entity has no such property,
	 * the copy is skipped and an error is logged instead of failing, so a misspelled target key
	 * only shows up in the log.
	 */
	private static void setValue(String originKey, String targetKey, DynamicObject originOnbrdInfo, DynamicObject targetOnbrdInfo) {
		if (!targetOnbrdInfo.containsProperty(targetKey)) {
			LOGGER.error("targetOnbrdInfo don't has property" + targetKey);
			return;
		}
        targetOnbrdInfo.set(targetKey,originOnbrdInfo.get(originKey));
    }

	/**
	 * JSON overload for imported rows: whatever the JSON holds under originKey is set on the target
	 * without conversion, under the same missing-property rule as the overload above.
	 */
	private static void setValue(String originKey, String targetKey, JSONObject originOnbrdInfo, DynamicObject targetOnbrdInfo) {
		if (!targetOnbrdInfo.containsProperty(targetKey)) {
			LOGGER.error("targetOnbrdInfo don't has property" + targetKey);
			return;
		}
		 targetOnbrdInfo.set(targetKey,originOnbrdInfo.get(originKey));
	}

	/**
	 * 判断人员是否已存在
	 */
	public static Optional<String> validPersonIsExistByHspm(List<DynamicObject> onBrdList, String keyName) {
		// An empty keyName checks all three identity fields; any other value restricts the check
		// to that single field.
		List<String> fieldNames;
		if (HRStringUtils.isEmpty(keyName)) {
			fieldNames = ImmutableList.of("phone", "certificatenumber", "peremail");
		} else {
			fieldNames = ImmutableList.of(keyName);
		}
		// The result map is keyed by the record id as a String, and its value is the message for
		// that record; records not found in the map pass.
		Map<String, String> checkResultMap = IHomToHrpiAppService.getInstance().checkAndTipByPersonFieldsForPre(onBrdList, fieldNames);
		LOGGER.info("validPersonIsExistByHspm.checkResultMap:{}", checkResultMap);
		String errMsg="";
		for (int i = 0; i < onBrdList.size(); i++) {
			DynamicObject onbrdBillInfo = onBrdList.get(i);
			String validPersonResult = checkResultMap.get(String.valueOf(onbrdBillInfo.getLong("id")));
			if (HRStringUtils.isNotEmpty(validPersonResult)) {
				// Each flagged row adds its message after the earlier ones, so row numbers climb
				// through the message. For example, if rows 1 and 3 are flagged, the message for
				// row 1 comes first, then the one for row 3.
				errMsg = String.format(ResManager.loadKDString("%1$s第%2$s行:%3$s", "PreOnBrdHelper_2", "hr-hom-formplugin", new Object[0]), errMsg, i + 1, validPersonResult);
				if (i < onBrdList.size()) {
					// Each flagged row's part is followed by the ask-to-check text and a newline
					// before the next row is appended.
					errMsg = String.format(ResManager.loadKDString("%s请仔细核对。", "PreOnBrdHelper_3", "hr-hom-formplugin", new Object[]{errMsg}));
					errMsg = ResManager.loadKDString(errMsg + "\n", "", "hr-hom-formplugin", new Object[0]);
				}
			}
		}
		// Blank means no row was flagged, so no message is returned.
		if (StringUtils.isNotBlank(errMsg)) {
			return Optional.of(errMsg);
		}
		return Optional.empty();
	}

	/**
	 * 预入职名单人员 证件类型+证件号 唯一性校验
	 * @param entryData
	 */
	public static Optional<String> preUniqueValidate(List<DynamicObject> entryData, DynamicObject preOnBrd) {

		// All certificate numbers are queried in one call, and every entry is then compared
		// against every bill that comes back.
		List<String> perCerNos = entryData.stream().map(e -> e.getString("certificatenumber")).collect(Collectors.toList());
		DynamicObject[] dyByCerNos = IPreOnBrdService.getInstance().queryByCerNos(SELECT_PROPERTIES,perCerNos);
		String errMsg="";
		for (int i = 0; i < entryData.size(); i++) {
			DynamicObject entry = entryData.get(i);
			DynamicObject cerType = entry.getDynamicObject("certificatetype");
			String cerNo = entry.getString("certificatenumber");
			String name = entry.getString("name");

			for (DynamicObject dyByCerNo : dyByCerNos) {
				DynamicObjectCollection entryentity = dyByCerNo.getDynamicObjectCollection("entryentity");
				// An entry counts as a match only when both the certificate type and the
				// certificate number are equal; the same number under a different type does not
				// match.
				List<DynamicObject> matchedEntries = entryentity.stream().
						filter(dy -> dy.getDynamicObject("certificatetype").equals(cerType)
								&& dy.getString("certificatenumber").equals(cerNo)).collect(Collectors.toList());
				if (CollectionUtils.isNotEmpty(matchedEntries)) {
					String currentBillNo = preOnBrd.getString("billno");
					String repeatBillNo = dyByCerNo.getString("billno");
					// A match is reported only when both bill numbers are present and differ, so
					// the current bill's own saved rows never flag it. For example, current bill A
					// matching a row in bill B is reported, while A matching A is not. A row
					// matching several bills gets one message per bill.
					if (HRStringUtils.isNotEmpty(currentBillNo) && HRStringUtils.isNotEmpty(repeatBillNo)
							&& !currentBillNo.equals(repeatBillNo)) {
						errMsg = String.format(ResManager.loadKDString("%1$s第%2$s行：检测到%3$s已有在途的预入职申请单（单据编号：%4$s），不可为同一人员重复发起。", "PreOnBrdHelper_0", "hr-hom-formplugin", new Object[0]),errMsg,  i + 1,name,dyByCerNo.getString("billno"));
						LOGGER.info("PreOnBrdBillEdit.preUniqueValidate:{}", matchedEntries);
						if (i < entryData.size()) {
							errMsg = ResManager.loadKDString(errMsg + "\n", "", "hr-hom-formplugin", new Object[0]);
						}
					}
				}
			}
		}
		if (StringUtils.isEmpty(errMsg)) {
			return Optional.empty();
		} else {
			return Optional.of(errMsg);
		}
	}

	/**
	 * 入职办理 证件号+email+手机号唯一性校验
	 * @param onBrdList
	 */
	public static Set<DynamicObject> onBrdUniqueValidate(List<DynamicObject> onBrdList) {
		List<String> validateFields = new ArrayList<>();
		validateFields.add("certificatenumber");
		validateFields.add("peremail");
		validateFields.add("phone");
		// Returns the records that share a certificate number, email or phone; how the three
		// fields are combined is decided inside validSameFieldByHomForPre.
		return IOnbrdCommonAppService.getInstance().validSameFieldByHomForPre(validateFields, onBrdList);
	}

	public static List<DynamicObject> importBillDataToOnBrdData(List<ImportBillData> billDataList){
		// Each ImportBillData contributes exactly one entry, read from its entryentity JSON
		// object, so row i of the import becomes record i.
		List<JSONObject> jsonObjects = billDataList.stream().map(ImportBillData::getData).collect(Collectors.toList());
		List<JSONObject> entryEntities = jsonObjects.stream().map(e -> e.getJSONObject("entryentity")).collect(Collectors.toList());
		// One parent id is shared by every imported row, while each row gets its own record id
		// from the batch below.
		long preOnBrdPkId = ORM.create().genLongId("hom_preonbrdbasebill");
		long[] onbrdIds = ORM.create().genLongIds("hom_onbrdinfo", entryEntities.size());
		List<DynamicObject> onBrdList = new ArrayList<>(1);
		// Maps the imported apositiontype value to the stored combo key at the end of the loop; a
		// value not in the map leaves apositiontype null.
		Map<String, String> comboKeyValue = MethodUtil.getComboValueKey("hom_preonbrdbasebill", "apositiontype");
		for (int i = 0; i < entryEntities.size(); i++) {
			JSONObject preOnBrdEntry = entryEntities.get(i);
			//处理手机号问题
			String locationCode = preOnBrdEntry.getString("locationcode");
			// A location code is given a leading plus when it lacks one, e.g. 86 becomes +86.
			if (HRStringUtils.isNotEmpty(locationCode) && !locationCode.startsWith("+")){
				locationCode = "+" + locationCode;
			}
			String phoneCode = preOnBrdEntry.getString("phonecode");
			// phone is only rebuilt when a phone code exists; location +86 and code 123 give
			// +86-123, and code 123 without a location gives 123; either replaces any phone in the row.
			if (HRStringUtils.isNotEmpty(phoneCode)){
				preOnBrdEntry.put("phone", HRStringUtils.isEmpty(locationCode) ? phoneCode : locationCode + "-" + phoneCode);
			}
			HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hom_onbrdinfo");
			DynamicObject onbrdInfo = hrBaseServiceHelper.generateEmptyDynamicObject();
			long onbrdId = onbrdIds[i];
			onbrdInfo.set("id",onbrdId);
			// The import row itself is changed: it gets the record id and the shared parent id,
			// which links each JSON row to the record built from it.
			preOnBrdEntry.put("prepkid", onbrdId);
			preOnBrdEntry.put("preuniqueid", preOnBrdPkId);
			onbrdInfo.set("auditstatus", "A");
			onbrdInfo.set("billstatus","A");
			onbrdInfo.set("enrollstatus",OnbrdStatusEnum.WAIT_START.getValue());
			onbrdInfo.set("creator",RequestContext.get().getCurrUserId());
			onbrdInfo.set("modifier",RequestContext.get().getCurrUserId());
			onbrdInfo.set("createtime",new Date());
			onbrdInfo.set("modifytime",new Date());
			//默认为正式入职
			onbrdInfo.set("viewtype", ViewTypeEnum.ROUTINE.getCode());
			// Unlike buildOnbrdInfo, this path sets no org, preonbrd, ajobscmorg,
			// affiliateadminorg or hrbu.
			setValue("pbillno","candidatenumber",preOnBrdEntry,onbrdInfo);
			setValue("aadminorg","aadminorg",preOnBrdEntry,onbrdInfo);
			setValue("name","name",preOnBrdEntry,onbrdInfo);
			setValue("gender","gender",preOnBrdEntry,onbrdInfo);
			setValue("certificatetype","certificatetype",preOnBrdEntry,onbrdInfo);
			setValue("certificatenumber","certificatenumber",preOnBrdEntry,onbrdInfo);
			setValue("phone","phone",preOnBrdEntry,onbrdInfo);
			setValue("peremail","peremail",preOnBrdEntry,onbrdInfo);
			setValue("nationality","nationality",preOnBrdEntry,onbrdInfo);
			setValue("employeeno","employeeno",preOnBrdEntry,onbrdInfo);
			setValue("enterprise","enterprise",preOnBrdEntry,onbrdInfo);
			setValue("managementscope","managementscope",preOnBrdEntry,onbrdInfo);
			setValue("acompany","acompany",preOnBrdEntry,onbrdInfo);
			setValue("baselocation","baselocation",preOnBrdEntry,onbrdInfo);
			setValue("contractlocation","contractlocation",preOnBrdEntry,onbrdInfo);
			setValue("workcalendar","workcalendar",preOnBrdEntry,onbrdInfo);
			setValue("ajob","ajob",preOnBrdEntry,onbrdInfo);
			setValue("jobgradescm","jobgradescm",preOnBrdEntry,onbrdInfo);
			setValue("jobgrade","ajobgrade",preOnBrdEntry,onbrdInfo);
			setValue("joblevel","ajoblevel",preOnBrdEntry,onbrdInfo);
			setValue("onbrdtype","onbrdtype",preOnBrdEntry,onbrdInfo);
			setValue("paffaction","affaction",preOnBrdEntry,onbrdInfo);
			setValue("plaborreltype","laborreltype",preOnBrdEntry,onbrdInfo);
			setValue("plaborrelstatus","laborrelstatus",preOnBrdEntry,onbrdInfo);
			setValue("pposstatus","posstatus",preOnBrdEntry,onbrdInfo);
			setValue("onbrdtcity","onbrdtcity",preOnBrdEntry,onbrdInfo);
			setValue("dependency","dependency",preOnBrdEntry,onbrdInfo);
			setValue("dependencytype","dependencytype",preOnBrdEntry,onbrdInfo);
			setValue("empgroup","empgroup",preOnBrdEntry,onbrdInfo);
			setValue("effectdate","effectdate",preOnBrdEntry,onbrdInfo);
			setValue("validuntil","validuntil",preOnBrdEntry,onbrdInfo);
			setValue("handler","handler",preOnBrdEntry,onbrdInfo);
			setValue("isprobation","isprobation",preOnBrdEntry,onbrdInfo);
			setValue("probationtime","probationtime",preOnBrdEntry,onbrdInfo);
			setValue("perprobationtime","perprobationtime",preOnBrdEntry,onbrdInfo);
			setValue("ppostype","postype",preOnBrdEntry,onbrdInfo);
			setValue("recruittype","recruittype",preOnBrdEntry,onbrdInfo);
			setValue("recruitsource","recruitsource",preOnBrdEntry,onbrdInfo);
			setValue("resumeno","resumeno",preOnBrdEntry,onbrdInfo);
			setValue("offernumber","offernumber",preOnBrdEntry,onbrdInfo);
			setValue("teacher","teacher",preOnBrdEntry,onbrdInfo);
			setValue("joblevelscm","joblevelscm",preOnBrdEntry,onbrdInfo);
			setValue("aposition","aposition",preOnBrdEntry,onbrdInfo);
			setValue("stdposition","stdposition",preOnBrdEntry,onbrdInfo);
			// apositiontype is set through the combo map rather than setValue, so the raw imported
			// value is never stored.
			String positiontype = preOnBrdEntry.getString("apositiontype");
			onbrdInfo.set("apositiontype",comboKeyValue.get(positiontype));
			onBrdList.add(onbrdInfo);
		}
		return onBrdList;
	}

	/**
	 * 校验格式，其中手机号经感知校验
	 * @param onBrdList
	 * @return
	 */
	public static Optional<String> formatValidate(List<DynamicObject> onBrdList) {
		// Each distinct phone is verified once in a single call, and every row looks its result up
		// by its own phone.
		List<String> phones = onBrdList.stream().map(onBrd -> onBrd.getString("phone")).distinct().collect(Collectors.toList());
		//感知校验手机号码
		Map<String, Boolean> telephoneVerifyMap = PreOnbrdUtil.getInstance().telephoneVerify(phones);
		StringBuilder errMsg = new StringBuilder();
		for (int i = 0; i < onBrdList.size(); i++) {
			DynamicObject onBrdDy = onBrdList.get(i);
			String phone = onBrdDy.getString("phone");
			boolean verifyResult = true;
			// A row with no phone counts as verified; a phone missing from the result map counts
			// as failed.
			if (HRStringUtils.isNotEmpty(phone)) {
				verifyResult = telephoneVerifyMap.getOrDefault(phone, Boolean.FALSE);
			}
			// The phone result is passed into checkFormat, which returns the row's text, if any,
			// for the other format checks as well.
			String checkFormat = PreOnbrdUtil.getInstance().checkFormat(onBrdDy, verifyResult);
			if (HRStringUtils.isNotEmpty(checkFormat)) {
				errMsg.append(String.format(ResManager.loadKDString("第%1$s行:%2$s", "PreOnBrdHelper_1", "hr-hom-formplugin", new Object[0]), i + 1, checkFormat)).append("\n");
			}
		}
		// An empty builder means every row passed, so no message is returned.
		if (ObjectUtils.isNotEmpty(errMsg)) {
			return Optional.of(errMsg.toString());
		}
		return Optional.empty();
	}

	/**
	 * 手机号+证件号+邮箱唯一性、与人员档案重复性校验
	 * @param onBrdList
	 * @return
	 */
	public static Optional<String> fieldUniqueValidate(List<DynamicObject> onBrdList) {
		// Duplicates inside the batch and matches against existing person records are gathered
		// first and then merged into one message by getRepeatErrorMessage.
		Set<DynamicObject> onBrdRepeatDys = PreOnBrdHelper.onBrdUniqueValidate(onBrdList);
		// 判断人员是否已存在
		List<String> fieldNames = ImmutableList.of("phone", "certificatenumber", "peremail");
		Map<String, String> checkResultMap = IHomToHrpiAppService.getInstance().checkAndTipByPersonFieldsForPre(onBrdList, fieldNames);
		LOGGER.info("validPersonIsExistByHspm.checkResultMap:{}", checkResultMap);
		String repeatErrorMessage = PreOnBrdCommonUtil.getRepeatErrorMessage(onBrdRepeatDys, onBrdList, checkResultMap);
		if (StringUtils.isNotBlank(repeatErrorMessage)) {
			return Optional.of(repeatErrorMessage);
		}
		return Optional.empty();
	}

	/**
	 * 必填项校验
	 * @param onBrdList
	 * @return
	 */
	public static Optional<String>  mustInputValidate(List<DynamicObject> onBrdList) {
		// Which fields are required, and how the message is worded, are decided in
		// getMustInputErrorMessage; this method only turns a blank result into an empty Optional.
		String mustInputErrorMessage = PreOnBrdCommonUtil.getMustInputErrorMessage(onBrdList);
		if (StringUtils.isNotBlank(mustInputErrorMessage)) {
			return Optional.of(mustInputErrorMessage);
		}
		return Optional.empty();
	}
}

/*
 * Runs the detail form for handling one onboarding activity task. Before opening, it titles the
 * form from the cooperation record. After binding, it loads the activity detail, shapes the form
 * from the task status, and tries to lock the activity so only one handler edits it. Commit is
 * allowed only once the radio status is "completed"; the form then saves and either refreshes the
 * parent view or returns a result map to it. Transfer opens a child form whose close callback
 * either caches person ids or applies the transfer. The lock on the activity id is released on
 * child close, on beforeClosed and on pageRelease.
 */
package kd.hr.hom.formplugin.web.activity.handle;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hom.business.application.common.CommonService;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.common.enums.ActivityStatusEnum;
import kd.hr.hom.common.enums.ActivityinsTaskSwitchEnum;
import kd.sdk.hr.ssc.common.util.SSCCommonUtil;

public class HandleDetailPlugin extends HRDynamicFormBasePlugin implements UploadListener {

	private static final Log LOGGER = LogFactory.getLog(HandleDetailPlugin.class);
	private static final String TASKPANELAP = "taskpanelap";
	private static final String TASK_STATUS = "taskstatus";
	private static final String FIELDGROUPPANELAP1 = "fieldgrouppanelap1";
	private static final String REMARKS = "remarks";
	private static final String REMARKS_T = "remarks_t";
	private static final String REMARKS_STRING = "_";
	private static final String BAR_SAVEANDNEW = "bar_saveandnew";
	/* 提交按钮 */
	private static final String BAR_COMMIT = "bar_commit";
	/* 标题面板 */
	private static final String TITLE_APANEL = "titleapanel";
	/* 任务状态单选框 */
	public static final String RADIO_TASK_STATUS = "radiotaskstatus";
	static final String ATTACHMENTPANELAP = "attachmentpanelap";

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// 设置表单标题
		FormShowParameter formShowParameter = e.getFormShowParameter();
		// The show parameter is cast to BillShowParameter, so the form must be opened as a bill;
		// its pk id is the cooperation record id.
		Long pkId = HRJSONUtils
				.getLongValOfCustomParam(((BillShowParameter) formShowParameter).getPkId());
		DynamicObject cooperationDyObj = ICooperationManageService.getInstance()
				.queryCooperationById("id,onbrdid,activity.name", pkId);
		// When no cooperation record matches, the default caption stays.
		if (cooperationDyObj != null) {
			// The caption is the activity name, a dash, then the onboarding record's name, e.g.
			// "A-B".
			formShowParameter.setCaption(MessageFormat.format(ResManager.loadKDString("{0}-{1}",
							"ActivityCommonInfoServiceImpl_7", "hr-hom-business"),
					cooperationDyObj.getString("activity.name"), cooperationDyObj.getString("onbrdid.name")));
		}
	}

	@Override
	public void registerListener(EventObject e) {
		/* 注册附件面板的上传监听 */
		AttachmentPanel panel = this.getView().getControl(ATTACHMENTPANELAP);
		// Uploads on the attachment panel are routed to this plugin as the listener.
		panel.addUploadListener(this);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Long entryId = IActivityCommonInfoService.getInstance().getActivityId(this.getView());
		DynamicObject activityDetail = IActivityCommonInfoService.getInstance().getActivityDetail(entryId);

		// When the detail or its instance is missing, init has already shown an error, and no lock
		// is attempted.
		if(!this.init(activityDetail)){
			return;
		}
		// Takes the "donothing_tran" data lock on the activity id. A false result means the lock
		// could not be obtained, so the form drops to view mode.
		boolean locked = CommonService.tryRequireLockWithOnbrdBill(entryId, "donothing_tran", "KEY_DATAMUTEX_ACTIVITY",
				this.getView(), "hom_activebase");
		LOGGER.info("HandleDetailPlugin_afterBindData_flag:{}", locked);
		if(!locked) {
			this.getView().setStatus(OperationStatus.VIEW);
			this.getView().setVisible(Boolean.FALSE, new String[]{
					BAR_SAVEANDNEW,
					BAR_COMMIT
			});
			// The attachment, base and task panels are disabled together so no field can be edited
			// without the lock.
			this.getView().setEnable(Boolean.FALSE, new String[]{
					ATTACHMENTPANELAP,
					"basepanelap",
					TASKPANELAP
			});
		}
	}

	private boolean init(DynamicObject activityDetail) {

		// In this app context the title panel and flexpanelap2 are hidden.
		if (SSCCommonUtil.showParameterAppIdIsHstc(this.getView())) {
			this.getView().setVisible(Boolean.FALSE, new String[]{TITLE_APANEL, "flexpanelap2"});
		}

		if (Objects.isNull(activityDetail)) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("数据库中找不到对应记录。",
							"HandleDetailPlugin_0", "hr-hom-formplugin"));
			return false;
		}
		DynamicObject activityIns = activityDetail.getDynamicObject("activityins");
		if (Objects.isNull(activityIns)) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("未找到对应的活动实例记录。",
							"HandleDetailPlugin_1", "hr-hom-formplugin"));
			return false;
		}

		/* 不显示打回按钮 */
		if(activityIns.containsProperty("taskswitch")
				&& ActivityinsTaskSwitchEnum.STR_THREE.getValue().equals(activityIns.getString("taskswitch"))){
			this.getView().setVisible(Boolean.FALSE,new String[]{BAR_SAVEANDNEW});

		}

		// The status is cached under "taskstatus" in the page cache, and the plain status field is
		// hidden in favour of the radio.
		String taskStatus = activityIns.getString(TASK_STATUS);
		/* 将任务状态值储存下来 */
		this.getView().getPageCache().put(TASK_STATUS, taskStatus);
		/* 任务状态 */
		this.getView().setVisible(Boolean.FALSE, new String[]{TASK_STATUS});
		/* 判断 taskStatus 状态 */
		/* 处理中   不可处理    不显示单选框 */
		if (!Arrays.asList(ActivityStatusEnum.PROCESSING.getValue(), ActivityStatusEnum.REJECTED.getValue())
				.contains(taskStatus)) {
			String remark = activityDetail.getString(REMARKS);
			// An empty remark is shown as "_".
			if (HRStringUtils.isEmpty(remark)) {
				remark = REMARKS_STRING;
			}
			this.getView().getModel().setValue(REMARKS_T, remark);
			this.getView().getModel().setValue(TASK_STATUS, taskStatus);
			this.getView().setEnable(Boolean.FALSE, new String[]{TASKPANELAP});
			this.getView().setVisible(Boolean.FALSE, new String[]{
					BAR_COMMIT,
					BAR_SAVEANDNEW
			});
		}
		// A completed task preselects "completed" on the radio so the form reflects its final
		// state.
		if (ActivityStatusEnum.COMPLETED.getValue().equals(taskStatus)) {
			this.getView().getModel().setValue(RADIO_TASK_STATUS, ActivityStatusEnum.COMPLETED.getValue());
		}
		return true;
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
		// Only commit is checked here. With any radio value other than completed, e.g. processing,
		// an error is shown and the operation is cancelled.
		if("donothing_commit".equals(operateKey)) {
			String taskStatus = (String)this.getView().getModel().getValue(RADIO_TASK_STATUS);
			if (!ActivityStatusEnum.COMPLETED.getValue().equals(taskStatus)) {
				String tips = ResManager.loadKDString("请先将任务处理状态切换为“已完成”后再进行提交。", "HandleDetailPlugin_2", "hr-hom-formplugin");
				this.getView().showErrorNotification(tips);
				args.setCancel(true);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		switch (operateKey) {
			case "donothing_tran":
				this.doTransfer(args);
				break;
			case "donothing_commit":
				this.doCommit(args);
				break;
			default:
				break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		
	}


	private void doTransfer(AfterDoOperationEventArgs eventArgs) {

		// An absent result is treated like success. The callback id "transfer_callback" is what
		// closedCallBack matches on.
		if (HRObjectUtils.isEmpty(eventArgs.getOperationResult()) || eventArgs.getOperationResult().isSuccess()) {

			IActivityCommonInfoService.getInstance().showTransfer(this.getView(), this, "transfer_callback", "hom_handletransfer");

		}

	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		Long entryId = IActivityCommonInfoService.getInstance().getActivityId(this.getView());
		// This release runs for every child form that closes, whatever its action id, using the
		// "hom_collaborationdetail" entity.
		IHomDataMutexService.getInstance().release(String.valueOf(entryId), "hom_collaborationdetail", "donothing_tran");
		if (StringUtils.equals(closedCallBackEvent.getActionId(), "transfer_callback")) {
			if (closedCallBackEvent.getReturnData() != null) {
				@SuppressWarnings("unchecked")
				Map<String, Object> resultMap = (Map<String, Object>) closedCallBackEvent.getReturnData();
				// A missing TRANSFER_CLOSE entry counts as false.
				Boolean isCancel = resultMap.get("TRANSFER_CLOSE") != null
						? (Boolean) resultMap.get("TRANSFER_CLOSE") : Boolean.FALSE;
				// A cancelled transfer only stores the returned person ids, or an empty list,
				// under "personid" in this page's cache, and stops before any transfer is applied.
				if (Boolean.TRUE.equals(isCancel)) {
					HRPageCache parentCache = new HRPageCache(this.getView());
					@SuppressWarnings("unchecked")
					List<Long> personIds = resultMap.get("cachepersonid") != null ? (List<Long>) resultMap.get("cachepersonid") : new ArrayList<>();
					parentCache.put("personid", personIds);
					return;
				}
				// Only the "determine" operation applies the transfer, then saves, notifies and
				// closes via saveAndClose.
				if (!Objects.isNull(resultMap.get("operation")) && "determine".equals(resultMap.get("operation"))) {
					IActivityCommonInfoService.getInstance().handleTransfer(this.getView(), resultMap);
					this.saveAndClose();
				}
			}
		}
		LOGGER.info("HandleDetailPlugin_closedCallBack_end");
	}

	private void doCommit(AfterDoOperationEventArgs args) {

		OperationResult opResult = args.getOperationResult();
		// Save is invoked before the commit result is checked; the form closes only when that
		// result exists and succeeded.
		this.getView().invokeOperation("save");
		if (!HRObjectUtils.isEmpty(opResult) && opResult.isSuccess()) {
			// In this app context the parent gets a map rather than a refresh, e.g.
			// {opkey=donothing_commit, success="true"}, with success held as a string.
			if (SSCCommonUtil.showParameterAppIdIsHstc(this.getView())) {
				Map<String, Object> result = new HashMap<>();
				result.put("opkey", "donothing_commit");
				result.put("success", Boolean.TRUE.toString());
				this.getView().returnDataToParent(result);
				this.getView().close();
				return;
			}
			this.refreshView();
			this.getView().close();

		}

	}

	/**
	 * Shared by the transfer path: save first, then refresh the parent, then close.
	 */
	private void saveAndClose() {
		this.getView().invokeOperation("save");
		this.refreshView();
		this.getView().close();
	}

	private void refreshView() {
		// With no parent view nothing is shown or refreshed, though callers still close this form.
		if(this.getView().getParentView() != null) {
			String tips = ResManager.loadKDString("操作成功。",
					"HandleDetailPlugin_3", "hr-hom-formplugin");
			this.getView().getParentView().showSuccessNotification(tips);
			this.getView().getParentView().invokeOperation("refresh");
			// Pushes the parent's pending notification and refresh to the client, since they were
			// queued on another view.
			this.getView().sendFormAction(this.getView().getParentView());
		}
	}

	@Override
	public void pageRelease(EventObject e) {
		LOGGER.info("HandleDetailPlugin#pageRelease");
		super.pageRelease(e);
		this.releaseLock();
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		LOGGER.info("HandleDetailPlugin#beforeClosed");
		super.beforeClosed(e);
		this.releaseLock();
	}

	/**
	 * Both pageRelease and beforeClosed call this, so release can run twice for one page. Any
	 * exception is logged and swallowed so closing is never interrupted.
	 */
	private void releaseLock(){

		try {
			Long entryId = IActivityCommonInfoService.getInstance().getActivityId(this.getView());

			IHomDataMutexService.getInstance().release(String.valueOf(entryId),
					"hom_activehandle", "donothing_tran");
		} catch (Exception ex) {
			LOGGER.error("HandleDetailPlugin#releaseLock release Mutex error", ex);
		}
	}

}

/*
 * Shows a person's external exam certification cards on mobile by embedding up to two list forms
 * into container panels before data binding. The person id, the entity configuration map and the
 * audit status arrive as custom parameters and are passed on to each embedded list. The
 * effective-record list always opens. The in-change list opens only when the configuration's
 * isentitycheck flag is true, and in that case records under change are taken out of the first
 * list. An add button opens a floating edit form, and the add panel is hidden when the audit
 * status is B.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * <p>员工自助-个人档案-外部考试认证卡片查看态移动端界面插件
 *
 */
public class MobPerExtCerShowPlugin extends AbstractMobFormPlugin {

	private static final String FLEX_CARLIST = "flexcardlist";// 生效卡片列表容器面板
	private static final String FLEX_CARDENTRYLIST = "flexcardentrylist";// 未生效卡片列表容器面板
	private static final String BTN_ADD = "btn_add";// 添加按钮
	private static final String FLEX_PANELADD = "flexpaneladd";// 添加按钮容器面板

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);

		// The caption is set in preOpenForm, before the form is rendered, and is loaded through
		// the resource manager so it follows the user's language.
		e.getFormShowParameter().setCaption(ResManager.loadKDString("外部考试认证", "MobPerExtCerShowPlugin_0",
				"hr-hers-formplugin", new Object[0]));
	}

	@Override
	public void beforeBindData(EventObject e) {
		Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
		// 获取主体实体配置信息
		Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");
		Boolean isCheck = (Boolean)mobCnfMap.get("isentitycheck");

		String auditStatus = (String)this.getView().getFormShowParameter().getCustomParam("auditstatus");

		// 展示列表
		this.showHisEntityList(personId, mobCnfMap, auditStatus);
		// The second list gets the same person, configuration and status. Under the same flag the
		// ids of in-change records are excluded from the first list, so one record is not shown in
		// both.
		if (isCheck) {
			this.showChangeBillEntityList(personId, mobCnfMap, auditStatus);
		}

	}

	/**
	 * 展示可用数据列表
	 *
	 * @param personId
	 * @param mobCnfMap
	 * @param auditStatus
	 */
	private void showHisEntityList(Long personId, Map<String, Object> mobCnfMap, String auditStatus) {
		// 列表所在的容器面板的状态
		MobileListShowParameter showParameter = new MobileListShowParameter();
		showParameter.setBillFormId("hers_mobperextcerlist");
		// 设置生效卡片列表展示的容器位置
		showParameter.getOpenStyle().setTargetKey(FLEX_CARLIST);
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		// 列表过滤
		List<QFilter> qFilters = new ArrayList<QFilter>();
		// 最新的生效的数据
		List<Long> idList = MobPersonFileServiceHelper.queryLatestEntityIds(personId, "hers_perextcerhis");
		// 计划的生效的数据
		List<Long> scheduleIdList = MobPersonFileServiceHelper.queryScheduleEntityIds(personId, "hers_perextcerhis");
		// 类型转换
		List<String> scheduleIds = new ArrayList<String>();
		// Schedule ids are passed to the list as strings and null ids are dropped, so [5, null, 9]
		// becomes ["5", "9"].
		for (Long id : scheduleIdList) {
			if (id != null) {
				scheduleIds.add(id.toString());
			}
		}
		Boolean isCheck = (Boolean)mobCnfMap.get("isentitycheck");
		if (isCheck) {
			// 变动中的主体记录
			List<Long> modifyIds = MobPersonFileServiceHelper.queryModifyEntityIds(personId, "hers_perextcerhis", "hers_extcertifyentry");
			// 排除变动中的主体记录
			idList.removeAll(modifyIds);
		}
		// The filter keeps only the ids left after any exclusion, and the list is ordered by
		// obtain time and then validity time, newest first.
		QFilter idFilter = new QFilter("id", "in", idList);
		qFilters.add(idFilter);
		// 列表设置过滤
		showParameter.setListFilterParameter(new ListFilterParameter(qFilters, "obtaintime desc,validitytime desc"));
		// 设置自定义参数
		showParameter.setCustomParam("entitymap", mobCnfMap);
		// scheduleids is passed only here and not to the in-change list, so the embedded list
		// receives it only for effective records.
		showParameter.setCustomParam("scheduleids", scheduleIds);
		showParameter.setCustomParam("auditstatus", auditStatus);// 设置页面的暂存审批中参数
		showParameter.setCustomParam("person", personId);
		// 显示新列表
		this.getView().showForm(showParameter);
	}

	/**
	 * 展示变动中数据列表
	 *
	 * @param personId
	 * @param mobCnfMap
	 * @param auditStatus
	 */
	private void showChangeBillEntityList(Long personId, Map<String, Object> mobCnfMap, String auditStatus) {
		// 列表所在的容器面板的状态
		MobileListShowParameter showParameter = new MobileListShowParameter();
		showParameter.setBillFormId("hers_extcertifyentry");
		// 设置变动中卡片列表展示的容器位置
		showParameter.getOpenStyle().setTargetKey(FLEX_CARDENTRYLIST);
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		// 列表过滤
		List<QFilter> qFilters = new ArrayList<QFilter>();
		// 当前人员的变更单据编号
		Long billNo = MobPersonFileServiceHelper.queryChangeBillNo(personId);
		// Cards on the in-change list are matched by the person's change bill number rather than
		// by id.
		QFilter idFilter = new QFilter("billno", "=", billNo);
		qFilters.add(idFilter);
		// 列表设置过滤
		showParameter.setListFilterParameter(new ListFilterParameter(qFilters, "obtaintime desc,validitytime desc"));
		// 设置自定义参数
		showParameter.setCustomParam("entitymap", mobCnfMap);
		showParameter.setCustomParam("auditstatus", auditStatus);// 设置页面的暂存审批中参数
		showParameter.setCustomParam("person", personId);
		// 显示新列表
		this.getView().showForm(showParameter);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String auditStatus = (String)this.getView().getFormShowParameter().getCustomParam("auditstatus");
		// When the auditstatus parameter equals B, the whole add panel is hidden, so the add
		// button cannot be reached.
		if (HRStringUtils.equals(auditStatus, "B")) {
			this.getView().setVisible(Boolean.FALSE, new String[] {FLEX_PANELADD});
		}

	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] {BTN_ADD});
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control)evt.getSource();
		String key = source.getKey();
		// A substring match is used, so any control whose key contains btn_add also opens the edit
		// form.
		if (key.contains(BTN_ADD)) {
			Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
			// 获取主体实体配置信息
			Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");
			// 打开证件编辑页面
			MobileFormShowParameter showParameter = new MobileFormShowParameter();
			// The edit form opens floating over this page and receives the same person and
			// configuration map that this page received.
			showParameter.getOpenStyle().setShowType(ShowType.Floating);
			// 浮层编辑
			showParameter.setFormId("hers_mobperextcerlist_mob");
			// 设置自定义参数
			showParameter.setCustomParam("person", personId);
			showParameter.setCustomParam("entitymap", mobCnfMap);
			this.getView().showForm(showParameter);
		}
	}

}

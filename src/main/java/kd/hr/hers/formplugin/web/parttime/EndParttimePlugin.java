/*
 * Runs the dialog that ends one or more part-time assignments, identified by the file ids in the
 * "partfilepkid" custom parameter. When exactly one file is passed, it prefills the end date and
 * last working day from that assignment's audited, not-yet-ended end record. Date edits are
 * checked against the start dates in "partstartdata" and against each other. On save it drops the
 * files whose start date falls after the end date and builds one end bill per remaining file. It
 * then discards the existing active end bills, saves the new bills, ends the original events,
 * saves again, and reports the outcome to the parent view.
 */
package kd.hr.hers.formplugin.web.parttime;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.parttime.event.ParttimeFileHelper;
import kd.hr.hers.business.parttime.service.ParttimeServiceHelper;

/**
 * @description 结束兼职插件
 */
public class EndParttimePlugin extends HRDynamicFormBasePlugin {

	/**
	 * 兼职结束日期
	 */
	private static final String FIELD_PARTENDDATE = "partenddate";
	/**
	 * 兼职最后工作日
	 */
	private static final String FIELD_LASTWORKDATE = "lastworkdate";
	/**
	 * 保存按钮
	 */
	private static final String BTN_SAVE = "save";
	/**
	 * 终止失败兼职业务单据id
	 */
	public static final String KEY_FAILENDFILEIDS = "failendfileids";
	/**
	 * 终止成功兼职业务单据id
	 */
	public static final String KEY_SUCCESSENDFILEIDS = "successendfileids";
	/**
	 * 终止兼职总数
	 */
	public static final String KEY_TOTALENDCOUNT = "totalendcount";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only the save button gets a click listener here, so click has just one key to route.
		this.addClickListeners(BTN_SAVE);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		// Any other control key falls through with only the base handling.
		if (HRStringUtils.equals(key, BTN_SAVE)) {
			this.endParttime();
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// 获得参数中兼职档案id
		List<String> filePkIds = (List<String>) this.getView().getFormShowParameter().getCustomParam("partfilepkid");
		// Defaults are loaded only for a single selection, because with several files no one
		// existing record applies to all of them.
		if (filePkIds.size() == 1) {
			// 获得兼职档案信息
			DynamicObject[] ermanFileHisArray = getErmanFileHis(filePkIds);
			// The first history row supplies the employment id that is used to look up end
			// records.
			long depempId = ermanFileHisArray[0].getLong("depemp");
			// 获得兼职在职信息
			List<Long> depIds = new ArrayList<>();
			depIds.add(depempId);
			// 获得已有的兼职结束记录
			DynamicObject[] partEndBills = this.getPartEndBills(depIds);
			// 没有兼职结束记录时不设置默认值
			if (partEndBills == null || partEndBills.length == 0) {
				// When no audited, unfinished end record exists, both date fields stay empty for
				// the user to fill in.
				return;
			}
			// 默认结束日期=已有记录的结束日期
			Date enddate = partEndBills[0].getDate("enddate");
			// Setting the end date fires propertyChanged, which copies it into the last working
			// day. The next setValue must therefore come after it, so that the stored last working
			// day replaces the copied value.
			this.getModel().setValue(FIELD_PARTENDDATE, enddate);
			// 默认最后工作日=已有记录的最后工作日
			Date lastWorkDate = partEndBills[0].getDate("lastworkdate");
			this.getModel().setValue(FIELD_LASTWORKDATE, lastWorkDate);

		}
	}
	
	/**
	 * 属性改变监听
	 * 
	 * @param e
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		IDataEntityProperty property = e.getProperty();
		String keyName = property.getName();
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// The map is keyed by file id, and each value is the start time as epoch milliseconds in a
		// string; the handlers parse it with Long.parseLong.
		Map<String, String> startDateMap = (Map<String, String>) formShowParameter.getCustomParam("partstartdata");
		// 判断是结束日期还是最后工作日，不同操作返回操作提示信息
		switch (keyName) {
		case FIELD_PARTENDDATE:
			partEndDateChange(startDateMap);
			break;
		case FIELD_LASTWORKDATE:
			lastWorkDateChange(startDateMap);
			break;
		default:
			break;
		}
	}

	/**
	 * 兼职结束日期修改，最后工作日跟随兼职结束日期
	 * 
	 * @param startDateMap
	 */
	private void partEndDateChange(Map<String, String> startDateMap) {
		Date partEndDate = (Date) this.getModel().getValue(FIELD_PARTENDDATE);
		if (partEndDate == null) {
			return;
		}
		// The last working day follows the end date first; if the check below fails, both fields
		// are cleared together.
		this.getModel().setValue(FIELD_LASTWORKDATE, partEndDate);
		// The start-date check runs here only when exactly one start date was passed; with several
		// files each one is checked on save instead.
		if (startDateMap == null || startDateMap.size() != 1) {
			return;
		}
		String startDateTime = "";
		// The map has exactly one entry at this point, so the loop just picks up its value.
		for (Map.Entry<String, String> entry : startDateMap.entrySet()) {
			startDateTime = entry.getValue();
		}
		Date startDate = new Date(Long.parseLong(startDateTime));
		// 结束日期不能早于开始日期
		if (HRDateTimeUtils.dayAfter(startDate, partEndDate)) {
			// This is reached when the start date falls on a later day than the chosen end date,
			// for example a start on day 10 with an end on day 9; the message shows the start as
			// yyyy-MM-dd.
			this.getView().showErrorNotification(
					ResManager.loadKDString("兼职结束日期不能早于兼职开始日期(", "EndParttimePlugin_0", "hr-hers-formplugin", new Object[0])
							+ HRDateTimeUtils.format(startDate, "yyyy-MM-dd")
							+ ")");
			// Clearing the end date fires this handler again, but it returns at once on the null
			// value.
			this.getModel().setValue(FIELD_PARTENDDATE, null);
			this.getModel().setValue(FIELD_LASTWORKDATE, null);
			return;
		}
	}

	/**
	 * 兼职最后工作日修改
	 * 
	 * @param startDateMap
	 */
	private void lastWorkDateChange(Map<String, String> startDateMap) {
		Date lastWorkDate = (Date) this.getModel().getValue(FIELD_LASTWORKDATE);
		if (lastWorkDate == null) {
			return;
		}
		// The same single-start-date rule applies: when the map holds several entries, the start
		// check is skipped.
		if (startDateMap != null && startDateMap.size() == 1) {
			String startDateTime = "";
			for (Map.Entry<String, String> entry : startDateMap.entrySet()) {
				startDateTime = entry.getValue();
			}
			Date startDate = new Date(Long.parseLong(startDateTime));
			// 最后工作日不能早于开始日期
			if (HRDateTimeUtils.dayAfter(startDate, lastWorkDate)) {
				this.getView().showErrorNotification(ResManager.loadKDString("兼职最后工作日不能早于兼职开始日期(",
						"EndParttimePlugin_1", "hr-hers-formplugin", new Object[0])
						+ HRDateTimeUtils.format(startDate, "yyyy-MM-dd")
						+ ")");
				this.getModel().setValue(FIELD_LASTWORKDATE, null);
				return;
			}
		}
		Date endDate = (Date) this.getModel().getValue(FIELD_PARTENDDATE);
		if (endDate == null) {
			// With no end date yet, the last working day is copied into it. That change fires
			// partEndDateChange, which writes the same value back to the last working day.
			this.getModel().setValue(FIELD_PARTENDDATE, lastWorkDate);
			return;
		}
		// 最后工作日期不能晚于结束日期
		if (HRDateTimeUtils.dayAfter(lastWorkDate, endDate)) {
			// A last working day that is later than the end date is pulled back to the end date.
			// Setting it re-enters this handler, and the second pass then succeeds.
			this.getModel().setValue(FIELD_LASTWORKDATE, endDate);
			this.getView().showErrorNotification(ResManager.loadKDString("兼职最后工作日不能晚于兼职结束日期",
					"EndParttimePlugin_2", "hr-hers-formplugin", new Object[0]));
			return;
		}
	}

	/**
	 * 执行终止兼职结束的操作
	 */
	private void endParttime() {
		Date partEndDate = (Date) this.getModel().getValue(FIELD_PARTENDDATE);
		Date lastWorkDate = (Date) this.getModel().getValue(FIELD_LASTWORKDATE);
		// If either date is missing, the save does nothing and shows no message.
		if (partEndDate == null || lastWorkDate == null) {
			return;
		}
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// 获得兼职档案id集合
		List<String> filePkIds = (List<String>) formShowParameter.getCustomParam("partfilepkid");
		// The count is taken before any failing files are removed, so it reports every requested
		// file.
		int totalEndCount = filePkIds.size();
		if (totalEndCount == 0) {
			this.getView().showErrorNotification(
					ResManager.loadKDString("兼职终止失败", "EndParttimePlugin_3", "hr-hers-formplugin", new Object[0]));
			return;
		}
		// 验证兼职开始日期不能大于兼职结束日期
		Map<String, String> startDateMap = (Map<String, String>) formShowParameter.getCustomParam("partstartdata");
		List<String> failEndFileIds = new ArrayList<>();
		for (String filePkId : filePkIds) {
			// Each file id is expected to have an entry in the start-date map; the end date is
			// checked against each file's own start.
			String startDateTime = startDateMap.get(filePkId);
			Date startDate = new Date(Long.parseLong(startDateTime));
			// 结束日期不能早于开始日期
			if (HRDateTimeUtils.dayAfter(startDate, partEndDate)) {
				// A failing file is only recorded here; it is removed from the batch after the
				// loop.
				failEndFileIds.add(filePkId);
				continue;
			}
		}
		// 去除验证不成功的兼职
		filePkIds.removeAll(failEndFileIds);
		// 获得兼职档案信息
		DynamicObject[] ermanFileHisArray = getErmanFileHis(filePkIds);

		/*
		 * 能终止兼职时设置兼职结束日期、最后工作日，生成终止兼职记录、使原有兼职结束
		 */
		// 终止兼职记录
		DynamicObject[] parttimeEndBills = new DynamicObject[ermanFileHisArray.length];
		// 终止记录id与原有兼职异动id的对应关系
		Map<Long, Long> preEventIdsMap = new HashMap<>(ermanFileHisArray.length);
		// 原有有效兼职信息
		List<Long> depempList = new ArrayList<>(ermanFileHisArray.length);
		// 根据结束日期及最后工作日，生成兼职结束相关的信息
		for (int i = 0; i < ermanFileHisArray.length; i++) {
			// Index i keeps each end bill aligned with the history row it was built from.
			DynamicObject ermanFileHis = ermanFileHisArray[i];
			depempList.add(ermanFileHis.getLong("depemp"));
			Map<String, Object> personParams = this.getPersonParams(ermanFileHis);
			personParams.put("enddate", partEndDate);
			personParams.put("lastworkdate", lastWorkDate);
			// 生成终止兼职记录信息
			DynamicObject parttimeEndBill = ParttimeServiceHelper.genParttimeEndBill(personParams);
			// The bill is built from the person, employment, position and department parameters
			// plus the two chosen dates.
			parttimeEndBills[i] = parttimeEndBill;
			//存储原有兼职异动id，以便于在结束兼职业务完成结束状态设置。
			Long preEventId = (Long) ermanFileHis.get("ce");
			// The bill's primary key is read before it is ever saved, so the generated bill must
			// already carry its id. Each key maps a new bill to the event id in "ce" that it ends.
			preEventIdsMap.put((Long) parttimeEndBill.getPkValue(), preEventId);
		}
		//先获取原有的兼职结束记录DynamicObject。
		DynamicObject[] parttimeEndExistBills = this.getPartEndBills(depempList);
		//废掉所有有效的兼职结束记录
		ParttimeFileHelper.batchDiscardEndParttime(parttimeEndExistBills);
		//存储终止记录
		HRBaseServiceHelper partEndBillHelper = new HRBaseServiceHelper("hers_parttimeendbill");
		// The existing active end records were fetched and discarded just above, before this first
		// save, so only previously stored records are discarded.
		partEndBillHelper.save(parttimeEndBills);
		// The key set of the map is the set of new bill ids, which are used to reload the bills
		// after the first save.
		Set<Long> endBillIds = preEventIdsMap.keySet();
		//再次查询保存后的兼职结束记录
		parttimeEndBills = partEndBillHelper.loadDynamicObjectArray(new QFilter[] { new QFilter("id", "in", endBillIds) });
		//使原有兼职结束。
		ParttimeFileHelper.batchEndParttime(preEventIdsMap, parttimeEndBills);
		//再次保存，都是update操作。
		partEndBillHelper.save(parttimeEndBills);

		// A fully successful run notifies the parent view and pushes a form action to it.
		if (failEndFileIds.isEmpty()) {
			this.getView().getParentView().showSuccessNotification(
					ResManager.loadKDString("兼职终止成功", "EndParttimePlugin_4", "hr-hers-formplugin", new Object[0]));
			this.getView().sendFormAction(this.getView().getParentView());
		} else {
			// When any file failed, the parent instead receives the failed ids, the remaining ids
			// and the original total, and no success message is shown.
			Map<String, Object> returnData = new HashMap<>();
			returnData.put(KEY_FAILENDFILEIDS, failEndFileIds);
			returnData.put(KEY_SUCCESSENDFILEIDS, filePkIds);
			returnData.put(KEY_TOTALENDCOUNT, totalEndCount);
			this.getView().returnDataToParent(returnData);
		}
		// The dialog closes in both outcomes.
		this.getView().close();
	}

	private Map<String, Object> getPersonParams(DynamicObject ermanFile) {
		// Position and department come from the latest part-time relation for this employment
		// record, not from the file history.
		long depempId = ermanFile.getLong("depemp");
		// 获得原有在职信息信息，兼职类型指的是兼职在兼职关系表最新一条信息对应的业务类型
		DynamicObject partEmpposorgrel = ParttimeServiceHelper.getPartEmpposorgrel(depempId);
		long positionId = partEmpposorgrel.getLong("position");
		long adminorg = partEmpposorgrel.getLong("adminorg");
		Map<String, Object> personIdParams = new HashMap<>();
		personIdParams.put("person", ermanFile.getLong("person"));
		personIdParams.put("employee", ermanFile.getLong("employee"));
		personIdParams.put("depemp", depempId);
		personIdParams.put("badminorg", adminorg);
		personIdParams.put("bposition", positionId);
		return personIdParams;
	}

	private DynamicObject[] getErmanFileHis(List<String> pkIds) {
		HRBaseServiceHelper fileServiceHelper = new HRBaseServiceHelper("hers_ermanfilehis");
		String selectFields = "person,employee,depemp,cmpemp,ce,person.name";
		// History rows are matched on "bo" against the given file ids, and only the listed fields
		// are read.
		QFilter idFilters = new QFilter("bo", "in", pkIds);
		DynamicObject[] ermanFileHisArray = fileServiceHelper.queryOriginalArray(selectFields,
				new QFilter[] { idFilters });
		return ermanFileHisArray;
	}

	private DynamicObject[] getPartEndBills(List<Long> depempIds) {
		HRBaseServiceHelper partHelper = new HRBaseServiceHelper("hers_parttimeendbill");
		// 任职记录id
		QFilter depempFilter = new QFilter("bdepemp", "in", depempIds);
		// Only records with audit status "C" and end status "0" are returned; per the comment
		// below, these are the audited records that are not yet ended.
		QFilter auditFiter = new QFilter("auditstatus", "=", "C");
		QFilter endpartFiter = new QFilter("partendstatus", "=", "0");
		// 获得已审核且未结束的兼职结束记录
		return partHelper.loadDynamicObjectArray(new QFilter[] { depempFilter, auditFiter, endpartFiter });
	}

}

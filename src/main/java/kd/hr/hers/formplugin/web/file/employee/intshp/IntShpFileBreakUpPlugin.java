/*
 * Dialog that ends the internship of one or more persons. It works in two modes, chosen by the
 * parent's entity id. From the intern file ("hers_intshpfilemain") it acts on the single person in
 * "currentObjectPKId". From a list it acts on the JSON set in "selectedRowIds" and shows details
 * only when one person is selected. beforeBindData picks the visible panels and sets default
 * dates, and afterBindData fills the person's data or the head count. propertyChanged keeps the
 * last work day before the quit effective date. Save checks the dates against employment start
 * dates and then creates one quit bill per person inside a transaction.
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.IntShpFileHelper;

/**
 * @Description 离职档案实习生终止插件
 **/
public class IntShpFileBreakUpPlugin extends HRDynamicFormBasePlugin {

	private final static Log logger = LogFactory.getLog(IntShpFileBreakUpPlugin.class);
	private final static String FIELD_QUITEFFECTDATE = "quiteffectdate";
	private final static String FIELD_LASTWORKDAY = "lastworkday";
	private final static String BTN_SAVE = "btn_save";
	private static final String BTN_CANCEL = "btn_cancel";
	/**
	 * Panel keys that beforeBindData shows or hides as groups: the selection-summary panels for
	 * several persons, and the base, credit and job panels for one person.
	 */
	private final static String SELECTPERSON_PANEL = "selectpersonpanel";
	private final static String BASEINFO_PANEL = "baseinfopanel";
	private final static String CREDIT_PANEL = "creditpanel";
	private final static String DESCRIPTION_PANEL = "descriptionpanel";
	private final static String QUITWARN_PANEL = "quitwarnpanel";
	private final static String BTN_ISEE = "btn_isee";
	private final static String JOB_PANEL = "jobpanel";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only the save button is registered, and click builds ids and validates the dates before
		// it checks the key.
		this.addClickListeners(BTN_SAVE);
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		// The parent's entity id decides the mode; every method in this plugin makes the same test
		// on "hers_intshpfilemain".
		String entityId = view.getParentView().getEntityId();
		Date quitEffectDate = HRDateTimeUtils.getNextDay(new Date());
		// 从实习生档案打开时，不显示选择界面
		if ("hers_intshpfilemain".equals(entityId)) {
			view.setVisible(false, DESCRIPTION_PANEL, SELECTPERSON_PANEL, QUITWARN_PANEL, BTN_ISEE);
			view.setVisible(true, BASEINFO_PANEL, CREDIT_PANEL, JOB_PANEL);
		} else {
			try {
				// selectedRowIds is a JSON string parsed into a Set; if parsing fails, the panel
				// setup is skipped and only logged, but the default dates below are still set.
				Set<Object> idSet = HRJSONUtils.cast((String)view.getFormShowParameter()
						.getCustomParam("selectedRowIds"), Set.class);
				// 列表中选择，一个人时展示该人信息，多个人时不展示人员和备注信息
				if (idSet.size() == 1) {
					Map<String, Object> canOperateMap = IntShpFileHelper.getInstance()
							.isCanOperate(Long.valueOf(String.valueOf(idSet.toArray()[0])));
					boolean canOperate = (boolean)canOperateMap.get("iscanoperate");
					// The file can no longer be changed: both dates are locked and the save and
					// cancel buttons are hidden, which leaves a read-only view of the person.
					if (!canOperate) {
						view.setEnable(false, FIELD_LASTWORKDAY);
						view.setEnable(false, FIELD_QUITEFFECTDATE);
						view.setVisible(false, DESCRIPTION_PANEL, SELECTPERSON_PANEL, BTN_SAVE, BTN_CANCEL);
						view.setVisible(true, BASEINFO_PANEL, CREDIT_PANEL, JOB_PANEL);
					} else {
						// 若选中人员存在实习信息，则不展示备注信息
						HRBaseServiceHelper intshpHelper =
								new HRBaseServiceHelper("hers_empintshp");
						QFilter personFilter = new QFilter("person", "=", idSet.toArray()[0]);
						DynamicObject intShpDy = intshpHelper
								.queryOriginalOne("isagreement", new QFilter[] {personFilter});
						// When the person has a row in "hers_empintshp", the single-person panels
						// are shown; with no row, the panels keep their designed visibility.
						if (intShpDy != null) {
							view.setVisible(false, DESCRIPTION_PANEL, SELECTPERSON_PANEL,
									QUITWARN_PANEL, BTN_ISEE);
							view.setVisible(true, BASEINFO_PANEL, CREDIT_PANEL, JOB_PANEL);
						}
					}
				} else {
					// With several persons selected, only the summary panel is shown, and its
					// label shows the default effective date as yyyy-MM-dd.
					view.setVisible(false, BASEINFO_PANEL, CREDIT_PANEL, JOB_PANEL, QUITWARN_PANEL,
							BTN_ISEE);
					view.setVisible(true, SELECTPERSON_PANEL);
					Label lblQuitDate = this.getControl("lblquitdate");
					lblQuitDate.setText(HRDateTimeUtils.format(quitEffectDate, "yyyy-MM-dd"));
				}

			} catch (IOException e1) {
				logger.error(e1);
			}
		}
		model.setValue(FIELD_LASTWORKDAY, new Date());
		model.setValue(FIELD_QUITEFFECTDATE, quitEffectDate);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView view = this.getView();
		try {
			String entityId = view.getParentView().getEntityId();
			if (!"hers_intshpfilemain".equals(entityId)) {
				Set<Object> idSet = HRJSONUtils.cast((String)view.getFormShowParameter()
						.getCustomParam("selectedRowIds"), Set.class);
				if (idSet.size() == 1) {
					// Here the element is cast straight to Long, so in single-row list mode the
					// parsed JSON must hold Long ids.
					setInitDataFromBill((Long)idSet.toArray()[0]);
				} else {
					// In multi-select mode only the count of selected persons is shown; no person
					// data is loaded.
					setInitDataFromList(idSet);
				}
			} else {
				String personId = (String)this.getView().getFormShowParameter().getCustomParam(
						"currentObjectPKId");
				setInitDataFromBill(Long.valueOf(personId));
			}
		} catch (IOException e1) {
			logger.error(e1);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		String entityId = view.getParentView().getEntityId();
		IDataEntityProperty property = e.getProperty();
		switch (property.getName()) {
			// When the effective date changes, the last work day becomes the day before it, but
			// only if it is empty or not earlier than the effective date. For example, an
			// effective day of 15 with a last work day of 15 resets it to 14, while a last work
			// day of 12 stays.
			case FIELD_QUITEFFECTDATE:
				if (model.getValue(FIELD_QUITEFFECTDATE) != null) {
					Date quitEffectDate = (Date)model.getValue(FIELD_QUITEFFECTDATE);
					// Both dates are turned into LocalDate in the system zone, so time of day is
					// ignored when they are compared.
					ZoneId zone = ZoneId.systemDefault();
					LocalDate quitLocalDate = quitEffectDate.toInstant().atZone(zone).toLocalDate();

					Date lastDate = Date.from(
							quitLocalDate.minusDays(1).atStartOfDay().atZone(zone).toInstant());
					if (model.getValue(FIELD_LASTWORKDAY) == null) {
						model.setValue(FIELD_LASTWORKDAY, lastDate);
					} else {
						Date lastWorkDate = (Date)model.getValue(FIELD_LASTWORKDAY);
						LocalDate lastLocalDate =
								lastWorkDate.toInstant().atZone(zone).toLocalDate();
						if (lastLocalDate.compareTo(quitLocalDate) >= 0) {
							model.setValue(FIELD_LASTWORKDAY, lastDate);
						}
					}
					// The summary label is updated only outside intern-file mode, the same mode in
					// which beforeBindData fills it.
					if (!"hers_intshpfilemain".equals(entityId)) {
						Label lblQuitDate = this.getControl("lblquitdate");
						lblQuitDate.setText(
								HRDateTimeUtils.format(quitEffectDate, "yyyy-MM-dd"));
					}
				}
				break;
			// The mirror rule: the effective date becomes the day after the last work day if it is
			// empty or not later than it. For example, moving the last work day to 20 while the
			// effective day is 18 sets the effective date to 21.
			case FIELD_LASTWORKDAY:
				if (model.getValue(FIELD_LASTWORKDAY) != null) {
					Date lastWorkDate = (Date)model.getValue(FIELD_LASTWORKDAY);
					ZoneId zone = ZoneId.systemDefault();
					LocalDate lastWorkLocalDate = lastWorkDate.toInstant().atZone(zone).toLocalDate();
					Date quitDate = Date.from(
							lastWorkLocalDate.plusDays(1).atStartOfDay().atZone(zone).toInstant());
					if (model.getValue(FIELD_QUITEFFECTDATE) == null) {
						model.setValue(FIELD_QUITEFFECTDATE, quitDate);
					} else {
						Date quitEffectDate = (Date)model.getValue(FIELD_QUITEFFECTDATE);
						LocalDate quitEffectLocalDate =
								quitEffectDate.toInstant().atZone(zone).toLocalDate();
						if (quitEffectLocalDate.compareTo(lastWorkLocalDate) <= 0) {
							model.setValue(FIELD_QUITEFFECTDATE, quitDate);
							if (!"hers_intshpfilemain".equals(entityId)) {
								Label lblQuitDate = this.getControl("lblquitdate");
								lblQuitDate.setText(HRDateTimeUtils.format(quitDate, "yyyy-MM-dd"));
							}
						}
					}
				}
				break;
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// Opens or joins a transaction that the finally block closes; any exception below marks it
		// for rollback, so work done inside it for earlier persons is undone if a later step
		// fails.
		TXHandle txHandle = TX.required();
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		Date quitEffectDate = (Date) model.getValue(FIELD_QUITEFFECTDATE);
		Date lastWorkDate = (Date) model.getValue(FIELD_LASTWORKDAY);
		try {
			// Validation failures are thrown as KDBizException and caught below, where they become
			// an error notification instead of leaving the handler.
			if (quitEffectDate == null) {
				throw new KDBizException(ResManager.loadKDString("离职生效日期不能为空！",
						"IntShpFileBreakUpPlugin_0", "hr-hers-formplugin"));
			}
			if (lastWorkDate == null) {
				throw new KDBizException(ResManager.loadKDString("最后工作日不能为空！",
						"IntShpFileBreakUpPlugin_1", "hr-hers-formplugin"));
			}
			Control sControl = (Control)evt.getSource();
			FormShowParameter formShowParameter = this.getView().getFormShowParameter();
			String entityId = view.getParentView().getEntityId();
			Set<Object> ids = new HashSet<>();
			// In intern-file mode the set holds the person id as a String; in list mode it holds
			// whatever the JSON parse gives.
			if ("hers_intshpfilemain".equals(entityId)) {
				String personId = (String)this.getView().getFormShowParameter().getCustomParam(
						"currentObjectPKId");
				ids.add(personId);
			} else {
				ids = HRJSONUtils.cast(
						(String)formShowParameter.getCustomParam("selectedRowIds"), Set.class);
			}
			if (sControl.getKey().equals(BTN_SAVE)) {
				// 校验所选员工的入职时间不能晚于最后工作日
				List<Date> entryDateList = new ArrayList<>();
				HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_empentrel");
				// 按人员、劳动关系类型和业务状态查询员工关系
				QFilter filter = new QFilter("person", "in", ids);
				// Keeps only employment relations for these persons with the fixed labor relation
				// type and business status, and reads their start dates.
				filter.and(new QFilter("laborreltype", "=", Integer.valueOf(102010)));
				filter.and(new QFilter("businessstatus", "=", "1"));
				QFilter[] filters = new QFilter[]{filter};
				DynamicObject[] employees =
						hrBaseServiceHelper.queryOriginalArray("id,startdate", filters);
				if (employees != null && employees.length > 0) {
					for (DynamicObject employee : employees) {
						entryDateList.add(employee.getDate("startdate"));
					}
				}
				// The negated compareTo is below zero only when the start date is after the last
				// work day. A start on day 10 with a last work day of 8 matches and raises the
				// error; equal days pass.
				Date matchLastDate = entryDateList.stream()
						.filter(entryDate -> -entryDate.compareTo(lastWorkDate) < 0).findAny()
						.orElse(null);
				if (matchLastDate != null) {
					throw new KDBizException(ResManager.loadKDString("最后工作日不能早于所选员工的入职日期！",
							"IntShpFileBreakUpPlugin_2", "hr-hers-formplugin"));
				}
				// Runs only after every date check passes, and still inside the transaction opened
				// above.
				clickSave(ids);
			}
		}catch (Exception e) {
			txHandle.markRollback();
			logger.error(e);
			view.showErrorNotification(e.getMessage());
			view.sendFormAction(view.getParentView());
		} finally {
			txHandle.close();
		}
	}

	/**
	 * Creates one quit bill per id, all using the same effective date and last work day from the
	 * model. String.valueOf lets both String and Long ids be parsed.
	 */
	private void clickSave(Set<Object> ids) {
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		IntShpFileHelper intShpFileHelper = new IntShpFileHelper();
		for (Object id : ids) {
			Map<String, Object> dataMap = new HashMap<>();
			Long personId = Long.valueOf(String.valueOf(id));
			Date quitEffectDate = (Date)model.getValue(FIELD_QUITEFFECTDATE);
			Date lastWorkDate = (Date)model.getValue(FIELD_LASTWORKDAY);
			dataMap.put("person", personId);
			dataMap.put("expectquitdate", quitEffectDate);
			dataMap.put("lastworkdate", lastWorkDate);
			intShpFileHelper.generateQuitBill(dataMap);
		}
		Map<String, Object> isSuccessMap = new HashMap<>();
		isSuccessMap.put("issuccess", true);
		// With a list parent, the data is returned first, the list refreshed, the success message
		// shown and pushed to the client, and then the dialog closes. Any other parent only gets
		// the message and the returned map before the close.
		if (view.getParentView() instanceof IListView) {
			view.returnDataToParent(isSuccessMap);
			view.getParentView().invokeOperation("refresh");
			view.getParentView().showSuccessNotification(ResManager.loadKDString("终止实习成功！",
					"IntShpFileBreakUpPlugin_3", "hr-hers-formplugin"));
			view.sendFormAction(view.getParentView());
			view.close();
		} else {
			view.getParentView().showSuccessNotification(ResManager.loadKDString("终止实习成功！",
					"IntShpFileBreakUpPlugin_3", "hr-hers-formplugin"));
			view.returnDataToParent(isSuccessMap);
			view.close();
		}

	}

	/**
	 * 从列表获取选中人的信息，仅设置人员数量
	 * @param idSet 选中的人员id
	 */
	private void setInitDataFromList(Set<Object> idSet) {
		Label personCountLbl = this.getControl("personcount");
		personCountLbl.setText(String.valueOf(idSet.size()));
	}

	/**
	 * 从单据或者单人进入，通过该人员个人档案单据获取人员的基础信息
	 * @param personId 选中的人员id
	 */
	private void setInitDataFromBill(Long personId) {
		IntShpFileHelper intShpFileHelper = new IntShpFileHelper();
		intShpFileHelper.setBaseInfoByBill(this.getView(), personId);
	}

}

/*
 * Shows a read-only mobile summary card of one person's education record, or an empty-state panel
 * when the lookup returns nothing. afterBindData reads the "person" custom parameter and asks the
 * service helper for a single record map. It toggles the panels and writes "1" or "0" under the
 * "isempty" page-cache key. click reads that key later, so tapping the card opens the full
 * education form only after afterBindData has stored "0". The add button opens the edit list
 * unless the audit status is "B", and the person and entitymap parameters are passed unchanged to
 * whichever form opens.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * 移动端个人档案-教育经历主界面插件
 */
public class MobEduMainPlugin extends AbstractMobFormPlugin {
	/**
	 * Control keys on the mobile layout; the record fields are read from the map by separate
	 * string literals below.
	 */
	private static final String FLEX_EDU = "flexedu";
	private static final String FLEX_CONTENT = "flexcontent";
	private static final String FLEXNOTHING = "flexnothing";
	private static final String LBL_SCHOOL = "lblschool";
	private static final String LBL_HIGHESTDEGREE = "lblhighestdegree";
	private static final String LBL_MAJOR = "lblmajor";
	private static final String LBL_EDUCATION = "lbleducation";
	private static final String LBL_ADMISSIONDATE = "lbladmissiondate";
	private static final String LBL_GRADUTIONDATE = "lblgradutiondate";
	private static final String BTN_ADD = "btn_add";
	/**
	 * Page-cache key written by afterBindData and read back in click, where it is spelled out as
	 * the literal "isempty", so both places must change together.
	 */
	private static final String ISCONTENT_EMPTY = "isempty";
	private static final String FLEX_ALLITEM = "flexallitem";


	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// The card only displays data, so the view is forced into view mode whatever status it was
		// opened with.
		this.getView().setStatus(OperationStatus.VIEW);
		
		Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
		Map<String, Object> eduInfo = MobPersonFileServiceHelper.queryEduInfo(personId);

		// The page cache belongs to this view, so the flag stored here is still readable when
		// click runs on a later event.
		HRPageCache pageCache = new HRPageCache(this.getPageCache());
		
		// With an empty map the content and "view all" panels are both hidden, and the flag "1"
		// makes later card taps do nothing.
		if (eduInfo.isEmpty()) {
			this.getView().setVisible(false, FLEX_CONTENT);
			this.getView().setVisible(true, FLEXNOTHING);
			this.getView().setVisible(false, FLEX_ALLITEM);
			pageCache.put(ISCONTENT_EMPTY, "1");
		} else {
			this.getView().setVisible(false, FLEXNOTHING);
			this.getView().setVisible(true, FLEX_CONTENT);
			this.getView().setVisible(true, FLEX_ALLITEM);

			pageCache.put(ISCONTENT_EMPTY, "0");
			String school = (String)eduInfo.get("graduateschool");
			String otherSchool = (String)eduInfo.get("schoolrecord");
			String major = (String)eduInfo.get("major");
			String education = (String)eduInfo.get("education");
			Boolean isHighestDegree = (Boolean)eduInfo.get("ishighestdegree");
			Date admissionDate = (Date)eduInfo.get("admissiondate");
			Date gradutionDate = (Date)eduInfo.get("gradutiondate");
			// A non-empty map is expected to carry "itemnum" and "ishighestdegree", because the
			// int cast and the Boolean test below unbox them.
			int allNum = (int)eduInfo.get("itemnum");

			Label lblSchool = (Label)this.getView().getControl(LBL_SCHOOL);
			// The free-text school takes precedence: a non-empty "schoolrecord" is shown, and
			// otherwise the selected graduate school is used, for example when schoolrecord is "".
			if (!HRStringUtils.isEmpty(otherSchool)) {
				lblSchool.setText(otherSchool);
			} else {
				lblSchool.setText(school);
			}
			
			if (isHighestDegree) {
				this.getView().setVisible(true, LBL_HIGHESTDEGREE);
			} else {
				this.getView().setVisible(false, LBL_HIGHESTDEGREE);
			}

			Label lblMajor = (Label)this.getView().getControl(LBL_MAJOR);
			lblMajor.setText(major);

			Label lblEducation = (Label)this.getView().getControl(LBL_EDUCATION);
			lblEducation.setText(education);
			
			Label lblAdmissionDate = (Label)this.getView().getControl(LBL_ADMISSIONDATE);
			// A null date leaves the label's designed text in place; the "yyyy-M-d" pattern writes
			// single-digit months and days without a leading zero.
			if (admissionDate != null) {
				lblAdmissionDate.setText(HRDateTimeUtils.format(admissionDate, "yyyy-M-d"));
			}

			Label lblGradutionDate = (Label)this.getView().getControl(LBL_GRADUTIONDATE);
			if (gradutionDate != null) {
				lblGradutionDate.setText(HRDateTimeUtils.format(gradutionDate, "yyyy-M-d"));
			}

			Label lblItemNum = (Label)this.getView().getControl("lblallitemnum");
			// Text is the localized prefix, then the count, then a full-width closing parenthesis,
			// so 3 records appear as the prefix followed by "3）".
			lblItemNum.setText(ResManager.loadKDString("查看全部（", "MobEduMainPlugin_1", "hr-hers-formplugin", new Object[0]) + allNum + "）");
		}	
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Both the card container and the add button are routed to click below.
		this.addClickListeners(FLEX_EDU, BTN_ADD);

	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();

		HRPageCache pageCache = new HRPageCache(this.getPageCache());
		// Only the exact value "0" opens the detail form; "1" or a missing entry makes the tap do
		// nothing.
		String isEmpty = pageCache.get("isempty", String.class);

		Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
		String auditStatus = (String)this.getView().getFormShowParameter().getCustomParam("auditstatus");
		Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");
		
		// Keys are matched with contains, so any control key that includes "flexedu" takes this
		// branch.
		if (key.contains(FLEX_EDU)) {
			if(HRStringUtils.equals(isEmpty, "0")) {
				MobileFormShowParameter showParameter = new MobileFormShowParameter();
				showParameter.setFormId("hers_mobedushow");
				showParameter.getOpenStyle().setShowType(ShowType.Floating);

				showParameter.setCustomParam("person", personId);
				showParameter.setCustomParam("auditstatus", auditStatus);
				showParameter.setCustomParam("entitymap", mobCnfMap);
				
				this.getView().showForm(showParameter);
			}
		} else if (key.contains(BTN_ADD)) {
			// While the audit status is "B", editing is refused with an error notification and no
			// form is opened.
			if (HRStringUtils.equals(auditStatus, "B")) { 
				this.getView().showErrorNotification(ResManager.loadKDString("当前档案变更审核中，暂无法编辑", "MobEduMainPlugin_0", "hr-hers-formplugin", new Object[0]));
			} else {
				MobileFormShowParameter showParameter = new MobileFormShowParameter();
				showParameter.setFormId("hers_mobedulist_mob");
				showParameter.getOpenStyle().setShowType(ShowType.Floating);

				showParameter.setCustomParam("person", personId);
				showParameter.setCustomParam("entitymap", mobCnfMap);
				
				this.getView().showForm(showParameter);
			}
		}
	}

}

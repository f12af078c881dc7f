/*
 * Shows a read-only mobile card with one person's employment contract summary. afterBindData
 * fetches a map for the "person" parameter and shows the empty panel when the map is empty;
 * otherwise it fills labels for party A, status, term type, duration and dates. It also stores a
 * "clickable" flag and, for a found contract, its id under "pkid" in the page cache.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * 移动端-个人档案-合同信息主界面插件
 */
public class MobEmpContractMainPlugin extends AbstractMobFormPlugin {
	private static final String FLEX_CONTENT = "flexcontent";
	private static final String FLEX_NOTHING = "flexnothing";
	private static final String LBL_PARTYA = "lblpartya";
	private static final String LBL_STATUS = "lblstatus";
	private static final String LBL_CONTRACTTERM = "lblcontractterm";
	private static final String LBL_TERM = "lblterm";
	private static final String LBL_STARTDATE = "lblstartdate";
	private static final String LBL_ENDDATE = "lblenddate";
	private static final String KEY_CLICKABLE = "clickable";
	private static final String KEY_PKID = "pkid";
	private static final String LBL_TODATE = "lbltodate";



	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// The card only displays data, so the view is always put into view mode.
		this.getView().setStatus(OperationStatus.VIEW);
		
		Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
		Map<String, Object> empContractInfo = MobPersonFileServiceHelper.queryEmpContractInfo(personId);
		
		// With no contract, "clickable" is "0" and no "pkid" is stored.
		if (empContractInfo.isEmpty()) {
			this.getView().setVisible(false, FLEX_CONTENT);
			this.getView().setVisible(true, FLEX_NOTHING);
			this.getPageCache().put(KEY_CLICKABLE, "0");
		} else {
			// A non-empty map must carry a non-null "id"; its string form is what gets cached.
			Object pkId = empContractInfo.get("id");
			this.getPageCache().put(KEY_CLICKABLE, "1");
			this.getPageCache().put(KEY_PKID, pkId.toString());
			this.getView().setVisible(false, FLEX_NOTHING);
			
			String partyaName = (String)empContractInfo.get("partya");
			String status = (String)empContractInfo.get("status");
			String contractTermName = (String)empContractInfo.get("contractterm");
			Integer year = (Integer)empContractInfo.get("year");
			Integer month = (Integer)empContractInfo.get("month");
			Date startDate = (Date)empContractInfo.get("startdate");
			Date endDate = (Date)empContractInfo.get("enddate");
			
			Label lblPartya = (Label)this.getView().getControl(LBL_PARTYA);
			lblPartya.setText(partyaName);
			
			Label lblStatus = (Label)this.getView().getControl(LBL_STATUS);
			// Status "1" shows the localized "in effect" text and "2" shows "not in effect"; any
			// other value leaves the label at its designed text.
			if (HRStringUtils.equals(status, "1")) {
				lblStatus.setText(ResManager.loadKDString("生效中", "MobEmpContractMainPlugin_0", "hr-hers-formplugin", new Object[0]));
			} else if (HRStringUtils.equals(status, "2")) {
				lblStatus.setText(ResManager.loadKDString("未生效", "MobEmpContractMainPlugin_1", "hr-hers-formplugin", new Object[0]));
			}
			
			Label lblContractTerm = (Label)this.getView().getControl(LBL_CONTRACTTERM);
			lblContractTerm.setText(contractTermName);
			
			Label lblTerm = (Label)this.getView().getControl(LBL_TERM);
			// Under one year the term is shown in months, otherwise in whole years with the months
			// left out: year 0 and month 6 gives "6个月", year 3 and month 6 gives "3年"; both
			// Integers are unboxed, so they must be non-null.
			if (year < 1) {
				lblTerm.setText(month + ResManager.loadKDString("个月", "MobEmpContractMainPlugin_2", "hr-hers-formplugin", new Object[0]));
			} else {
				lblTerm.setText(year + ResManager.loadKDString("年", "MobEmpContractMainPlugin_3", "hr-hers-formplugin", new Object[0]));
			}
			
			Label lblStartDate = (Label)this.getView().getControl(LBL_STARTDATE);
			if (startDate != null) {
				lblStartDate.setText(HRDateTimeUtils.format(startDate, "yyyy-M-d"));
			} else {
				// A missing start date shows a localized "not filled in" placeholder instead of
				// being hidden.
				lblStartDate.setText(ResManager.loadKDString("未填写", "MobEmpContractMainPlugin_4", "hr-hers-formplugin", new Object[0]));
			}
			
			Label lblEndDate = (Label)this.getView().getControl(LBL_ENDDATE);
			if (endDate != null) {
				lblEndDate.setText(HRDateTimeUtils.format(endDate, "yyyy-M-d"));
			} else {
				// A missing end date hides the end-date label together with "lbltodate".
				this.getView().setVisible(false, LBL_ENDDATE, LBL_TODATE);
			}
		}	
	}

}

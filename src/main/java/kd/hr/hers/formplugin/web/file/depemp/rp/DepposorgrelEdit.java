/*
 * Form plugin for the edit page of a department-person relation record: it ties the two probation
 * date fields to the probation flag and computes service length when the record is saved.
 * afterBindData sets the fields' initial enabled state, and propertyChanged keeps that state in
 * step whenever the flag changes. On the "save" operation, beforeDoOperation refuses to save
 * without a start date and fills an empty end date with the fixed far-future date. It then writes
 * whole years, leftover months and a text summary into the model before passing the model to
 * DepempHelper.setDepempData. Clicks on the "savebar" toolbar item refresh the parent view and
 * close this page.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.helper.depemp.DepempHelper;

/**
 * 描述: 部门人员关系表编辑页
 */
public class DepposorgrelEdit extends HRDataBaseEdit {

	/**
	 * The save step fills these two fields: whole years of service, and the months left over after
	 * those years.
	 */
	public static final String YEARLENGTH = "serviceyeaelength";
    public static final String MONTHLENGTH = "servicemonthlength";

	public static final String STARTDATE = "startdate";
	public static final String ENDDATE = "enddate";
	public static final String SERVICELENGTH = "servicelength";
	/**
	 * Months per year, used to split the total month count into years plus leftover months.
	 */
	public static final int INT_TWELVE = 12;
	 
	 /**
     * 保存按钮标识
     */
    public static final String BTN_SAVEBTN = "savebar";
    // 是否存在试用期
    private static final String ISEXISTPROBATION = "isexistprobation";

    // 试用期开始时间
    private static final String STARTPROBATION_DATE = "startprobation";

    // 试用期结束时间
    private static final String ENDPROBATION_DATE = "endprobation";
	
	 @Override
	 public void afterBindData(EventObject e) {
	     super.afterBindData(e);
	     // The probation dates are enabled on bind only when isexistprobation is set.
	     Boolean probationEnable = Boolean.TRUE.equals(this.getModel().getValue(ISEXISTPROBATION));
	     getView().setEnable(probationEnable, new String[]{STARTPROBATION_DATE});
	     getView().setEnable(probationEnable, new String[]{ENDPROBATION_DATE});
    }
	 
	 @Override
	 public void propertyChanged(PropertyChangedArgs e) {
	     IDataEntityProperty property = e.getProperty();
	     String name = property.getName();
	     // Only a change to the probation flag matters here; changes to other fields leave the
	     // enabled state of the date fields alone.
	     if (HRStringUtils.equals(name, ISEXISTPROBATION)) {
            Boolean probationField = (Boolean) this.getModel().getValue("isexistprobation");
            if (probationField) {
                getView().setEnable(Boolean.TRUE, new String[] {STARTPROBATION_DATE});
                getView().setEnable(Boolean.TRUE, new String[] {ENDPROBATION_DATE});
            } else {
                getView().setEnable(Boolean.FALSE, new String[] {STARTPROBATION_DATE});
                getView().setEnable(Boolean.FALSE, new String[] {ENDPROBATION_DATE});
            }
	     }
	 }
	
	 @Override
	 public void beforeDoOperation(BeforeDoOperationEventArgs args) {
	     super.beforeDoOperation(args);
	     FormOperate operate = (FormOperate) args.getSource();
	     if (StringUtils.equals(operate.getOperateKey(), "save")) {
	         //根据开始、结束日期计算工作年限
	         IDataModel model = getView().getModel();
	         Date startDate = (Date) model.getValue(STARTDATE);
	         Date endDate = (Date) model.getValue(ENDDATE);
	         // Without a start date no service length can be counted, so the save is refused.
	         if (startDate == null) {
	             getView().showErrorNotification(ResManager.loadKDString("开始日期不能为空！", "DepposorgrelEdit_2", "hr-hers-formplugin", new Object[0]));
	             args.setCancel(true);
	             return;
	         }
	         LocalDate startLocalDate = startDate.toInstant().atZone(ZoneId.systemDefault())
	                 .toLocalDate();
	         LocalDate endLocalDate = null;
	         // An empty end date means the relation is still open. Service length is then counted
	         // up to today, while the stored end date becomes the far-future date that the list
	         // page shows as "至今".
	         if (endDate == null) {
	             endLocalDate = LocalDate.now();
	             model.setValue(ENDDATE, Date.from(LocalDate.parse("2199-12-31",DateTimeFormatter.ofPattern("yyyy-MM-dd"))
	                     .atStartOfDay(ZoneId.systemDefault()).toInstant()));
	         } else {
	             endLocalDate = endDate.toInstant().atZone(ZoneId.systemDefault())
	                     .toLocalDate();
	         }
	         // Both between calls count only complete units, and the month count runs across the
	         // whole span. For example, 33 complete months give 2 years and a leftover of 33 - 2 ×
	         // 12 = 9 months.
	         Long yearOffset = ChronoUnit.YEARS.between(startLocalDate, endLocalDate);
	         Long monthOffset = ChronoUnit.MONTHS.between(startLocalDate, endLocalDate);
	         int serviceYear = yearOffset.intValue();
	         int serviceMonth = monthOffset.intValue();
	         int splitMonth = serviceMonth - serviceYear * INT_TWELVE;
	         model.setValue(YEARLENGTH, serviceYear);
	         model.setValue(MONTHLENGTH, splitMonth);
	         String serviceTime = "";
	         // Under a year, the text holds months only, such as "7个月". Otherwise it holds both
	         // parts, such as "2年9个月".
	         if (serviceYear == 0) {
	             serviceTime = serviceMonth + ResManager.loadKDString("个月", "DepposorgrelEdit_0", "hr-hers-formplugin", new Object[0]);
	         } else {
	             serviceTime = serviceYear + ResManager.loadKDString("年", "DepposorgrelEdit_1", "hr-hers-formplugin", new Object[0])
	                     + splitMonth + ResManager.loadKDString("个月", "DepposorgrelEdit_0", "hr-hers-formplugin", new Object[0]);
	         }
	         model.setValue(SERVICELENGTH, serviceTime);
	         // This runs after the end date and all three length fields are set, so the helper
	         // receives the model with the computed values.
	         DepempHelper.setDepempData(model);
	     }
	 }
	 
	 @Override
	 public void registerListener(EventObject e) {
	     super.registerListener(e);
	     // Without this registration, itemClick would get no events from the "toolbarap" toolbar.
	     this.addItemClickListeners("toolbarap");

	 }
    
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case BTN_SAVEBTN:
                // The parent view is refreshed before this page closes, and the form action is
                // then sent to the parent.
                this.getView().getParentView().updateView();
                this.getView().close();
                this.getView().sendFormAction(this.getView().getParentView());
                break;
            default:
                break;
        }
    }
	


}

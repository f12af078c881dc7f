/*
 * Fills the regularization base-info form after binding. First it mirrors the form's open status
 * into the bill status. Then it reads the employment relation named by "empentrelid" for the entry
 * date, probation and expected regularization date. The regularization category, comment and
 * effective date come from the first application returned for the employee. The employee's
 * regularization status decides the result fields: "1040" fills them, "1050" hides only the
 * effective date, and any other status hides the whole result section.
 */
package kd.hr.hers.formplugin.web.reg.person;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.bill.BillView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.reg.RegPeronalBillHelper;
import kd.hr.hers.common.reg.util.RegDirectUtil;

public class RegBaseInfoPlugin extends HRDataBaseEdit {

    @Override
    public void afterBindData(EventObject e) {
        // 按打开参数的状态设置单据视图状态
        OperationStatus status = getView().getFormShowParameter().getStatus();
        // Only VIEW and EDIT are mapped. Any other open status leaves the bill status as it was.
        // The cast requires the view to be a BillView.
        if (OperationStatus.VIEW.equals(status)) {
            BillView view = (BillView) getView();
            view.setBillStatus(BillOperationStatus.VIEW);
        } else if (OperationStatus.EDIT.equals(status)) {
            BillView view = (BillView) getView();
            view.setBillStatus(BillOperationStatus.EDIT);
        }
        loadRegularBaseInfo();
    }

    /**
     * 加载转正基本信息数据
     */
    private void loadRegularBaseInfo() {
        Long employeeId = (Long) this.getView().getFormShowParameter().getCustomParam("employee");
        Long empentrelId = (Long) this.getView().getFormShowParameter().getCustomParam("empentrelid");
        // 转正申请信息
        DynamicObject[] applyInfoSubmit = RegPeronalBillHelper.queryRegApplyInfo(employeeId, "!=", "F");
        //基本信息
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empentrel");
        // The relation record supplies the defaults. Its "regulardate" is replaced by the
        // application's effective date whenever an application exists.
        DynamicObject obj = helper.queryOne(empentrelId);
        boolean isProbation = obj.getBoolean("isProbation");
        Date entryDate = (Date) obj.get("startdate");
        Date estimateRegularDate = (Date) obj.get("preregulardate");
        Date actualRegularDate = (Date) obj.get("regulardate");
        String probation = obj.getString("probation");
        String periodUnit = obj.getString("probationunit");
        // The unit code is turned into a display name and appended to the probation value. For
        // example, probation "3" followed by that unit name.
        String periodUnitName = RegDirectUtil.getProbationUnit(periodUnit);
        Long category = null;
        Long regComment = null;
        if (null != applyInfoSubmit && applyInfoSubmit.length != 0) {
            DynamicObject categoryObj = (DynamicObject) applyInfoSubmit[0].get("regcategory");
            DynamicObject commentObj = (DynamicObject) applyInfoSubmit[0].get("regcomment");
            // The effective date overrides the relation's regulardate even when it is null, so the
            // effective date field is then left unset.
            actualRegularDate = applyInfoSubmit[0].getDate("effectdate");
            if (categoryObj != null) {
                category = (Long) categoryObj.get("id");
            }
            if (commentObj != null) {
                regComment = (Long) commentObj.get("id");
            }
        }
        //设置值
        if (null != entryDate) {
            getModel().setValue("entrydate", entryDate);
        }
        FieldEdit fieldProbation = getView().getControl("reg_probation");
        // With probation, the model gets the combined text, but only if a probation value exists.
        // Without probation, "无" is written straight to the control's text instead of the model.
        if (isProbation) {
            if (null != probation) {
                getModel().setValue("reg_probation", probation + periodUnitName);
            }
        } else {
            fieldProbation.setText(ResManager.loadKDString("无", "RegBaseInfoPlugin_0", "hr-hers-formplugin", new Object[0]));
        }
        String regularStatus = RegPeronalBillHelper.queryRegularStatus(employeeId);
        if (null != estimateRegularDate) {
            getModel().setValue("preactualdate", estimateRegularDate);
        }
        // Category and comment ids are written as strings. Each field is filled only when its
        // value is non-null.
        if (HRStringUtils.equals(regularStatus, "1040")) {
            if (null != actualRegularDate) {
                getModel().setValue("effectdate", actualRegularDate);
            }
            if (null != regComment) {
                getModel().setValue("regcomment", regComment.toString());
            }
            if (null != category) {
                getModel().setValue("regcategory", category.toString());
            }
        } else if (HRStringUtils.equals(regularStatus, "1050")) {
            // Status "1050" keeps the result section but hides the effective date field.
            this.getView().setVisible(Boolean.FALSE, "effectdate");
        } else {
            // Any other status, including none, hides the result panel and its detail label.
            this.getView().setVisible(Boolean.FALSE, "fieldsetpanelap1");
            this.getView().setVisible(Boolean.FALSE, "label_regdetail");
        }
    }


}

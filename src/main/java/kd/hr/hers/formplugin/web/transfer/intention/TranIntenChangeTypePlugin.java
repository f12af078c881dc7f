/*
 * Backs a dialog for changing the transfer type of an intention and picking a target company,
 * department and position before a new transfer bill opens. afterCreateNewData copies each custom
 * parameter into the model field of the same name. propertyChanged then keeps the three targets
 * consistent: a new position fills its department and company, a new department fills its company
 * and drops a position outside it, and a cleared company clears both fields below it. Department
 * and position lookups are filtered by the chosen company and department. On confirm, the
 * cross-company check runs before the matching bill form opens in the parent view and this dialog
 * closes.
 */
package kd.hr.hers.formplugin.web.transfer.intention;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.formplugin.web.transfer.TransferCommonPlugin;

/**
 * @Description 变更调动类型
 */
public class TranIntenChangeTypePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    private static final String BTN_CONFIRM = "confirm";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Each custom parameter key is used directly as a model field name, so the caller decides
        // which fields are prefilled.
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        for (Map.Entry<String, Object> entry : customParams.entrySet()) {
            this.getModel().setValue(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_CONFIRM);

        // Both lookups register this plugin as listener, so beforeF7Select must handle both field
        // keys.
        BasedataEdit departmentTargetEdit = (BasedataEdit) this.getView().getControl("apadminorg");
        departmentTargetEdit.addBeforeF7SelectListener(this);
        BasedataEdit positionTargetEdit = (BasedataEdit) this.getView().getControl("apposition");
        positionTargetEdit.addBeforeF7SelectListener(this);

    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        if (HRStringUtils.equals(key, BTN_CONFIRM)) {
            if (this.isPassCheck()) {
                this.openTranBill();
            }

        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs after binding so the must-input and enable state follow the transfer type passed in
        // by the caller.
        this.depMustInputControl();

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        switch (e.getProperty().getName()) {
            case "transfertype":
                this.changeTrantype();
                break;
            case "apcompany":
                this.changeComtarget();
                break;
            case "apadminorg":
                this.changeDeptarget();
                break;
            case "apposition":
                this.changePostarget();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();
        // The company is read for both cases: a department lookup is narrowed by company alone, a
        // position lookup by company and department.
        DynamicObject company = (DynamicObject) this.getModel().getValue("apcompany");

        switch (fieldKey) {
            case "apadminorg":
                TransferCommonPlugin.filterDepByCom(event, company);
                break;
            case "apposition":
                DynamicObject department = (DynamicObject) this.getModel().getValue("apadminorg");
                TransferCommonPlugin.filterPosition(event, company, department);
                break;
            default:
                break;
        }
    }


    private void changePostarget() {

        DynamicObject posTarget = (DynamicObject) this.getModel().getValue("apposition");
        if (posTarget != null) {
            DynamicObject posSourceObject = (DynamicObject) this.getModel().getValue("bposition");
            // Choosing the source position bposition as target is rejected; for example, source id
            // 100 and target id 100 clear department and position and show an error.
            if (posSourceObject != null && posSourceObject.getLong("id") == posTarget.getLong("id")) {
                this.getModel().setValue("apadminorg", null);
                this.getModel().setValue("apposition", null);
                this.getView().showErrorNotification(ResManager.loadKDString("调动前后信息不可相同，请重新选择！",
                        "TranIntenChangeTypePlugin_0", "hr-hers-formplugin", new Object[0]));
            } else {
                // Otherwise the position's own department and company are written back, so all
                // three targets agree with the chosen position.
                DynamicObject adminorgObject = posTarget.getDynamicObject("adminorg");
                this.getModel().setValue("apadminorg", adminorgObject.getLong("id"));
                DynamicObject companyObject = posTarget.getDynamicObject("company");
                this.getModel().setValue("apcompany", companyObject.getLong("id"));
            }
        }
    }

    private void changeDeptarget() {

        DynamicObject depObject = (DynamicObject) this.getModel().getValue("apadminorg");

        if (depObject != null) {
            DynamicObject posObject = (DynamicObject) this.getModel().getValue("apposition");

            // The position is kept only when it already belongs to the new department, which is
            // the case when changePostarget has just set the department from that position.
            if (posObject == null || posObject.getDynamicObject("adminorg").getLong("id") != depObject.getLong("id")) {
                DynamicObject companyObject = depObject.getDynamicObject("company");
                this.getModel().setValue("apcompany", companyObject.getLong("id"));
                this.getModel().setValue("apposition", null);
            }
        }else {
            // Clearing the department clears the position but leaves the company as it is.
            this.getModel().setValue("apposition", null);
        }
    }

    private void changeComtarget() {
        String trantype = (String) this.getModel().getValue("transfertype");
        DynamicObject comObject = (DynamicObject) this.getModel().getValue("apcompany");
        Object comSource = getView().getFormShowParameter().getCustomParam("bcompany");
        // Only for type 1020, which openTranBill maps to the cross-company bill form, is the
        // source company bcompany refused as target, clearing all three targets. Ids are compared
        // as strings, the custom parameter's toString against the company's id.
        if (comObject != null && HRStringUtils.equals(trantype, "1020") && HRStringUtils.equals(comSource.toString(), comObject.getString("id"))) {
            this.getModel().setValue("apcompany", null);
            this.getModel().setValue("apadminorg", null);
            this.getModel().setValue("apposition", null);
            this.getView().showErrorNotification(ResManager.loadKDString("跨公司调动中，调动前后公司不可相同，请重新选择！",
                    "TranIntenChangeTypePlugin_1", "hr-hers-formplugin", new Object[0]));
        } else {
            // A cleared company also clears department and position, since their lookups are
            // filtered by it.
            if (comObject == null) {
                this.getModel().setValue("apadminorg", null);
                this.getModel().setValue("apposition", null);
            }
        }

    }

    private void changeTrantype() {
        // Called first so the must-input and enable state follow the new type before the targets
        // are reset.
        this.depMustInputControl();
        String trantype = (String) this.getModel().getValue("transfertype");
        boolean isCross = HRStringUtils.equals(trantype, "1020");
        // Any type change discards department and position. For type 1020 the company is blanked
        // for new entry; for any other type it is reset to the source company bcompany.
        this.getModel().setValue("apadminorg", null);
        this.getModel().setValue("apposition", null);
        if (isCross) {
            this.getModel().setValue("apcompany", null);
        } else {
            Object comId = this.getView().getFormShowParameter().getCustomParam("bcompany");
            this.getModel().setValue("apcompany", comId);

        }

    }

    /**
     * 根据调动类型动态维护目标部门必录
     */
    private void depMustInputControl() {
        String trantype = (String) this.getModel().getValue("transfertype");
        boolean isCross = HRStringUtils.equals(trantype, "1020");

        // The department is required for every type except 1020, and the company is editable only
        // for 1020; otherwise it stays locked to the value set in changeTrantype.
        FieldEdit depField = (FieldEdit) this.getControl("apadminorg");
        depField.setMustInput(!isCross);
        getView().setEnable(Boolean.valueOf(isCross), new String[]{"apcompany"});

    }

    /**
     * 跨公司调动时校验调动前后公司不相同
     */
    private boolean isPassCheck() {
        String trantype = (String) this.getModel().getValue("transfertype");
        DynamicObject comObject = (DynamicObject) this.getModel().getValue("apcompany");
        Object comSource = getView().getFormShowParameter().getCustomParam("bcompany");

        // Repeats the changeComtarget rule at confirm time, so a source company that reached the
        // model by another path still blocks opening the bill.
        if (comObject != null && HRStringUtils.equals(trantype, "1020") && HRStringUtils.equals(comSource.toString(), comObject.getString("id"))) {
            this.getModel().setValue("apcompany", null);
            this.getModel().setValue("apadminorg", null);
            this.getModel().setValue("apposition", null);
            this.getView().showErrorNotification(ResManager.loadKDString("跨公司调动中，调动前后公司不可相同，请重新选择！",
                    "TranIntenChangeTypePlugin_1", "hr-hers-formplugin", new Object[0]));
            return false;
        }

        return true;

    }


    private void openTranBill() {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        // Types other than 1010 and 1020 leave formId and caption empty strings.
        String formId = "";
        String caption = "";
        String type = (String) this.getModel().getValue("transfertype");
        switch (type) {
            case "1010":
                formId = "hers_intratransferbill";
                caption = ResManager.loadKDString("新增公司内调动单",
                        "TranIntenChangeTypePlugin_2", "hr-hers-formplugin", new Object[0]);
                break;
            case "1020":
                formId = "hers_crosstransferbill";
                caption = ResManager.loadKDString("新增跨公司调出单",
                        "TranIntenChangeTypePlugin_3", "hr-hers-formplugin", new Object[0]);
                break;
            default:
                break;
        }

        billShowParameter.setFormId(formId);
        billShowParameter.setCaption(caption);

        Map<String, Object> customParams = new HashMap<>();
        // The new bill receives the intention id, type, reason id, target ids and date as custom
        // params. A target id is null when its field is empty.
        customParams.put("intention", this.getModel().getValue("id"));
        customParams.put("transfertype", this.getModel().getValue("transfertype"));
        DynamicObject transferReasonObject = (DynamicObject) this.getModel().getValue("transferreason");
        customParams.put("transferreason", transferReasonObject.getLong("id"));
        DynamicObject comTargetObject = (DynamicObject) this.getModel().getValue("apcompany");
        customParams.put("apcompany", comTargetObject == null ? null : comTargetObject.getLong("id"));
        DynamicObject depTargetObject = (DynamicObject) this.getModel().getValue("apadminorg");
        customParams.put("apadminorg", depTargetObject == null ? null : depTargetObject.getLong("id"));
        DynamicObject posTargetObject = (DynamicObject) this.getModel().getValue("apposition");
        customParams.put("apposition", posTargetObject == null ? null : posTargetObject.getLong("id"));
        customParams.put("trandate", this.getModel().getValue("trandate"));
        billShowParameter.setCustomParams(customParams);
        // The bill opens from the parent view as a new main tab; sendFormAction pushes that
        // pending action to the parent before this dialog closes.
        this.getView().getParentView().showForm(billShowParameter);
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();
    }

}

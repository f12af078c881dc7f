/*
 * Hosts an immigration list page inside the "flexcontent" panel, together with an add button.
 * Before each bind, it embeds "hers_immigration_rp" in that panel. After a permission check, the
 * add button opens "hers_immigration_rpadd" modally. Both child forms receive this form's
 * currentObjectPKId custom parameter unchanged. When the modal form closes with action id
 * "hers_immigration_all", the view is refreshed so the embedded list picks up the change.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

public class PersonImmigrationChangePlugin extends HRDataBaseEdit {

    private static final String BTN_ADD = "btnadd";
    /**
     * The panel that receives the embedded list page.
     */
    private static final String TARGETPANEL = "flexcontent";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_ADD);
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case BTN_ADD:
                // Needs the new permission on "hers_immigration_all". Without it, an error
                // notification is shown and no form opens.
                boolean hasPerm = EmpFilePermissionServiceHelper.hasNewPerm("hers_immigration_all");
                if (!hasPerm) {
                    this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                showAddNewPage();

                break;
            default:
                break;
        }
    }

    private void showAddNewPage() {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("hers_immigration_rpadd");
        String currentId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        baseShowParameter.setCustomParam("currentObjectPKId",currentId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // This action id is the one closedCallBack tests for, so the two must change together.
        baseShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_immigration_all"));
        getView().showForm(baseShowParameter);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Refills the panel on every bind, which also covers the refresh after the add form
        // closes.
        setDefaultPage();
    }

    private void setDefaultPage() {
        showPage("hers_immigration_rp", TARGETPANEL);
    }


    private void showPage(String pageKey, String panelKey) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(panelKey);
        formShowParameter.setFormId(pageKey);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        String currentId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        formShowParameter.setCustomParam("currentObjectPKId",currentId);
        getView().showForm(formShowParameter);
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Refreshes only for callbacks from the add form. Other close callbacks leave the view as
        // it is.
        if (closedCallBackEvent.getActionId().equals("hers_immigration_all"))
            getView().updateView();

    }


}

/*
 * Hosts one person's identity-document list. Before binding, it embeds the hers_percre_rp form
 * into the flexcontent panel. The Add button checks for new-record permission on hers_percre_rpall
 * and then opens hers_percre_rpupdate as a modal. Both child forms receive the currentObjectPKId
 * custom parameter copied from this view. When the modal closes, the callback keyed by its form id
 * refreshes this whole view so the embedded list shows the change.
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
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 *  @desc 证件信息列表界面(包含新增、导出两个按钮)
 */
public class PercreRpChangeViewPlugin extends HRDynamicFormBasePlugin {
    private static final String TARGETPANEL = "flexcontent";
    /**
     * button
     */
    private static final String BTN_ADD = "btnadd";
    /**
     * button
     */
    private static final String BTN_EXPORT = "btnexport";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two keys reach click, so the switch handles no other controls.
        this.addClickListeners(BTN_ADD, BTN_EXPORT);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case BTN_ADD: {
                // Without permission the modal is never opened and the user only sees the
                // no-permission message.
                boolean hasPerm = EmpFilePermissionServiceHelper.hasNewPerm("hers_percre_rpall");
                if(!hasPerm){
                    getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                    return;
                }
                showAddNewPage();
                break;
            }
            case BTN_EXPORT: {
                exportExcel();
                break;
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setDefaultPage();
    }

    private void setDefaultPage() {
        showPage("hers_percre_rp", TARGETPANEL);
    }

    private void showPage(String pageKey, String panelKey) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The target key names the panel that receives the child form; it works together with the
        // InContainer show type set below.
        formShowParameter.getOpenStyle().setTargetKey(panelKey);
        formShowParameter.setFormId(pageKey);
        //设置在容器里展现
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        //传递当前人员ID
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Passing the person id on lets the embedded form work on the same person.
        formShowParameter.setCustomParam("currentObjectPKId", currentId);
        this.getView().showForm(formShowParameter);
    }

    private void showAddNewPage() {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("hers_percre_rpupdate");
        String currentId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        baseShowParameter.setCustomParam("currentObjectPKId", currentId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // closedCallBack compares against this action id, so the two strings must stay equal.
        baseShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_percre_rpupdate"));
        this.getView().showForm(baseShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getActionId().equals("hers_percre_rpupdate")) {
            //刷新整个页面
            this.getView().updateView();
        }
    }

    private void exportExcel() {

    }


}

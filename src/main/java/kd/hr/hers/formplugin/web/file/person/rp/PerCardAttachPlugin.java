/*
 * Shows a certificate's attachments read-only. After binding, it fetches the attachment list for
 * the form and record named by the page and id custom parameters. It then pushes that list
 * straight into the attachment field on the client.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description 证件附件维护界面
 */
public class PerCardAttachPlugin extends HRDynamicFormBasePlugin {

    private static final String PANEL_ATTACHMENT = "attachmentfield";



    public PerCardAttachPlugin(){
    }

    @Override
    public void afterBindData(EventObject e) {
        Object source = e.getSource();
        super.afterBindData(e);
        // The view is put in VIEW status before loading, so the attachments are shown but not
        // edited.
        getView().setStatus(OperationStatus.VIEW);
        Object id = getView().getFormShowParameter().getCustomParam("id");
        Object page = getView().getFormShowParameter().getCustomParam("page");
        // If either parameter is missing, the field is left empty.
        if (id == null || page == null) {
            return;
        }
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(page.toString(), id, "attachmentpanelap");
        AttachmentEdit attachmentField = (AttachmentEdit) this.getView().getControl(PANEL_ATTACHMENT);
        IClientViewProxy proxy = attachmentField.getView().getService(IClientViewProxy.class);
        // Sets the field's client-side value property directly rather than going through the data
        // model.
        proxy.setFieldProperty(attachmentField.getKey(), "v", attachments);
    }



}

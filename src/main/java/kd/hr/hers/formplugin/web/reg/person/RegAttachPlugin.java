/*
 * Backs the attachment panel of an employee's file record. After binding, it resolves the file
 * record from the "empposrel" parameter, stores its id in the page cache under "filepkid", and
 * binds any attachments already saved. The upload and remove events later read that cached id to
 * save temporary attachments or delete one. The view is made read-only when the employee's
 * regularization status is "1040".
 */
package kd.hr.hers.formplugin.web.reg.person;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.servicehelper.ERManFileServiceHelper;
import kd.hr.hers.business.reg.RegPeronalBillHelper;

/**
* @Description 附件上传
*/

public class RegAttachPlugin extends HRDynamicFormBasePlugin implements UploadListener {


    private static final String FILE_PKID = "filepkid";

    private static final String PANEL_ATTACHMENT = "attachmentpanel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AttachmentPanel attachmentPanel = this.getView().getControl(PANEL_ATTACHMENT);
        // This registration is what routes the panel's upload and remove events to the methods
        // below.
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // getCustomId returns 0 when "employee" is absent, so the status query still runs, with 0
        // as the id.
        Long employeeId = this.getCustomId("employee");
        String regularStatus = RegPeronalBillHelper.queryRegularStatus(employeeId);
        // Only status "1040" locks the view. Every other status, including none, leaves it
        // editable.
        if (HRStringUtils.isNotEmpty(regularStatus) && regularStatus.equals("1040")) {
            this.getView().setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object empposIdObj = this.getView().getFormShowParameter().getCustomParam("empposrel");
        // If there is no "empposrel" parameter or no file record, nothing is cached. The upload
        // and remove handlers then read a null "filepkid".
        if(empposIdObj == null) {
            return;
        }
        // Going through toString accepts either a Long or a numeric string. Non-numeric text
        // throws NumberFormatException.
        Long empposId = Long.valueOf(empposIdObj.toString());
        DynamicObject erManFileDy = ERManFileServiceHelper.getErmanfile(empposId);
        if(erManFileDy == null) {
            return;
        }
        long pkId = erManFileDy.getLong("id");
        this.getPageCache().put(FILE_PKID,Long.toString(pkId));
        AttachmentPanel attachmentPanel = this.getView().getControl(PANEL_ATTACHMENT);
        // Existing attachments are looked up by this form's id, the file record id and the panel
        // key. An empty result skips bindData.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(this.getView().getFormShowParameter().getFormId(), pkId, "attachmentpanel");
        if (attachments.size() != 0) {
            attachmentPanel.bindData(attachments);
        }
    }

    @Override
    public void upload(UploadEvent evt) {
        Object[] attachs = evt.getUrls();
        // Each URL entry is a map that describes one uploaded file. They are grouped under the
        // panel key into the map that saveTempAttachments receives.
        List<Map<String,Object>> list = new ArrayList<>(attachs.length);
        Map<String, Object> atts = new HashMap<>();
        for (Object attach : attachs) {
            Map<String,Object> map = (Map<String,Object>)attach;
            list.add(map);
        }
        atts.put(PANEL_ATTACHMENT,list);
        // The record id comes from the page cache written in afterBindData, so uploads depend on
        // that step having found a file record.
        String pkId = this.getPageCache().get(FILE_PKID);
        AttachmentServiceHelper.saveTempAttachments(this.getView().getFormShowParameter().getFormId(), pkId, "hers", atts);
    }

    @Override
    public void remove(UploadEvent evt) {
        String pkId = this.getPageCache().get(FILE_PKID);
        Object[] attachs = evt.getUrls();
        // Only the first entry of the event is removed, identified by its "uid" value.
        Map<String,Object> map =(Map<String,Object>)attachs[0];
        AttachmentServiceHelper.remove(this.getView().getFormShowParameter().getFormId(), pkId ,map.get("uid"));
    }
    /**
     * Returns 0L, not null, when the parameter is missing. A non-numeric value throws
     * NumberFormatException.
     */
    private Long getCustomId(String paramKey) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object param = customParams.get(paramKey);
        if (null != param) {
            return Long.valueOf(param.toString());
        }
        return 0L;
    }
}

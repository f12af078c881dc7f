/*
 * Shows and keeps the attachments of an employee's daily file on this form's attachment panel.
 * After data binding it reads the "empposrel" custom parameter and looks up the file record for
 * that position id. It then caches the record id in the page cache and binds any stored
 * attachments to the panel. The upload and remove handlers read that cached id back, so they rely
 * on afterBindData having found a record first.
 */
package kd.hr.hers.formplugin.web.file;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.servicehelper.ERManFileServiceHelper;

/**
 * 档案的附件信息
 */
public class FileAttachPlugin extends HRDynamicFormBasePlugin implements UploadListener {

    /**
     * Page cache key under which afterBindData stores the file record id as a string for upload
     * and remove.
     */
    private static final String FILE_PKID = "filepkid";
    private static final String PANEL_ATTACHMENT = "attachmentpanel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 附件控件注册上传事件
        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl(PANEL_ATTACHMENT);
        // Without this registration, upload events from the panel would not reach this plugin.
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Object empposIdObj = showParameter.getCustomParam("empposrel");
        // When the form is opened without a position id, nothing is cached and the panel stays
        // empty.
        if (empposIdObj == null) {
            return;
        }
        Long empposId = Long.valueOf(empposIdObj.toString());
        // 根据员工任职岗位Id 查询日常档案Id
        DynamicObject erManFileDy = ERManFileServiceHelper.getErmanfile(empposId);
        if (erManFileDy == null) {
            return;
        }
        long pkId = erManFileDy.getLong("id");
        this.getPageCache().put(FILE_PKID, Long.toString(pkId));
        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl(PANEL_ATTACHMENT);
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(this.getView().getFormShowParameter().getFormId(), pkId, PANEL_ATTACHMENT);
        // The panel is bound only when at least one stored attachment exists for this form id,
        // record id and panel key.
        if (attachments.size() != 0) {
            attachmentPanel.bindData(attachments);
        }
    }

    @Override
    public void upload(UploadEvent evt) {
        Object[] attachs = evt.getUrls();
        // Each url entry is a map describing one uploaded file; all entries are grouped under the
        // panel key, the same key afterBindData reads them with.
        List<Map<String, Object>> list = new ArrayList<>(attachs.length);
        Map<String, Object> atts = new HashMap<>();
        for (Object attach : attachs) {
            Map<String, Object> map = (Map) attach;
            list.add(map);
        }
        atts.put(PANEL_ATTACHMENT, list);
        String pkId = this.getPageCache().get(FILE_PKID);
        // The files are saved as temporary attachments under the form id, the cached record id and
        // the "hers" key.
        AttachmentServiceHelper.saveTempAttachments(this.getView().getFormShowParameter().getFormId(), pkId, "hers", atts);
    }

    public void remove(UploadEvent evt) {
        String pkId = this.getPageCache().get(FILE_PKID);
        Object[] attachs = evt.getUrls();
        // Only the first event entry is handled; its "uid" value identifies the attachment to
        // remove from the cached record.
        Map<String, Object> map = (Map) attachs[0];
        AttachmentServiceHelper.remove(this.getView().getFormShowParameter().getFormId(), pkId, map.get("uid"));
    }
}

/*
 * Links the attachment panel to a part-time file record of the hers_parttimefile entity. After
 * data binding, it finds the record from the depemp custom parameter, keeps the record id in the
 * page cache and loads the record's existing attachments into the panel. The upload and remove
 * handlers read that cached id to save or delete attachments against the same record. The cached
 * id is the only state they share, so binding must succeed before an upload is stored.
 */
package kd.hr.hers.formplugin.web.parttime;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.parttime.service.ParttimeServiceHelper;

public class ParttimeFileAttachPlugin extends HRDynamicFormBasePlugin implements UploadListener {
	
	private static final String FILE_PKID = "filepkid";
	
	private static final String PANEL_ATTACHMENT = "attachmentpanel";
	
	@Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering as the upload listener is what sends the panel's upload and remove events to
        // the handlers below.
        AttachmentPanel attachmentPanel = this.getView().getControl(PANEL_ATTACHMENT);
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object depId = this.getView().getFormShowParameter().getCustomParam("depemp");
        if (null == depId) {
        	return;
		}		
        // The parameter's string form must parse as a long, e.g. "1001" becomes 1001L, or this
        // throws.
        Long depempId = Long.valueOf(depId.toString());	
 
    	DynamicObject erManFileDy = ParttimeServiceHelper.getParttimeErManFile(depempId);    	
    	if (null == erManFileDy) {
    		return;
    	}
    	long pkId = erManFileDy.getLong("id");
    	// The page cache holds strings, so the id is stored as text and passed as a string to the
    	// attachment service later.
    	this.getPageCache().put(FILE_PKID, Long.toString(pkId));
    	AttachmentPanel attachmentPanel = this.getView().getControl(PANEL_ATTACHMENT);
    	List<Map<String,Object>> attachments = AttachmentServiceHelper.getAttachments("hers_parttimefile", pkId, PANEL_ATTACHMENT);
    	// The panel is rebound only when the record already has at least one attachment.
    	if(attachments.size()!=0) {    			
	    	attachmentPanel.bindData(attachments);    		
    	}
    }

	@Override
	public void upload(UploadEvent evt) {
		Object[] attachs = evt.getUrls();
		// Each url entry is a map describing one uploaded file; all of them are grouped under the
		// panel key, which is the shape saveTempAttachments receives.
		List<Map<String, Object>> list = new ArrayList<>(attachs.length);
		Map<String,Object> atts = new HashMap<String,Object>();
		for (Object attach : attachs) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) attach;
			list.add(map);
		}
		atts.put(PANEL_ATTACHMENT, list);
		String pkId = this.getPageCache().get(FILE_PKID);
		// With no cached id, no file record was found during binding, so the upload is not stored.
		if (null == pkId) {
			return;
		}
		AttachmentServiceHelper.saveTempAttachments("hers_parttimefile",pkId,"hers",atts); 
	}
	
	public void remove(UploadEvent evt)
	{
        String pkId = this.getPageCache().get(FILE_PKID);
		Object[] attachs = evt.getUrls();
		@SuppressWarnings("unchecked")
		Map<String,Object> map = (Map<String,Object>) attachs[0];
		AttachmentServiceHelper.remove("hers_parttimefile", pkId, map.get("uid")); 
	}

}

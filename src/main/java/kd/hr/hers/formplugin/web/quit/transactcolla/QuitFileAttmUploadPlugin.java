/*
 * Keeps a page-cache copy of the attachment panel's files in step with the form. On bind, the
 * attachments stored for the form and its business key are loaded, cached under attmfile as a map
 * entry keyed by the panel key, and bound to the panel. The upload and remove callbacks then add
 * to or delete from that cached list and set a filetag marker. Before the auditpass, submitsave
 * and changesave operations, the page id, entity id and app id are put into the operation's
 * variables.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class QuitFileAttmUploadPlugin extends AbstractFormPlugin implements UploadListener {
	/**
	 * The panel control key, also used as the key of the list inside the cached map.
	 */
	private static final String KEY_ATTM_PANEL = "attachmentpanel";
	/**
	 * A cache key whose presence marks that an upload or removal happened on this page; its value
	 * is the key itself.
	 */
	private static final String KEY_TAG = "filetag";
	/**
	 * A cache key holding a map from the panel key to the list of attachment maps.
	 */
	private static final String KEY_ATTM_REDIS = "attmfile";
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		AttachmentPanel attachmentPanel = getControl(KEY_ATTM_PANEL);
		attachmentPanel.addUploadListener(this);
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		switch (operateKey) {
		// Only these three operation keys receive the page, entity and app ids; other operations
		// pass through unchanged.
		case "auditpass":
		case "submitsave":
		case "changesave":
			((FormOperate) args.getSource()).getOption().setVariableValue("pageid", getView().getPageId());
			((FormOperate) args.getSource()).getOption().setVariableValue("entityid", getView().getEntityId());
			((FormOperate) args.getSource()).getOption().setVariableValue("appid", getModel().getDataEntityType().getAppId());
			break;
		}
	}

	

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String bizKey = (String) getView().getFormShowParameter().getCustomParam("businessKey");
		// A businessKey parameter takes precedence; otherwise the id parameter, cast to Long,
		// becomes the key, and with neither the method does nothing.
		if (bizKey == null) {
			Object id = getView().getFormShowParameter().getCustomParam("id");
			if (null != id) {
				bizKey = String.valueOf((Long) id);
			}
		}
		if (null != bizKey) {
			AttachmentPanel attachmentPanel = getView().getControl("attachmentpanel");
			//先读取数据库
			List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments(getView().getEntityId(), bizKey, "attachmentpanel");
			// An empty or missing result leaves both the cache and the panel as they were.
			if (null != attachs && !attachs.isEmpty()) {
				HRPageCache pageCache = new HRPageCache(getView().getPageId());
				Map<String,Object> uploadMap =  pageCache.get(KEY_ATTM_REDIS, Map.class);
				// An existing cached map keeps its other entries; only the panel's list is
				// replaced by the stored attachments.
				if(uploadMap!=null) {
					uploadMap.put(KEY_ATTM_PANEL, attachs);
					pageCache.put(KEY_ATTM_REDIS, uploadMap);
				}else {
					uploadMap= new HashMap<>();
					uploadMap.put(KEY_ATTM_PANEL, attachs);
					pageCache.put(KEY_ATTM_REDIS, uploadMap);
				}
				attachmentPanel.bindData(attachs);
			}
		}
		
	}

	@Override
	@SuppressWarnings("unchecked")
	public void upload(final UploadEvent evt) {
		final Object[] attachs = evt.getUrls();
		// Each URL item is treated as an attachment map and appended; an empty upload changes
		// nothing, not even the marker.
		if (!HRArrayUtils.isEmpty(attachs)) {
			HRPageCache pageCache = new HRPageCache(getView().getPageId());
			pageCache.put(KEY_TAG, KEY_TAG);
			Map<String,Object> uploadMap =  pageCache.get(KEY_ATTM_REDIS, Map.class);
			if(uploadMap!=null) {
				List<Map<String,Object>> attachList =  (List)uploadMap.get(KEY_ATTM_PANEL);
				for (Object attach : attachs) {
					Map<String, Object> attachMap = (Map<String, Object>) attach;
					attachList.add(attachMap);
				}
				uploadMap.put(KEY_ATTM_PANEL, attachList);
				// The edited map is put back under the same key so that later upload, remove and
				// bind calls read the updated list.
				pageCache.put(KEY_ATTM_REDIS, uploadMap);
			}else {
				uploadMap = new HashMap<>();
				List<Map<String,Object>> attachList=new ArrayList<>(attachs.length);
				for (Object attach : attachs) {
					Map<String, Object> attachMap = (Map<String, Object>) attach;
					attachList.add(attachMap);
				}
				uploadMap.put(KEY_ATTM_PANEL, attachList);
				pageCache.put(KEY_ATTM_REDIS, uploadMap);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void remove(final UploadEvent evt) {
		Object[] attachs = evt.getUrls();
		if (!HRArrayUtils.isEmpty(attachs)) {
			HRPageCache pageCache = new HRPageCache(getView().getPageId());
			// The marker is set even when the cache has nothing to remove.
			pageCache.put(KEY_TAG, KEY_TAG);
			List<Map<String,Object>>  deleteList = new ArrayList<>();
			Map<String,Object> uploadMap =  pageCache.get(KEY_ATTM_REDIS, Map.class);
			if(null !=uploadMap && !uploadMap.isEmpty()) {
				List<Map<String,Object>> attachList =  (List)uploadMap.get(KEY_ATTM_PANEL);
				if(null !=attachList && !attachList.isEmpty()) {
					for(Map<String,Object> attachMap :attachList) {
						for (Object attach : attachs) {
							// Matching uses the name entry only, via String.valueOf, so every
							// cached attachment sharing a removed item's name is deleted; with
							// cached names a.pdf, b.pdf, a.pdf, removing a.pdf drops both a.pdf
							// entries.
							if(HRStringUtils.equals(String.valueOf(attachMap.get("name")),String.valueOf(((Map)attach).get("name")))) {
								deleteList.add(attachMap);
							}
							
						}
					}
					// Removal happens after the scan because deleting from attachList while
					// iterating over it would throw ConcurrentModificationException.
					for(Map<String,Object> deleteMap :deleteList) {
						attachList.remove(deleteMap);
					}
					pageCache.put(KEY_ATTM_REDIS, uploadMap);
				}
				
			}
		}
	}

}

/*
 * Builds a floating education page from two embedded mobile lists. beforeBindData reads the
 * person, entitymap and auditstatus parameters and always loads the effective-history list into
 * "flexcardlist". When entitymap's "isentitycheck" flag is true, it also loads change-bill entries
 * into "flexcardentrylist" and removes the records under change from the first list, so those
 * appear only in the second. afterBindData hides the add panel while the audit status is "B". The
 * add button opens the same edit list form that the summary card opens.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * 移动端个人档案-教育经历信息处理插件
 */
public class MobEduShowPlugin extends AbstractMobFormPlugin{
	/**
	 * Target container keys into which the two embedded lists are shown.
	 */
	private static final String FLEX_CARLIST = "flexcardlist";
	private static final String FLEX_CARDENTRYLIST= "flexcardentrylist";
	private static final String BTN_ADD = "btn_add";
	private static final String FLEX_PANELADD = "flexpaneladd";

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		super.preOpenForm(e);
		// The caption is set before the form opens, so the title is localized whichever page
		// opened it.
		e.getFormShowParameter().setCaption(ResManager.loadKDString("教育经历", "MobEduShowPlugin_0", "hr-hers-formplugin", new Object[0]));
	}
	
    @Override
	public void beforeBindData(EventObject e) {
    	Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
    	Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");
    	// entitymap must be present and carry "isentitycheck", because the Boolean is unboxed in
    	// the if below.
    	Boolean isCheck = (Boolean)mobCnfMap.get("isentitycheck");
		String auditStatus = (String)this.getView().getFormShowParameter().getCustomParam("auditstatus");

    	//显示已生效数据
    	showHisEntityList(personId, mobCnfMap, auditStatus);
    	
    	if (isCheck) {
    		//显示档案变更单数据
        	showChangeBillEntityList(personId, mobCnfMap, auditStatus);
    	}
    }
    
    /**
     * 加载档案已生效的数据列表
     */
    private void showHisEntityList( Long personId, Map<String, Object> mobCnfMap, String auditStatus ) {
    	MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setBillFormId("hers_mobedulist");
        showParameter.getOpenStyle().setTargetKey(FLEX_CARLIST);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        
    	List<QFilter> qFilters = new ArrayList<QFilter>();

    	//查询人员最新生效的数据ID，过滤List
    	List<Long> idList = MobPersonFileServiceHelper.queryLatestEntityIds(personId, "hers_pereduexphis");
    	
		//查询人员计划生效的数据ID
    	List<Long> scheduleIdList = MobPersonFileServiceHelper.queryScheduleEntityIds(personId, "hers_pereduexphis");
    	List<String> scheduleIds = new ArrayList<String>();
    	// Null ids are skipped and the rest are passed as strings, so id 101 becomes "101" in the
    	// "scheduleids" parameter.
    	for (Long id : scheduleIdList) {
    		if (id != null)
    		{
    			scheduleIds.add(id.toString());
    		}
    	}
    	
    	//查询档案调整中的数据，从IDList结果集中剔除
    	Boolean isCheck = (Boolean)mobCnfMap.get("isentitycheck");
    	if (isCheck) {
    		List<Long> modifyIds = MobPersonFileServiceHelper.queryModifyEntityIds(personId, "hers_pereduexphis", "hers_educationexpentry");
    		// Every id that is currently in a change bill is dropped, so the same record does not
    		// show in both lists.
    		idList.removeAll(modifyIds);
    	}
    	
    	QFilter idFilter = new QFilter("id", "in", idList);
    	qFilters.add(idFilter);
		// Newest admission comes first, and graduation date descending breaks ties.
		showParameter.setListFilterParameter(new ListFilterParameter(qFilters,"admissiondate desc, gradutiondate desc"));
		
		showParameter.setCustomParam("entitymap", mobCnfMap);
		showParameter.setCustomParam("scheduleids", scheduleIds);
		showParameter.setCustomParam("auditstatus", auditStatus);
		showParameter.setCustomParam("person", personId);

        // InContainer shows the list inside the target flex on this page rather than as a separate
        // page.
        this.getView().showForm(showParameter);
    }
    
    
    /**
     * 加载档案变更单的数据列表
     */
    private void showChangeBillEntityList( Long personId, Map<String, Object> mobCnfMap, String auditStatus ) {
    	MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setBillFormId("hers_educationexpentry");
        showParameter.getOpenStyle().setTargetKey(FLEX_CARDENTRYLIST);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);

        //查询变更单数据
    	List<QFilter> qFilters = new ArrayList<QFilter>();
    	// Change-bill entries are selected by matching "billno" to the bill number the helper
    	// finds for this person.
    	Long billNo = MobPersonFileServiceHelper.queryChangeBillNo(personId);
    	QFilter idFilter = new QFilter("billno", "=", billNo);
    	qFilters.add(idFilter);
		showParameter.setListFilterParameter(new ListFilterParameter(qFilters,"admissiondate desc, gradutiondate desc"));
		
		showParameter.setCustomParam("entitymap", mobCnfMap);
		showParameter.setCustomParam("auditstatus", auditStatus);
		showParameter.setCustomParam("person", personId);

        this.getView().showForm(showParameter);
    }



	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String auditStatus = (String)this.getView().getFormShowParameter().getCustomParam("auditstatus");
		// The add handler below does not check the audit status itself; hiding the panel is how
		// this page stops adding while the status is "B".
		if ( HRStringUtils.equals(auditStatus, "B") ) { 
			this.getView().setVisible(false, FLEX_PANELADD);
		} 
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(BTN_ADD);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();

		if (key.contains(BTN_ADD)) {
	    	// Only person and entitymap are forwarded; the edit list is not given the audit
	    	// status.
	    	Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
	    	Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");

	    	MobileFormShowParameter showParameter = new MobileFormShowParameter();
			showParameter.setFormId("hers_mobedulist_mob");
			showParameter.getOpenStyle().setShowType(ShowType.Floating);
			showParameter.setCustomParam("person", personId);
			showParameter.setCustomParam("entitymap", mobCnfMap);
			
			this.getView().showForm(showParameter);
		}
	}

}

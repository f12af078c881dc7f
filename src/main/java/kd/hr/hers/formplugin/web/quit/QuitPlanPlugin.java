/*
 * Maintains the quit plan's "linkentry" grid of quit links and, when the model has a
 * "quitapplysubentry" property, mirrors that grid into it. Toolbar clicks go through itemClick to
 * one of three actions: adding links from a modal multi-select F7 list of hpbs_quitlink, enabling
 * or disabling the selected rows, or deleting them. A hyperlink click on a row opens that row in a
 * modal hers_quitplanentry form. Both modals report back through closedCallBack, which dispatches
 * on the action id and then calls setEntryInfo to rebuild the mirror. The row form opens editable
 * only when the plan status is "A".
 */
package kd.hr.hers.formplugin.web.quit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.file.helper.ERFileHelper;

@SuppressWarnings("all")
public class QuitPlanPlugin extends AbstractFormPlugin implements RowClickEventListener, HyperLinkClickListener {
	
	private static final String toolbar = "quitlinktoolbar";
	/**
	 * List id of the quit links offered in the F7; it is also the close-callback action id and the
	 * entity queried in addLinkInfo.
	 */
	private static final String QUITLINK_F7 = "hpbs_quitlink";
	private static final String ENTRY_COURSE = "linkentry";
	/**
	 * Form id of the row detail form; it is also its close-callback action id and the custom-param
	 * key that carries the row.
	 */
	private static final String QUITPLAN_ENTRY = "hers_quitplanentry";
	
	/**
	 * Toolbar item keys dispatched by itemClick; ITEM_ENABLE and ITEM_DISABLE also serve as the
	 * flag passed to setLinkStatusBySelect.
	 */
	private static final String ITEM_ADD = "addnewlink";
	private static final String ITEM_ENABLE = "enablebyselect";
	private static final String ITEM_DISABLE = "disablebyselect";
	private static final String ITEM_DELETE = "delete";
	
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Toolbar clicks reach itemClick, and grid hyperlink clicks reach hyperLinkClick; the null
        // check skips registration on forms without the grid.
        addItemClickListeners(new String[] { toolbar });
        
        EntryGrid entryGrid = this.getControl(ENTRY_COURSE);
        if (entryGrid != null) {
        	entryGrid.addHyperClickListener(this);
        }
    }
    
    public void afterBindData(EventObject e) {
    	super.afterBindData(e);
    	
    	IDataModel model = this.getModel();
    	String entityName = model.getDataEntityType().getName();
    	// Only the hers_quitplan entity hides the modify button; other entities using this plugin
    	// are left unchanged.
    	if (!"hers_quitplan".equals(entityName)) {
    		return;
    	}
    	String status = (String)model.getValue("status");
    	// Any status other than "A", including null, hides bar_modify.
    	if (!"A".equals(status)) {
    		this.getView().setVisible(Boolean.FALSE, new String[] { "bar_modify" });
    	}
    }
    
    /**
     * 重载该方法，根据条件触发不同的动作
     */
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        switch (evt.getItemKey()) {

        case ITEM_ADD:
            this.openQuitLinkF7(evt);
            break;

        case ITEM_ENABLE:
            this.setLinkStatusBySelect(ITEM_ENABLE);
            break;
            
        case ITEM_DISABLE:
            this.setLinkStatusBySelect(ITEM_DISABLE);
            break;
            
        case ITEM_DELETE:
            this.deleteLinkBySelect();
            break;

        default:
            break;
        }
    }
    
    /**
     * 根据选择行，执行删除相应的相关流程
     */
    private void deleteLinkBySelect() {
    	
    	EntryGrid entryGrid = this.getView().getControl(ENTRY_COURSE);
    	int[] selectRow = entryGrid.getSelectRows();
        // A null or empty selection shows a tip and deletes nothing.
        if (selectRow == null || selectRow.length < 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请至少选择一条数据进行操作", "QuitPlanPlugin_0", "hr-hers-formplugin", new Object[0]));
            return;
        }
        
        IDataModel model = this.getModel();
        model.getDataEntity(true);
        model.deleteEntryRows(ENTRY_COURSE, selectRow);
        
        // The mirror is rebuilt after the rows are removed so that it matches the rows that
        // remain.
        this.setEntryInfo();
        
        EntryGrid control = this.getControl(ENTRY_COURSE);
        control.clearEntryState();
    }
    
    /**
     * Rebuilds quitapplysubentry as a copy of linkentry, one row per link row at the same index,
     * copying number, name, description, duration, transactor id, common flag and status. It
     * returns without change when the model has no such property. With three link rows, sub rows 0
     * to 2 are refilled.
     */
    private void setEntryInfo() {
    	
    	IDataModel model = this.getModel();
        Object existEntry = model.getProperty("quitapplysubentry");
        DynamicObjectCollection entryDys = null;
        if (null != existEntry) {
        	entryDys = model.getEntryEntity("quitapplysubentry");
        }
        if (null == entryDys) {
        	return;
        }
    	
    	DynamicObjectCollection listDys = model.getEntryEntity(ENTRY_COURSE);
    	// Deleting before the empty check means that an empty linkentry also leaves the mirror
    	// empty.
    	model.deleteEntryData("quitapplysubentry");
    	
    	if (null == listDys || listDys.size() < 1) {
    		return;
    	}
    	
    	model.getDataEntity(true);
        for (int i=0; i<listDys.size(); i++) {
        	DynamicObject linkDy = listDys.get(i);
        	model.insertEntryRow("quitapplysubentry", i);
        	model.setValue("sublinknumber", linkDy.getString("linknumber"), i);
        	model.setValue("sublinkname", linkDy.getLocaleString("linkname"), i);
        	model.setValue("sublinkdescription", linkDy.getLocaleString("linkdescription"), i);
        	model.setValue("sublinkduration", linkDy.getInt("linkduration"), i);
        	model.setValue("sublinktransactor", linkDy.getLong("linktransactor.id"), i);
        	model.setValue("subiscommonlink", linkDy.getBoolean("iscommonlink"), i);
        	model.setValue("sublinkstatus", linkDy.getString("linkstatus"), i);
        }
    }
    
    /**
     * 根据选择行，设置任务事项的状态
     */
    private void setLinkStatusBySelect(String flag) {
    	
    	EntryGrid entryGrid = this.getView().getControl(ENTRY_COURSE);
    	int[] selectRow = entryGrid.getSelectRows();
        // An empty selection returns silently, unlike delete, which shows a tip.
        if (selectRow == null || selectRow.length < 1) {
        	return;
        }
        
        IDataModel model = this.getModel();
        // Disable writes "0" and enable writes "1"; unselected rows keep their status.
        String status = "0";
        if (ITEM_ENABLE.equals(flag)) {
        	status = "1";
        }
        for (int i=0; i<selectRow.length; i++) {
        	model.setValue("linkstatus", status, selectRow[i]);
        }
    }
    
    /**
     * 调起F7列表，选择离职任务事项
     */
    private void openQuitLinkF7(ItemClickEvent evt) {
    	
    	ListShowParameter showParameter = new ListShowParameter();
    	showParameter.setBillFormId(QUITLINK_F7);
    	showParameter.setFormId("bos_listf7");
        showParameter.setMultiSelect(true);
        showParameter.setLookUp(true);
        // The action id QUITLINK_F7 makes closedCallBack route the selection to addLinkInfo.
        showParameter.setCloseCallBack(new CloseCallBack(this, QUITLINK_F7));
        showParameter.setShowApproved(true);
        
        final OpenStyle style = new OpenStyle();
        final StyleCss cssValue =  new StyleCss();
	    cssValue.setWidth("880px");
	    cssValue.setHeight("600px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        showParameter.setOpenStyle(style);
        showParameter.setShowTitle(false);
        
        // When the filter is null, the F7 opens with no list filter at all.
        QFilter filter = getOpenLinkFilter();
        if (null != filter) {
        	showParameter.getListFilterParameter().setFilter(filter);
        }
        this.getView().showForm(showParameter);
    }
    
    /**
     * Offers only links with enable "1" and status "C" that are not already in linkentry; for
     * example, rows numbered L1 and L2 add "number not in [L1, L2]". Returns null only when the
     * entry collection is null, which drops the enable and status conditions as well.
     */
    private QFilter getOpenLinkFilter() {
    	
    	QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("status", "=", "C"));
        
        IDataModel model = this.getModel();
    	DynamicObjectCollection listDys = model.getEntryEntity(ENTRY_COURSE);
    	if (null == listDys) {
    		return null;
    	}
    	
    	List<String> numList = new ArrayList<String>();
        for (DynamicObject dy: listDys) {
        	String number = dy.getString("linknumber");
        	numList.add(number);
        }
        if (numList.size() > 0) {
        	filter.and(new QFilter("number", "not in", numList));
        }
        return filter;
    }
    
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        this.getModel();
        if (QUITLINK_F7.equals(actionId)) {
        	ListSelectedRowCollection returnData = (ListSelectedRowCollection) e.getReturnData();
            this.addLinkInfo(returnData);
        }
        if (QUITPLAN_ENTRY.equals(actionId)) {
        	Object returnObj = e.getReturnData();
            // Only a List return is applied; it is read as [row index, row DynamicObject].
            if (returnObj instanceof java.util.List) {
            	List<Object> returnList = (List) returnObj;
                this.updateLinkInfo(returnList);
            }
        }
        // Runs after every close, whatever the action id, so the mirror follows any change made by
        // either modal.
        this.setEntryInfo();
    }
    
    private void updateLinkInfo(List returnList) {
    	
    	EntryGrid entryGrid = this.getView().getControl("linkentry");
    	if (returnList == null || returnList.size() < 1) {
        	return;
        }
    	
    	// Overwrites the link fields of the row at the returned index with the returned object's
    	// values.
    	int rowIndex = (int)returnList.get(0);
    	DynamicObject dy = (DynamicObject)returnList.get(1);
    	
        IDataModel model = this.getModel();
        model.setValue("linknumber", dy.getString("linknumber"), rowIndex);
	    model.setValue("linkname", dy.getLocaleString("linkname"), rowIndex);
	    model.setValue("linkdescription", dy.getLocaleString("linkdescription"), rowIndex);
	    model.setValue("linkduration", dy.getInt("linkduration"), rowIndex);
	    model.setValue("linktransactor", dy.getDynamicObject("linktransactor"), rowIndex);
	    model.setValue("iscommonlink", dy.getBoolean("iscommonlink"), rowIndex);
	    model.setValue("linkstatus", dy.getString("linkstatus"), rowIndex);
        System.out.println("");
    }
    
    private void addLinkInfo(ListSelectedRowCollection returnData) {
    	
    	if (returnData == null || returnData.size() < 1) {
        	return;
        }
        
    	List<String> linkNums = new ArrayList<String>();
        for (ListSelectedRow row: returnData) {
        	linkNums.add(row.getNumber());
        }
        
    	IDataModel model = this.getModel();
    	DynamicObjectCollection listDys = model.getEntryEntity(ENTRY_COURSE);
    	int size = 0;
    	if (null != listDys) {
    		size = listDys.size();
    		for (DynamicObject dy: listDys) {
            	String number = dy.getString("linknumber");
            	// Selected numbers that are already present are dropped, so picking an existing
            	// link again adds no duplicate row.
            	if (linkNums.contains(number)) {
            		linkNums.remove(number);
            	}
            }
    	}
    	
    	HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(QUITLINK_F7);
    	
    	
    	QFilter filter = new QFilter("number", "in", linkNums);
    	
    	QFilter[] filters = new QFilter[] { filter };
    	String selectProperties = "id,number,name,description";
    	// Only id, number, name and description are loaded, so new rows get no duration or
    	// transactor here.
    	DynamicObject[] links = hrBaseServiceHelper.query(selectProperties, filters);
    	if (links == null || links.length < 1) {
    		return;
    	}
    	model.getDataEntity(true);
    	for (int i=0; i<links.length; i++) {
    		DynamicObject dy = links[i];
    		// New rows are appended after the existing size rows; for example, with 2 existing
    		// rows and 3 fetched links, rows are inserted at indexes 2, 3 and 4.
    		model.insertEntryRow("linkentry", i+size);
    		model.setValue("linknumber", dy.getString("number"), i+size);
    	    model.setValue("linkname", dy.getLocaleString("name"), i+size);
    	    model.setValue("linkdescription", dy.getLocaleString("description"), i+size);
    	    // Every added link starts as common and enabled ("1").
    	    model.setValue("iscommonlink", Boolean.TRUE, i+size);
    	    model.setValue("linkstatus", "1", i+size);
    	}
    }

	@Override
	public void hyperLinkClick(HyperLinkClickEvent arg) {
		IDataModel model = this.getModel();
		int rowIndex = arg.getRowIndex();
		DynamicObject dy = model.getEntryRowEntity(ENTRY_COURSE, rowIndex);
		
		Long entryId = dy.getLong("id");
		// A row without a persisted id gets a fresh id generated for hers_quitplanentry and stored
		// on the row, so the detail form has a primary key to open.
		if (entryId == null || entryId == 0L) {
			entryId = ORM.create().genLongId(QUITPLAN_ENTRY);
			dy.set("id", entryId);
		}
		BaseShowParameter baseShow = new BaseShowParameter();
		baseShow.setFormId(QUITPLAN_ENTRY);
		baseShow.setPkId(entryId);
		baseShow.setCustomParam(QUITPLAN_ENTRY, dy);
		// The row index travels with the row so that closedCallBack can target the same row
		// through updateLinkInfo.
		baseShow.setCustomParam("rowIndex", rowIndex);
		baseShow.setCloseCallBack(new CloseCallBack(this, QUITPLAN_ENTRY));
		
		String status = this.getModel().getValue("status").toString();
		// Status "A" opens the row as editable; any other status opens it read-only.
		if ("A".equals(status)) {
			baseShow.setStatus(OperationStatus.EDIT);
		} else {
			baseShow.setStatus(OperationStatus.VIEW);
		}
		
		final OpenStyle style = new OpenStyle();
        final StyleCss cssValue =  new StyleCss();
	    cssValue.setWidth("880px");
	    cssValue.setHeight("540px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        baseShow.setOpenStyle(style);
        baseShow.setShowTitle(true);
        
		this.getView().showForm(baseShow);
	}
	
	/**
	 * Builds an empty hers_quitplanentry object and copies dy's values into it through
	 * ERFileHelper.copyEntityValue, passing null for both remaining arguments.
	 */
	private DynamicObject translateObject(DynamicObject dy) {
		
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(QUITPLAN_ENTRY);
		DynamicObject dyRow = hrBaseServiceHelper.generateEmptyDynamicObject();
		
		ERFileHelper.copyEntityValue(dy, dyRow, null, null);
		return dyRow;
	}

}

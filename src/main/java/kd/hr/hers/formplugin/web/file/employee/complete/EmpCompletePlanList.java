/*
 * Serves as the list of completeness plans and opens each plan in the "hers_completeplan" form in
 * a new main tab. The number hyperlink, a row double-click and the config label all open it with
 * the plan's radiogroupstatus, status, id and preset flag as custom parameters. Before operations
 * run, it blocks unaudit of preset plans, blocks disable when every listed row is selected, and
 * caches the chosen plan for copy. The delete label asks for confirmation, and the "deletelab"
 * callback then removes the plan's field data, its items and the plan in one transaction. Config
 * and delete act on the list's focused row.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.dataservice.employee.QueryComplanData;
import kd.hr.hers.business.file.dataservice.employee.QueryCompleteFieldData;
import kd.hr.hers.business.file.dataservice.employee.QueryCompleteItemData;

public class EmpCompletePlanList extends HRDataBaseList implements ItemClickListener {

    private static Log logger = LogFactory.getLog(EmpCompletePlanList.class);
    /**** 列表字段id****/
    private String NUMBER = "number";

    /**** 所有参数字段****/
    private String RADIOGROUPSTATUS = "radiogroupstatus";

    /**** 所有动作id****/
    private String BTN_DEL = "baritemdelap";

    private String ISSYSPRESET = "issyspreset";

    private String TBLCOPY = "tblcopy";

    private String TBLUNAUDIT = "tblunaudit";

    private String TBLNEW = "tblnew";

    private static final String LABELAPSET = "labelapset";

    private static final String DELLABEL = "dellabel";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Toolbar items go to the item-click listener; the two labels below are routed to click().
        this.addItemClickListeners(new String[]{BTN_DEL,TBLCOPY,TBLUNAUDIT,TBLNEW});
        this.addClickListeners(new String[]{LABELAPSET,DELLABEL});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        // Dispatch by operation key: unaudit and disable may cancel the operation, while copy only
        // caches data and never cancels.
        if (formOperate.getOperateKey().equals("unaudit")) {
            unaudit(args);
        } else if (formOperate.getOperateKey().equals("disable")) {
            setDisableData(args);
        } else if (formOperate.getOperateKey().equals("copy")) {
            Object[] primaryKeyValues = listSelectedData.getPrimaryKeyValues();
            // Copy caches data only when a single row is selected; with none or several selected
            // nothing is cached and the operation is not cancelled.
            if (primaryKeyValues.length != 1) {
                return;
            }
            // Converting through String accepts any key type whose text is a number, not only
            // Long.
            Long cnfId = Long.valueOf(String.valueOf(primaryKeyValues[0]));
            this.setCopyData(cnfId);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        if (HRStringUtils.equals(NUMBER, args.getHyperLinkClickEvent().getFieldName())) {
            // Only the number column is handled; cancelling stops the platform's own row opening
            // so that the plan form opens with custom parameters instead.
            args.setCancel(true);
            //得到当前列表
            IListView listview = (IListView) this.getView();
            //得到当前行的id
            Long enrollId = (Long) listview.getFocusRowPkId();
            //查询状态
            DynamicObject obj = QueryComplanData.queryComplanData(enrollId);
            String radiogroupstatus = obj.getString(RADIOGROUPSTATUS);
            String status = obj.getString("status");
            Boolean issyspreset = obj.getBoolean(ISSYSPRESET);
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setPkId(enrollId);
            showParameter.setFormId("hers_completeplan");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParam("radiogroupstatus", radiogroupstatus);
            showParameter.setCustomParam("status",status);
            showParameter.setCustomParam("enrollId", enrollId.toString());
            // The preset flag is passed as a Boolean, while the other parameters are strings.
            showParameter.setCustomParam("issyspreset",issyspreset);
            this.getView().showForm(showParameter);
        }
    }


    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Deletion runs only for the confirm raised by clickDelete with callback id "deletelab",
        // and only when its result equals Yes.
        if (StringUtils.equals("deletelab", messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            delete();
        }
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow(); //双击行所在行数据
        // Unlike the hyperlink path, this takes the key of the double-clicked row rather than the
        // focused row, then opens the same form with the same parameters.
        Long enrollId = (Long) listSelectedRow.getPrimaryKeyValue();
        DynamicObject obj = QueryComplanData.queryComplanData(enrollId);
        Boolean issyspreset = obj.getBoolean(ISSYSPRESET);
        String radiogroupstatus = obj.getString(RADIOGROUPSTATUS);
        String status = obj.getString("status");
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setPkId(enrollId);
        showParameter.setFormId("hers_completeplan");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam(RADIOGROUPSTATUS, radiogroupstatus);
        showParameter.setCustomParam("status",status);
        showParameter.setCustomParam("enrollId", enrollId.toString());
        showParameter.setCustomParam(ISSYSPRESET,issyspreset);
        this.getView().showForm(showParameter);
    }

    /**
     * A pkId of -1 opens the form with no record and no custom parameters; click always passes the
     * focused row's key, so it never takes that branch.
     */
    private void skipConfigPage(Long pkId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_completeplan");
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("hers_completeplan");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        //单据状态
        if (pkId != -1) {
            baseShowParameter.setPkId(pkId);
            //查询编辑此方案界面需要的数据
            DynamicObject obj = QueryComplanData.queryComplanData(pkId);
            // The preset flag is read by a separate query on the plan entity, while status fields
            // come from queryComplanData.
            DynamicObject dy = helper.queryOne(ISSYSPRESET,pkId);
            Boolean isSysPreset = dy.getBoolean(ISSYSPRESET);
            String radiogroupstatus = obj.getString(RADIOGROUPSTATUS);
            String status = obj.getString("status");
            baseShowParameter.setCustomParam("status",status);
            baseShowParameter.setCustomParam(RADIOGROUPSTATUS, radiogroupstatus);
            baseShowParameter.setCustomParam("enrollId", pkId.toString());
            baseShowParameter.setCustomParam(ISSYSPRESET, isSysPreset);
            // Preset plans open read-only in VIEW status; other plans keep the form's default
            // status.
            if (isSysPreset) {
                baseShowParameter.setStatus(OperationStatus.VIEW);
            }

        }
        this.getView().showForm(baseShowParameter);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        IListView view = (IListView) getView();
        Object focusRowPkId = view.getFocusRowPkId();
        // With no focused row both labels do nothing.
        if (focusRowPkId == null) {
            return;
        }
        // Unboxing requires the key to be a Long; another type throws ClassCastException.
        long pkId = (long)focusRowPkId;
        // Any other control key falls through with no action.
        switch (key) {
            case LABELAPSET:
                skipConfigPage(pkId);
                break;
            case DELLABEL:
                this.clickDelete();
                break;
        }
    }


    private void clickDelete() {
        // The "deletelab" id ties the answer back to confirmCallBack, which calls delete.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("deletelab", this);
        this.getView().showConfirm(ResManager.loadKDString("删除当前记录后，将无法恢复，确认要删除当前记录吗?","EmpCompletePlanList_0","hr-hers-formplugin"),
                MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
    }


    private void delete() {
        IListView view = (IListView)getView();
        // The focused row is deleted; the selection is only checked for being non-empty.
        long pkId = (long)view.getFocusRowPkId();
        // Items are fetched before the checks, so their entry ids are known when the child rows
        // are removed.
        List<Map<String,Object>> list = QueryCompleteItemData.queryCompleteItem(pkId);
        ListSelectedRowCollection selectRow = view.getSelectedRows();
        if (selectRow != null && selectRow.size() >= 1) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_completeplan");
            DynamicObject dy = helper.queryOne("id,issyspreset,status",pkId);
            if (dy == null){
                return;
            }
            //判断是否系统预置
            if (dy.getBoolean(ISSYSPRESET)){
                this.getView().showTipNotification(ResManager.loadKDString("预置数据不能删除", "EmpCompletePlanList_1", "hr-hers-formplugin", new Object[0]));
                return;
            }

            // Only plans with status "A" can be deleted; a plan with status "B", for example, gets
            // a tip and nothing changes.
            if (!"A".equals(dy.getString("status"))){
                this.getView().showTipNotification(ResManager.loadKDString("只能删除暂存的数据", "EmpCompletePlanList_2", "hr-hers-formplugin", new Object[0]));
                return;
            }

            // Children are removed before the plan: field data for each item entry, then the
            // items, then the plan row. An exception marks the handle for rollback so that none of
            // these deletes are kept, and close in finally ends the transaction on both paths.
            TXHandle txHandle = TX.required();
            try {
                //需要先删除逻辑上挂载的子表
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    // Each item map's "entryid" is parsed from its text, so both numeric and
                    // string values work.
                    Long entryId = Long.parseLong(list.get(i).get("entryid").toString());
                    QueryCompleteFieldData.deleteCompleteFieldData(entryId);
                }
                QueryCompleteItemData.deleteCompleteItem(pkId);
                helper.delete(new Object[]{pkId});
                this.getView().invokeOperation("refresh");
            } catch (Exception e) {
                logger.error(e);
                txHandle.markRollback();
                this.getView().showErrorNotification(ResManager.loadKDString("删除失败", "EmpCompletePlanList_5", "hr-hers-formplugin", new Object[0]));
            }finally {
                txHandle.close();
            }
        }
    }





    //操作停用
    private void setDisableData(BeforeDoOperationEventArgs args) {
        // Disabling is refused only when every row in the current list collection is selected.
        // With 3 rows, selecting 3 cancels; selecting 2 proceeds. Rows are counted, not their
        // enabled state.
        IListView listview = (IListView) this.getView();
        //得到所选行数
        int selectedCount = listview.getSelectedRows().size();
        //得到总行数
        int allRowCount = listview.getCurrentListAllRowCollection().size();
        if (selectedCount == allRowCount) {
            this.getView().showErrorNotification(ResManager.loadKDString("请至少保留一个启用中的方案！", "EmpCompletePlanList_3", "hr-hers-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
    }

    //操作反审核
    private void unaudit(BeforeDoOperationEventArgs args) {
        IListView listview = (IListView) this.getView();
        // Every selected row is checked.
        for (Object pk : listview.getSelectedRows().getPrimaryKeyValues()) {
            // The first preset plan found shows an error and cancels the whole unaudit, so no
            // selected row is unaudited.
            Long enrollId = (Long) pk;
            //查询状态
            DynamicObject obj = QueryComplanData.queryComplanData(enrollId);
            Boolean issyspreset = obj.getBoolean(ISSYSPRESET);
            if (issyspreset) {
                this.getView().showErrorNotification(ResManager.loadKDString("此方案为预置数据，不能反审核!", "EmpCompletePlanList_4", "hr-hers-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
        }

    }


    private void setCopyData(Long enrollId) {
        // The cache is keyed by this list's page id, so the values stay with this page.
        HRPageCache pageCache = new HRPageCache(this.getView().getPageId());
        //查询状态
        DynamicObject obj = QueryComplanData.queryComplanData(enrollId);
        String radiogroupstatus = obj.getString(RADIOGROUPSTATUS);
        pageCache.put(RADIOGROUPSTATUS, radiogroupstatus);
        // The id is stored as text under "selectId", next to the plan's radiogroupstatus.
        pageCache.put("selectId", enrollId.toString());
    }
}

/*
 * Handles the list of a person's key events during registration. Edit and delete are allowed only
 * while the custom parameter regstatus equals "1010"; otherwise the click is cancelled and a
 * message is shown. An allowed edit opens the focused selected row in the hers_regkeyevent form.
 * After a successful delete that leaves at most one row counted in the list, the list refreshes
 * its parent view and closes itself.
 */
package kd.hr.hers.formplugin.web.reg.person;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 登记-关键事件插件
 */
public class RegKeyEventListPlugin extends HRDataBaseList {

    private static final String  BTN_EDIT = "btnedit";
    private static final String  BTN_DELETE = "btndelete";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_EDIT);
        addClickListeners(BTN_DELETE);
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 获取当前单据操作标识
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operationKey = formOperate.getOperateKey();
        switch (operationKey) {
            case "delete":
                IListView listview = (IListView) getView();
                // The null check guards the isSuccess call, so a delete with no result never
                // reaches the row count.
                if (afterDoOperationEventArgs.getOperationResult() != null
                        && afterDoOperationEventArgs.getOperationResult().isSuccess()
                        && listview.getCurrentListAllRowCollection().size() <= 1){
                    //删除后没有数据 关闭新增关键事件控件
                    getView().getParentView().updateView();
                    // The parent refresh is queued and forwarded before this view closes.
                    getView().sendFormAction(getView().getParentView());
                    getView().close();
                }
        }

    }

    @Override
    public void beforeClick(final BeforeClickEvent evt) {
        super.beforeClick(evt);
        // Read from this list's own show parameters. It is compared as a string, so any value
        // other than "1010", including a missing one, blocks both buttons.
        String regularStatus = (String) this.getView().getFormShowParameter().getCustomParam("regstatus");
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        switch (key) {
            case BTN_EDIT:
                if (!HRStringUtils.equals("1010",regularStatus)){
                    evt.setCancel(true);
                    this.getView().showMessage(ResManager.loadKDString("该人员已进入转正流程，不可编辑关键事件","RegKeyEventListPlugin_0","hr-hers-formplugin"));
                }else {
                    // The edit form is opened directly from beforeClick when the status allows it.
                    showRegKeyEvent();
                }
                break;
            case BTN_DELETE:
                // When the status allows it, nothing is done here and the click proceeds
                // unchanged.
                if (!HRStringUtils.equals("1010",regularStatus)){
                    evt.setCancel(true);
                    this.getView().showMessage(ResManager.loadKDString("该人员已进入转正流程，不可删除关键事件","RegKeyEventListPlugin_1","hr-hers-formplugin"));
                }
                break;
        }
    }

    /**
     * Picks the selected row whose row key equals the focus row index. For example, with selected
     * row keys 2 and 4 and focus 4, the second row's primary key is used. If no selected row has
     * focus, rowId stays null and the form opens with no primary key.
     */
    private void showRegKeyEvent(){
        IListView listView = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // With no selected rows, no form is opened.
        if(selectedRows.size()>0){
            int index = listView.getFocusRow();
            Object rowId = null;
            for(ListSelectedRow listSelectedRow : selectedRows) {
                int rowKey = listSelectedRow.getRowKey();
                if (index == rowKey){
                    rowId = listSelectedRow.getPrimaryKeyValue();
                    break;
                }
            }
            BaseShowParameter showParameter = new BaseShowParameter();
            //设置打开的表单Id
            showParameter.setFormId("hers_regkeyevent");
            showParameter.setPkId(rowId);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            getView().showForm(showParameter);
        }


    }


}

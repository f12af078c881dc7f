/*
 * Lists the key events of a resignation record and opens the key-event form modally to add or
 * change one, refreshing the list whenever such a form closes. The modify flag and record id it
 * passes decide which mode the edit plugin starts in.
 */
package kd.hr.hers.formplugin.web.quit.file;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QuitPeriodKeyInfoList extends HRDataBaseList {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Clicks on the modify control are routed to click below.
        this.addClickListeners(new String[]{"modify"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        IListView view = (IListView)this.getView();
        // The focused row's primary key picks the event to edit, and the modify parameter makes
        // the edit form hide its plain save button.
        Object id = (Long)view.getFocusRowPkId();

        BaseShowParameter page = new BaseShowParameter();
        page.setPkId(id);
        page.setCustomParam("modify",true);
        page.getOpenStyle().setShowType(ShowType.Modal);
        page.setFormId("hers_quitkeyevent");
        // Even with an empty callback id, closing the form still reaches closedCallBack.
        page.setCloseCallBack(new CloseCallBack(this, ""));
        this.getView().showForm(page);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // New passes this list's own id parameter, which the edit form stores as the event's quit
        // file.
        if ("bar_new".equals(evt.getItemKey())){
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hers_quitkeyevent");
            formShowParameter.setCloseCallBack(new CloseCallBack(this,"mycallback"));
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setCustomParam("id",this.getView().getFormShowParameter().getCustomParam("id"));
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object data = closedCallBackEvent.getReturnData();
        // Only the strings modify and save from the edit form produce a notification; other values
        // or null show none.
        if (data!=null) {

            if (data.toString().equals("modify")) {
                this.getView().showSuccessNotification(ResManager.loadKDString("修改关键事件成功！", "QuitPeriodKeyInfoList_0", "hr-hers-formplugin", new Object[0]));
            }else if(data.toString().equals("save")){
                this.getView().showSuccessNotification(ResManager.loadKDString("添加关键事件成功！", "QuitPeriodKeyInfoList_1", "hr-hers-formplugin", new Object[0]));
            }
        }
        // The refresh runs on every close, including ones that return nothing.
        this.getView().invokeOperation("refresh");

    }
}

/*
 * Detail page for a person's length of service in the history report. A click on the btnedit item
 * of the toolbarap toolbar opens the hers_perservicelen_update form as a modal dialog, on the
 * person's hers_perserlen record when one exists. When that dialog closes, closedCallBack
 * refreshes the parent view by clicking the panel label linked to hers_perservicelen_rp and then
 * sending the parent view's actions.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.QueryPercreData;

/**
 * 历史人员档案集成报表-司龄详情页
 */
public class EmpPerservicelenHisRpViewPlugin extends HRDynamicFormBasePlugin {

    /**
     * Item key of the edit button, matched in itemClick.
     */
    private static final String BTN_EDIT = "btnedit";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers item-click handling on the toolbarap toolbar, which is how itemClick receives
        // the btnedit key.
        this.addItemClickListeners(new String[]{"toolbarap"});
    }

    /**
     * 单击事件处理
     **/
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        // Any other toolbar item is ignored.
        switch (evt.getItemKey()) {
            case BTN_EDIT:
                updatePerservicelen();
                break;
            default:
                break;
        }
    }

    /**
     * 编辑按钮事件响应
     */
    public void updatePerservicelen() {
        String currentId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // When the id is empty no form opens; a non-numeric id makes Long.parseLong throw
        // NumberFormatException.
        if(!HRStringUtils.isEmpty(currentId)){
            Long personId = Long.parseLong(currentId);
            Long pkId = null;
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            QFilter filter = new QFilter("person", "=", personId);
            // queryOne fetches at most one matching record; when none exists pkId stays null and
            // the update form opens without a primary key.
            DynamicObject dy =  QueryServiceHelper.queryOne("hers_perserlen", "id", new QFilter[]{filter});
            if(dy != null){
                pkId = dy.getLong("id");
                baseShowParameter.setPkId(pkId);
            }

            baseShowParameter.setFormId("hers_perservicelen_update");
            baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The person id goes to the update form as a Long, while this page received it as a
            // String.
            baseShowParameter.setCustomParam("currentObjectPKId",personId);
            // The action id equals the form id, and closedCallBack checks for this same string.
            baseShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_perservicelen_update"));
            this.getView().showForm(baseShowParameter);
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Only a close of the update form triggers the refresh.
        if(closedCallBackEvent.getActionId().equals("hers_perservicelen_update")){
            IFormView parentView = this.getView().getParentView();
            IFormController formController = parentView.getService(IFormController.class);
            // Calls registerListener on the parent view's form controller before its panel label
            // is clicked.
            formController.registerListener();
            String relateEntityTypeId = (String)this.getView().getFormShowParameter().getCustomParam("hbss_entitytype_id");
            // Finds the panel set linked to hers_perservicelen_rp for the entity type passed as
            // hbss_entitytype_id; an empty result skips the click.
            String panelSetNumber = QueryPercreData.queryRelatePanelSetNumber(relateEntityTypeId, "hers_perservicelen_rp");
            if(!HRStringUtils.isEmpty(panelSetNumber)){
                // The control is looked up by the lower-cased panel set number and cast to Label.
                Label button = (Label)parentView.getControl(panelSetNumber.toLowerCase());
                // Clicking the label makes the parent view handle it as a user click on that
                // panel.
                button.click();
            }
            // Sends the parent view's queued actions along with this response.
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }
}

/*
 * Edits key events for resignation records: either one existing event, opened with a modify flag,
 * or new events added to one or more records. beforeBindData prefills the current user and the
 * target record and hides one of the two save buttons according to the mode. click gathers the
 * target record ids, and saveInfo writes one hers_quitkeyevent per id from the form's values.
 * afterDoOperation returns "modify" or "save" to the parent, which the list plugin turns into a
 * notification.
 */
package kd.hr.hers.formplugin.web.quit.file;

import java.util.ArrayList;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.JSONUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 周期离职专用关键事件编辑插件
 */
public class QuitPeriodKeyInfoEdit extends HRDataBaseEdit {

    /**
     * beforeBindData hides btnsave in modify mode and modifysave otherwise.
     */
    private static final String BTN_SAVE = "btnsave";
    private static final String BTN_SAVEANDNEW = "modifysave";
    private static final Log logger = LogFactory.getLog(QuitPeriodKeyInfoEdit.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = getModel();
        // The request's user id string is parsed as a long and stored as the operator;
        // setDataChanged(false) keeps this prefill from marking the form as modified.
        long personId = Long.parseLong((RequestContext.get().getUserId()));
        model.setValue("operateuser",personId);
        model.setDataChanged(false);

        // Any non-null modify parameter, as passed by the list's modify click, selects modify
        // mode.
        if (this.getView().getFormShowParameter().getCustomParam("modify") != null){
            getView().setVisible(false,new String[]{BTN_SAVE});

        }else {

            // A Long id from the opener becomes the event's quit file; both paths of this branch
            // hide modifysave, and only the id path prefills quitfile.
            Long id = (Long)this.getView().getFormShowParameter().getCustomParam("id");
            if (id != null){
                model.setValue("quitfile",id);
                model.setDataChanged(false);
                getView().setVisible(false,new String[]{BTN_SAVEANDNEW});
            } else {
               getView().setVisible(false,new String[]{BTN_SAVEANDNEW});
            }


        }


    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{BTN_SAVE,BTN_SAVEANDNEW});
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();

        // Clicks on modifysave return here, so the id gathering and saving below run only for the
        // other button.
        if (BTN_SAVEANDNEW.equals(c.getKey())) {
            return;
        }

        FormShowParameter fsp = this.getView().getFormShowParameter();

        ArrayList<Long> ids;
        try {
            // idlist is read as a JSON array of ids; when it is absent, toString on null throws
            // and the catch falls back to the parent view's id, giving a one-element list.
            ids = JSONUtils.cast(fsp.getCustomParam("idlist").toString(),ArrayList.class);
        } catch (Exception exception) {
            logger.error(exception.getMessage());
            FormShowParameter Pfsp = this.getView().getParentView().getFormShowParameter();
            Long customParam = (Long)Pfsp.getCustomParam("id");
            ids = new ArrayList<>();
            ids.add(customParam);
        }
        // Every id gets its own event row, so three ids give three saved events and a notice
        // starting with 3.
        saveInfo(ids);

        if (BTN_SAVEANDNEW.equals(c.getKey())) {
            getModel().setValue("name","");
            getModel().setValue("description","");
            getView().showSuccessNotification(ids.size() + ResManager.loadKDString("条记录添加关键事件成功！", "QuitPeriodKeyInfoEdit_0", "hr-hers-formplugin", new Object[0]));

        }else if (BTN_SAVE.equals(c.getKey())){
            // The count message is handed back through the parent view, and this form then closes.
            this.getView().getParentView().returnDataToParent(ids.size() + ResManager.loadKDString("条记录添加关键事件成功！", "QuitPeriodKeyInfoEdit_0", "hr-hers-formplugin", new Object[0]));
            this.getView().close();
        }
    }


    private void saveInfo(ArrayList<Long> ids) {
        IDataModel model = this.getModel();

        // The array is sized to the id count, so an empty list leads to an empty save.
        DynamicObject[] infos = new DynamicObject[ids.size()];
        int index = 0;
        for (Long id:ids){
            DynamicObject info = new DynamicObject(MetadataServiceHelper.getDataEntityType("hers_quitkeyevent"));
            info.set("operateuser",model.getValue("operateuser"));
            info.set("occurdate",model.getValue("occurdate"));
            info.set("quitfile",id);
            info.set("name",model.getValue("name"));
            info.set("description",model.getValue("description"));
            info.set("creator",model.getValue("creator"));
            info.set("createtime",model.getValue("createtime"));
            info.set("modifytime",model.getValue("modifytime"));
            info.set("modifier",model.getValue("modifier"));
            // bizoperator is copied from creator, not from operateuser.
            info.set("bizoperator",model.getValue("creator"));
            info.set("details",model.getValue("details"));
            infos[index++]=info;
        }

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_quitkeyevent");
        // All events are saved together in one call.
        helper.save(infos);

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();

        // Close returns nothing; savedata returns modify and every other operation returns save,
        // the strings the list's closedCallBack matches.
        if (!"close".equals(key)) {
            if ("savedata".equals(key)) {
                this.getView().returnDataToParent("modify");
            } else {
                this.getView().returnDataToParent("save");
            }
        }
    }
}

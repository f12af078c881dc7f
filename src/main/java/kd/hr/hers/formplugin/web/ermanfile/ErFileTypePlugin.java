/*
 * Form plugin for hers_erfiletype records that keeps three fields in a chain and guards the
 * default-file flag. erfiletypeassign gates laborreltype, which gates postype, both when data is
 * bound and when values change. The laborreltype picker lists only labor relation types that match
 * the chosen assignment. On save, if another record of the same assignment is already the default,
 * the save is cancelled and a Yes/No confirm is shown. Yes reruns save with the op_afterconfirm
 * option set to "true", which skips the check.
 */
package kd.hr.hers.formplugin.web.ermanfile;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ErFileTypePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static Log logger = LogFactory.getLog(ErFileTypePlugin.class);
    /**
     * Option variable that only confirmCallBack sets to "true"; beforeDoOperation returns early
     * when it sees that value.
     */
    private static final String OP_AFTERCONFIRM = "op_afterconfirm";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // The cast requires the laborreltype control to be a BasedataEdit. Registering this plugin
        // routes that control's picker events to beforeF7Select.
        BasedataEdit laborTypeEdit = (BasedataEdit) this.getView().getControl("laborreltype");
        laborTypeEdit.addBeforeF7SelectListener(this);
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        IFormView formView = this.getView();
        Object erfiletypeassign = model.getValue("erfiletypeassign");
        // Loading only disables fields; enabling happens in propertyChanged when a value is
        // picked.
        if (erfiletypeassign == null) {
            formView.setEnable(Boolean.FALSE, "laborreltype");
        }
        Object laborType = model.getValue("laborreltype");
        if (laborType == null) {
            formView.setEnable(Boolean.FALSE, "postype");
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IDataModel model = this.getModel();
        FormOperate formOperate = (FormOperate)args.getSource();
        String key = formOperate.getOperateKey();
        if ("save".equals(key)){
            String skipCheck = "";
            // Any exception while reading the option is logged and leaves skipCheck empty, so the
            // check still runs.
            try{
                skipCheck = formOperate.getOption().getVariableValue(OP_AFTERCONFIRM);
            }catch (Exception exception){
                logger.warn("", exception);
            }
            if ("true".equals(skipCheck)) {
                return;
            }
            DynamicObject erfiletypeassignDy = (DynamicObject) model.getValue("erfiletypeassign");
            if (erfiletypeassignDy == null) {
                return;
            }
            Long typeSignId = erfiletypeassignDy.getLong("id");
            Boolean isdefaultfile = (Boolean)model.getValue("isdefaultfile");
            // Only records marked as default need the uniqueness check. The cast and unboxing
            // expect the model to hold a Boolean here.
            if (!isdefaultfile) {
                return;
            }
            // Excluding the record's own id keeps an already-saved default from matching itself. A
            // new record with an id of null or 0 adds no exclusion.
            Long pkId = (Long)model.getValue("id");
            HRBaseServiceHelper help = new HRBaseServiceHelper("hers_erfiletype");
            QFilter filter = new QFilter("erfiletypeassign", QCP.equals,typeSignId);
            filter.and(new QFilter("isdefaultfile", QCP.equals,isdefaultfile));
            if (pkId != null && pkId != 0) {
                filter.and(new QFilter("id", QCP.not_equals,pkId));
            }
            boolean existFile = help.isExists(filter);
            if (existFile) {
                // Cancelling first stops this save. The confirm's callback id is the operation
                // key, here "save", which confirmCallBack invokes again.
                args.setCancel(true);
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(key, this);
                String msg = ResManager.loadKDString("检测到同一个档案类型归属下已有默认档案，是否替换为当前档案？",
                        "ErFileTypePlugin_0", "hr-hers-formplugin");
                getView().showConfirm(msg, MessageBoxOptions.YesNo, ConfirmTypes.Default, confirmCallBacks);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only Yes reruns the operation; No leaves the save cancelled.
        if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue(OP_AFTERCONFIRM, "true");
            getView().invokeOperation(callBackId, operateOption);
        }
    }



    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataModel model = this.getModel();
        IFormView formView = this.getView();
        String propertyName = e.getProperty().getName();
        if ("erfiletypeassign".equals(propertyName)) {
            // Clearing laborreltype on every assignment change keeps a value picked under the old
            // assignment's filter from staying in place.
            model.setValue("laborreltype", null);
            DynamicObject erfiletypeassign = (DynamicObject) model.getValue(propertyName);
            if (erfiletypeassign != null) {
                formView.setEnable(Boolean.TRUE, "laborreltype");
                // isprimary is copied from the chosen assignment onto this record.
                String isPrimary = erfiletypeassign.getString("isprimary");
                model.setValue("isprimary", isPrimary);
            } else {
                formView.setEnable(Boolean.FALSE, "laborreltype");
            }
        }

        if ("laborreltype".equals(propertyName)) {
            Object laborType = model.getValue(propertyName);
            if (laborType != null) {
                formView.setEnable(Boolean.TRUE, "postype");
            } else {
                // Clearing postype keeps it empty while the field that gates it is empty.
                model.setValue("postype", null);
                formView.setEnable(Boolean.FALSE, "postype");
            }
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        IDataModel model = this.getModel();
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        if ("laborreltype".equals(key)) {
            DynamicObject typeAssignDy = (DynamicObject) model.getValue("erfiletypeassign");
            // Without an assignment, the picker is shown unfiltered.
            if (typeAssignDy == null) {
                return;
            }
            // E.g. an assignment with class 5 and status period 7 lists only types whose
            // laborreltypecls is 5 and whose labrelstatusprd is 7. setFilter replaces the list
            // filter parameter's filter.
            Long laborreltypeclsid = typeAssignDy.getLong("laborreltypecls.id");
            Long labrelstatusprdid = typeAssignDy.getLong("labrelstatusprd.id");
            QFilter qFilter = new QFilter("laborreltypecls", QCP.equals, laborreltypeclsid);
            qFilter.and(new QFilter("labrelstatusprd", QCP.equals, labrelstatusprdid));
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
    }
}

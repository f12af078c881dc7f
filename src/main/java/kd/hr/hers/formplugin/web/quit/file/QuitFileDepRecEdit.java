/*
 * Records a new affiliated department for one or many resignation files. beforeBindData stamps the
 * operator and date, then picks the mode from the custom parameter id: with an id it fills
 * quitfile and the previous department, and without one it runs in batch mode. click writes one
 * hers_quitfiledeprec history row per file and sets the new affiliatedep on each hers_quitfile
 * record, both inside one transaction. It then returns a result to the parent and closes.
 * afterDoOperation locks the form once a platform operation succeeds.
 */
package kd.hr.hers.formplugin.web.quit.file;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.JSONUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 离职档案 - 部门归属记录编辑页面插件
 */
public class QuitFileDepRecEdit extends HRDataBaseEdit {
    private static final String BTN_SAVE = "btnsave";
    private static final Log logger = LogFactory.getLog(QuitFileDepRecEdit.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = this.getModel();
        // RequestContext supplies the user id as a string, and parseLong turns it into the value
        // stored in operateuser.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        model.setValue("operateuser", userId);
        model.setValue("operatedate", new Date());
        //判断是单个添加还是批量添加
        Object id = this.getView().getFormShowParameter().getCustomParam("id");
        if(id==null){
            // Without an id there is no single previous department to show, so olddept is hidden.
            this.getView().setVisible(Boolean.FALSE,new String[] {"olddept"});
        }else {
            this.getModel().setValue("quitfile",id);
            Object dept = this.getView().getFormShowParameter().getCustomParam("affiliatedep");
            this.getModel().setValue("olddept",dept);
        }
        // Clearing the changed flag keeps the defaults set above from counting as user edits.
        model.setDataChanged(false);


    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_SAVE);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        try {
            ArrayList<Long> ids=new ArrayList<>();
            Boolean single=true;
            // In batch mode, idlist is turned into its string form and parsed by JSONUtils.cast,
            // so that form must read as a JSON array. The IOException the cast can throw is caught
            // at the end of this method.
            if (fsp.getCustomParam("id")==null){
                ids=(ArrayList<Long>) JSONUtils.cast(fsp.getCustomParam("idlist").toString(), ArrayList.class);
                single=false;
            }else {
                Long id=(Long) fsp.getCustomParam("id");
                ids.add(id);
            }
            IDataModel model = this.getModel();
            DynamicObject[] infos = new DynamicObject[ids.size()];
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType("hers_quitfiledeprec");
            int index = 0;
            // Every id gets its own new record holding the same form values. For example, three
            // ids yield three history rows that share one description and one department.
            for (Long id:ids){
                DynamicObject info = new DynamicObject(entityType);
                info.set("operateuser",model.getValue("operateuser"));
                info.set("operatedate",model.getValue("operatedate"));
                info.set("quitfile",id);
                info.set("description",model.getValue("description"));
                info.set("affiliatedep",model.getValue("affiliatedep"));
                info.set("creator",model.getValue("creator"));
                info.set("createtime",model.getValue("createtime"));
                info.set("modifytime",model.getValue("modifytime"));
                info.set("modifier",model.getValue("modifier"));
                infos[index++]=info;
            }
            HRBaseServiceHelper fileHelper = new HRBaseServiceHelper("hers_quitfile");
            QFilter filter=new QFilter("id","in",ids);
            // The files are loaded and then changed only in memory. Nothing reaches the database
            // until the saves inside the transaction below.
            DynamicObject[] files = fileHelper.query("affiliatedep,org,modifytime,modifier", new QFilter[]{filter});
            for (DynamicObject file:files){
                file.set("affiliatedep",model.getValue("affiliatedep"));
                file.set("modifytime",model.getValue("modifytime"));
                file.set("modifier",model.getValue("modifier"));
            }
            Throwable primaryError = null;
            // TX.required supplies a transaction so the history rows and the file updates commit
            // or roll back together.
            TXHandle txHandle = TX.required();
            try {
                try {
                    HRBaseServiceHelper helper=new HRBaseServiceHelper("hers_quitfiledeprec");
                    helper.save(infos);
                    fileHelper.save(files);
                    if (single){
                        LocaleString data = new LocaleString("");
                        if (model.getValue("affiliatedep")!=null){
                            data = new LocaleString(((DynamicObject) model.getValue("affiliatedep")).get("name").toString());
                        }
                        this.getView().returnDataToParent(data);
                    }else {
                        // For example, a batch of three ids returns the text "3" followed by the
                        // localized success message.
                        this.getView().returnDataToParent(ids.size()+ResManager.loadKDString("条记录变更挂靠部门成功！", "QuitFileDepRecEdit_0", "hr-hers-formplugin", new Object[0]));
                    }
                    this.getView().close();
                } catch (Exception ex) {
                    // Marking rollback before rethrowing undoes both saves if a save, the return
                    // to the parent, or close fails.
                    txHandle.markRollback();
                    throw ex;
                }
            }catch (Throwable thrown) {
                primaryError = thrown;
                throw thrown;
            } finally {
                // The handle is closed on every path. If closing fails after an earlier error, the
                // close error is attached as suppressed, so the earlier error is the one that
                // propagates.
                if (txHandle != null) {
                    if (primaryError != null) {
                        try {
                            txHandle.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        txHandle.close();
                    }
                }

            }
        } catch (IOException ioe){
            // Only an IOException from parsing idlist lands here. It is logged, nothing is saved,
            // and the dialog stays open.
            logger.error(ioe.getMessage());
        }
    }


    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setCheckDataChange(false);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // After a successful operation the save button is hidden and the date and department
        // fields are disabled, so this view cannot change the record again.
        super.afterDoOperation(args);
        if (args.getOperationResult().isSuccess()) {
            this.getView().setVisible(Boolean.FALSE,new String[] {BTN_SAVE});
            this.getView().setEnable(Boolean.FALSE,new String[] {"operatedate","affiliatedep"});
        }
    }
}

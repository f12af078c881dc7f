/*
 * Saves one tag record per selected quit file when the save button is clicked. The caller passes
 * the selected file ids as a JSON array in the "idlist" custom parameter. Each new
 * hers_quitfiletag record gets status "1", points at one file id, and copies the name and audit
 * fields from this form's model. All records are saved in one call; the form then refreshes the
 * parent list, sends the form action to the parent and closes itself.
 */
package kd.hr.hers.formplugin.web.quit.file;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.JSONUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 离职档案标签编辑
 *
 */
public class QuitFileTagEdit extends HRDataBaseEdit {
    private static final String BTN_SAVE = "btnsave";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_SAVE);
    }

    @Override
    public void click(EventObject evt) {
        // The clicked control's key is not checked; btnsave is the only control registered here.
        super.click(evt);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        try {
            // A missing idlist throws at toString. A parse IOException is caught below, so nothing
            // is saved and the form stays open.
            ArrayList<Long> ids = JSONUtils.cast(fsp.getCustomParam("idlist").toString(), ArrayList.class);
            IDataModel model = this.getModel();
            // The array is sized to the id count, and the loop fills every slot, one record per id
            // in list order.
            DynamicObject[] infos = new DynamicObject[ids.size()];
            /*
             * 离职档案标签表
             * */
            int index = 0;
            for (Long id : ids) {
                DynamicObject info = new DynamicObject(MetadataServiceHelper.getDataEntityType("hers_quitfiletag"));
                info.set("tagstatus", "1");
                info.set("quitfile", id);
                info.set("name", model.getValue("name"));
                info.set("creator", model.getValue("creator"));
                info.set("createtime", model.getValue("createtime"));
                info.set("modifytime", model.getValue("modifytime"));
                info.set("modifier", model.getValue("modifier"));
                infos[index++] = info;
            }

            HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_quitfiletag");
            // Saving comes before the refresh so the parent list already shows the new tags.
            helper.save(infos);
            ((IListView) this.getView().getParentView()).refresh();
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
        } catch (IOException e) {
            //ignore
        }
    }
}

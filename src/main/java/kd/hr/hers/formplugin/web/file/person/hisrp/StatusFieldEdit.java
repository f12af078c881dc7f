/*
 * Sets the statuslbl label after binding to a localized pending-add or pending-change text. The
 * text depends on the person's first record with datastatus 0 in the entity that this form
 * extends, which is found through the form metadata by the form's own entity number.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class StatusFieldEdit extends HRDataBaseEdit {


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The person id comes as a string custom parameter and is used directly in the filter
        // below.
        String personId = (String) getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        //获取当前使用该模板的实体
        IFormView formView = getView();
        String hisPageNumber = formView.getEntityId();
        //获取父实体
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_formmeta");
        DynamicObject extendObject = helper.queryOne("parentid", new QFilter[]{new QFilter("number", "=", hisPageNumber)});
        String parentEntityKey = extendObject.getString("parentid.number");
        HRBaseServiceHelper hisHelper = new HRBaseServiceHelper(parentEntityKey);
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter schedulFilter = new QFilter("datastatus", "=", "0");
        DynamicObject[] hisDyArr = hisHelper.query("isnewbo,id", new QFilter[]{personFilter, schedulFilter});
        if (hisDyArr != null && hisDyArr.length > 0) {
            // Only the first matching record decides the text; when no record matches, the label
            // keeps its bound value.
            boolean isNewbo = hisDyArr[0].getBoolean("isnewbo");
            Label statusLbl = this.getControl("statuslbl");
            if (isNewbo) {
                statusLbl.setText(ResManager.loadKDString("新增待生效", "StatusFieldEdit_0", "hr-hers-formplugin", new Object[0]));
            } else {
                statusLbl.setText(ResManager.loadKDString("变更待生效", "StatusFieldEdit_1", "hr-hers-formplugin", new Object[0]));
            }
        }
    }
}

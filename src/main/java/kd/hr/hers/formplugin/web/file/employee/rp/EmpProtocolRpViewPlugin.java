/*
 * Embeds the labour-protocol list page, identified by the "hers_protocol_rp" key, in a container
 * of this form before data binding, delegating the work to PageImplantHelper. It then reads the
 * person id from the "currentObjectPKId" custom parameter.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * @Description 劳动协议-model
 **/
public class EmpProtocolRpViewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = this.getView();

        PageImplantHelper.showRelatedPageInContainer("hers_protocol_rp", view);
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");

        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setCustomParam("currentObjectPKId",personId);
    }
}

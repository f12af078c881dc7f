/*
 * Dialog for editing an intern's two address fields: it fills them from the parent's custom
 * parameters when the data is created, and on confirm it hands both values back to the parent and
 * closes.
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.util.EventObject;
import java.util.HashMap;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 编辑实习生个人档案-住址信息编辑插件
 **/
public class IntShpFileAddressEdit extends AbstractFormPlugin {

    private static final String ADDRESS = "address";
    private static final String LGADDRESS = "lgaddress";
    private static final String CONFIRM = "btnconfirm";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(CONFIRM);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        IDataModel model = this.getModel();
        // The custom parameter keys are the same as the field keys, so the parent must pass
        // "address" and "lgaddress" for the fields to start filled.
        model.setValue(ADDRESS, formShowParameter.getCustomParam(ADDRESS));
        model.setValue(LGADDRESS, formShowParameter.getCustomParam(LGADDRESS));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equals(key, CONFIRM)) {
            HashMap<String, Object> returnData = new HashMap<>();
            IDataModel model = this.getModel();
            IFormView view = this.getView();
            returnData.put(ADDRESS, model.getValue(ADDRESS));
            OrmLocaleValue liveAddress = (OrmLocaleValue)model.getValue(LGADDRESS);
            // The multi-language value is reduced with getLocaleValue, so the parent receives
            // plain text rather than the locale value object.
            returnData.put(LGADDRESS, liveAddress.getLocaleValue());
            // Data is returned before close so the parent's close callback can read the map.
            view.returnDataToParent(returnData);
            view.close();
        }
    }

}

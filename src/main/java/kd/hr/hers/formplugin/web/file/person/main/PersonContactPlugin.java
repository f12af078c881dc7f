/*
 * Shows a person's contact details and first emergency contact on a display form. Before binding,
 * it takes the person id from currentObjectPKId, loads the contact record and copies every field
 * whose key matches a control in the contact panel into the model. The emergency contact name then
 * decides which panel is shown. A filled name shows the panel with name, relation and phone
 * labels; otherwise the empty panel with a placeholder image appears. With no person id or no
 * contact record, the model stays unfilled and the empty panel stays hidden.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.QueryContactData;

/**
 * 联系方式插件类
 */
public class PersonContactPlugin extends HRDynamicFormBasePlugin {
    /**
     * 联系方式面板key
     */
    private static final String FIELDSETPANELAP = "fieldsetpanelap";

    /**
     * 紧急联系人信息面板key
     */
    private static final String URGENCEFLEXPANEL = "urgenceflexpanel";

    /**
     * 紧急联系人信息空面板key
     */
    private static final String URGENCEFLEXPANELEMPTY = "urgenceflexpanelempty";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Hidden first so the empty placeholder panel does not appear when no contact data loads;
        // setConatctData turns it back on only for a record without an emergency name.
        this.getView().setVisible(Boolean.FALSE, new String[] {URGENCEFLEXPANELEMPTY});
        this.setConatctData();
    }

    /**
     * 填充数据
     */
    private void setConatctData() {
        Object personObject = this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if(personObject != null){
            Long personId = Long.parseLong(personObject.toString());
            // 查询联系方式信息
            DynamicObject contactData = QueryContactData.queryPerContactInfo(personId);
            if(contactData != null){
                // 填充数据
                Container container = (Container)getView().getControl(FIELDSETPANELAP);
                // The panel's child controls act as the field list. Each control key is read from
                // the contact record and written to the model field of the same name, so a control
                // added to this panel needs a matching field in both.
                List<Control> controls = container.getItems();
                int size = controls.size();
                for(int i = 0; i < size; i++) {
                    Control control = controls.get(i);
                    String key = control.getKey();
                    // 基础资料字段取其id
                    Object value = contactData.get(key);
                    // Basic-data values come back as DynamicObjects, and only their id is written
                    // to the model; for example, a referenced object with id 42 is written as 42L.
                    if (value instanceof DynamicObject) {
                        value = ((DynamicObject)value).getLong("id");
                    }
                    this.getView().getModel().setValue(key,value);
                }
                // 设置紧急联系人姓名
                String e1name = contactData.getString("e1name");
                // A non-empty name shows the filled panel and hides the empty one; an empty or
                // null name does the reverse and sets the placeholder image.
                if (!HRStringUtils.isEmpty(e1name)) {
                    Label labele1name = (Label)this.getView().getControl("labele1name");
                    labele1name.setText(e1name);
                    this.getView().setVisible(Boolean.TRUE, new String[] {URGENCEFLEXPANEL});
                    this.getView().setVisible(Boolean.FALSE, new String[] {URGENCEFLEXPANELEMPTY});
                } else {
                    this.getView().setVisible(Boolean.FALSE, new String[] {URGENCEFLEXPANEL});
                    this.getView().setVisible(Boolean.TRUE, new String[] {URGENCEFLEXPANELEMPTY});
                    Image image = (Image) this.getView().getControl("imageap");
                    image.setUrl("public/img/e7b3e1d2.no_data_rows.png");
                }
                // 设置紧急联系人关系
                Object e1relation = contactData.get("e1relation");
                // The relation label is set only when the value is a referenced object, and its
                // name property becomes the text; otherwise the label keeps its layout text.
                if (null != e1relation && e1relation instanceof DynamicObject) {
                    String e1relationName = ((DynamicObject)e1relation).getString("name");
                    Label labele1relation = (Label)this.getView().getControl("labele1relation");
                    labele1relation.setText(e1relationName);
                }
                // 紧急联系电话
                String e1phone = contactData.getString("e1phone");
                // An empty phone leaves the label's layout text in place.
                if (!HRStringUtils.isEmpty(e1phone)) {
                    Label labele1phone = (Label)this.getView().getControl("labele1phone");
                    labele1phone.setText(e1phone);
                }
            }
        }
    }

}

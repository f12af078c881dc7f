/*
 * Before binding, fills a person-file preview panel with contact details, using the person id
 * passed as currentObjectPKId. The contact history record is fetched once. Each child control of
 * fieldsetpanelap then takes its model value from the record field that has the same key. Finally
 * the emergency-contact labels are filled, and the panel switches between urgenceflexpanel and its
 * empty placeholder. Nothing is set when the id is missing or no record comes back.
 */
package kd.hr.hers.formplugin.web.file.preview;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.QueryContactData;

/**
 * 个人档案预览联系方式面板
 */
public class PerContactPreviewPlugin extends  HRDynamicFormBasePlugin{
    private static final String FIELDSETPANELAP = "fieldsetpanelap";
    private static final String URGENCEFLEXPANEL = "urgenceflexpanel";
    private static final String URGENCEFLEXPANELEMPTY = "urgenceflexpanelempty";
    @Override
    public void initialize() {
        super.initialize();
    }
    /**
     * 个人档案预览联系方式面板
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs in beforeBindData so the model values written here are already in place when the
        // form data is bound to the page.
        this.setConatctData();

    }
    // 设置联系方式分录面板数据
    private void setConatctData() {
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        //根据个人id查询联系方式数据，供预览界面使用
        if (personId != null) {
            // The loop below reads the record by each control key in fieldsetpanelap, so these
            // fields supply those controls; e1name, e1relation and e1phone also feed the
            // emergency-contact labels.
            String selectFields = "phone,otherphone,busemail,peremail,workphone,homeaddress,liveaddress,postcode,telephone,e1name,e2name,e1relation,e1phone,e2relation,e2phone,yunzhijia,wechat,qq,blog,facebook,whatsapp,skype,linkin,twitter,google,sysname,fax";
            DynamicObject dy = QueryContactData.queryPerContactHis(selectFields, personId);
            if (dy != null) {
                Container container = (Container) this.getView().getControl("fieldsetpanelap");
                List<Control> containers = container.getItems();
                int size = containers.size();
                for(int i = 0; i < size; ++i) {
                    Control control = containers.get(i);
                    String key = control.getKey();
                    Object value = dy.get(key);
                    // Reference fields come back as nested objects, but the model is given their
                    // id. For example, an e1relation object with id 123 is stored as 123L.
                    if(value instanceof DynamicObject) {
                        value = ((DynamicObject)value).getLong("id");
                    }
                    this.getView().getModel().setValue(key, value);
                }
                //设置紧急联系人面板
                String e1name = dy.getString("e1name");
                // A non-empty first contact name shows the filled panel and hides the empty
                // placeholder; a null or empty name does the reverse.
                if (!HRStringUtils.isEmpty(e1name)) {
                    Label labele1name = (Label)this.getView().getControl("labele1name");
                    labele1name.setText(e1name);
                    this.getView().setVisible(Boolean.TRUE, new String[]{"urgenceflexpanel"});
                    this.getView().setVisible(Boolean.FALSE, new String[]{"urgenceflexpanelempty"});
                } else {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"urgenceflexpanel"});
                    this.getView().setVisible(Boolean.TRUE, new String[]{"urgenceflexpanelempty"});
                }

                Object e1relation = dy.get("e1relation");
                // The relation label is set only when the field holds a reference object;
                // otherwise its text is left as it was.
                if (e1relation instanceof DynamicObject) {
                    String e1relationName = ((DynamicObject)e1relation).getString("name");
                    Label labele1relation = (Label)this.getView().getControl("labele1relation");
                    labele1relation.setText(e1relationName);
                }

                String e1phone = dy.getString("e1phone");
                // The phone label, like the relation label, is filled independently of which panel
                // is visible.
                if (!HRStringUtils.isEmpty(e1phone)) {
                    Label labele1phone = (Label)this.getView().getControl("labele1phone");
                    labele1phone.setText(e1phone);
                }
            }
        }
    }
}

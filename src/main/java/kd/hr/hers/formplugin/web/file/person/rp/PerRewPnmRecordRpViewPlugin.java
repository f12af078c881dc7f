/*
 * Hosts the reward and punishment record list and switches which records it shows. Before binding
 * it embeds the hers_perrewpnmrecord_rp page in the view. When combofield changes, it writes "0"
 * for rewards or "1" for punishments into the custom param record, or removes that param to show
 * both, then calls updateView so the list's setFilter applies the new flag filter.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * 奖惩记录视图插件：按分类切换列表中显示的奖惩记录
 */
public class PerRewPnmRecordRpViewPlugin extends HRDynamicFormBasePlugin{

    public static final String COMBOCLASSIFY = "combofield";

    public static final String FLAG_REWARD = "0"; //代表奖励
    public static final String FLAG_PUNISH = "1";  //代表惩罚
    public static final String FLAG_RECORD = "record";   //代表奖惩记录标识;

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = this.getView();
        PageImplantHelper.showRelatedPageInContainer("hers_perrewpnmrecord_rp", view);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String name = property.getName();
        if (HRStringUtils.equals(name, COMBOCLASSIFY)) {
            Object comboField = this.getModel().getValue(COMBOCLASSIFY);
            // The combo value is compared by its string text, so only the three exact captions
            // below have an effect; any other value changes nothing.
            String value = comboField.toString();
            switch (value){
                case "奖励记录":
                    getView().getFormShowParameter().setCustomParam(FLAG_RECORD, FLAG_REWARD);
                    getView().updateView();
                    break;
                case "惩罚记录":
                    getView().getFormShowParameter().setCustomParam(FLAG_RECORD, FLAG_PUNISH);
                    getView().updateView();
                    break;
                case "奖励和惩罚记录":
                    // Clears the record param so both kinds are shown, then refreshes.
                    getView().getFormShowParameter().getCustomParams().remove(FLAG_RECORD);
                    getView().updateView();
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Fills the approval form of a quit application from its first entry row and sets up the person
 * and attachment areas. Both afterCreateNewData and afterBindData copy five quit fields from that
 * row into header fields through PROPERTY_MAPPING, using setPropertyValue. afterBindData also puts
 * the header person's name in a label and embeds "hers_quitpersoninfopanel" into the "personflex"
 * container for the row's person. It then hides "quitperinfopanel" unless applytype is "1" and
 * binds the bill's attachments.
 */
package kd.hr.hers.formplugin.web.quit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 *@Description 离职申请审批页面插件
 */
public class QuitApplyBillApprovePlugin extends HRDynamicFormBasePlugin {

    /** 人员信息组面板 */
    private static final String PERSON_INFO_PANEL = "personflex";


    /**
     * 离职申请单与员工所关联的离职信息名称映射
     */
    private static final Map<String, String> PROPERTY_MAPPING = new HashMap<>();

    static {
        // Keys are header fields written on this form and values are properties read from the
        // entry row; for example, the row's lastworkdate ends up in emplastworkdate.
        PROPERTY_MAPPING.put("empquitdate", "expectquitdate");
        PROPERTY_MAPPING.put("emplastworkdate", "lastworkdate");
        PROPERTY_MAPPING.put("empquitreason", "quitreason");
        PROPERTY_MAPPING.put("empquitdirection", "quitdirection");
        PROPERTY_MAPPING.put("empquitreasondesc", "quitreasondesc");
    }

    /**
     * Only the first entry row is copied, so any further rows have no effect on the header fields.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        DynamicObjectCollection billEntry = model.getEntryEntity("entryentity");
        if(billEntry==null || billEntry.size()<1){
            return;
        }
        DynamicObject obj = billEntry.get(0);

        setPropertyValue(obj);
    }

    @Override
    public void afterBindData(EventObject e) {
        IDataModel model = this.getModel();

        // The name label is filled before the entry check, so it shows even when the bill has no
        // entry rows.
        Label pernameap = (Label) this.getControl("pernameap");

        String perName = null;
        DynamicObject person = (DynamicObject) model.getValue("person");
        perName = person==null?null:person.getString("name");

        pernameap.setText(perName);

        DynamicObjectCollection billEntry = model.getEntryEntity("entryentity");
        // Returning here also skips the embedded person panel, the panel hiding and the attachment
        // loading below.
        if(billEntry==null || billEntry.size()<1){
            return;
        }
        DynamicObject obj = billEntry.get(0);
        // This id comes from the entry row's person reference, not from the header "person" field
        // used for the label.
        Long personId = obj.getLong("person.id");
        //打开员工详细信息页面
        showBaseInfoPage(personId);

        setPropertyValue(obj);

        //申请类型不为1时，隐藏人员信息面板
        String applyType = (String) model.getValue("applytype");
        // Only the exact string "1" keeps the panel visible; a null or any other applytype hides
        // it.
        if(!"1".equals(applyType)){
            this.getView().setVisible(false, "quitperinfopanel");
        }

        //附件展示
        Long pkId = (Long) model.getValue("id");
        String quitType = (String) model.getValue("applytype");
        String attachPageId = "hers_quitapplybill_view";//附件使用单据的标识
        AttachmentPanel attachmentPanel = (AttachmentPanel) this.getView().getControl("attachmentpanel");
        // Attachments are looked up with the same bill identifier and panel key that the view
        // plugin uses, so both forms list the same files for a given primary key.
        List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments(attachPageId, pkId, "attachmentpanel");
        attachmentPanel.bindData(attachs);
    }

    private void setPropertyValue(DynamicObject obj){
        if(obj == null){
            return;
        }
        IDataModel model = this.getModel();
        // HashMap iteration order is unspecified, so the five setValue calls happen in no fixed
        // order. Each call writes the row's value as is, including null, over the header field.
        for (Map.Entry<String,String> entry:PROPERTY_MAPPING.entrySet()) {
            Object value = obj.get(entry.getValue());
            model.setValue(entry.getKey(),value);
        }
    }

    private void showBaseInfoPage(Long personId){
        // A zero id is treated like null, and no panel is embedded.
        if(personId == null || personId == 0){
            return;
        }

        FormShowParameter formShowParameter = new FormShowParameter();
        // The target key together with ShowType.InContainer places the child form inside the
        // personflex container instead of a separate window.
        formShowParameter.getOpenStyle().setTargetKey(PERSON_INFO_PANEL);
        formShowParameter.setFormId("hers_quitpersoninfopanel");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.setCustomParam("id", personId);
        // Reads effectdate at row index 0 and hands it to the child form as "quitdate".
        formShowParameter.setCustomParam("quitdate",this.getModel().getValue("effectdate",0));
        // VIEW status opens the embedded form read-only.
        formShowParameter.setStatus(OperationStatus.VIEW);

        this.getView().showForm(formShowParameter);
    }

}

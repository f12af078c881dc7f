/*
 * Popup form for editing one link entry of a resignation plan. The parent passes the entry as a
 * JSON object in the custom parameter "hers_quitplanentry", together with its "rowIndex".
 * createNewData turns that JSON into a new hers_quitplanentry object, and the attachment panel is
 * loaded and saved against the entry's id. Save returns [rowIndex, edited object] to the parent
 * and closes the form; cancel closes it without returning data.
 */
package kd.hr.hers.formplugin.web.quit;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.file.helper.ERFileHelper;

/**
 * @Description 离职方案基础信息页面
 */
public class QuitPlanLinkPlugin extends AbstractFormPlugin implements UploadListener {

    /**
     * Toolbar item keys handled in itemClick.
     */
    private static final String ITEM_SAVE = "savereturn";
    private static final String ITEM_CANCLE = "returnback";
    private static final String TOOL_BAR = "linktoolbar";
    /**
     * The attachment panel key, which is also passed as the attachment key when attachments are
     * loaded.
     */
    private static final String ATTACHMENTPANELAPKEY = "linkattachmentpanel";

    @Override
    public void createNewData(BizDataEventArgs e) {
        // 构建新增空行数据
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        JSONObject jsonObj = (JSONObject) getView().getFormShowParameter().getCustomParam("hers_quitplanentry");
        int rowIndex = (int) getView().getFormShowParameter().getCustomParam("rowIndex");
        DynamicObject dyRow = translateObject(jsonObj);
        e.setDataEntity(dyRow);
    }

    /**
     * 对象为json 已有名称为字典格式赋值转换
     */
    private DynamicObject translateObject(JSONObject jsonObj) {
        // Starts from an empty hers_quitplanentry object and copies every JSON key that exists as
        // a property on it; keys without a matching property are dropped.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quitplanentry");
        DynamicObject dyRow = hrBaseServiceHelper.generateEmptyDynamicObject();
        Set<String> keys = jsonObj.keySet();
        Set<Map.Entry<String, Object>> entryKey = jsonObj.entrySet();
        if (entryKey != null && entryKey.size() >= 1) {
            for (Map.Entry<String, Object> entry : entryKey) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // A nested value with id null or 0 is treated as text and stores its "zh_CN"
                // string. For example, {"id":0,"zh_CN":"abc"} stores "abc". A non-zero id builds a
                // reference instead: {"id":5,"number":"N1","name":{"zh_CN":"X"}} under
                // "linktransactor" stores a user object with id 5, name X and number N1.
                if (value instanceof JSONObject) {
                    Long id = ((JSONObject) value).getLong("id");
                    String textName = ((JSONObject) value).getString("zh_CN");
                    Object obj = null;
                    if (id == null || id.longValue() == 0) {
                        obj = textName;
                    } else {
                        DynamicObject dy = generateDynamicObject(key);
                        // generateDynamicObject returns null for keys other than linktransactor
                        // and linkcreateorg, so obj stays null and the property, if it exists, is
                        // set to null.
                        if (dy != null) {
                            String name = null;
                            Object nameObj = ((JSONObject) value).get("name");
                            if (nameObj == null) {
                                name = null;
                            } else {
                                // 字典格式
                                name = ((JSONObject) nameObj).getString("zh_CN");
                            }
                            String number = ((JSONObject) value).getString("number");
                            dy.set("id", id);
                            dy.set("name", name);
                            dy.set("number", number);
                            obj = dy;
                        }
                    }
                    boolean isExist = ERFileHelper.existProperty(dyRow, key);
                    if (isExist) {
                        dyRow.set(key, obj);
                    }
                } else {
                    // Plain values such as strings, numbers and booleans are copied as they are.
                    boolean isExist = ERFileHelper.existProperty(dyRow, key);
                    if (isExist) {
                        dyRow.set(key, value);
                    }
                }
            }
        }
        return dyRow;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(TOOL_BAR);
        AttachmentPanel attachmentPanel  = getView().getControl(ATTACHMENTPANELAPKEY);
        // Registering this form as the upload listener routes files added in the panel through
        // upload.
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        JSONObject  entry = (JSONObject) getView().getFormShowParameter().getCustomParam("hers_quitplanentry");
        AttachmentPanel attachmentPanel = getView().getControl(ATTACHMENTPANELAPKEY);
        // Existing attachments are looked up by the id in the passed JSON, not by the id in the
        // data model.
        List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments("hers_quitplanentry", entry.get("id"), ATTACHMENTPANELAPKEY);
        attachmentPanel.bindData(attachs);
    }

    @Override
    public void upload(UploadEvent evt) {
        UploadListener.super.upload(evt);
        JSONObject  entry = (JSONObject) getView().getFormShowParameter().getCustomParam("hers_quitplanentry");
        // Each uploaded file arrives as a map; the maps are grouped under the panel key and stored
        // as temporary attachments of the entry id for app "hers".
        Object[] attachs = evt.getUrls();
        List<Map<String, Object>> list = new ArrayList(attachs.length);
        Map<String,Object> atts = new HashMap<>();
        for(int i = 0; i < attachs.length; i ++) {
            Map<String, Object> map = (Map<String, Object>) attachs[i];
            list.add(map);
        }
        atts.put(ATTACHMENTPANELAPKEY, list);
        AttachmentServiceHelper.saveTempAttachments("hers_quitplanentry",entry.get("id") , "hers",atts);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        Control source = (Control)evt.getSource();
        IDataModel model = source.getModel();
        DynamicObject dy = model.getDataEntity();
        // rowIndex tells the parent which entry row to overwrite with the returned object.
        int rowIndex = (int) getView().getFormShowParameter().getCustomParam("rowIndex");
        List<Object> returnList = new ArrayList<>();
        returnList.add(rowIndex);
        returnList.add(dy);
        switch (evt.getItemKey()) {
            case ITEM_SAVE:
                getView().returnDataToParent(returnList);
                // Marking the model unchanged before closing stops the close step from treating
                // the form as modified after its data has already been returned.
                this.getModel().setDataChanged(false);
                getView().close();
                break;
            case ITEM_CANCLE:
                getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 关联第三方字段信息获取对象
     */
    private DynamicObject generateDynamicObject(String key) {
        // Gives an empty user object for "linktransactor", an empty org object for
        // "linkcreateorg", and null for any other key.
        DynamicObject dy = null;
        HRBaseServiceHelper hrBaseServiceHelper = null;
        if ("linktransactor".equals(key)) {
            hrBaseServiceHelper = new HRBaseServiceHelper("bos_user");
            dy = hrBaseServiceHelper.generateEmptyDynamicObject();
        }
        if ("linkcreateorg".equals(key)) {
            hrBaseServiceHelper = new HRBaseServiceHelper("bos_org");
            dy = hrBaseServiceHelper.generateEmptyDynamicObject();
        }
        return dy;
    }

}

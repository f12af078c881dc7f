package kd.hr.hers.business.retire.service;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 退休业务的公共页面处理
 */
public class CommonPageService {

    private CommonPageService() {
    }

    /**
     * 在新页签打开页面
     * Parameters travel as JSON, so a row parameter arrives as a JSON object of its fields.
     *
     * @param plugin  当前插件
     * @param formId  页面标识
     * @param caption 标题
     * @param params  自定义参数
     */
    public static void showNewTab(AbstractFormPlugin plugin, String formId, String caption,
                                  Map<String, Object> params) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.setCaption(caption);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        params.forEach((key, value) -> showParameter.setCustomParam(key,
                value instanceof DynamicObject ? toJson((DynamicObject) value) : value));
        plugin.getView().showForm(showParameter);
    }

    private static JSONObject toJson(DynamicObject row) {
        JSONObject json = new JSONObject();
        for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
            json.put(property.getName(), row.get(property.getName()));
        }
        return json;
    }
}

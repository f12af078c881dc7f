// Stands in for the host platform's HR base layer: shows a form from a FormModel or a parameter map.
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.model.FormModel;

public final class HRShowPageUtils {
    private HRShowPageUtils() {
    }

    /** Shows the model's form from the plug-in's view; returns the new form's page id. */
    public static String showPage(FormModel model, AbstractFormPlugin plugin) {
        FormShowParameter p = model.getFormShowParameter();
        if (model.getCallBack()) {
            p.setCloseCallBack(new CloseCallBack(plugin, model.getFormId()));
        }
        plugin.getView().showForm(p);
        return p.getPageId();
    }

    /** Shows a form from a map: formId, formName, formType (the code of a ShowType). */
    public static String showPage(Map<String, Object> params, AbstractFormPlugin plugin) {
        Object type = params.get("formType");
        return showPage(new FormModel((String) params.get("formId"), (String) params.get("formName"),
                type == null ? "0" : String.valueOf(type)), plugin);
    }

    /** Shows a mobile form from a map: formId, showType, _submaintab_ (the container), customParam. */
    @SuppressWarnings("unchecked")
    public static String showMobileForm(Map<String, Object> params, AbstractFormPlugin plugin) {
        MobileFormShowParameter p = new MobileFormShowParameter();
        p.setFormId((String) params.get("formId"));
        Object showType = params.get("showType");
        p.getOpenStyle().setShowType(showType instanceof ShowType ? (ShowType) showType : ShowType.Floating);
        p.getOpenStyle().setTargetKey((String) params.get("_submaintab_"));
        if (params.get("customParam") instanceof Map) {
            p.setCustomParams((Map<String, Object>) params.get("customParam"));
        }
        plugin.getView().showForm(p);
        return p.getPageId();
    }
}

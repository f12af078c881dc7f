// Stands in for the host platform's HR base layer: a form to show: id, caption, show type code, callback, parameters.
package kd.hr.hbp.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import host.Layouts;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;

public class FormModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String formId;
    private String formName;
    private ShowType showType;
    private boolean callBack;
    private Map<String, Object> customParam = new HashMap<>();
    private Long pkId;
    private String targetKey;

    /** showType is the code of a ShowType: "0" default, "1" main tab page, "5" floating, ... */
    public FormModel(String formId, String formName, String showType) {
        this(formId, formName, showType, false, null);
    }

    public FormModel(String formId, Long pkId, String showType) {
        this(formId, null, showType, false, null);
        this.pkId = pkId;
    }

    public FormModel(String formId, String formName, String showType, boolean callBack,
                     Map<String, Object> customParam) {
        this.formId = formId;
        this.formName = formName;
        this.showType = ShowType.fromValue(Integer.parseInt(showType));
        this.callBack = callBack;
        if (customParam != null) {
            this.customParam = customParam;
        }
    }

    public String getFormId() {
        return formId;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public boolean getCallBack() {
        return callBack;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public void setCustomParam(Map<String, Object> customParam) {
        this.customParam = customParam == null ? new HashMap<>() : customParam;
    }

    public Long getPkId() {
        return pkId;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    /** The show parameter this model opens its form with: a bill's when the form is a bill or a row is given. */
    public FormShowParameter getFormShowParameter() {
        boolean mobile = Layouts.get(formId).isMobile();
        FormShowParameter p;
        if (pkId != null || Layouts.get(formId).isBill()) {
            BillShowParameter b = mobile ? new MobileBillShowParameter() : new BillShowParameter();
            b.setPkId(pkId);
            p = b;
        } else {
            p = mobile ? new MobileFormShowParameter() : new FormShowParameter();
        }
        p.setFormId(formId);
        p.setCaption(formName);
        p.getOpenStyle().setShowType(showType);
        p.getOpenStyle().setTargetKey(targetKey);
        p.setCustomParams(customParam);
        return p;
    }
}

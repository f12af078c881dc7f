/*
 * Before the card binds its data, opens a fixed form inside its content container and passes the
 * signed-in person's id as the custom parameter currentObjectPKId. The listener and click
 * overrides only call the parent class.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.PersonInitHelper;

public class StaffcareerEevelopCarPlugin extends HRDynamicFormBasePlugin{
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);

        // 在 content 容器中展示默认页面
        this.setDefaultPage();
    }

    private void setDefaultPage(){
        FormShowParameter formShowParameter = new FormShowParameter();
        // The target key "content" together with the InContainer show type embeds the form in the
        // card's panel instead of opening a new window.
        formShowParameter.getOpenStyle().setTargetKey("content");
        formShowParameter.setFormId("hers_empposorgrel_rpopen");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // Passes the signed-in user's person, as the other plugins here use.
        formShowParameter.setCustomParam("currentObjectPKId", String.valueOf(PersonInitHelper.initPersonId()));
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

}

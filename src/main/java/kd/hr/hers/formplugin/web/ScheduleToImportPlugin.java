/*
 * Navigation page with eleven image controls, each of which opens the list of one
 * personnel-information form. registerListener subscribes to clicks on those keys. click maps the
 * clicked key to a form id and hands it to clickPageJump, which opens that list.
 */
package kd.hr.hers.formplugin.web;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * 信息维护导航
 * <p>
 */
public class ScheduleToImportPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each key registered here needs a matching case in click(); a key without one would reach
        // the default branch and do nothing.
        addClickListeners(new String[]{"imageedutype", "imgworktype", "imgemptype", "imgemppostype", "imgjobtype", "imgworkroletype", "imgpercretype", "imgpersonaltype", "imgperprotype", "imgempentype", "imgperpracttype"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        // The key of the clicked control picks the target form; keys that are not listed fall
        // through to the default branch, which does nothing.
        switch (control.getKey()) {
            case "imageedutype":
                this.clickPageJump("hers_pereducationexp_inh");
                break;
            case "imgworktype":
                this.clickPageJump("hers_perworkexp_inh");
                break;
            case "imgemptype":
                this.clickPageJump("hers_empprojectexp_inh");
                break;
            case "imgemppostype":
                this.clickPageJump("hers_empposorgrel_inh");
                break;
            case "imgjobtype":
                this.clickPageJump("hers_empjobrel_inh");
                break;
            case "imgworkroletype":
                this.clickPageJump("hbss_personrolerel_inh");
                break;
            case "imgpercretype":
                this.clickPageJump("hers_percre_rpupdate_inh");
                break;
            case "imgpersonaltype":
                this.clickPageJump("hers_personalfiles_inh");
                break;
            case "imgperprotype":
                this.clickPageJump("hers_perprotitle_inh");
                break;
            case "imgempentype":
                this.clickPageJump("hers_perocpqual_inh");
                break;
            case "imgperpracttype":
                this.clickPageJump("hers_perpractqual_inh");
                break;
            default:
                break;
        }

    }



    /**
     * 打开相关页面
     * @param pageKey
     */
    private void clickPageJump(String pageKey){
        // Opens the list view of the given form id as a new tab in the main window, so each click
        // adds another tab.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(pageKey);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(listShowParameter);
    }
}

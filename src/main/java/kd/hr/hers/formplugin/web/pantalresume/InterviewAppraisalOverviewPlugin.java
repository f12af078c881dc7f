/*
 * After data binding, points the imageap image control at one fixed private image path, regardless
 * of the bound record.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.EventObject;

import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractFormPlugin;

public class InterviewAppraisalOverviewPlugin extends AbstractFormPlugin {
    private static final  String IMG_PORTRAIT = "imageap";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        ((Image)this.getControl(IMG_PORTRAIT)).setUrl("/private/hr_woman7.png");
    }
}

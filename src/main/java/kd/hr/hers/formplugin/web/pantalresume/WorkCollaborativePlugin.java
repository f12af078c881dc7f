/*
 * After binding, points five image controls at fixed image paths under /private. Each key is cast
 * to Image and given one path.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.EventObject;

import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractFormPlugin;

public class WorkCollaborativePlugin extends AbstractFormPlugin {

    /**
     * Each constant is a control key on this form, paired below with one fixed image path.
     */
    private static final String IMG_1 = "imageap2";
    private static final String IMG_2 = "imageap21";
    private static final String IMG_3 = "imageap241";
    private static final String IMG_4 = "imageap242";
    private static final String IMG_5 = "imageap23";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Set in afterBindData, so these URLs are applied after the bind step and are not
        // overwritten by it.
        Image image1 = (Image)this.getControl(IMG_1);
        image1.setUrl("/private/hr_woman1.png");

        Image image2 = (Image)this.getControl(IMG_2);
        image2.setUrl("/private/hr_man4.png");

        Image image3 = (Image)this.getControl(IMG_3);
        image3.setUrl("/private/hr_man3.png");

        Image image4 = (Image)this.getControl(IMG_4);
        image4.setUrl("/private/hr_man5.png");

        Image image5 = (Image)this.getControl(IMG_5);
        image5.setUrl("/private/hr_man6.png");
    }
}

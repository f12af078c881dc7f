/*
 * Settings page with two clickable image/label pairs. Clicking either control of a pair opens a
 * list in a new main tab: hers_completeplan for the complete-type pair and hers_erfilemobcnf for
 * the mobile pair.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class EmpBaseErfileSetting extends HRDynamicFormBasePlugin {

    private static final String IMG_COMPELTE_TYPE = "icompletetype";
    private static final String LBL_COMPLETE_TYPE = "lcompletetype";
    private static final String IMG_MOBILE_TOPIC = "imobiletype";
    private static final String LBL_MOBILE_TOPIC = "lmobiletype";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The image and the label of each pair are both registered, so clicking either one opens
        // the same page.
        addClickListeners(IMG_COMPELTE_TYPE, LBL_COMPLETE_TYPE);
        addClickListeners(IMG_MOBILE_TOPIC, LBL_MOBILE_TOPIC);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String ctrlKey = control.getKey();
        switch (ctrlKey) {
            case IMG_COMPELTE_TYPE:
            case LBL_COMPLETE_TYPE:
                clickPageJump("hers_completeplan");
                break;
            case IMG_MOBILE_TOPIC:
            case LBL_MOBILE_TOPIC:
                clickPageJump("hers_erfilemobcnf");
                break;
            // Clicks on any other control are ignored.
            default:
        }
    }

    private void clickPageJump(String pageKey) {
        ListShowParameter listShowParameter = new ListShowParameter();
        // The given page key is used as the bill form id of the opened list.
        listShowParameter.setBillFormId(pageKey);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(listShowParameter);
    }
}

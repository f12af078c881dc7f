/*
 * Turns pairs of image and label controls into links to base data lists. registerListener attaches
 * click handlers to each of the three pairs. click maps either control of a pair to the same
 * target: transfer reasons, transfer types or appointment types. clickPageJump opens that target
 * as a list in a new main tab, and clicks from any other control do nothing.
 */
package kd.hr.hers.formplugin.web.transfer;

import java.util.EventObject;

import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * 基础数据跳转插件
 */
public class TransferBasicDataPlugin extends AbstractFormPlugin {

    private static final String IMG_TRANSFER_REASON = "itransferreason";
    private static final String LBL_TRANSFER_REASON = "lbltransferreason";
    private static final String IMG_TRANSFER_TYPE = "itransfertype";
    private static final String LBL_TRANSFER_TYPE = "lbltransfertype";
    private static final String IMG_APPOINTTYPE = "iappointtype";
    private static final String LBL_APPOINTTYPE = "lblappointtype";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both the image and its label must be registered here, or clicks on the unregistered
        // control never reach click.
        addClickListeners(IMG_TRANSFER_REASON,LBL_TRANSFER_REASON);
        addClickListeners(IMG_TRANSFER_TYPE,LBL_TRANSFER_TYPE);
        addClickListeners(IMG_APPOINTTYPE,LBL_APPOINTTYPE);
    }

    @Override
    public void click(EventObject evt) {

        super.click(evt);
        Control control = (Control) evt.getSource();
        switch (control.getKey()) {
            case IMG_TRANSFER_REASON:
            case LBL_TRANSFER_REASON:
                clickPageJump("hers_transferreason");
                break;
            case IMG_TRANSFER_TYPE:
            case LBL_TRANSFER_TYPE:
                clickPageJump("hers_transfertype");
                break;
            case IMG_APPOINTTYPE:
            case LBL_APPOINTTYPE:
                clickPageJump("hers_appointtype");
                break;
            default:
                break;
        }
    }

    private void clickPageJump(String pageKey) {
        ListShowParameter listShowParameter = new ListShowParameter();
        // Only the list form id differs between the three targets; the show type of the opened
        // list is the same for all of them.
        listShowParameter.setBillFormId(pageKey);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(listShowParameter);
    }
}

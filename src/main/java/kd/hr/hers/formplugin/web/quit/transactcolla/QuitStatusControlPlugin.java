/*
 * Sets button visibility and field editability from auditstatus once data is bound. "A" shows
 * confirm, hides print and unlocks the dates, the comment and the attachments. "F" hides both
 * buttons and locks the fields. Any other status shows only print and locks the fields. A
 * view-only page then overrides all of this, hiding both buttons and locking the fields whatever
 * the status.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @ClassName: QuitStatusControlPlugin
 * @Description: 事务性协同-离职权表单插件，处理按钮点亮状态
 */
public class QuitStatusControlPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView formView = this.getView();
        String auditstatus = (String)this.getModel().getValue("auditstatus");
        switch (auditstatus) {
            case "A":
                formView.setVisible(Boolean.TRUE, new String[]{"quitconfirm"});
                formView.setVisible(Boolean.FALSE, new String[]{"quitcertprint"});
                formView.setEnable(Boolean.TRUE, new String[]{"outactualquitdate"});
                formView.setEnable(Boolean.TRUE, new String[]{"outactuallastworkdate"});
                formView.setEnable(Boolean.TRUE, new String[]{"outcomment"});
                formView.setEnable(Boolean.TRUE, new String[]{"attachmentpanel"});
                break;
            case "F":
                formView.setVisible(Boolean.FALSE, new String[]{"quitconfirm"});
                formView.setVisible(Boolean.FALSE, new String[]{"quitcertprint"});
                formView.setEnable(Boolean.FALSE, new String[]{"outactualquitdate"});
                formView.setEnable(Boolean.FALSE, new String[]{"outactuallastworkdate"});
                formView.setEnable(Boolean.FALSE, new String[]{"outcomment"});
                formView.setEnable(Boolean.FALSE, new String[]{"attachmentpanel"});
                break;
            // The default covers every status other than "A" and "F". QuitRightTransactPlugin
            // applies the same state after a successful audit, so a reopened audited record looks
            // the same.
            default:
                formView.setVisible(Boolean.FALSE, new String[]{"quitconfirm"});
                formView.setVisible(Boolean.TRUE, new String[]{"quitcertprint"});
                formView.setEnable(Boolean.FALSE, new String[]{"outactualquitdate"});
                formView.setEnable(Boolean.FALSE, new String[]{"outactuallastworkdate"});
                formView.setEnable(Boolean.FALSE, new String[]{"outcomment"});
                formView.setEnable(Boolean.FALSE, new String[]{"attachmentpanel"});
        }

        // 判断页面状态只查看的话，【确认】和【离职证明打印】不可见
        OperationStatus operationStatus = formView.getFormShowParameter().getStatus();
        // This runs after the switch so that view mode wins over every audit status, including
        // "A".
        if (operationStatus.compareTo(OperationStatus.VIEW) == 0) {
            formView.setVisible(Boolean.FALSE, new String[]{"quitconfirm"});
            formView.setVisible(Boolean.FALSE, new String[]{"quitcertprint"});
            formView.setEnable(Boolean.FALSE, new String[]{"outactualquitdate"});
            formView.setEnable(Boolean.FALSE, new String[]{"outactuallastworkdate"});
            formView.setEnable(Boolean.FALSE, new String[]{"outcomment"});
            formView.setEnable(Boolean.FALSE, new String[]{"attachmentpanel"});
        }
    }
}

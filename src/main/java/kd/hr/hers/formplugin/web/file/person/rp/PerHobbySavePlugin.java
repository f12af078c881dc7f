/*
 * Save plugin for the hobby form, which is opened from a parent view. On save, beforeDoOperation
 * first runs HisValidateUtil.hasUncheckedValue for the person id found on the parent and stops the
 * save if it returns true. It then refuses a save with the interest, hobby and letter fields all
 * empty. After a successful save, afterDoOperation refreshes the parent, sends it this form's
 * pending actions and closes this form.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.common.HisValidateUtil;

/**
 * @Description: 保存按钮操作
 * @Title: PerHobbySavePlugin
 */
public class PerHobbySavePlugin extends HRDataBaseEdit {

    public static final String BTN_SAVEBTN = "btnsave";

    // 兴趣
    private static final String INTEREST = "interest";

    // 爱好
    private static final String HOBBY = "hobby";

    // 特长
    private static final String LETTER = "letter";

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);

        // The form listens for clicks on the btnsave button. The save checks themselves run in
        // beforeDoOperation.
        Button button = (Button) this.getView().getControl(BTN_SAVEBTN);
        // 按钮监听事件
        button.addClickListener(this);
    }

    /**
     * 保存时校验兴趣,爱好,特长是否填写
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate)args.getSource();
        if (formOperate.getOperateKey().equals("save")) {

            // The person id is read from the parent view's parameters, not this form's, so the
            // form must be opened from a parent that carries currentObjectPKId.
            String personId = (String)(this.getView().getParentView().getFormShowParameter()
                .getCustomParam("currentObjectPKId"));
            boolean hasUncheckedValue =
                HisValidateUtil.hasUncheckedValue(Long.parseLong(personId), this.getView().getEntityId(), this.getView());
            if (hasUncheckedValue) {
                args.setCancel(true);
                // This returns before the empty-field check, and no message is shown here.
                return;
            }

            // 校验兴趣,爱好,特长全部为空的情况
            if (isNull()) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("请输入相关信息", "PerHobbySavePlugin_0", "hr-hers-formplugin", new Object[0]));
                args.setCancel(true);
            } else {
                // On success, the parent is refreshed and sent the pending actions after the save
                // has run, and only then is this form closed.
                args.setCancel(false);
            }

        }

    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The save must have a result, and that result must report success. A cancelled or failed
        // save leaves the form open.
        if ("save".equals(args.getOperateKey()) && args.getOperationResult() != null
            && args.getOperationResult().isSuccess()) {
            this.getView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView());
            this.getView().close();
        }
    }

    /**
     * 判断兴趣,爱好,特长三个项目是否都为空
     * @return boolean
     */
    private Boolean isNull() {
        // Each value is turned into text with String.valueOf before the empty test.
        String interest = String.valueOf(this.getView().getModel().getValue(INTEREST));
        String hobby = String.valueOf(this.getView().getModel().getValue(HOBBY));
        String letter = String.valueOf(this.getView().getModel().getValue(LETTER));
        // The save is blocked only when all three are empty; filling any one of them is enough.
        if (HRStringUtils.isEmpty(interest) && HRStringUtils.isEmpty(hobby) && HRStringUtils.isEmpty(letter)) {

            return true;
        }
        return false;

    }

}

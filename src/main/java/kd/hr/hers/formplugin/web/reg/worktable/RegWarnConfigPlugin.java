/*
 * Edits the current user's regularization warning setting, a length and a unit, in a dialog and
 * saves it to the per-user config record. Before binding, any existing record for the user is
 * loaded into the form fields. When saving, a null or zero length is rejected. If a record already
 * exists, the standard save is cancelled and that record is updated directly; otherwise the
 * standard save runs and afterDoOperation handles its success. Either way, the parent view is
 * refreshed and the dialog closes. The static helper is shared with RegWaitPlugin, which reads the
 * same record to size its warning window.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 预警配置弹窗
 */
public class RegWarnConfigPlugin extends HRDataBaseEdit {

    /**
     * 预警期限
     */
    private static final String FIELD_WARNINGEX = "warningex";
    /**
     * 预警期限单位下拉
     */
    private static final String FIELD_WARNINGUNITEX = "warningunitex";
    /**
     * 保存按钮
     */
    private static final String BTN_SAVE = "btnsave";

    /**
     * 保存btn标识
     */
    private static final String KEY_SAVE = "save";

    /**
     * Public and static so RegWaitPlugin can query the same config entity without building its own
     * helper.
     */
    public static final HRBaseServiceHelper RESULT_SERVICE_HELPER =
            new HRBaseServiceHelper("hers_regwarnconfig");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_SAVE);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Without an existing record the fields keep their defaults, and saving later creates a
        // new record.
        IDataModel dataModel = this.getModel();
        // 查询当前的预警配置
        DynamicObject warningObj = getWarningConfig();
        // 预警配置单位下拉
        if (warningObj != null) {
            // 设置预警配置单位
            dataModel.setValue(FIELD_WARNINGUNITEX, warningObj.getString(FIELD_WARNINGUNITEX));
            // 预警期限
            dataModel.setValue(FIELD_WARNINGEX, warningObj.getInt(FIELD_WARNINGEX));
        }
    }

    /**
     * click监听事件
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case BTN_SAVE:
                // 校验预警期限不能为0
                String waringunitex = (String) getModel().getValue(FIELD_WARNINGUNITEX);
                Integer warningex = (Integer) getModel().getValue(FIELD_WARNINGEX);
                if (warningex == null || 0 == warningex) {
                    evt.setCancel(true);
                    this.getView().showMessage(ResManager.loadKDString("预警期限不能为0，请重新填写",
                            "RegWarnConfigPlugin_1", "hr-hers-formplugin", new Object[0]));
                    return;
                }

                // 查询当前用户的预警配置
                DynamicObject warningObj = getWarningConfig();
                // 已有配置时直接更新
                if (warningObj != null) {
                    // Cancelling stops the standard save so no second record is made for this
                    // user, and the loaded record is changed and saved instead.
                    evt.setCancel(true);

                    // 从画面获取单位，期限
                    waringunitex = (String) getModel().getValue(FIELD_WARNINGUNITEX);
                    warningex = (Integer) getModel().getValue(FIELD_WARNINGEX);

                    // 修改单位，期限
                    warningObj.set(FIELD_WARNINGUNITEX, waringunitex);
                    warningObj.set(FIELD_WARNINGEX, warningex);
                    // The saved object is the one loaded by getWarningConfig, with only length and
                    // unit selected.
                    RESULT_SERVICE_HELPER.saveOne(warningObj);
                    // 保存不提交而是直接刷新主页面，并关闭弹窗
                    this.getView().getParentView().updateView();
                    this.getView().sendFormAction(this.getView().getParentView());
                    this.getView().close();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // 操作结果为空或失败时不处理
        OperationResult operationResult = e.getOperationResult();
        // A failed or missing result leaves the dialog open so the user can correct the input.
        if (null == operationResult || !operationResult.isSuccess()) {
            return;
        }
        // 成功操作后，执行客户端的操作后事件
        String operateKey = e.getOperateKey();
        switch (operateKey) {
            // Reached only for a first-time config, because an existing one cancels the standard
            // save in beforeClick.
            case KEY_SAVE:
                // 保存不提交而是直接刷新主页面，并关闭弹窗
                this.getView().getParentView().updateView();
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 获取预警配置
     *
     * @return 预警配置
     */
    private DynamicObject getWarningConfig() {
        // 根据当前用户查询预警配置
        Long userid = Long.valueOf(RequestContext.get().getUserId());
        String select = FIELD_WARNINGEX + "," + FIELD_WARNINGUNITEX;
        // At most one record per creator is expected; queryOne returns one row for the current
        // user, or null when there is none.
        return RESULT_SERVICE_HELPER.queryOne(select, new QFilter[]{new QFilter("creator", "=", userid)});
    }
}

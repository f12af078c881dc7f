/*
 * Before binding, takes the quit status from the "datatransfer" custom parameter map when one is
 * passed, otherwise from the model's quitstatus at row 0, and hands any non-null value to
 * QuitTransactCollaHelper.
 */
package kd.hr.hers.formplugin.web.quit;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.quit.QuitTransactCollaHelper;

/**
 * 根据传入参数或当前数据中的离职状态初始化界面
 */
public class QuitStatusInitPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object quitStatus = null;
        // 获取dataTransfer中存储的流程状态
        Map<String, Object> billInfoMap = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("datatransfer");
        // 获取quitstatus字段值
        if(null != billInfoMap){
            // A map without the key yields null, so no status is set.
            quitStatus = billInfoMap.get("quitstatus");
        }else {
            quitStatus = this.getModel().getValue("quitstatus", 0);
        }
        // 设置流程状态
        if(null != quitStatus){
            QuitTransactCollaHelper.setQuitStatus(this.getView(), quitStatus);
        }
    }
}

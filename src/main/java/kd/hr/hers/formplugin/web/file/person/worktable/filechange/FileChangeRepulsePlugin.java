/*
 * Runs the repulse dialog opened from the file change list: it reads the selected bill ids from
 * the custom parameter selectcount, shows how many were chosen, and on save repulses each bill
 * with the entered opinion, then returns repulseflag true to the list and closes.
 */
package kd.hr.hers.formplugin.web.file.person.worktable.filechange;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.factory.ERFileChangeBillFactory;
import kd.hr.hers.business.file.helper.ERFileTransactionHelper;

/**
 * @Description 人事异动档案变动打回功能
 */
public class FileChangeRepulsePlugin extends HRDynamicFormBasePlugin {
    /**
     * 注册控件监听事件
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the save button is listened to; click does nothing for any other source.
        this.addClickListeners(new String[]{"save"});
    }

    /**
     * 单条打回时隐藏批量说明，否则显示所选单据数量
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        List<Long> repulseList = (List<Long>) view.getFormShowParameter().getCustomParam("selectcount");
        // Example: three ids set the selectcount label to 3; one id hides mulredescription and
        // leaves the label unset.
        if (repulseList.size() == 1) {
            view.setVisible(Boolean.FALSE, new String[]{"mulredescription"});
        } else {
            Label countLbl = (Label) this.getControl("selectcount");
            countLbl.setText(String.valueOf(repulseList.size()));
        }
    }

    /**
     * 批量打回
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        String examineOpinion;
        // A null opinion becomes an empty string, so repulseBill receives text either way.
        if (model.getValue("examineopinion") == null) {
            examineOpinion = "";
        } else {
            examineOpinion = (String) model.getValue("examineopinion");
        }
        if ("save".equals(control.getKey())) {
            List<Long> repulseList = (List<Long>) view.getFormShowParameter().getCustomParam("selectcount");
            ERFileTransactionHelper transactionHelper = ERFileChangeBillFactory.getERFileTransactionHelper();
            // One id and several ids both lead to one repulseBill call per bill with the same
            // opinion.
            if (repulseList.size() == 1) {
                transactionHelper.repulseBill(repulseList.get(0).longValue(), examineOpinion);
            } else {
                for (Long billId : repulseList) {
                    transactionHelper.repulseBill(billId, examineOpinion);
                }
            }
            // repulseflag true is what FileChangeList.closedCallBack checks before showing success
            // and refreshing.
            Map<String, Boolean> repulseMap = new HashMap();
            repulseMap.put("repulseflag", true);
            view.returnDataToParent(repulseMap);
            view.close();
        }
    }
}

/*
 * Pre-checks a list submit or submit-and-effect before the operation runs. The selected ids are
 * reloaded, and each bill is tested for its status and for other transactions of its person. The
 * operation goes on untouched only when every bill passes. Otherwise it is cancelled and a modal
 * tips form opens, showing count lines built by line and carrying transfer data that the plugin's
 * close callback reads to rerun the operation on the passing ids.
 */
package kd.hr.hers.business.retire.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 退休申请单列表服务
 */
public class RetireApplyBillListService {

    /**
     * 暂存、待重新提交的单据可以提交
     */
    private static final List<String> SUBMITTABLE_STATUS = Arrays.asList("A", "G");

    private RetireApplyBillListService() {
    }

    /**
     * 列表提交、提交生效前的预校验
     * A selected bill may be submitted when it is saved or returned for resubmission and its
     * person has no other transaction in progress. When some may not, the operation stops and the
     * multi-tips dialog shows the counts; its confirm hands back (action CALLBACK_CONFIRM) the
     * operation key and the ids that may go on, under "transferdata".
     *
     * @param plugin     退休申请单列表插件
     * @param args       操作前事件
     * @param operateKey 操作标识
     */
    public static void doBeforeOperationOnSubmitListAndSubmitEffectList(AbstractFormPlugin plugin,
                                                                       BeforeDoOperationEventArgs args,
                                                                       String operateKey) {
        // Primary keys of the rows selected in the list; their count is the total the dialog
        // reports.
        Object[] pkIds = args.getListSelectedData().getPrimaryKeyValues();
        List<Long> fitIds = new ArrayList<>(pkIds.length);
        // Only four fields are read, and a selected id whose bill no longer exists is not
        // returned, so it counts as unfit.
        for (DynamicObject bill : new HRBaseServiceHelper("hers_retireapplybill").queryOriginalArray(
                "id,billno,person,auditstatus", new QFilter[]{new QFilter("id", "in", pkIds)})) {
            // Status is tested first, so the transaction check runs only for bills in A or G.
            if (SUBMITTABLE_STATUS.contains(bill.getString("auditstatus")) && RetireApplyBillEditService
                    .checkTransactionalBeforeEdit(bill.getLong("person"), bill.getString("billno")).isEmpty()) {
                fitIds.add(bill.getLong("id"));
            }
        }
        // Also true for an empty selection (0 == 0), in which case nothing is cancelled.
        if (fitIds.size() == pkIds.length) {
            return;
        }
        args.setCancel(true);
        // For example, 5 selected and 3 fit give unfit 2: the lines read 5 selected, 3 may be
        // submitted, 2 may not, then the continue prompt.
        int unfit = pkIds.length - fitIds.size();
        List<Map<String, Object>> contentLines = new ArrayList<>(4);
        contentLines.add(line(ResManager.loadKDString("您已选择 ", "RetireApplyBillListService_0", "hr-hers-business")
                + pkIds.length + ResManager.loadKDString(" 条单据，其中：", "RetireApplyBillListService_1",
                "hr-hers-business"), null, null));
        contentLines.add(line(ResManager.loadKDString("条单据符合条件，可提交", "RetireApplyBillListService_2",
                "hr-hers-business"), fitIds.size(), "#26B175"));
        contentLines.add(line(ResManager.loadKDString("条单据不是暂存或待重新提交状态，或人员存在进行中的事务",
                "RetireApplyBillListService_3", "hr-hers-business"), unfit, "#FF0000"));
        // With no fit bill the last line says nothing can be submitted instead of asking whether
        // to continue.
        contentLines.add(line(fitIds.isEmpty()
                ? ResManager.loadKDString("没有符合条件的单据，无法提交", "RetireApplyBillListService_4", "hr-hers-business")
                : ResManager.loadKDString("请确定是否继续？", "RetireApplyBillListService_5", "hr-hers-business"),
                null, null));
        JSONObject transferData = new JSONObject();
        transferData.put("CALLBACK_OPERATE_KEY", operateKey);
        // Only the fit ids travel back, so confirming submits just those and skips the rest.
        transferData.put("CALLBACK_DATA", fitIds);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hers_multitips");
        showParameter.setCaption(ResManager.loadKDString("提交确认", "RetireApplyBillListService_6", "hr-hers-business"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("contentLineList", contentLines);
        showParameter.setCustomParam("transferdata", transferData);
        if (fitIds.isEmpty()) {
            // Set only when nothing fits, since then there is nothing to continue with.
            showParameter.setCustomParam("showiknow", "1");
        }
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "CALLBACK_CONFIRM"));
        plugin.getView().showForm(showParameter);
    }

    /**
     * Builds one dialog line: a plain text line has only tips, while a count line also carries the
     * quantity and its color.
     */
    private static Map<String, Object> line(String tips, Integer quantity, String color) {
        Map<String, Object> line = new HashMap<>(4);
        line.put("tips", tips);
        if (quantity != null) {
            line.put("quantitiy", quantity);
            line.put("color", color);
        }
        return line;
    }
}

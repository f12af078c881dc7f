/*
 * Handles the retirement application bill list. Opening a bill by row double-click or by the
 * person_name link goes through showBill, which opens it in view mode in a new main tab with the
 * person's name in the caption. The submitlist and submiteffectlist operations first go to
 * RetireApplyBillListService. When a form closes with action id CALLBACK_CONFIRM and returns data,
 * doCloseCallBack caches that data and re-invokes the operation with CALLBACK_TRIGGER set. On that
 * second pass beforeDoOperation reads and removes the cached data and keeps only the selected rows
 * whose ids it lists.
 */
package kd.hr.hers.formplugin.web.retire;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.retire.service.RetireApplyBillListService;

/**
 * 业务点-退休申请单列表-单据列表插件
 */
public class RetireApplyBillList extends HRDataBaseList {

    /**
     * Option variable that marks a re-invoked operation. Its presence selects the second-pass
     * branch of beforeDoOperation.
     */
    private static final String CALLBACK_TRIGGER = "CALLBACK_TRIGGER";
    /**
     * Keys inside the returned transferdata JSON: the operation to re-run, and the list of bill
     * ids to keep.
     */
    private static final String CALLBACK_OPERATE_KEY = "CALLBACK_OPERATE_KEY";
    private static final String CALLBACK_DATA = "CALLBACK_DATA";
    /**
     * Action id of the closing form whose return data triggers the re-run.
     */
    private static final String CALLBACK_CONFIRM = "CALLBACK_CONFIRM";
    private static final String SUBMITLIST = "submitlist";
    private static final String SUBMITEFFECTLIST = "submiteffectlist";
    /**
     * Page-cache key that carries the transferdata JSON from doCloseCallBack to the second pass of
     * beforeDoOperation.
     */
    private static final String DATA_IN_PAGE_CACHE = "DATA_IN_PAGE_CACHE";

    /**
     * A new bill only gets a caption. Any other status is forced to VIEW with a caption naming the
     * bill's person, which requires the primary key to be a Long.
     */
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // 获取切面参数
        BillShowParameter billShowParameter = e.getParameter();
        // 如果是新增操作
        if (billShowParameter.getStatus().equals(OperationStatus.ADDNEW)) {
            billShowParameter.setCaption(ResManager.loadKDString("新增退休申请单", "RetireApplyBillList_8", "hr-hers-formplugin"));
        } else {
            // 其他状态按查看打开
            Object pkId = billShowParameter.getPkId();
            setBillShowParam(billShowParameter, (Long) pkId);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (HRStringUtils.equals("person_name", fieldName)) {
            // 对列表框进行转型
            args.setCancel(true);
            IListView listview = (IListView) this.getView();
            // The focused row's primary key is used as the bill id. The default link action is
            // cancelled, so the bill opens only through showBill.
            long erFileId = (long) listview.getFocusRowPkId();
            this.showBill(erFileId);

        }
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        evt.setCancel(true); // the bill opens once, through showBill
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        long erFileId = (long) listSelectedRow.getPrimaryKeyValue();
        showBill(erFileId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        OperateOption option = formOperate.getOption();
        String operateKey = formOperate.getOperateKey();
        // 是否为二次校验
        String callbackCheckBoxFlag = this.getCallbackCheckFlag(option);
        if (HRStringUtils.isEmpty(callbackCheckBoxFlag)) {
            if (HRStringUtils.equals(SUBMITLIST, operateKey) || HRStringUtils.equals(SUBMITEFFECTLIST, operateKey)) {
                RetireApplyBillListService.doBeforeOperationOnSubmitListAndSubmitEffectList(this, args, operateKey);
            }
        } else {
            // 获取业务主键
            HRPageCache pageCache = new HRPageCache(this.getPageCache());
            // This depends on doCloseCallBack having cached the data just before invokeOperation.
            // The entry is removed at once, so a later operation cannot reuse it.
            HashMap<String, Object> map = pageCache.get(DATA_IN_PAGE_CACHE, HashMap.class);
            @SuppressWarnings("unchecked") List<Long> fitPkIds = (List<Long>) map.get(CALLBACK_DATA);
            // 移除缓存中单据信息
            pageCache.remove(DATA_IN_PAGE_CACHE);
            // 过滤出合法的单据
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            // A row stays only when its key is in the returned list. With rows 1, 2 and 3 selected
            // and ids 1 and 3 returned, row 2 is dropped.
            listSelectedData.removeIf(row -> !fitPkIds.contains((Long) row.getPrimaryKeyValue()));
            args.setListSelectedData(listSelectedData);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        ListView listView = (ListView) this.getView();
        @SuppressWarnings("unchecked") Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // Closures with other action ids get only the superclass handling.
        if (!HRStringUtils.equals(actionId, CALLBACK_CONFIRM)) {
            return;
        }
        // 如返回的数据为空,则仅刷新页面
        if (returnData != null && !returnData.isEmpty()) {
            doCloseCallBack(returnData);
        } else {
            listView.refresh();
        }
    }

    /**
     * 重新进行操作
     *
     * @param returnData 返回的数据
     */
    private void doCloseCallBack(Map<String, Object> returnData) {
        IListView view = (IListView) this.getView();
        JSONObject data = (JSONObject) returnData.get("transferdata");
        String operateKey = (String) data.get(CALLBACK_OPERATE_KEY);
        OperateOption option = OperateOption.create();
        option.setVariableValue(CALLBACK_TRIGGER, "true");

        IFormView formView = this.getView();
        HRPageCache hrPageCache = new HRPageCache(this.getPageCache());
        // The data must be cached before invokeOperation, because that call runs
        // beforeDoOperation, which reads and removes this entry.
        hrPageCache.put(DATA_IN_PAGE_CACHE, data);
        view.invokeOperation(operateKey, option);
        // After the re-run, the pending view actions are sent and the list is refreshed.
        view.sendFormAction(formView);
        view.refresh();
    }

    /**
     * 区分字段打开退休申请单
     *
     * @param pkId
     */
    private void showBill(Long pkId) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("hers_retireapplybill");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setPkId(pkId);
        setBillShowParam(billShowParameter, pkId);
        this.getView().showForm(billShowParameter);
    }

    /**
     * 设置切面参数
     *
     * @param billShowParameter
     * @param billId
     */
    private void setBillShowParam(BillShowParameter billShowParameter, Long billId) {
        // Loads only the bill's person field to build the caption. Both the bill and its person
        // are dereferenced without checks, so both must exist.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_retireapplybill");
        DynamicObject bill = serviceHelper.queryOne("person", billId);
        String personName = ((DynamicObject) bill.get("person")).getLocaleString("name").getLocaleValue();
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setCaption(
                ResManager.loadKDString("退休申请单", "RetireApplyBillEdit_4", "hr-hers-formplugin") + "-" + personName);
    }

    /**
     * 获取校验标识
     *
     * @param option
     */
    private String getCallbackCheckFlag(OperateOption option) {
        // The holder gets the CALLBACK_TRIGGER value when the option carries it. doCloseCallBack
        // sets that value to "true", and an empty result marks a first pass.
        RefObject<String> callbackResult = new RefObject<>();
        option.tryGetVariableValue(CALLBACK_TRIGGER, callbackResult);
        return callbackResult.getValue();
    }

}

/*
 * Backs the transfer intention bill list. It hides rows whose intentionstatus is C or A and
 * pre-fills common filter columns from the opener's custom parameters. Hyperlink clicks and
 * double-clicks open either the intention bill or its newest transfer bill. The "trancancel" flow
 * runs in order: after the operation succeeds, tranCancel requires exactly one selected row in
 * status B and opens the modal reason form. The form's close callback carries the same
 * OP_TRANCANCEL key, so closedCallBack can tell a completed cancel apart from other callbacks,
 * show success and refresh.
 */
package kd.hr.hers.formplugin.web.transfer.intention;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 意向单列表插件
 */
public class TranIntentionBillList extends AbstractListPlugin {

    //暂不受理操作
    private static final String OP_TRANCANCEL = "trancancel";

    //设置过滤条件
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        String[] status = {"C", "A"};
        // Rows whose intentionstatus is C or A are dropped; rows with any other status, including
        // B, stay in the list.
        event.getQFilters().add(new QFilter("intentionstatus", "not in", status));
    }

    //初始化过滤条件控件
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // For each common filter column, a custom parameter on the opener's ListShowParameter with
        // the same key as the field name supplies its defaults. For example, a caller that sets
        // "intentionstatus" to the list [B] makes that column default to B. A missing or empty
        // list leaves the column as configured.
        List<FilterColumn> listFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        ListShowParameter formShowParameter = (ListShowParameter) getView().getFormShowParameter();
        String fieldName = "";
        for (FilterColumn commFilter : listFilterColumns) {
            fieldName = commFilter.getFieldName();
            // The unchecked cast means the opener must pass a List for any key that matches a
            // filter field.
            List<Object> defaultList = (List<Object>) formShowParameter.getCustomParam(fieldName);
            if (!ObjectUtils.isEmpty(defaultList)) {
                commFilter.setDefaultValues(defaultList);
            }
        }
    }

    //表单超链接事件
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        //关闭超链接功能
        args.setCancel(true);
        //获取被点击的超链接字段名称
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
        // The focused row's primary key is cast to long, so the list's primary key must be a long.
        long pkId = (long) billList.getFocusRowPkId();
        // "applybillno" opens the newest linked transfer bill and "person_name" opens the
        // intention bill. Any other link does nothing, because setCancel above already suppressed
        // the default link handling.
        switch (fieldName) {
            case "applybillno":
                openTranBill(pkId);
                break;
            case "person_name":
                openBill(pkId);
                break;
            default:
                break;
        }
    }

    //双击事件
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // A double-click opens the same read-only tab as clicking the person name.
        long pkId = (long) listSelectedRow.getPrimaryKeyValue();
        openBill(pkId);
    }

    //bar点击事件
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // The reason form is shown only when the trancancel operation reports success. A failed
        // result or a null result skips it.
        if (operationResult != null && operationResult.isSuccess()) {
            if (HRStringUtils.equals(operateKey, OP_TRANCANCEL)) {
                tranCancel();
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, OP_TRANCANCEL)) {
            // The reason form returns true only when the cancel completed. A null or false return,
            // such as closing the form, leaves the list untouched.
            Boolean isCancelSuccess = (Boolean) closedCallBackEvent.getReturnData();
            if (isCancelSuccess != null && isCancelSuccess) {
                getView().showSuccessNotification(ResManager.loadKDString("暂不受理操作成功！",
                        "TranIntentionBillList_0", "hr-hers-formplugin", new Object[0]));
                // The refresh reloads the list, so setFilter is applied again to the new statuses.
                getView().invokeOperation("refresh");
            }
        }
    }

    //暂不受理操作
    private void tranCancel() {
        IListView listview = (IListView) getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        Object[] selectIds = selectedRows.getPrimaryKeyValues();
        int length = selectIds.length;
        // Exactly one row may be processed. With 0 selected the first error is shown; with 3
        // selected the second error is shown.
        if (length < 1) {
            getView().showErrorNotification(ResManager.loadKDString("请先选择需要暂不受理的单据！",
                    "TranIntentionBillList_1", "hr-hers-formplugin", new Object[0]));
            return;
        } else if (length > 1) {
            getView().showErrorNotification(ResManager.loadKDString("只可同时处理一条意向单。",
                    "TranIntentionBillList_2", "hr-hers-formplugin", new Object[0]));
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_tranintentionbill");
        // The status is read from storage rather than from the list row, so a change made after
        // the list loaded is caught here.
        DynamicObject object = helper.queryOne("intentionstatus", selectIds[0]);
        String intenStatus = object.getString("intentionstatus");
        // Only status B, which the message calls pending acceptance, may go on to the reason form.
        if (!HRStringUtils.equals(intenStatus, "B")) {
            getView().showErrorNotification(ResManager.loadKDString("只可处理审批状态为待受理的单据！",
                    "TranIntentionBillList_3", "hr-hers-formplugin", new Object[0]));
            return;
        }
        showCancelForm(selectIds[0]);
    }

    //打开意向单（新的TAB页）
    private void openBill(long pkId) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("hers_tranintentionbill");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setPkId(pkId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_tranintentionbill");
        // The person name is looked up only to build the tab caption, which is the localized
        // prefix followed by the name.
        DynamicObject object = serviceHelper.queryOne("person.name", pkId);
        showParameter.setCaption(ResManager.loadKDString("调动意向单 - ", "TranIntentionBillList_4",
                "hr-hers-formplugin", new Object[0]) + object.getString("person.name"));
        // VIEW status opens the bill read-only.
        showParameter.setStatus(OperationStatus.VIEW);
        getView().showForm(showParameter);
    }

    //打开调配单
    private void openTranBill(long pkId) {
        HRBaseServiceHelper transferServiceHelper = new HRBaseServiceHelper("hers_basetransferbill");
        QFilter filter = new QFilter("intention", "=", pkId);
        // Several transfer bills can point to one intention. Sorting by "createtime desc" makes
        // queryOne return the newest one.
        DynamicObject tranObject = transferServiceHelper.queryOne("transfertype,person",
                new QFilter[]{filter}, "createtime desc");
        String personName = tranObject.getDynamicObject("person").getString("name");
        // The transfer type's id is passed on as the type code string.
        String typeCode = tranObject.getDynamicObject("transfertype").getString("id");
        long tranBillId = tranObject.getLong("id");
        BillShowParameter showParameter = TranIntentionCommon.getTranBillShowParameter(typeCode, personName, tranBillId);
        getView().showForm(showParameter);
    }

    //弹出填写暂不受理原因的界面
    private void showCancelForm(Object pkId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hers_cancelapplyreason");
        formShowParameter.setCaption(ResManager.loadKDString("暂不受理原因",
                "TranIntentionBillList_5", "hr-hers-formplugin", new Object[0]));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id OP_TRANCANCEL routes this form's close result to closedCallBack above.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, OP_TRANCANCEL));
        // The reason form receives the bill's primary key under "id".
        formShowParameter.setCustomParam("id", pkId);
        getView().showForm(formShowParameter);
    }
}

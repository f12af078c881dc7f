/*
 * Drives the quit-application bill list. Toolbar operations open new or fast-quit bills, the urge
 * dialog, or a transfer-reason dialog. Row double-clicks and hyperlink clicks open the bill
 * read-only in a new tab. When the bill view or urge dialog closes, closedCallBack refreshes the
 * list. When the reason dialog returns "ok", it runs the totransact operation. A custom data
 * provider loads person photos for each fetched page into personDataMap. packageData reads that
 * map to fill the photo column.
 */
package kd.hr.hers.formplugin.web.quit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.formplugin.web.quit.helper.QuitApplyExtendDataHelper;

public class QuitApplyListPlugin extends HRDataBaseList implements ClickListener {
    //离职人员照片
    private Map<Long, String> personDataMap = new HashMap<>();
    //转交
    private String toTransKey = "totrans";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbar");
    }

    @Override
    protected HRFilterFieldInfo getHRFilterFieldInfo() {
        // Supplies one filter-field item pairing adminorg with baffiliateadminorg to the base
        // list's HR filter handling.
        List<HRFilterFieldItemInfo> hrFilterFieldItemInfos = new ArrayList<>();
        HRFilterFieldItemInfo hrFilterFieldItemInfo = new HRFilterFieldItemInfo("adminorg", "baffiliateadminorg");
        hrFilterFieldItemInfos.add(hrFilterFieldItemInfo);
        return new HRFilterFieldInfo(hrFilterFieldItemInfos);
    }
    /**
     * 列表双击事件
     *
     * @param evt
     */
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // Cancels the default open so the row opens through clickName, the same way as a hyperlink
        // click.
        evt.setCancel(true);
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        Long id = (Long) listSelectedRow.getPrimaryKeyValue();
        clickName(id);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        //校验前台操作是否成功
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Failed or result-less operations open nothing; the donothing_ keys only trigger
        // navigation here.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        switch (afterDoOperationEventArgs.getOperateKey()) {
            case "donothing_new":
                BillShowParameter quitApplyParameter = new BillShowParameter();
                quitApplyParameter.setFormId("hers_quitapplybill_view");
                quitApplyParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                quitApplyParameter.setCaption(ResManager.loadKDString("新增离职申请","QuitApplyListPlugin_0","hr-hers-formplugin",new Object[0]));
                this.getView().showForm(quitApplyParameter);
                break;
            case "donothing_newfast":
                BillShowParameter showParameter = new BillShowParameter();
                showParameter.setFormId("hers_quitapplybill_view");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // Differs from donothing_new only by the isfastquit flag and caption. Neither form
                // gets a close callback, so closing it does not refresh the list.
                showParameter.setCustomParam("isfastquit",Boolean.TRUE);
                showParameter.setCaption(ResManager.loadKDString("新增快速离职申请","QuitApplyListPlugin_1","hr-hers-formplugin",new Object[0]));
                this.getView().showForm(showParameter);
                break;
            case "donothing_urge":
                toUrgePage();
                break;
            case "donothing_totransact":
                toTransPage();
                break;
            default:
                break;
        }
    }

    /**
     * 离职办理-催办页面跳转
     * */
    private void toUrgePage(){
        IListView listview = (IListView) this.getView();
        ListSelectedRowCollection selectRow = listview.getSelectedRows();
        // Multiple selections are rejected, but the bill is then read from the focused row, not
        // from the selection.
        if(selectRow.size()>1){
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "不支持多条数据处理，请选择一条数据进行操作","QuitApplyListPlugin_2","hr-hers-formplugin",new Object[0]));
            return;
        }
        // Loads audit status, quit status and person in one query; the checks below use these
        // values.
        Long pkId = (Long) listview.getFocusRowPkId();
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quitapplybill");
        DynamicObject dy = hrBaseServiceHelper.queryOne("id,person,quitstatus,auditstatus" ,pkId) ;
        String auditstatus = dy.getString("auditstatus");
        // Audit status must be B, D or C, otherwise an error is shown. For example, status A stops
        // here.
        if(! ("B".equals(auditstatus) || "D".equals(auditstatus) || "C".equals(auditstatus))){
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "只能操作审批状态为【已提交、审批中】或【审批通过】且离职状态为【离职办理中】的单据",
                    "QuitApplyListPlugin_3","hr-hers-formplugin",new Object[0]));
            return;
        }
        DynamicObject perDy = dy.getDynamicObject("person");
        String quitStatus = dy.getString("quitstatus");
        // A bill in status C passes only when quitstatus is "2"; C with quitstatus "1" is rejected
        // with the same message, while B or D skip this check.
        if(("C".equals(auditstatus) && !"2".equals(quitStatus))){
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "只能操作审批状态为【已提交、审批中】或【审批通过】且离职状态为【离职办理中】的单据",
                    "QuitApplyListPlugin_3","hr-hers-formplugin",new Object[0]));
            return;
        }
        Long personId = perDy.getLong("id");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hers_quiturge_step1");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("auditstatus",auditstatus);
        formShowParameter.setCustomParam("person",personId.toString());
        formShowParameter.setCustomParam("sourceflag","fromQuitApply");
        formShowParameter.setCustomParam("id",pkId);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_quiturge_step1"));
        this.getView().showForm(formShowParameter);
    }
    private void toTransPage(){
        IListView listview = (IListView) this.getView();
        ListSelectedRowCollection selectRow = listview.getSelectedRows();
        // Takes the first selected row; the audit status and apply type are read as stored,
        // through queryOriginalOne on the view entity.
        Object id = selectRow.get(0).getPrimaryKeyValue();

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_quitapplybill_view");
        DynamicObject dy = helper.queryOriginalOne("auditstatus,applytype",new QFilter[]{new QFilter("id", "=", id)});
        String auditStatus = dy.getString("auditstatus");
        // Rejects statuses C, G, A and F; any other status, such as B, continues.
        if(("C".equals(auditStatus) ||"G".equals(auditStatus) ||"A".equals(auditStatus) ||"F".equals(auditStatus))){
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "只能操作审批状态为【已提交、审批中、审批不通过】的单据",
                    "QuitApplyListPlugin_4","hr-hers-formplugin",new Object[0]));
            return;
        }
        String applyType = dy.getString("applytype");
        // Apply type "3" is refused for transfer even when its audit status passes.
        if("3".equals(applyType)){
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "快速离职不可转离职办理",
                    "QuitApplyListPlugin_5","hr-hers-formplugin",new Object[0]));
            return;
        }
        FormShowParameter toTransReasonParameter=  new FormShowParameter();
        toTransReasonParameter.setFormId("hers_totransreason");
        toTransReasonParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The reason dialog's result arrives in closedCallBack under toTransKey; the transfer
        // itself happens only after that dialog returns "ok".
        toTransReasonParameter.setCloseCallBack(new CloseCallBack(this, toTransKey));
        this.getView().showForm(toTransReasonParameter);
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String actionId = e.getActionId();
        // Both action ids are set by close callbacks in this class, so closing the bill view or
        // the urge dialog reloads the list.
        if ("hers_quitapplybill_view".equals(actionId) || "hers_quiturge_step1".equals(actionId)) {
            this.getView().invokeOperation("refresh");
        }
        if (toTransKey.equals(actionId)) {
            Object data = e.getReturnData();
            // Any other return value, including null from a dialog closed without confirming,
            // leaves the bill untouched.
            if(data != null && "ok".equals(data.toString())){
                this.getView().invokeOperation("totransact");
            }
            return;
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillList bill = (BillList) args.getHyperLinkClickEvent().getSource();
        long pkId = (long) bill.getFocusRowPkId();
        ListSelectedRowCollection selectRow = bill.getSelectedRows();
        // The click opens the bill only when at least one row is selected; otherwise the default
        // hyperlink handling is not cancelled.
        if(selectRow == null || selectRow.size() < 1){
            return;
        }
        args.setCancel(true);
        clickName(pkId);
    }
    /**
     * 离职申请点击
     * id
     */
    private void clickName(long pkId){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quitapplybill");
        DynamicObject dy = hrBaseServiceHelper.queryOne("id,person,auditstatus,effectdate" ,pkId) ;
        DynamicObject perDy = dy.getDynamicObject("person");
        // Falls back to a localised placeholder name when the bill has no person, so the caption
        // is never built from null.
        String perName = ResManager.loadKDString("佚名","QuitApplyListPlugin_6","hr-hers-formplugin",new Object[0]);
        if(perDy != null){
            perName = perDy.getString("name");
        }
        String name = ResManager.loadKDString("离职申请 - ","QuitApplyListPlugin_7","hr-hers-formplugin",new Object[0]) + perName;
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("hers_quitapplybill_view");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 设置自定义的页签标题
        billShowParameter.setCaption(name);
        // 设置主键参数
        billShowParameter.setPkId(pkId);
        // 设置单据状态
        billShowParameter.setStatus(OperationStatus.VIEW);
        // 设置页面关闭回调
        billShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_quitapplybill_view"));
        this.getView().showForm(billShowParameter);
    }
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Wraps the default provider so each page fetch also refreshes personDataMap; the rows
        // themselves are returned unchanged.
        args.setListDataProvider(new ListDataProvider() { // new一个list数据提供类，重写它的getData方法

            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit); // 调用父类返回值
                if (rows.isEmpty()) {
                    return rows;
                }
                List<Long> rowIds = new ArrayList<>();
                for (DynamicObject row : rows) {//遍历这个对象
                    rowIds.add(row.getLong("id"));
                }
                if (!rowIds.isEmpty()){
                    // rowIds cannot be empty here because rows was checked above; for a page of
                    // rows 5 and 9 the map gets photo entries for those two ids only.
                    personDataMap = QuitApplyExtendDataHelper.queryPersonPhoto(rowIds);
                }
                return rows;
            }
        });
    }
    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        //获取当前被操作的字段
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        // e.getRowData().get("id") 取出来集合中的id
        Long rowId = (Long) e.getRowData().get("id");
        //给字段赋值照片
        if ("quitpersonphoto".equals(columnDesc.getFieldKey())){
            // String.valueOf turns a missing map entry into the text "null", so that text is
            // checked alongside empty. For example, a row with no photo entry yields "null" and
            // gets the default image path.
            String photo = String.valueOf(personDataMap.get(rowId));
            if (HRStringUtils.isEmpty(photo)||"null".equals(photo)){
                photo = "/images/pc/emotion/default_person_82_82.png";
            }
            e.setFormatValue(photo);
        }
    }
}

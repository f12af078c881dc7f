/*
 * Customizes the intra-company transfer bill list: rows are narrowed to transfer type id 1010, and
 * opening a bill sets its caption. New bills get a fixed creation caption. Existing bills, opened
 * by the platform through beforeShowBill or by a double-click through showBill, go through
 * setBillViewShowParam. That method routes them to the hers_intratransferbill form in view status,
 * with a caption that appends the transferred person's name, which getTransferPersonName looks up
 * by primary key.
 */
package kd.hr.hers.formplugin.web.transfer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 公司内调动单列表
 */
public class IntraTransferList extends HRDataBaseList {

    /**
     * 设置过滤条件
     */
    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        //设置默认过滤条件
        super.setFilter(setfilterevent);
        // The base class sets its filters first and this condition is added alongside them rather
        // than replacing them, so only rows with transfer type id 1010 are listed.
        setfilterevent.getQFilters().add(new QFilter("transfertype.id","=",Long.valueOf(1010L)));
    }

    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter billShowParameter = e.getParameter();
        if (billShowParameter.getStatus().equals(OperationStatus.ADDNEW)) {
            billShowParameter.setCaption(ResManager.loadKDString("新增公司内调动单", "IntraTransferList_0", "hr-hers-formplugin"));
        } else {
            Object pkId = billShowParameter.getPkId();
            // 设置界面标题
            billShowParameter.setCaption(ResManager.loadKDString("公司内调动申请单", "IntraTransferList_1", "hr-hers-formplugin"));
            // Non-new bills are forced into view status with the person-name caption, which
            // overrides the caption set on the previous line.
            setBillViewShowParam(billShowParameter,pkId);
        }
    }

    /**
     * 设置单据查看参数，标题包含单据名称和人员姓名
     */
    private void setBillViewShowParam(BillShowParameter billShowParameter, Object pkId) {
        billShowParameter.setFormId("hers_intratransferbill");
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setCaption(ResManager.loadKDString("公司内调动申请单", "IntraTransferList_1", "hr-hers-formplugin") + " - " + getTransferPersonName((Long) pkId));
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        Object pkId = listSelectedRow.getPrimaryKeyValue();
        //显示单据
        showBill(pkId);
    }

    private DynamicObject getTransferBill(long billId) {
        HRBaseServiceHelper helper= new HRBaseServiceHelper("hers_intratransferbill");
        // Fetches only person.name for the bill whose primary key is billId, which keeps the query
        // to the one field the caption needs.
        return helper.queryOne("person.name", billId);
    }

    private String getTransferPersonName(long billId) {
        DynamicObject bill = getTransferBill(billId);
        return bill.getString("person.name");
    }

    /**
     * 显示调动单（打开单据面板）
     */
    private void showBill(Object pkId) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The primary key must be set before setBillViewShowParam builds the caption from the same
        // key and before showForm opens the new main tab.
        billShowParameter.setPkId(pkId);
        setBillViewShowParam(billShowParameter,pkId);
        getView().showForm(billShowParameter);
    }
}

/*
 * List plugin for cross-company transfer-in bills. Clicking the outbillno link on a row loads that
 * transfer-in bill, checks permission on the linked transfer-out bill, and opens the out bill
 * read-only. A double-click, and the list's own bill opening for existing bills, show the
 * transfer-in bill in view status. Every caption is a localized bill label plus " - " and the
 * person's name, read by getInBill.
 */
package kd.hr.hers.formplugin.web.transfer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 跨公司调入申请单列表插件
 */
public class CrossTransferInList extends HRDataBaseList implements ItemClickListener {

	@Override
    public void billListHyperLinkClick(final HyperLinkClickArgs args) {
        // Only the outbillno column is handled here. Clicks on other hyperlink fields are not
        // cancelled.
        if (HRStringUtils.equals("outbillno", args.getHyperLinkClickEvent().getFieldName())) {
            // Cancelling the default link action means the only form opened is the one built
            // below.
            args.setCancel(true);
    		final IListView listview = (IListView) this.getView();
    		// The focused row's primary key is the transfer-in bill id. The cast assumes the key
    		// is a long.
    		final long transferInBillId = (long) listview.getFocusRowPkId();
    		DynamicObject inBill = getInBill(transferInBillId);
            // The transferbill reference on the in bill is the linked transfer-out bill, and
            // getLong gives its id.
            final long outBillId = inBill.getLong("transferbill");
            // If the permission check fails, nothing is opened and the method returns.
            if (!CrossTransferInEdit.hasOutBillPerm(outBillId, this.getView())) {//各自公司人员能查看自己关联的外部单据
				return;
			}
            final BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("hers_crosstransferbill");
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    		showParameter.setPkId(outBillId);
    		// Builds the caption as the localized label, then " - ", then the person's name from
    		// the in bill.
    		showParameter.setCaption(
    				ResManager.loadKDString("跨公司调出申请单", "CrossTransferInList_0", "hr-hers-formplugin", new Object[0])
							+ " - " + inBill.getString("person.name"));
    		this.getView().showForm(showParameter);
        }
    }

	/**
	 * 根据id查询跨公司调入申请单
	 * 
	 * @param transferInBillId
	 * @return
	 */
	private DynamicObject getInBill(long transferInBillId) {
		final HRBaseServiceHelper inBillHelper = new HRBaseServiceHelper("hers_transferinbill");
		// Loads only transferbill and person.name, so any other property read from the result has
		// no loaded value.
		return inBillHelper.queryOne("transferbill,person.name",transferInBillId);
	}



    /**
     * Runs before the list opens a bill. New bills pass through untouched. Existing ones get a
     * name caption and are forced read-only.
     */
    public void beforeShowBill(final BeforeShowBillFormEvent e) {
        final BillShowParameter billShowParameter = e.getParameter();
        if (billShowParameter.getStatus().equals(OperationStatus.ADDNEW)) {
            return;
        }
		final long transferInBillId = (long) billShowParameter.getPkId();

        DynamicObject inBill = getInBill(transferInBillId);
		billShowParameter.setCaption(
				ResManager.loadKDString("跨公司调入申请单", "CrossTransferInList_1", "hr-hers-formplugin", new Object[0])
						+ " - " + inBill.getString("person.name"));
        // Any status requested for an existing bill is replaced with VIEW, so bills opened from
        // this list are not editable here.
        billShowParameter.setStatus(OperationStatus.VIEW);
    }
	@Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // The base list handling runs first, then this list's own view-mode tab is opened.
        super.listRowDoubleClick(evt);
        final ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        final Object pkId = listSelectedRow.getPrimaryKeyValue();
        this.showBill(pkId);
    }
    
    /**
     * 
     * 实现功能：调用跨公司调入申请单，双击的时候
     * @param pkId
     */
    private void showBill(final Object pkId) {
        final BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setPkId(pkId);
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setFormId("hers_transferinbill");
        // The person's name is queried here because the row key alone does not carry it.
        DynamicObject bill = getInBill((long)pkId);
		billShowParameter.setCaption(
				ResManager.loadKDString("跨公司调入申请单", "CrossTransferInList_1", "hr-hers-formplugin", new Object[0]) + " - "
						+ bill.getString("person.name"));

        this.getView().showForm(billShowParameter);
    }
    
}

/*
 * List plugin for cross-company transfer-out bills. setFilter limits the list to one transfer
 * type. The inbillno link opens the matching transfer-in bill in view status: the in bill is found
 * through TransferFileHelper, an error is shown if it is gone, and permission is checked first.
 * Opening an existing bill, by double-click or through the list's own open, always uses view
 * status. The caption carries the person's name, which getTransferPersonName loads from
 * hers_crosstransferbill.
 */
package kd.hr.hers.formplugin.web.transfer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.transfer.event.TransferFileHelper;

public class CrossTransferOutList extends HRDataBaseList {
	


	@Override
	public void setFilter(SetFilterEvent setfilterevent) {
		super.setFilter(setfilterevent);
		// The condition is added after super, so the base filters stay and rows must also have
		// transfertype.id equal to 1020.
		setfilterevent.getQFilters().add(new QFilter("transfertype.id", "=", 1020L));

	}


	@Override
	public void billListHyperLinkClick(final HyperLinkClickArgs args) {
        // Only the inbillno link is taken over. Other link fields keep their default handling.
        if (HRStringUtils.equals("inbillno", args.getHyperLinkClickEvent().getFieldName())) {
        	args.setCancel(true);
    		final IListView listview = (IListView) this.getView();
    		final long transferOutBillId = (long) listview.getFocusRowPkId();
    		// Finds the transfer-in bill linked to this out bill. A null result means the in bill
    		// has been deleted, as the message below states.
    		DynamicObject inBill = TransferFileHelper.getInByOut(transferOutBillId);
    		if (null == inBill) {
    			this.getView().showErrorNotification(ResManager.loadKDString("该调出单对应的调入单已被删除",
						"CrossTransferOutList_0", "hr-hers-formplugin", new Object[0]));
				return;
			}
			// The permission check uses the in bill's own id. On failure the method returns
			// without opening anything.
			if (!CrossTransferOutEdit.hasInBillPerm(inBill.getLong("id"), this.getView())) {// 各自公司人员能查看自己关联的外部单据
				return;
			}
            final BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("hers_transferinbill");
    		showParameter.setStatus(OperationStatus.VIEW);// 以查看状态打开跨公司调入申请单
    		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    		// The key comes from the loaded in bill, not from the out bill row.
    		showParameter.setPkId(inBill.getPkValue());
    		showParameter.setCaption(
    				ResManager.loadKDString("跨公司调入申请单", "CrossTransferOutList_1", "hr-hers-formplugin", new Object[0])
    						+ " - " + inBill.getString("person.name"));
    		this.getView().showForm(showParameter);
        }
	}
	
	
	
	
	 public void beforeShowBill(final BeforeShowBillFormEvent e) {
	        final BillShowParameter billShowParameter = e.getParameter();

			// New bills keep their ADDNEW status and only get a fixed "new" caption.
			if (billShowParameter.getStatus().equals(OperationStatus.ADDNEW)) {
				billShowParameter.setCaption(ResManager.loadKDString("新增跨公司调出单",
						"CrossTransferOutList_2", "hr-hers-formplugin", new Object[0]));
	            return;
	        }
	        else {
	            final Object pkId = billShowParameter.getPkId();
	            // Existing bills are forced to VIEW status whatever status was requested.
	            billShowParameter.setStatus(OperationStatus.VIEW);// 跨公司调出申请单变为查看的状态
				billShowParameter.setCaption(
						ResManager.loadKDString("跨公司调出申请单", "CrossTransferOutList_3", "hr-hers-formplugin", new Object[0])
								+ " - " + getTransferPersonName((long) pkId));
	        }
	    }
	 
	 
		@Override
	    public void listRowDoubleClick(ListRowClickEvent evt) {
	        super.listRowDoubleClick(evt);
	        final ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
	        final Object pkId = listSelectedRow.getPrimaryKeyValue();
	        this.showBill(pkId);
	    }
		
		
		
		
		/**
		 * 根据id查询跨公司调动申请单
		 * 
		 * @param billId
		 * @return
		 */
	private DynamicObject getTransferBill(long billId) {
		final HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_crosstransferbill");
		// Loads only person.name from the cross-transfer bill.
		return helper.queryOne("person.name", billId);
	}
	
	/**
	 * Each call makes one query. Both beforeShowBill and showBill call it once per bill opened.
	 */
	private String getTransferPersonName(long billId) {
		DynamicObject bill = getTransferBill(billId);
		return bill.getString("person.name");
	}
		
	/**
     * 实现功能：调用跨公司调出申请单
     * @param pkId
     */
    private void showBill(final Object pkId) {
        final BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The pkId is cast to long when the caption is built, so row keys must be longs.
        billShowParameter.setPkId(pkId);
        billShowParameter.setFormId("hers_crosstransferbill");
        billShowParameter.setStatus(OperationStatus.VIEW);
		billShowParameter.setCaption(
				ResManager.loadKDString("跨公司调出申请单", "CrossTransferOutList_3", "hr-hers-formplugin", new Object[0])
						+ " - " + getTransferPersonName((long) pkId));
        
        this.getView().showForm(billShowParameter);
    }
}

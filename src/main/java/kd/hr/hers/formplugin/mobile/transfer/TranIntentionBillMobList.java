/*
 * Drives a mobile list filtered to the current person's rows. setFilter finds that person through
 * MobCommonServiceHelper.getERManFileObject, and packageData rewrites the billname column into a
 * localized sentence naming the row's organisation. One label starts a new
 * hers_tranintentionbill_mob bill after TranIntentionMobCommon.isPassCheck succeeds. The other
 * label opens the first selected row through TranIntentionMobCommon.openTransferBill.
 */
package kd.hr.hers.formplugin.mobile.transfer;

import java.text.MessageFormat;
import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.common.MobCommonServiceHelper;

public class TranIntentionBillMobList extends AbstractMobListPlugin{
	
	private static final String LBL_NEW = "lblnew";	
	private static final String LBL_COMPLETE = "lblcomplete";
	
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		// The file object is fetched on each filter pass, and its person must be set because the
		// id is read without a null check.
		DynamicObject erManFileObject = MobCommonServiceHelper.getERManFileObject();
    	DynamicObject personObject = erManFileObject.getDynamicObject("person");
    	e.getQFilters().add(new QFilter("person", "=", personObject.getLong("id")));
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] {LBL_NEW,LBL_COMPLETE});
	}

	@Override
	public void packageData(PackageDataEvent e) {
		super.packageData(e);
		AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
		DynamicObject rowObject = e.getRowData();
		// Only the billname column is reformatted; every other column keeps its default display
		// value.
		if (HRStringUtils.equals(columnDesc.getFieldKey(), "billname")) {
			String billName = ResManager.loadKDString("调入{0}的申请",
					"TranIntentionBillMobList_0", "hr-hers-formplugin", new Object[0]);
			// Prefers apadminorg and falls back to apcompany. For example, a row with no
			// apadminorg but a company named Hangzhou shows the pattern with Hangzhou in place of
			// {0}. At least one of the two must be set on each row.
			DynamicObject adminorgObject = rowObject.getDynamicObject("apadminorg");
			if (adminorgObject == null) {
				adminorgObject = rowObject.getDynamicObject("apcompany");
			}
			e.setFormatValue(MessageFormat.format(billName, adminorgObject.getString("name")));
		}
	}

	@Override
	public void click(EventObject e) {
		super.click(e);
		Control control = (Control)e.getSource();
		String key = control.getKey();
		switch (key) {
			case LBL_NEW:
				newIntenBill();
				break;
			case LBL_COMPLETE:
				IListView listview = (IListView)getView();
				ListSelectedRowCollection selectedRows = listview.getSelectedRows();
				// Uses only the first selected row, so a row must be selected before this label is
				// clicked.
				Object pkId = selectedRows.get(0).getPrimaryKeyValue();
				TranIntentionMobCommon.openTransferBill(listview, pkId);
				break;
			default:
		}
	}
	
	private void newIntenBill() {
		DynamicObject erManFileObject = MobCommonServiceHelper.getERManFileObject();
		// Both ids come from the same file object that setFilter uses, so the check runs for the
		// person the list is showing.
		long employeeId = erManFileObject.getDynamicObject("employee").getLong("id");
		long erManFileId = erManFileObject.getLong("id");
		// The new-bill form opens only when isPassCheck returns true for this file id and employee
		// id.
		if (TranIntentionMobCommon.isPassCheck(getView(), erManFileId, employeeId)) {
			MobileBillShowParameter formShowParameter = new MobileBillShowParameter();
	        formShowParameter.setFormId("hers_tranintentionbill_mob");
	        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
	        // Opened in add-new status with a localized caption and no primary key, so the form
	        // starts an empty bill.
	        formShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
	        formShowParameter.setCaption(ResManager.loadKDString("发起调动意向",
					"TranIntentionBillMobList_1", "hr-hers-formplugin", new Object[0]));
	        getView().showForm(formShowParameter);
		}
	}

}

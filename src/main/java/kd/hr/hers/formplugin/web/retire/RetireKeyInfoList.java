/*
 * Restricts the key event list to one employee and passes that employee on to the edit form.
 * setFilter parses the employee show parameter as a long for the filter. beforeShowBill forwards
 * the raw value, which the edit form parses again when creating a record, and sets the caption.
 */
package kd.hr.hers.formplugin.web.retire;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * desription:退休后关键事件记录列表插件
 */
public class RetireKeyInfoList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        long employee = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("employee"));
        // Parsing throws NumberFormatException if the list is opened without a numeric employee
        // parameter.
        e.getQFilters().add(new QFilter("employee", "=", employee));
    }

    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter billShowParameter = e.getParameter();
        //取值参数
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object employee = formShowParameter.getCustomParam("employee");
        //传值参数
        billShowParameter.setCustomParam("employee", employee);
        billShowParameter.setCaption(ResManager.loadKDString("退休后关键事件", "RetireKeyInfoList_0", "hr-hers-formplugin", new Object[0]));
    }
}

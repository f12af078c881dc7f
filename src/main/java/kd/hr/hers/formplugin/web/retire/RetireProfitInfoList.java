/*
 * Lists post-retirement benefit records for the employee passed in the `employee` custom
 * parameter. The same parameter and a fixed caption are forwarded to any bill form opened from the
 * list, which `RetireProfitInfoEdit` reads in single-employee mode.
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
 * @Description 退休后福利
 */
public class RetireProfitInfoList extends HRDataBaseList{

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // The parameter is a String parsed to a long; rows are limited to that employee.
        long employee = Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("employee"));
        e.getQFilters().add(new QFilter("employee","=",employee));
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter billShowParameter = e.getParameter();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object employee = formShowParameter.getCustomParam("employee");
        // Forwarded unchanged so the edit form can bind new records to the same employee.
        billShowParameter.setCustomParam("employee",employee);
        billShowParameter.setCaption(ResManager.loadKDString("退休后福利记录", "RetireProfitInfoList_1", "hr-hers-formplugin", new Object[0]));
    }

}

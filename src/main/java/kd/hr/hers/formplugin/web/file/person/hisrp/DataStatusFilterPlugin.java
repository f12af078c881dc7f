/*
 * Restricts a list to rows whose datastatus is 0 or 1 and whose islastversion is 1. It does this
 * by appending an OR-joined status filter and a separate version filter to the query filters, so
 * all conditions are ANDed.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class DataStatusFilterPlugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent e) {
        QFilter  effectStatusFilter = new QFilter("datastatus","=","1");
        QFilter  scheStatusFilter = new QFilter("datastatus", "=", "0");
        QFilter  isLastFilter = new QFilter("islastversion", "=", "1");
        QFilter statusFilter = effectStatusFilter.or(scheStatusFilter);
        List<QFilter> qFilters = e.getQFilters();
        qFilters.add(statusFilter);
        qFilters.add(isLastFilter);
    }
}

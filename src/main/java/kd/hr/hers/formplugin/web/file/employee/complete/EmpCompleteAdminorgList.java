/*
 * Fills the default values of the "adminorg.number" common filter when the list's filter panel is
 * built. The values are the ids passed in the "adminorg" custom parameter of the form show
 * parameter. Other filter columns are left alone.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.util.List;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 人员信息完整性——行政组织排名
 */
public class EmpCompleteAdminorgList extends HRDataBaseList implements ItemClickListener {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> listFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        List<Object> adminorgIds = (List<Object>) getView().getFormShowParameter().getCustomParam("adminorg");
        for (FilterColumn listFilter : listFilterColumns) {
            CommonFilterColumn commFilter = (CommonFilterColumn) listFilter;
            String fieldName = commFilter.getFieldName();
            if (HRStringUtils.equals("adminorg.number", fieldName)) {
                //设置行政组织
                if (null != adminorgIds && adminorgIds.size() > 0) {
                    commFilter.setDefaultValues(adminorgIds);
                }
            }
        }
    }
}

/*
 * Presets two common list filters from values passed to the list and rounds two average columns
 * for display. When the filter container is built, the "adminorg" and "hrbuidlist" custom
 * parameters become default values of the admin-org name and HR-unit name filters, when present
 * and non-empty. When each cell is packaged, the comavgitem and comorgavg values are shown at two
 * decimal places.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class EmpCompleteSideList extends HRDataBaseList implements ItemClickListener {

    private static final String COMAVGITEM = "comavgitem";
    private static final String COMORGAVG = "comorgavg";


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> listFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // Both parameters are read as raw lists and may be null when the caller did not pass them.
        List<Object> adminorgIds = (List)this.getView().getFormShowParameter().getCustomParam("adminorg");
        List<Object> hrbuIds = (List)this.getView().getFormShowParameter().getCustomParam("hrbuidlist");

        for (FilterColumn listFilter : listFilterColumns) {
            CommonFilterColumn commFilter = (CommonFilterColumn) listFilter;
            String fieldName = commFilter.getFieldName();
            // A default is set only when the list is non-null and has at least one element; an
            // empty list leaves the filter unset.
            if(null != adminorgIds && HRStringUtils.equals("adminorg.name",fieldName) && adminorgIds.size() > 0){
                commFilter.setDefaultValues(adminorgIds);
            }

            if(HRStringUtils.equals("hrbu.name",fieldName) && null != hrbuIds && hrbuIds.size() > 0){
                commFilter.setDefaultValues(hrbuIds);
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);


        // Each packaged cell reports its column, and only the two average columns are changed.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        BigDecimal decimalComAvgItem=null;
        switch (fieldKey){
            case COMAVGITEM:
                Object[] objs = (Object[])e.getFormatValue();
                // The format value is taken as an array, and only its first element is used.
                Object obj=objs[0];
                // Concatenation turns a null value into the text "null", which the next check
                // skips.
                String comAvgItemStr=obj+"";
                if(HRStringUtils.isNotEmpty(comAvgItemStr) && !HRStringUtils.equals("null",comAvgItemStr)){
                    decimalComAvgItem = new BigDecimal(comAvgItemStr);
                    // HALF_UP rounding to 2 places turns 87.456 into 87.46 and 87.455 into 87.46.
                    BigDecimal comAvgItemDecimal = decimalComAvgItem.setScale(2, RoundingMode.HALF_UP);
                    e.setFormatValue(comAvgItemDecimal);
                }
                break;
            case COMORGAVG:
                Object[] objComorgavgs = (Object[])e.getFormatValue();
                Object objComorgavg=objComorgavgs[0];
                String comorgavgStr=objComorgavg+"";
                if(HRStringUtils.isNotEmpty(comorgavgStr) && !HRStringUtils.equals("null",comorgavgStr)){
                    decimalComAvgItem = new BigDecimal(comorgavgStr);
                    // The org average gets the same rounding as the item average; the result
                    // replaces the array as the cell's format value.
                    BigDecimal comAvgorgDecimal = decimalComAvgItem.setScale(2, RoundingMode.HALF_UP);
                    e.setFormatValue(comAvgorgDecimal);
                }
                break;
        }

    }
}

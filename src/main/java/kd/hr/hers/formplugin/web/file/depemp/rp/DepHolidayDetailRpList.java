/*
 * Restricts the holiday detail list to the person in currentObjectPKId and to the date range that
 * QueryHolidayData builds from showyear.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.dataservice.employee.QueryHolidayData;

/**
 * @Description: 休假类别的列表
 */
public class DepHolidayDetailRpList extends HRDataBaseList {

    public static final String SHOWYEAR="showyear"; // 展示的年份（本年or所有年份）

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        String showYear=(String)this.getView().getFormShowParameter().getCustomParam(SHOWYEAR);
        // 拼接日期条件过滤器
        QFilter dateFilter = QueryHolidayData.gatherFilterByYear(showYear);
        String personId= (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        QFilter personFilter = new QFilter("person","=",personId);
        
        dateFilter.and(personFilter);
        // The combined filter is added to the event's existing filters rather than replacing them.
        setfilterevent.getQFilters().add(dateFilter);
        // Newest start dates come first, and entries with the same start date are ordered by end
        // date.
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }

}

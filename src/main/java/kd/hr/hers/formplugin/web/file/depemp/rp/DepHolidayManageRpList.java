/*
 * Limits the holiday balance list to the person in currentObjectPKId, on top of the base filters,
 * with the newest start and end dates first.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description: 休假余额列表
 */
public class DepHolidayManageRpList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        String personId= (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        setfilterevent.getQFilters().add(new QFilter("person","=",personId));
        setfilterevent.setOrderBy("startdate desc, enddate desc");
    }

}

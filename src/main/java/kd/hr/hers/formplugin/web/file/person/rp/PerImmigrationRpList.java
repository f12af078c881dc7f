/*
 * List plugin that shows only the current person's records, taken from the currentObjectPKId
 * custom parameter, with the latest end date first.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 *
 * @Description 过滤数据,只显示当前人员的记录
 *
 */
public class PerImmigrationRpList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        // The id arrives as text and is parsed to a Long for the person filter.
        final String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        setfilterevent.getQFilters().add(new QFilter("person", "=", Long.valueOf(personId)));
        setfilterevent.setOrderBy("enddate desc");

    }
}

/*
 * List plugin that limits the rows to one person: it reads the id from the form's
 * currentObjectPKId custom parameter and adds it as a filter on the person field.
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
public class PerFilterPersonRpList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        final String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        setfilterevent.getQFilters().add(new QFilter("person", "=", Long.valueOf(personId)));
    }
}

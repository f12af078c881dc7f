/*
 * Limits the social-security and housing-fund list to the person given by the "currentObjectPKId"
 * parameter and sorts it by the base-number effective date, newest first.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 社保公积金 列表动态插件
 */
public class EmpSocSecFundRpList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        // 获取个人id
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 设置查询字段和排序字段
        setfilterevent.getQFilters().add(new QFilter("person", "=", personId));
        setfilterevent.setOrderBy("basenumeffectdate desc");
    }

}

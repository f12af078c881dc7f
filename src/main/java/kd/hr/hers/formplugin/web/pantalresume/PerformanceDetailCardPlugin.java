/*
 * Restricts a performance record list to one person and orders it by start date. Both settings
 * come from the "personId" and "order" custom parameters that the opening form passes in.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 数据信息界面
 */
public class PerformanceDetailCardPlugin extends HRDataBaseList {

	/**
	 * 设置过滤
	 * 
	 * @param e
	 */
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		//列表页filter中增加的条件
		String personId = (String) this.getView().getFormShowParameter().getCustomParam("personId");
		QFilter perfIdFilter = new QFilter("personid", "=", personId);
		List<QFilter> perfFilterList = new ArrayList<>();
		perfFilterList.add(perfIdFilter);
		String orderByStr = (String) this.getView().getFormShowParameter().getCustomParam("order");
		// Only an order value equal to "desc" sorts descending. Null or any other value, such as
		// "asc", gives "startdate asc".
		if(null == orderByStr ){
			e.setOrderBy("startdate asc");
		}else{
			if(HRStringUtils.equals(orderByStr,"desc")){
				e.setOrderBy("startdate desc");
			}
			else {
				e.setOrderBy("startdate asc");
			}
		}
		// The filter list holds only the person-id condition.
		e.setCustomQFilters(perfFilterList);
	}

}

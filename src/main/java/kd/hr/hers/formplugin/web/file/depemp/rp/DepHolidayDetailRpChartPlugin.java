/*
 * Draws the holiday charts for one person before binding. It reads showyear and currentObjectPKId
 * from the show parameters and queries hers_empholdtl within the year filter. QueryHolidayData
 * sums the results into days per month and days per category. Those sums feed a point-line chart
 * and a pie chart.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.employee.QueryHolidayData;

public class DepHolidayDetailRpChartPlugin extends HRDynamicFormBasePlugin {

	private static final String SHOWYEAR = "showyear";

	private static final String QUERY_FIELD= "startdate,leavelength,enddate,applydate,category,name";

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		showChart();

	}

	private void showChart() {
		// 获取页面参数
		String showYear=(String)this.getView().getFormShowParameter().getCustomParam(SHOWYEAR);
		String personId= (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		// 拼接条件过滤器
		QFilter dateFilter = QueryHolidayData.gatherFilterByYear(showYear);
		QFilter personFilter = new QFilter("person","=",personId);
		// The person condition is and-ed onto the year filter, so both must hold in the single
		// filter passed to the query.
		dateFilter.and(personFilter);
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_empholdtl");
		DynamicObject[] totalData = serviceHelper.query(QUERY_FIELD, new QFilter[] {dateFilter});
		// Both maps are built from the same query result; only the year is passed again.
		Map<Integer, Integer> monthMap = QueryHolidayData.getMonthDays(totalData,showYear);
		Map<String, Integer>  categoryMap = QueryHolidayData.getCategoryDays(totalData,showYear);
		Control lineChart = this.getControl("pointlinechartap");
		Control pieChar = this.getControl("piechartap");
		// 折线图展示月份信息
		QueryHolidayData.showPointLineChart(lineChart, monthMap);
		// With no category data, the label labelap is hidden, but the pie chart is still given the
		// empty map.
		if(categoryMap.size()==0) {
			this.getView().setVisible(Boolean.FALSE, new String[] {"labelap"});
		}
		// 饼图展示休假类别信息
		QueryHolidayData.showPieChart(pieChar, categoryMap);
	}

}

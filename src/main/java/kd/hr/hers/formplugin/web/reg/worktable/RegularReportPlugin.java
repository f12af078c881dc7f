/*
 * Builds a dashboard of the logged-in user's 转正 workload. It has a point-line chart of distinct
 * persons handled per month over the last twelve months, split into ask, exam and apply series.
 * Text panels show days since the first record, this year's person count, the busiest month with
 * its share, and the change against last year. Every figure comes from getPersonTime, which counts
 * distinct person ids across the three sources under filters tied to the current user.
 * loadCustomControlMetas adds the text panels, or an empty-state panel when the user has no
 * records, and beforeBindData fills or hides the chart. The builders share counters kept in
 * instance fields, so their call order matters.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.reg.RegAskServiceHelper;
import kd.hr.hers.business.reg.RegExamServiceHelper;

/**
 * 转正数据分析
 */
public class RegularReportPlugin extends HRDynamicFormBasePlugin {

	/**
	 * 自定义控件key
	 */
	private static final String KEY_POINT_LINE_CHARTAP = "pointlinechartap";
	/**
	 * 主面板
	 */
	private static final String KEY_FLEX = "flex";
	/**
	 * label控件
	 */
	private static final String KEY_LBL = "lbl";
	/**
	 * 图片控件
	 */
	private static final String KEY_IMG = "img";
	/**
	 * 天数key
	 */
	private static final String KEY_TIME = "time";
	/**
	 * 人数key
	 */
	private static final String KEY_NUM = "num";
	/**
	 * 月份key
	 */
	private static final String KEY_MONTH = "month";
	/**
	 * 比率key
	 */
	private static final String KEY_RATIO = "ratio";
	/**
	 * 倍数key
	 */
	private static final String KEY_MULTIPLE = "multiple";
	/**
	 * 字体颜色
	 */
	private static final String FONT_COLOR = "#666666";
	/**
	 * 转正征询
	 */
	private static final String TYPE_ASK = "ask";
	/**
	 * 转正考评
	 */
	private static final String TYPE_EXAM = "exam";
	/**
	 * 转正申请
	 */
	private static final String TYPE_APPLY = "apply";
	/**
	 * 暂无数据
	 */
	private static final String KEY_NOWORK = "nowork";
	/**
	 * 转正征询曲线颜色
	 */
	public static final String COLOR_ASKCOM = "#FF903D";
	/**
	 * 转正考评曲线颜色
	 */
	public static final String COLOR_EXAMCOM = "#26B175";
	/**
	 * 转正申请曲线颜色
	 */
	public static final String COLOR_APPLYCOM = "#577CEF";
	/**
	 * 月份个数
	 */
	public static final int MONTH_COUNT = 12;
	/**
	 * 暂无数据图片
	 */
	private static final String IMG_NOWORK = "/images/pc/emotion/emotional_empty_120_120.png";
	/**
	 * State shared between the panel builders. currYearNum is set in loadCustomControlMetas before
	 * any panel is built. The other three are filled by getWorkMonthResult and only then read by
	 * getWorkRatioResult. lastYearNum is set by getWorkMultipleResult.
	 */
	private int currYearNum = 0;
	/**
	 * Last year's distinct count before the 0-to-1 substitution in getWorkMultipleResult, kept so
	 * createMultiplePanelAp can tell a real zero last year from a substituted one.
	 */
	private int lastYearNum = 0;
	/**
	 * Sum of the per-month distinct counts, so a person active in two months is counted twice
	 * here, unlike currYearNum, which counts each person once per year.
	 */
	private int totalYearNum = 0;
	/**
	 * Person count of the busiest single month of this year.
	 */
	private int moreMonthNum = 0;
	/**
	 * Number of months tied at the busiest count; it multiplies moreMonthNum in the ratio, so two
	 * tied months of 4 each weigh 8.
	 */
	private int morMonth = 1;

	/**
	 * 日志
	 */
	private Log logger = LogFactory.getLog(RegularReportPlugin.class);

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// Recomputed here instead of read from currYearNum. With no distinct persons in the
		// current calendar year the chart container is hidden; otherwise the chart is built and
		// filled.
		int num = this.getWorkNumResult();
		if (num == 0) {
			//今年无工作量，隐藏曲线图
			this.hiddenPointChart();
		} else {
			this.initPointChart();
		}
	}

	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {

		super.loadCustomControlMetas(e);
		// All-time count: null bounds and a null type leave every date and source unfiltered, so
		// zero means the user has no records at all and only the empty-state panel is added.
		int num = this.getPersonTime(null, null, null);
		// Set before any panel is built because the num, month and multiple builders all read it.
		currYearNum = this.getWorkNumResult();
		// Any builder that returns null adds nothing, so its panel is simply absent: no days, no
		// persons this year, or no single busiest month.
		if (num == 0) {
			//显示暂无数据
			this.initWorkResult(e, KEY_FLEX + KEY_NOWORK);
		} else {
			//显示曲线图旁边文字
			//天数
			this.initWorkResult(e, KEY_FLEX + KEY_TIME);
			//人数
			this.initWorkResult(e, KEY_FLEX + KEY_NUM);
			//月份，可能没
			this.initWorkResult(e, KEY_FLEX + KEY_MONTH);
			//倍数
			this.initWorkResult(e, KEY_FLEX + KEY_MULTIPLE);
		}
	}


	/**
	 * 隐藏曲线图
	 */
	private void hiddenPointChart() {
		// Hides the container keyed flex plus point rather than the chart control itself.
		this.getView().setVisible(false, KEY_FLEX + "point");
	}

	/**
	 * 初始化曲线图
	 */
	private void initPointChart() {
		Control pointlineChart = this.getControl(KEY_POINT_LINE_CHARTAP);
		// Does nothing when the control under the chart key is not a PointLineChart.
		if (pointlineChart instanceof PointLineChart) {

			// Twelve month labels ending at the current month, in the same order as the arrays
			// getYearNum fills, so label i and value i describe the same month.
			String[] categorys = this.getXaxis();

			PointLineChart lineChart = (PointLineChart) pointlineChart;

			//设置标识的形状类型和图形大小
			lineChart.setLegendPropValue("icon", "roundRect");
			// Legend markers are drawn as round rectangles 4 units tall.
			lineChart.setLegendPropValue("itemHeight", "4");

			Axis xAxis = lineChart.createXAxis(ResManager.loadKDString("x轴", "RegularReportPlugin_0", "hr-hers-formplugin", new Object[0])
					, AxisType.category);
			xAxis.setCategorys(categorys);

			Axis yAxis = lineChart.createYAxis(ResManager.loadKDString("人次", "RegularReportPlugin_1", "hr-hers-formplugin", new Object[0])
					, AxisType.value);

			//隐藏y轴的轴线和刻度
			Map<String,Object> prop = new HashMap<>(16);
			// One shared map turns off both the y-axis line and its tick marks.
			prop.put("show",false);
			yAxis.setPropValue( "axisLine",prop);
			yAxis.setPropValue( "axisTick",prop);

			// Person counts are whole numbers, so a minimum interval of 1 keeps the value axis
			// from showing fractional ticks.
			yAxis.setPropValue( "minInterval",1);

			// Creation order sets the legend order (ask, exam, apply), and setLineSeries takes the
			// series in that same positional order.
			LineSeries seriesAsk = lineChart.createSeries(ResManager.loadKDString("转正征询人数", "RegularReportPlugin_2", "hr-hers-formplugin", new Object[0]));
			LineSeries seriesExam = lineChart.createSeries(ResManager.loadKDString("转正考评人数", "RegularReportPlugin_3", "hr-hers-formplugin", new Object[0]));
			LineSeries seriesApply = lineChart.createSeries(ResManager.loadKDString("转正申请人数", "RegularReportPlugin_4", "hr-hers-formplugin", new Object[0]));
			this.setLineSeries(seriesAsk, seriesExam, seriesApply, yAxis);
			lineChart.setLegendAlign(XAlign.right, YAlign.top);
			lineChart.setLegendVertical(false);
			lineChart.setShowLegend(true);
			lineChart.setShowTooltip(true);
		}

	}

	/**
	 * 面板赋值
	 *
	 * @param e
	 * @param flexKey
	 */
	private void initWorkResult(LoadCustomControlMetasArgs e, String flexKey) {

		FlexPanelAp panelAp = null;

		// Keys not listed here leave the args untouched, just as builders returning null do.
		switch (flexKey) {
			case KEY_FLEX + KEY_TIME:
				panelAp = this.createTimePanelAp();
				break;
			case KEY_FLEX + KEY_NUM:
				panelAp = this.createNumPanelAp();
				break;
			case KEY_FLEX + KEY_MONTH:
				panelAp = this.createMonthPanelAp();
				break;
			case KEY_FLEX + KEY_MULTIPLE:
				panelAp = this.createMultiplePanelAp();
				break;
			case KEY_FLEX + KEY_NOWORK:
				panelAp = this.createNoWorkPanelAp();
				break;
			default:
				panelAp = null;
				break;
		}
		if (panelAp != null) {
			// Only the items list of the built panel's control map is passed on, under the panel
			// key as id.
			Map<String, Object> personParamsMap = new HashMap<>(16);
			personParamsMap.put("id", flexKey);
			personParamsMap.put("items", panelAp.createControl().get("items"));
			e.getItems().add(personParamsMap);
		}
	}

	/**
	 * 获取今年的工作量
	 *
	 * @return
	 */
	private int getWorkNumResult() {

		// Calendar-year bounds built as strings. On a ParseException the error is logged and both
		// dates keep the current time.
		String startDate = HRDateTimeUtils.getYear(new Date()) + "-01-01 00:00:00";
		String endDate = HRDateTimeUtils.getYear(new Date()) + "-12-31 23:59:59";
		Date sDate = new Date();
		Date eDate = new Date();
		try {
			sDate = HRDateTimeUtils.parseDate(startDate);
			eDate = HRDateTimeUtils.parseDate(endDate);
		} catch (ParseException e) {
			logger.error(e);
		}
		// The filters use strict bounds, so a record stamped exactly at either endpoint is not
		// counted.
		return this.getPersonTime(sDate, eDate, null);
	}

	/**
	 * 获取工作量占比
	 *
	 * @return
	 */
	private String getWorkRatioResult() {
		// Zero yields null, so the ratio label gets no text.
		int yearNum = totalYearNum;
		if (yearNum == 0) {
			return null;
		}
		double monthNum = moreMonthNum;
		// Combined share of all monthly counts taken by the busiest months. For example, two tied
		// months of 4 out of a total of 20 give 4 * 2 / 20 * 100 = 40.0.
		double ratio = (monthNum * morMonth) / yearNum * 100;

		String ratioStr = String.valueOf(ratio);
		// String.format rounds to one decimal, so 33.333 becomes 33.3.
		ratioStr = String.format("%.1f", ratio);

		return ratioStr + "%";
	}

	/**
	 * 获取最繁忙月份
	 *
	 * @return
	 */
	private String getWorkMonthResult() {

		// No work this year means no busiest month, and the fields used by the ratio stay
		// untouched.
		if (currYearNum == 0) {
			return null;
		}

		int currYear = HRDateTimeUtils.getYear(new Date());
		int currMonth = HRDateTimeUtils.getMonth(new Date());

		int tempNum = 0;
		Map<Integer, String> monthMap = new HashMap<>(16);
		// Walks back from the current month to January of the same year, so it makes currMonth
		// queries and never reaches last year. In March it counts March, February and January.
		for (int i = 0; i < MONTH_COUNT; i++) {
			String startDateStr = currYear + "-" + currMonth + "-01 00:00:00";
			String endDateStr = currYear + "-" + currMonth + "-" + HRDateTimeUtils.daysOfMonth(currYear, currMonth) + " 23:59:59";
			Date startDate = new Date();
			Date endDate = new Date();
			try {
				startDate = HRDateTimeUtils.parseDate(startDateStr);
				endDate = HRDateTimeUtils.parseDate(endDateStr);
			} catch (ParseException e) {
				logger.error(e);
			}
			// Each month is its own distinct-person count, so the same person can appear in
			// several months.
			int count = this.getPersonTime(startDate, endDate, null);

			// This field is only added to and never reset, so the ratio assumes this method runs
			// once per plugin instance.
			totalYearNum += count;
			// A new maximum replaces the map entry of the previous maximum, so the map keeps only
			// the entry for tempNum.
			if (count > tempNum) {
				monthMap.put(count, currMonth + "");
				monthMap.remove(tempNum);
				tempNum = count;
			} else if (count == tempNum) {
				// A tie prepends the earlier month. Because the walk goes backward, the text ends
				// up ascending, for example 1、3 when January and March both reach the maximum.
				monthMap.put(count, currMonth + "、" + monthMap.get(count));
			}

			// January is the last month checked.
			if (currMonth - 1 <= 0) {
				break;
			}
			currMonth--;
		}

		moreMonthNum = tempNum;
		String month = monthMap.get(tempNum);
		// The number of tied months becomes morMonth for the ratio.
		String[] months = month.split("、");
		morMonth = months.length;
		// With four or more tied months it returns null, which hides the month panel. moreMonthNum
		// and morMonth are set either way.
		return months.length >= 4 ? null : month;
	}

	/**
	 * 获取用时天数
	 *
	 * @return
	 */
	private long getWorkTimeResult() {
		// Stays zero when the user has no record in any source, which makes createTimePanelAp
		// leave the days panel out.
		long workDays = 0;
		// No date bounds, since the earliest record ever is wanted. Each source is sorted
		// ascending and only its first row is read.
		QFilter allFilter = this.getAskAndExamFilter(null, null);

		Date earlyDate = null;
		HRBaseServiceHelper askServiceHelper = RegAskServiceHelper.detailsServiceHelper;
		DynamicObject askObject = askServiceHelper.queryOne("initiatetime",
				new QFilter[]{allFilter}, "initiatetime asc");
		if (askObject != null) {
			earlyDate = askObject.getDate("initiatetime");
			// Whole days elapsed, rounded down, plus one so the first day counts: a record 36
			// hours old gives 1 + 1 = 2.
			workDays  = (System.currentTimeMillis() - earlyDate.getTime())/(24*60*60*1000) + 1;
		}

		HRBaseServiceHelper examServiceHelper =RegExamServiceHelper.detailsServiceHelper;
		DynamicObject examObject = examServiceHelper.queryOne("initiatetime",
				new QFilter[]{allFilter}, "initiatetime asc");
		if (examObject != null) {
			Date examDate = examObject.getDate("initiatetime");
			// The exam date replaces the current earliest only when HRDateTimeUtils.dayBefore puts
			// it before that date. workDays is then recomputed from the new earliest.
			if (earlyDate == null || HRDateTimeUtils.dayBefore(examDate, earlyDate)) {
				earlyDate = examDate;
				workDays  = (System.currentTimeMillis() - examDate.getTime())/(24*60*60*1000) + 1;
			}
		}

		// Application bills are ranked by createtime, although the filter also matches bills where
		// the user is only the applier or the auditor.
		HRBaseServiceHelper applyServiceHelper =new HRBaseServiceHelper("hers_regbasebill");
		QFilter applyFilter = this.getApplyFilter(null, null);
		DynamicObject applyObject = applyServiceHelper.queryOne("createtime",
				new QFilter[]{applyFilter}, "createtime asc");
		if (applyObject != null) {
			Date applyDate = applyObject.getDate("createtime");
			if (earlyDate == null || HRDateTimeUtils.dayBefore(applyDate, earlyDate)) {
				earlyDate = applyDate;
				workDays  = (System.currentTimeMillis() - applyDate.getTime())/(24*60*60*1000) + 1;
			}
		}
		return workDays;
	}

	/**
	 * 获取工作量与去年相比的倍数
	 *
	 * @return
	 */
	private double getWorkMultipleResult() {
		double multiple = 0;
		double currYearNumD = currYearNum;
		// Last calendar year's distinct count, using the same strict bounds as getWorkNumResult.
		int lastYear = HRDateTimeUtils.getYear(new Date()) - 1;
		String startDate = lastYear + "-01-01 00:00:00";
		String endDate = lastYear + "-12-31 23:59:59";
		Date sDate = new Date();
		Date eDate = new Date();
		try {
			sDate = HRDateTimeUtils.parseDate(startDate);
			eDate = HRDateTimeUtils.parseDate(endDate);
		} catch (ParseException e) {
			logger.error(e);
		}
		int count = this.getPersonTime(sDate, eDate, null);
		// Stored before the substitution below so a real zero stays visible to the panel builder.
		lastYearNum = count;
		//如果对比日期的工作量为0则认为对比数值为1
		if (count == 0) {
			count = 1;
		}

		String multipleStr;
		// Growth or equality gives a ratio rounded to one decimal. For example, 10 this year
		// against 4 last year gives 2.5, while 100 against 99 rounds to 1.0, just like equal
		// counts.
		if (currYearNum >= count) {
			multiple = currYearNumD / count;
			multipleStr = String.format("%.1f", multiple);
		} else {
			// A decline gives the fraction lost, to three decimals. For example, 2 this year
			// against 8 last year gives 6 / 8 = 0.75, and a drop from 5 to 0 gives 1.0. When both
			// years are zero, the substituted 1 also gives 1.0.
			multiple = (count - currYearNumD) / count;
			multipleStr = String.format("%.3f", multiple);
		}
		// Parsing the formatted text back returns the rounded value as a double.
		return Double.parseDouble(multipleStr);
	}

	/**
	 * 获取年度处理量
	 *
	 * @param regType
	 * @return
	 */
	private Integer[] getYearNum(String regType) {

		Integer[] num = new Integer[MONTH_COUNT];
		Date now = new Date();
		// Pre-check over the last 366 days for this type. When nothing is found it returns twelve
		// zeros and skips the twelve monthly queries.
		Date last = HRDateTimeUtils.addDay(now, -366);
		int count = this.getPersonTime(last, now, regType);
		if (count == 0) {
			for (int i = 0; i < MONTH_COUNT; i++) {
				num[i] = 0;
			}
			return num;
		}

		int currYear = HRDateTimeUtils.getYear(now);
		int currMonth = HRDateTimeUtils.getMonth(now);

		// Fills index 11 with the current month and walks back, rolling from January into December
		// of the previous year. In March it spans April of last year to March of this year,
		// matching getXaxis.
		for (int i = 0; i < MONTH_COUNT; i++) {
			String startDateStr = currYear + "-" + currMonth + "-01 00:00:00";
			String endDateStr = currYear + "-" + currMonth + "-" + HRDateTimeUtils.daysOfMonth(currYear, currMonth) + " 23:59:59";
			Date startDate = new Date();
			Date endDate = new Date();
			try {
				startDate = HRDateTimeUtils.parseDate(startDateStr);
				endDate = HRDateTimeUtils.parseDate(endDateStr);
			} catch (ParseException e) {
				logger.error(e);
			}
			num[11 - i] = this.getPersonTime(startDate, endDate, regType);

			if (currMonth - 1 > 0) {
				currMonth--;
			} else {
				currYear--;
				currMonth = 12;
			}
		}
		return num;
	}

	/**
	 * 获取人次
	 *
	 * @param startDate
	 * @param endDate
	 * @param type
	 * @return
	 */
	private int getPersonTime(Date startDate, Date endDate, String type) {

		// Ids from all queried sources go into one list behind a contains check, so a person found
		// in several rows or several sources counts once.
		List<Long> personList = new ArrayList<>();
		QFilter allFilter = this.getAskAndExamFilter(startDate, endDate);
		String selectProperties = "initiator,person";
		// A null type queries all three sources; otherwise only the matching one of ask, exam or
		// apply is queried.
		if (null == type || HRStringUtils.equals(type, TYPE_ASK)) {

			HRBaseServiceHelper askServiceHelper = RegAskServiceHelper.detailsServiceHelper;

			// Ask and exam rows share one filter on initiator, isnewest and initiatetime.
			DynamicObject[] askObjects = askServiceHelper.query(selectProperties,
					new QFilter[]{allFilter});

			for (DynamicObject askObj : askObjects) {
				long personId = askObj.getLong("person.id");
				if (!personList.contains(personId)) {
					personList.add(personId);
				}
			}
		}

		if (null == type || HRStringUtils.equals(type, TYPE_EXAM)) {
			HRBaseServiceHelper examServiceHelper = RegExamServiceHelper.detailsServiceHelper;

			DynamicObject[] examObjects = examServiceHelper.query(selectProperties,
					new QFilter[]{allFilter});

			for (DynamicObject examObj : examObjects) {
				long personId = examObj.getLong("person.id");
				if (!personList.contains(personId)) {
					personList.add(personId);
				}
			}
		}

		if (null == type || HRStringUtils.equals(type, TYPE_APPLY)) {

			// Applications have their own filter because they match on creator, applier or
			// auditor, each with its own date field.
			HRBaseServiceHelper applyServiceHelper =new HRBaseServiceHelper("hers_regbasebill");
			QFilter applyFilter = this.getApplyFilter(startDate, endDate);

			DynamicObject[] applyObjects = applyServiceHelper.query(selectProperties,
					new QFilter[]{applyFilter});

			for (DynamicObject applyObj : applyObjects) {
				long personId = applyObj.getLong("person.id");
				if (!personList.contains(personId)) {
					personList.add(personId);
				}
			}
		}
		return personList.size();
	}

	/**
	 * 转正申请过滤条件
	 *
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	private QFilter getApplyFilter(Date startDate, Date endDate) {
		// The logged-in user's id is read from the request context and compared as a Long on all
		// three role fields.
		String userId = RequestContext.get().getUserId();
		Long userIdL = Long.valueOf(userId);
		QFilter addFilter = new QFilter("creator", QCP.equals, userIdL);
		QFilter submitFilter = new QFilter("applier", QCP.equals, userIdL);
		QFilter auditFilter = new QFilter("auditor", QCP.equals, userIdL);

		// Each role pairs with its own date: createtime for creator, applydate for applier and
		// auditdate for auditor. A null bound leaves that side open.
		if (null != startDate) {
			addFilter = addFilter.and(new QFilter("createtime", QCP.large_than, startDate));
			submitFilter = submitFilter.and(new QFilter("applydate", QCP.large_than, startDate));
			auditFilter = auditFilter.and(new QFilter("auditdate", QCP.large_than, startDate));
		}
		if (null != endDate) {
			addFilter = addFilter.and(new QFilter("createtime", QCP.less_than, endDate));
			submitFilter = submitFilter.and(new QFilter("applydate", QCP.less_than, endDate));
			auditFilter = auditFilter.and(new QFilter("auditdate", QCP.less_than, endDate));
		}

		// A bill matches when any one role fits inside that role's date window.
		return addFilter.or(submitFilter).or(auditFilter);

	}

	/**
	 * 转正征询和转正考评过滤条件
	 *
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	private QFilter getAskAndExamFilter(Date startDate, Date endDate) {
		String userId = RequestContext.get().getUserId();

		// Only rows the user initiated count, and only their newest version.
		QFilter operatorFilter = new QFilter("initiator", QCP.equals, Long.valueOf(userId))
				.and(new QFilter("isnewest", QCP.equals, true));

		// Bounds are strict, so values equal to startDate or endDate are excluded.
		if (null != startDate) {
			operatorFilter = operatorFilter.and(new QFilter("initiatetime", QCP.large_than, startDate));
		}
		if (null != endDate) {
			operatorFilter = operatorFilter.and(new QFilter("initiatetime", QCP.less_than, endDate));
		}

		return operatorFilter;
	}

	/**
	 * Fills the three series from initPointChart with twelve-month counts per source, each in one
	 * color for both line and points, then refreshes the chart control.
	 */
	private void setLineSeries(LineSeries seriesAsk, LineSeries seriesExam, LineSeries seriesApply, Axis yAxis) {

		// 定义数据
		Integer[] askComNum = this.getYearNum(TYPE_ASK);
		Integer[] examComNum = this.getYearNum(TYPE_EXAM);
		Integer[] applyComNum = this.getYearNum(TYPE_APPLY);

		//设置折线系列的线的颜色
		seriesAsk.setLineColor(COLOR_ASKCOM);
		seriesAsk.setItemColor(COLOR_ASKCOM);
		seriesAsk.setData(askComNum);

		seriesExam.setLineColor(COLOR_EXAMCOM);
		seriesExam.setItemColor(COLOR_EXAMCOM);
		seriesExam.setData(examComNum);

		seriesApply.setLineColor(COLOR_APPLYCOM);
		seriesApply.setItemColor(COLOR_APPLYCOM);
		seriesApply.setData(applyComNum);

		// Pushes the updated series to the view under the chart key.
		this.getView().updateView(KEY_POINT_LINE_CHARTAP);
	}

	/**
	 * 获取曲线图的月份
	 *
	 * @return
	 */
	private String[] getXaxis() {

		Date nowTime = new Date();

		int currMonth = HRDateTimeUtils.getMonth(nowTime);
		int currYear = HRDateTimeUtils.getYear(nowTime);
		// lastYear holds the year printed on each label. It starts at last year and switches to
		// the current year once the month wraps past 12.
		int lastYear = currYear - 1;

		String[] categorys = new String[MONTH_COUNT];
		for (int i = 0; i < MONTH_COUNT; i++) {

			// Starts one month after the current month. In March the labels run from April of last
			// year to March of this year; in December all twelve fall in the current year, January
			// to December.
			if (++currMonth > 12) {
				lastYear = currYear;
				currMonth = 1;
			}
			StringBuilder builder = new StringBuilder();
			builder.append(lastYear);
			builder.append(ResManager.loadKDString("年", "RegularReportPlugin_5", "hr-hers-formplugin", new Object[0]));
			builder.append(currMonth);
			builder.append(ResManager.loadKDString("月", "RegularReportPlugin_6", "hr-hers-formplugin", new Object[0]));

			StringBuilder searchDaysBuilder = new StringBuilder();
			searchDaysBuilder.append(lastYear);
			if (currMonth < 10) {
				searchDaysBuilder.append(0);
			}
			searchDaysBuilder.append(currMonth);

			categorys[i] = builder.toString();
		}

		return categorys;
	}

	/**
	 * 转正天数
	 * xxx天
	 *
	 * @return
	 */
	private FlexPanelAp createTimePanelAp() {
		// Zero days means no records anywhere, and returning null keeps the panel out.
		long time = this.getWorkTimeResult();
		if (time == 0) {
			return null;
		}

		// A single non-wrapping row: lead-in text, the number in a larger colored font, then the
		// unit.
		FlexPanelAp timePanelAp = new HRFlexPanelAp.Builder(KEY_FLEX + KEY_TIME).setDirection("row")
				.setWrap(false).setJustifyContent("flex-start").setAlignItems("center").build();


		LabelAp timeStartLabelAp = new HRLabelAp.Builder(KEY_LBL + "time" + "start")
				.setForeColor(FONT_COLOR)
				.setName(ResManager.loadKDString("小K陪您处理转正事务已经","RegularReportPlugin_7", "hr-hers-formplugin", new Object[0]))
				.setFontSize(14)
				.setAlignSelf("center")
				.build();

		LabelAp timeLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_TIME)
				.setName(String.valueOf(time))
				.setForeColor("#5582F3")
				.setFontSize(18)
				.setMarginLeft("5px")
				.setMarginRight("5px")
				.setAlignSelf("center")
				.build();

		LabelAp timeEndLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_TIME + "end")
				.setForeColor(FONT_COLOR)
				.setName(ResManager.loadKDString("天","RegularReportPlugin_8", "hr-hers-formplugin", new Object[0]))
				.setFontSize(14)
				.setAlignSelf("center")
				.build();


		timePanelAp.getItems().add(timeStartLabelAp);
		timePanelAp.getItems().add(timeLabelAp);
		timePanelAp.getItems().add(timeEndLabelAp);
		return timePanelAp;

	}


	/**
	 * 累计人次
	 * xxx人次
	 *
	 * @return
	 */
	private FlexPanelAp createNumPanelAp() {
		// With no persons this year the panel is left out.
		if (currYearNum == 0) {
			return null;
		}
		FlexPanelAp numPanelAp = new HRFlexPanelAp.Builder(KEY_FLEX + KEY_NUM).setDirection("row")
				.setWrap(false).setJustifyContent("flex-start").setAlignItems("center").build();

		LabelAp numStartLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_NUM + "start")
				.setForeColor(FONT_COLOR)
				.setName(ResManager.loadKDString("您今年一共处理了","RegularReportPlugin_9", "hr-hers-formplugin", new Object[0]))
				.setFontSize(14)
				.setAlignSelf("center")
				.build();

		LabelAp numLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_NUM)
				.setName(String.valueOf(currYearNum))
				.setForeColor(COLOR_ASKCOM)
				.setFontSize(18)
				.setMarginLeft("5px")
				.setMarginRight("5px")
				.setAlignSelf("center")
				.build();

		LabelAp numEndLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_NUM + "end")
				.setForeColor(FONT_COLOR)
				.setName(ResManager.loadKDString("人次的转正事务","RegularReportPlugin_10", "hr-hers-formplugin", new Object[0]))
				.setFontSize(14)
				.setAlignSelf("center")
				.build();

		numPanelAp.getItems().add(numStartLabelAp);
		numPanelAp.getItems().add(numLabelAp);
		numPanelAp.getItems().add(numEndLabelAp);
		return numPanelAp;

	}

	/**
	 * 繁忙月份
	 * 8月是您最忙碌的月份,工作量占全年
	 * 10%
	 * 。
	 *
	 * @return
	 */
	private FlexPanelAp createMonthPanelAp() {

		// Null when there is no work this year or when four or more months tie, and the whole
		// panel is then skipped.
		String month = this.getWorkMonthResult();
		if (month == null) {
			return null;
		}
		FlexPanelAp monthPanelAp = new HRFlexPanelAp.Builder(KEY_FLEX + KEY_MONTH).setDirection("row")
				.setWrap(false).setJustifyContent("flex-start").setAlignItems("center").build();

		// Placed first, so the row reads as the month text, the sentence, then the percentage.
		LabelAp monthLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_MONTH)
				.setName(String.valueOf(month))
				.setForeColor(COLOR_EXAMCOM)
				.setFontSize(18)
				.setMarginRight("5px")
				.setAlignSelf("center").build();

		LabelAp monthStartLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_MONTH + "start")
				.setForeColor(FONT_COLOR)
				.setName(ResManager.loadKDString("月是您最忙碌的月份,工作量占全年","RegularReportPlugin_11", "hr-hers-formplugin", new Object[0]))
				.setFontSize(14)
				.setAlignSelf("center")
				.build();

		// With tied months the percentage is their combined share: 1、3 at 4 each out of 20 gives
		// 40.0%.
		String ratio = this.getWorkRatioResult();
		LabelAp ratioLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_RATIO)
				.setName(ratio)
				.setForeColor(COLOR_EXAMCOM)
				.setFontSize(18)
				.setMarginLeft("5px")
				.setMarginRight("5px")
				.setAlignSelf("center")
				.build();

		monthPanelAp.getItems().add(monthLabelAp);
		monthPanelAp.getItems().add(monthStartLabelAp);
		monthPanelAp.getItems().add(ratioLabelAp);
		return monthPanelAp;

	}

	/**
	 * 工作量同比
	 *
	 * @return
	 */
	private FlexPanelAp createMultiplePanelAp() {
		// Unlike the other builders, this one never returns null.
		FlexPanelAp multiplePanelAp = new HRFlexPanelAp.Builder(KEY_FLEX + KEY_MULTIPLE).setDirection("row")
				.setWrap(false).setJustifyContent("flex-start").setAlignItems("center").build();

		// Label texts are left empty here and set below from the multiple.
		LabelAp multipleStartLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_MULTIPLE + "start")
				.setForeColor(FONT_COLOR)
				.setFontSize(14)
				.setAlignSelf("center")
				.build();

		Double multiple = this.getWorkMultipleResult();
		LabelAp multipleLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_MULTIPLE)
				.setName(String.valueOf(multiple))
				.setForeColor("#655DD4")
				.setFontSize(18)
				.setMarginLeft("5px")
				.setAlignSelf("center")
				.build();

		LabelAp multipleEndLabelAp = new HRLabelAp.Builder(KEY_LBL + KEY_MULTIPLE + "end")
				.setForeColor("#655DD4")
				.setFontSize(18)
				.setAlignSelf("center")
				.build();

		// A value of exactly 1.0 shows only the sentence, unless it is a full drop from last year's
		// work to none this year. Any other value appends the number and its unit.
		boolean fullDrop = currYearNum == 0 && lastYearNum != 0;
		if (multiple.compareTo(new Double(1.0))==0 && !fullDrop) {
			multipleStartLabelAp.setName(new LocaleString(ResManager.loadKDString("今年您和去年一样出色，完成的总业务量和去年相同","RegularReportPlugin_12", "hr-hers-formplugin", new Object[0])));
		} else if (multiple.compareTo(new Double(1.0))>0) {
			// Values above 1.0 show the multiple followed by the times unit, for example 2.5.
			multipleStartLabelAp.setName(new LocaleString(ResManager.loadKDString("今年您比去年更加熟练，总业务量是去年的","RegularReportPlugin_13", "hr-hers-formplugin", new Object[0])));
			multipleEndLabelAp.setName(new LocaleString(ResManager.loadKDString("倍","RegularReportPlugin_14", "hr-hers-formplugin", new Object[0])));
		} else {
			// Reached for any value below 1.0, which comes from the decline branch of
			// getWorkMultipleResult, and for a full drop, whose 1.0 means everything was lost.
			multipleStartLabelAp.setName(new LocaleString(ResManager.loadKDString("今年转正发生比较平缓，发生的转正事务比去年下降","RegularReportPlugin_15", "hr-hers-formplugin", new Object[0])));
			// The lost fraction is shown as a percentage with one decimal: 0.75 becomes 75.0,
			// followed by the % label, and a full drop shows 100.0.
			multipleLabelAp.setName(new LocaleString(String.format("%.1f", multiple * 100)));
			multipleEndLabelAp.setName(new LocaleString("%"));
		}

		multiplePanelAp.getItems().add(multipleStartLabelAp);
		if (multiple.compareTo(new Double(1.0))!=0 || fullDrop) {
			multiplePanelAp.getItems().add(multipleLabelAp);
			multiplePanelAp.getItems().add(multipleEndLabelAp);
		}
		return multiplePanelAp;

	}

	/**
	 * 无数据
	 *
	 * @return
	 */
	private FlexPanelAp createNoWorkPanelAp() {
		// A centred column with the empty-state image above a grey message, built only when the
		// user has no records in any source.
		FlexPanelAp noWorkPanelAp = new HRFlexPanelAp.Builder(KEY_FLEX + KEY_NOWORK).setDirection("column")
				.setWrap(false).setJustifyContent("center").setAlignItems("center").build();

		ImageAp noWorkImgAp = new HRImageAp.Builder(KEY_IMG + KEY_NOWORK)
				.setImageKey(IMG_NOWORK)
				.build();

		LabelAp noWorkLblAp = new HRLabelAp.Builder(KEY_LBL + KEY_NOWORK).setFontSize(16).setName(ResManager.loadKDString("暂无转正处理记录","RegularReportPlugin_16", "hr-hers-formplugin", new Object[0])).setForeColor("#999999").build();

		noWorkPanelAp.getItems().add(noWorkImgAp);
		noWorkPanelAp.getItems().add(noWorkLblAp);
		return noWorkPanelAp;

	}

}

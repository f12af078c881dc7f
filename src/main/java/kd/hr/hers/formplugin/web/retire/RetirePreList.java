/*
 * Lists employees nearing retirement and lets the user start a retirement application for the
 * focused row. The pre-retire date is not a stored field: `setFilter` rewrites any filter on it
 * into gender-specific birthday ranges through `RetireDate2BirthDateHandler`, and `packageData`
 * shows it as birthday plus the gender's retirement age. `filterContainerInit` replaces that
 * filter's shortcut options with three items whose dates carry a month count in the year (3100,
 * 3300, 3600), and the handler decodes it. `setFilter` also always adds fixed filters:
 * nationality, age threshold, active roster file and retirement application status. The name
 * hyperlink opens the person file page in a new tab, passing parameters built from the archive
 * record.
 */
package kd.hr.hers.formplugin.web.retire;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonDateFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;
import kd.hr.hers.business.retire.service.CommonPageService;
import kd.hr.hers.business.retire.service.CommonQueryService;
import kd.hr.hers.business.retire.service.RetireApplyBillEditService;

/**
 * @Description 退休预到期人员
 */
public class RetirePreList extends HRDataBaseList {

	private static final Log logger = LogFactory.getLog(RetirePreList.class);

	/**
	 * Key of both the filter column and the list column for the pre-retire date; `setFilter`
	 * matches the same text as a literal.
	 */
	private static final String HERS_RETIREPREDATE_PRERETIREDATE = "hers_retirepredate.preretiredate";

	// 特别处理生日到期用
	private static final long MALE_RETIRE_AGE_FILTER = 59L;
	/**
	 * Age thresholds are one year below the retirement ages, so an employee appears from the year
	 * before retiring.
	 */
	private static final long FEMALE_RETIRE_AGE_FILTER = 49L;

	/**
	 * Retirement ages used both to display the retire date and, negated, to turn a retire-date
	 * window back into a birthday window.
	 */
	private static final long MALE_RETIRE_AGE = 60L;
	private static final long FEMALE_RETIRE_AGE = 50L;


	// 性别
	private static final String GENDER_MALE = "1";
	/**
	 * Gender codes compared with `hers_pernontsprop.gender`; any other code gets no retirement age
	 * added.
	 */
	private static final String GENDER_FEMALE = "2";

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		//移除hers_retirepredate.preretiredate过滤条件，根据生日、性别重新构建新的过滤条件
		//（男性：生日 大于等于 preretiredate - 60年，生日小于preretiredate - 60年  ）或者 （女性：生日 大于等于 preretiredate - 50年， 生日 小于 preretiredate - 50年）
		Iterator<QFilter> iterator = e.getQFilters().iterator();
		// Replacement filters are collected here and added after the loop, because adding to the
		// list while iterating it would raise `ConcurrentModificationException`.
		List<QFilter> qFilters = new ArrayList<>();
		while (iterator.hasNext()) {
			QFilter next = iterator.next();
			if (next == null) {
				continue;
			}
			if (!"hers_retirepredate.preretiredate".equals(next.getProperty())) {
				continue;
			}

			// The handler turns the filter's date window [F, T) into male birthdays [F−60y, T−60y)
			// and female birthdays [F−50y, T−50y).
			RetireDate2BirthDateHandler dateHandler = new RetireDate2BirthDateHandler(next).doDealDateFilter();
			// A null handler ends `setFilter` at once, so none of the fixed filters below are
			// added on that path.
			if (dateHandler == null) {
				return;
			}

			// A person retires inside the window exactly when their birthday falls in the shifted
			// range; the lower bound is inclusive and the upper exclusive, matching a half-open
			// date window.
			QFilter maleQFilter = new QFilter("hers_pernontsprop.birthday", ">=", dateHandler.getMaleFrom())
					.and(new QFilter("hers_pernontsprop.birthday", "<",dateHandler.getMaleTo()))
					.and(new QFilter("hers_pernontsprop.gender", "=", GENDER_MALE));

			QFilter femaleQFilter = new QFilter("hers_pernontsprop.birthday", ">=", dateHandler.getFemaleFrom())
					.and(new QFilter("hers_pernontsprop.birthday", "<",dateHandler.getFemaleTo()))
					.and(new QFilter("hers_pernontsprop.gender", "=", GENDER_FEMALE));

			// Each gender range also requires that gender, and the two are OR-ed so one filter
			// covers both.
			qFilters.add(maleQFilter.or(femaleQFilter));

			// The original date filter is dropped, so only its birthday form reaches the query.
			iterator.remove();
		}
		if(!qFilters.isEmpty()){
			e.getQFilters().addAll(qFilters);
		}

		// 花名册在职
		QFilter onWork = new QFilter("filetype.id","=",1010L).and(new QFilter("status","=","1"));
		// 国籍
		QFilter nationalityFilter = new QFilter("hers_pernontsprop.nationality.id","=",1010L);
		// 条件：男员工年龄已达到59岁即可显示
		QFilter maleFilter = new QFilter("hers_pernontsprop.gender","=",GENDER_MALE)
				.and(new QFilter("hers_pernontsprop.age",">=", MALE_RETIRE_AGE_FILTER));
		// 条件：女员工年龄已达到49岁即可显示
		QFilter femaleFilter = new QFilter("hers_pernontsprop.gender","=",GENDER_FEMALE)
				.and(new QFilter("hers_pernontsprop.age",">=", FEMALE_RETIRE_AGE_FILTER));

		// 已发起的退休申请
		QFilter retiredFilter = new QFilter("hers_retireapplybill.retirestatus","<>","2");
		retiredFilter.and(new QFilter("hers_retireapplybill.auditstatus","<>", "LD"));

		// These fixed filters are appended on every call, whatever the user filtered.
		e.getQFilters().add(nationalityFilter);
		// Each age threshold is paired with its gender and the two are OR-ed.
		e.getQFilters().add(maleFilter.or(femaleFilter));
		e.getQFilters().add(onWork);
		e.getQFilters().add(retiredFilter);
		
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
		// If the common filters have no pre-retire date column, the shortcut options are left
		// untouched.
		Optional<FilterColumn> preRetireDateColumnOpt = filterColumnList.stream().filter(el -> el.getFieldName().equals(HERS_RETIREPREDATE_PRERETIREDATE)).findFirst();
		if(preRetireDateColumnOpt.isPresent()) {
			FilterColumn preRetireDateColumn = preRetireDateColumnOpt.get();
			// The cast assumes the pre-retire column is a date filter column.
			List<ComboItem> comboItems = ((CommonDateFilterColumn)preRetireDateColumn).getComboItems();
			//移除系统默认的条件
			comboItems.clear();
			//距离退休一个月
			ComboItem item = new ComboItem();
			item.setId("preRetireOneMonth");
			item.setCaption(new LocaleString(ResManager.loadKDString("距离退休一个月","RetirePreList_2", "hr-hers-formplugin", new Object[0])));
			// The year carries the month count: (3100 − 3000) / 100 = 1 month, decoded in
			// `doDealDateFilter`.
			item.setValue("3100-01-01");
			//距离退休三个月
			ComboItem item1 = new ComboItem();
			item1.setId("preRetireThreeMonth");
			item1.setCaption(new LocaleString(ResManager.loadKDString("距离退休三个月","RetirePreList_3", "hr-hers-formplugin", new Object[0])));
			// (3300 − 3000) / 100 = 3 months.
			item1.setValue("3300-01-01");
			//距离退休半年
			ComboItem item2 = new ComboItem();
			item2.setId("preRetireHalfYear");
			item2.setCaption(new LocaleString(ResManager.loadKDString("距离退休半年","RetirePreList_4", "hr-hers-formplugin", new Object[0])));
			// (3600 − 3000) / 100 = 6 months.
			item2.setValue("3600-01-01");
			comboItems.add(item);
			comboItems.add(item1);
			comboItems.add(item2);
		}
	}

	/**
	 * 单击列表按钮事件
	 *
	 * @param evt
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		// 点击“发起退休”按钮
		if (HRStringUtils.equals(itemKey, "doretireapply")) {
			// Both buttons need a focused row, because the application is built from that row's
			// archive record.
			if (isNonFocusRowPkId()) {
				getView().showTipNotification(ResManager.loadKDString("请先选择需要发起退休申请的员工","RetirePreList_1", "hr-hers-formplugin", new Object[0]));
				return;
			}
			// Normal application: the retirement application tab opens with the flag false.
			showRetireApplyBillTab(false);
		}
		// 点击“快速退休”按钮
		if(HRStringUtils.equals(itemKey,"doretireapplyquickly")){
			if (isNonFocusRowPkId()) {
				getView().showTipNotification(ResManager.loadKDString("请先选择需要发起退休申请的员工","RetirePreList_1", "hr-hers-formplugin", new Object[0]));
				return;
			}
			showRetireApplyBillTab(true);
		}
	}

	/**
	 * 给日期加N年（传入负数即为减N年）
	 *
	 * @param src
	 * @param y
	 * @return
	 */
	private Date decreaseDateYears(Date src, Long y) {
		// Shifts in the system time zone by calendar years, so negative `y` subtracts and Feb 29
		// moves to Feb 28 in a non-leap target year.
		ZoneId zoneId = ZoneId.systemDefault();
		Instant instant = src.toInstant();
		ZonedDateTime zonedDateTime = instant.atZone(zoneId);
		ZonedDateTime shiftedDateTime = zonedDateTime.plusYears(y);
		return Date.from(shiftedDateTime.toInstant());
	}

	/**
	 * packageData
	 * 计算退休预到期日期
	 *
	 * @param e 包数据事件对象
	 */
	@Override
	public void packageData(PackageDataEvent e) {
		// Runs per cell; only the pre-retire date column is rewritten, from the row's birthday and
		// gender rather than a stored value.
		super.packageData(e);
		AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
		String fieldKey = columnDesc.getFieldKey();
		// 完整数据
		DynamicObject rowData = e.getRowData();
		// 退休预到期日
		if(HRStringUtils.equals(HERS_RETIREPREDATE_PRERETIREDATE, fieldKey)) {
			Date birthDate = rowData.getDate("hers_pernontsprop.birthday");
			String gender = rowData.getString("hers_pernontsprop.gender");
			// 1.获取人员的性别，处理退休年龄
			LocalDateTime retireDate = computeRetireDateByGenderAndBirthday(birthDate, gender);
			// 2.获取用户日期格式（系统设置中）
			String dateFormat = InteServiceHelper.getDateFormat(Long.valueOf(RequestContext.get().getUserId()));
			// The time part is dropped before formatting in the user's configured date format.
			String preRetireDate = HRDateTimeUtils.format(HRDateTimeUtils.localDate2Date(retireDate.toLocalDate()), dateFormat);
			// 3.转换为string，调用form输出
			e.setFormatValue(preRetireDate);
		}
	}

	/**
	 * 根据性别和生日计算退休日期
	 *
	 * @param birthDate
	 * @param gender
	 * @return
	 */
	private LocalDateTime computeRetireDateByGenderAndBirthday(Date birthDate, String gender) {
		// Example: a male born on day B gets B plus 60 years and a female B plus 50; any other
		// gender code returns the birthday itself.
		Instant instant = birthDate.toInstant();
		ZoneId zoneId = ZoneId.systemDefault();
		LocalDateTime birthLocalDateTime = instant.atZone(zoneId).toLocalDateTime();
		LocalDateTime retireDate = birthLocalDateTime;
		if(HRStringUtils.equals(gender, GENDER_MALE)){
			retireDate = birthLocalDateTime.plusYears(MALE_RETIRE_AGE);
		}
		if(HRStringUtils.equals(gender, GENDER_FEMALE)){
			retireDate = birthLocalDateTime.plusYears(FEMALE_RETIRE_AGE);
		}
		return retireDate;
	}

	/**
	 * 单据列表中的超链接点击事件
	 *
	 * @param args
	 */
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// Clicking the person name opens the person file page instead of the default bill form.
		if (HRStringUtils.equals("hers_person_name", args.getHyperLinkClickEvent().getFieldName())) {
			// Cancelling stops the platform's default hyperlink handling.
			args.setCancel(true);
			IListView listview = (IListView) this.getView();
			long erFileId = (long) listview.getFocusRowPkId();
			HRBaseServiceHelper erFileHelper = new HRBaseServiceHelper("hers_ermanfile");
			// These fields are exactly what `showFilePage` and `mainSetParams` read.
			String queryField = "filetype,person,employee,depemp,cmpemp,empposrel,person.name";
			DynamicObject erFileDy = erFileHelper.queryOriginalOne(queryField, erFileId);
			showFilePage(erFileDy);
		}
	}

	/**
	 * 显示表单页面的方法
	 */
	private void showRetireApplyBillTab(boolean isFast) {
		// The application tab opens only if `checkTransactionalBeforeEdit` returns an empty
		// message; otherwise that message is shown as an error and nothing opens.
		ListView listView = (ListView) this.getView();
		long pkId = (long) listView.getFocusRowPkId();
		String selectFields = "person,employee,depemp,cmpemp,person.name,org,empgroup,affiliateadminorg";
		DynamicObject ermanFile = CommonQueryService.queryErmanFileByFocusRowPkId(pkId, selectFields);
		//判断是否发起的有有效职务变动，如果有，则不允许发起退休
		String result = RetireApplyBillEditService.checkTransactionalBeforeEdit(ermanFile.getLong("person"), null);
		if(HRStringUtils.isNotEmpty(result)){
			getView().showErrorNotification(result);
			return;
		}
		String caption = ResManager.loadKDString("新增退休申请", "RetirePreList_0", "hr-hers-formplugin", new Object[0]);
		Map<String, Object> map = new HashMap<>(2, 1.0f);
		map.put("ermanFile", ermanFile);
		//退休预到期日，带入到新增的退休申请单
		DynamicObject pernontspropDy = CommonQueryService.queryPernontspropByPersonId(ermanFile.getLong("person"));
		String gender = pernontspropDy.getString("gender");
		Date birthday = pernontspropDy.getDate("birthday");
		LocalDateTime retireDate = computeRetireDateByGenderAndBirthday(birthday, gender);
		// `LocalDate.toString` gives ISO yyyy-MM-dd whatever the user's date format, unlike the
		// formatted value shown in the list.
		map.put("retiredate", retireDate.toLocalDate().toString());
		CommonPageService.showNewTab(this, "hers_retireapplybill", caption, map);
	}

	/**
	 * 显示表单页面的方法
	 *
	 * @param erFileDy
	 */
	private void showFilePage(DynamicObject erFileDy) {
		// The id fields are passed twice: as top-level custom parameters and nested under
		// `customvariables`.
		Map<String, Object> personIdParams = new HashMap<>();
		personIdParams.put("person", erFileDy.getString("person"));
		personIdParams.put("employee", erFileDy.getString("employee"));
		personIdParams.put("depemp", erFileDy.getString("depemp"));
		personIdParams.put("cmpemp", erFileDy.getString("cmpemp"));
		personIdParams.put("empposrel", erFileDy.getString("empposrel"));

		// Copied so the top-level parameters and the nested `customvariables` map are separate
		// maps.
		Map<String, Object> customParams = new HashMap<>(personIdParams);
		customParams.put("customvariables", personIdParams);
		customParams.put("currentObjectPKId", erFileDy.getString("person"));
		customParams.put("hbss_entitytype_id", "1050");

		String personName = erFileDy.getString("person.name");
		FormShowParameter formShowParameter = new FormShowParameter();
		// 显示在新的页签
		formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

		Map<String, Object> info = new HashMap<>(1, 1f);
		info.put("pagebelongid", 1010L);
		// The hpbs service supplies the form id and an optional configuration id; if it returns
		// null, no form id is set here.
		Map<String, Object> dynFileInfo = (Map<String, Object>)
				HRMServiceHelper.invokeHRService("hpbs", "IHPBSService", "getDynFileInfo", new Object[]{info});
		if (dynFileInfo != null) {
			formShowParameter.setFormId(String.valueOf(dynFileInfo.get("formid")));
			if (dynFileInfo.get("cnfid") != null) {
				Long cnfId = Long.valueOf(String.valueOf(dynFileInfo.get("cnfid")));
				customParams.put("cnfid", cnfId);
			}
		}
		formShowParameter.setCaption(ResManager.loadKDString("人员档案 - ", "ERFileListPlugin_0", "hr-hers-formplugin", new Object[0]) + personName);
		formShowParameter.setCustomParams(customParams);
		// 主要的参数设置
		this.mainSetParams(erFileDy, formShowParameter);
		getView().showForm(formShowParameter);
	}

	/**
	 * 主要参数设置的方法
	 */
	private void mainSetParams(DynamicObject erFileDy, FormShowParameter showParameter) {
		String personId = erFileDy.getString("person");
		// personId设置获取信息
		ERFileIntegrityHelper erFileIntegrityHelper = ERFileIntegrityFactory.getERFileIntegrityHelper();
		// Integrity information is requested for the person as of now.
		Map<String, Object> integrityInfo = erFileIntegrityHelper.getIntegrityInfo(Long.valueOf(personId), "now");
		Map<String, Object> customVariableMap = new LinkedHashMap<>();
		//放入任职关系
		customVariableMap.put("empposrel", erFileDy.getString("empposrel"));
		if (integrityInfo != null) {
			LinkedHashMap<String, Object> integrityParam = new LinkedHashMap<>(integrityInfo);
			showParameter.setCustomParam("integrityinfo", integrityParam);
			// Integrity entries are added after `empposrel`, so an integrity key with the same
			// name overwrites it.
			customVariableMap.putAll(integrityInfo);
		}
		//页签
		showParameter.setCustomParam("tabkey", "tabpageap");
		//以variables字段为准
		showParameter.setCustomParam("customvariables", customVariableMap);
	}

	/**
	 * 是否没有当前聚焦行主键
	 *
	 * @return boolean
	 */
	private boolean isNonFocusRowPkId() {
		// A null focus-row key means no row is focused.
		return null == ((ListView) this.getView()).getFocusRowPkId();
	}
	

	 /**
	  * Holds the four birthday bounds made from one pre-retire date filter. `doDealDateFilter`
	  * must run first, because the getters read fields that only the compute methods fill.
	  */
	 class RetireDate2BirthDateHandler{
		/**
		 * Negated ages, so `decreaseDateYears` moves dates back 60 and 50 years.
		 */
		private final Long MALE_DECREASE_YEAR = (-1) * MALE_RETIRE_AGE;
		private final Long FEMALE_DECREASE_YEAR = (-1) * FEMALE_RETIRE_AGE;
		private Date maleFrom;
		private Date femaleFrom;
		private Date maleTo;
		private Date femaleTo;

		private QFilter filter;

		RetireDate2BirthDateHandler(QFilter filter){
			 this.filter = filter;
		}
		/**
		 * 处理退休预到期日filter，变更成生日filter
		 */
		final RetireDate2BirthDateHandler doDealDateFilter(){
			if(null == filter) {return null;}
			// A year above 3000 marks a shortcut option rather than a date the user typed.
			Date fromDate = (Date) filter.getValue();
			int year = HRDateTimeUtils.getYear(fromDate);
			if(year > 3000){
				// 处理快捷的按钮
				int increaseMonth = (year - 3000) / 100;
				return computeDateFromBtn(increaseMonth);
			}else {
				// 处理输入框query
				return computeDate(filter);
			}
		}

		/**
		 * Treats the filter as a range: its own value is the start and the first nested filter's
		 * value is the end.
		 */
		final RetireDate2BirthDateHandler computeDate(QFilter filter){
			// isEmpty
			if(this.filter == null && null == filter) {return null;}
			Date fromDate = (Date) filter.getValue();
			maleFrom = decreaseDateYears(fromDate, MALE_DECREASE_YEAR);
			femaleFrom = decreaseDateYears(fromDate, FEMALE_DECREASE_YEAR);


			// Assumes at least one nested filter; `nests.get(0)` throws if there is none.
			List<QFilter.QFilterNest> nests = filter.getNests(true);
			QFilter.QFilterNest postFilterNest = nests.get(0);
			QFilter postFilter = postFilterNest.getFilter();
			Date toDate = (Date) postFilter.getValue();
			maleTo = decreaseDateYears(toDate, MALE_DECREASE_YEAR);
			femaleTo = decreaseDateYears(toDate, FEMALE_DECREASE_YEAR);
			return this;
		}

		/**
		 * Shortcut window: from the current moment to that moment plus `increaseMonth` months,
		 * both shifted back by the retirement ages.
		 */
		final RetireDate2BirthDateHandler computeDateFromBtn(int increaseMonth){
			if(null == filter) {return null;}


			Date fromDate = new Date();
			maleFrom = decreaseDateYears(fromDate, MALE_DECREASE_YEAR);
			femaleFrom = decreaseDateYears(fromDate, FEMALE_DECREASE_YEAR);

			Date toDate = HRDateTimeUtils.addMonth(fromDate,increaseMonth);
			maleTo = decreaseDateYears(toDate, MALE_DECREASE_YEAR);
			femaleTo = decreaseDateYears(toDate, FEMALE_DECREASE_YEAR);
			return this;
		}

		/**
		 * Getters return copies, so callers cannot change the handler's stored bounds.
		 */
		Date getMaleFrom() {
			return new Date(maleFrom.getTime());
		}

		Date getFemaleFrom() {
			return new Date(femaleFrom.getTime());
		}

		Date getMaleTo() {
			return  new Date(maleTo.getTime());
		}

		Date getFemaleTo() {
			return new Date(femaleTo.getTime());
		}
	}
}

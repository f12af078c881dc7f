/*
 * Imports employee records from Excel files into the hers HR data. resolve streams each uploaded
 * file through an ImportSheetHandler, which is built from the entity layout that
 * getImportMainEntityType collected. importData then turns each parsed row into one person. For
 * the "new" import type, the row is checked for a duplicate employee number, given a person id and
 * a freshly saved event id, and expanded into one record for each of twelve info groups. All
 * twelve records go into a single map keyed by entity name, which is handed to the hers service in
 * one call to save and take effect. resolve relies on init having stored the configuration and on
 * getImportMainEntityType having filled the entity list.
 */
package kd.hr.hers.formplugin.web.importdata;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportConfig;
import kd.bos.impt.ExcelReader;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.imp.ImportEntity;
import kd.hr.hbp.formplugin.web.imp.ImportSheetHandler;
import kd.hr.hers.formplugin.web.importdata.util.HRInitPersonImportUtil;

/**
 * @description：初始化组织关系人员信息导入插件
 */
public class HRInitPersonImportPlugin implements IImportPlugin {

	/**
	 * One static logger is shared by all plugin instances; it records both read failures in
	 * resolve and row failures in importData.
	 */
	private static Log logger = LogFactory.getLog(HRInitPersonImportPlugin.class);
	/**
	 * Key in the option map whose value selects the branch in importData; the three constants
	 * below are the values that switch recognizes.
	 */
	private static final String IMPORT_TYPE = "importtype";
	private static final String IMPORT_NEW_TYPE = "new";
	private static final String IMPORT_OVERRIDE_TYPE = "override";
	private static final String IMPORT_OVERRIDENEW_TYPE = "overridenew";

	/**
	 * Set once in init; resolve uses its per-path data queues and completion flags when a file
	 * cannot be read.
	 */
	private ImportConfig conf; // 导入配置
	/**
	 * Holds the main entity first, followed by one entry per join entity, in metadata order; each
	 * call of getImportMainEntityType appends to it rather than resetting it.
	 */
	private List<ImportEntity> entitiesList = Lists.newArrayList();

	@Override
	public final void init(Map<String, Object> importParams) {
		// The configuration arrives under the "ImportConf" key; if the key is absent, conf stays
		// null and resolve's error path cannot reach the queues.
		this.conf = (ImportConfig) importParams.get("ImportConf");

	}

	/**
	 * Delegates with a null template, so both overloads build the same entity list.
	 */
	@Override
	public final BillEntityType getImportMainEntityType(final String billFormId) {
		return this.getImportMainEntityType(billFormId, null);
	}

	/**
	 * Builds the import layout from the form's metadata and returns the main type for the
	 * framework; templateData is not read.
	 */
	@Override
	public final BillEntityType getImportMainEntityType(final String billFormId,
														final DynamicObject templateData) {

		// Only a QueryEntityType contributes join entities; for any other type the list gets no
		// entries, and the type is still cast and returned at the end.
		final MainEntityType mainType = MetadataServiceHelper.getDataEntityType(billFormId);
		List<JoinEntity> joinEntities = null;
		String parentEntityName = null;
		final ImportEntity mainEntity = new ImportEntity();
		if (mainType instanceof QueryEntityType) {
			joinEntities = ((QueryEntityType) mainType).getJoinEntitys();
			parentEntityName = ((QueryEntityType) mainType).getEntityName();
			mainEntity.setMainEntity(true);
			mainEntity.setEntityName(parentEntityName);
			this.entitiesList.add(mainEntity);
		}
		// Each join entity is loaded from metadata so that its real entity name, rather than the
		// join's alias, is stored in the layout.
		if (joinEntities != null && joinEntities.size() > 0) {
			final int size = joinEntities.size();
			for (int i = 0; i < size; i++) {

				final MainEntityType subType = MetadataServiceHelper
						.getDataEntityType(joinEntities.get(i).getEntityName());
				final ImportEntity subentity = new ImportEntity();
				subentity.setMainEntity(false);
				// Every sub-entity points back to the main entity by name, which is how the sheet
				// handler can relate columns of different entities to one row.
				subentity.setEntityRelationId(parentEntityName);
				subentity.setFkProperty(joinEntities.get(i).getFKProperty());
				subentity.setProperty(joinEntities.get(i).getProperty());
				// baseRef is true only when the foreign-key property and the join property share a
				// name, e.g. fk "person" with property "person" gives true, while fk "person" with
				// property "personid" gives false.
				subentity.setBaseRef(
						subentity.getFkProperty().equals(subentity.getProperty()) ? true : false);

				subentity.setEntityName(subType.getName());
				this.entitiesList.add(subentity);
			}
		}

		// The cast throws ClassCastException when the form's main type is not a BillEntityType.
		return (BillEntityType) mainType;
	}

	/**
	 * Reads every uploaded file in turn; a failure in one file is recorded against that file and
	 * the loop moves on to the next.
	 */
	@Override
	public final boolean resolve(final Map<String, ImportLogger> urls,
								 BiFunction<Map<String, Object>, Map<String, Object>, List<ImportLogger.ImportLog>> dataHandler) {

		// All paths in urls are attachment paths, so one attachment file service serves every
		// file.
		final FileService service = FileServiceFactory.getAttachmentFileService();
		for (final Map.Entry<String, ImportLogger> url : urls.entrySet()) {

			final String path = url.getKey();
			// try-with-resources closes the stream whether the read completes or throws.
			try (final InputStream in = service.getInputStream(path);) {
				new ExcelReader()
						.read(in, new ImportSheetHandler(this.entitiesList, this.conf, path));

			} catch (final Throwable ex) {

				// Business errors reach this point wrapped, so the cause is examined. A
				// KDBizException cause logs only its own message at level 0, while anything else
				// logs the fully formatted exception at level 3.
				final Throwable cause = ex.getCause();
				if (cause instanceof KDBizException) {
					url.getValue().log(0, cause.getMessage());
				} else {
					url.getValue().log(3,
							ImportLogger.formatException(ex));
				}
				logger.error(ex);
				// The failure is also pushed into the file's data queue as a record carrying
				// errCode, so the row-processing side sees it as an entry rather than waiting for
				// data. importData treats any data map holding errCode as failed.
				JSONObject json = new JSONObject();
				json.put("errCode", ex.getMessage());
				((LinkedBlockingQueue) this.conf.getDataQueues().get(path))
						.add(new ImportBillData(json, 0, 0));
				// The path is marked complete only after the failure record has been queued, so a
				// consumer that stops on completion still finds that record.
				this.conf.setComplete(url.getKey());

			}
		}

		// Returns true even after failures; errors reach the user only through the ImportLogger
		// entries and the queued errCode records.
		return true;
	}

	/**
	 * Accepts every row unchanged; all validation happens inside importData.
	 */
	public boolean beforeImportData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> importlogs) {

		return true;
	}

	/**
	 * Returns a one-element list holding the person id, or null when the row failed, with the
	 * reason appended to importlogs.
	 */
	public List<Object> importData(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> importlogs) {
		List<Object> list = new ArrayList();
		// Stays 0 for the override and overridenew branches, which do nothing, so those rows
		// report id 0.
		long personId = 0L;
		try {

			// A data map carrying errCode comes from a failed read; rethrowing it routes the
			// message into the same log entry as any other row error.
			if (data.containsKey("errCode")) {
				throw new Exception((String) data.get("errCode"));
			}

			// A missing importtype option makes the switch throw NullPointerException on the null
			// string, which the catch below turns into a log entry.
			String optionCode = (String) option.get(IMPORT_TYPE);
			switch (optionCode) {
				case IMPORT_NEW_TYPE:
					// 新增
					personId = addOperate(data, option, importlogs);
					break;
				case IMPORT_OVERRIDE_TYPE:
					//覆盖
					break;
				case IMPORT_OVERRIDENEW_TYPE:
					// 覆盖新增
					break;
				default:
			}

			list.add(personId);
			return list;
		} catch (Exception e) {
			logger.error("导入前beforeImportData，解析异常：", e);
			importlogs.add(new ImportLogger.ImportLog(ResManager.loadKDString("导入解析异常:", "HRInitPersonPlugin_0", "hr-hers-formplugin") + e.getMessage()));
			return null;
		}
	}

	/**
	 * Nothing is done after import; the records were already saved and made effective inside
	 * importData.
	 */
	public void afterImportData(List<Object> pkIds, List<ImportLogger.ImportLog> importlogs) {

	}

	/**
	 * Builds every info group for one new person and saves them in one service call. Any exception
	 * propagates to importData.
	 */
	private long addOperate(Map<String, Object> data, Map<String, Object> option, List<ImportLogger.ImportLog> importlogs) throws Exception {
		// The parsed row sits under "data" and is itself keyed by entity number, e.g.
		// "hers_ermanfile" or "hers_percre", with each value being that entity's field map.
		Map<String, Object> rowData = (Map<String, Object>) data.get("data");

		//准备各信息组的数据，再调用服务保存并生效

		long personId = genPersonId(rowData);

		// The event is saved at this point so that its id exists before the group records below
		// reference it.
		long eventId = genEventId();

		// Each init method adds one entry whose key is the target entity name and whose value is a
		// one-element array; the service receives the whole map at once.
		Map<String, DynamicObject[]> map = new HashMap<String, DynamicObject[]>();

		// The group builders run in a fixed order, and an exception from any of them stops the row
		// before the service call, so none of the group records are saved for that row.
		initPersonModel(personId, eventId, rowData, map);

		initPerInfo(personId, eventId, rowData, map);

		initEmpPosOrgRel(personId, eventId, rowData, map);

		initEmpPosOrgRelAll(personId, eventId, rowData, map);

		initProfessionInfo(personId, eventId, rowData, map);

		initPerCre(personId, eventId, rowData, map);

		initPerContact(personId, eventId, rowData, map);

		initPerTsProp(personId, eventId, rowData, map);

		initPerNonTsProp(personId, eventId, rowData, map);

		initPerRegion(personId, eventId, rowData, map);

		initPerEduExp(personId, eventId, rowData, map);

		initPerProTitle(personId, eventId, rowData, map);

		// Passes the event id, the filled map and two operation names as the argument array; the
		// service performs the save and the effect step for every group together.
		HRMServiceHelper.invokeHRService("hers", "IHERSService", "saveAndEffectERFile", new Object[]{eventId, map, "addNewERFile", "initperson"});

		// This id is the one importData reports to the framework.
		return personId;
	}

	/**
	 * 个人信息模型
	 *
	 * @param personId
	 * @param eventId
	 * @param rowData
	 * @param map
	 */
	private void initPersonModel(long personId, long eventId, Map<String, Object> rowData, Map<String, DynamicObject[]> map) {
		// Unlike the other groups, this model does not go through initSystemModel; it sets its own
		// event id under "event" along with cedt and bsed.
		HRBaseServiceHelper HRBaseServicePersonModel = new HRBaseServiceHelper("hers_personmodel");
		DynamicObject personModel = HRBaseServicePersonModel.generateEmptyDynamicObject();

		// All three group maps are dereferenced without a null check, so a row lacking any of them
		// throws NullPointerException and is rejected.
		Map<String, Object> ermanFiledata = (Map<String, Object>) rowData.get("hers_ermanfile");
		Map<String, Object> empPosOrgReLData = (Map<String, Object>) rowData.get("hers_empposorgrel");
		Map<String, Object> empEntrelData = (Map<String, Object>) rowData.get("hers_empentrel");

		//事务id
		personModel.set("event", eventId);
		//创建时间
		personModel.set("cedt", new Date());

		// 开始日期
		Date posstartdate;
		// The one startdate string from hers_ermanfile feeds bsed, laborstartdate, cmpstartdate
		// and posstartdate, so all four dates are always equal.
		String posstartdateStr = (String) ermanFiledata.get("startdate");
		posstartdate = getDateFromStr(posstartdateStr);
		personModel.set("bsed", posstartdate);
		//人员id
		personModel.set("person", personId);
		//姓名
		Map<String, Object> personData = (Map<String, Object>) ermanFiledata.get("person");
		// The name and number come from the nested person map inside hers_ermanfile, not from a
		// separate person entity.
		personModel.set("personname", personData.get("name"));
		//工号
		personModel.set("empnumber", personData.get("number"));
		//头像
		personModel.set("headsculpture", "");
		//企业
		long enterpriseId = getDataMapId(empEntrelData, "enterprise");
		personModel.set("enterprise", enterpriseId);
		//劳动日期（开始日期）
		String startDateStr = (String) ermanFiledata.get("startdate");
		Date startDate = getDateFromStr(startDateStr);
		personModel.set("laborstartdate", startDate);
		//用工类型
		long laborreltypeId = getDataMapId(empEntrelData, "laborreltype");
		personModel.set("laborreltype", laborreltypeId);
		//集团工龄(开始日期)
		personModel.set("cmpstartdate", startDate);
		//任职工龄(开始日期)
		personModel.set("posstartdate", startDate);
		//岗位族
		long postypeId = getDataMapId(empPosOrgReLData, "postype");
		personModel.set("postype", postypeId);
		//主任职否
		personModel.set("isprimary", empPosOrgReLData.get("isprimary"));
		//职位、行政组织、公司
		Map<String, Object> positionData = (Map<String, Object>) empPosOrgReLData.get("position");
		String positionNo = (String) positionData.get("number");
		// The position is looked up by its number, and company and admin org are read through the
		// position record rather than from the row, so they always agree with the position.
		DynamicObject positionDy = HRInitPersonImportUtil.positionServiceHelper.queryOriginalOne("id,adminorg.id,adminorg.company.id", new QFilter("number", "=", positionNo));
		long positionId = positionDy.getLong("id");
		long adminorgId = positionDy.getLong("adminorg.id");
		long companyId = positionDy.getLong("adminorg.company.id");
		personModel.set("company", companyId);
		personModel.set("adminorg", adminorgId);
		personModel.set("position", positionId);

		// Stored under the entity's own name so that the service can tell the groups apart.
		DynamicObject[] personModels = new DynamicObject[]{personModel};
		map.put("hers_personmodel", personModels);
	}

	/**
	 * 初始化个人信息
	 *
	 * @param personId
	 * @param eventId
	 * @param rowData
	 * @param map
	 */
	private void initPerInfo(long personId, long eventId, Map<String, Object> rowData,
							 Map<String, DynamicObject[]> map) {

		HRBaseServiceHelper perInfoHis = new HRBaseServiceHelper("hers_perinfoinithis");
		DynamicObject perInfoDy = perInfoHis.generateEmptyDynamicObject();

		// getDataMap is a plain lookup, so these two lines behave exactly like the direct
		// rowData.get used for hers_empposorgrel.
		Map<String, Object> ermanFiledata = getDataMap(rowData, "hers_ermanfile");
		Map<String, Object> empEntrelData = getDataMap(rowData, "hers_empentrel");
		Map<String, Object> empPosOrgReLData = (Map<String, Object>) rowData.get("hers_empposorgrel");

		// initSystemModel fills the event id, creation time and begin date on the same object and
		// returns it.
		perInfoDy = initSystemModel(eventId, rowData, perInfoDy);

		//人员
		perInfoDy.set("person", personId);
		//业务组织
		long orgId = getDataMapId(ermanFiledata, "org");
		// The business organization is resolved from the row's "org" reference and stored in the
		// hrbu field.
		perInfoDy.set("hrbu", orgId);
		//所属行政组织
		long affiliateAdminorgId = getDataMapId(ermanFiledata, "affiliateadminorg");
		perInfoDy.set("affiliateadminorg", affiliateAdminorgId);
		//人员组：查询结果不使用，固定取1010
		getDataMapId(ermanFiledata, "empgroup");
		perInfoDy.set("empgroup", 1010L);
		//劳动关系类型
		long alaborreltypeId = getDataMapId(empEntrelData, "laborreltype");
		perInfoDy.set("alaborreltype", alaborreltypeId);
		//入职类型
		long postypeId = getDataMapId(empPosOrgReLData, "postype");
		// The entry type is derived from the position type id, not read from the row. For example,
		// postype id 1040 gives onbrdtype 1020, while an unmatched id, including 0 for a missing
		// postype, logs an error and stores 0.
		long onbrdtypeId = getOnbrdTypeByPosType(postypeId);
		perInfoDy.set("onbrdtype", onbrdtypeId);
		//生效日期
		String startDateStr = (String) ermanFiledata.get("startdate");
		Date startDate = getDateFromStr(startDateStr);
		// effectdate uses the same startdate that initSystemModel placed in bsed.
		perInfoDy.set("effectdate", startDate);
		//所属国家
		long dependencyId = getDataMapId(ermanFiledata, "dependency");
		perInfoDy.set("dependency", dependencyId);
		//所属国家类型
		long dependencytypeId = getDataMapId(ermanFiledata, "dependencytype");
		perInfoDy.set("dependencytype", dependencytypeId);

		DynamicObject[] perInfoDys = new DynamicObject[]{perInfoDy};
		map.put("hers_perinfoinithis", perInfoDys);

	}

	/**
	 * 初始化任职经历
	 *
	 * @param personId
	 * @param eventId
	 * @param rowData
	 * @param map
	 */
	private void initEmpPosOrgRel(long personId, long eventId, Map<String, Object> rowData,
								  Map<String, DynamicObject[]> map) {
		HRBaseServiceHelper empPosOrgRelHis = new HRBaseServiceHelper("hers_empposorgrelhis");
		DynamicObject empPosOrgRelDy = empPosOrgRelHis.generateEmptyDynamicObject();

		Map<String, Object> empPosOrgReLData = (Map<String, Object>) rowData.get("hers_empposorgrel");

		empPosOrgRelDy = initSystemModel(eventId, rowData, empPosOrgRelDy);
		//人员
		empPosOrgRelDy.set("person", personId);

		//职位、行政组织、公司
		Map<String, Object> positionData = (Map<String, Object>) empPosOrgReLData.get("position");
		String positionNo = (String) positionData.get("number");

		// This repeats the position query made in initPersonModel, so both records receive the
		// same position, admin org and company ids.
		DynamicObject positionDy = HRInitPersonImportUtil.positionServiceHelper.queryOriginalOne("id,adminorg.id,adminorg.company.id", new QFilter("number", "=", positionNo));
		long positionId = positionDy.getLong("id");
		long adminorgId = positionDy.getLong("adminorg.id");
		long companyId = positionDy.getLong("adminorg.company.id");
		empPosOrgRelDy.set("company", companyId);
		empPosOrgRelDy.set("adminorg", adminorgId);
		empPosOrgRelDy.set("position", positionId);
		//职务
		long jobId = getDataMapId(empPosOrgReLData, "job");
		// Job, position type and workplace are each resolved separately through getDataMapId, and
		// each falls back to 0 when absent.
		empPosOrgRelDy.set("job", jobId);

		//主任职
		empPosOrgRelDy.set("isprimary", empPosOrgReLData.get("isprimary"));

		//岗位族
		long postypeId = getDataMapId(empPosOrgReLData, "postype");
		empPosOrgRelDy.set("postype", postypeId);

		//工作地点
		long workplaceId = getDataMapId(empPosOrgReLData, "workplace");
		empPosOrgRelDy.set("workplace", workplaceId);

		DynamicObject[] empPosOrgRelDys = new DynamicObject[]{empPosOrgRelDy};
		map.put("hers_empposorgrelhis", empPosOrgRelDys);
	}

	/**
	 * 初始化员工组织关系
	 *
	 * @param personId
	 * @param eventId
	 * @param rowData
	 * @param map
	 */
	private void initEmpPosOrgRelAll(long personId, long eventId, Map<String, Object> rowData,
									 Map<String, DynamicObject[]> map) {
		HRBaseServiceHelper empPosOrgRelAllHis = new HRBaseServiceHelper("hers_emporgrelallhis");
		DynamicObject empPosOrgRelAllDy = empPosOrgRelAllHis.generateEmptyDynamicObject();

		// Despite the variable name, these fields are read from the hers_empposorgrel group; the
		// start date comes from hers_ermanfile.
		Map<String, Object> empPosOrgReLAllData = (Map<String, Object>) rowData.get("hers_empposorgrel");
		Map<String, Object> ermanFiledata = getDataMap(rowData, "hers_ermanfile");

		empPosOrgRelAllDy = initSystemModel(eventId, rowData, empPosOrgRelAllDy);

		//人员
		empPosOrgRelAllDy.set("person", personId);

		//主任职
		empPosOrgRelAllDy.set("isprimary", empPosOrgReLAllData.get("isprimary"));

		//工作地点
		long workplaceId = getDataMapId(empPosOrgReLAllData, "workplace");
		empPosOrgRelAllDy.set("workplace", workplaceId);

		//开始日期
		String startDateStr = (String) ermanFiledata.get("startdate");
		Date startDate = getDateFromStr(startDateStr);
		empPosOrgRelAllDy.set("startdate", startDate);

		//结束日期
		Date endDate = null;
		try {
			endDate = HRDateTimeUtils.parseDate("2199-12-31");
		} catch (ParseException e) {
			logger.error("", e);
		}
		empPosOrgRelAllDy.set("enddate", endDate);
		//系统结束日期
		empPosOrgRelAllDy.set("sysenddate", endDate);

		DynamicObject[] empPosOrgRelAllDys = new DynamicObject[]{empPosOrgRelAllDy};
		map.put("hers_emporgrelallhis", empPosOrgRelAllDys);
	}

	/**
	 * 初始化任职信息
	 *
	 * @param personId
	 * @param eventId
	 * @param rowData
	 * @param map
	 */
	private void initProfessionInfo(long personId, long eventId, Map<String, Object> rowData,
									Map<String, DynamicObject[]> map) {
		HRBaseServiceHelper empEntrelHis = new HRBaseServiceHelper("hers_empentrelhis");
		DynamicObject professionInfoDy = empEntrelHis.generateEmptyDynamicObject();

		Map<String, Object> empEntrelData = (Map<String, Object>) rowData.get("hers_empentrel");
		Map<String, Object> ermanFiledata = (Map<String, Object>) rowData.get("hers_ermanfile");

		professionInfoDy = initSystemModel(eventId, rowData, professionInfoDy);
		//人员
		professionInfoDy.set("person", personId);

		//员工号
		Map<String, Object> personData = (Map<String, Object>) ermanFiledata.get("person");
		// The employee number is taken from the person map in hers_ermanfile, the same value that
		// genPersonId checked for duplicates.
		professionInfoDy.set("empnumber", personData.get("number"));

		//劳动关系类型
		long laborreltypeId = getDataMapId(empEntrelData, "laborreltype");
		professionInfoDy.set("laborreltype", laborreltypeId);

		//劳动关系状态
		long laborrelstatusId = getDataMapId(empEntrelData, "laborrelstatus");
		professionInfoDy.set("laborrelstatus", laborrelstatusId);

		//试用期
		professionInfoDy.set("probation", empEntrelData.get("probation"));

		//试用期单位
		professionInfoDy.set("probationunit", empEntrelData.get("probationunit"));

		//开始日期
		Date startdate = getDateFromStr((String) empEntrelData.get("startdate"));
		professionInfoDy.set("startdate", startdate);

		//预转正日期(转正日期)
		String preregulardateStr = (String) empEntrelData.get("preregulardate");
		// Both transition dates are optional: a blank string leaves the field unset instead of
		// setting it to null, and only a non-blank string is parsed.
		if (!HRStringUtils.isEmpty(preregulardateStr)) {
			Date preregulardate = getDateFromStr(preregulardateStr);
			professionInfoDy.set("preregulardate", preregulardate);
		}

		//预计转正日期
		String regulardateStr = (String) empEntrelData.get("regulardate");
		if (!HRStringUtils.isEmpty(regulardateStr)) {
			Date regulardate = getDateFromStr(regulardateStr);
			professionInfoDy.set("regulardate", regulardate);
		}

		//是否试用期
		professionInfoDy.set("isprobation", empEntrelData.get("isprobation"));

		DynamicObject[] professionInfoDys = new DynamicObject[]{professionInfoDy};
		map.put("hers_empentrelhis", professionInfoDys);
	}

	private void initPerTsProp(long personId, long eventId, Map<String, Object> rowData,
							   Map<String, DynamicObject[]> map) {
		HRBaseServiceHelper perTsPropHis = new HRBaseServiceHelper("hers_pertsprophis");
		DynamicObject perTsPropDy = perTsPropHis.generateEmptyDynamicObject();

		// Each of the three status references resolves to 0 when it is absent from the row.
		Map<String, Object> perTsPropData = (Map<String, Object>) rowData.get("hers_pertsprop");

		perTsPropDy = initSystemModel(eventId, rowData, perTsPropDy);
		//人员
		perTsPropDy.set("person", personId);

		//婚姻状况
		long marriagestatusId = getDataMapId(perTsPropData, "marriagestatus");
		perTsPropDy.set("marriagestatus", marriagestatusId);

		//生育状况
		long procreatstatusId = getDataMapId(perTsPropData, "procreatstatus");
		perTsPropDy.set("procreatstatus", procreatstatusId);

		//健康状况
		long healthstatusId = getDataMapId(perTsPropData, "healthstatus");
		perTsPropDy.set("healthstatus", healthstatusId);

		DynamicObject[] perTsPropDys = new DynamicObject[]{perTsPropDy};
		map.put("hers_pertsprophis", perTsPropDys);
	}

	private void initPerNonTsProp(long personId, long eventId, Map<String, Object> rowData,
								  Map<String, DynamicObject[]> map) {
		HRBaseServiceHelper perNonTsPropHis = new HRBaseServiceHelper("hers_pernontsprophis");
		DynamicObject perNonTsPropDy = perNonTsPropHis.generateEmptyDynamicObject();

		Map<String, Object> perNonTsPropData = (Map<String, Object>) rowData.get("hers_pernontsprop");

		perNonTsPropDy = initSystemModel(eventId, rowData, perNonTsPropDy);
		//人员
		perNonTsPropDy.set("person", personId);

		//开始参加工作日期
		String beginservicedateStr = (String) perNonTsPropData.get("beginservicedate");
		// Both dates go through getDateFromStr, so a blank value stores null while malformed text
		// rejects the row.
		Date beginservicedate = getDateFromStr(beginservicedateStr);
		perNonTsPropDy.set("beginservicedate", beginservicedate);

		//出生日期
		String birthdayStr = (String) perNonTsPropData.get("birthday");
		Date birthday = getDateFromStr(birthdayStr);
		perNonTsPropDy.set("birthday", birthday);

		//性别
		perNonTsPropDy.set("gender", perNonTsPropData.get("gender"));

		//国籍/地区
		long nationalityId = getDataMapId(perNonTsPropData, "nationality");
		perNonTsPropDy.set("nationality", nationalityId);

		DynamicObject[] perNonTsPropDys = new DynamicObject[]{perNonTsPropDy};
		map.put("hers_pernontsprophis", perNonTsPropDys);
	}

	private void initPerCre(long personId, long eventId, Map<String, Object> rowData,
							Map<String, DynamicObject[]> map) {
		HRBaseServiceHelper perCreHis = new HRBaseServiceHelper("hers_percrehis");
		DynamicObject perCreDy = perCreHis.generateEmptyDynamicObject();

		Map<String, Object> percreData = (Map<String, Object>) rowData.get("hers_percre");
		Map<String, Object> ermanFiledata = (Map<String, Object>) rowData.get("hers_ermanfile");

		perCreDy = initSystemModel(eventId, rowData, perCreDy);
		//人员
		perCreDy.set("person", personId);

		//证件号码
		String number = (String) percreData.get("number");
		perCreDy.set("number", number);

		//证件姓名
		Map<String, Object> personData = (Map<String, Object>) ermanFiledata.get("person");
		// The credential name is the person's name from hers_ermanfile, not a separate column.
		String percardname = (String) personData.get("name");
		perCreDy.set("percardname", percardname);

		//证件类型
		long credentialstypeId = getDataMapId(percreData, "credentialstype");
		perCreDy.set("credentialstype", credentialstypeId);

		//本国标识
		perCreDy.set("ismajor", true);

		DynamicObject[] perCreDys = new DynamicObject[]{perCreDy};
		map.put("hers_percrehis", perCreDys);

	}

	private void initPerContact(long personId, long eventId, Map<String, Object> rowData,
								Map<String, DynamicObject[]> map) {
		HRBaseServiceHelper perContactHis = new HRBaseServiceHelper("hers_percontacthis");
		DynamicObject perContactDy = perContactHis.generateEmptyDynamicObject();

		Map<String, Object> percontactData = (Map<String, Object>) rowData.get("hers_percontact");

		perContactDy = initSystemModel(eventId, rowData, perContactDy);
		//人员
		perContactDy.set("person", personId);

		//手机号
		perContactDy.set("phone", (String) percontactData.get("phone"));

		DynamicObject[] perContactDys = new DynamicObject[]{perContactDy};
		map.put("hers_percontacthis", perContactDys);

	}

	/**
	 * 初始化职称信息
	 *
	 * @param personId
	 * @param eventId
	 * @param rowData
	 * @param map
	 */
	private void initPerProTitle(long personId, long eventId, Map<String, Object> rowData,
								 Map<String, DynamicObject[]> map) {
		HRBaseServiceHelper perProTitleHis = new HRBaseServiceHelper("hers_perprotitlehis");
		DynamicObject perProTitleDy = perProTitleHis.generateEmptyDynamicObject();

		Map<String, Object> perProTitleData = (Map<String, Object>) rowData.get("hers_perprotitle");

		perProTitleDy = initSystemModel(eventId, rowData, perProTitleDy);
		//人员
		perProTitleDy.set("person", personId);

		//现任职称
		long professionalId = getDataMapId(perProTitleData, "professional");
		perProTitleDy.set("professional", professionalId);

		//当前职称级别
		long prolevelId = getDataMapId(perProTitleData, "prolevel");
		perProTitleDy.set("prolevel", prolevelId);

		DynamicObject[] perProTitleDys = new DynamicObject[]{perProTitleDy};
		map.put("hers_perprotitlehis", perProTitleDys);
	}

	/**
	 * 初始化教育经历
	 *
	 * @param personId
	 * @param eventId
	 * @param rowData
	 * @param map
	 */
	private void initPerEduExp(long personId, long eventId, Map<String, Object> rowData,
							   Map<String, DynamicObject[]> map) {
		HRBaseServiceHelper perEduExpHis = new HRBaseServiceHelper("hers_pereduexphis");
		DynamicObject perEduExpDy = perEduExpHis.generateEmptyDynamicObject();

		Map<String, Object> perEduExpData = (Map<String, Object>) rowData.get("hers_pereduexp");

		perEduExpDy = initSystemModel(eventId, rowData, perEduExpDy);
		//人员
		perEduExpDy.set("person", personId);

		//教育经历类型
		long edunatureId = getDataMapId(perEduExpData, "edunature");
		perEduExpDy.set("edunature", edunatureId);
		//是否最高学历
		perEduExpDy.set("ishighestdegree", true);
		//入学日期
		Date admissiondate = getDateFromStr((String) perEduExpData.get("admissiondate"));
		perEduExpDy.set("admissiondate", admissiondate);
		//毕业日期
		Date gradutiondate = getDateFromStr((String) perEduExpData.get("gradutiondate"));
		perEduExpDy.set("gradutiondate", gradutiondate);
		//毕业院校
		perEduExpDy.set("graduateschool", perEduExpData.get("graduateschool"));
		//所学专业
		perEduExpDy.set("major", perEduExpData.get("major"));
		//学历
		long educationId = getDataMapId(perEduExpData, "education");
		perEduExpDy.set("education", educationId);
		//学位
		long degreeId = getDataMapId(perEduExpData, "degree");
		perEduExpDy.set("degree", degreeId);
		//学制
		Double schoolSystem = (Double) perEduExpData.get("schoolsystem");
		if (schoolSystem != null) {
			perEduExpDy.set("schoolsystem", schoolSystem);
		}

		DynamicObject[] perEduExpDys = new DynamicObject[]{perEduExpDy};
		map.put("hers_pereduexphis", perEduExpDys);
	}

	/**
	 * 初始化政治面貌及户口信息
	 *
	 * @param personId
	 * @param eventId
	 * @param rowData
	 * @param map
	 */
	private void initPerRegion(long personId, long eventId, Map<String, Object> rowData, Map<String, DynamicObject[]> map) {
		HRBaseServiceHelper perRegionHis = new HRBaseServiceHelper("hers_perregionhis");
		DynamicObject perRegionDy = perRegionHis.generateEmptyDynamicObject();

		Map<String, Object> perRegionData = (Map<String, Object>) rowData.get("hers_perregion");

		perRegionDy = initSystemModel(eventId, rowData, perRegionDy);
		//人员
		perRegionDy.set("person", personId);

		//政治面貌
		long politicalstatusId = getDataMapId(perRegionData, "politicalstatus");
		perRegionDy.set("politicalstatus", politicalstatusId);

		//户口性质
		perRegionDy.set("regresidence",  perRegionData.get("regresidence"));
		//户口所在地
		perRegionDy.set("nativeplace",  perRegionData.get("nativeplace"));


		DynamicObject[] perRegionDys = new DynamicObject[]{perRegionDy};
		map.put("hers_perregionhis", perRegionDys);
	}

	/**
	 * 初始化eventId
	 *
	 * @return
	 */
	private long genEventId() {
		// Creates and saves the event record that every group shares, and returns its database id.
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_perinitopevent");
		DynamicObject eventDy = serviceHelper.generateEmptyDynamicObject();
		eventDy.set("sourceapp", "hers");
		eventDy.set("sourceentity", "hers_perinfoinithis");
		// sourcebo receives a newly generated id from the hers_perinfoinithis id sequence, and
		// sourceentity names that same entity.
		long fid = ORM.create().genLongId("hers_perinfoinithis");
		eventDy.set("sourcebo", fid);
		eventDy.set("eventcls", "1");
		eventDy.set("operatetype", "2");
		eventDy.set("status", "1");
		// Fills the standard creator and modifier fields before the save.
		HRBaseUtils.setCreateField(eventDy);
		HRBaseUtils.setModifyField(eventDy);

		// saveOne returns the stored object, whose id becomes the event id for all groups of this
		// row.
		DynamicObject saveEventDy = (DynamicObject) serviceHelper.saveOne(eventDy);
		return saveEventDy.getLong("id");
	}

	/**
	 * 初始化人员ID
	 *
	 * @param rowdata
	 * @return
	 */
	private long genPersonId(Map<String, Object> rowdata) throws Exception {
		// Rejects a row whose employee number already exists, then reuses the matching user id if
		// there is one; otherwise it generates a new id.
		long personId = 0L;
		Map<String, Object> ermanFileData = (Map<String, Object>) rowdata.get("hers_ermanfile");
		Map<String, Object> personData = (Map<String, Object>) ermanFileData.get("person");
		String personNo = (String) personData.get("number");

		//员工工号: 不能重复！
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_person");
		QFilter filter = new QFilter("number", "=", personNo);
		QFilter[] filterArray = new QFilter[]{filter};
		DynamicObject[] dys = hrBaseServiceHelper.query("id", filterArray);
		// Any existing hers_person with the same number rejects the row before anything is saved.
		if (dys.length > 0) {
			throw new Exception("员工编号重复！");
		}

		//personID生成方法： 先按工号查询user表，有的话用该用户的id，
		// 没有的话生成一个新ID。

		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_user");
		// Reusing the user id makes the person share its id with a bos_user that has the same
		// number. For example, if number E001 belongs to user 123, the person id is 123.
		DynamicObject dy = serviceHelper.queryOriginalOne("id", new QFilter("number", "=", personNo));
		if (dy != null) {
			personId = dy.getLong("id");
		}

		// 0 means either no matching user was found or the user's id read as 0; in both cases a
		// new id is drawn from the bos_user sequence.
		if (personId == 0L) {
			personId = ORM.create().genLongId("bos_user");
		}
		return personId;
	}

	//设置公共字段：事务id、创建时间、开始日期
	private DynamicObject initSystemModel(long eventId, Map<String, Object> rowData, DynamicObject dy) {
		Map<String, Object> ermanFiledata = (Map<String, Object>) rowData.get("hers_ermanfile");
		// The event id is stored under "ce" here, while initPersonModel uses "event" for its own
		// record.
		dy.set("ce", eventId);
		// 创建时间
		dy.set("cedt", new Date());
		// 开始日期
		Date posstartdate;
		String posstartdateStr = (String) ermanFiledata.get("startdate");
		posstartdate = getDateFromStr(posstartdateStr);
		dy.set("bsed", posstartdate);
		return dy;
	}

	/**
	 * A blank date string returns null and the field is stored empty. A non-blank date that fails
	 * to parse is logged and rejects the row.
	 */
	private Date getDateFromStr(String dateStr) {
		// The parse error is logged even when the input is blank. Text such as "abc" throws
		// KDBizException, and that exception carries the raw string in its message.
		Date posstartdate = null;
		try {
			posstartdate = HRDateTimeUtils.parseDate(dateStr);
		} catch (ParseException e) {
			logger.error("getDateFromStr error", e);
			if (!HRStringUtils.isEmpty(dateStr)) {
				throw new KDBizException("日期格式错误：" + dateStr);
			}
		}
		return posstartdate;
	}

	private Map<String, Object> getDataMap(Map<String, Object> rowData, String entityId) {
		return (Map<String, Object>) rowData.get(entityId);
	}

	/**
	 * Returns "" when the reference sub-map is absent; otherwise it returns whatever is stored
	 * under "number".
	 */
	private String getDataMapNo(Map<String, Object> dataMap, String keyId) {
		Map<String, Object> map = (Map<String, Object>) dataMap.get(keyId);
		return map == null ? "" : (String) map.get("number");
	}

	/**
	 * Turns a reference's number into a database id, routing each key to its own lookup helper. A
	 * blank number returns 0 without querying.
	 */
	private long getDataMapId(Map<String, Object> dataMap, String keyId) {
		String dataNnmber = getDataMapNo(dataMap, keyId);
		DynamicObject dy = new DynamicObject();
		long dataMapId = 0L;
		if (HRStringUtils.equals("", dataNnmber)) {
			return dataMapId;
		}
		// Every lookup matches on the number field, so numbers must be unique within each
		// referenced entity for the result to be meaningful.
		QFilter filter = new QFilter("number", "=", dataNnmber);
		switch (keyId) {
			case "affiliateadminorg":
				//获取行政组织id
				dy = HRInitPersonImportUtil.adminorgServiceHelper.queryOriginalOne("id", filter);
				break;
			case "empgroup":
				//获取人员组id
				dy = HRInitPersonImportUtil.empgroupServiceHelper.queryOriginalOne("id", filter);
				break;
			case "laborreltype":
				//获取用工类型id
				dy = HRInitPersonImportUtil.laborreltypeServiceHelper.queryOriginalOne("id", filter);
				break;
			case "dependency":
				//所属国家id
				dy = HRInitPersonImportUtil.countryServiceHelper.queryOriginalOne("id", filter);
				break;
			case "dependencytype":
				//所属国家类型id
				dy = HRInitPersonImportUtil.depcytypeServiceHelper.queryOriginalOne("id", filter);
				break;
			case "org":
				//业务组织id
				dy = HRInitPersonImportUtil.orgServiceHelper.queryOriginalOne("id", filter);
				break;
			case "job":
				//职务id
				dy = HRInitPersonImportUtil.jobServiceHelper.queryOriginalOne("id", filter);
				break;
			case "postype":
				//岗位族id
				dy = HRInitPersonImportUtil.postypeServiceHelper.queryOriginalOne("id", filter);
				break;
			case "workplace":
				//工作地点id
				dy = HRInitPersonImportUtil.admindivisionServiceHelper.queryOriginalOne("id", filter);
				break;
			case "laborrelstatus":
				//劳动关系状态id
				dy = HRInitPersonImportUtil.laborrelstatusServiceHelper.queryOriginalOne("id", filter);
				break;
			case "credentialstype":
				//证件类型id
				dy = HRInitPersonImportUtil.credentialstypeServiceHelper.queryOriginalOne("id", filter);
				break;
			case "procreatstatus":
				//生育状态id
				dy = HRInitPersonImportUtil.procreatstatusServiceHelper.queryOriginalOne("id", filter);
				break;
			case "marriagestatus":
				//婚姻状况id
				dy = HRInitPersonImportUtil.marriagestatusServiceHelper.queryOriginalOne("id", filter);
				break;
			case "healthstatus":
				//健康状况id
				dy = HRInitPersonImportUtil.healthstatusServiceHelper.queryOriginalOne("id", filter);
				break;
			case "professional":
				//现任职称
				dy = HRInitPersonImportUtil.protitleServiceHelper.queryOriginalOne("id", filter);
				break;
			case "prolevel":
				//当前职称级别id
				dy = HRInitPersonImportUtil.protitlelevelServiceHelper.queryOriginalOne("id", filter);
				break;
			case "politicalstatus":
				//政治面貌f7
				dy = HRInitPersonImportUtil.politicalstatusServiceHelper.queryOriginalOne("id", filter);
				break;
			case "edunature":
				//教育经历类型id
				dy = HRInitPersonImportUtil.diplomatypeServiceHelper.queryOriginalOne("id", filter);
				break;
			case "education":
				//学历id
				dy = HRInitPersonImportUtil.diplomaServiceHelper.queryOriginalOne("id", filter);
				break;
			case "degree":
				//学位id
				dy = HRInitPersonImportUtil.degreeServiceHelper.queryOriginalOne("id", filter);
				break;
			case "enterprise":
				//企业id
				dy = HRInitPersonImportUtil.enterpriseServiceHelper.queryOriginalOne("id", filter);
				break;
			case "nationality":
				//国籍/地区id
				dy = HRInitPersonImportUtil.nationalityServiceHelper.queryOriginalOne("id", filter);
				break;
		}
		// A lookup that finds nothing leaves dy null and returns 0. For example, a postype number
		// not found in the database gives 0, which getOnbrdTypeByPosType then maps to 0.
		if (dy != null) {
			dataMapId = dy.getLong("id");
		}
		return dataMapId;
	}

	/**
	 * 由入职类型获取岗位族
	 * 1010(员工）-》1010 正式
	 * 1020（外包员工）-》1040 外包
	 * 1030（劳务派遣） -》1050 派遣
	 *
	 * @param onbrdType 入职类型
	 * @return posType 岗位族
	 */
	private Long getPosTypeByOnbrdType(Long onbrdType) {

		// equals compares Long values, so an input of 1020L returns 1040L. Any value outside the
		// three listed ones logs an error and returns 0.
		Long posType = 0L;
		// 正式
		if (onbrdType.equals(1010L)) {
			posType = 1010L;
		// 外包
		} else if (onbrdType.equals(1020L)) {
			posType = 1040L;
		// 劳务派遣
		} else if (onbrdType.equals(1030L)) {
			posType = 1050L;
		}else {
			logger.error("入职类型未匹配到相应的任职类型");
		}
		return posType;
	}

	/**
	 * 由岗位族获取入职类型
	 * 1010 (核心员工)-》1010(员工）
	 * 1050 （派遣专员）-》1030（劳务派遣）
	 * 1040 (外包专员) -》 1020（外包员工）
	 *
	 * @param posType 岗位族
	 * @return onbrdType 入职类型
	 */
	private Long getOnbrdTypeByPosType(Long posType) {
		// Called with a primitive long that is autoboxed, so the equals checks compare values. Any
		// id other than the three listed ones, including 0 from a failed lookup, logs an error and
		// returns 0.
		Long onbrdType = 0L;
		// 核心员工
		if (posType.equals(1010L)) {
			onbrdType = 1010L;
			// 外包
		} else if (posType.equals(1040L)) {
			onbrdType = 1020L;
			// 劳务派遣
		} else if (posType.equals(1050L)) {
			onbrdType = 1030L;
		} else {
			logger.error("任职类型未匹配到相应的入职类型");
		}
		return onbrdType;
	}



}

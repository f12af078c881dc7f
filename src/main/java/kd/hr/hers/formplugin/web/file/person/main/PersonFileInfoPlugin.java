/*
 * Fills a person's pre-archive header card and handles two user actions on it. After data binding,
 * setPersonInfo loads basic data by the assignment id and asks a remote service for up to two
 * superiors. It then fills labels, images, the file status and a recent-change tip, and finally
 * the page is forced into view status. Clicking the document label checks a permission and opens
 * the preview form in a new tab, reading the "title" and "caption" page-cache entries that
 * setPersonInfo writes only when basic data was found. Uploading a head image writes the new URL
 * to four person tables in one new transaction.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;
import kd.hr.hers.business.file.servicehelper.ERManFileServiceHelper;
import kd.hr.hers.business.file.servicehelper.EmPFileChangedServiceHelper;
import kd.hr.hers.business.service.HersPermissionServiceHelper;

/**
 * 人员预档案信息
 */
public class PersonFileInfoPlugin extends HRDynamicFormBasePlugin implements UploadListener {

	/**
	 * Used only to log a failed head-image save.
	 */
	private static final Log logger = LogFactory.getLog(PersonFileInfoPlugin.class);

	/**
	 * Hidden at the start of statusShow and shown again only when a recent modification date
	 * exists.
	 */
	private static final String KEY_TIPPANEL = "tippanel";

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setPersonInfo();
		statusShow();

		// 设置为查看状态
		setlabelView();
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners("viewdoclbl");

		Image headImg = (Image) this.getControl("personimageap");
		headImg.addUploadListener(this);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		if (evt.getSource() instanceof Label) {
			Label label = (Label) evt.getSource();
			switch (label.getKey()) {
				case "viewdoclbl":
					this.checkFilePreviewPerm();
					openPreDoc();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 将页面设置为查看状态
	 */
	private void setlabelView() {
		getView().setStatus(OperationStatus.VIEW);
	}

	/**
	 * Asks the permission helper about the preview form and the given permission item. A false
	 * answer ends the click with a KDBizException carrying the standard no-permission message.
	 */
	private void checkFilePreviewPerm() {
		boolean hasPerm = HersPermissionServiceHelper.hasPermission("hers_empfilepreview", "47150e89000000ac");
		if (!hasPerm) {
			throw new KDBizException(HRBaseUtils.getNoPermMsg());
		}
	}

	/**
	 * The person id comes from currentObjectPKId, and empposrel and customvariables are passed on
	 * unchanged. Title and caption come from the page cache, so they stay empty if setPersonInfo
	 * found no basic data.
	 */
	private void openPreDoc() {
		IFormView view = this.getView();
		Long personId = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("currentObjectPKId"));
		ERFileIntegrityHelper erFileIntegrityHelper = ERFileIntegrityFactory.getERFileIntegrityHelper();
		Map<String, Object> integrityInfo = erFileIntegrityHelper.getIntegrityInfo(personId, "future");
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("hers_empfilepreview");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setCustomParam("currentObjectPKId", String.valueOf(personId));
		// Entity type 1080 is sent here as a string and used below as a long for the icon map, so
		// both values must agree.
		showParameter.setCustomParam("hbss_entitytype_id", "1080");
		showParameter.setCustomParam("person", personId);
		showParameter.setCustomParam("integrityinfo", integrityInfo);
		Map<String, String> itemIconMap = getChangeAttachItemIconMap(1080L, personId);
		showParameter.setCustomParam("pageIcons", itemIconMap);
		showParameter.setCustomParam("empposrel", view.getFormShowParameter().getCustomParam("empposrel"));
		showParameter.setCustomParam("customvariables", view.getFormShowParameter().getCustomParam("customvariables"));
		//增加过滤字段
		Map<String, String> pkFilter = getAttachPKFilter();
		showParameter.setCustomParam("customPKFilter", pkFilter);
		String title = this.getPageCache().get("title");
		showParameter.setCaption(title);
		String caption = this.getPageCache().get("caption");
		showParameter.setCustomParam("caption", caption);
		view.showForm(showParameter);
	}

	private Map<String, String> getAttachPKFilter() {
		Map<String, String> pkFilter = new HashMap<>();
		String perSerLenFilter = getPerSerLenFilter();
		pkFilter.put("hers_perservicelenhis_rp", perSerLenFilter);
		return pkFilter;
	}

	/**
	 * Keeps only rows with datastatus "1". The filter is serialized so it can travel as a plain
	 * string custom parameter.
	 */
	private String getPerSerLenFilter() {
		QFilter filter = new QFilter("datastatus", "=", "1");
		return filter.toSerializedString();
	}

	private Map<String, String> getChangeAttachItemIconMap(long entityTypeId, long personId) {
		return EmPFileChangedServiceHelper.getChangeAttachItemIconMap(entityTypeId, personId);
	}

	/**
	 * 查询数据，显示人员信息
	 */
	public void setPersonInfo() {
		Object personObject = this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
		long personId = 0;
		if (personObject != null) {
			personId = Long.parseLong(personObject.toString());
		}
		Object emppos = this.getView().getFormShowParameter().getCustomParam("empposrel");
		long empposId = 0;
		if (null != emppos) {
			empposId = Long.parseLong(emppos.toString());
		}
		//人员基本信息
		Map<String, Object> map = HersDataFactory.getPersonDataInstance().queryPersonBasicInfo(empposId);
		if (map != null) {
			String personName = (String) map.get("PERSONNAME");
			this.getPageCache().put("title", ResManager.loadKDString("人员预档案 - ", "PersonFileInfoPlugin_0", "hr-hers-formplugin", new Object[0]) + personName);
			this.getPageCache().put("caption", ResManager.loadKDString("预档案信息 - ", "PersonFileInfoPlugin_1", "hr-hers-formplugin", new Object[0]) + personName);
			String personGender = (String) map.get("PERSONGENDER");
			String positionName = (String) map.get("POSITIONNAME");
			String jobName = (String) map.get("JOBNAME");
			String adminOrgName = (String) map.get("ADMINORGNAME");
			String labortypeName = (String) map.get("LABORTYPENAME");
			String constelName = (String) map.get("CONSTELNAME");
			BigDecimal serviceLength = (BigDecimal) map.get("SERVICELENGTH");
			String empNumber = (String) map.get("PERSONNUM");
			String personHeadImage = (String) map.get("PERSONHEADIMAGE");

			// 根据当前人员(id)和任职(id)，获取行政汇报关系上的上级
			Map<Long, List<Long>> superiorIds = (Map<Long, List<Long>>) HRMServiceHelper.invokeBizService("hrmp", "hbss",
					"IHBSSService", "getSuperiorByAdministrativeReport", new Object[]{personId, null, empposId});

			// Starts empty so the size check below simply skips the superior query when the
			// service returns nothing.
			List<Long> supIdList = new ArrayList<>();
			// 前台展示的上级姓名、头像
			String superiorName1 = "";
			String superiorHeadImage1 = "";
			String superiorName2 = "";
			String superiorHeadImage2 = "";

			if (superiorIds != null && !superiorIds.isEmpty()) {
				Set<Map.Entry<Long, List<Long>>> entries = superiorIds.entrySet();
				Map.Entry<Long, List<Long>> next = entries.iterator().next();
				supIdList = next.getValue();
			}

			if (supIdList != null && !supIdList.isEmpty()) {
				List<Long> supIds = new ArrayList<>();
				// subList keeps only the first two ids, for example [a, b, c] becomes [a, b]; a
				// single id is used as is.
				if (supIdList.size() > 1) {
					// 只取第1和第2条数据
					supIds = supIdList.subList(0, 2);
				} else {
					supIds = supIdList;
				}

				QFilter idFilter = new QFilter("id", "in", supIds);
				// The two display slots follow the order of the returned rows, not the order of
				// supIds.
				DynamicObject[] supPersons = new HRBaseServiceHelper("hers_person").queryOriginalArray("name,headsculpture", new QFilter[]{idFilter});
				if (supPersons != null && supPersons.length != 0) {
					superiorName1 = supPersons[0].getString("name");
					superiorHeadImage1 = supPersons[0].getString("headsculpture");
				}

				if (supPersons != null && supPersons.length > 1) {
					superiorName2 = supPersons[1].getString("name");
					superiorHeadImage2 = supPersons[1].getString("headsculpture");
				}

			}

			// With no first superior, both superior blocks are hidden and a "no information" text
			// is shown instead. The second block is also hidden on its own below when only one
			// superior exists.
			if (!HRStringUtils.isEmpty(superiorName1)) {
				Label labelSuperior = (Label) this.getView().getControl("leadernameap");
				Image labelSuperiorHeadImage = (Image) this.getView().getControl("leaderimageap");
				labelSuperior.setText(superiorName1);
				if (!HRStringUtils.isEmpty(superiorHeadImage1)) {
					labelSuperiorHeadImage.setUrl(HRImageUrlUtil.getImageFullUrl(superiorHeadImage1));
				} else {
					this.getView().setVisible(false, new String[]{"leaderimageap"});
				}
			} else {
				Label lblSuperior = (Label) this.getView().getControl("superiorlabelap");
				lblSuperior.setText(ResManager.loadKDString("直接上级：暂无信息", "PersonFileInfoPlugin_5", "hr-hers-formplugin", new Object[0]));
				this.getView().setVisible(false, new String[]{"flexsuperior1"});
				this.getView().setVisible(false, new String[]{"flexsuperior2"});
			}
			if (!HRStringUtils.isEmpty(superiorName2)) {
				Label labelSuperior = (Label) this.getView().getControl("leadernameap1");
				Image labelSuperiorHeadImage = (Image) this.getView().getControl("leaderimageap1");
				labelSuperior.setText(superiorName2);
				if (!HRStringUtils.isEmpty(superiorHeadImage2)) {
					labelSuperiorHeadImage.setUrl(HRImageUrlUtil.getImageFullUrl(superiorHeadImage2));
				} else {
					this.getView().setVisible(false, new String[]{"leaderimageap1"});
				}
			} else {
				this.getView().setVisible(false, new String[]{"flexsuperior2"});
			}

			// Both gender icons start hidden. Gender "1" shows the male icon and "2" the female
			// icon; any other value leaves both hidden.
			this.getView().setVisible(false, new String[]{"imagemale"});
			this.getView().setVisible(false, new String[]{"imagefemale"});
			Label labelPersonaName = (Label) this.getView().getControl("personname");
			labelPersonaName.setText(personName);
			if ("1".equals(personGender)) {
				this.getView().setVisible(true, new String[]{"imagemale"});
			} else if ("2".equals(personGender)) {
				this.getView().setVisible(true, new String[]{"imagefemale"});
			}
			Label labelPosition = (Label) this.getView().getControl("positionlabelap");
			// Falls back to the job name, then to the "no information" text, when the position
			// name is empty.
			if (!HRStringUtils.isEmpty(positionName)) {
				labelPosition.setText(positionName);
			} else {
				if (HRStringUtils.isEmpty(positionName) && !HRStringUtils.isEmpty(jobName)) {
					labelPosition.setText(jobName);
				} else {
					labelPosition.setText(ResManager.loadKDString("暂无信息", "PersonFileInfoPlugin_2", "hr-hers-formplugin", new Object[0]));
				}
			}
			Label labelDepartment = (Label) this.getView().getControl("departmentlabelap");
			if (!HRStringUtils.isEmpty(adminOrgName)) {
				labelDepartment.setText(adminOrgName);
			} else {
				labelDepartment.setText(ResManager.loadKDString("暂无信息", "PersonFileInfoPlugin_2", "hr-hers-formplugin", new Object[0]));
			}

			IFormView view = this.getView();
			Label constelLbl = (Label) this.getView().getControl("constelap");
			Label servicelengthLbl = (Label) this.getView().getControl("servicelengthap");
			Label labortypeLbl = (Label) this.getView().getControl("labortypeap");
			// An empty constellation hides its label rather than showing a placeholder.
			if (!HRStringUtils.isEmpty(constelName)) {
				constelLbl.setText(constelName);
			} else {
				view.setVisible(false, new String[]{"constelap"});
			}

			// The birthday is read by person id from the non-time-series property entity, unlike
			// the basic info, which was queried by assignment id.
			HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_pernontsprop");
			QFilter filter = new QFilter("person.id", "=", Long.valueOf(personId));
			String birthDayKey = "birthday";
			String ageLabelKey = "constelap1";
			DynamicObject dy = helper.queryOne(birthDayKey, new QFilter[]{filter});

			if (dy != null) {
				Label ageLabel = (Label) this.getView().getControl(ageLabelKey);
				Date birthDay = dy.getDate(birthDayKey);
				if (birthDay != null) {
					int year = HRDateTimeUtils.getYear(birthDay);
					// Takes the tens digit of the year. For 1995, 95 - 5 = 90 and 90 / 10 = 9, so
					// the label shows 9 followed by the loaded suffix. For 2003, 3 - 3 = 0 gives
					// 0.
					int labelYear = (year % 100 - year % 100 % 10) / 10;
					ageLabel.setText(labelYear + ResManager.loadKDString("0后", "PersonFileInfoPlugin_3", "hr-hers-formplugin", new Object[0]));
				} else {
					view.setVisible(false, new String[]{ageLabelKey});
				}
			} else {
				view.setVisible(false, new String[]{ageLabelKey});
			}
			String serviceLengthPrefix = ResManager.loadKDString("司龄", "PersonFileInfoPlugin_11", "hr-hers-formplugin", new Object[0]);
			String yearSuffix = ResManager.loadKDString("年", "PersonFileInfoPlugin_12", "hr-hers-formplugin", new Object[0]);
			if (serviceLength != null) {
				// Truncates toward zero, so 3.9 years shows as 3. A null length shows 0.
				BigDecimal service = serviceLength.setScale(0, BigDecimal.ROUND_DOWN);
				servicelengthLbl.setText(serviceLengthPrefix + service.toPlainString() + yearSuffix);
			} else {
				servicelengthLbl.setText(serviceLengthPrefix + "0" + yearSuffix);
			}
			if (!HRStringUtils.isEmpty(labortypeName)) {
				labortypeLbl.setText(labortypeName);
			} else {
				// An empty labor type is shown as the loaded regular-employee text rather than
				// hidden.
				labortypeLbl.setText(ResManager.loadKDString("正式员工", "PersonFileInfoPlugin_4", "hr-hers-formplugin", new Object[0]));
			}
			Label labelEmpNumber = (Label) this.getView().getControl("empnumberlabelap");
			if (!HRStringUtils.isEmpty(empNumber)) {
				labelEmpNumber.setText(empNumber);
			} else {
				labelEmpNumber.setText(ResManager.loadKDString("暂无信息", "PersonFileInfoPlugin_2", "hr-hers-formplugin", new Object[0]));
			}
			Image labelPersonHeadImage = (Image) this.getView().getControl("personimageap");
			if (!HRStringUtils.isEmpty(personHeadImage)) {
				labelPersonHeadImage.setUrl(HRImageUrlUtil.getImageFullUrl(personHeadImage));
			} else {
				// Falls back to the platform's default avatar when the person has no head image.
				labelPersonHeadImage.setUrl("/images/pc/emotion/default_person_82_82.png");
			}

			// The employee file is fetched by assignment id. It drives the status display and the
			// dependency and file type labels, and if it is absent the whole status area is
			// hidden.
			DynamicObject erman = ERManFileServiceHelper.getErmanfile(empposId);
			if (null != erman) {

				this.setStatusShow(erman.getString("status"));

				String dependencyType = erman.getString("dependencytype.name");
				if (!HRStringUtils.isEmpty(dependencyType)) {
					Label lblDependType = (Label) this.getView().getControl("lbldependencytype");
					lblDependType.setText(dependencyType);
				} else {
					this.getView().setVisible(false, new String[]{"lbldependencytype"});
				}

				String fileType = erman.getString("filetype.name");
				if (!HRStringUtils.isEmpty(fileType)) {
					Label lblFileType = (Label) this.getView().getControl("lblfiletype");
					lblFileType.setText(fileType);
				} else {
					this.getView().setVisible(false, new String[]{"lblfiletype"});
				}
			} else {
				this.getView().setVisible(false, new String[]{"flexstatusin"});
			}
		}
	}

	/**
	 * LabelAp is control metadata, not a runtime control, so the change reaches the page only
	 * through updateControlMetadata at the end. Status "1" gets a green icon and text, and "-1" a
	 * red one. Any other status still pushes the label with only the font size set.
	 */
	private void setStatusShow(String status) {
		IFormView formView = getView();
		LabelAp statusLabel = new HRLabelAp.Builder("lblstatus").setFontSize(14).build();
		Image statusImg = (Image) formView.getControl("statusimg");
		switch (status) {
			case "1":
				//生效中 #26B175
				setStatusLblImg(statusLabel, statusImg, "/icons/pc/other/hr_yrz_24_24.png", "#26B175", ResManager.loadKDString("生效中", "PersonFileInfoPlugin_6", "hr-hers-formplugin", new Object[0]));
				break;
			case "-1":
				//已失效 #FC6C6A
				setStatusLblImg(statusLabel, statusImg, "/icons/pc/state/pc_icon_zz.png", "#FC6C6A", ResManager.loadKDString("已失效", "PersonFileInfoPlugin_7", "hr-hers-formplugin", new Object[0]));
				break;
			default:
				break;
		}
		formView.updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
	}

	/**
	 * Sets the status icon on the runtime image and the color and text on the label metadata.
	 */
	private void setStatusLblImg(LabelAp statusLabel, Image statusImg, String iconUrl, String color, String statusName) {
		statusImg.setUrl(iconUrl);
		statusLabel.setForeColor(color);
		statusLabel.setName(new LocaleString(statusName));
	}

	/**
	 * The tip panel is hidden first, so every early return leaves it hidden. It stays hidden when
	 * the parent is a preview form, when the parent entity is one of the two listed file entities,
	 * or when no recent modification date is found.
	 */
	private void statusShow() {
		IFormView view = getView();
		view.setVisible(Boolean.FALSE, new String[]{KEY_TIPPANEL});
		if (isPrefile()) {
			return;
		}
		if ("hers_intshpfilemain".equals(view.getParentView().getEntityId()) || "hers_labdispatchfile".equals(view.getParentView().getEntityId())) {
			view.setVisible(Boolean.FALSE, new String[]{KEY_TIPPANEL});
			return;
		}

		Object personObject = view.getFormShowParameter().getCustomParam("currentObjectPKId");
		if (personObject != null) {
			Long personId = Long.parseLong(personObject.toString());
			String recentDate = EmPFileChangedServiceHelper.recentModified(personId + "");
			if (recentDate == null) {
				view.setVisible(Boolean.FALSE, new String[]{KEY_TIPPANEL});
			} else {
				view.setVisible(Boolean.TRUE, new String[]{KEY_TIPPANEL});
				Label timeLabel = (Label) this.getControl("timelbl");
				timeLabel.setText(recentDate);
			}
		}
	}

	/**
	 * True only when the parent form is one of the two preview forms.
	 */
	private boolean isPrefile() {
		String formId = this.getView().getParentView().getFormShowParameter().getFormId();
		if (!"hers_empfilepreview".equals(formId) && !"hers_empfilerelatepv".equals(formId)) {
			return false;
		}
		return true;
	}

	@Override
	public void upload(UploadEvent evt) {
		Object[] urls = evt.getUrls();
		Object url = urls[0];
		if (url != null) {
			Image headImg = (Image) this.getControl("personimageap");
			String imageFullUrl = HRImageUrlUtil.getImageFullUrl(url.toString());
			boolean saveSuccess = savePersonHeadImg(url.toString());
			if (saveSuccess) {
				headImg.setUrl(imageFullUrl);
			}
		}
	}

	/**
	 * All four rows are loaded and checked before the transaction starts, so a missing row throws
	 * before anything is written. The rows are the current row of the non-time-series property
	 * history, the non-time-series property row, the current person history row and the person
	 * row.
	 */
	private boolean savePersonHeadImg(String imgUrl) {

		Long personId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("currentObjectPKId"));

		// 人员非时序属性历史：生效中的数据
		QFilter personFilter = new QFilter("person", "=", personId);
		// Shared by both history queries so that only rows with datastatus "1" get the new image.
		QFilter datastatusFilter = new QFilter("datastatus", "=", "1");
		QFilter[] filters = {personFilter, datastatusFilter};
		HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("hers_pernontsprophis");
		DynamicObject perNonTSPropHisObj = hisServiceHelper.loadDynamicObject(filters);
		if (perNonTSPropHisObj == null) {
			throw new KDBizException(ResManager.loadKDString("该员工历史不存在，请联系管理员", "PersonFileInfoPlugin_8", "hr-hers-formplugin", new Object[0]));
		}
		perNonTSPropHisObj.set("headsculpture", imgUrl);

		// 人员非时序属性
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_pernontsprop");
		DynamicObject perNonTSPropObj = serviceHelper.loadDynamicObject(personFilter);
		if (perNonTSPropObj == null) {
			throw new KDBizException(ResManager.loadKDString("该员工不存在，请联系管理员", "PersonFileInfoPlugin_9", "hr-hers-formplugin", new Object[0]));
		}
		perNonTSPropObj.set("headsculpture", imgUrl);

		// 人员信息历史
		QFilter boFilter = new QFilter("bo", "=", personId);
		QFilter[] personfilters = {boFilter, datastatusFilter};
		HRBaseServiceHelper personHisHelper = new HRBaseServiceHelper("hers_personhis");
		DynamicObject perHisObj = personHisHelper.loadDynamicObject(personfilters);
		if (perHisObj == null) {
			throw new KDBizException(ResManager.loadKDString("该员工历史不存在，请联系管理员", "PersonFileInfoPlugin_8", "hr-hers-formplugin", new Object[0]));
		}
		perHisObj.set("headsculpture", imgUrl);

		// 人员信息表
		QFilter idFilter = new QFilter("id", "=", personId);
		HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hers_person");
		DynamicObject personObj = personHelper.loadDynamicObject(idFilter);
		if (personObj == null) {
			throw new KDBizException(ResManager.loadKDString("该员工不存在，请联系管理员", "PersonFileInfoPlugin_9", "hr-hers-formplugin", new Object[0]));
		}
		personObj.set("headsculpture", imgUrl);

		// requiresNew runs the four updates in their own transaction, separate from any
		// transaction already open.
		TXHandle txHandle = TX.requiresNew();
		try {
			hisServiceHelper.updateOne(perNonTSPropHisObj);
			serviceHelper.updateOne(perNonTSPropObj);
			personHisHelper.updateOne(perHisObj);
			personHelper.updateOne(personObj);
		} catch (Exception e) {
			logger.error(e);
			this.getView().showErrorNotification(ResManager.loadKDString("修改头像失败！", "PersonFileInfoPlugin_10", "hr-hers-formplugin", new Object[0]));
			// Rolls back any of the four updates that already ran, so the tables never end up
			// holding different head images.
			txHandle.markRollback();
			return false;
		} finally {
			// Closing ends the transaction: it commits on success and honours the rollback mark
			// after a failure.
			txHandle.close();
		}
		return true;
	}
}

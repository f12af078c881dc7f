/*
 * Fills the read-only header of a retiree management bill once its data is bound.
 * setBillHeadFieldInfo drives the whole pass: each header label is filled through setLabelText,
 * which picks the display string by the type of the field value, and the images, QR code, status
 * and gender icons come from the same model. Direct superiors are found through the person's
 * primary employment file, the employee's position relation and a remote superior service, and up
 * to two are shown with names and head images. The person's work roles are reloaded from another
 * remote service into the entry grid entryentity.
 */
package kd.hr.hers.formplugin.web.retire;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.bos.form.field.ComboEdit;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hers.business.parttime.service.ParttimeServiceHelper;
import kd.hr.hers.business.retire.service.CommonQueryService;

/**
 * @Description 退休人员管理表单界面展示类
 */
public class RetireManageBillHeadEdit extends HRCoreBaseBillEdit {

	/**
	 * 表单控件标识
	 */
	private static final String LBL_BILLNOVIEW = "lblbillno";
	private static final String LBL_RETPERSONNAME = "lblretpersonname";
	private static final String LBL_PERSONNAME = "lblpersonname";
	private static final String LBL_CREATOR = "lblcreator";
	private static final String LBL_SUPTAG = "lblsuptag";
	private static final String LBL_LEADER1 = "lblleadername1";
	private static final String LBL_LEADER2 = "lblleadername2";
	private static final String LBL_CREATETIME = "lblcreatetime";
	private static final String LBL_PERSONNO = "lblpersonno";
	private static final String LBL_ADMINORG = "lbladminorg";
	private static final String LBL_COMPANY = "lblcompany";
	private static final String LBL_MRETSTATUS = "lblmretstatus";
	private static final String LBL_LABORRELTYPE = "lbllaborreltype";
	private static final String LBL_LABORRELSTATUS = "lbllaborrelstatus";
	private static final String LBL_POSITION = "lblposition";
	private static final String LBL_LBLHRBUAP = "lblhrbuap";

	private static final String QRCODE = "qrcode";
	private static final String IMG_HEAD = "imghead";
	private static final String IMG_MRETSTATUS = "mretstatusimage";
	private static final String IMG_GENDER = "genderimage";
	private static final String IMG_SUPHEAD1 = "imgsuphead1";
	private static final String IMG_SUPHEAD2 = "imgsuphead2";
	private static final String Long = null;

	/**
	 * 类静态变量
	 */
	private static Map<String, String> statusImage = new HashMap<>();
	/**
	 * Keyed by the same retire status combo values as statusImage; a status outside keys 1 to 4
	 * gets null from both lookups.
	 */
	private static Map<String, String> statusColor = new HashMap<>();
	private static Map<String, String> genderImage = new HashMap<>();

	// 退休状态对应的图标路径
	static {
		statusImage.put("1", "/icons/pc/other/hr_rz_24_24.png");
		statusImage.put("2", "/icons/pc/other/hr_dsx_24_24.png");
		statusImage.put("3", "/icons/pc/other/hr_yrz_24_24.png");
		statusImage.put("4", "/icons/pc/state/pc_icon_zz.png");
	}

	// 退休状态对应的字体颜色
	static {
		statusColor.put("1", "#FC8555");
		statusColor.put("2", "#55A0F5");
		statusColor.put("3", "#26B175");
		statusColor.put("4", "#FC6C6A");
	}

	// 退休人员性别标识
	static {
		genderImage.put("1", "/icons/pc/label/male.png");
		genderImage.put("2", "/icons/pc/label/female_16_16.png");
	}

	/**
	 * Fallback label text for a field value that is neither a String, a Date nor a DynamicObject;
	 * it is loaded as a localized resource on each call.
	 */
	private String msgUnknownType() {
		return ResManager.loadKDString("未知类型", "RetireManageBillHeadEdit_1", "hr-hers-formplugin", new Object[0]);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Runs after super.afterBindData so the model already holds the bill values that every
		// setter below reads.
		setBillHeadFieldInfo();
	}

	private void setBillHeadFieldInfo() {

		setLabelText("billno", LBL_BILLNOVIEW);
		setLabelText("filliner", LBL_CREATOR);
		setLabelText("person", LBL_RETPERSONNAME);
		// The person field feeds three labels: setLabelText shows its name on the two name labels
		// and its number on lblpersonno, because that key ends with "no".
		setLabelText("person", LBL_PERSONNAME);
		setLabelText("createtime", LBL_CREATETIME);
		setLabelText("adminorg", LBL_ADMINORG);
		setLabelText("company", LBL_COMPANY);
		setLabelText("person", LBL_PERSONNO);
		setLabelText("laborreltype", LBL_LABORRELTYPE);
		setLabelText("laborrelstatus", LBL_LABORRELSTATUS);
		setLabelText("org", LBL_LBLHRBUAP);

		IDataModel model = this.getModel();
		DynamicObject person = (DynamicObject) model.getValue("person");
		// A null person leaves the head image untouched, because setHeadImage returns early.
		setHeadImage(person, IMG_HEAD);
		setQRCode(model);
		setLeader(model);
		setPosition(model);
		this.setRetireStatus();
		this.setGender(model);
		// Work roles are reloaded only when a person is set; otherwise the entry grid keeps the
		// rows it was bound with.
		if (person != null) {
			this.setWorkRole((Long) person.getPkValue());
		}
	}

	/**
	 * @Description 设置退休人员性别
	 * @param model
	 * @return void
	 * @see RetireManageBillHeadEdit
	 */
	private void setGender(IDataModel model) {
		String gender = (String) model.getValue("gender");
		Image imageGender = (Image) this.getView().getControl(IMG_GENDER);
		// Gender values other than "1" or "2" give a null URL.
		imageGender.setUrl(genderImage.get(gender));
	}

	/**
	 * @Description 设置二维码
	 * @param model
	 * @return void
	 * @see RetireManageBillHeadEdit
	 */
	private void setQRCode(IDataModel model) {
		QRCode qrcode = (QRCode) this.getView().getControl(QRCODE);
		// The string in the barcode field is used directly as the QR code URL.
		qrcode.setUrl((String) model.getValue("barcode"));
	}

	/**
	 * @Description 设置退休人员职位
	 * @param model
	 * @return void
	 * @see RetireManageBillHeadEdit
	 */
	private void setPosition(IDataModel model) {

		// Position takes precedence; the job field is shown in the same label only when no
		// position is set, and a null job then blanks the label.
		if( null != model.getValue("position") )  {
			setLabelText("position", LBL_POSITION);
		}
		else {
			setLabelText("job", LBL_POSITION);
		}

	}

	/**
	 * @Description 设置上级主管
	 * @param model
	 * @return void
	 * @see RetireManageBillHeadEdit
	 */
	private void setLeader(IDataModel model) {

		Label lblLeader1 = (Label) this.getView().getControl(LBL_LEADER1);
		Label lblLeader2 = (Label) this.getView().getControl(LBL_LEADER2);

		// Each early exit goes through setNullLeader, which puts a "no information" text on the
		// superior tag and hides both leader names and images.
		if (null == model.getValue("person")) {
			this.setNullLeader();
			return;
		}

		long personId = ((DynamicObject) model.getValue("person")).getLong("id");
		DynamicObject fileByPersonId = CommonQueryService.queryPrimaryErManFileByPersonId(personId);

		if (null == fileByPersonId) {
			this.setNullLeader();
			return;
		}

		// The employee id from the primary file finds the position relation; when getEmpposorgrel
		// returns null, the helper's invalid relation is tried instead.
		Long employId = (Long) fileByPersonId.get("employee");
		DynamicObject empposorgrel = ParttimeServiceHelper.getEmpposorgrel(employId);

		if (empposorgrel == null) {
			empposorgrel = ParttimeServiceHelper.getEmpposorgrelInvalid(employId);
		}

		Long empposId = HRDyObjectPropUtil.getId(empposorgrel);
		// The superior service gets the person id, a null second argument and the relation id, and
		// returns a map from a key to a list of leader person ids.
		Map<Long, List<Long>> leaders = (Map<Long, List<Long>>) HRMServiceHelper.invokeBizService("hrmp", "hbss",
				"IHBSSService", "getSuperiorByAdministrativeReport",
				new Object[]{personId, null, empposId});

		if (CollectionUtils.isEmpty(leaders)) {
			this.setNullLeader();
		} else {
			// At most the first two records of the person query are shown, in query order; with
			// exactly one, the second label and its image are hidden.
			DynamicObject[] leaderDys = this.getLeaderInfo(leaders);
			if (leaderDys.length <= 0) {
				this.setNullLeader();
				return;
			}
			this.setLeaderInfo(lblLeader1, leaderDys[0], IMG_SUPHEAD1);
			if (leaderDys.length > 1) {
				this.setLeaderInfo(lblLeader2, leaderDys[1], IMG_SUPHEAD2);
			} else {
				this.getView().setVisible(Boolean.FALSE, LBL_LEADER2, IMG_SUPHEAD2);
			}
		}

	}

	private void setLeaderInfo(Label lblLeader, DynamicObject leader, String supImageAp) {
		String leaderName = leader.getString("name");
		lblLeader.setText(leaderName);
		setHeadImage(leader, supImageAp);
	}

	private void setHeadImage(DynamicObject person, String imageAp) {
		if (null == person) {
			return;
		}
		String headSculpture = person.getString("headsculpture");
		Image imgHead = (Image) this.getView().getControl(imageAp);
		imgHead.setUrl(HRImageUrlUtil.getImageFullUrl(headSculpture));
	}

	/**
	 * @Description 获取上级信息
	 * @param leaders
	 * @return kd.bos.dataentity.entity.DynamicObject[]
	 * @see RetireManageBillHeadEdit
	 */
	private DynamicObject[] getLeaderInfo(Map<Long, List<Long>> leaders) {
		List<Long> leaderIds = Collections.emptyList();
		Set<Map.Entry<Long, List<Long>>> entries = leaders.entrySet();
		// Only the first entry from the map's iterator is read and any other entries are ignored;
		// the map is non-empty here because setLeader checks it before calling.
		Map.Entry<Long, List<Long>> next = entries.iterator().next();
		leaderIds = next.getValue();

		if (CollectionUtils.isEmpty(leaderIds)) {
			return new DynamicObject[0];
		}
		// Leader records come from hers_person with only the fields that setLeaderInfo and
		// setHeadImage read, name and headsculpture.
		QFilter idFilter = new QFilter("id", "in", leaderIds);
		DynamicObject[] leaderDys = new HRBaseServiceHelper("hers_person")
				.query("id,name,headsculpture", new QFilter[]{idFilter});

		return leaderDys;
	}

	/**
	 * @Description 设置上级信息为空
	 * @return void
	 * @see RetireManageBillHeadEdit
	 */
	private void setNullLeader() {
		Label lblSupTag = (Label) this.getView().getControl(LBL_SUPTAG);
		lblSupTag.setText(ResManager.loadKDString("直接上级：暂无信息", "RetireManageBillHeadEdit_2", "hr-hers-formplugin", new Object[0]));
		// Both leader slots are hidden together, whatever their earlier visibility.
		this.getView().setVisible(Boolean.FALSE, LBL_LEADER1, LBL_LEADER2, IMG_SUPHEAD1, IMG_SUPHEAD2);
	}

	/**
	 * @Description 设置退休状态
	 * @return void
	 * @see RetireManageBillHeadEdit
	 */
	private void setRetireStatus() {
		String retireStatus = (String) this.getModel().getValue("mretirestatus");

		ComboEdit control = (ComboEdit) this.getControl("mretirestatus");
		// The stored combo value is turned into its display text through the field's ComboProp,
		// and the combo itself is hidden so the status appears only as the styled label and icon.
		String retStatusStr = ((ComboProp) control.getProperty()).getItemByName(retireStatus);
		control.setVisible(null, false);

		Label lblRetStatus = (Label) this.getView().getControl(LBL_MRETSTATUS);
		lblRetStatus.setText(retStatusStr);

		// The colour is applied by building label metadata with the same key, the status text and
		// a colour from statusColor, which updateControlMetadata pushes to the view at the end.
		LabelAp retStatusAp = new HRLabelAp.Builder(LBL_MRETSTATUS).build();
		retStatusAp.setName(new LocaleString(retStatusStr));
		retStatusAp.setForeColor(statusColor.get(retireStatus));
		Image imgRetStatus = (Image) this.getView().getControl(IMG_MRETSTATUS);
		imgRetStatus.setUrl(statusImage.get(retireStatus));

		// This replaces the control metadata of lblmretstatus, so both the text and the status
		// colour reach the page.
		this.getView().updateControlMetadata(retStatusAp.getKey(), retStatusAp.createControl());

	}

	/**
	 * 设置字段数据
	 */
	private void setLabelText(String fieldTag, String labelName) {
		IDataModel model = this.getModel();
		Object field = model.getValue(fieldTag);
		Label label = (Label) this.getView().getControl(labelName);

		// A null field blanks the label, so the label keeps no text from an earlier bind.
		if (field == null) {
			label.setText("");
			return;
		}

		if (field instanceof String) {
			label.setText((String) field);
		} else if (field instanceof Date) {
			// A Date value is formatted by HRDateTimeUtils.formatDate.
			label.setText(HRDateTimeUtils.formatDate((Date) field));
		} else if (field instanceof DynamicObject) {
			label.setText(getFieldForName(labelName, (DynamicObject) field));
		} else {
			label.setText(msgUnknownType());
		}

	}


	private String getFieldForName(String labelName, DynamicObject field) {
		// The choice rests on the label key, not on the field: for lblpersonno the person's number
		// is returned, and for lblpersonname or lblcompany the name.
		if (labelName.endsWith("no")) {
			return field.getString("number");
		} else {
			return field.getString("name");
		}
	}


	private void setWorkRole(long personId) {
		// The role list comes from a remote service keyed by the person id.
		DynamicObjectCollection roleCollection  = (DynamicObjectCollection) HRMServiceHelper
				.invokeBizService("hrmp", "hbss","IHBSSService", "getRoleByPersonId", new Object[]{personId});

		// The entry holds the current person's roles only: earlier rows are cleared first.
		this.getModel().deleteEntryData("entryentity");
		if( CollectionUtils.isEmpty(roleCollection)) {
			return;
		}

		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();

		// Only one column, workrole, is filled, and each kept role becomes one new entry row.
		TableValueSetter  setter = new TableValueSetter(new String[0]);
		setter.addField("workrole",new Object[0]);

		roleCollection.forEach( dy -> {
			long workRoleId = dy.getLong("role.id");
			// Roles whose id reads as 0 are skipped, so a record without a role adds no blank row.
			if( 0 != workRoleId ) {
				setter.addRow(new Object[] {workRoleId});
			}
		});

		// All collected rows are created in one batch; if every id was 0, the setter holds no
		// rows.
		model.batchCreateNewEntryRow("entryentity", setter);
	}

}

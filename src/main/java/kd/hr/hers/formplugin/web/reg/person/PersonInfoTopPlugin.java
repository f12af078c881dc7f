/*
 * Builds the header of a regularization person page. Before data binding it makes the view
 * read-only, embeds a child form in the "flexcontent" container, and sets up the status label and
 * icon. Both steps read the "isQuit" custom parameter. When it is "true", the quit-person form is
 * embedded and the status controls are hidden. Otherwise the common person-info form is embedded,
 * and the "regstatus" parameter chooses the status text, colour and icon. The child form gets the
 * person and employee ids from this view's open parameters, plus a cached "isshownextstep" flag.
 */
package kd.hr.hers.formplugin.web.reg.person;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class PersonInfoTopPlugin extends HRDynamicFormBasePlugin {

	private static final String FLEX_CONTENT = "flexcontent";
	private static final String PAGE_HERS_REGISQUIT = "hers_regisquit";

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// The status is set before anything is loaded, so the header binds read-only.
		getView().setStatus(OperationStatus.VIEW);
		loadPersonInfo();
		loadStatusInfo();
	}

	private void loadStatusInfo() {
		// 转正业务单据主表状态
		String regularStatus = (String) this.getView().getFormShowParameter().getCustomParam("regstatus");
		this.setStatusShow(regularStatus);
	}

	private void loadPersonInfo() {
		String isQuit = (String) this.getView().getFormShowParameter().getCustomParam("isQuit");
		// Only the value "true" selects the quit-person form. A missing or empty parameter, or any
		// other value, embeds the common form.
		if (!HRStringUtils.isEmpty(isQuit) && HRStringUtils.equals("true", isQuit)) {
			this.showFormView(FLEX_CONTENT, PAGE_HERS_REGISQUIT);
		} else {
			this.showFormView(FLEX_CONTENT, "hers_personinfo_common");
		}
	}

	private void setStatusShow(String status) {
		IFormView formView = this.getView();
		String isQuit = (String) this.getView().getFormShowParameter().getCustomParam("isQuit");
		// 离职转正不显示状态
		if (!HRStringUtils.isEmpty(isQuit) && HRStringUtils.equals("true", isQuit)) {
			// The quit case hides both status controls and returns before the label metadata is
			// rebuilt and pushed.
			this.getView().setVisible(Boolean.FALSE, "lblstatus","statusimg");
			return;
		}
		// The label is rebuilt as metadata with font size 14 and takes effect only through
		// updateControlMetadata at the end. The image is changed directly on its runtime control.
		LabelAp statusLabel = new HRLabelAp.Builder("lblstatus").setFontSize(14).build();
		Image statusImg = (Image) formView.getControl("statusimg");
		if (HRStringUtils.isNotEmpty(status)) {
			// Codes "1010" to "1050" each set their own icon, colour and localized text. Any other
			// non-empty code matches no case, yet the default label metadata is still pushed
			// below.
			switch (status) {
			case "1010":
				setStatusLblImg(statusLabel, statusImg, "/icons/pc/other/hr_drz_24_24.png", "#FF0000",
						ResManager.loadKDString("待转正", "PersonInfoTopPlugin_0", "hr-hers-formplugin",
								new Object[0]));
				break;
			case "1020":
				setStatusLblImg(statusLabel, statusImg, "/icons/pc/other/hr_rz_24_24.png", "#FC8555",
						ResManager.loadKDString("转正中", "PersonInfoTopPlugin_1", "hr-hers-formplugin",
								new Object[0]));
				break;
			case "1030":
				setStatusLblImg(statusLabel, statusImg, "/icons/pc/other/hr_dsx_24_24.png", "#56A4FF",
						ResManager.loadKDString("转正待生效", "PersonInfoTopPlugin_2", "hr-hers-formplugin",
								new Object[0]));
				break;
			case "1040":
				setStatusLblImg(statusLabel, statusImg, "/icons/pc/other/hr_yrz_24_24.png", "#26B175",
						ResManager.loadKDString("已转正", "PersonInfoTopPlugin_3", "hr-hers-formplugin",
								new Object[0]));
				break;
			case "1050":
				setStatusLblImg(statusLabel, statusImg, "/icons/pc/state/pc_icon_zz.png", "#FF0000",
						ResManager.loadKDString("不予转正", "PersonInfoTopPlugin_4", "hr-hers-formplugin",
								new Object[0]));
				break;
			}
		} else {
			// A null or empty status is shown the same way as "1010", with the same icon, colour
			// and text.
			setStatusLblImg(statusLabel, statusImg, "/icons/pc/other/hr_drz_24_24.png", "#FF0000",
					ResManager.loadKDString("待转正", "PersonInfoTopPlugin_0", "hr-hers-formplugin",
							new Object[0]));
		}
		// The colour and name set on the LabelAp reach the page only through this metadata update.
		formView.updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
	}

	/**
	 * 显示表单
	 *
	 * @param targetKey
	 *            目标标识
	 * @param formId
	 *            表单标识
	 */
	private void showFormView(String targetKey, String formId) {
		HRPageCache pageCache = new HRPageCache(this.getPageCache());
		// A flag missing from the page cache becomes false, so the child form always gets a
		// Boolean value.
		Boolean isShowNextStep = pageCache.get("isshownextstep", Boolean.class);
		if (isShowNextStep == null) {
			isShowNextStep = false;
		}
		// The casts require the caller to pass Long values under "person" and "employee". Any
		// other type throws ClassCastException.
		Long personId = (Long) this.getView().getFormShowParameter().getCustomParam("person");
		Long employeeId = (Long) this.getView().getFormShowParameter().getCustomParam("employee");
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.getOpenStyle().setShowType(ShowType.InContainer);
		showParameter.getOpenStyle().setTargetKey(targetKey);
		showParameter.setFormId(formId);
		showParameter.setSendToClient(true);
		// The person id goes under "id", which is the key the quit-person form reads in its
		// beforeBindData.
		showParameter.setCustomParam("id", personId);
		showParameter.setCustomParam("employee", employeeId);
		showParameter.setCustomParam("isshownextstep", isShowNextStep);
		this.getView().showForm(showParameter);
	}

	/**
	 * 设置状态标签图片
	 *
	 * @param statusLabel
	 *            状态标签
	 * @param statusImg
	 *            图片
	 * @param iconUrl
	 *            图片Url
	 * @param color
	 *            颜色
	 * @param statusName
	 *            状态名称
	 */
	private void setStatusLblImg(LabelAp statusLabel, Image statusImg, String iconUrl, String color,
			String statusName) {
		// The image URL changes the live control at once. The colour and name only change the
		// metadata object that setStatusShow pushes afterwards.
		statusImg.setUrl(iconUrl);
		statusLabel.setForeColor(color);
		statusLabel.setName(new LocaleString(statusName));
	}
}

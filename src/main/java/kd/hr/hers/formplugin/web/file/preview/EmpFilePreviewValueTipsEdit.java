/*
 * Marks each field of the fs_baseinfo panel with an icon showing how its value differs from the
 * previous valid version, and opens a floating detail form when a marked icon is clicked.
 * addValueTips runs after binding and compares the record field by field with the one sharing its
 * bo and having data status 1. It caches each field's old and new text and change type, plus the
 * keys of clickable icons, which registerListener reads to attach click listeners again.
 */
package kd.hr.hers.formplugin.web.file.preview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.field.CityEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 人事档案主页基本信息界面实现值变更提示功能
 */
public class EmpFilePreviewValueTipsEdit extends HRDataBaseEdit {

	private static Log logger = LogFactory.getLog(EmpFilePreviewValueTipsEdit.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addFieldImgClickListeners();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		addValueTips();
	}

	/**
	 * 添加图片点击事件
	 */
	private void addFieldImgClickListeners() {
		// The cache entry is written by addValueTips; until it exists, no listener is registered
		// here.
		String fieldImgKeys = this.getPageCache().get("fs_baseinfo_fieldimgkeys");
		if (HRStringUtils.isEmpty(fieldImgKeys)) {
			return;
		}
		String[] fieldImgKeyArray = fieldImgKeys.split(",");
		int length = fieldImgKeyArray.length;
		for (int i = 0; i < length; i++) {
			addClickListeners(fieldImgKeyArray[i]);
		}
	}

	/**
	 * 添加值变更提示
	 */
	private void addValueTips() {
		String dataStatus = (String) this.getModel().getValue("datastatus");
		// Only records with data status 0 are compared; any other status, or none, leaves the
		// icons and the cache untouched.
		if (HRStringUtils.isEmpty(dataStatus) || !dataStatus.equals("0")) {
			return;
		}

		// The select list starts with datastatus and gets each field key plus a comma; the
		// trailing comma is removed afterwards, giving for example datastatus,name,gender.
		StringBuffer selectFields = new StringBuffer("datastatus,");

		Container container = (Container) this.getView().getControl("fs_baseinfo");
		List<Control> items = container.getItems();
		List<String> fieldList = new ArrayList<>(items.size());
		for (Control item : items) {
			String fieldKey = null;
			// A nested container is taken to hold the field edit as its first child, while a
			// CityEdit is a field itself; any other control leaves fieldKey null.
			if (item instanceof Container) {
				List<Control> controls = ((Container) item).getItems();
				FieldEdit fieldEdit = (FieldEdit) controls.get(0);
				fieldKey = fieldEdit.getFieldKey();
			} else if (item instanceof CityEdit) {
				fieldKey = ((CityEdit) item).getFieldKey();
			}
			selectFields.append(fieldKey).append(',');
			fieldList.add(fieldKey);
		}
		selectFields.delete(selectFields.length() - 1, selectFields.length());
		QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
		// The previous version is found by the same bo value with data status 1; a null result
		// makes every old value empty below.
		long boId = (Long) this.getView().getModel().getValue("bo");
		QFilter boFilter = new QFilter("bo", "=", boId);
		// 查询上一个有效版本的数据
		logger.error("current formId is : " + this.getBaseFormId());
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(this.getBaseFormId());
		DynamicObject oldDy = serviceHelper.queryOne(selectFields.toString(),
			new QFilter[] {dataStatusFilter, boFilter});

		// 界面展示的各个字段控件值变更信息
		Map<String, Map<String, String>> fieldValueMap = new HashMap<>(fieldList.size());
		StringBuilder imgKeyBuffer = new StringBuilder();
		for (String field : fieldList) {
			// 获取新值
			Object newValue = this.getModel().getValue(field);
			newValue = handleNullObject(newValue);
			String cacheNewValue = getCacheValue(this.getModel(), field);
			cacheNewValue = (String) handleNullObject(cacheNewValue);

			// 获取旧值
			Object oldValue = oldDy == null ? "" : oldDy.get(field);
			oldValue = handleNullObject(oldValue);
			String cacheOldValue = getCacheValue(oldDy, field);
			cacheOldValue = (String) handleNullObject(cacheOldValue);

			Map<String, String> changeValueMap = new HashMap<>();
			changeValueMap.put("oldValue", cacheOldValue);
			changeValueMap.put("newValue", cacheNewValue);

			logger.error("current field is : " + field + "img");
			Image img = (Image) this.getView().getControl(field + "img");
			if (img == null) {
				logger.error("current field : " + field + " not found img");
				continue;
			}
			// 旧值为空、新值不为空
			if (HRObjectUtils.isEmpty(oldValue) && !HRObjectUtils.isEmpty(newValue)) {
				// 新增
				img.setUrl("/icons/pc/label/hr_xz_18_18.png");
				this.getView().setEnable(false, field + "img");
				changeValueMap.put("changeType", "addnew");
			}
			if (!HRObjectUtils.isEmpty(oldValue) && HRObjectUtils.isEmpty(newValue)) {
				img.setUrl("/icons/pc/label/hr_sc_18_18.png");
				img.addClickListener(this);
				changeValueMap.put("changeType", "delete");
				imgKeyBuffer.append(field).append("img").append(',');
			}
			if (!HRObjectUtils.isEmpty(oldValue) && !HRObjectUtils.isEmpty(newValue) && !HRObjectUtils.equals(newValue, oldValue)) {
				img.setUrl("/icons/pc/label/hr_bg_18_18.png");
				img.addClickListener(this);
				changeValueMap.put("changeType", "update");
				imgKeyBuffer.append(field).append("img").append(',');
			}
			if (!HRObjectUtils.isEmpty(oldValue) && !HRObjectUtils.isEmpty(newValue) && HRObjectUtils.equals(newValue, oldValue)) {
				this.getView().setEnable(false, field + "img");
			}
			// Every field that has an icon is stored, keyed by its icon key, whatever its change
			// type.
			fieldValueMap.put(field + "img", changeValueMap);
		}
		String fieldValueStr = "";
		try {
			// If serialisation fails, an empty string is cached, which makes viewChangeDetail
			// return without showing anything.
			fieldValueStr = HRJSONUtils.toString(fieldValueMap);
		} catch (IOException exception) {
			logger.error(exception);
		}
		Map<String, String> cacheMap = new HashMap<>();
		cacheMap.put("fs_baseinfo_changevalues", fieldValueStr);
		this.getPageCache().put(cacheMap);
		if (imgKeyBuffer.length() > 0) {
			imgKeyBuffer.delete(imgKeyBuffer.length() - 1, imgKeyBuffer.length());
		}
		// Written even when empty, so registerListener then finds nothing to register.
		this.getPageCache().put("fs_baseinfo_fieldimgkeys", imgKeyBuffer.toString());
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();

		viewChangeDetail(key);
	}

	/**
	 * 显示图片对应的字段的修改详情
	 * @param key 图片key
	 */
	private void viewChangeDetail(String key) {
		String fieldValueStr = this.getPageCache().get("fs_baseinfo_changevalues");
		if (HRStringUtils.isEmpty(fieldValueStr)) {
			return;
		}
		Map<String, Map<String, Object>> fieldValueMap = null;
		try {
			fieldValueMap = (Map<String, Map<String, Object>>) HRJSONUtils.cast(fieldValueStr, Map.class);
		} catch (IOException e) {
			logger.error(e);
		}
		if (fieldValueMap != null && fieldValueMap.size() > 0) {
			// The clicked control key equals field + "img", the same key used when the map was
			// cached.
			Map<String, Object> changeValueMap = fieldValueMap.get(key);
			if (changeValueMap != null && changeValueMap.size() > 0) {
				Object newValue = changeValueMap.get("newValue");
				Object oldValue = changeValueMap.get("oldValue");
				String changeType = (String) changeValueMap.get("changeType");

				// The detail form floats at the bottom right of the clicked icon in view-only mode
				// and receives the cached values as custom parameters.
				FormShowParameter formShowParameter = new FormShowParameter();
				formShowParameter.setFormId("hers_fieldchangedetail_pv");
				formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
				formShowParameter.getOpenStyle().setFloatingDirection(FloatingDirection.BottomRight);
				formShowParameter.setShowTitle(false);
				formShowParameter.getOpenStyle().setTargetKey(key);
				formShowParameter.setStatus(OperationStatus.VIEW);
				formShowParameter.setCustomParam("newValue", newValue);
				formShowParameter.setCustomParam("oldValue", oldValue);
				formShowParameter.setCustomParam("changeType", changeType);

				this.getView().showForm(formShowParameter);
			}
		}
	}

	/**
	 * 获取当前页面的基础模型标识
	 * @return String类型 基础模型标识
	 */
	private String getBaseFormId() {
		String formId = this.getView().getFormShowParameter().getFormId();
		// The last three characters of the current form id are dropped, for example
		// hers_empposorgrelhis_pv becomes hers_empposorgrelhis, to name the entity queried for the
		// previous version.
		return formId.substring(0, formId.length() - 3);
	}

	/**
	 * 将对象转换为字符串类型结果返回
	 * @param obj 待转换对象
	 * @param field 字段
	 * @return String类型
	 */
	private String getCacheValue(Object obj, String field) {
		return HRObjectUtils.getStringValue(obj, field);
	}

	/**
	 * 将空的对象转为空串返回
	 * @param obj 待处理对象
	 * @return Object 对象
	 */
	private Object handleNullObject(Object obj) {
		// Null becomes an empty string so that the emptiness checks and the cached text treat
		// missing values alike.
		if (obj == null || obj.toString() == null) {
			return "";
		}
		return obj;
	}
}

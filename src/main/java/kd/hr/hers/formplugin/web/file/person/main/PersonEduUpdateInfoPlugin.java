/*
 * Keeps three fields of an education edit form consistent: the graduateschool reference, the
 * free-text schoolrecord and schooltype. Choosing a school other than OTHERSCHOOLID copies that
 * school's collegecharact collection into schooltype and locks schoolrecord. Choosing
 * OTHERSCHOOLID, or clearing the school, reopens schoolrecord and makes it mandatory.
 * afterBindData sets up the locks when a record is loaded, and propertyChanged keeps them in step
 * with later edits.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.FieldEdit;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description: 学历编辑插件
 */
public class PersonEduUpdateInfoPlugin extends HRDataBaseEdit {
	private static final String BTN_SAVE = "btnsave";
	private static final String ADMISSIONDATE = "admissiondate";
	private static final String GRADUTIONDATE = "gradutiondate";
	private static final String SCHOOLSYSTEM = "schoolsystem";
	private static final String GRADUATESCHOOL = "graduateschool";
	private static final String SCHOOLRECORD = "schoolrecord";
	private static final String SCHOOLTYPE = "schooltype";
	// id of the "other school" entry, used when the school is entered as free text
	private final Long OTHERSCHOOLID = 127030L;

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The save button gets a click listener, but click only delegates to the superclass.
		this.addClickListeners(BTN_SAVE);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IDataModel model = this.getModel();
		IFormView view = this.getView();
		if (model.getValue(GRADUATESCHOOL) != null) {
			// The Long constant is unboxed, so the ids are compared by numeric value.
			if (((DynamicObject) model.getValue(GRADUATESCHOOL)).getLong("id") != OTHERSCHOOLID) {
				model.setValue(SCHOOLTYPE, ((DynamicObject) model.getValue(GRADUATESCHOOL)).getDynamicObjectCollection("collegecharact"));
				view.setEnable(Boolean.FALSE, new String[]{SCHOOLRECORD});
			} else {
				// For the other-school entry, the school stays locked only when a schoolrecord is
				// already present; an empty one leaves both fields as bound.
				if (model.getValue(SCHOOLRECORD) != null) {
					FieldEdit schoolRecordEdit = (FieldEdit) this.getView().getControl(SCHOOLRECORD);
					schoolRecordEdit.setMustInput(true);
					view.setEnable(Boolean.FALSE, new String[]{GRADUATESCHOOL});
				}
			}
		}
	}

	/**
	 * A graduateschool other than the "other school" entry clears and locks schoolrecord
	 * and takes schooltype from the school; a filled schoolrecord switches graduateschool
	 * to the "other school" entry and locks it.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		String propertyName = e.getProperty().getName();
		switch (propertyName) {
			case GRADUATESCHOOL:
				FieldEdit schoolRecordEdit = (FieldEdit) this.getView().getControl(SCHOOLRECORD);
				if (model.getValue(GRADUATESCHOOL) != null
						&& ((DynamicObject) model.getValue(GRADUATESCHOOL)).getLong("id") != OTHERSCHOOLID) {

					// The stale free-text name is cleared before the field is locked, so a real
					// school and a typed name never coexist.
					model.setValue(SCHOOLRECORD, null);
					view.setEnable(Boolean.FALSE, new String[]{SCHOOLRECORD});

					DynamicObject schoolDy = (DynamicObject) this.getView().getModel().getValue(GRADUATESCHOOL);
					DynamicObjectCollection charactCollection = schoolDy.getDynamicObjectCollection("collegecharact");
					model.setValue(SCHOOLTYPE, charactCollection);
					schoolRecordEdit.setMustInput(false);
				} else {
					view.setEnable(Boolean.TRUE, new String[]{SCHOOLRECORD});
					model.setValue(SCHOOLTYPE, null);
					schoolRecordEdit.setMustInput(true);
				}
				break;
			case SCHOOLRECORD:
				if (model.getValue(SCHOOLRECORD) != null) {
					// schoolrecord holds per-language values; only the text for the current locale
					// is checked.
					OrmLocaleValue schoolRecordValue = (OrmLocaleValue) model.getValue(SCHOOLRECORD);
					String schoolrecord = schoolRecordValue.getLocaleValue();
					// A whitespace-only entry counts as empty and leaves graduateschool editable.
					if (schoolrecord != null && !"".equals(schoolrecord.trim())) {
						// The reference field is set by primary key, which points it at the
						// other-school entry.
						model.setValue(GRADUATESCHOOL, OTHERSCHOOLID);
						view.setEnable(Boolean.FALSE, new String[]{GRADUATESCHOOL});
					} else {
						view.setEnable(Boolean.TRUE, new String[]{GRADUATESCHOOL});
					}
				} else {
					view.setEnable(Boolean.TRUE, new String[]{GRADUATESCHOOL});
				}
				break;
			default:
				break;
		}
	}
}

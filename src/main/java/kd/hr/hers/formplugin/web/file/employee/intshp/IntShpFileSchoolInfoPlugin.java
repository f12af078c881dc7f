/*
 * Keeps the school fields of the internship school form consistent with each other. On load
 * (beforeBindData, then setInitField) and whenever school changes, a selected school other than id
 * 127030 clears and locks the manual schoolrecord field and copies the school's location city and
 * collegecharact tags. When school changes to empty or to id 127030, schoolrecord is unlocked and
 * the location and tags are cleared. Entering non-blank manual text sets school to 127030 and
 * locks it. Editing either the enrolment date or the graduation date rejects the pair when
 * enrolment is not strictly before graduation.
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class IntShpFileSchoolInfoPlugin extends HRDataBaseEdit {

    /**
     * 字段属性
     * 学校、学校（手工录入）、加入学校日期、毕业日期、学校所在地
     */
    private static final String FIELD_SCHOOL = "school";
    /**
     * Manual school name; it holds a multi-language value and is only editable while no school
     * other than id 127030 is chosen.
     */
    private static final String FIELD_SCHOOLRECORD = "schoolrecord";
    private static final String FIELD_JOINSCHOOLDATE = "joinschooldate";
    private static final String FIELD_GRADUATEDATE = "graduatedate";
    private static final String FIELD_SCHOOLLOCATE = "schoollocate";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setInitField();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IFormView view = this.getView();
        IDataModel model = this.getModel();

        // Dispatches on the changed property's name; there is no default branch, so other
        // properties are ignored here.
        switch (e.getProperty().getName()) {
            // 当学校字段值变化时, 设置学校所在地以及教育标签字段值
            case FIELD_SCHOOL:
                // 判定是否为手工录入
                if (model.getValue(FIELD_SCHOOL) != null
                        && ((DynamicObject) model.getValue(FIELD_SCHOOL)).getLong("id") != 127030L) {
                    // A picked school makes the manual name redundant, so it is emptied and locked
                    // against further input.
                    model.setValue(FIELD_SCHOOLRECORD, null);
                    view.setEnable(Boolean.FALSE, new String[]{FIELD_SCHOOLRECORD});

                    DynamicObject schoolDy = (DynamicObject) model.getValue(FIELD_SCHOOL);
                    // Reads the city id through the dotted path on the selected school record.
                    long locationId = schoolDy.getLong("locationcity.id");

                    model.setValue(FIELD_SCHOOLLOCATE, locationId);

                    // 设置教育标签字段值
                    DynamicObjectCollection charactCollection = schoolDy.getDynamicObjectCollection("collegecharact");
                    // Copies the school's collegecharact collection onto the form's field of the
                    // same name.
                    model.setValue("collegecharact", charactCollection);

                } else {
                    // Reached when school is empty or id 127030: manual entry is allowed again and
                    // the derived fields are cleared, so a previous school's location or tags do
                    // not remain.
                    view.setEnable(Boolean.TRUE, new String[]{FIELD_SCHOOLRECORD});
                    model.setValue(FIELD_SCHOOLLOCATE, null);
                    model.setValue("collegecharact", null);
                }
                break;
            // 学校录入时，学校与学校（手工录入）联动
            case FIELD_SCHOOLRECORD:
                if (model.getValue(FIELD_SCHOOLRECORD) != null) {
                    // Only the text for the current locale is checked, and it is trimmed, so
                    // whitespace-only input counts as empty and leaves school editable.
                    String schoolRecord = ((OrmLocaleValue) model.getValue(FIELD_SCHOOLRECORD)).getLocaleValue();
                    if (schoolRecord == null || "".equals(schoolRecord.trim())) {
                        view.setEnable(Boolean.TRUE, new String[]{FIELD_SCHOOL});
                    } else {
                        // Non-blank manual text forces school to id 127030 and locks it, the
                        // mirror of the school branch above.
                        model.setValue(FIELD_SCHOOL, 127030L);
                        view.setEnable(Boolean.FALSE, new String[]{FIELD_SCHOOL});
                    }
                } else {
                    view.setEnable(Boolean.TRUE, new String[]{FIELD_SCHOOL});
                }
                break;
            case FIELD_JOINSCHOOLDATE:
            case FIELD_GRADUATEDATE:
                // Both dates must be set before comparing; if either is empty nothing is checked.
                if (model.getValue(FIELD_GRADUATEDATE) != null
                        && model.getValue(FIELD_JOINSCHOOLDATE) != null) {
                    Date joinSchoolDate = (Date) model.getValue(FIELD_JOINSCHOOLDATE);
                    Date graduateDate = (Date) model.getValue(FIELD_GRADUATEDATE);
                    // The test is >=, so equal dates are rejected as well; e.g. the same day for
                    // enrolment and graduation shows the error.
                    if (joinSchoolDate.getTime() >= graduateDate.getTime()) {
                        view.showErrorNotification(ResManager.loadKDString("入学日期不可晚于毕业日期！", "IntShpFileSchoolInfoPlugin_0", "hr-hers-formplugin", new Object[0]));
                        // Only the field that was just edited is cleared, so the other date the
                        // user already entered stays.
                        model.setValue(e.getProperty().getName(), null);
                    }
                }
                break;
        }
    }

    /**
     * 当学校字段不为空时，学校所在地、教育标签联动设置
     */
    private void setInitField() {
        // Unlike the change handler this has no else branch, so with no school or id 127030 the
        // lock state, location and tags are left as loaded.
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // As in the change handler, id 127030 is excluded. Any other school present at
        // load clears and locks schoolrecord.
        if (model.getValue(FIELD_SCHOOL) != null
                && ((DynamicObject) model.getValue(FIELD_SCHOOL)).getLong("id") != 127030L) {
            model.setValue(FIELD_SCHOOLRECORD, null);
            view.setEnable(Boolean.FALSE, new String[]{FIELD_SCHOOLRECORD});

            DynamicObject schoolDy = (DynamicObject) model.getValue(FIELD_SCHOOL);
            long locationId = schoolDy.getLong("locationcity.id");

            model.setValue(FIELD_SCHOOLLOCATE, locationId);

            // 设置教育标签字段值
            DynamicObjectCollection charactCollection = schoolDy.getDynamicObjectCollection("collegecharact");
            model.setValue("collegecharact", charactCollection);
        }

    }
}

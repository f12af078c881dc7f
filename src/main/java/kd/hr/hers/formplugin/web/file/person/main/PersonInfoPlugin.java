/*
 * Backs the edit form for a person's basic information. On bind it copies three queried rows
 * (non-time-sequenced, time-sequenced and identity) plus the name into the model. It then shows or
 * hides the birthday type and the two birthday date fields according to the stored type and the
 * opening status. A birthday change recomputes the stored constellation code, zodiac code and age,
 * and resets the birthday type. The toolbar's modify item enters edit mode only with permission,
 * cancel reloads the controls and returns to view mode, and a successful save also returns to view
 * mode.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.person.QueryPersonData;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 * @Description 人员基本信息编辑界面插件
 */
public class PersonInfoPlugin extends HRDataBaseEdit {
    /**
     * Per-month cutover day, indexed by month minus one: a birth day below it keeps the code at
     * the month's own index minus one, otherwise the code at the month's index is used.
     */
    private static final int[] dayArr = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Holds 13 entries so that the index equal to the month (1 to 12) is valid for days past the
     * cutover; entries 0 and 12 are equal, so late December and early January map to the same
     * code.
     */
    private static final int[] constellationArr = new int[]{1100, 1110, 1120, 1010, 1020, 1030, 1040, 1050, 1060, 1070, 1080, 1090, 1100};
    /**
     * Twelve codes indexed by (birth year - 1900) % 12 in setSymbolicanimals.
     */
    private static final int[] YearBirth = new int[]{1010, 1020, 1030, 1040, 1050, 1060, 1070, 1080, 1090, 1100, 1110, 1120};
    private static final String BTN_SAVE = "btnsave";
    /**
     * Fields copied by the same name from the non-time-sequenced property row into the form model.
     */
    private static final String[] perNontsprops = new String[]{"nameen", "formername", "nativename", "title", "gender", "birthday", "height", "bloodtype", "beginservicedate", "birthdaytype", "nationality", "julianbirthday", "person", "lunarcalendarbirthday", "folk", "symbolicanimals", "constellation","enname"};
    /**
     * Fields copied the same way from the time-sequenced property row.
     */
    private static final String[] perTsprops = new String[]{"healthstatus", "marriagestatus", "procreatstatus"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_SAVE);
        this.addItemClickListeners("advcontoolbarap");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // setPersonInfo runs first because it writes birthdaytype, which judgePageStatus and
        // setJulian read to choose the visible birthday field.
        this.setPersonInfo();
        this.judgePageStatus();
        // Called again so that statuses other than VIEW and EDIT also get the birthday fields
        // toggled.
        this.setJulian();
    }

    /**
     * 工具栏点击事件
     *
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        final IFormView view = this.getView();
        String operationKey = evt.getOperationKey();
        String itemKey = evt.getItemKey();
        // Edit mode is checked against the parent view's entity; without permission the error is
        // shown on the parent, sendFormAction pushes it to the client, and this view's status
        // stays unchanged.
        if ("modify".equals(operationKey)) {
            boolean hasPerm = EmpFilePermissionServiceHelper.hasModifyPerm(view.getParentView().getEntityId());
            if (hasPerm) {
                view.setStatus(OperationStatus.EDIT);
            } else {
                view.getParentView().showErrorNotification(HRBaseUtils.getNoPermMsg());
                view.sendFormAction(view.getParentView());
            }
        }
        // Cancel refreshes the controls and returns to view mode; this branch matches on the item
        // key, while modify matches on the operation key.
        if ("cancel".equals(itemKey)) {
            view.updateView();
            view.setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = formOperate.getOperateKey();
        // Only a successful save returns to view mode; a failed save leaves the form editable.
        if ("save".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            final IFormView view = this.getView();
            view.setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // A birthday change recomputes constellation, zodiac code and age, then setBirthday resets
        // the birthday type to 0 and copies the date into julianbirthday.
        if (HRStringUtils.equals("birthday", e.getProperty().getName())) {
            setConstellation();
            setSymbolicanimals();
            setAge();
            setBirthday();
        } else if (HRStringUtils.equals("birthdaytype", e.getProperty().getName())) {
            setJulian();
        }
    }

    /**
     * 根据农历/阳历，显示/隐藏相应字段
     */
    private void setJulian() {
        final String value = (String) this.getView().getModel().getValue("birthdaytype");
        // Type "1" shows the lunar birthday field; any other value, including null, shows
        // julianbirthday instead.
        if (HRStringUtils.equals("1", value)) {
            getView().setVisible(false, "julianbirthday");
            getView().setVisible(true, "lunarcalendarbirthday");
        } else {
            getView().setVisible(false, "lunarcalendarbirthday");
            getView().setVisible(true, "julianbirthday");
        }
    }

    private void judgePageStatus() {
        // Reads the status the form was opened with from the show parameter; birthdaytype is shown
        // only when the form was opened in EDIT.
        String statusName = this.getView().getFormShowParameter().getStatus().name();
        if (HRStringUtils.equals("VIEW", statusName)) {
            getView().setVisible(false, "birthdaytype");
            this.setJulian();
        } else if (HRStringUtils.equals("EDIT", statusName)) {
            getView().setVisible(true, "birthdaytype");
            this.setJulian();
        }
    }

    private void setPersonInfo() {
        // The person id comes from the show parameter; without it nothing is loaded into the
        // model.
        final Object objectPerson = this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (objectPerson != null) {
            final Long personId = Long.parseLong(objectPerson.toString());

            final DynamicObject personname = QueryPersonData.queryPersonName(personId);

            /*姓名*/
            if (personname != null) {
                String value = personname.getString("name");
                final IDataModel model = this.getModel();
                model.setValue("personname", value);
            }

         /*时序性属性 */
            final DynamicObject perTsprop = QueryPersonData.queryPertsprop(personId);
        /*非时序性属性 */
            final DynamicObject perNontsprop = QueryPersonData.queryPernontsprop(personId);
         /*证件信息*/
            final DynamicObject perIdentity = QueryPersonData.queryPeridentity(personId);

            if (perNontsprop != null) {
                // This copy puts the birthday into the model, and setAge reads it from there, so
                // age is computed only after the copy.
                this.putValueToMap(perNontsprop, perNontsprops);
                perNontsprop.getDate("julianbirthday");
                perNontsprop.getDate("lunarcalendarbirthday");
                final String birthdayType = perNontsprop.getString("birthdaytype");
                this.setAge();
                this.setIsJulian(birthdayType);


            }
            // Each of the three rows is optional; a missing row leaves its fields untouched.
            if (perTsprop != null) {
                this.putValueToMap(perTsprop, perTsprops);
            }
            // Only the credential type and number are taken from the identity row.
            final String[] perIdentitys = new String[]{"credentialstype", "number"};
            if (perIdentity != null) {
                this.putValueToMap(perIdentity, perIdentitys);
            }
        }
    }

    private void putValueToMap(DynamicObject dy, final String[] fields) {
        for (int i = 0; i < fields.length; ++i) {
            if ("personname".equals(fields[i])) {
                final ILocaleString value = dy.getLocaleString("person.name");
                final IDataModel model = this.getModel();
                model.setValue("personname", value);
            } else {
                // Null becomes an empty string, a referenced entity is stored by its id, and any
                // other value is set as read; e.g. a reference whose id is 7 stores 7.
                final Object value = dy.get(fields[i]);
                if (value == null) {
                    this.getModel().setValue(fields[i], "");
                } else if (value instanceof DynamicObject) {
                    final Long id = ((DynamicObject) value).getLong("id");
                    this.getModel().setValue(fields[i], id);
                } else {
                    this.getModel().setValue(fields[i], value);
                }
            }
        }
    }

    private void setBirthday() {
        Object obj = this.getModel().getValue("birthday");
        if (null != obj) {
            Date date = (Date) obj;
            // A birthday edited on this form is treated as type 0, and julianbirthday then mirrors
            // it.
            this.getModel().setValue("birthdaytype", 0);
            this.getModel().setValue("julianbirthday", date);
        }
    }

    private void setIsJulian(String birthdayType) {
        // An empty stored type defaults to "0", the same type that setBirthday writes.
        if (HRStringUtils.isEmpty(birthdayType)) {
            birthdayType = "0";
        }
        this.getModel().setValue("birthdaytype", birthdayType);
    }

    /**
     * 计算年龄，并赋值
     */
    private void setAge() {
        final IDataModel model = this.getModel();
        final Object birthdayObj = this.getModel().getValue("birthday");
        if (birthdayObj == null) {
            return;
        }
        final Date birthday = (Date) birthdayObj;
        final Date currentDate = new Date();
        final int startYear = HRDateTimeUtils.getYear(birthday);
        final int endYear = HRDateTimeUtils.getYear(currentDate);
        final int startMonth = HRDateTimeUtils.getMonth(birthday);
        final int endMonth = HRDateTimeUtils.getMonth(currentDate);
        final int startDay = HRDateTimeUtils.getDay(birthday);
        final int endDay = HRDateTimeUtils.getDay(currentDate);
        // The year difference drops by one when this year's birthday has not yet been reached:
        // birth month 6 day 15, current month 6 day 10 and a 24-year gap give 23.
        int age = endYear - startYear;
        if (endMonth < startMonth) {
            --age;
        } else if (endMonth == startMonth && endDay < startDay) {
            --age;
        }
        // A birthday in the future gives a negative difference, which is clamped to 0.
        if (age < 0) {
            model.setValue("age", 0);
        } else {
            model.setValue("age", age);
        }
    }

    /**
     * 属相计算赋值
     */
    private void setSymbolicanimals() {
        final Object birthdayObj = this.getModel().getValue("birthday");
        if (birthdayObj == null) {
            return;
        }
        final Date birthday = (Date) birthdayObj;
        final int birthdayYear = HRDateTimeUtils.getYear(birthday);
        // The index is the year's offset from 1900 modulo 12: birth year 1990 gives 90 % 12 = 6,
        // so YearBirth[6] = 1070 is stored.
        int symbolicanimals = (birthdayYear - 1900) % 12;
        this.getModel().setValue("symbolicanimals", PersonInfoPlugin.YearBirth[symbolicanimals]);
    }

    /**
     * 星座计算赋值
     */
    private void setConstellation() {
        final Object birthdayObj = this.getModel().getValue("birthday");
        if (birthdayObj == null) {
            return;
        }
        final Date birthday = (Date) birthdayObj;
        int constellation;
        final int birthdayMonth = HRDateTimeUtils.getMonth(birthday);
        final int birthdayDay = HRDateTimeUtils.getDay(birthday);
        // The month is 1-based: for month 3 day 25, dayArr[2] = 21 and 25 is not below it, so
        // constellationArr[3] = 1010 is stored; day 10 would store constellationArr[2] = 1120.
        if (birthdayDay < PersonInfoPlugin.dayArr[birthdayMonth - 1]) {
            constellation = PersonInfoPlugin.constellationArr[birthdayMonth - 1];
        } else {
            constellation = PersonInfoPlugin.constellationArr[birthdayMonth];
        }
        this.getModel().setValue("constellation", constellation);
    }

}

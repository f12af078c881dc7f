/*
 * Shows and edits one person's details, keyed by the currentObjectPKId form parameter. After each
 * bind, setPersonInfo copies the person's name, non-time-sequenced and time-sequenced attributes
 * and identity document into same-named model fields through putValueToMap. Editing birthday
 * recomputes constellation, symbolic animal, the isjilian flag and age from it. A click writes the
 * fields back through QueryPersonData in a fixed order: non-time-sequenced attributes,
 * time-sequenced attributes, then the name. The only control this class registers for clicks is
 * btnsave, which afterBindData hides.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.person.QueryPersonData;

public class PersonUpdateInfoPlugin extends HRDataBaseEdit {
    //每月星座分界日
    private static final int[] dayArr = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    //每个月对应的星座编码
    private static final int[] constellationArr = new int[]{1100, 1110, 1120, 1010, 1020, 1030, 1040, 1050, 1060, 1070, 1080, 1090, 1100};

    private static final String BTN_SAVE = "btnsave";
    private static final String ISJILIAN = "isjilian";

    //个人非时序属性字段，用于查询并回填页面
    private static final String[] perNontsprops = new String[]{"nameen", "formername", "nativename", "title", "gender", "birthday", "height", "julianbirthday", "bloodtype", "beginservicedate", "nationality", "lunarcalendarbirthday", "folk", "constellation", "enname", "symbolicanimals"};
    //perNontsprops2只用作更新的存储，与查询的perNontsprops区分开
    private static final String[] updatePerNontsprops = new String[]{"nameen", "formername", "nativename", "title", "gender", "birthday", "age", "height", "bloodtype", "beginservicedate", "nationality", "julianbirthday", "lunarcalendarbirthday", "folk", "symbolicanimals", "constellation", "enname"};
    //个人时序属性字段
    private static final String[] perTsprops = new String[]{"healthstatus", "marriagestatus", "procreatstatus"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_SAVE);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The write-back runs on every click event that reaches this plugin; the event source is
        // not inspected.
        updatePersonInfo();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The button is hidden on every bind, and the model is then refilled from stored data.
        getView().setVisible(Boolean.FALSE, BTN_SAVE);

        setPersonInfo();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only birthday edits trigger recomputation; each derived setter reads birthday back from
        // the model and returns early when it has been cleared.
        if (HRStringUtils.equals("birthday", e.getProperty().getName())) {
            setConstellation();
            setSymbolicanimals();
            setBirthday();
            setAge();
        }
    }

    private void setPersonInfo() {
        // Non-null only when the parameter can be read as a long; otherwise nothing is loaded.
        Long personId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("currentObjectPKId"));

        if (personId != null) {
            DynamicObject personname = QueryPersonData.queryPersonName(personId);
            DynamicObject perTsprop = QueryPersonData.queryPertsprop(personId);
            DynamicObject perNontsprop = QueryPersonData.queryPernontsprop(personId);
            DynamicObject perIdentity = QueryPersonData.queryPeridentity(personId);
            if (personname != null) {
                String value = personname.getString("name");
                this.getView().getModel().setValue("personname", value);
            }
            if (perNontsprop != null) {
                // Stored constellation and symbolicanimals are loaded as they are; only isjilian
                // and age are derived again, since age is not among the queried fields.
                putValueToMap(perNontsprop, perNontsprops);
                setBirthday();
                setAge();
            }
            if (perTsprop != null) {
                putValueToMap(perTsprop, perTsprops);
            }
            String[] perIdentitys = new String[]{"credentialstype", "number"};
            if (perIdentity != null) {
                putValueToMap(perIdentity, perIdentitys);
            }

        }
    }

    private void updatePersonInfo() {
        Long personId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("currentObjectPKId"));

        if (personId != null) {
            // The update list differs from perNontsprops by also naming age, which setPersonInfo
            // never loads but setAge derives.
            QueryPersonData.updatePernontsprop(personId, "hers_pernontsprop", updatePerNontsprops, this.getView());
            QueryPersonData.updatePertsprop(personId, "hers_pertsprop", perTsprops, this.getView());
            //修改姓名
            QueryPersonData.updatePersonName(personId, this.getView());
        }
    }

    /**
     * Field names must match between dy and the model. For example, a gender value that is a
     * DynamicObject with id 3 is stored in the model as 3.
     */
    private void putValueToMap(DynamicObject dy, String[] fields) {
        for (int i = 0; i < fields.length; i++) {
            if (dy == null) {
                //默认用空字符串代替null
                getView().getModel().setValue(fields[i], "");
            } else {
                Object value = dy.get(fields[i]);
                //null用空字符串代替，基础资料取id
                if (value == null) {
                    getView().getModel().setValue(fields[i], "");
                } else if (value instanceof DynamicObject) {
                    Long id = ((DynamicObject) value).getLong("id");
                    getView().getModel().setValue(fields[i], id);
                } else {
                    getView().getModel().setValue(fields[i], value);
                }
            }
        }
    }

    private void setBirthday() {
        //公历、农历是否显示
        Object julian = getView().getModel().getValue("julianbirthday");
        // The flag is "1" exactly when julianbirthday is empty; a birthday change alone does not
        // alter it unless julianbirthday changes too.
        if (julian == null) {
            getView().getModel().setValue(ISJILIAN, "1");
        } else {
            getView().getModel().setValue(ISJILIAN, "0");
        }
    }

    private void setAge() {
        // Age is computed against the current clock on each call, so the same birthday can give a
        // different age on a later day.
        Date birthday = (Date) this.getView().getModel().getValue("birthday");
        if (birthday == null) {
            return;
        }
        Date now = new Date();
        int startYear = HRDateTimeUtils.getYear(birthday);
        int endYear = HRDateTimeUtils.getYear(now);
        // This counts calendar years, less one while this year's birthday has not yet come.
        // Someone born in December 1990 gets 33 in 2024 until their birthday, then 34.
        int age = endYear - startYear;
        int nowMonth = HRDateTimeUtils.getMonth(now);
        int birthMonth = HRDateTimeUtils.getMonth(birthday);
        // A birthday falling today counts as reached, since only an earlier day in the same month
        // subtracts one.
        if (nowMonth < birthMonth
                || (nowMonth == birthMonth && HRDateTimeUtils.getDay(now) < HRDateTimeUtils.getDay(birthday))) {
            age--;
        }
        this.getView().getModel().setValue("age", age);
    }

    private void setSymbolicanimals() {
        Date birthday = (Date) this.getView().getModel().getValue("birthday");
        if (birthday == null) {
            return;
        }
        int birthdayYear = HRDateTimeUtils.getYear(birthday);
        // Example: 1990 gives (90 % 12) + 1 = 7, so values cycle from 1 to 12 with 1900 counted as
        // 1.
        int symbolicanimals = ((birthdayYear - 1900) % 12) + 1;
        this.getView().getModel().setValue("symbolicanimals", symbolicanimals);
    }

    private void setConstellation() {
        Date birthday = (Date) this.getView().getModel().getValue("birthday");
        if (birthday == null) {
            return;
        }

        // Indexing with month - 1 treats the month as 1 to 12.
        int birthdayMonth = HRDateTimeUtils.getMonth(birthday);
        int birthdayDay = HRDateTimeUtils.getDay(birthday);

        int constellation;
        // Before the month's boundary day the entry for that month is used, otherwise the next
        // one: 20 March is below dayArr[2] = 21 and gives 1120, while 21 March gives
        // constellationArr[3] = 1010. 22 December or later reads index 12, the thirteenth entry,
        // which equals January's.
        if (birthdayDay < dayArr[birthdayMonth - 1]) {
            constellation = constellationArr[birthdayMonth - 1];
        } else {
            constellation = constellationArr[birthdayMonth];
        }
        this.getView().getModel().setValue("constellation", constellation);
    }
}

/*
 * Edit form for a person's appraisal record that keeps the dates and the visible fields in step
 * with two combo choices. Before binding, it fills the year drop-down with eleven years around the
 * current one and applies the field visibility for the stored identity. propertyChanged repeats
 * the visibility step whenever the identity changes. When the year changes, it turns that year
 * into start and end dates covering the whole year.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 人员评价画像编辑界面
 */
public class EmpappraiseRpEdit extends HRDataBaseEdit {

    /**
     * Combo field whose items come from setListYear; its value, a year as digits, drives the start
     * and end dates.
     */
    private static final String FIELD_YEAR = "year";
    /**
     * Combo field holding COMPANY or OUTER; it decides which award-related fields are visible.
     */
    private static final String FIELD_IDENTITY = "appraiseidentity";
    // 公司内部
    private static final String COMPANY = "0";
    // 集团外部
    private static final String OUTER = "1";
    private static final String FIELD_STARTDATE = "startdate";
    private static final String FIELD_ENDDATE = "enddate";
    private static final String FIELD_PAPPRAISETYPE = "pappraisetype";
    private static final String FIELD_AWARDNAME = "awardname";
    private static final String FIELD_AWARD = "award";
    private static final String FIELD_AWARDORG = "awardorg";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Items are installed before binding so that the stored year value has entries to match
        // against.
        setYearItems();
        setIdentityView();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();

        // Only the year and identity fields react here; all other property changes fall to the
        // default branch.
        switch (property.getName()) {
            // A cleared year leaves both dates as they are. clear() keeps the
            // current month, day and time from carrying into the result. Rolling DAY_OF_YEAR back
            // from day 1 wraps to day 365, or 366 in a leap year, without changing the year. So
            // start and end are the first and last day of that year at midnight.
            case FIELD_YEAR:
                // 获取年份
                String year = (String)getModel().getValue(FIELD_YEAR);
                // Integer.parseInt below expects the digit strings that setListYear supplies; any
                // other text would throw NumberFormatException.
                if (year == null || year.trim().isEmpty()) {
                    break;
                }
                // 初始化日历方法
                Calendar calendar = Calendar.getInstance();
                // 清理当前设置 是一个坑请看api中的说明
                calendar.clear();
                // 根据年份设置日历
                calendar.set(Calendar.YEAR, Integer.parseInt(year));
                // 获取日历中的开始时间
                Date startDate = calendar.getTime();
                // 在当年内回滚一天，得到当年最后一天
                calendar.roll(Calendar.DAY_OF_YEAR, -1);
                // 获取存储的值
                Date endDate = calendar.getTime();
                // 设置值
                this.getModel().setValue(FIELD_STARTDATE, startDate);
                this.getModel().setValue(FIELD_ENDDATE, endDate);
                break;
            case FIELD_IDENTITY:// 公司内部与集团外部
                setIdentityView();
                break;
            default:
                break;
        }
    }

    // 设置公司内部和集团外部显示状态
    private void setIdentityView() {
        // COMPANY shows appraisal type and award name and hides award and award org; OUTER does
        // the reverse; any other value leaves visibility as it was.
        String identity = (String)this.getModel().getValue(FIELD_IDENTITY);
        if (HRStringUtils.equals(identity, COMPANY)) {
            this.getView().setVisible(Boolean.TRUE, new String[] {FIELD_PAPPRAISETYPE, FIELD_AWARDNAME});
            this.getView().setVisible(Boolean.FALSE, new String[] {FIELD_AWARD, FIELD_AWARDORG});
        } else if (HRStringUtils.equals(identity, OUTER)) {
            this.getView().setVisible(Boolean.FALSE, new String[] {FIELD_PAPPRAISETYPE, FIELD_AWARDNAME});
            this.getView().setVisible(Boolean.TRUE, new String[] {FIELD_AWARD, FIELD_AWARDORG});
        }
    }

    // 初始化年份
    private ComboEdit setYearItems() {
        // Replaces the year combo's whole item list each time the form binds.
        ComboEdit comboEdit = (ComboEdit)this.getView().getControl(FIELD_YEAR);
        List<ComboItem> list = setListYear();
        comboEdit.setComboItems(list);
        return comboEdit;
    }

    private List<ComboItem> setListYear() {
        // The window is centred on the year in which this runs: for year Y the items run from Y-5
        // to Y+5 ascending, eleven in all, so the choices shift as the calendar year changes.
        int year = HRDateTimeUtils.getYear(new Date());
        int preYear = year - 1;
        int preTwoYear = year - 2;
        int preThreeYear = year - 3;
        int preFourYear = year - 4;
        int preFiveYear = year - 5;
        int nextYear = year + 1;
        int nextTwoYear = year + 2;
        int nextThreeYear = year + 3;
        int nextFourYear = year + 4;
        int nextFiveYear = year + 5;
        int[] years = new int[] {preFiveYear, preFourYear, preThreeYear, preTwoYear, preYear, year, nextYear,
                nextTwoYear, nextThreeYear, nextFourYear, nextFiveYear};
        List<ComboItem> list = new ArrayList<>(years.length);
        for (int i = 0; i < years.length; i++) {
            ComboItem comboItem = new ComboItem();
            // Caption and value are the same digit string, and the value is what propertyChanged
            // parses.
            comboItem.setCaption(new LocaleString(String.valueOf(years[i])));
            comboItem.setValue(String.valueOf(years[i]));
            list.add(comboItem);
        }
        return list;
    }

}

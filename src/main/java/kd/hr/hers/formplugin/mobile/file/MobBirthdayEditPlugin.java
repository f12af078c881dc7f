/*
 * Edits a person's Gregorian and lunar birthdays on mobile, together with a radio that picks which
 * one applies. The parent passes an "entitymap" holding both dates as epoch-millisecond Longs plus
 * the birthday type, and beforeBindData loads these into the model. Clicking save checks that the
 * date for the selected type is filled, then returns a map of the same shape to the parent and
 * closes.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 档案中心-移动端编辑公历、农历生日日期插件
 */
public class MobBirthdayEditPlugin extends AbstractMobFormPlugin {
    /**
     * The save button key is registered in registerListener and matched in click. No other button
     * triggers saving.
     */
    private static final String BTN_SAVE = "btn_save";
    private static final String FIELD_JULIANBIRTHDAY = "julianbirthday";
    private static final String FIELD_LUNARCALENDARBIRTHDAY = "lunarcalendarbirthday";
    private static final String FIELD_RADIOBIRTHTYPE = "radiobirthtype";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_SAVE);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 初始化国历、农历时间
        Map<String, Object> dataMap = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("entitymap");
        Long julianBirthdayTime = (Long) dataMap.get(FIELD_JULIANBIRTHDAY);
        Long lunarCalendarBirthdayTime = (Long) dataMap.get(FIELD_LUNARCALENDARBIRTHDAY);
        // 未传入生日类型时默认为公历
        String birthdayType = (String) dataMap.get("birthdaytype");
        if (birthdayType == null) {
            // A type of "0" makes the Gregorian date required. Any other value is treated as
            // lunar.
            birthdayType = "0";
        }

        // A missing timestamp leaves the field empty instead of setting a zero date.
        getModel().setValue(FIELD_JULIANBIRTHDAY, julianBirthdayTime != null ? new Date(julianBirthdayTime) : null);
        getModel().setValue(FIELD_LUNARCALENDARBIRTHDAY, lunarCalendarBirthdayTime != null ? new Date(lunarCalendarBirthdayTime) : null);
        getModel().setValue(FIELD_RADIOBIRTHTYPE, birthdayType);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equals(key, BTN_SAVE)) {
            this.saveAndReturnData();
        }
    }

    /**
     * 校验后，将国历农历日期回传给父页面
     */
    private void saveAndReturnData() {
        Date julianBirthday = (Date) this.getModel().getValue(FIELD_JULIANBIRTHDAY);
        Date lunarCalendarBirthday = (Date) this.getModel().getValue(FIELD_LUNARCALENDARBIRTHDAY);
        String birthdayType = (String) this.getModel().getValue(FIELD_RADIOBIRTHTYPE);

        //必录校验
        if ("0".equals(birthdayType)) {
            if (julianBirthday == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("未填写公历生日", "MobBirthdayEditPlugin_0", "hr-hers-formplugin", new Object[0]));
                return;
            }
        } else {
            if (lunarCalendarBirthday == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("未填写农历生日", "MobBirthdayEditPlugin_1", "hr-hers-formplugin", new Object[0]));
                return;
            }
        }

        Map<String, Object> dataMap = new HashMap<>();
        // Dates go back as epoch milliseconds, the same form read in beforeBindData, so the parent
        // can pass the map back unchanged on the next open.
        dataMap.put(FIELD_JULIANBIRTHDAY, julianBirthday != null ? julianBirthday.getTime() : null);
        dataMap.put(FIELD_LUNARCALENDARBIRTHDAY, lunarCalendarBirthday != null ? lunarCalendarBirthday.getTime() : null);
        dataMap.put("birthdaytype", birthdayType);
        this.getView().returnDataToParent(dataMap);
        this.getView().close();
    }
}

/*
 * Shows the system maximum end date as an empty field and restores it before any operation runs.
 * After binding and after each operation, enddate and sysenddate are cleared when they hold
 * 2199-12-31. Before each operation, an empty value is refilled with
 * HRDateTimeUtils.getSysMaxDate(). The operation therefore sees the maximum date rather than null,
 * and the user sees a blank field.
 */
package kd.hr.hers.formplugin.web.file;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 对失效日期最大值"2199-12-31"，作置空扩展处理
 */
public class SetEndDateNullPlugin extends HRDataBaseEdit {


    private final static String KEY_ENDDATE = "enddate";
    private final static String KEY_SYSENDDATE = "sysenddate";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 数据装载后
        setEndDateNull();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // This runs for every operation, not only save, so each operation works on the refilled
        // maximum date.
        retriveEndDate();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The restore before the operation refilled the fields, so they are cleared again for
        // display.
        setEndDateNull();
    }

    /**
     * 作置空扩展处理后，在执行操作前还原各失效日期最大值
     */
    private void retriveEndDate() {
        if (isContainField(KEY_ENDDATE) && null == getModel().getValue(KEY_ENDDATE)) {
            getModel().setValue(KEY_ENDDATE, HRDateTimeUtils.getSysMaxDate());
        }
        if (isContainField(KEY_SYSENDDATE) && null == getModel().getValue(KEY_SYSENDDATE)) {
            getModel().setValue(KEY_SYSENDDATE, HRDateTimeUtils.getSysMaxDate());
        }
    }

    /**
     * 将各失效日期最大值，置空扩展处理
     */
    private void setEndDateNull() {
        if (isNeedSetNull(KEY_ENDDATE)) {
            getModel().setValue(KEY_ENDDATE, null);
        }
        if (isNeedSetNull(KEY_SYSENDDATE)) {
            getModel().setValue(KEY_SYSENDDATE, null);
        }
    }

    /**
     * 是否需要执行置空操作
     *
     * @param keyDate 日期字段标识
     * @return 字段存在且值为最大日期时返回true
     */
    private boolean isNeedSetNull(String keyDate) {
        if (!isContainField(keyDate)) {
            return false;
        }
        // A field that is already empty needs no clearing.
        Date date = (Date) getModel().getValue(keyDate);
        if (null == date) {
            return false;
        }

        // The date is read in the system default zone and formatted as yyyy-MM-dd. For example, a
        // stored 2199-12-31 00:00 gives "2199-12-31" and returns true, while 2199-12-30 returns
        // false.
        return "2199-12-31".equals(date
                .toInstant()
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
    }


    /**
     * Checks the entity's properties, so the plugin also works on forms that have only one of the
     * two date fields.
     */
    public boolean isContainField(String fieldKey) {
        return getModel().getDataEntityType().getProperties().containsKey(fieldKey);
    }

}

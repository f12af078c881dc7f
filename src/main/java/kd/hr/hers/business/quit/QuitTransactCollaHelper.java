package kd.hr.hers.business.quit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 离职办理与离职协作页面的公共处理
 */
public class QuitTransactCollaHelper {

    private static final String FORM_QUIT_BILL_INFO = "hers_quitbillinfo";

    private QuitTransactCollaHelper() {
    }

    /**
     * 按天比较两个日期（忽略时分秒）
     *
     * @param date      日期
     * @param otherDate 比较的日期
     * @return 早于为-1，同一天为0，晚于为1
     */
    public static Integer compareBasedOnDay(Date date, Date otherDate) {
        return Integer.signum(HRDateTimeUtils.truncateDate(date).compareTo(HRDateTimeUtils.truncateDate(otherDate)));
    }

    /**
     * 开始日期到今天经过的天数
     *
     * @param startDate 开始日期
     * @return 天数，开始日期为今天时为0
     */
    public static int getDayOfYearDistance(Date startDate) {
        long millis = HRDateTimeUtils.truncateDate(new Date()).getTime()
                - HRDateTimeUtils.truncateDate(startDate).getTime();
        return (int) Math.round((double) millis / TimeUnit.DAYS.toMillis(1));
    }

    /**
     * 协作意见的显示文字
     *
     * @param collaComment 协作意见：1员工未完成，2员工已完成
     * @return 显示文字；其他编码为空字符串
     */
    public static String getCollaComment(String collaComment) {
        if ("1".equals(collaComment)) {
            return ResManager.loadKDString("员工未完成", "QuitTransactCollaHelper_0", "hr-hers-business");
        }
        if ("2".equals(collaComment)) {
            return ResManager.loadKDString("员工已完成", "QuitTransactCollaHelper_1", "hr-hers-business");
        }
        return "";
    }

    /**
     * 在容器中嵌入离职卡片页面
     * The card gets the bill's values in the "datatransfer" custom param: the bill card
     * (hers_quitbillinfo) its number, applier, barcode, HR BU, apply type and date, person and quit
     * status; any other card the quit information (types, dates, compensation and protocol
     * descriptions). Without a bill nothing is embedded.
     *
     * @param dataEntity 离职办理单
     * @param flexKey    容器标识
     * @param formId     卡片页面标识
     * @param view       当前视图
     */
    public static void embedFormView(DynamicObject dataEntity, String flexKey, String formId, IFormView view) {
        if (dataEntity == null) {
            return;
        }
        Map<String, Object> dataMap = new HashMap<>(32);
        dataMap.put("applytype", dataEntity.getString("applytype"));
        dataMap.put("quitstatus", dataEntity.getString("quitstatus"));
        if (FORM_QUIT_BILL_INFO.equals(formId)) {
            dataMap.put("quitbillno", dataEntity.getString("billno"));
            dataMap.put("appliername", dataEntity.getString("applier.name"));
            dataMap.put("barcode", dataEntity.getString("barcode"));
            dataMap.put("hrbu", dataEntity.getString("org.name"));
            dataMap.put("applydate", dataEntity.getDate("applydate"));
            dataMap.put("name", dataEntity.getString("person.name"));
        } else {
            dataMap.put("quittype", dataEntity.getString("quittype.name"));
            dataMap.put("prequittype", dataEntity.getString("prequittype.name"));
            dataMap.put("expectquitdate", dataEntity.getDate("expectquitdate"));
            dataMap.put("lastworkdate", dataEntity.getDate("lastworkdate"));
            dataMap.put("effectdate", dataEntity.getDate("effectdate"));
            dataMap.put("iscompensation", dataEntity.getBoolean("iscompensation"));
            dataMap.put("compensationdesc", dataEntity.getString("compensationdesc"));
            dataMap.put("isprotocol", dataEntity.getBoolean("isprotocol"));
            dataMap.put("protocoldesc", dataEntity.getString("protocoldesc"));
            dataMap.put("agencydesc", dataEntity.getString("agencydesc"));
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(flexKey);
        showParameter.setCustomParam("datatransfer", dataMap);
        view.showForm(showParameter);
    }

    /**
     * 用传入的数据初始化卡片页面
     * A key that is a field of the page's model sets that field; a key that names a label sets
     * the label's text (the apply type its name: 1 员工申请, 2 代办申请, 3 快速离职). Other keys are left alone.
     *
     * @param dataMap 页面数据
     * @param model   页面模型
     * @param view    页面视图
     */
    public static void pageDataInit(Map<String, Object> dataMap, IDataModel model, IFormView view) {
        if (dataMap == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
            if (model.getProperty(entry.getKey()) != null) {
                model.setValue(entry.getKey(), entry.getValue());
                continue;
            }
            Control control = view.getControl(entry.getKey());
            if (control instanceof Label) {
                Object value = "applytype".equals(entry.getKey()) ? getApplyTypeName(String.valueOf(entry.getValue()))
                        : entry.getValue();
                ((Label) control).setText(value instanceof Date ? HRDateTimeUtils.format((Date) value)
                        : value == null ? "" : String.valueOf(value));
            }
        }
    }

    /**
     * 填充列表的扩展列
     * A column whose field key is among the row's extra values shows that value.
     *
     * @param e        列表数据打包事件
     * @param dataMaps 行id到扩展列值
     */
    public static void setListColumnValue(PackageDataEvent e, Map<Long, Map<String, Object>> dataMaps) {
        setListColumnValue(e, dataMaps, null);
    }

    /**
     * 填充列表的扩展列，含申请人信息
     * The applier's portrait and name (applierportarit, appliername) come from the applier of the
     * row's extra values (applyerid).
     *
     * @param e           列表数据打包事件
     * @param dataMaps    行id到扩展列值
     * @param applierMaps 申请人用户id到其头像与姓名，可为null
     */
    public static void setListColumnValue(PackageDataEvent e, Map<Long, Map<String, Object>> dataMaps,
                                          Map<Long, Map<String, Object>> applierMaps) {
        String fieldKey = ((AbstractColumnDesc) e.getSource()).getFieldKey();
        Map<String, Object> dataMap = dataMaps == null ? null : dataMaps.get(e.getRowData().getLong("id"));
        if (dataMap == null) {
            return;
        }
        if (dataMap.containsKey(fieldKey)) {
            e.setFormatValue(dataMap.get(fieldKey));
            return;
        }
        Map<String, Object> applierMap = applierMaps == null ? null : applierMaps.get(dataMap.get("applyerid"));
        if (applierMap != null && applierMap.containsKey(fieldKey)) {
            e.setFormatValue(applierMap.get(fieldKey));
        }
    }

    /**
     * 显示离职状态
     * The "quitstatus" label shows the status name: 1 离职申请中, 2 离职办理中, 3 待生效, 4 已离职,
     * 5 挽留成功, 6 离职终止.
     *
     * @param view       当前视图
     * @param quitStatus 离职状态
     */
    public static void setQuitStatus(IFormView view, Object quitStatus) {
        Control control = view.getControl("quitstatus");
        if (control instanceof Label) {
            ((Label) control).setText(getQuitStatusName(String.valueOf(quitStatus)));
        }
    }

    private static String getApplyTypeName(String applyType) {
        switch (applyType) {
            case "1":
                return ResManager.loadKDString("员工申请", "QuitTransactCollaHelper_8", "hr-hers-business");
            case "2":
                return ResManager.loadKDString("代办申请", "QuitTransactCollaHelper_9", "hr-hers-business");
            case "3":
                return ResManager.loadKDString("快速离职", "QuitTransactCollaHelper_10", "hr-hers-business");
            default:
                return "";
        }
    }

    private static String getQuitStatusName(String quitStatus) {
        switch (quitStatus) {
            case "1":
                return ResManager.loadKDString("离职申请中", "QuitTransactCollaHelper_2", "hr-hers-business");
            case "2":
                return ResManager.loadKDString("离职办理中", "QuitTransactCollaHelper_3", "hr-hers-business");
            case "3":
                return ResManager.loadKDString("待生效", "QuitTransactCollaHelper_4", "hr-hers-business");
            case "4":
                return ResManager.loadKDString("已离职", "QuitTransactCollaHelper_5", "hr-hers-business");
            case "5":
                return ResManager.loadKDString("挽留成功", "QuitTransactCollaHelper_6", "hr-hers-business");
            case "6":
                return ResManager.loadKDString("离职终止", "QuitTransactCollaHelper_7", "hr-hers-business");
            default:
                return "";
        }
    }
}

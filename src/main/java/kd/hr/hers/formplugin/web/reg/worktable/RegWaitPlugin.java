/*
 * Fills in the pending-items card of the regularization workbench and opens matching lists when
 * its parts are clicked. Before data binding, it shows three counts: probation persons awaiting
 * regularization, those whose expected regular date falls in the current user's warning window,
 * and regularization bills in four audit statuses. Each count is limited by a permission filter
 * taken from the grandparent view. The warning window comes from the per-user record that
 * RegWarnConfigPlugin saves, read through its shared helper. Clicks on the registered controls
 * open either the warning settings dialog or a list in a new tab, with permission lists and, where
 * relevant, the same date range or statuses.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.reg.RegPeronalBillHelper;
import kd.hr.hers.common.reg.util.RegDirectUtil;

/**
 * 转正工作台待处理卡片
 */
public class RegWaitPlugin extends AbstractListPlugin {

    /**
     * Used only to log a failed date parse in getDate.
     */
    private static final Log logger = LogFactory.getLog(RegWaitPlugin.class);
    /**
     * 设置图片
     */
    private static final String IMG_SETTING = "img_setting";
    /**
     * 试用期内到期面板
     */
    private static final String PANEL_THITYCOUNT = "panelthitycount";
    /**
     * 转正申请面板
     */
    private static final String PANEL_APPLYCOUNT = "panelapplycount";
    /**
     * 试用期内到期人数
     */
    private static final String LBL_THIRTYCOUNT = "lblthirtycount";
    /**
     * 试用期到期标题
     */
    private static final String LBL_THIRTY = "lblthirty";
    /**
     * 转正申请数量
     */
    private static final String LBL_APPLYCOUNT = "lblapplycount";
    /**
     * 待转正人数
     */
    private static final String LBL_COUNT = "lblcount";
    /**
     * 待转正人数标题
     */
    private static final String LBL_COUNTTITLE = "lblcounttitle";
    /**
     * 预警期限
     */
    private static final String FIELD_WARNINGEX = "warningex";
    /**
     * 预警期限单位下拉
     */
    private static final String FIELD_WARNINGUNITEX = "warningunitex";
    /**
     * 标签颜色
     */
    private static final String COLOR_BLUE = "#5582F3";
    /**
     * 申请单状态
     */
    private static final String[] STATUS = new String[]{"A", "B", "D", "G"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these five keys raise click events here, and checkKeyAndOpenPage maps each one to a
        // page. A new clickable control must be added both here and to that switch.
        this.addClickListeners(LBL_COUNT, IMG_SETTING, PANEL_THITYCOUNT, LBL_COUNTTITLE, PANEL_APPLYCOUNT);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 设置标签数值
        setLableValue();

    }

    /**
     * click监听事件
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The event source is taken to be a Control, and its key alone decides which page opens.
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        checkKeyAndOpenPage(key);
    }

    /**
     * 获取当前日期
     *
     * @return 日期
     */
    private Date getDate() {
        // Formats the current moment with the user's date format and parses it back. The result
        // keeps only the fields that format carries, which normally drops the time of day, so it
        // can serve as the lower bound of the date filter.
        String dateFormat = InteServiceHelper.getDateFormat(Long.valueOf(RequestContext.get().getUserId()));
        String nowDateStr = HRDateTimeUtils.format(new Date(), dateFormat);
        Date nowDate = null;
        try {
            nowDate = HRDateTimeUtils.parseDate(nowDateStr, dateFormat);
        } catch (ParseException parseException) {
            logger.error(parseException);
        }
        // If parsing fails, the full current time is used so callers never get null.
        return nowDate == null ? new Date() : nowDate;

    }

    /**
     * 获取预警时间结束日期
     *
     * @param date 当前时间
     * @return 结束日期
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    private Date getNextDate(Date date) {
        // Works out the last day of the warning window that starts on the given date; both ends of
        // the window are inclusive.
        Date nextDate = null;
        // 获取当前用户的预警配置
        DynamicObject warningObj = getWarningConfig();
        if (warningObj != null) {
            String waringUnitex = warningObj.getString(FIELD_WARNINGUNITEX);
            Integer warningex = warningObj.getInt(FIELD_WARNINGEX);
            String waringUnitexName = RegDirectUtil.getProbationUnit(waringUnitex);
            // Unit codes 1, 2 and 3 are handled; for any other code nextDate stays null. Each case
            // subtracts one day so the window covers exactly the configured length, counting the
            // start date.
            switch (waringUnitex) {
                case "1":
                    // 当前日期加预警月数再减1天
                    nextDate = HRDateTimeUtils.addDay(HRDateTimeUtils.addMonth(date, warningex), -1);
                    break;
                case "2":
                    // 当前日期加预警周数对应的天数再减1天
                    nextDate = HRDateTimeUtils.addDay(date, warningex * 7 - 1);
                    break;
                case "3":
                    // For example, 30 days adds 29, so the window covers 30 calendar days
                    // including today.
                    nextDate = HRDateTimeUtils.addDay(date, warningex - 1);
                    break;
                default:
                    break;
            }
            // The title is rebuilt from the stored length and unit name only when a config exists;
            // without one, the label keeps its designed text.
            Label labelThirty = getView().getControl(LBL_THIRTY);
            labelThirty.setText(ResManager.loadKDString("试用期", "RegWaitPlugin_0",
                    "hr-hers-formplugin", new Object[0]) + warningex + waringUnitexName + ResManager.loadKDString("内到期",
                    "RegWaitPlugin_1", "hr-hers-formplugin", new Object[0]));
        } else {
            // 未配置预警时默认加30天
            nextDate = HRDateTimeUtils.addDay(date, 30);
        }
        return nextDate;
    }

    /**
     * 设置Lable组件的值
     */
    private void setLableValue() {
        // 设置默认图标
        Image settingImg = getView().getControl(IMG_SETTING);
        // Fixed settings icon; clicking it opens the warning config dialog.
        settingImg.setUrl("/icons/pc/other/hr_sz_15_15.png");


        // 获取待转正人数
        int totalCount = getWaitCount(null);
        Label labelCount = getView().getControl(LBL_COUNT);
        labelCount.setText(String.valueOf(totalCount));
        // A zero count is greyed out through updateLabel, which replaces the control metadata;
        // non-zero counts keep the designed style.
        if (totalCount == 0) {
            updateLabel("#bbbbbb", "0", LBL_COUNT);
        }

        // 计算预警日期范围
        Date date = getDate();
        Date nextDate = getNextDate(date);
        // Inclusive range on the expected regular date, from getDate to getNextDate, the same
        // bounds the PANEL_THITYCOUNT click passes on.
        QFilter dateFilter = new QFilter("hers_empentrel.preregulardate", ">=", date).and(
                "hers_empentrel.preregulardate", "<=", nextDate);


        // 获取试用期内到期人数
        int expireCount = getWaitCount(dateFilter);
        Label labelThirtyCount = getView().getControl(LBL_THIRTYCOUNT);
        labelThirtyCount.setText(String.valueOf(expireCount));
        if (expireCount == 0) {
            updateLabel("#bbbbbb", "0", LBL_THIRTYCOUNT);
        } else {
            // Unlike the other two counts, this one is also recolored when non-zero, to
            // COLOR_BLUE.
            updateLabel(COLOR_BLUE, "0", LBL_THIRTYCOUNT);
        }

        // 获取转正申请单数量
        int regCount = queryRegApprov(STATUS).length;
        Label labelApplyCount = getView().getControl(LBL_APPLYCOUNT);
        labelApplyCount.setText(String.valueOf(regCount));
        if (regCount == 0) {
            updateLabel("#bbbbbb", "0", LBL_APPLYCOUNT);
        }

    }

    /**
     * 获取预警配置
     *
     * @return 预警配置
     */
    private DynamicObject getWarningConfig() {
        // 根据当前用户查询预警配置
        Long userid = Long.valueOf(RequestContext.get().getUserId());
        String select = FIELD_WARNINGEX + "," + FIELD_WARNINGUNITEX;
        // Finds the config by creator equal to the current user, the same lookup
        // RegWarnConfigPlugin uses, so each user has an independent warning window.
        return RegWarnConfigPlugin.RESULT_SERVICE_HELPER.queryOne(select, new QFilter[]{new QFilter("creator", "=", userid)});
    }

    /**
     * 查询转正申请单
     *
     * @param condition 申请单状态
     * @return 查询结果
     */
    private DynamicObject[] queryRegApprov(String[] condition) {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hers_regbasebill");
        QFilter[] filters;
        QFilter filter = null;
        // 权限过滤条件
        QFilter commonFilter = RegWorkTableService.getCommonFilter("hers_regbasebill",
                getView().getParentView().getParentView());
        String selectProperties = "id,auditStatus,effectdate";
        // With statuses given, both the status and permission filters apply; with null, only the
        // permission filter applies.
        if (condition != null) {
            // 根据审批状态过滤
            filter = new QFilter("auditStatus", "in", condition);
            filters = new QFilter[]{filter, commonFilter};
            return baseServiceHelper.query(selectProperties, filters);
        } else {
            // 根据权限过滤
            filters = new QFilter[]{commonFilter};
            return baseServiceHelper.query(selectProperties, filters);
        }
    }

    /**
     * 获取试用期人数
     *
     * @param filter 过滤条件
     * @return 统计人数
     */
    private int getWaitCount(QFilter filter) {
        // Counts rows, not distinct persons; RegWarnPlugin instead counts distinct ids.
        DynamicObject[] waitObject = null;
        int count = 0;
        // 查询试用期人数
        HRBaseServiceHelper help = new HRBaseServiceHelper("hers_probationquery");
        QFilter[] filters;
        String selectProperties = "id,hers_empprobation.regstatus,person.number";
        // 权限过滤条件
        QFilter commonFilter = RegWorkTableService.getCommonFilter("hers_probationquery",
                getView().getParentView().getParentView());
        // 试用期人员过滤条件
        QFilter probationFilter = RegPeronalBillHelper.getProbationFilter();

        if (filter == null) {
            filters = new QFilter[]{commonFilter, probationFilter};
            waitObject = help.queryOriginalArray(selectProperties, filters);
        } else {
            // The extra filter is put first and combined with the permission and probation
            // filters.
            filters = new QFilter[]{filter, commonFilter, probationFilter};
            waitObject = help.queryOriginalArray(selectProperties, filters);
        }
        for (DynamicObject obj : waitObject) {
            // 排除转正状态为空、1050、1040的人员
            String status = obj.getString("hers_empprobation.regstatus");
            // An empty status or one of the two listed codes is left out of the count; every other
            // status adds one.
            boolean isPending = HRStringUtils.isEmpty(status) || HRStringUtils.equals(status, "1050")
                    || HRStringUtils.equals(status, "1040");
            if (!isPending) {
                count++;
            }
        }
        return count;
    }

    /**
     * 按类型修改文本标签的字体颜色和标签文本
     *
     * @param color   字体颜色
     * @param message 标签文本
     * @param key     控件标识
     */
    private void updateLabel(String color, String message, String key) {
        // Builds a fresh label definition and swaps it in at runtime. The message passed (always
        // "0" here) becomes the label's name, and the color becomes its font color.
        LabelAp labelAp = new LabelAp();
        labelAp.setHidden(false);
        labelAp.setForeColor(color);
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(message));
        getView().updateControlMetadata(key, labelAp.createControl());
    }

    /**
     * 根据key不同执行不同的事件
     *
     * @param key 控件id
     */
    private void checkKeyAndOpenPage(String key) {
        // Collects custom parameters that openPage hands to the target list under the key "list".
        Map<String, Object> map = new HashMap<>(16);
        // Permission lists come from the same grandparent view that drives the count filters, so
        // the opened list matches the card.
        IFormView view = getView().getParentView().getParentView();
        switch (key) {
            case IMG_SETTING:
                // Opens the config dialog modally; on save, RegWarnConfigPlugin refreshes this
                // card's parent view.
                showFormViewByType("hers_regwarnconfig", ShowType.Modal);
                break;
            case LBL_COUNT:
            case LBL_COUNTTITLE:
                map.put("adminpermission", RegWorkTableService.getAdminList("hers_probationquery", view));
                map.put("hrbupermission", RegWorkTableService.getHrBuList("hers_probationquery", view));
                openPage("hers_probationquerylist", map);
                break;
            case PANEL_THITYCOUNT:
                // 获取开始结束日期
                Date date = getDate();
                // The range is recalculated at click time rather than reused from binding, so a
                // config changed since then gives new bounds.
                Date nextDate = getNextDate(date);
                List<Object> listOne = new ArrayList<>();
                listOne.add(date);
                listOne.add(nextDate);
                map.put("adminpermission", RegWorkTableService.getAdminList("hers_probationquery", view));
                map.put("hrbupermission", RegWorkTableService.getHrBuList("hers_probationquery", view));
                // Passes the start and end dates as a two-element list keyed by the filtered
                // field.
                map.put("hers_empentrel.preregulardate", listOne);
                openPage("hers_probationquerylist", map);
                break;
            case PANEL_APPLYCOUNT:
                List<Object> listTwo = new ArrayList<>();
                listTwo.add("A");
                listTwo.add("B");
                listTwo.add("D");
                listTwo.add("G");
                // The same four audit statuses as STATUS, listed again here.
                map.put("auditstatus", listTwo);
                map.put("adminpermission", RegWorkTableService.getAdminList("hers_regbasebill", view));
                map.put("hrbupermission", RegWorkTableService.getHrBuList("hers_regbasebill", view));
                openPage("hers_regbasebill", map);
                break;
            default:
                break;
        }
    }

    /**
     * 打开单据页面
     *
     * @param formId 打开的单据页面Id
     * @param style  打开页面的方式
     */
    private void showFormViewByType(String formId, ShowType style) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        // The dialog's show type is set by the caller; only the modal case is used here.
        showParameter.getOpenStyle().setShowType(style);
        this.getView().showForm(showParameter);
    }

    /**
     * 打开列表页面
     *
     * @param billFormId 打开的列表页面Id
     * @param map        打开页面需要的条件
     */
    private void openPage(String billFormId, Map<String, Object> map) {
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setBillFormId(billFormId);
        // Lists open in a new main tab, not as a lookup, and carry the whole parameter map as one
        // custom parameter.
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setLookUp(false);
        formShowParameter.setCustomParam("list", map);
        this.getView().showForm(formShowParameter);
    }
}

/*
 * Fills in the warning card of the regularization workbench with three counts of probation
 * persons: overdue by expected regular date, rejected by the hiring manager, and failed
 * assessment. Each count runs the same probation query with one extra condition, plus a permission
 * filter from the grandparent view and a shared probation filter. Rows with an empty status or one
 * of two listed codes are skipped, and the rest are counted as distinct ids. A zero count greys
 * out its label. Clicking a label opens the probation list in a new tab with a predefined filter
 * scheme and, when not empty, the admin and org permission lists.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import java.text.ParseException;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.workflow.bpmn.converter.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.reg.RegPeronalBillHelper;

/**
 * 转正工作台预警卡片
 */
public class RegWarnPlugin extends AbstractListPlugin {

    /**
     * Used only to log a failed parse of today's date.
     */
    private static final Log logger = LogFactory.getLog(RegWarnPlugin.class);
    /**
     * 已超期人数
     */
    private static final String LBL_OVERCOUNT = "lblovercount";
    /**
     * 用人经理不同意人数
     */
    private static final String LBL_DISAGREECOUNT = "lbldisagreecount";
    /**
     * 考核未通过人数
     */
    private static final String LBL_NOPASSCOUNT = "lblnopasscount";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each of these three labels is handled by checkKeyAndOpenPage; other keys are ignored.
        this.addClickListeners(LBL_OVERCOUNT, LBL_DISAGREECOUNT, LBL_NOPASSCOUNT);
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
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        checkKeyAndOpenPage(key);
    }


    /**
     * 根据不同的权限，统计员工条数，最后赋值给label
     *
     * @param filter      过滤条件
     * @param controlName 标签
     */
    private void setValue(QFilter filter, String controlName) {
        Set<Object> countSet;
        int count = 0;
        // Runs the shared probation query with this label's extra filter, then turns the result
        // into a count.
        DynamicObject[] dynamicObjects = getWarnPersons(filter);
        countSet = new HashSet<>();
        // 按id去重统计
        for (DynamicObject dynamicObject : dynamicObjects) {
            // 排除转正状态为空、1050、1040的人员
            String regStatus = dynamicObject.getString("hers_empprobation.regstatus");
            // Ids go into a set, so a person returned in several rows, for example through joined
            // entries, is counted once. Rows with an empty status or status 1050 or 1040 are
            // skipped.
            if (!HRStringUtils.isEmpty(regStatus) && !HRStringUtils.equals(regStatus, "1050")
                    && !HRStringUtils.equals(regStatus, "1040")) {
                countSet.add(dynamicObject.getLong("id"));
            }
        }
        Label labelCount = this.getView().getControl(controlName);
        count = countSet.size();
        labelCount.setText(String.valueOf(count));
        // Only zero is recolored, to grey, by replacing the label metadata; non-zero labels keep
        // the designed style.
        if (count == 0) {
            updateLabel("#bbbbbb", "0", controlName);
        }
    }

    /**
     * 设置Lable组件的值
     */
    private void setLableValue() {
        // 获取当前日期
        String dateFormat = InteServiceHelper.getDateFormat(Long.valueOf(RequestContext.get().getUserId()));
        String nowDateStr = HRDateTimeUtils.format(new Date(), dateFormat);
        Date nowDate = null;
        try {
            nowDate = HRDateTimeUtils.parseDate(nowDateStr, dateFormat);
        } catch (ParseException parseException) {
            logger.error(parseException);
        }
        // 设置已超期的人数：预计转正日期不晚于当前日期
        QFilter overFilter = new QFilter("hers_empentrel.preregulardate", "<=", nowDate == null ? new Date() : nowDate);
        setValue(overFilter, LBL_OVERCOUNT);
        // 设置管理者拒绝的人数
        QFilter askFilter = new QFilter("hers_regaskresult.askresult", "=", "0");
        setValue(askFilter, LBL_DISAGREECOUNT);
        // 设置未通过的人数
        QFilter examFilter = new QFilter("hers_regexamresult.examresult", "=", "0");
        setValue(examFilter, LBL_NOPASSCOUNT);
    }

    /**
     * 查询试用期人员
     *
     * @param filter 过滤条件
     * @return 查询结果
     */
    private DynamicObject[] getWarnPersons(QFilter filter) {
        // 查询试用期人员
        HRBaseServiceHelper help = new HRBaseServiceHelper("hers_probationquery");
        String selectProperties = "id,hers_empprobation.regstatus,person.number";
        QFilter[] filters;
        // 权限过滤条件
        QFilter commonFilter = RegWorkTableService.getCommonFilter("hers_probationquery",
                getView().getParentView().getParentView());
        // 试用期人员过滤条件
        QFilter probationFilter = RegPeronalBillHelper.getProbationFilter();
        // The given filter must be non-null here, because all three callers pass one and the array
        // is used as is.
        filters = new QFilter[]{filter, commonFilter, probationFilter};
        return help.queryOriginalArray(selectProperties, filters);
    }

    /**
     * 按类型修改文本标签的字体颜色和标签文本
     *
     * @param color   字体颜色
     * @param message 标签文本
     * @param key     控件标识
     */
    private void updateLabel(String color, String message, String key) {
        // Replaces the label definition at runtime; the message becomes the label's name and the
        // color its font color.
        LabelAp labelAp = new LabelAp();
        labelAp.setHidden(false);
        labelAp.setForeColor(color);
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(message));
        this.getView().updateControlMetadata(key, labelAp.createControl());
    }

    /**
     * 根据key不同执行不同的事件
     *
     * @param key 控件id
     */
    private void checkKeyAndOpenPage(String key) {
        // Each label opens the same probation list with its own saved filter scheme id, so the
        // list should mirror the filter used for that count.
        switch (key) {
            case LBL_OVERCOUNT:
                // 已超期条件
                showList("hers_probationquerylist", "0LHJELED1WNX");
                break;
            case LBL_NOPASSCOUNT:
                // 未通过
                showList("hers_probationquerylist", "0LHJ=PYRV571");
                break;
            case LBL_DISAGREECOUNT:
                // 用人经理拒绝
                showList("hers_probationquerylist", "0LHJB018KCIF");
                break;
            default:
                break;
        }
    }

    /**
     * 打开列表页面
     *
     * @param billFormId 打开的列表页面Id
     * @param planId     方案Id
     */
    private void showList(String billFormId, String planId) {
        // 获取父页面的权限
        ListShowParameter listShowParameter = new ListShowParameter();
        // A saved filter scheme is applied and the filter panel is shown so users can refine the
        // list.
        listShowParameter.setFilterSchemeId(planId);
        listShowParameter.setBillFormId(billFormId);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setLookUp(false);
        listShowParameter.setShowFilter(true);
        // Permission lists come from the workbench view two levels up, the same view used for the
        // count filters.
        IFormView view = this.getView().getParentView().getParentView();
        List<String> adminStr = RegWorkTableService.getAdminList("hers_probationquery", view);
        List<String> orgStr = RegWorkTableService.getHrBuList("hers_probationquery", view);
        // Each list is passed only when not empty, so an empty list means the parameter is absent,
        // not present and empty.
        if (CollectionUtils.isNotEmpty(adminStr)) {
            listShowParameter.setCustomParam("adminQFilter", adminStr);
        }
        if (CollectionUtils.isNotEmpty(orgStr)) {
            listShowParameter.setCustomParam("orgQFilter", orgStr);
        }
        this.getView().showForm(listShowParameter);
    }
}

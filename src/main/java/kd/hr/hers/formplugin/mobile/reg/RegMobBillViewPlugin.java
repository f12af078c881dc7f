/*
 * Shows one regularization bill read-only on mobile. After binding, it formats the creation time
 * with the current user's date format, shows the bill number and fills the header from the
 * employee-relation data. The exam result and score panels are revealed only when a
 * hers_regexamresult record for the person has non-empty values. Tapping the work panel opens a
 * floating hers_regworksum form that receives the work summary as its "message" parameter.
 */
package kd.hr.hers.formplugin.mobile.reg;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 转正申请单--查看页面
 */

public class RegMobBillViewPlugin extends AbstractMobBillPlugIn {
    // panel:工作总结
    private static final String PANEL_WORK = "panelwork";
    // lbl:工作总结
    private static final String LBL_WORK = "lblwork";
    // 测评结果
    private static final String KEY_EXAMRESULT = "examresult";
    // 考试分数
    private static final String KEY_EXAMSCORE = "examscore";
    // 页面:工作总结
    private static final String PAGE_HERS_REGWORKSUM = "hers_regworksum";
    // 字段:工作总结
    private static final String KEY_WORKSUM = "worksum";
    // 测评结果
    private static final String PAGE_HERS_REGEXAMRESULT = "hers_regexamresult";

    /**
     * This key names both the model field and the label control. The date is read from the first
     * and its formatted text is written to the second.
     */
    private static final String KEY_CREATETIME = "createtime";

    private static final String KEY_BILLNO = "billno";

    private static final String LBL_BILLNO = "lblbillno";
    // 控件:考试结果
    private static final String PANEL_EAXMRESULT = "paneleaxmresult";
    // 控件:考试成绩
    private static final String PANEL_EXAMSCORE = "panelexamscore";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 增加 click 事件
        this.addClickListeners(new String[] {PANEL_WORK});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 创建日期
        Date createDate = (Date)this.getView().getModel().getValue(KEY_CREATETIME);
        Label createTime = (Label)this.getControl(KEY_CREATETIME);
        // The format is taken for the current user's id, and the label keeps its designed text
        // when the bill has no creation time.
        if (null != createDate) {
            // 获取当前用户, 存在即获取存储日期格式
            String format = InteServiceHelper.getDateFormat(Long.valueOf(RequestContext.get().getUserId()));
            String createDateStr = HRDateTimeUtils.format(createDate, format);
            createTime.setText(createDateStr);
        }
        // 单据编号
        String billNo = (String)this.getView().getModel().getValue(KEY_BILLNO);
        Label label = (Label)this.getControl(LBL_BILLNO);
        label.setText(billNo);
        // 任职经历
        DynamicObject employeeObj = (DynamicObject)this.getView().getModel().getValue("bemployee");
        // The header is filled only when an employee is set.
        if (null != employeeObj) {
            // 通过任职经历ID查询原始数据
            Map<String, Object> empentrelMap =
                RegBaseBillMobUtils.getInstance().getEmpentrelByEmployee(employeeObj.getString("id"));
            // A null result returns early, which also skips setExamResult, so the exam panels are
            // neither hidden nor filled.
            if (null == empentrelMap) {
                return;
            }
            // 显示员工
            Label workLabel = (Label)this.getControl(LBL_WORK);
            // The work label shows the map's "person" value.
            workLabel.setText((String)empentrelMap.get("person"));
            // 信息
            RegBaseBillMobUtils.getInstance().initHeadPersonInfo(this, empentrelMap);
        }
        // 查询成绩
        setExamResult();
    }

    /**
     * 查询考试结果和成绩
     */
    private void setExamResult() {
        // 基本信息
        DynamicObject personObj = (DynamicObject)this.getView().getModel().getValue("person");
        // Both panels are hidden first, so they stay hidden when there is no person, no exam
        // record or no value.
        this.getView().setVisible(false, new String[] {PANEL_EAXMRESULT, PANEL_EXAMSCORE});
        if (null == personObj) {
            return;
        }
        // 员工ID
        Long personId = personObj.getLong("id");
        // 查询考试结果
        DynamicObject regExamResultObj = new HRBaseServiceHelper(PAGE_HERS_REGEXAMRESULT).queryOne("id,examresult,examscore",
            new QFilter[] {new QFilter("person", "=", personId)});
        // queryOne looks up a single hers_regexamresult record by the person's id, and a missing
        // record leaves both panels hidden.
        if (null == regExamResultObj) {
            return;
        }
        // 测评结果
        String examResult = regExamResultObj.getString(KEY_EXAMRESULT);
        // Each panel is revealed only when its own value is non-empty, so a result without a score
        // shows only the result panel.
        if (!HRStringUtils.isEmpty(examResult)) {
            this.getView().setVisible(true, new String[] {PANEL_EAXMRESULT});
            this.getView().getModel().setValue(KEY_EXAMRESULT, examResult);
        }
        // 测评成绩
        String examScore = regExamResultObj.getString(KEY_EXAMSCORE);
        if (!HRStringUtils.isEmpty(examScore)) {
            this.getView().setVisible(true, new String[] {PANEL_EXAMSCORE});
            this.getView().getModel().setValue(KEY_EXAMSCORE, examScore);
        }
    }

    /**
     * Only panelwork is registered for clicks, in registerListener. A tap on it passes the current
     * work summary text to the floating form.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        switch (key) {
            // 单元格
            case PANEL_WORK:
                // 工作总结
                String workSum = (String)this.getView().getModel().getValue(KEY_WORKSUM);
                showBillForm(workSum, PAGE_HERS_REGWORKSUM);
                break;

            default:
                break;
        }
    }

    /**
     * 显示弹出框
     *
     */
    private void showBillForm(String workSum, String pageKey) {
        // 显示浮动页面
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        // 页面编码
        showParameter.setFormId(pageKey);
        // The form is floating and in VIEW status, and the text travels in the "message" custom
        // parameter.
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        // 页面组件修改
        showParameter.setStatus(OperationStatus.VIEW);
        // 传递信息
        showParameter.setCustomParam("message", workSum);
        getView().showForm(showParameter);
    }
}

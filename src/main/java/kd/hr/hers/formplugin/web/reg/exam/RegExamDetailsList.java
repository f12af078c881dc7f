/*
 * List plugin for the evaluation detail rows of one result, shown inside the evaluation main form.
 * It limits rows to the result id passed by the opener and to records still flagged newest. Three
 * buttons act on the currently selected row: urge replaces the evaluator's message, retract
 * withdraws a row and recomputes the result state, and view score opens a read-only modal. Urge
 * and retract each run inside a transaction and, on success, notify the grandparent view and push
 * that view's actions to the client.
 */
package kd.hr.hers.formplugin.web.reg.exam;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.reg.RegExamServiceHelper;
import kd.hr.hers.business.reg.RegMessageServiceHelper;
import kd.hr.hers.business.reg.RegProcessServiceHelper;

/**
 * kd.hr.hers.formplugin.web.reg.exam
 *
 * @description 考评详细列表
 */
public class RegExamDetailsList extends HRDataBaseList {

    private static final Log logger = LogFactory.getLog(RegExamDetailsList.class);
    private static final String BTN_URGE = "btn_urge";
    private static final String BTN_RETRACT = "btn_retract";
    private static final String BTN_VIEWSCORE = "btn_viewscore";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // resultId is set by the form that embeds this list; the isnewest condition hides
        // retracted rows.
        Long resultId = (Long) getView().getFormShowParameter().getCustomParam("resultId");
        e.getQFilters().add(new QFilter("result", "=", resultId).and("isnewest", "=", true));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{BTN_URGE, BTN_RETRACT, BTN_VIEWSCORE});
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        DynamicObject rowObject = e.getRowData();
        switch (columnDesc.getFieldKey()) {
            // An empty comment shows a placeholder, and a non-empty one keeps its default
            // formatting.
            case "comment":
                String comment = rowObject.getString("comment");
                if (HRStringUtils.isEmpty(comment)) {
                    e.setFormatValue(ResManager.loadKDString("未反馈", "RegExamDetailsList_0", "hr-hers-formplugin"));
                }
                break;
            case "visible":
                // Every row takes the same value from the custom param; the cast unboxes it, so a
                // missing param throws NullPointerException.
                boolean visible = (boolean) getView().getFormShowParameter().getCustomParam("visible");
                e.setFormatValue(visible);
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control sControl = (Control) evt.getSource();
        String key = sControl.getKey();
        switch (key) {
            case BTN_URGE:
                urgeExam();
                break;
            case BTN_RETRACT:
                retractExam();
                break;
            case BTN_VIEWSCORE:
                viewExamScore();
                break;
            default:
                break;
        }
    }

    private void viewExamScore() {
        IListView listview = (IListView) this.getView();
        ListSelectedRow selectedRow = listview.getCurrentSelectedRowInfo();
        Object detailsId = selectedRow.getPrimaryKeyValue();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hers_regexamview");
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("detailsId", detailsId);
        getView().showForm(parameter);
    }

    /**
     * 催办
     */
    private void urgeExam() {
        IListView listview = (IListView) this.getView();
        ListSelectedRow selectedRow = listview.getCurrentSelectedRowInfo();
        Object detailsId = selectedRow.getPrimaryKeyValue();
        // Loads only the listed fields of the selected details record, plus its id.
        DynamicObject detailsObject = RegExamServiceHelper.detailsServiceHelper.queryOne("message,person,bemployee,examperson", detailsId);
        // 旧消息删除
        Long messageId = detailsObject.getLong("message");
        boolean isSuccess = false;
        // TX.required joins or starts a transaction; any throwable marks it for rollback and is
        // rethrown, so the old message's deletion and the details update commit together or not at
        // all.
        try (TXHandle h = TX.required()) {
            try {
                RegMessageServiceHelper.deleteMessage(messageId);
                // 发送新消息
                Long person = detailsObject.getLong("person.id");
                Long employee = detailsObject.getLong("bemployee");
                Long examPerson = detailsObject.getLong("examperson.id");
                Long detailId = detailsObject.getLong("id");
                HRBaseServiceHelper personService = new HRBaseServiceHelper("hbss_person");
                DynamicObject personObject = personService.queryOne("name", person);
                String personName = personObject.getString("name");
                String title = MessageFormat.format(ResManager.loadKDString("请尽快反馈{0}的转正考评，您的意见很重要！", "RegExamDetailsList_10", "hr-hers-formplugin"), personName);
                String content = MessageFormat.format(ResManager.loadKDString("关于{0}转正考评情况，请进行评价！", "RegExamDetailsList_11", "hr-hers-formplugin"), personName);
                String contentUrl = UrlService.getDomainContextUrl() + "/?formId=hers_regexamreply&person=" + person + "&examperson=" + examPerson
                        + "&employee=" + employee + "&detailId=" + detailId;
                String tag = ResManager.loadKDString("转正考评", "RegExamDetailsList_5", "hr-hers-business");
                // 反馈人为考评人时，特殊处理
                if (person.equals(examPerson)) {
                    title = ResManager.loadKDString("转正考评评价，请注意查看！", "RegExamDetailsList_6", "hr-hers-business");
                    content = ResManager.loadKDString("请进行自我评价！", "RegExamDetailsList_7", "hr-hers-business");
                }
                // The message goes to the evaluator, and its new id is stored on the record so a
                // later urge or retract acts on the current message.
                Long newMessageId = RegMessageServiceHelper.sendMessage(title, content, contentUrl, examPerson, tag);
                detailsObject.set("message", newMessageId);
                RegExamServiceHelper.detailsServiceHelper.updateOne(detailsObject);
                isSuccess = true;
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        }
        // Reached only when the transaction block completed, because failures propagate out of the
        // method.
        if (isSuccess) {
            this.getView().getParentView().getParentView().showSuccessNotification(ResManager.loadKDString("已发送考评催办", "RegExamDetailsList_8", "hr-hers-formplugin"));
            this.getView().sendFormAction(this.getView().getParentView().getParentView());
        }
    }

    /**
     * 撤回
     */
    private void retractExam() {
        IListView listview = (IListView) this.getView();
        ListSelectedRow selectedRow = listview.getCurrentSelectedRowInfo();
        Object detailsId = selectedRow.getPrimaryKeyValue();
        DynamicObject detailsObject = RegExamServiceHelper.detailsServiceHelper.queryOne("result,bemployee,person,message,isnewest", detailsId);
        // 撤回消息
        Long messageId = detailsObject.getLong("message");
        boolean isSuccess = false;
        try (TXHandle h = TX.required()) {
            try {
                // Withdraws the message, then marks the row as not newest so the list filter and
                // the checks below ignore it.
                RegMessageServiceHelper.retractMessage(messageId);
                // 设置isnewest为false
                detailsObject.set("isnewest", false);
                RegExamServiceHelper.detailsServiceHelper.updateOne(detailsObject);
                // 是否还有有效考评结果
                Long resultId = detailsObject.getLong("result");
                Long bemployee = detailsObject.getLong("bemployee");
                Long personId = detailsObject.getDynamicObject("person").getLong("id");
                // This is the same condition the list filter uses; it runs after the update above,
                // so the withdrawn row no longer counts.
                QFilter filter = new QFilter("result", "=", resultId).and("isnewest", "=", true);
                // With no newest rows left, the process status is set back to "1010" and the
                // result record is deleted.
                if (!RegExamServiceHelper.detailsServiceHelper.isExists(filter)) {
                    // 无有效考评结果，恢复未提交状态，删除结果
                    RegProcessServiceHelper.updateWhenExam(bemployee, personId, "1010");
                    RegExamServiceHelper.resultServiceHelper.deleteOne(resultId);
                } else {
                    // 有考评，是否全部完成
                    QFilter statusFilter = new QFilter("status", "!=", "1030");
                    if (!RegExamServiceHelper.detailsServiceHelper.isExists(new QFilter[]{filter, statusFilter})) {
                        // 全完成,更新结果
                        // 是否同意 同意:1 不同意:0
                        QFilter opinionFilter = new QFilter("opinion", "=", "0");
                        boolean hasDisagree = RegExamServiceHelper.detailsServiceHelper.isExists(new QFilter[]{filter, opinionFilter});
                        // A single remaining opinion of "0" makes the result "0". For example,
                        // opinions 1, 1 and 0 give "0", and 1 and 1 give "1".
                        String examResult = hasDisagree ? "0" : "1";
                        // 获取评分
                        BigDecimal score = RegExamServiceHelper.getScore(resultId);
                        // 更新结果
                        RegExamServiceHelper.updateExamResult(bemployee, personId, null, examResult, null, score);
                        // 业务状态
                        RegProcessServiceHelper.updateWhenExam(bemployee, personId, "1030");
                    }
                }
                isSuccess = true;
            } catch (Throwable e) {
                // Logs the error before marking rollback and rethrowing.
                logger.error(e);
                h.markRollback();
                throw e;
            }
        }
        if (isSuccess) {
            this.getView().getParentView().getParentView().showSuccessNotification(ResManager.loadKDString("撤回成功", "RegExamDetailsList_9", "hr-hers-formplugin"));
            // Refreshes the grandparent view, since its result may now be deleted or changed.
            this.getView().getParentView().getParentView().updateView();
            this.getView().sendFormAction(this.getView().getParentView().getParentView());
        }
    }


}

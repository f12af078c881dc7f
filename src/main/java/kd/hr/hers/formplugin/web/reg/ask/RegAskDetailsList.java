/*
 * A list plugin for the consultation detail rows of one consultation result, showing only the
 * newest row per consultee and letting the user urge or retract the selected row. The opener
 * supplies resultId and visible as custom parameters: setFilter reads resultId and packageData
 * reads visible. urgeAsk replaces the row's to-do message with a freshly sent one. retractAsk
 * withdraws the message, hides the row and may recompute or delete the result. Both run their
 * database steps in one transaction and only notify and refresh the view two levels up after it
 * commits.
 */
package kd.hr.hers.formplugin.web.reg.ask;

import java.text.MessageFormat;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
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
import kd.hr.hers.business.reg.RegAskServiceHelper;
import kd.hr.hers.business.reg.RegMessageServiceHelper;
import kd.hr.hers.business.reg.RegProcessServiceHelper;

public class RegAskDetailsList extends HRDataBaseList {

    private static final Log logger = LogFactory.getLog(RegAskDetailsList.class);

    private static final String BTN_URGE = "btn_urge";// 催办
    private static final String BTN_RETRACT = "btn_retract";// 撤回

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // resultId must arrive as a Long, the same key showDetailsList in RegAskFilePlugin sets;
        // adding isnewest=true keeps rows that retractAsk has marked not newest out of the list.
        Long resultId = (Long) getView().getFormShowParameter().getCustomParam("resultId");
        e.getQFilters()
                .add(new QFilter("result", "=", resultId).and("isnewest", "=", true));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering the two button keys is what routes their clicks into click() below.
        super.addClickListeners(BTN_URGE, BTN_RETRACT);
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        DynamicObject rowObject = e.getRowData();
        // packageData runs per cell; only the two named columns are reformatted and every other
        // column keeps its default display.
        switch (columnDesc.getFieldKey()) {
            case "comment":
                String comment = rowObject.getString("comment");
                // Only a null or empty comment is replaced with the localized not-fed-back text,
                // so filled comments show as stored.
                if (HRStringUtils.isEmpty(comment)) {
                    e.setFormatValue(
                            ResManager.loadKDString("未反馈", "RegAskDetailsList_0", "hr-hers-formplugin"));
                }
                break;
            case "visible":
                // Every row gets the same visible value, taken from the opener; for example true
                // when the employee has completed regularization or has quit.
                boolean visible =
                        (boolean) getView().getFormShowParameter().getCustomParam("visible");
                e.setFormatValue(visible);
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
                urgeAsk();
                break;
            case BTN_RETRACT:
                retractAsk();
                break;
            default:
                break;
        }
    }

    private void urgeAsk() {
        IListView listview = (IListView) getView();
        ListSelectedRow selectedRow = listview.getCurrentSelectedRowInfo();// 获取当前所选行
        Object detailsId = selectedRow.getPrimaryKeyValue();// 获取当前所选行的主键id
        // Only the fields used below are loaded; id is still available and is later put into the
        // reply link.
        DynamicObject detailsObject = RegAskServiceHelper.detailsServiceHelper.queryOne(
                "message,person,bemployee,askperson", detailsId);
        Long messageId = detailsObject.getLong("message");
        boolean isSuccess = false;
        // TX.required wraps the delete, send and update, so a failure in any of them rolls all
        // back; the rethrow leaves isSuccess false and skips the notification.
        try (TXHandle h = TX.required()) {
            try {
                // 删除待办信息
                RegMessageServiceHelper.deleteMessage(messageId);
                Long person = detailsObject.getLong("person.id");
                Long employee = detailsObject.getLong("bemployee");
                Long askPerson = detailsObject.getLong("askperson.id");
                Long detailId = detailsObject.getLong("id");
                // 发送待办信息
                HRBaseServiceHelper personService = new HRBaseServiceHelper("hbss_person");
                DynamicObject personObject = personService.queryOne("name", person);
                String personName = personObject.getString("name");
                String title =
                        MessageFormat.format(ResManager.loadKDString("请对{0}进行转正征询评价", "RegAskDetailsList_10",
                                "hr-hers-formplugin"), personName);
                String content =
                        MessageFormat.format(ResManager.loadKDString("关于{0}转正征询情况，请进行评价！",
                                "RegAskDetailsList_11", "hr-hers-formplugin"), personName);
                // The link opens the reply form with the ids in the query string; person=1,
                // askperson=2, employee=3, detailId=4 gives
                // "/?formId=hers_regaskreply&person=1&askperson=2&employee=3&detailId=4" after the
                // domain URL.
                String contentUrl = UrlService.getDomainContextUrl() + "/?formId=hers_regaskreply"
                        + "&person=" + person + "&askperson=" + askPerson + "&employee=" + employee
                        + "&detailId=" + detailId;
                String tag = ResManager.loadKDString("转正征询", "RegAskDetailsList_5", "hr-hers-business");
                // When the consultee is the employee themselves, the wording switches to a
                // self-evaluation request; Long.equals compares the values, not the references.
                if (person.equals(askPerson)) {
                    title = ResManager.loadKDString("转正征询评价，请注意查看！", "RegAskDetailsList_6",
                            "hr-hers-business");
                    content = ResManager.loadKDString("请进行自我评价！", "RegAskDetailsList_7",
                            "hr-hers-business");
                }
                Long newMessageId =
                        RegMessageServiceHelper.sendMessage(title, content, contentUrl, askPerson, tag);
                // Storing the new message id lets a later urge or retract act on the message just
                // sent.
                detailsObject.set("message", newMessageId);
                RegAskServiceHelper.detailsServiceHelper.updateOne(detailsObject);
                isSuccess = true;
            } catch (Throwable ex) {
                h.markRollback();
                throw ex;
            }
        }
        if (isSuccess) {
            // The notification and the pending form actions go to the view two levels up, not to
            // this list.
            getView().getParentView().getParentView()
                    .showSuccessNotification(ResManager.loadKDString("已发送征询催办", "RegAskDetailsList_8",
                            "hr-hers-formplugin"));
            getView().sendFormAction(getView().getParentView().getParentView());
        }
    }

    /**
     * 撤回征询
     */
    private void retractAsk() {
        IListView listview = (IListView) getView();
        ListSelectedRow selectedRow = listview.getCurrentSelectedRowInfo();// 获取当前所选行
        Object detailsId = selectedRow.getPrimaryKeyValue();// 获取当前所选行的主键id
        DynamicObject detailsObject = RegAskServiceHelper.detailsServiceHelper.queryOne(
                "result,bemployee,person,message,isnewest", detailsId);
        // The message id is read before the row is changed, because it is what retractMessage
        // needs.
        Long messageId = detailsObject.getLong("message");
        boolean isSuccess = false;
        try (TXHandle h = TX.required()) {
            try {
                // 撤回待办信息
                RegMessageServiceHelper.retractMessage(messageId);
                // The row is saved as not newest before the checks below, so they no longer count
                // it.
                detailsObject.set("isnewest", false);
                RegAskServiceHelper.detailsServiceHelper.updateOne(detailsObject);
                Long resultId = detailsObject.getLong("result");
                Long bemployee = detailsObject.getLong("bemployee");
                Long personId = detailsObject.getDynamicObject("person").getLong("id");
                // 1.判断是否已撤回全部征询人
                QFilter filter = new QFilter("result", "=", resultId).and("isnewest", "=", true);
                // No newest row left means every consultee was withdrawn: the result record is
                // removed and the process step is written back with status "1010".
                if (!RegAskServiceHelper.detailsServiceHelper.isExists(filter)) {
                    // 1.1.全部征询人撤回 删除结果记录
                    RegAskServiceHelper.resultServiceHelper.deleteOne(resultId);
                    // 1.2.回填流程 更新转正征询操作状态
                    RegProcessServiceHelper.updateWhenAsk(bemployee, personId, "1010");
                } else {
                    // 2.部分撤回
                    // 2.1.判断本条撤回的征询记录是否是最后1个未反馈的
                    QFilter notFedBackFilter = new QFilter("status", "!=", "1030");
                    // If other newest rows still await feedback, nothing more is done; the result
                    // is only recomputed when the retracted row was the last pending one.
                    if (!RegAskServiceHelper.detailsServiceHelper.isExists(new QFilter[]{filter, notFedBackFilter})) {
                        // 2.1.1.如果是最后一个，则更新征询结果
                        QFilter disagreeFilter = new QFilter("opinion", "=", "0");
                        boolean hasDisagree =
                                RegAskServiceHelper.detailsServiceHelper.isExists(new QFilter[]{filter, disagreeFilter});
                        // Any remaining newest row with opinion "0" makes the overall result "0",
                        // otherwise "1"; opinions 1 and 0 give "0", opinions 1 and 1 give "1".
                        String askResult = hasDisagree ? "0" : "1";
                        RegAskServiceHelper.updateAskResult(bemployee, personId, askResult);
                        // 2.1.2.回填流程 征询状态改为全部反馈
                        RegProcessServiceHelper.updateWhenAsk(bemployee, personId, "1030");
                    }
                }
                isSuccess = true;
            } catch (Throwable ex) {
                // The error is logged before rollback and rethrow, so it is recorded even though
                // the caller sees the exception.
                logger.error(ex);
                h.markRollback();
                throw ex;
            }
        }
        if (isSuccess) {
            getView().getParentView().getParentView()
                    .showSuccessNotification(ResManager.loadKDString("撤回成功", "RegAskDetailsList_9",
                            "hr-hers-formplugin"));
            // Unlike urgeAsk, retract also refreshes the outer view, since the result record may
            // have been deleted or changed.
            getView().getParentView().getParentView().updateView();
            getView().sendFormAction(getView().getParentView().getParentView());
        }
    }


}

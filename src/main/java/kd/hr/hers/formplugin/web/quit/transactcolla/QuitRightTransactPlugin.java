/*
 * Drives the resignation-confirmation form: at bind time it fills the actual quit date and actual
 * last work day, each edit of those two fields is checked against the other, the entry date and a
 * per-person date check, and any operation except close re-checks them. The "auditpass" operation
 * runs in two passes. The first pass builds a confirmation prompt and cancels itself. Clicking Yes
 * re-invokes "auditpass" with the "afterconfirm" option; that second pass caches the edited values
 * under the page id and puts the page, transaction and apply ids into the operation options. After
 * a successful audit the form is locked and a bill-info subform opens inside a container.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.quit.QuitTransactCollaHelper;
import kd.hr.hers.business.quit.validator.QuitValidateHelper;
import kd.hr.hers.common.transfer.util.HERSQuitCommonUtil;

/**
 * @ClassName: QuitRightTransactPlugin
 * @Description: 事务性协同-离职权表单插件
 */
public class QuitRightTransactPlugin extends HRDynamicFormBasePlugin {


    /**
     * Defaults are written between beginInit and endInit, so filling them does not run the checks
     * in propertyChanged; every return path must reach endInit.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = this.getModel();
        model.beginInit();
        Date effectDate = (Date) model.getValue("effectdate");
        String quitStatus = (String) model.getValue("quitstatus");
        // Records whose quitstatus is "5" or "6" keep their stored dates exactly as loaded.
        if ("5".equals(quitStatus) || "6".equals(quitStatus)) {
            model.endInit();
            return;
        }

        // An existing effect date wins; only when it is missing are the values derived from the
        // expected quit date.
        if (null != effectDate) {
            // 离职单中生效日期不为空
            model.setValue("outactualquitdate", effectDate);
            Date actualLastWorkDate = (Date) model.getValue("actuallastworkdate");
            model.setValue("outactuallastworkdate", actualLastWorkDate);
        } else {
            Date expectQuitDate = HRDateTimeUtils.truncateDate((Date) model.getValue("expectquitdate"));
            Date now = HRDateTimeUtils.truncateDate(new Date());
            // Both sides are truncated to the day, so only calendar days count. Example: expected
            // day 1, today day 10 gives quit date day 11 and last work day day 10. The last work
            // day stays strictly before the quit date, as propertyChanged and beforeDoOperation
            // require.
            if (expectQuitDate.before(now)) {
                // 离职单生效日期为空，预计离职日期早于当前日期，则离职生效日期设置为当前日期+1天，实际最后工作日设置为当前日期
                model.setValue("outactualquitdate", HRDateTimeUtils.addDay(now, 1L));
                model.setValue("outactuallastworkdate", now);
            } else {
                // 预计离职日期不早于当前日期，取预计日期和最后工作日
                model.setValue("outactualquitdate", expectQuitDate);
                // Here the planned last work date is copied unchanged, and it is not compared with
                // the expected quit date.
                Date lastWorkDate = (Date) model.getValue("lastworkdate");
                model.setValue("outactuallastworkdate", lastWorkDate);
            }
        }
        model.endInit();
    }

    /**
     * The ordering check runs on every field change, before the switch. When it fails, the error
     * only shows a notice and returns before the per-field checks, and it leaves both values in
     * place. Equal dates fail, because the last work day must be strictly earlier than the quit
     * date.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        Date actualQuitDate = (Date) this.getModel().getValue("outactualquitdate");
        Date actualLastWorkDate = (Date) this.getModel().getValue("outactuallastworkdate");
        if (actualQuitDate != null && actualLastWorkDate != null && !actualLastWorkDate.before(actualQuitDate)) {
            this.getView().showErrorNotification(ResManager.loadKDString("离职生效日期必须晚于最后工作日","QuitRightTransactPlugin_0","hr-hers-formplugin", new Object[0]));
            return;
        }
        switch (fieldKey) {
            case "outactualquitdate":
                // 离职生效日期
                if (null != actualQuitDate) {
                    // 判断离职日期是否早于入职日期
                    Date entryDate = (Date) this.getModel().getValue("entrydate");
                    if (null != entryDate) {
                        // One day is added to the entry date, so the quit date has to fall at
                        // least a day after entry. With a day-level comparison, entry on day 1
                        // rejects a quit date of day 1 and accepts day 2.
                        Calendar entryCalendar = Calendar.getInstance();
                        entryCalendar.setTime(entryDate);
                        entryCalendar.add(Calendar.DAY_OF_MONTH, 1);
                        Integer result = QuitTransactCollaHelper.compareBasedOnDay(actualQuitDate, entryCalendar.getTime());
                        if (result < 0) {
                            this.getView().showErrorNotification(ResManager.loadKDString("离职生效日期不能早于入职日期","QuitRightTransactPlugin_1","hr-hers-formplugin", new Object[0])
                                    + HRDateTimeUtils.getDateStrWithoutMin(entryDate));
                            // The rejected value is cleared so that it cannot reach save. If the
                            // entry date is set, beforeDoOperation then reports the empty field.
                            this.getModel().setValue("outactualquitdate", null);
                            return;
                        }
                    }
                    // The person reference must be filled, because its id is used for the range
                    // check.
                    DynamicObject person = (DynamicObject) getModel().getValue("person");
                    long personId = person.getLong("id");
                    // 离职日期范围校验
                    String validateResult = QuitValidateHelper.getInstance().validateQuitDate(actualQuitDate, personId);
                    if (!HRStringUtils.equals(validateResult, "pass")) {
                        this.getView().showErrorNotification(validateResult);
                        this.getModel().setValue("outactualquitdate", null);
                        return;
                    }
                }
                break;
            case "outactuallastworkdate":
                // 实际最后工作日
                if (null != actualLastWorkDate) {
                    // 校验实际最后工作日不能小于入职日期
                    Date entryDate = (Date) this.getModel().getValue("entrydate");
                    if (null != entryDate) {
                        // Unlike the quit date, no day is added here, so a last work day on the
                        // entry date itself is allowed.
                        Integer result = QuitTransactCollaHelper.compareBasedOnDay(actualLastWorkDate, entryDate);
                        if (result < 0) {
                            this.getView().showErrorNotification(ResManager.loadKDString("最后工作日不能早于入职日期","QuitRightTransactPlugin_2","hr-hers-formplugin", new Object[0])
                                    + HRDateTimeUtils.getDateStrWithoutMin(entryDate));
                            this.getModel().setValue("outactuallastworkdate", null);
                            return;
                        }
                    }
                }
                break;
            default:
        }
    }

    /**
     * Only the close operation skips validation. Ordering errors in propertyChanged only raise a
     * notice and leave the values set, so everything else, save and audit included, checks the
     * dates again here.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if("close".equals(formOperate.getOperateKey())){
            return;
        }
        // Truncating to the day keeps time parts out of the before/after comparisons below.
        Date quitDate = HRDateTimeUtils.truncateDate((Date) this.getModel().getValue("outactualquitdate"));
        Date lastWorkDate = HRDateTimeUtils.truncateDate((Date) this.getModel().getValue("outactuallastworkdate"));
        Date entryDate = HRDateTimeUtils.truncateDate((Date) this.getModel().getValue("entrydate"));
        // 入职日期为空时不进行日期校验
        if (null != entryDate) {
            if (null == quitDate || null == lastWorkDate) {
                this.getView().showErrorNotification(ResManager.loadKDString("离职生效日期和最后工作日不能为空","QuitRightTransactPlugin_8","hr-hers-formplugin", new Object[0]));
                args.cancel = true;
                return;
            }
            // This is the same strict rule as in propertyChanged: equal days are rejected, and a
            // last work day of day 10 needs a quit date of day 11 or later.
            if (!lastWorkDate.before(quitDate)) {
                this.getView().showErrorNotification(ResManager.loadKDString("离职生效日期必须晚于最后工作日","QuitRightTransactPlugin_0","hr-hers-formplugin", new Object[0]));
                args.cancel = true;
                return;
            }

            // This matches the per-field rule: entry after the last work day fails, and equality
            // passes.
            if (entryDate.after(lastWorkDate)) {
                this.getView().showErrorNotification(ResManager.loadKDString("最后工作日不能早于入职日期","QuitRightTransactPlugin_2","hr-hers-formplugin", new Object[0]) + HRDateTimeUtils.getDateStrWithoutMin(entryDate));
                args.cancel = true;
                return;
            }
        }

        if (HRStringUtils.equals("auditpass", formOperate.getOperateKey())) {
            RefObject<String> afterConfirm = new RefObject();
            // The option is set only by confirmCallBack, so this branch is the second pass after
            // the user clicked Yes.
            if (formOperate.getOption().tryGetVariableValue("afterconfirm", afterConfirm)) {
                // The values are stored in a per-page cache, and the same page id goes into the
                // operation options below.
                HRPageCache hrPageCache = new HRPageCache(this.getView().getPageId());
                // 拼接重新赋值的参数，存储在缓存中
                Map<String, Object> saveMap = new HashMap();
                //离职生效日期
                saveMap.put("outactualquitdate", quitDate);
                //实际最后工作日
                saveMap.put("outactuallastworkdate", lastWorkDate);
                OrmLocaleValue ormLocaleValue = (OrmLocaleValue) this.getModel().getValue("outcomment");
                // The comment field holds a locale value, and only the text for the current locale
                // is cached.
                saveMap.put("outcomment", ormLocaleValue.getLocaleValue());
                saveMap.put("id", getModel().getValue("id"));
                hrPageCache.put("savemap", saveMap);

                OperateOption op = ((FormOperate)args.getSource()).getOption();
                op.setVariableValue("pageid", this.getView().getPageId());
                op.setVariableValue("transactid",
                        Long.toString((Long) this.getModel().getValue("id")));
                op.setVariableValue("applyid",
                        Long.toString((Long) this.getModel().getValue("apply")));
            } else {
                // First pass: this looks for rows in hers_quitcolla that belong to this
                // transaction entry and have collastatus "1". Any match puts the person's name and
                // a warning into the prompt, which then opens as a titled bill confirm.
                HRBaseServiceHelper hrBaseServiceHelper =
                        new HRBaseServiceHelper("hers_quitcolla");
                Object entry = this.getModel().getValue("id");
                QFilter filter = new QFilter("quittransactentry", "=", entry);
                filter.and(new QFilter("collastatus", "=", "1"));
                ConfirmCallBackListener confirmCallBacks =
                        new ConfirmCallBackListener("auditpass", this);
                Date actualQuitDate = (Date) this.getModel().getValue("outactualquitdate");
                // The prompt shows the untruncated field value as a date string, not the truncated
                // quitDate checked above.
                String date = HRDateTimeUtils.getTrancateDateFromDate(actualQuitDate);
                String confirmTip = "";
                confirmTip += ResManager.loadKDString("离职生效日期为 ","QuitRightTransactPlugin_3","hr-hers-formplugin", new Object[0]) + date + ResManager.loadKDString("，确认离职后员工状态变更为离职员工。","QuitRightTransactPlugin_4","hr-hers-formplugin", new Object[0]);
                DynamicObject[] dys = hrBaseServiceHelper.query(new QFilter[]{filter});
                if (dys != null && dys.length > 0) {
                    confirmTip += (
                            ((DynamicObject)this.getModel().getValue("person")).getString("name")) + ResManager.loadKDString("有未处理的离职环节，请关注！是否确认离职？","QuitRightTransactPlugin_5","hr-hers-formplugin", new Object[0]);
                    ((IBillView) this.getView()).showConfirm(ResManager.loadKDString("确认离职生效单据提醒","QuitRightTransactPlugin_6","hr-hers-formplugin", new Object[0]),
                            confirmTip,
                            MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
                } else {
                    confirmTip += ResManager.loadKDString("是否确认离职？","QuitRightTransactPlugin_7","hr-hers-formplugin", new Object[0]);
                    this.getView().showConfirm(confirmTip,
                            MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
                }
                // The first pass is always cancelled. The real audit runs only when
                // confirmCallBack re-invokes the operation.
                args.setCancel(true);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        // The form is locked only when the operation result exists and reports success; a failed
        // audit leaves it editable.
        if (HRStringUtils.equals("auditpass", formOperate.getOperateKey()) && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            // This sets the same state that QuitStatusControlPlugin applies for an audit status
            // other than "A" or "F": confirm hidden, print shown, fields locked.
            this.getView().setVisible(Boolean.FALSE, new String[]{"quitconfirm"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"quitcertprint"});

            this.getView().setEnable(Boolean.FALSE, new String[]{"outactualquitdate"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"outactuallastworkdate"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"outcomment"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"attachmentpanel"});

            Map<String, Object> billInfoMap = this.getQuitBillInfoData();
            // The map is empty only when there is no data entity, and in that case no subform is
            // opened.
            if (!billInfoMap.isEmpty()) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.InContainer);
                showParameter.getOpenStyle().setTargetKey("quitbillinfoflex");
                showParameter.setFormId("hers_quitbillinfo");
                showParameter.setCustomParam("datatransfer", billInfoMap);
                this.getView().showForm(showParameter);
            }
        } else if (HRStringUtils.equals("donothing_print", formOperate.getOperateKey())) {
            // This print operation hands the view to the shared print utility along with the print
            // template key.
            HERSQuitCommonUtil.printBill("hers_quittransactbill_prt_s", this.getView());
        }

    }

    /**
     * Only a Yes answer to the prompt with the "auditpass" callback id continues. The
     * "afterconfirm" flag steers beforeDoOperation into the caching branch, so the prompt is not
     * shown a second time.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (HRStringUtils.equals("auditpass", messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes){
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("afterconfirm", "true");
            this.getView().invokeOperation("auditpass",operateOption);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setCheckDataChange(false);  //关闭时不需要对表单中的数据做修改校验，直接关闭
    }

    /**
     * 获取离职生效单据所需数据
     */
    private Map<String, Object> getQuitBillInfoData(){
        // A capacity of 14 holds the eight keys put below without resizing.
        Map<String, Object> billInfoMap = new HashMap<>(14);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        if (null != dataEntity) {
            billInfoMap.put("quitbillno", dataEntity.getString("billno"));
            billInfoMap.put("appliername", dataEntity.getString("applier.name"));
            billInfoMap.put("barcode", dataEntity.getString("barcode"));
            billInfoMap.put("hrbu", dataEntity.getString("org.name"));
            billInfoMap.put("applytype", dataEntity.getString("applytype"));
            billInfoMap.put("applydate",dataEntity.getDate("applydate"));
            billInfoMap.put("name", dataEntity.getString("person.name"));
            Date actualQuitDate = dataEntity.getDate("outactualquitdate");
            // This compares against the current moment, including the time. A quit date later than
            // now gives quitstatus "3", and a quit date at or before now gives "4".
            if (actualQuitDate.after(new Date())){
                billInfoMap.put("quitstatus", "3");
            }else {
                billInfoMap.put("quitstatus", "4");
            }
        }
        return billInfoMap;
    }
}

/*
 * Drives the part-time application bill list. It titles and opens bills in view mode, and it
 * blocks delete and discard unless every selected bill has audit status A. For the submit and
 * submit-and-effect buttons it runs a two-pass flow. On the first pass the selection is checked by
 * audit status and by the validation handler. The passing and waiting ids and the operate key go
 * into the page cache, and the real operation is cancelled in favour of a direct re-invoke, a
 * confirmation box or a confirmation page with an exportable sheet. An operation carrying the
 * CALLBACK_SUBMIT option variable is a second pass, and its selection is cut down to the cached
 * ids.
 */
package kd.hr.hers.formplugin.web.parttime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.parttime.service.ParttimeApplyBillListExcelHandler;
import kd.hr.hers.business.parttime.service.ParttimePersonValidateServiceHandler;
import kd.hr.hers.business.parttime.service.ParttimeServiceHelper;
import kd.hr.hers.common.parttime.util.ConfirmPageUtil;

/**
 * 兼职申请单列表插件
 */
public class ParttimeApplyBillList extends HRDataBaseList {

    /**
     * Page cache key under which the first pass stores the operate key (submitlist or
     * submiteffectlist). It is read back when the operation is invoked again after a confirmation.
     */
    public static final String OPERATE_KEY = "SUBMIT_OP";
    /**
     * Option variable that marks a second pass. Both re-invokes shown here set it to "false",
     * which keeps only the cached passing ids, while "true" also admits the waiting ids.
     */
    public static final String CALLBACK_SUBMIT = "CALLBACK_SUBMIT";
    /**
     * Page cache key for the ids that passed every check. getFilterPkIds removes it after reading,
     * so a stale list never filters a later operation.
     */
    public static final String PAGE_CACHE_KEY_FIT = "FIT_DATA_KEY";
    /**
     * Page cache key for the ids whose validation needs confirmation. They are kept on the second
     * pass only when the flag is "true".
     */
    public static final String PAGE_CACHE_KEY_WAIT = "WAIT_CONFIRM_DATA_KEY";
    public static final String SUBMITLIST = "submitlist";
    public static final String SUBMITEFFECTLIST = "submiteffectlist";
    /**
     * Callback id of the yes/no box for a single submit-and-effect. confirmCallBack matches on it
     * before re-invoking the operation.
     */
    public static final String DOUBLE_CONFIRM_ON_SUBMIT_EFFECT = "DOUBLE_CONFIRM_ON_SUBMIT_EFFECT";
    /**
     * Bills that passed the audit-status check, loaded on the first submit pass.
     * getDynamicObjectByPkId searches only this array, so status-rejected bills are never found
     * there. It must be filled before the sheet rows or the single-bill message are built.
     */
    private DynamicObject[] dynamicObjects;

    /**
     * A new bill gets the fixed title for adding a part-time application. Any other status is
     * forced to view mode and titled with the applicant's name, which costs one query per opened
     * bill.
     */
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        BillShowParameter billShowParameter = e.getParameter();
        if (billShowParameter.getStatus().equals(OperationStatus.ADDNEW)) {
            billShowParameter.setCaption(ResManager.loadKDString("新增","ParttimeApplyBillList_0",
                    "hr-hers-formplugin",new Object[0])+ResManager.loadKDString("兼职申请单",
                    "ParttimeApplyBillList_1", "hr-hers-formplugin",new Object[0]));
        } else {
            Object pkId = billShowParameter.getPkId();
            //设置单据标题
            setBillShowParam(billShowParameter, pkId);
        }
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        ListSelectedRow selectedRow = evt.getCurrentListSelectedRow();
        Object pkId = selectedRow.getPrimaryKeyValue();
        //双击进入单据详情页
        showBill(pkId);
    }

    /**
     * 显示兼职申请单详情页
     * @param pkId : 兼职申请单pkId
     */
    private void showBill(Object pkId) {
        // Opens the bill form in a new main tab by primary key. It reuses setBillShowParam, so a
        // double-clicked row opens read-only with the same title as other openings.
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("hers_parttimeapplybill");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setPkId(pkId);
        // 设置单据标题
        setBillShowParam(billShowParameter, pkId);
        getView().showForm(billShowParameter);
    }

    /**
     * 设置单据传参
     * @param billShowParameter : 单据标界面传参对象
     * @param billId ：兼职申请单billId
     */
    private void setBillShowParam(BillShowParameter billShowParameter, Object billId) {
        // 设置单据状态为浏览态
        billShowParameter.setStatus(OperationStatus.VIEW);
        // 设置单据标题
        billShowParameter
                .setCaption(ResManager.loadKDString("兼职申请单","ParttimeApplyBillList_1",
                "hr-hers-formplugin",new Object[0]) + "-" + getParttimePersonName(billId));
    }

    /**
     * 获取兼职人员姓名
     * @param billId ：申请单billId
     * @return String
     */
    private String getParttimePersonName(Object billId) {
        // Loads only person.name for the bill. When the localized name is null, the caption falls
        // back to the "unknown" text instead of showing a blank after the dash.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_parttimeapplybill");
        DynamicObject bill = serviceHelper.queryOne("person.name", billId);
        ILocaleString localePersonName = bill.getLocaleString("person.name");

        if (localePersonName == null) {
            return ResManager.loadKDString("未知","ParttimeApplyBillList_2",
                    "hr-hers-formplugin",new Object[0]);
        }
        return localePersonName.getLocaleValue();
    }

    /**
     * The CALLBACK_SUBMIT variable splits the two passes: without it the selection is checked,
     * with it the operation runs on the cached ids only. For example, with cached passing ids [11]
     * and waiting ids [12], a selection of 11, 12 and 13 shrinks to 11 under "false" and to 11 and
     * 12 under "true".
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        OperateOption option = formOperate.getOption();
        String operateKey = formOperate.getOperateKey();
        String callbackCheckBoxFlag = getCallbackCheckFlag(option);

        if (HRStringUtils.isEmpty(callbackCheckBoxFlag)) {
            // 不存在回调标识符时，执行列表上提交、提交并生效按钮的前置操作
            doBeforeOperationOnSubmitListAndSubmitEffectList(args, operateKey);
        } else {
            // 存在回调标识符时，在后台用缓存的数据重新赋值选中集合，对于被强校验拦截的人需要过滤掉
            HashSet<Long> lastFitPkIds = getFilterPkIds(callbackCheckBoxFlag);
            // Cancels rather than running the operation with an empty selection, as when no cached
            // id is left to act on.
            if (lastFitPkIds.isEmpty()) {
                args.setCancel(true);
                return;
            }
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            // Primary keys are cast to Long, matching the Long ids the first pass put into the
            // cache.
            listSelectedData.removeIf(row -> !lastFitPkIds.contains((Long)row.getPrimaryKeyValue()));
            args.setListSelectedData(listSelectedData);
        }
    }

    /**
     * 执行列表上提交、提交并生效按钮的前置操作
     * @param args : 执行操作入参
     * @param operateKey : 操作key
     */
    private void doBeforeOperationOnSubmitListAndSubmitEffectList(BeforeDoOperationEventArgs args,
                                                                  String operateKey) {
        // Any operation other than the two submit buttons only gets the delete/discard status
        // check.
        if (!(HRStringUtils.equals(SUBMITLIST, operateKey) || HRStringUtils.equals(SUBMITEFFECTLIST,
                operateKey))) {
            //非提交或提交并生效操作的前置处理
            doCheckBeforeOperation(args, operateKey);
        }else {
            ListSelectedRowCollection listSelectedDatas = args.getListSelectedData();
            List<Long> allBillIds = listSelectedDatas.stream()
                    .map(d -> (Long)d.getPrimaryKeyValue())
                    .collect(Collectors.toList());
            // Counts the selected rows before status-failing ids are removed from allBillIds, so
            // this is the total shown on the confirmation page.
            int allPersonCountInt = listSelectedDatas.size();

            int statusUnfitPersonCount = 0;
            List<Long> statusUnfitPkIds = new ArrayList<>();
            // 需要根据申请单状态预校验的人员个数statusUnfitPersonCount ：
            // 1.allPersonCountInt==1：申请单状态不为暂存或待重新提交时直接提示；
            // 2.allPersonCountInt>1：所有状态都不为暂存和待重新提交时直接提示。
            statusUnfitPersonCount = getStatusUnfitPersonCount(allBillIds, statusUnfitPkIds);
            // As && binds tighter than ||, the message shows whenever the status-failing count
            // equals the selection size. So one selected bill outside status A or G, or a batch
            // where every bill is outside them, stops here and the operation is cancelled.
            if (statusUnfitPersonCount == 1 && listSelectedDatas.size() == 0 || statusUnfitPersonCount == allPersonCountInt) {
                String kdString = ResManager.loadKDString("只可提交审批状态为暂存或待重新提交的单据",
                        "ParttimeApplyBillList_3", "hr-hers-formplugin",
                        new Object[]{});
                showMessageLabel(args, kdString);
                return;
            }

            // 获取选中的所有兼职申请单数据，用于在确认页展示单据相关基本信息
            List<Map<String, Object>> wholeDataList4Excel = new ArrayList<>();
            // 处理被申请单状态批校验拦截的人员数据(这部分的数据前端单独校验)
            DynamicObject [] statusUnfitDynamicObjects = ParttimeServiceHelper.querySelectedDataByIds(statusUnfitPkIds);
            // Rows for status-rejected bills go into the sheet first, marked not committed with
            // the status message as reason, because those bills never reach the validation
            // handler.
            doExcelDataOnUnfitStatus(statusUnfitDynamicObjects, wholeDataList4Excel);

            // 前端弹框需要的字段statusUnfitPersonCount已统计完毕
            // 然后把申请单状态不满足的数据ID从集合里移除
            allBillIds.removeAll(statusUnfitPkIds);
            // 剩余需要校验的数据，用ParttimePersonValidateServiceHandler做批量校验,有强校验先拦截，没有的话收集满足部分做批校验
            dynamicObjects = ParttimeServiceHelper.querySelectedDataByIds(allBillIds);
            ParttimePersonValidateServiceHandler handler = new ParttimePersonValidateServiceHandler(dynamicObjects);

            // Strong validation runs before the simple batch validation. The handler then supplies
            // the counts, the passing, waiting and failing id lists, and a description per id.
            Map<String, Integer> result = handler.doStrongBatchValidateOnList()
                                                .doSimpleBatchValidateOnList()
                                                .getValidateResult();

            // 决定弹框的弹出方式需要的字段：统计各个校验结果
            Integer fitPersonCountInt = result.get("fitPersonCount")== null ? 0 : result.get("fitPersonCount");
            Integer validateUnfitPersonCount = result.get("unFitPersonCount") == null ? 0 : result.get("unFitPersonCount");
            // The failing total merges both checks. For example, 5 selected with 2 in status C,
            // and the handler reporting 1 passing, 1 waiting and 1 failing, gives 1 passing, 1
            // waiting and 3 failing out of 5 on the confirmation page.
            Integer unFitPersonCountInt = validateUnfitPersonCount + statusUnfitPersonCount;
            Integer waitConfirmPersonCountInt = result.get("waitConfirmPersonCount") == null ? 0 : result.get("waitConfirmPersonCount");

            // 完全校验后的满足要求的数据
            List<Long> fitPersonPkIdList = handler.getFitPersonPkIdList();
            // 可继续执行的数据
            List<Long> waitConfirmPersonPkIdList = handler.getWaitConfirmPersonPkIdList();
            // 不满足校验的数据，至于是否继续被操作取决于后续确认时怎么选的
            List<Long> unfitPersonPkIdList = handler.getUnfitPersonPkIdList();

            // 不管是哪里弹框，调用列表上的操作最终都是在cache里用满足的fit数据做替换后才做的
            // 而满足的fit数据缓存也是在此处进行的
            saveOperationData2Cache(operateKey, fitPersonPkIdList, waitConfirmPersonPkIdList);

            Map<Long, String> validateResultDesc = handler.getValidateResultDesc();
            // 满足提示列表上的单人提交
            if (allPersonCountInt == 1 && allPersonCountInt == fitPersonCountInt
                    && HRStringUtils.equals(SUBMITLIST, operateKey)) {
                doConfirmAlertOnSingleBillSubmit();
                args.setCancel(true);
                return;
            }
            // 满足提示列表上的单人提交并生效
            if (allPersonCountInt == 1 && allPersonCountInt == fitPersonCountInt
                    && HRStringUtils.equals(SUBMITEFFECTLIST, operateKey)) {
                doConfirmAlertOnSingleBillSubmitEffect(fitPersonPkIdList);
                args.setCancel(true);
                return;
            }
            // 非法的单人提交或提交并生效，直接弹框提示
            if (allPersonCountInt == 1 && allPersonCountInt == validateUnfitPersonCount) {
                String msg = validateResultDesc.get(dynamicObjects[0].getLong("id"));
                showMessageLabel(args, msg);
                return;
            }

            /*
             列表上的单人提交或单人提交并生效已校验完毕，到这里的数据已经不是单人应用了
             1.将弹框上需要的各个类型的人员数据显示出来
             2.将弹框上需要的最终写入excel的可生效的原始数据拼接出来
            */

            /* 处理被强校验拦截和批校验拦截的人员数据(这部分的数据后端处理) */
            // 需要根据校验结果收集前端弹框需要的字段内容，可生效、待确定、不可生效的Id集合在前面已经取出来了，这里一块拼接
            List<Long> unfitAndNeedConfirmList = new ArrayList<>();
            // Waiting ids are added before failing ids, so in the sheet waiting rows come after
            // passing rows and before failing ones.
            unfitAndNeedConfirmList.addAll(waitConfirmPersonPkIdList);
            unfitAndNeedConfirmList.addAll(unfitPersonPkIdList);

            // 可生效的数据
            doExcelDataValidatedOnFit(wholeDataList4Excel, fitPersonPkIdList);
            // 待确定、不可生效的数据
            doExcelDataValidatedOnUnfitAndNeedConfirm(wholeDataList4Excel, unfitAndNeedConfirmList, validateResultDesc);

            // 已经把前端弹框需要的excel数据拼接完成，准备数据对象，构建每一行的数据项
            ParttimeApplyBillListExcelHandler.ParttimeApplyBillListExcelContent excelContent =
                    doBuildExcelContent(wholeDataList4Excel);

            // 组装弹框信息并渲染弹框
            ConfirmPageUtil.ConfirmPageBuilder confirmPageBuilder =
                    new ConfirmPageUtil.ConfirmPageBuilder("hers_parttimecheckconfirm");
            // The page receives the four counts, the sheet name, rows and header, and the passing
            // and waiting id lists as extra data.
            ConfirmPageUtil.ConfirmPageBuilder cpb =
                    confirmPageBuilder.setBasePersonParams(allPersonCountInt, fitPersonCountInt,
                                                        waitConfirmPersonCountInt, unFitPersonCountInt)
                          .setExcelExportParams(excelContent.getExcelName(),
                                  excelContent.doExcelDataHandle(), excelContent.getExcelDataListHeader())
                          .setExtraData(fitPersonPkIdList, waitConfirmPersonPkIdList);
            // Only submit-and-effect sets the operation label. Each of the two keys gets its own
            // caption.
            if(HRStringUtils.equals(operateKey, SUBMITEFFECTLIST)){
                cpb.setOperationParams(ResManager.loadKDString("提交并生效","ParttimeApplyBillList_11",
                        "hr-hers-formplugin",new Object[0]));
                cpb.setCaption(ResManager.loadKDString("提交并生效确认","ParttimeApplyBillList_13",
                        "hr-hers-formplugin",new Object[0]));
            }
            if (HRStringUtils.equals(operateKey, SUBMITLIST)) {
                cpb.setCaption(ResManager.loadKDString("提交确认","ParttimeApplyBillList_12",
                        "hr-hers-formplugin",new Object[0]));
            }

            getView().showForm(cpb.build());
            // The real operation is cancelled, because the confirmation page now decides what runs
            // next.
            args.setCancel(true);
        }
    }

    /**
     * 非提交或提交并生效操作的前置处理
     * @param args args
     * @param operateKey 操作key
     */
    private void doCheckBeforeOperation(BeforeDoOperationEventArgs args, String operateKey) {
        // Collects the selected primary keys as Long for the status query.
        IListView view = (IListView) getView();
        ListSelectedRowCollection data = args.getListSelectedData();
        List<Long> ids = data.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toList());
        // Delete and discard cancel the operation when any selected bill has a status other than
        // A. Other keys pass through unchanged.
        switch (operateKey) {
            //删除和废弃操作前置执行删除和废弃的校验（只能删除和废弃【暂存】状态的单据）
            case "delete" : {
                String errorMsg = ResManager.loadKDString("暂存的单据才能删除，请先撤销至暂存状态再行删除操作",
                        "ParttimeApplyBillList_14", "hr-hers-formplugin",
                        new Object[]{});
                args.setCancel(deleteAndDiscardCheck(view, ids, "hers_parttimeapplybill", errorMsg));
                break;
            }
            case "discard" : {
                String errorMsg = ResManager.loadKDString("暂存的单据才能废弃，请先撤销至暂存状态再行废弃操作",
                        "ParttimeApplyBillList_16", "hr-hers-formplugin",
                        new Object[]{});
                args.setCancel(deleteAndDiscardCheck(view, ids, "hers_parttimeapplybill", errorMsg));
                break;
            }
            default: break;
        }
    }

    /**
     * On Yes in the single submit-and-effect box, the cached operate key is invoked again with the
     * flag "false", so the second pass keeps only the cached passing id. Any other answer or
     * callback id does nothing here.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (HRStringUtils.equals(DOUBLE_CONFIRM_ON_SUBMIT_EFFECT, messageBoxClosedEvent.getCallBackId())) {
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                OperateOption option = OperateOption.create();
                option.setVariableValue(CALLBACK_SUBMIT, "false");
                IFormView formView = getView();
                formView.getPageId();
                HRPageCache hrPageCache = new HRPageCache(getPageCache());
                // 执行提交并生效操作
                getView().invokeOperation(hrPageCache.get(OPERATE_KEY, String.class), option);
                // Pushes the pending actions to the client and then refreshes the list, so the
                // bill's new status is shown.
                getView().sendFormAction(formView);
                IListView view = (IListView) this.getView();
                view.refresh();
            }
        }
    }

    /**
     * 获取操作选项里的回调标识
     */
    private String getCallbackCheckFlag(OperateOption option) {
        // Returns whatever CALLBACK_SUBMIT holds in the option. An empty value is treated by
        // beforeDoOperation as the first pass.
        RefObject<String> callbackResult = new RefObject<>();
        option.tryGetVariableValue(CALLBACK_SUBMIT, callbackResult);
        return callbackResult.getValue();
    }

    /**
     * 存储列表上选中的各操作类型数据集合到缓存里
     * 做差集知道校验不满足的id集合是哪些，在过滤表格上要被操作的数据时移除这一部分
     * 用于强校验和批校验拦截的情况，待确定的也需要执行，是会区分开的。
     *
     * @param operateKey 按钮标识
     * @param fitPersonDataList 满足要求可执行的PkId集合
     * @param waitConfirmPersonDataList 待确定的PkId集合
     */
    private void saveOperationData2Cache(String operateKey, List<Long> fitPersonDataList, List<Long> waitConfirmPersonDataList) {
        // Overwrites the previous entries, so only the latest submit check's lists are kept for
        // this page.
        getView().getPageId();
        HRPageCache pageCache = new HRPageCache(getPageCache());
        pageCache.put(OPERATE_KEY, operateKey);
        pageCache.put(PAGE_CACHE_KEY_FIT, fitPersonDataList);
        pageCache.put(PAGE_CACHE_KEY_WAIT, waitConfirmPersonDataList);
    }

    /**
     * 满足要求的数据在提交前缓存在了pageCache里
     * （具体参考ParttimeApplyBillList#saveOperationData2Cache方法）
     * 所以回调时再把已经按校验结果分类好的id集合取出，
     * 用于过滤出真正被操作了的数据
     *
     * @param callbackCheckBoxFlag 操作选项里的回调标识
     */
    private HashSet<Long> getFilterPkIds(String callbackCheckBoxFlag) {
        // Removes both cached lists after reading, so each check feeds one second pass. The
        // waiting list is read only for the flag "true" but is removed in both cases. Returning a
        // set collapses duplicate ids.
        getView().getPageId();
        HRPageCache pageCache = new HRPageCache(getPageCache());
        List<Long> fitPkIds = pageCache.get(PAGE_CACHE_KEY_FIT, List.class);
        pageCache.remove(PAGE_CACHE_KEY_FIT);
        HashSet<Long> lastFitPkIds = new HashSet<>(fitPkIds);
        if (HRStringUtils.equals(callbackCheckBoxFlag, "true")) {
            // 点击确定，需要提交待确定的数据，那么这一部分id都放进去
            List<Long> waitConfirmPkIds = pageCache.get(PAGE_CACHE_KEY_WAIT, List.class);
            lastFitPkIds.addAll(waitConfirmPkIds);
        }
        pageCache.remove(PAGE_CACHE_KEY_WAIT);
        return lastFitPkIds;
    }


    /**
     * 显示toast提示
     * @param args 操作入参
     * @param msg : msg
     */
    private void showMessageLabel(BeforeDoOperationEventArgs args, String msg) {
        // Shows the message as an error notification and cancels the operation, so callers only
        // need to return afterwards.
        getView().showErrorNotification(msg);
        args.setCancel(true);
    }


    /**
     * 获取申请单状态不满足的人数
     * @param allBillIds 全部要被批量操作的单据id
     * @param statusUnfitPkIds 存储申请单状态不满足的Ids
     * @return 申请单状态不满足的人数
     */
    private int getStatusUnfitPersonCount(List<Long> allBillIds, List<Long> statusUnfitPkIds) {
        // Queries the audit status of every selected bill and appends the ids outside A and G to
        // the given output list. The returned count is that list's size, so it matches the query
        // only when an empty list is passed in, as the caller does.
        DynamicObjectCollection dynamicObjects =
                ParttimeServiceHelper.queryAuditStatusByBillIds(allBillIds);

        statusUnfitPkIds.addAll(dynamicObjects.parallelStream().filter(p -> {
            String auditStatus = p.getString("auditstatus");
            return isNotAuditStatusEqualsSaveOrToResubmit(auditStatus);
        }).map(p -> p.getLong("id")).collect(Collectors.toList()));
        return statusUnfitPkIds.size();
    }

    /**
     * 为统一判断提取的方法：
     * 判断兼职申请单状态是否不等于暂存和待重新提交
     * @param auditStatus 兼职申请单状态
     * @return boolean
     */
    private boolean isNotAuditStatusEqualsSaveOrToResubmit(String auditStatus) {
        // True for any status except A and G. These are the only two codes that let a bill pass;
        // the rejected bills get the message about which statuses can be submitted.
        return !HRStringUtils.equals(auditStatus, "A")
                && !HRStringUtils.equals(auditStatus, "G");
    }



    /**
     * 获取申请单状态校验不满足的人员数据，并merge到Excel上
     * @param dynamicObjects
     * @param wholeDataList4Excel
     */
    private void doExcelDataOnUnfitStatus(DynamicObject[] dynamicObjects, List<Map<String, Object>> wholeDataList4Excel) {
        // One sheet row per status-rejected bill. It reads company, org and position from the
        // acompany, aadminorg and aposition fields but stores them under the header keys
        // company.name, adminorg.name and position.name.
        for (DynamicObject d : dynamicObjects) {
            Map<String,Object> excelRow = new HashMap<>(7);
            excelRow.put("billno", d.getString("billno"));
            excelRow.put("person.name",
                    d.getString("person.name"));
            excelRow.put("company.name",
                    d.getString("acompany.name"));
            excelRow.put("adminorg.name",
                    d.getString("aadminorg.name"));
            excelRow.put("position.name",
                    d.getString("aposition.name"));
            excelRow.put("isCommit", ResManager.loadKDString("否","ParttimeApplyBillList_7",
                    "hr-hers-formplugin",new Object[0]));
            excelRow.put("unEnableReason", ResManager.loadKDString("只可提交审批状态为暂存或待重新提交的单据","ParttimeApplyBillList_3",
                    "hr-hers-formplugin",new Object[0]));
            wholeDataList4Excel.add(excelRow);
        }
    }

    /**
     * 校验满足要求的Excel数据
     * @param wholeDataList4Excel
     * @param fitIds 可生效的
     */
    private void doExcelDataValidatedOnFit(List<Map<String, Object>> wholeDataList4Excel, List<Long> fitIds) {
        // Ids not found among the loaded bills are skipped, so the sheet lists only loaded bills.
        // Passing rows are marked "yes" for committing and carry no reason.
        for (Long id : fitIds) {
            Map<String,Object> excelRow = new HashMap<>(7);
            DynamicObject d = getDynamicObjectByPkId(id);
            if(d == null){
                continue;
            }
            excelRow.put("billno", d.getString("billno"));
            excelRow.put("person.name",
                    d.getString("person.name"));
            excelRow.put("company.name",
                    d.getString("acompany.name"));
            excelRow.put("adminorg.name",
                    d.getString("aadminorg.name"));
            excelRow.put("position.name",
                    d.getString("aposition.name"));
            excelRow.put("isCommit", ResManager.loadKDString("是","ParttimeApplyBillList_6",
                    "hr-hers-formplugin",new Object[0]));
            excelRow.put("unEnableReason", null);
            wholeDataList4Excel.add(excelRow);
        }
    }

    /**
     * 校验不满足要求及待确定的Excel数据
     * @param wholeDataList4Excel
     * @param ids 待确定、不可生效的
     * @param map ：校验结果描述
     */
    private void doExcelDataValidatedOnUnfitAndNeedConfirm(List<Map<String, Object>> wholeDataList4Excel,
                                                           List<Long> ids, Map<Long, String> map) {
        // Same row layout as the passing rows, but marked "no" for committing. The reason is the
        // handler's description for the id, or null when it has none.
        for (Long id : ids) {
            Map<String,Object> excelRow = new HashMap<>(7);
            DynamicObject d = getDynamicObjectByPkId(id);
            if(d == null){
                continue;
            }
            excelRow.put("billno", d.getString("billno"));
            excelRow.put("person.name",
                    d.getString("person.name"));
            excelRow.put("company.name",
                    d.getString("acompany.name"));
            excelRow.put("adminorg.name",
                    d.getString("aadminorg.name"));
            excelRow.put("position.name",
                    d.getString("aposition.name"));
            excelRow.put("isCommit", ResManager.loadKDString("否","ParttimeApplyBillList_7",
                    "hr-hers-formplugin",new Object[0]));
            // 不可提交或待确认的原因取校验结果描述
            excelRow.put("unEnableReason", map.get(id));
            wholeDataList4Excel.add(excelRow);
        }
    }

    /**
     * 获取dynamicObjects中指定某个数据
     *
     * @param id id
     * @return {@link DynamicObject} 兼职申请单bill
     */
    private DynamicObject getDynamicObjectByPkId(Long id){
        // Linear search over the loaded bills, comparing the long id with the unboxed argument. It
        // returns null when the id is absent or belongs to a status-rejected bill.
        DynamicObject target = null;
        for (DynamicObject d : dynamicObjects) {
            long billId = d.getLong("id");
            if(billId == id){
                target = d;
                break;
            }
        }
        return target;
    }

    /**
     * 构建Excel内容信息
     *
     * @param wholeDataList4Excel 全数据列表4 excel
     * @return {@link ParttimeApplyBillListExcelHandler.ParttimeApplyBillListExcelContent} Excel内容信息
     */
    private ParttimeApplyBillListExcelHandler.ParttimeApplyBillListExcelContent doBuildExcelContent(List<Map<String, Object>> wholeDataList4Excel) {
        // Pairs the handler's header with the collected rows and a fixed localized sheet name. The
        // rows stay in the order they were added.
        ParttimeApplyBillListExcelHandler.ParttimeApplyBillListExcelHeader excelHeaderBuilder =
                new ParttimeApplyBillListExcelHandler.ParttimeApplyBillListExcelHeader();
        List<HRExportHeadObject> excelHeader = excelHeaderBuilder.buildExcelHeader();
        ParttimeApplyBillListExcelHandler.ParttimeApplyBillListExcelContent excelContent =
                new ParttimeApplyBillListExcelHandler.ParttimeApplyBillListExcelContent();
        excelContent.setExcelHeader(excelHeader);
        // 兼职提交数据Excel
        excelContent.setExcelName(ResManager.loadKDString("兼职提交数据Excel","ParttimeApplyBillList_4",
                "hr-hers-formplugin",new Object[0]));
        excelContent.setExcelOriginalData(wholeDataList4Excel);

        return excelContent;
    }

    /**
     * 列表上单人提交并生效时，弹出二次确认
     */
    private void doConfirmAlertOnSingleBillSubmitEffect(List<Long> fitPersonPkIdList) {
        // Builds the message from the single passing bill: name(number), the localized joining
        // texts, the effect date truncated to a day, then department-position. It uses the job
        // name when the position is empty, and throws a business exception if the bill is not in
        // the loaded array.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(DOUBLE_CONFIRM_ON_SUBMIT_EFFECT, this);
        Long pkId = fitPersonPkIdList.get(0);
        DynamicObject person = getDynamicObjectByPkId(pkId);
        if(person == null){
            throw new KDBizException("person not be found error");
        }
        String personName = person.getString("person.name");
        String personNumber = person.getString("person.number");
        String department = person.getString("aadminorg.name");
        String position = person.getString("aposition.name");
        String job = person.getString("bjob.name");
        Date effectDate = person.getDate("effectdate");
        String dateFromDate = HRDateTimeUtils.getTrancateDateFromDate(effectDate);

        StringBuilder msgDetails = new StringBuilder();
        msgDetails.append(personName).append("(").append(personNumber).append(")")
                .append(ResManager.loadKDString("将在","ParttimeApplyBillList_8",
                        "hr-hers-formplugin",new Object[0]))
                .append(dateFromDate).append(ResManager.loadKDString("兼职到","ParttimeApplyBillList_10",
                        "hr-hers-formplugin",new Object[0]))
                .append(department).append("-")
                .append(HRStringUtils.isEmpty(position) ? job : position).append(ResManager.loadKDString("请再次确认！","ParttimeApplyBillList_9",
                        "hr-hers-formplugin",new Object[0]));

        getView().showConfirm(ResManager.loadKDString("提交并生效单据提醒","ParttimeApplyBillList_5",
                "hr-hers-formplugin",new Object[0]), msgDetails.toString(), MessageBoxOptions.OKCancel,
                ConfirmTypes.Default, confirmCallBacks);
    }

    /**
     * 直接做提交操作，但这次是单人
     */
    private void doConfirmAlertOnSingleBillSubmit() {
        // Invokes the cached operate key directly with the flag "false", so the second pass
        // narrows the selection to the cached passing id before submitting.
        OperateOption option = OperateOption.create();
        option.setVariableValue(CALLBACK_SUBMIT, "false");
        IFormView formView = getView();
        formView.getPageId();
        HRPageCache hrPageCache = new HRPageCache(getPageCache());
        // 执行提交操作
        formView.invokeOperation(hrPageCache.get(OPERATE_KEY, String.class), option);
        getView().sendFormAction(formView);
    }

    /**
     * 删除或废弃校验
     * @param view : 列表界面
     * @param ids ：申请单业务id集合
     * @param entity ：表名
     * @param errorMsg ：出错信息
     * @return boolean
     */
    public boolean deleteAndDiscardCheck(IFormView view, List<Long> ids, String entity, String errorMsg) {
        // Returns true when any queried bill has a status other than A. The notification shows at
        // most once because findAny stops at the first hit, and the AtomicBoolean lets the lambda
        // record the result. Ids that match no bill are ignored.
        AtomicBoolean checkResult = new AtomicBoolean(false);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entity);
        QFilter filter = new QFilter("id", "in", ids);
        QFilter[] filters = new QFilter[]{filter};
        DynamicObject[] signBills = hrBaseServiceHelper.query("auditstatus", filters);
        Arrays.stream(signBills).parallel()
                .filter(bill -> !HRStringUtils.equals(bill.getString("auditstatus"),
                        "A"))
                .findAny().ifPresent(bill -> {
            view.showErrorNotification(errorMsg);
            checkResult.set(true);
        });
        return checkResult.get();
    }

    /**
     * 反提交操作校验（已经提交并且生效不能进行取消提交操作）
     * @param view : 列表界面
     * @param ids ：申请单businessid集合
     * @param entity ：表名
     * @param errorMsg ：错误信息
     * @return boolean
     */
    public boolean unSubmitCheck(IFormView view, List<Long> ids, String entity, String errorMsg){
        // Returns true, after one notification, when any bill is in status C and has an event
        // effect date. Bills in other states, or without that date, never block.
        AtomicBoolean checkResult = new AtomicBoolean(false);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entity);
        QFilter filter = new QFilter("id", "in", ids);
        QFilter[] filters = new QFilter[]{filter};

        DynamicObject[] signBills = hrBaseServiceHelper.query("auditstatus,eventeffectdate", filters);
        Arrays.stream(signBills).parallel().filter(bill -> {
            boolean isAuditPass = HRStringUtils.equals(bill.getString("auditstatus"),
                    "C");
            boolean isEffect = null != bill.getDate("eventeffectdate");
            return isAuditPass && isEffect;
        }).findAny()
                .ifPresent(bill -> {
            view.showErrorNotification(errorMsg);
            checkResult.set(true);
        });
        return checkResult.get();
    }



}

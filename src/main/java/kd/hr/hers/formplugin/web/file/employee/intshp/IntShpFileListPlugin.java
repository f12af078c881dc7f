/*
 * Lists intern files and runs three toolbar actions on them: changing the internship end date,
 * signing an agreement, and terminating an internship. The list is narrowed by labor relation
 * status, and clicking a person's name opens that intern's file page in a new tab. Each action
 * checks a permission, maps the selected file ids to employment-position relation ids through
 * getEmppos, and loads row details from IntShpFileHelper.getExcelInfo. It then splits the people
 * into operable and non-operable using the status field and the helper's isCanOperate answer. One
 * selected row opens the action form directly or shows an error; several rows open a confirmation
 * page with an exportable table. Operable person ids are passed on as the JSON custom parameter
 * "selectedRowIds".
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.helper.IntShpFileHelper;
import kd.hr.hers.business.service.HersPermissionServiceHelper;
import kd.hr.hers.common.empenum.IsNotEnum;
import kd.hr.hers.common.util.IntShpConfirmPageUtil;

/**
 * List plugin whose hooks are called by the list view: setFilter when data is loaded, itemClick
 * for toolbar buttons and billListHyperLinkClick for linked cells; each hook reads its selection
 * from the current view.
 */
public class IntShpFileListPlugin extends AbstractListPlugin {
    /**
     * Only receives IOExceptions caught while an action builds its form parameters.
     */
    private final static Log logger = LogFactory.getLog(IntShpFileListPlugin.class);

    /*
    @Description : 过滤数据
    */
    @Override
    public void setFilter(SetFilterEvent e) {
        // 按用工关系状态过滤
        List<Long> laborStatusList = new ArrayList<>();
        // Only rows whose related labor relation status is one of these two ids are listed; the
        // ids are kept as Long values to match the "in" filter on a reference field.
        laborStatusList.add(20102020L);
        laborStatusList.add(20203010L);
        // The field path reaches into the related entity, and the filter is appended to the list's
        // existing filters rather than replacing them.
        QFilter laborStatusFilter = new QFilter("hers_empentrel.laborrelstatus", "in", laborStatusList);
        e.getQFilters().add(laborStatusFilter);
    }

    /**
     * Dispatches toolbar buttons by item key. For each known button it asks
     * HersPermissionServiceHelper whether the user holds the given permission item on
     * "hers_internquerylist". Without it a KDBizException aborts the click. With no selected row
     * an error notification is shown and the method returns before the refresh. Otherwise the
     * matching action runs and the list is refreshed afterwards.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        IListView listview = (IListView) this.getView();
        // Read once and shared by every branch; the primary keys in this collection are intern
        // file ids, not relation ids.
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        switch (evt.getItemKey()) {
            case "btn_extend": {// 变更结束日期
                // 校验权限
                boolean isCanExtend = HersPermissionServiceHelper.hasPermission(
                        "hers_internquerylist",
                        "0=KX5+QZ1JI0");
                // The permission is checked before the selection, so a user without the right gets
                // the exception even when nothing is selected.
                if (isCanExtend) {
                    if (selectedRows.size() <= 0) {
                        getView().showErrorNotification(ResManager.loadKDString("请先选择需要变更结束日期的实习生档案！", "IntShpFileListPlugin_0", "hr-hers-formplugin", new Object[0]));
                        return;

                    }
                    // The action only shows a form or a notification, and the break leads on to
                    // the refresh below the switch.
                    extendIntShip(selectedRows);
                    break;
                } else
                    throw new KDBizException(ResManager.loadKDString("无变更结束日期权限！", "IntShpFileListPlugin_1", "hr-hers-formplugin", new Object[0]));
            }
            case "btn_sign": {// 签订协议
                // 校验权限
                boolean isCanSign = HersPermissionServiceHelper.hasPermission(
                        "hers_internquerylist",
                        "0=KX5+RAK7ZD");
                if (isCanSign) {
                    if (selectedRows.size() <= 0) {
                        getView().showErrorNotification(ResManager.loadKDString("请先选择需要签订协议的实习生档案！", "IntShpFileListPlugin_4", "hr-hers-formplugin", new Object[0]));
                        return;

                    }
                    signIntShip(selectedRows);
                    break;

                } else
                    throw new KDBizException(ResManager.loadKDString("无签订协议权限！", "IntShpFileListPlugin_5", "hr-hers-formplugin", new Object[0]));
            }
            case "btn_breakup": {// 终止实习
                // 校验权限
                boolean isCanBreakUp = HersPermissionServiceHelper.hasPermission(
                        "hers_internquerylist",
                        "0=KX5+RP1WQF");
                if (isCanBreakUp) {
                    if (selectedRows.size() <= 0) {
                        getView().showErrorNotification(ResManager.loadKDString("请先选择需要终止实习的实习生档案！", "IntShpFileListPlugin_2", "hr-hers-formplugin", new Object[0]));
                        return;
                    }
                    breakUpIntShip(selectedRows);
                    break;
                } else
                    throw new KDBizException(ResManager.loadKDString("无终止实习权限！", "IntShpFileListPlugin_3", "hr-hers-formplugin", new Object[0]));
            }
            // Buttons not handled here still fall through to the list refresh after the switch.
            default:
                break;

        }
        // 刷新界面
        listview.refresh();
    }

    /**
     * Cancelling the event stops the platform's default hyperlink handling, so only the
     * person-name column opens anything, and it opens the intern file page instead. The focused
     * row's key is an intern file id, which getEmppos turns into relation ids; the first one is
     * opened.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        args.setCancel(true);
        IListView listView = (IListView) getView();
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // The cast assumes the list's primary key type is Long; the boxed value is unboxed into a
        // primitive here.
        long pkId = (Long) listView.getFocusRowPkId();
        switch (fieldName) {
            case "hers_person_name": {
                List<Long> empposList = getEmppos(Collections.singletonList(pkId));
                // When the file has no related relation record, the click does nothing, because
                // the default handling was already cancelled.
                if (empposList != null && empposList.size() > 0)
                    openIntShpFile(empposList.get(0));
                break;
            }
            default:
                break;
        }
    }

    /**
     * pkId is an employment-position relation id. The method loads that record's person and
     * employee references from "hers_empposorgrel" and opens "hers_intshpfilemain" read-only in a
     * new main tab. It passes the person id, employee id, relation id and person name as custom
     * parameters.
     */
    private void openIntShpFile(long pkId) {
        // 获取人员id
        DynamicObject empPosOrgRelDy = HRBaseDaoFactory.getInstance("hers_empposorgrel").queryOne("person,employee", pkId);
        DynamicObject personDy = empPosOrgRelDy.getDynamicObject("person");
        DynamicObject employeeDy = empPosOrgRelDy.getDynamicObject("employee");

        String personId = personDy.getString("id");
        String personName = personDy.getString("name");

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hers_intshpfilemain");
        showParameter.setStatus(OperationStatus.VIEW);


        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // "currentObjectPKId" carries the person id, while "empposrel" carries the relation id
        // that was passed in.
        showParameter.setCustomParam("currentObjectPKId", personId);
        showParameter.setCustomParam("employee", employeeDy.getString("id"));
        showParameter.setCustomParam("empposrel", String.valueOf(pkId));
        showParameter.setCustomParam("personfilename", personName);
        // The same prefix plus the person name is sent both as a custom parameter and as the tab
        // caption, so the opened page and its tab show the same text.
        showParameter.setCustomParam("caption", ResManager.loadKDString("实习档案 - ", "IntShpFileListPlugin_6", "hr-hers-formplugin", new Object[0]) + personName);
        showParameter.setCaption(ResManager.loadKDString("实习档案 - ", "IntShpFileListPlugin_6", "hr-hers-formplugin", new Object[0]) + personName);
        getView().showForm(showParameter);
    }

    /**
     * 终止实习
     *
     * @param selectedRows
     */
    private void breakUpIntShip(ListSelectedRowCollection selectedRows) {
        // Classifies each selected intern as operable, meaning status "1" (or blank) and
        // isCanOperate true, and then shows the terminate form. For a single row, status "0" stops
        // with an error, and any other case opens "hers_intshpbreakup". For several rows it shows
        // an error if nobody is operable, or else opens a confirmation page listing everybody with
        // an operable flag and a reason.
        IFormView view = getView();
        Boolean flag = Boolean.FALSE;

        IntShpFileHelper intShpFileHelper = IntShpFileHelper.getInstance();
        // The selection's primary keys are intern file ids; getExcelInfo and the maps below work
        // on relation ids and person ids instead.
        List<Object> ermanId = Arrays.stream(selectedRows.getPrimaryKeyValues()).collect(Collectors.toList());
        Object[] emppoId = getEmppos(ermanId).toArray(new Object[0]);
        // 获取所选需要导出的数据
        List<Map<String, Object>> excelInfo = intShpFileHelper.getExcelInfo(emppoId);
        // 不可操作原因
        String message = "";
        // 不可操作人员数量
        int nofitperson = 0;
        // 可以操作的人员集合
        List<Object> fitCollection = Arrays.stream(emppoId.clone()).collect(Collectors.toList());

        //是否可操作
        Map<String, IsNotEnum> isSignMap = new HashMap<>();
        //不可操作原因
        Map<String, Object> isSignReasonMap = new HashMap<>();
        //所选人员状态都不为实习中标识
        boolean allNoMatch = false;
        // Maps relation id text to person id so that relation ids in fitCollection can be compared
        // with, and converted to, person ids. The capacity of twice the row count keeps the map
        // from resizing.
        Map<String, Object> emppoPersonMap = new HashMap<>(2 * excelInfo.size());
        for (Map<String, Object> map : excelInfo) {
            String empposId = String.valueOf(map.get("EMPPOSID"));
            Object personId = map.get("PERSONID");
            emppoPersonMap.put(empposId, personId);
        }

        // A missing or empty INTSHPSTATUS counts as "1". A row is operable only when the status is
        // "1" and the helper says it can operate. For example, status "1" with iscanoperate false,
        // or status "0", counts as non-operable.
        for (Map<String, Object> info : excelInfo) {
            String intShpStatus;
            if (info.get("INTSHPSTATUS") != null && !HRStringUtils.isEmpty(String.valueOf(info.get("INTSHPSTATUS"))))
                intShpStatus = String.valueOf(info.get("INTSHPSTATUS"));
            else
                intShpStatus = "1";
            boolean hasEntry = HRStringUtils.equals(String.valueOf(intShpStatus), "1");
            //是否可操作
            Map<String, Object> canOperateMap = intShpFileHelper.isCanOperate(Long.valueOf(String.valueOf(info.get("PERSONID"))));
            //是否可操作
            boolean canOperate = (Boolean) canOperateMap.get("iscanoperate");
            // Operable rows are marked IS and skip the non-operable bookkeeping; allNoMatch
            // becomes true as soon as one operable row is seen.
            if (hasEntry && canOperate) {
                isSignMap.put(String.valueOf(info.get("PERSONID")), IsNotEnum.IS);
                allNoMatch = true;
                continue;
            }
            // The helper's reason is compared with localized text, so both sides must load the
            // same resource strings. When the reason matches neither text, message keeps the value
            // left by an earlier row, or "" for the first one.
            if (!canOperate && ResManager.loadKDString("该实习生档案已实习结束", "IntShpFileListPlugin_7", "hr-hers-formplugin", new Object[0]).equals(String.valueOf(canOperateMap.get("reason"))))
                message = ResManager.loadKDString("该实习生档案已实习结束，不可终止实习！", "IntShpFileListPlugin_8", "hr-hers-formplugin", new Object[0]);
            else if (ResManager.loadKDString("该实习生档案已操作终止实习", "IntShpFileListPlugin_9", "hr-hers-formplugin", new Object[0]).equals(String.valueOf(canOperateMap.get("reason")))) {
                message = ResManager.loadKDString("该实习生档案已操作终止实习，不可终止实习！", "IntShpFileListPlugin_10", "hr-hers-formplugin", new Object[0]);
            }

            //存在不可操作人员标识
            flag = Boolean.TRUE;

            nofitperson++;
            // Compares numeric person ids after parsing, so every relation id belonging to this
            // person is removed. For example, two relation ids that both map to person 100 are
            // both dropped.
            fitCollection.removeIf(select -> Long.parseLong(String.valueOf(emppoPersonMap.get(String.valueOf(select)))) == Long.parseLong(String.valueOf(info.get("PERSONID"))));
            isSignMap.put(String.valueOf(info.get("PERSONID")), IsNotEnum.NOT);
            // The per-person reason stored here is overwritten with the general text below when
            // several rows are selected.
            isSignReasonMap.put(String.valueOf(info.get("PERSONID")), message);

        }

        // When several rows are selected and none was operable, the notification shows this
        // general text instead of the last row's specific reason.
        if (!allNoMatch && selectedRows.size() > 1)
            message = ResManager.loadKDString("只可操作实习状态为实习中的实习生档案！", "IntShpFileListPlugin_11", "hr-hers-formplugin", new Object[0]);
        //所选人员中可操作人员personid
        Set<Object> fitSet = fitCollection.stream()
                .map(info -> emppoPersonMap.get(String.valueOf(info))).collect(Collectors.toSet());
        try {
            if (selectedRows.size() == 1) {
                // 打开动态表单
                FormShowParameter formShowParameter = new FormShowParameter();
                // Opened as a modal dialog targeted at "_submaintab_", titled with the action
                // name.
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
                formShowParameter.setFormId("hers_intshpbreakup");
                formShowParameter.setCaption(ResManager.loadKDString("终止实习", "IntShpFileListPlugin_12", "hr-hers-formplugin", new Object[0]));

                //判断是否是已终止状态
                String hasBreak = String.valueOf(excelInfo.get(0).get("INTSHPSTATUS"));
                if ("0".equals(hasBreak)) {
                    message = ResManager.loadKDString("该实习生档案已实习结束，不可终止实习！", "IntShpFileListPlugin_8", "hr-hers-formplugin", new Object[0]);
                    view.showErrorNotification(message);
                    return;
                }
                // For a non-operable single row whose status is not "0", the form still opens,
                // with the person of the first relation id re-queried from the selection.
                // Otherwise the operable set is sent.
                if (flag) {
                    List<Object> erman = Arrays.stream(selectedRows.getPrimaryKeyValues()).collect(Collectors.toList());
                    Object[] emppo = getEmppos(erman).toArray(new Object[0]);
                    formShowParameter.setCustomParam("selectedRowIds", HRJSONUtils.toString(Collections.singleton(emppoPersonMap.get(String.valueOf(emppo[0])))));
                } else
                    formShowParameter.setCustomParam("selectedRowIds", HRJSONUtils.toString(fitSet));
                getView().showForm(formShowParameter);
            } else {//终止实习弹窗
                // Every selected row was non-operable, so no confirmation page is built.
                if (nofitperson == selectedRows.size()) {
                    view.showErrorNotification(message);
                } else {
                    // On the multi-row page every non-operable row shows the same general reason,
                    // replacing the specific reason stored in the loop.
                    for (Map.Entry<String, Object> reasonEntry : isSignReasonMap.entrySet()) {
                        reasonEntry.setValue(ResManager.loadKDString("只可操作实习状态为实习中的实习生档案！", "IntShpFileListPlugin_11", "hr-hers-formplugin", new Object[0]));
                    }
                    // The counts are passed as JSON text; for example, 5 selected with 2
                    // non-operable gives "5", "3" and "2".
                    String allPerson = HRJSONUtils.toString(selectedRows.size());
                    String fitPerson = HRJSONUtils.toString(selectedRows.size() - nofitperson);
                    String noFitPerson = HRJSONUtils.toString(nofitperson);
                    // Adds the "isflag" and "reason" columns to the loaded rows themselves and
                    // converts status codes to display text.
                    List<Map<String, Object>> exportDataList = getTemplateExportDataList(excelInfo, isSignMap, isSignReasonMap);
                    List<HRExportHeadObject> headDataList = getBreakUpHeadDataList();
                    // Builds the confirmation page from the counts, unit and action labels, the
                    // export title, the rows, the columns and the terminate form id; the operable
                    // ids are attached to the returned parameter below.
                    FormShowParameter formShowParameter = IntShpConfirmPageUtil.getConfirmPage(allPerson, fitPerson, noFitPerson, ResManager.loadKDString("人", "IntShpFileListPlugin_13", "hr-hers-formplugin", new Object[0]), ResManager.loadKDString("操作终止实习", "IntShpFileListPlugin_14", "hr-hers-formplugin", new Object[0]),
                            ResManager.loadKDString("操作终止实习", "IntShpFileListPlugin_14", "hr-hers-formplugin", new Object[0]),
                            ResManager.loadKDString("终止实习确认数据", "IntShpFileListPlugin_15", "hr-hers-formplugin", new Object[0]), exportDataList, headDataList, "hers_intshpbreakup", ResManager.loadKDString("终止实习", "IntShpFileListPlugin_12", "hr-hers-formplugin", new Object[0]), "hers_intshpbreakup");
                    formShowParameter.setCaption(ResManager.loadKDString("终止实习确认", "IntShpFileListPlugin_16", "hr-hers-formplugin", new Object[0]));
                    formShowParameter.setCustomParam("selectedRowIds", HRJSONUtils.toString(fitSet));
                    getView().showForm(formShowParameter);
                }
            }
        } catch (IOException e) {
            // An IOException thrown anywhere in the try block is only logged, so no form or
            // notification appears for it.
            logger.error(e);
        }
    }

    /**
     * 变更结束日期
     *
     * @param selectedRows
     */
    private void extendIntShip(ListSelectedRowCollection selectedRows) {
        // Uses the same classification as the terminate action, but a single non-operable row
        // always shows the message instead of opening a form. An operable single row opens
        // "hers_intshpextend" with the operable person ids. For several rows the confirmation
        // columns are the base list plus the flag and reason, without the start date.
        IFormView view = getView();
        Boolean flag = Boolean.FALSE;

        IntShpFileHelper intShpFileHelper = IntShpFileHelper.getInstance();
        List<Object> ermanId = Arrays.stream(selectedRows.getPrimaryKeyValues()).collect(Collectors.toList());
        Object[] emppoId = getEmppos(ermanId).toArray(new Object[0]);
        // 获取所选需要导出的数据
        List<Map<String, Object>> excelInfo = intShpFileHelper.getExcelInfo(emppoId);
        // Starts as every relation id; those belonging to non-operable people are removed below,
        // and the rest become fitSet.
        List<Object> fitCollection = Arrays.stream(emppoId.clone()).collect(Collectors.toList());
        // 不可操作原因
        String message = "";
        // 不可操作人员数量
        int nofitperson = 0;
        //是否可操作
        Map<String, IsNotEnum> isSignMap = new HashMap<>();
        //不可操作原因
        Map<String, Object> isSignReasonMap = new HashMap<>();

        //所选人员状态都不为实习中标识
        boolean allNoMatch = false;
        // Relation id text to person id, used to filter fitCollection by person and to convert it
        // to person ids.
        Map<String, Object> emppoPersonMap = new HashMap<>(2 * excelInfo.size());
        for (Map<String, Object> map : excelInfo) {
            String empposId = String.valueOf(map.get("EMPPOSID"));
            Object personId = map.get("PERSONID");
            emppoPersonMap.put(empposId, personId);
        }
        // A blank or missing status counts as "1"; a row is operable only with status "1" and
        // iscanoperate true.
        for (Map<String, Object> info : excelInfo) {
            String intShpStatus;
            if (info.get("INTSHPSTATUS") != null && !HRStringUtils.isEmpty(String.valueOf(info.get("INTSHPSTATUS"))))
                intShpStatus = String.valueOf(info.get("INTSHPSTATUS"));
            else
                intShpStatus = "1";
            boolean hasEntry = HRStringUtils.equals(String.valueOf(intShpStatus), "1");

            //是否可操作
            Map<String, Object> canOperateMap = intShpFileHelper.isCanOperate(Long.valueOf(String.valueOf(info.get("PERSONID"))));
            //是否可操作
            boolean canOperate = (Boolean) canOperateMap.get("iscanoperate");
            if (hasEntry && canOperate) {
                isSignMap.put(String.valueOf(info.get("PERSONID")), IsNotEnum.IS);
                allNoMatch = true;
                continue;
            }
            // The helper's reason text picks the specific message; when neither text matches,
            // message keeps its earlier value.
            if (!canOperate && ResManager.loadKDString("该实习生档案已实习结束", "IntShpFileListPlugin_7", "hr-hers-formplugin", new Object[0]).equals(String.valueOf(canOperateMap.get("reason"))))
                message = ResManager.loadKDString("该实习生档案已实习结束，不可变更结束日期！", "IntShpFileListPlugin_17", "hr-hers-formplugin", new Object[0]);
            else if (ResManager.loadKDString("该实习生档案已操作终止实习", "IntShpFileListPlugin_9", "hr-hers-formplugin", new Object[0]).equals(String.valueOf(canOperateMap.get("reason")))) {
                message = ResManager.loadKDString("该实习生档案已操作终止实习，不可变更结束日期！", "IntShpFileListPlugin_18", "hr-hers-formplugin", new Object[0]);
            }

            //存在不可操作人员标识
            flag = Boolean.TRUE;
            nofitperson++;
            // Numeric comparison removes every relation id belonging to this non-operable person.
            fitCollection.removeIf(select -> Long.parseLong(String.valueOf(emppoPersonMap.get(String.valueOf(select)))) == Long.parseLong(String.valueOf(info.get("PERSONID"))));
            isSignMap.put(String.valueOf(info.get("PERSONID")), IsNotEnum.NOT);
            isSignReasonMap.put(String.valueOf(info.get("PERSONID")), message);

        }

        // With several rows selected and none operable, the error shown below is the general text.
        if (!allNoMatch && selectedRows.size() > 1)
            message = ResManager.loadKDString("只可操作实习状态为实习中的实习生档案！", "IntShpFileListPlugin_11", "hr-hers-formplugin", new Object[0]);


        // Person ids of the operable rows; a person with several relation ids appears once.
        Set<Object> fitSet = fitCollection.stream()
                .map(info -> emppoPersonMap.get(String.valueOf(info))).collect(Collectors.toSet());
        try {
            // 变更结束日期弹框
            if (selectedRows.size() == 1) {
                // 不可变更
                if (flag) {
                    view.showErrorNotification(message);

                } else {
                    // 打开动态表单
                    FormShowParameter formShowParameter = new FormShowParameter();
                    formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                    // A modal dialog targeted at "_submaintab_"; the form reads the person ids
                    // from "selectedRowIds".
                    formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
                    formShowParameter.setFormId("hers_intshpextend");
                    formShowParameter.setCaption(ResManager.loadKDString("变更实习结束日期", "IntShpFileListPlugin_19", "hr-hers-formplugin", new Object[0]));
                    formShowParameter.setCustomParam("selectedRowIds", HRJSONUtils.toString(fitSet));

                    getView().showForm(formShowParameter);
                }

            } else {
                // 变更结束日期中选择了多条数据
                // 不可变更
                if (nofitperson == selectedRows.size()) {
                    view.showErrorNotification(message);

                } else {
                    // Non-operable rows all show the general reason on the confirmation page.
                    for (Map.Entry<String, Object> reasonEntry : isSignReasonMap.entrySet()) {
                        reasonEntry.setValue(ResManager.loadKDString("只可操作实习状态为实习中的实习生档案！", "IntShpFileListPlugin_11", "hr-hers-formplugin", new Object[0]));
                    }
                    String allPerson = HRJSONUtils.toString(selectedRows.size());
                    // The number of operable people is selected rows minus non-operable rows; for
                    // example, 4 and 1 gives "3".
                    String fitPerson = HRJSONUtils.toString(selectedRows.size() - nofitperson);
                    String noFitPerson = HRJSONUtils.toString(nofitperson);
                    List<Map<String, Object>> exportDataList = getTemplateExportDataList(excelInfo, isSignMap, isSignReasonMap);
                    List<HRExportHeadObject> headDataList = getextendHeadDataList();
                    // The confirmation page gets the extend form id, so going on from it continues
                    // to the same form as a single-row extend.
                    FormShowParameter formShowParameter = IntShpConfirmPageUtil.getConfirmPage(allPerson, fitPerson, noFitPerson, ResManager.loadKDString("人", "IntShpFileListPlugin_13", "hr-hers-formplugin", new Object[0]), ResManager.loadKDString("操作变更结束日期", "IntShpFileListPlugin_20", "hr-hers-formplugin", new Object[0]),
                            ResManager.loadKDString("操作变更结束日期", "IntShpFileListPlugin_20", "hr-hers-formplugin", new Object[0]),
                            ResManager.loadKDString("变更结束日期确认数据", "IntShpFileListPlugin_21", "hr-hers-formplugin", new Object[0]), exportDataList, headDataList, "hers_intshpextend", ResManager.loadKDString("变更结束日期", "IntShpFileListPlugin_22", "hr-hers-formplugin", new Object[0]), "hers_intshpextend");
                    formShowParameter.setCaption(ResManager.loadKDString("变更结束日期确认", "IntShpFileListPlugin_23", "hr-hers-formplugin", new Object[0]));
                    formShowParameter.setCustomParam("selectedRowIds", HRJSONUtils.toString(fitSet));
                    getView().showForm(formShowParameter);

                }
            }
        } catch (IOException e) {
            // An IOException from building the parameters is only logged.
            logger.error(e);
        }
    }


    /**
     * Signs an internship agreement, using the same operable test and single- and multi-row flow
     * as extendIntShip, with form "hers_intshpsign". For several rows it also turns the
     * ISAGREEMENT value into yes/no text and adds the start date and agreement columns to the
     * confirmation table.
     */
    private void signIntShip(ListSelectedRowCollection selectedRows) {
        IFormView view = getView();
        Boolean flag = Boolean.FALSE;

        IntShpFileHelper intShpFileHelper = IntShpFileHelper.getInstance();
        List<Object> ermanId = Arrays.stream(selectedRows.getPrimaryKeyValues()).collect(Collectors.toList());
        Object[] emppoId = getEmppos(ermanId).toArray(new Object[0]);
        // 获取所选需要导出的数据
        List<Map<String, Object>> excelInfo = intShpFileHelper.getExcelInfo(emppoId);
        // Relation ids still counted as operable; the loop removes those whose person is
        // non-operable.
        List<Object> fitCollection = Arrays.stream(emppoId.clone()).collect(Collectors.toList());
        // 不可操作原因
        String message = "";
        // 不可操作人员数量
        int nofitperson = 0;
        Map<String, IsNotEnum> isSignMap = new HashMap<>();
        Map<String, Object> isSignReasonMap = new HashMap<>();
        //所选人员状态都不为实习中标识
        boolean allNoMatch = false;
        // Relation id text to person id, shared by the removal below and the fitSet conversion.
        Map<String, Object> emppoPersonMap = new HashMap<>(2 * excelInfo.size());
        for (Map<String, Object> map : excelInfo) {
            String empposId = String.valueOf(map.get("EMPPOSID"));
            Object personId = map.get("PERSONID");
            emppoPersonMap.put(empposId, personId);
        }

        // Status defaults to "1" when missing or empty; operable means status "1" and iscanoperate
        // true.
        for (Map<String, Object> info : excelInfo) {
            String intShpStatus;
            if (info.get("INTSHPSTATUS") != null && !HRStringUtils.isEmpty(String.valueOf(info.get("INTSHPSTATUS"))))
                intShpStatus = String.valueOf(info.get("INTSHPSTATUS"));
            else
                intShpStatus = "1";
            boolean hasEntry = HRStringUtils.equals(String.valueOf(intShpStatus), "1");

            //是否可操作
            Map<String, Object> canOperateMap = intShpFileHelper.isCanOperate(Long.valueOf(String.valueOf(info.get("PERSONID"))));
            //是否可操作
            boolean canOperate = (Boolean) canOperateMap.get("iscanoperate");
            if (hasEntry && canOperate) {
                isSignMap.put(String.valueOf(info.get("PERSONID")), IsNotEnum.IS);
                allNoMatch = true;
                continue;
            }
            // The localized reason from the helper selects the message; an unmatched reason leaves
            // the previous message in place.
            if (!canOperate && ResManager.loadKDString("该实习生档案已实习结束", "IntShpFileListPlugin_7", "hr-hers-formplugin", new Object[0]).equals(String.valueOf(canOperateMap.get("reason"))))
                message = ResManager.loadKDString("该实习生档案已实习结束，不可签订协议！", "IntShpFileListPlugin_24", "hr-hers-formplugin", new Object[0]);
            else if (ResManager.loadKDString("该实习生档案已操作终止实习", "IntShpFileListPlugin_9", "hr-hers-formplugin", new Object[0]).equals(String.valueOf(canOperateMap.get("reason")))) {
                message = ResManager.loadKDString("该实习生档案已操作终止实习，不可签订协议！", "IntShpFileListPlugin_25", "hr-hers-formplugin", new Object[0]);
            }

            //存在不可操作人员标识
            flag = Boolean.TRUE;

            nofitperson++;
            // Every relation id that maps to this person's id is removed, compared as long values.
            fitCollection.removeIf(select -> Long.parseLong(String.valueOf(emppoPersonMap.get(String.valueOf(select)))) == Long.parseLong(String.valueOf(info.get("PERSONID"))));
            isSignMap.put(String.valueOf(info.get("PERSONID")), IsNotEnum.NOT);
            isSignReasonMap.put(String.valueOf(info.get("PERSONID")), message);

        }

        // General text for the case where several rows were chosen and none was operable.
        if (!allNoMatch && selectedRows.size() > 1)
            message = ResManager.loadKDString("只可操作实习状态为实习中的实习生档案！", "IntShpFileListPlugin_11", "hr-hers-formplugin", new Object[0]);
        // Operable person ids sent to the next form; duplicates collapse in the set.
        Set<Object> fitSet = fitCollection.stream()
                .map(info -> emppoPersonMap.get(String.valueOf(info))).collect(Collectors.toSet());
        try {
            // 签订协议弹窗
            if (selectedRows.size() == 1) {
                // 不可操作
                if (flag) {
                    view.showErrorNotification(message);
                } else {
                    // 可操作
                    // 打开动态表单
                    FormShowParameter formShowParameter = new FormShowParameter();
                    formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                    formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
                    formShowParameter.setFormId("hers_intshpsign");
                    formShowParameter.setCaption(ResManager.loadKDString("签订协议", "IntShpFileListPlugin_26", "hr-hers-formplugin", new Object[0]));
                    formShowParameter.setCustomParam("selectedRowIds", HRJSONUtils.toString(fitSet));
                    getView().showForm(formShowParameter);
                }
            } else {//签订协议
                // 签订协议中选择多条数据
                // 不可操作
                if (nofitperson == selectedRows.size()) {
                    view.showErrorNotification(message);
                } else {
                    for (Map.Entry<String, Object> reasonEntry : isSignReasonMap.entrySet()) {
                        reasonEntry.setValue(ResManager.loadKDString("只可操作实习状态为实习中的实习生档案！", "IntShpFileListPlugin_11", "hr-hers-formplugin", new Object[0]));
                    }
                    String allPerson = HRJSONUtils.toString(selectedRows.size());
                    String fitPerson = HRJSONUtils.toString(selectedRows.size() - nofitperson);
                    String noFitPerson = HRJSONUtils.toString(nofitperson);
                    // Rewrites ISAGREEMENT in place on the loaded rows: "0" shows as No, and any
                    // other value, including a missing one, shows as Yes. This runs before
                    // getTemplateExportDataList, which adds its keys to the same maps.
                    for (Map<String, Object> map : excelInfo) {
                        if ("0".equals(String.valueOf(map.get("ISAGREEMENT"))))
                            map.put("ISAGREEMENT", ResManager.loadKDString("否", "IntShpFileListPlugin_27", "hr-hers-formplugin", new Object[0]));
                        else
                            map.put("ISAGREEMENT", ResManager.loadKDString("是", "IntShpFileListPlugin_28", "hr-hers-formplugin", new Object[0]));
                    }
                    List<Map<String, Object>> exportDataList = getTemplateExportDataList(excelInfo, isSignMap, isSignReasonMap);
                    List<HRExportHeadObject> headDataList = getSignHeadDataList();
                    // The confirmation page gets the sign form id together with the operable
                    // person ids set below.
                    FormShowParameter formShowParameter = IntShpConfirmPageUtil.getConfirmPage(allPerson, fitPerson, noFitPerson, ResManager.loadKDString("人", "IntShpFileListPlugin_13", "hr-hers-formplugin", new Object[0]), ResManager.loadKDString("操作签订协议", "IntShpFileListPlugin_29", "hr-hers-formplugin", new Object[0]),
                            ResManager.loadKDString("操作签订协议", "IntShpFileListPlugin_29", "hr-hers-formplugin", new Object[0]),
                            ResManager.loadKDString("签订协议确认数据", "IntShpFileListPlugin_30", "hr-hers-formplugin", new Object[0]), exportDataList, headDataList, "hers_intshpsign", ResManager.loadKDString("签订协议", "IntShpFileListPlugin_26", "hr-hers-formplugin", new Object[0]), "hers_intshpsign");
                    formShowParameter.setCaption(ResManager.loadKDString("签订协议确认", "IntShpFileListPlugin_31", "hr-hers-formplugin", new Object[0]));
                    formShowParameter.setCustomParam("selectedRowIds", HRJSONUtils.toString(fitSet));
                    getView().showForm(formShowParameter);
                }
            }
        } catch (IOException e) {
            // An IOException from the try block is only logged.
            logger.error(e);
        }
    }


    /**
     * Columns for the extend confirmation export: the base columns followed by the "isflag" and
     * "reason" keys that getTemplateExportDataList writes.
     */
    private List<HRExportHeadObject> getextendHeadDataList() {
        List<HRExportHeadObject> headdatalist = getBaseHeadDataList();
        headdatalist.add(new HRExportHeadObject("isflag", ResManager.loadKDString("是否可变更结束日期", "IntShpFileListPlugin_32", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("reason", ResManager.loadKDString("不可变更结束日期原因", "IntShpFileListPlugin_33", "hr-hers-formplugin", new Object[0])));
        return headdatalist;
    }

    /**
     * Sign columns in this order: base columns, start date, agreement, then the flag and reason
     * written by getTemplateExportDataList.
     */
    private List<HRExportHeadObject> getSignHeadDataList() {
        List<HRExportHeadObject> headdatalist = getBaseHeadDataList();
        headdatalist.add(new HRExportHeadObject("INTSHPSTARTDATE", ResManager.loadKDString("实习开始日期", "IntShpFileListPlugin_34", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("ISAGREEMENT", ResManager.loadKDString("签订协议", "IntShpFileListPlugin_26", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("isflag", ResManager.loadKDString("是否可签订协议", "IntShpFileListPlugin_35", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("reason", ResManager.loadKDString("不可签订协议原因", "IntShpFileListPlugin_36", "hr-hers-formplugin", new Object[0])));
        return headdatalist;
    }

    /**
     * Terminate columns: base columns, start date, then the flag and reason.
     */
    private List<HRExportHeadObject> getBreakUpHeadDataList() {
        List<HRExportHeadObject> headdatalist = getBaseHeadDataList();
        headdatalist.add(new HRExportHeadObject("INTSHPSTARTDATE", ResManager.loadKDString("实习开始日期", "IntShpFileListPlugin_34", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("isflag", ResManager.loadKDString("是否可终止实习", "IntShpFileListPlugin_37", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("reason", ResManager.loadKDString("不可终止实习原因", "IntShpFileListPlugin_38", "hr-hers-formplugin", new Object[0])));
        return headdatalist;
    }

    /**
     * Returns a new list on each call, so callers can append their own columns. The keys are the
     * uppercase field names in getExcelInfo rows, and INTSHPSTATUS shows the text written by
     * getTemplateExportDataList.
     */
    private List<HRExportHeadObject> getBaseHeadDataList() {
        List<HRExportHeadObject> headdatalist = new ArrayList<>();
        headdatalist.add(new HRExportHeadObject("PERSONNAME", ResManager.loadKDString("姓名", "IntShpFileListPlugin_39", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("MOBILE", ResManager.loadKDString("手机号", "IntShpFileListPlugin_40", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("EMAIL", ResManager.loadKDString("邮箱", "IntShpFileListPlugin_41", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("COMPANYNAME", ResManager.loadKDString("公司", "IntShpFileListPlugin_42", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("ADMINORGNAME", ResManager.loadKDString("部门", "IntShpFileListPlugin_43", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("POSITIONNAME", ResManager.loadKDString("岗位", "IntShpFileListPlugin_44", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("JOBNAME", ResManager.loadKDString("职位", "IntShpFileListPlugin_45", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("EFFECTDATE", ResManager.loadKDString("入职日期", "IntShpFileListPlugin_46", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("INTSHPENDDATE", ResManager.loadKDString("实习结束日期", "IntShpFileListPlugin_47", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("INTSHPSTATUS", ResManager.loadKDString("实习状态", "IntShpFileListPlugin_48", "hr-hers-formplugin", new Object[0])));
        return headdatalist;
    }

    /**
     * Fills the export columns on each loaded row and returns the same map objects in their
     * original order. isFlag must hold an entry for every row's PERSONID; each caller's loop adds
     * one for every row it loads.
     */
    private List<Map<String, Object>> getTemplateExportDataList(List<Map<String, Object>> dataList, Map<String, IsNotEnum> isFlag, Map<String, Object> reason) {
        List<Map<String, Object>> exportdatalist = new ArrayList<>(dataList.size());
        for (Map<String, Object> map : dataList) {
            // Only rows whose flag code is 0 show the stored reason; the others get an empty
            // reason, and both kinds get the flag's display value.
            if (isFlag.get(String.valueOf(map.get("PERSONID"))).getCode() == 0) {
                map.put("reason", reason.get(String.valueOf(map.get("PERSONID"))));
                map.put("isflag", isFlag.get(String.valueOf(map.get("PERSONID"))).getValue());
            } else {
                map.put("isflag", isFlag.get(String.valueOf(map.get("PERSONID"))).getValue());
                map.put("reason", "");
            }
            // Converts status "0" and "1" to display text; any other value is left as it is. The
            // classification loops have already read the raw codes by this point.
            if ("0".equals(String.valueOf(map.get("INTSHPSTATUS")))) {
                map.put("INTSHPSTATUS", ResManager.loadKDString("实习结束", "IntShpFileListPlugin_49", "hr-hers-formplugin", new Object[0]));
            } else if ("1".equals(String.valueOf(map.get("INTSHPSTATUS")))) {
                map.put("INTSHPSTATUS", ResManager.loadKDString("实习中", "IntShpFileListPlugin_50", "hr-hers-formplugin", new Object[0]));
            }
            exportdatalist.add(map);
        }
        return exportdatalist;
    }

    /*
    方法描述：根据档案id查询对应的任职经历id
    */
    private List<Long> getEmppos(List<Object> ermanfileIdList) {
        // Reads only the "empposrel" reference of the "hers_ermanfile" records whose id is in the
        // list and returns one relation id per record found. Ids that match no record are dropped,
        // and the order follows the query result rather than the input.
        HRBaseServiceHelper ermanFileHelper = new HRBaseServiceHelper("hers_ermanfile");
        QFilter ermanIdFilter = new QFilter("id", "in", ermanfileIdList);
        DynamicObjectCollection ermanCollection = ermanFileHelper.queryOriginalCollection("empposrel", new QFilter[]{ermanIdFilter});
        return ermanCollection.stream().map(dy -> dy.getLong("empposrel")).collect(Collectors.toList());
    }

}

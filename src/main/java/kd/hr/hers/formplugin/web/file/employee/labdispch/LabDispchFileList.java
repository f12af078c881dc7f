/*
 * Drives a list of labor-dispatch employee files: it restricts the rows shown, blanks out
 * placeholder end dates, and opens detail or termination forms in place of the default bill form.
 * The terminate button runs a permission check, then asks DispchFileHelper which selected people
 * can still be terminated. With one selected row it opens the termination form directly, editable
 * or read-only. With several rows it opens a confirmation page that carries an exportable table of
 * eligible and ineligible people. Every form it opens registers a close callback, and the list
 * refreshes when any of them closes.
 */
package kd.hr.hers.formplugin.web.file.employee.labdispch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hbp.formplugin.web.util.HRCommonFilterTool;
import kd.hr.hers.business.file.helper.DispchFileHelper;
import kd.hr.hers.business.service.HersPermissionServiceHelper;
import kd.hr.hers.common.empenum.IsNotEnum;
import kd.hr.hers.common.util.LabDispchConfirmPageUtil;

/**
 * @Description 劳务派遣档案列表插件类
 */
public class LabDispchFileList extends HRDataBaseList {
    /**
     * Tab key passed as "tabkey" when the dispatch file form is opened from a hyperlink.
     */
    private static final String KEY_TABPAGEAP = "tabpageap";
    /**
     * This id and the next are the only two labor relation types that setFilter lets into the
     * list.
     */
    private static final long LABORTYPE_DISPCHFINISH = 103020L;
    private static final long LABORTYPE_DISPCHING = 103010L;
    private static final String KEY_REASON = "reason";
    /**
     * Column key for the "can terminate" flag in the confirmation export rows and their header.
     */
    private static final String CANEND = "isflag";
    /**
     * Custom parameter value that tells the termination form to open read-only; set only for a
     * single row that was already terminated.
     */
    public static final String VALUE_ISREADONLY = "1";
    public static final String KEY_ISREADONLY = "isreadonly";
    /**
     * Prefix of a message built as "DONE_END|lastworkday|enddate" for a row that was already
     * terminated; the single-row path detects it and splits it.
     */
    private static final String IS_DONE_END = "DONE_END";
    /**
     * Permission item id checked against the hers_labdispatchfile entity before termination
     * starts.
     */
    private static final String PERMISSION_TERMINATE_DISPCH = "0A3DEGC+3BVT";
    private static final String KEY_DISPCHSTATUS = "DISPCHSTATUS";
    private static final Log logger = LogFactory.getLog(LabDispchFileList.class);
    /**
     * Close-callback action ids for the part-time and dispatch file forms; closedCallBack
     * refreshes the list when either form closes.
     */
    private static final String CALLBACK_PARTTIMEFILE = "parttimefile";
    private static final String CALLBACK_LABDISPCH = "labdispch";
    private static final long POSTYPE_LABDISPCH = 1050L;
    private static final String PAGE_HERS_LABDISPCH = "hers_labdispchqueryfile";
    private static final String PAGE_HERS_LABDISPATCHFILE = "hers_labdispatchfile";
    /**
     * File type id that sends a hyperlink click to the part-time file form instead of the dispatch
     * file form.
     */
    private static final long FILETYPE_LABDISPCH_PARTTIME = 1150L;
    private static final String BTN_TERMINATE = "bar_terminate";

    /**
     * 工具栏按钮点击事件
     * @param evt 控件的事件对象
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        IListView listview = (IListView) getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        switch (evt.getItemKey()) {
            case BTN_TERMINATE:
                // An empty selection returns before the refresh at the end of the method.
                if (selectedRows.size() <= 0) {
                    getView().showErrorNotification(
                        ResManager.loadKDString("请先选择需要终止派遣的劳务派遣档案！", "LabDispchFileList_0",
                            "hr-hers-formplugin", new Object[0]));
                    return;
                }
                terminateDispch(selectedRows);
                break;
            default:
                break;
        }
        // Runs for every toolbar item. For terminate it runs right after the form is shown, so
        // closedCallBack refreshes the list again once that form closes.
        listview.refresh();
    }

    /**
     * 创建自定义数据提供器,修改默认DataProvider时机
     * @param args 对象
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the standard provider so that every page of list data passes through
        // EndDateProvider.getData.
        args.setListDataProvider(new EndDateProvider());
    }

    /**
     * 自定义数据提供器
     */
    static class EndDateProvider extends ListDataProvider {
        /**
         * Keys are qualified by the entity name, so they match only when the list shows these
         * columns.
         */
        private static final String KEY_ENDDATE = "hers_dispchfilelist.enddate";
        private static final String KEY_SYSENDDATE = "hers_dispchfilelist.sysenddate";

        @Override
        public DynamicObjectCollection getData(int startRow, int pageSize) {
            DynamicObjectCollection rows = super.getData(startRow, pageSize);
            if (rows.isEmpty()) {
                return rows;
            }
            // Checks the columns once on the first row's type, since all rows of one page share
            // it; columns the list does not show are skipped.
            DataEntityPropertyCollection properties = rows.get(0).getDataEntityType().getProperties();
            // The system max date marks an open-ended record; matching is exact to the
            // millisecond.
            long maxTimeLong = HRDateTimeUtils.getSysMaxDate().getTime();
            if (properties.containsKey(KEY_ENDDATE)) {
                for (DynamicObject row : rows) {
                    // 默认时间最大时，将其置空显示
                    final Date date = row.getDate(KEY_ENDDATE);
                    if (date == null || date.getTime() != maxTimeLong) {
                        continue;
                    }
                    // Only the value in this row is cleared, so the grid shows an empty cell
                    // instead of the max date.
                    row.set(KEY_ENDDATE, null);
                }
            }
            if (properties.containsKey(KEY_SYSENDDATE)) {
                for (DynamicObject row : rows) {
                    // 默认时间最大时，将其置空显示
                    final Date date = row.getDate(KEY_SYSENDDATE);
                    if (date == null || date.getTime() != maxTimeLong) {
                        continue;
                    }
                    row.set(KEY_SYSENDDATE, null);
                }
            }
            return rows;
        }
    }

    /**
     * 终止派遣(多选终止派遣跳转确认页面逻辑)
     * @param selectedRows 选中行
     */
    private void terminateDispch(ListSelectedRowCollection selectedRows) {
        // 权限校验
        if (!HersPermissionServiceHelper.hasPermission("hers_labdispatchfile", PERMISSION_TERMINATE_DISPCH)) {
            // 您没有XX权限，请联系管理员
            getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            return;
        }
        IFormView view = getView();
        // Set once any selected row cannot be terminated; the single-row path uses it to choose
        // between the error/read-only branch and a normal open.
        Boolean flag = false;
        ListShowParameter param = (ListShowParameter) view.getFormShowParameter();
        DispchFileHelper dispchFileHelper = DispchFileHelper.getInstance();
        // One info map per selected file, in the list's current sort order. Each map carries
        // ERMANID (file id), PERSONID and status fields used below.
        List<Map<String, Object>> excelInfo = dispchFileHelper.getExcelInfo(selectedRows.getPrimaryKeyValues(),
            param.getListFilterParameter().getOrderBy());
        // Shared across loop iterations, so it holds the reason of the last ineligible row, or the
        // generic text set after the loop.
        String message = "";
        int nofitperson = 0;
        // Starts as every selected row; ineligible rows are removed below, leaving only those to
        // terminate.
        ListSelectedRowCollection fitSelects = (ListSelectedRowCollection) selectedRows.clone();
        Map<String, IsNotEnum> isSignMap = new HashMap<>();
        Map<String, Object> isSignReasonMap = new HashMap<>();
        // Becomes true as soon as one row is eligible; it stays false only when no row qualifies.
        boolean allNoMatch = false;
        for (Map<String, Object> info : excelInfo) {
            Object dispchStatusObj = info.get("labdispchstatus");
            String dispchStatus;
            // A missing or empty status counts as "1", the only value that allows termination.
            if (dispchStatusObj == null || HRStringUtils.isEmpty(String.valueOf(dispchStatusObj))) {
                dispchStatus = "1";
            } else {
                dispchStatus = String.valueOf(dispchStatusObj);
            }
            boolean hasEntry = HRStringUtils.equals(dispchStatus, "1");
            // 收集不可终止的人
            Map<String, Object> canOperateMap =
                dispchFileHelper.isCanOperate(Long.valueOf(String.valueOf(info.get("PERSONID"))), 0L);
            boolean canOpetate = (boolean) canOperateMap.get("iscanoperate");
            // Eligible rows are flagged IS and skip the removal and reason steps below.
            if (hasEntry && canOpetate) {
                isSignMap.put(String.valueOf(info.get("PERSONID")), IsNotEnum.IS);
                allNoMatch = true;
                continue;
            }
            // The helper's reason is compared with the localized text, so these branches match
            // only when both sides load the same resource string.
            if (!canOpetate
                && ResManager.loadKDString("该劳务派遣档案已结束", "LabDispchFileList_1", "hr-hers-formplugin", new Object[0])
                    .equals(String.valueOf(canOperateMap.get("reason")))) {
                message = ResManager.loadKDString("该劳务派遣档案已派遣结束，不可操作终止派遣", "LabDispchFileList_2",
                    "hr-hers-formplugin", new Object[0]);
            } else if (ResManager.loadKDString("该劳务派遣档案已操作终止派遣", "LabDispchFileList_3", "hr-hers-formplugin", new Object[0])
                .equals(String.valueOf(canOperateMap.get("reason")))) {
                // E.g. lastworkday A and enddate B give "DONE_END|A|B", which the single-row
                // branch splits into three parts.
                message =
                    IS_DONE_END + "|" + canOperateMap.get("lastworkday") + "|" + canOperateMap.get("enddate");
            }
            flag = true;
            nofitperson++;
            // 剔除不符合条件的人，获得符合条件的人
            fitSelects.removeIf(select -> Long.parseLong(String.valueOf(select.getPrimaryKeyValue()))
                == Long.parseLong(String.valueOf(info.get("ERMANID"))));
            isSignMap.put(String.valueOf(info.get("PERSONID")), IsNotEnum.NOT);
            isSignReasonMap.put(String.valueOf(info.get("PERSONID")), message);
        }
        // With several rows and none eligible, the message becomes the generic text. The
        // all-ineligible check in the multi-row branch then shows this text.
        if (!allNoMatch && selectedRows.size() > 1) {
            message = ResManager.loadKDString("只可操作未执行终止派遣的劳务派遣档案", "LabDispchFileList_4", "hr-hers-formplugin",
                new Object[0]);
        }
        // 劳务派遣档案id和人员id的映射，key为劳务派遣档案id，value为人员id
        Map<String, Object> ermanPersonMap = new HashMap<>(excelInfo.size());
        for (Map<String, Object> map : excelInfo) {
            String ermanId = String.valueOf(map.get("ERMANID"));
            Object personId = map.get("PERSONID");
            ermanPersonMap.put(ermanId, personId);
        }
        // 获取符合条件行的人员id
        Set<Object> fitSet = fitSelects.stream()
            .map(selectedRow -> ermanPersonMap.get(String.valueOf(selectedRow.getPrimaryKeyValue())))
            .collect(Collectors.toSet());
        try {
            // 选中一行时：不可终止且已操作终止派遣的，以只读方式打开终止派遣表单；其他不可终止的提示原因；可终止的直接打开终止派遣表单
            if (selectedRows.size() == 1) {
                FormShowParameter formShowParameter = new FormShowParameter();
                if (flag) {
                    // A blocked row that is not already terminated only gets its reason shown; no
                    // form opens.
                    if (!message.contains(IS_DONE_END)) {
                        view.showErrorNotification(message);
                        return;
                    }
                    formShowParameter.setCustomParam(KEY_ISREADONLY, VALUE_ISREADONLY);
                    // Splitting "DONE_END|A|B" on the escaped pipe gives ["DONE_END", "A", "B"],
                    // so index 1 is the last work day and index 2 the end date.
                    String[] msgSegment = message.split("\\|");
                    formShowParameter.setCustomParam("lastworkday", msgSegment[1]);
                    formShowParameter.setCustomParam("enddate", msgSegment[2]);
                    // The termination form is keyed by person id, taken from the map by the file
                    // id of the single selected row.
                    formShowParameter.setCustomParam("currentObjectPKId",
                        ermanPersonMap.get(selectedRows.get(0).getPrimaryKeyValue().toString()).toString());
                    formShowParameter.setStatus(OperationStatus.VIEW);
                } else {
                    // Here the one row is eligible, so fitSet holds exactly its person id.
                    formShowParameter.setCustomParam("currentObjectPKId", fitSet.iterator().next().toString());
                }
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
                formShowParameter.setFormId("hers_labdispchterminate");
                formShowParameter.setCaption(ResManager.loadKDString("终止派遣", "LabDispchFileList_5", "hr-hers-formplugin",
                    new Object[0]));
                // Callback id matches the one closedCallBack checks, so the list refreshes once
                // the form closes.
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_labdispchterminate"));
                getView().showForm(formShowParameter);
                // 其他情况有满足执行终止派遣的情况，提示不可操作的情况，让用户确认后在确认页中进行批量终止派遣操作
            } else {
                // Every selected row is blocked, so the generic message from the post-loop check
                // is shown and nothing opens.
                if (nofitperson == selectedRows.size()) {
                    view.showErrorNotification(message);
                    return;
                }
                // In the batch view every blocked row gets the same generic reason, replacing the
                // per-row text collected in the loop.
                for (Map.Entry<String, Object> reasonEntry : isSignReasonMap.entrySet()) {
                    reasonEntry.setValue(ResManager.loadKDString("只可操作未执行终止派遣的劳务派遣档案", "LabDispchFileList_4",
                        "hr-hers-formplugin", new Object[0]));
                }
                // Counts go to the confirmation page as JSON text. E.g. 5 selected with 2 blocked
                // give "5", "3" and "2".
                String allPerson = HRJSONUtils.toString(selectedRows.size());
                String fitPerson = HRJSONUtils.toString(selectedRows.size() - nofitperson);
                String noFitPerson = HRJSONUtils.toString(nofitperson);
                // Rows are the same maps as excelInfo, enriched in place with flag and reason
                // columns.
                List<Map<String, Object>> exportDataList = getTemplateExportDataList(excelInfo, isSignMap, isSignReasonMap);
                List<HRExportHeadObject> headDataList = getBreakUpHeadDataList();
                FormShowParameter formShowParameter = LabDispchConfirmPageUtil.getConfirmPage(allPerson, fitPerson,
                    noFitPerson,
                    ResManager.loadKDString("人", "LabDispchFileList_6", "hr-hers-formplugin", new Object[0]),
                    ResManager.loadKDString("操作终止派遣", "LabDispchFileList_7", "hr-hers-formplugin", new Object[0]),
                    ResManager.loadKDString("操作终止派遣", "LabDispchFileList_7", "hr-hers-formplugin", new Object[0]),
                    ResManager.loadKDString("终止派遣确认数据", "LabDispchFileList_8", "hr-hers-formplugin", new Object[0]),
                    exportDataList, headDataList, "hers_labdispchterminate",
                    ResManager.loadKDString("终止派遣", "LabDispchFileList_5", "hr-hers-formplugin", new Object[0]),
                    "hers_labdispchterminate");
                formShowParameter.setCaption(ResManager.loadKDString("终止派遣确认", "LabDispchFileList_9", "hr-hers-formplugin",
                    new Object[0]));
                // A single eligible row is passed as one person id; more are passed as a JSON list
                // of person ids.
                if (fitSelects.size() == 1) {
                    formShowParameter.setCustomParam("currentObjectPKId", fitSet.iterator().next().toString());
                } else {
                    // 符合条件的行大于一行时，将其人员id传入执行终止派遣操作
                    formShowParameter.setCustomParam("selectedRowIds", HRJSONUtils.toString(fitSet));
                }
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_labdispchterminate"));
                getView().showForm(formShowParameter);
            }
        } catch (IOException e) {
            logger.error(e);
        }
    }

    /**
     * 获取导出的模板数据列表
     * @param dataList 数据的列表
     * @param isFlag 是否标志
     * @param reason 原因
     * @return
     */
    private List<Map<String, Object>> getTemplateExportDataList(List<Map<String, Object>> dataList,
        Map<String, IsNotEnum> isFlag, Map<String, Object> reason) {
        // Every map in dataList is reused and mutated rather than copied, so the caller's
        // excelInfo sees the added columns.
        List<Map<String, Object>> exportdatalist = new ArrayList<>(dataList.size());
        for (Map<String, Object> map : dataList) {
            // Every PERSONID here was given a flag in terminateDispch, so the lookup does not
            // miss. Rows with flag code 0 carry their collected reason; the others get an empty
            // reason.
            if (isFlag.get(String.valueOf(map.get("PERSONID"))).getCode() == 0) {
                map.put(KEY_REASON, reason.get(String.valueOf(map.get("PERSONID"))));
                map.put(CANEND, isFlag.get(String.valueOf(map.get("PERSONID"))).getValue());
            } else {
                map.put(CANEND, isFlag.get(String.valueOf(map.get("PERSONID"))).getValue());
                map.put(KEY_REASON, "");
            }
            // Maps the raw status "0" or "1" to a localized label; any other value stays as it is.
            if ("0".equals(String.valueOf(map.get(KEY_DISPCHSTATUS)))) {
                map.put(KEY_DISPCHSTATUS,
                    ResManager.loadKDString("派遣中", "LabDispchFileList_10", "hr-hers-formplugin", new Object[0]));
            } else if ("1".equals(String.valueOf(map.get(KEY_DISPCHSTATUS)))) {
                map.put(KEY_DISPCHSTATUS,
                    ResManager.loadKDString("派遣结束", "LabDispchFileList_11", "hr-hers-formplugin", new Object[0]));
            }
            exportdatalist.add(map);
        }
        return exportdatalist;
    }

    /**
     * 获取对应的多拆页表头数据列表
     * @return
     */
    private List<HRExportHeadObject> getBreakUpHeadDataList() {
        // The confirmation table shows the nine base columns followed by the flag and reason
        // columns that getTemplateExportDataList fills.
        List<HRExportHeadObject> headdatalist = getBaseHeadDataList();
        headdatalist.add(new HRExportHeadObject(CANEND,
            ResManager.loadKDString("是否可终止派遣", "LabDispchFileList_12", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject(KEY_REASON,
            ResManager.loadKDString("不可终止派遣原因", "LabDispchFileList_13", "hr-hers-formplugin", new Object[0])));
        return headdatalist;
    }

    /**
     * 获取基础的表头数据列表
     * @return
     */
    private List<HRExportHeadObject> getBaseHeadDataList() {
        // Keys must match the upper-case keys of the info maps from getExcelInfo, or the column
        // stays empty.
        List<HRExportHeadObject> headdatalist = new ArrayList<>();
        headdatalist.add(new HRExportHeadObject("PERSONNAME",
            ResManager.loadKDString("姓名", "LabDispchFileList_14", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("MOBILE",
            ResManager.loadKDString("手机号码", "LabDispchFileList_15", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("EMAIL",
            ResManager.loadKDString("个人电子邮箱", "LabDispchFileList_16", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("COMPANYNAME",
            ResManager.loadKDString("公司", "LabDispchFileList_17", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("ADMINORGNAME",
            ResManager.loadKDString("部门", "LabDispchFileList_18", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("POSITIONNAME",
            ResManager.loadKDString("岗位", "LabDispchFileList_19", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("JOBNAME",
            ResManager.loadKDString("职位", "LabDispchFileList_20", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject("DISPCHENTRYTIME",
            ResManager.loadKDString("入场日期", "LabDispchFileList_21", "hr-hers-formplugin", new Object[0])));
        headdatalist.add(new HRExportHeadObject(KEY_DISPCHSTATUS,
            ResManager.loadKDString("派遣状态", "LabDispchFileList_22", "hr-hers-formplugin", new Object[0])));
        return headdatalist;
    }

    /**
     * 设置筛选条件：劳务关系类型为派遣中或派遣结束，加上权限过滤、最高学历和主要证件
     * @param e
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        List<Long> laborTypeList = new ArrayList<>();
        laborTypeList.add(LABORTYPE_DISPCHING);
        laborTypeList.add(LABORTYPE_DISPCHFINISH);
        // Limits the list to files whose labor relation type is one of the two dispatch ids.
        QFilter laborStatusFilter = new QFilter("hers_empentrel.laborreltype", "in", laborTypeList);
        // Adds the HR permission filter built from this list's filter field info.
        QFilter permAdminFilter = HRCommonFilterTool.assembleQFilterInfo(getHRFilterFieldInfo());
        e.getQFilters().add(permAdminFilter);
        e.getQFilters().add(laborStatusFilter);
        // Joins education experience and keeps only rows whose record is flagged as highest
        // degree, so each person appears once for that join.
        QFilter eduFilter = new QFilter("hers_educationexp.ishighestdegree", "=", "1");
        eduFilter.setJoinEntityPath("hers_educationexp");
        e.getQFilters().add(eduFilter);
        // Same join approach for certificates, keeping the record flagged as the main one.
        QFilter majorPercreFilter = new QFilter("hers_percre.ismajor", "=", "1");
        majorPercreFilter.setJoinEntityPath("hers_percre");
        e.getQFilters().add(majorPercreFilter);
    }

    /**
     * 取消默认打开单据
     * @param e
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // Always cancelled; detail forms open only through billListHyperLinkClick.
        e.setCancel(true);
    }

    /**
     * 列表超链接点击时，按档案类型打开兼职档案或劳务派遣档案
     * @param args
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default link handling; the form opened below replaces it.
        args.setCancel(true);
        ListView listView = (ListView) getView();
        long pkId = (long) listView.getFocusRowPkId();//关键字ID
        HRBaseServiceHelper erFileHelper = new HRBaseServiceHelper("hers_ermanfile");//人员档案ID数据库对象
        String queryField = "filetype,person,employee,depemp,cmpemp,empposrel,person.name";//以逗号分隔的字段串
        // Reads the raw file record for its filetype id; the second query at getErmanFile returns
        // the person-related fields used below.
        DynamicObject erFileDy = erFileHelper.queryOriginalOne(queryField, pkId);
        DynamicObject ermanFile = getErmanFile(pkId);
        long fileTypeId = (long) erFileDy.get("filetype");
        // The part-time file type opens the part-time form; any other type opens the dispatch file
        // form.
        if (fileTypeId == FILETYPE_LABDISPCH_PARTTIME) {
            // 兼职档案
            Map<String, Object> personIdParams = getPersonParams(pkId, ermanFile);
            // The person ids sit both as top-level custom params and inside "customvariables".
            Map<String, Object> customParams = new HashMap<>(personIdParams);
            customParams.put("currentObjectPKId", String.valueOf(ermanFile.get("person")));
            customParams.put("customvariables", personIdParams);
            customParams.put("hbss_entitytype_id", "1090");
            customParams.put("dispch_object_pkid", pkId);
            String personName = ermanFile.getString("person.name");
            customParams.put("caption",
                ResManager.loadKDString("档案信息-", "LabDispchFileList_25", "hr-hers-formplugin", new Object[0]) + personName);
            showParttimeFile(personName, customParams);
        } else {
            // 劳务派遣档案
            long empposId = ermanFile.getLong("empposrel");
            // Person and employee come from the position-relation record linked to the file, not
            // from the file itself.
            DynamicObject empPosOrgRelDy =
                HRBaseDaoFactory.getInstance("hers_empposorgrel").queryOne("person,employee", empposId);
            Map<String, Object> personIdParams = new HashMap<>();
            DynamicObject person = empPosOrgRelDy.getDynamicObject("person");
            long personId = HRDyObjectPropUtil.getId(person);
            personIdParams.put("person", String.valueOf(personId));
            personIdParams.put("employee",
                String.valueOf(HRDyObjectPropUtil.getId(empPosOrgRelDy.getDynamicObject("employee"))));
            Map<String, Object> customParams = new HashMap<>(personIdParams);
            customParams.put("currentObjectPKId", String.valueOf(personId));
            customParams.put("customvariables", personIdParams);
            customParams.put("empposrel", String.valueOf(empposId));
            customParams.put("hbss_entitytype_id", "1070");
            customParams.put("dispch_object_pkid", pkId);
            String personName = person.getString("name");
            customParams.put("caption",
                ResManager.loadKDString("档案信息-", "LabDispchFileList_23", "hr-hers-formplugin", new Object[0])
                    + personName);
            // 底部卡片读取customvariables
            Map<String, Object> customVariablesMap =
                (Map<String, Object>) getView().getFormShowParameter().getCustomParam("customvariables");
            if (null == customVariablesMap) {
                customVariablesMap = new HashMap<>();
            }
            customVariablesMap.put("empposrel", String.valueOf(empposId));
            customParams.put("customvariables", customVariablesMap);
            customParams.put("tabkey", KEY_TABPAGEAP);
            showDisptchFile(personName, customParams);
        }
    }

    /**
     * 获取FormShowParameter参数中设置的自定义参数
     * @param pkId	档案ID
     * @param ermanFile	获取人的信息
     * @return
     */
    private Map<String, Object> getPersonParams(long pkId, DynamicObject ermanFile) {
        Map<String, Object> personIdParams = new HashMap<>();
        personIdParams.put("partfilepkid", String.valueOf(pkId));
        personIdParams.put("person", String.valueOf(ermanFile.getLong("person")));
        personIdParams.put("employee", String.valueOf(ermanFile.getLong("employee")));
        personIdParams.put("depemp", String.valueOf(ermanFile.getLong("depemp")));
        personIdParams.put("cmpemp", String.valueOf(ermanFile.getLong("cmpemp")));
        return personIdParams;
    }

    /**
     * @param personName	人员的名字
     * @param customParams	FormShowParameter参数中设置的自定义参数
     */
    private void showParttimeFile(String personName, Map<String, Object> customParams) {
        // Opened in a new main tab with the part-time callback id, so closing it refreshes this
        // list.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("hers_parttimefile");
        formShowParameter
            .setCaption(ResManager.loadKDString("兼职档案-", "LabDispchFileList_26", "hr-hers-formplugin", new Object[0])
                + personName);
        formShowParameter.setCustomParams(customParams);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_PARTTIMEFILE));
        getView().showForm(formShowParameter);
    }

    /**
     * @param personName	人员的名字
     * @param customParams	FormShowParameter参数中设置的自定义参数
     */
    private void showDisptchFile(String personName, Map<String, Object> customParams) {
        // 劳务派遣档案
        FormShowParameter formShowParameter = new FormShowParameter();
        // Opened in a new main tab with the dispatch callback id; the form is keyed by the person
        // id set in customParams.
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId(PAGE_HERS_LABDISPATCHFILE);
        formShowParameter
            .setCaption(ResManager.loadKDString("派遣人员档案-", "LabDispchFileList_24", "hr-hers-formplugin", new Object[0])
                + personName);
        formShowParameter.setCustomParams(customParams);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_LABDISPCH));
        getView().showForm(formShowParameter);
    }

    /**
     * 关闭回调事件处理
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The base handler runs first. Only the three action ids this class registers trigger a
        // refresh; any other callback leaves the list as it is.
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (HRStringUtils.equals(actionId, CALLBACK_LABDISPCH)
            || HRStringUtils.equals(actionId, "hers_labdispchterminate")
            || HRStringUtils.equals(actionId, CALLBACK_PARTTIMEFILE)) {
            ListView listView = (ListView) getView();
            listView.refresh();
        }
    }

    /**
     * 获取人员档案信息
     * @param pkId
     * @return
     */
    private DynamicObject getErmanFile(long pkId) {
        // Same query entity as the filetype lookup, but without filetype and with person.name,
        // which both hyperlink paths use for captions.
        HRBaseServiceHelper fileServiceHelper = new HRBaseServiceHelper("hers_ermanfile");
        String selectFields = "person,employee,depemp,cmpemp,person.name,empposrel";
        return fileServiceHelper.queryOriginalOne(selectFields, pkId);
    }

}

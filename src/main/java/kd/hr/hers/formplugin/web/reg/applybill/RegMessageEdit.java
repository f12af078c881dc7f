/*
 * Drives a dialog over the hers_regbasebill bills whose ids the opener passes in the custom
 * parameter params. On new data it queries those bills and sorts each into submittable or not, by
 * audit status, by duplicate saved bills per employee, by quit records and by other in-process
 * bills. It then fills four count labels and stores three things in the page cache: the
 * submittable bill-to-employee map, the transfer-flagged employee list and one export row per
 * bill. Clicking the Excel label exports the cached rows. Clicking OK reads the cache, optionally
 * drops transfer-flagged employees, invokes submit on the parent view with the remaining bill ids,
 * refreshes the parent and closes. Both clicks depend on afterCreateNewData having filled the
 * cache first.
 */
package kd.hr.hers.formplugin.web.reg.applybill;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.reg.validator.RegBillValidatorServiceHelper;

public class RegMessageEdit extends HRDataBaseEdit {
    private static final String LBL_EXCEL = "lblexcel";
    /**
     * The four label keys also serve as keys of the count map built in initExcelAndDefault, so
     * setDefaultValue can look up each count by its label's own key.
     */
    private static final String LBL_TOTAL = "lbltotal";
    private static final String LBL_SUCCESS = "lblsuccess";
    private static final String LBL_TRANFER = "lbltranfer";
    private static final String LBL_NOSUBIMIT = "lblnosubimit";
    private static final String CHECK_BOX = "checkbox";
    private static final String BTN_OK = "btnok";
    /**
     * Page-cache keys written by initExcelAndDefault and read back in click and btnOkOperation;
     * the submittable-bill map is stored under the literal key keysubmitcache instead of a
     * constant.
     */
    private static final String KEY_EXCEL_CACHE = "excelcache";
    private static final String KEY_TRANSFER_CACHE = "transfercache";
    /**
     * JSON text of an empty submit map, which is what gets cached when no bill qualified;
     * btnOkOperation treats it like a missing entry.
     */
    private static final String MAP_EMPTY = "{}";
    private final static Log LOGGER = LogFactory.getLog(RegMessageEdit.class);
    /**
     * Field paths in fixed column order. getHeadExcelMap and getExcelHeader read them by index 0
     * to 12, so inserting or reordering an entry shifts which value and which title land in each
     * column. getRegBillById also queries these same paths.
     */
    private final static List<String> EXCEL_HEAD_LIST = new ArrayList<>(32);
    static {
        EXCEL_HEAD_LIST.add("person.name");
        EXCEL_HEAD_LIST.add("person.number");
        EXCEL_HEAD_LIST.add("badminorg.company.name");
        EXCEL_HEAD_LIST.add("badminorg.name");
        EXCEL_HEAD_LIST.add("bposition.name");
        EXCEL_HEAD_LIST.add("bjob.name");
        EXCEL_HEAD_LIST.add("entrydate");
        EXCEL_HEAD_LIST.add("probation");
        EXCEL_HEAD_LIST.add("preactualdate");
        EXCEL_HEAD_LIST.add("effectdate");
        EXCEL_HEAD_LIST.add("auditstatus");
        EXCEL_HEAD_LIST.add("issubmit");
        EXCEL_HEAD_LIST.add("nosubmit");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two controls reach click; any other key falls to the default branch.
        this.addClickListeners(new String[]{LBL_EXCEL, BTN_OK});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Classification runs once here, and the cached results are what the later Excel and OK
        // clicks work from.
        this.initExcelAndDefault();
    }

    /**
     * 设置默认值
     *
     * @param regBillByIdList
     */
    private void setDefaultValue(Map<String, Integer> regBillByIdList) {
        ((Label) this.getControl(LBL_TOTAL)).setText(String.valueOf(regBillByIdList.get(LBL_TOTAL)));
        ((Label) this.getControl(LBL_SUCCESS)).setText(String.valueOf(regBillByIdList.get(LBL_SUCCESS)));
        ((Label) this.getControl(LBL_TRANFER)).setText(String.valueOf(regBillByIdList.get(LBL_TRANFER)));
        ((Label) this.getControl(LBL_NOSUBIMIT)).setText(String.valueOf(regBillByIdList.get(LBL_NOSUBIMIT)));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case BTN_OK:
                this.btnOkOperation();
                break;
            case LBL_EXCEL:
                String excelStr = this.getPageCache().get(KEY_EXCEL_CACHE);
                // initExcelAndDefault always caches a JSON array, so a cached "[]" still passes
                // this check and reaches exportExcel with an empty list.
                if (!HRStringUtils.isEmpty(excelStr)) {
                    // Each row is a map keyed by the EXCEL_HEAD_LIST paths, which match the header
                    // keys built by getExcelHeader.
                    List<Map<String, Object>> exportDataList = SerializationUtils.fromJsonString(excelStr, List.class);
                    exportExcel(exportDataList, this.getExcelHeader(), ResManager.loadKDString("提交确认数据", "RegMessageEdit_21", "hr-hers-formplugin", new Object[0]));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交确认操作
     */
    private void btnOkOperation() {
        // When unticked, bills of transfer-flagged employees are left out of the submit; when
        // ticked, every cached submittable bill is sent.
        Boolean isSubmit = (Boolean) this.getView().getModel().getValue(CHECK_BOX);
        // JSON map of bill id (string) to employee id, written by initExcelAndDefault.
        String regBillStr = this.getPageCache().get("keysubmitcache");
        String errorMsg = ResManager.loadKDString("没有符合提交的单据", "RegMessageEdit_0", "hr-hers-formplugin", new Object[0]);
        if (HRStringUtils.isEmpty(regBillStr) || HRStringUtils.equals(MAP_EMPTY, regBillStr)) {
            this.getView().showErrorNotification(errorMsg);
            return;
        }
        Map<String, Long> regBillMap = SerializationUtils.fromJsonString(regBillStr, Map.class);
        // 单据id
        List<String> regBillList = new ArrayList<>(regBillMap.keySet());
        String tranferStr = this.getPageCache().get(KEY_TRANSFER_CACHE);
        // Example: submit map {"11":1,"12":2} with transfer list [2] and the box unticked leaves
        // ["11"]; with the box ticked both "11" and "12" are submitted.
        if (!isSubmit && !HRStringUtils.isEmpty(tranferStr)) {
            List<Long> transferList = SerializationUtils.fromJsonString(tranferStr, List.class);
            // A null or empty transfer list keeps every bill id from the submit map.
            if (null == transferList || transferList.isEmpty()) {
                // 不跳过
            } else {
                regBillList.clear();
                Iterator<Map.Entry<String, Long>> iterator = regBillMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Long> regBill = iterator.next();
                    String regBillId = regBill.getKey();
                    Long employeeId = regBill.getValue();
                    // 排除跳过调职的单据
                    if (!transferList.contains(employeeId)) {
                        regBillList.add(regBillId);
                    }
                }
            }
        }
        // Filtering can remove every bill, which gets the same error as an empty cache.
        if (regBillList.isEmpty()) {
            this.getView().showErrorNotification(errorMsg);
            return;
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue("reghr", "reghr");
        // The selected bill ids go to the parent's submit operation as a JSON array string in this
        // option variable, next to the reghr variable.
        option.setVariableValue("hers_regbasebill_mob", SerializationUtils.toJsonString(regBillList));
        // The submit runs on the parent view that opened this dialog, not on this form.
        this.getView().getParentView().invokeOperation("submit", option);
        // 刷新主界面单据
        IFormView parentView = this.getView().getParentView();
        parentView.updateView();
        // The parent is refreshed and that refresh is pushed to the client before this dialog
        // closes.
        this.getView().sendFormAction(parentView);
        this.getView().close();
    }

    /**
     * 根据单据id获取对应单据
     *
     * @return DynamicObject[]
     */
    private DynamicObject[] getRegBillById() {
        // 拿到选中的单据
        Map<String, Object> paramsMap = this.getView().getFormShowParameter().getCustomParams();
        // The opener is expected to put a list of bill primary keys under params.
        List<Object> pkList = (List<Object>) paramsMap.get("params");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_regbasebill");
        // Copied so the extra query-only fields below never get added to the static list.
        List<String> excelHeader = new ArrayList<>(EXCEL_HEAD_LIST);
        // id, bemployee.id and regstatus are needed for classification but are not export columns.
        excelHeader.add("id");
        excelHeader.add("bemployee.id");
        excelHeader.add("regstatus");
        // Rows come back sorted by audit status ascending; regBillObjMap keeps that order, so the
        // export rows follow it too.
        String orderBy = "auditstatus asc";
        return helper.query(String.join(",", excelHeader), new QFilter[]{new QFilter("id", "in", pkList)}, orderBy);
    }

    /**
     * 初始化excel和默认值
     */
    private void initExcelAndDefault() {
        // 获取已选中单据列表
        DynamicObject[] regBillObjs = this.getRegBillById();
        // 单据数量
        int regBillCount = regBillObjs.length;
        List<Long> employeeList = new ArrayList<>(regBillCount);
        List<Long> regingList = new ArrayList<>(regBillCount);
        // 员工id-转正单据对象
        Map<Long, DynamicObject> regBillMap = new HashMap<>(256);
        // Insertion-ordered so export rows keep the query order.
        Map<Long, DynamicObject> regBillObjMap = new LinkedHashMap<>(256);
        // 暂存/重新提交单据
        Map<Long, Long> regBillSaveMap = new HashMap<>(256);
        // Statuses B, D and C mark the bill's employee as already in process.
        List<String> statusList = Arrays.asList(new String[]{"B", "D", "C"});
        for (int i = 0; i < regBillCount; i++) {
            DynamicObject regBillObj = regBillObjs[i];
            Long id = regBillObj.getLong("id");
            Long employeeId = regBillObj.getLong("bemployee.id");
            String auditStatus = regBillObj.getString("auditstatus");
            regBillMap.put(employeeId, regBillObj);
            // 单据id，转正单据
            regBillObjMap.put(id, regBillObj);
            employeeList.add(employeeId);
            if (HRStringUtils.equals("A", auditStatus)
                    || HRStringUtils.equals("G", auditStatus)) {
                regBillSaveMap.put(id, employeeId);
            }
            // 是否在转正过程中
            Boolean isReging = statusList.contains(auditStatus) ||
                    (HRStringUtils.equals("1030", regBillObj.getString("regstatus"))
                            && HRStringUtils.equals("C", auditStatus));
            // regingList is per employee, so a status-A bill is blocked when another selected bill
            // of the same employee is B, D or C.
            if (isReging) {
                regingList.add(employeeId);
            }
        }
        // 存在离职事务的员工
        List<Long> existQuitList = RegBillValidatorServiceHelper.validatExistQuit(employeeList);
        // 跳过调职的员工
        List<Long> transferList = RegBillValidatorServiceHelper.batchValidatTransferByEmployee(employeeList);
        // 员工id 转正单据
        Map<Long, List<Map.Entry<Long, Long>>> saveMap = regBillSaveMap.entrySet().stream().collect(Collectors.groupingBy(Map.Entry::getValue));
        // saveMap groups the A/G bills by employee, so its size counts employees, not bills.
        // Example: bills 11 and 12 of employee 1 and bill 13 of employee 2 give {1:[11,12],
        // 2:[13]}, size 2.
        int saveMapCount = saveMap.size();
        List<Long> successList = new ArrayList<>(saveMapCount);
        List<Long> oneSaveBillList = new ArrayList<>(saveMapCount);
        Map<String, Long> submitMap = new HashMap<>(128);
        // Each iteration handles one employee and all of that employee's A/G bills.
        for (Map.Entry<Long, List<Map.Entry<Long, Long>>> entry : saveMap.entrySet()) {
            int employeeCount = entry.getValue().size();
            Long employeeId = entry.getKey();
            // 员工单据只有一份，该单据可提交
            if (employeeCount == 1) {
                // Employees with exactly one A/G bill; getNoSubmitDataAndCacheExcel checks only
                // these for quit and in-process reasons.
                oneSaveBillList.add(employeeId);
            }
            // 单个员工只有一份暂存单，没有离职事务且不在转正过程中
            Boolean isSave = employeeCount == 1 && null != existQuitList && !existQuitList.contains(employeeId) && !regingList.contains(employeeId);
            // A bill is submittable only if it is its employee's single A/G bill and the employee
            // is neither in the quit list nor in regingList.
            if (isSave) {
                successList.add(employeeId);
                // The lone entry's key is the bill id, used to fetch the bill and store its id as
                // a string key.
                DynamicObject regBillObj = regBillObjMap.get(entry.getValue().get(0).getKey());
                // 单据id，员工id
                submitMap.put(regBillObj.getString("id"), employeeId);
            }
        }
        // 选中的单据不能提交的单据集合
        List<Long> noSubmitList = getNoSubmitDataAndCacheExcel(regBillObjMap, saveMap, oneSaveBillList, regingList, existQuitList);
        Map<String, Integer> resultMap = new HashMap<>(16);
        // The total counts bills queried, not employees.
        resultMap.put(LBL_TOTAL, regBillCount);
        int successCount = 0;
        // Example: 5 qualifying employees, 2 of them transfer employees, give 3. Transfer
        // employees that do not qualify are not subtracted.
        if (null != successList) {
            successCount = (int) successList.stream().filter(id -> null == transferList || !transferList.contains(id)).count();
        }
        resultMap.put(LBL_SUCCESS, successCount < 0 ? 0 : successCount);
        // Counts every transfer-flagged employee among the selection, qualifying or not, so total,
        // success, transfer and rejected counts need not add up.
        resultMap.put(LBL_TRANFER, null == transferList ? 0 : transferList.size());
        // One entry is added per rejected bill, so an employee with two status-A bills counts as 2
        // here.
        resultMap.put(LBL_NOSUBIMIT, noSubmitList.size());
        this.setDefaultValue(resultMap);
        // 可提交的单据id
        IPageCache pageCache = this.getPageCache();
        // Bill ids become string keys in the JSON object; btnOkOperation reads this map back.
        pageCache.put("keysubmitcache", SerializationUtils.toJsonString(submitMap));
        // Cached so that OK can drop these employees' bills unless the checkbox is ticked.
        pageCache.put(KEY_TRANSFER_CACHE, SerializationUtils.toJsonString(transferList));
    }

    /**
     * 获取选中单据不能提交的数据，并返回该集合
     *
     * @param regBillObjMap  所有转正单据
     * @param saveMap        暂存单
     * @param oneSaveBillList
     * @param regingList      转正过程中
     * @param existQuitList  存在离职中
     * @return
     */
    private List<Long> getNoSubmitDataAndCacheExcel(Map<Long, DynamicObject> regBillObjMap,
                                                    Map<Long, List<Map.Entry<Long, Long>>> saveMap, List<Long> oneSaveBillList, List<Long> regingList,
                                                    List<Long> existQuitList) {
        int regBillObjMapCount = regBillObjMap.size();
        List<Map<String, Object>> exportDataList = new ArrayList<>(regBillObjMapCount);
        // Same A/G status set that initExcelAndDefault treats as submittable.
        List<String> statusSaveList = Arrays.asList("A", "G");
        List<Long> noSubmitList = new ArrayList<>(regBillObjMapCount);
        // Maps each audit status code to the text shown in the export's status column.
        Map<String, String> auditStatusMap = RegularBaseUtils.getAuditStatus();
        String no = ResManager.loadKDString("否", "RegMessageEdit_2", "hr-hers-formplugin", new Object[0]);
        String yes = ResManager.loadKDString("是", "RegMessageEdit_3", "hr-hers-formplugin", new Object[0]);
        // Every selected bill gets exactly one row. Checks run in order: status, several A/G
        // bills, quit, in process. The first one that fails supplies the reason, and later checks
        // are skipped through continue.
        for (Map.Entry<Long, DynamicObject> entry : regBillObjMap.entrySet()) {
            DynamicObject regBillObj = entry.getValue();
            Long employeeId = regBillObj.getLong("bemployee.id");
            String auditStatus = regBillObj.getString("auditstatus");
            // Any bill not in A or G is rejected, whatever the employee's other bills are.
            if (!statusSaveList.contains(auditStatus)) {
                exportDataList.add(getHeadExcelMap(regBillObj, no, ResManager.loadKDString("只可提交审批状态为暂存或待重新提交的单据", "RegMessageEdit_4", "hr-hers-formplugin", new Object[0]), auditStatusMap));
                noSubmitList.add(employeeId);
                continue;
            }
            List<Map.Entry<Long, Long>> saveRegBilllist = saveMap.get(employeeId);
            // When an employee has more than one A/G bill selected, every one of those bills is
            // rejected, not just the extras.
            if (null != saveRegBilllist && saveMap.get(employeeId).size() > 1) {
                exportDataList.add(getHeadExcelMap(regBillObj, no, ResManager.loadKDString("已勾选同一个员工的多条暂存单据，不可同时提交", "RegMessageEdit_5", "hr-hers-formplugin", new Object[0]), auditStatusMap));
                noSubmitList.add(employeeId);
                continue;
            }
            // 员工单据只有一份，该单据可提交
            if (oneSaveBillList.contains(employeeId)) {
                // Quit is checked before in-process, so an employee matching both gets only the
                // quit reason.
                if (null != existQuitList && existQuitList.contains(employeeId)) {
                    exportDataList.add(getHeadExcelMap(regBillObj, no, ResManager.loadKDString("该员工已发生离职事务，不可操作提交", "RegMessageEdit_6", "hr-hers-formplugin", new Object[0]), auditStatusMap));
                    noSubmitList.add(employeeId);
                    continue;
                } else if (regingList.contains(employeeId)) {
                    exportDataList.add(getHeadExcelMap(regBillObj, no, ResManager.loadKDString("该员工存在其他流程中的转正申请单，不可操作提交", "RegMessageEdit_7", "hr-hers-formplugin", new Object[0]), auditStatusMap));
                    noSubmitList.add(employeeId);
                    continue;
                }
                // A bill that passes is marked yes with no reason; transfer-flagged employees are
                // still marked yes here, and the transfer skip is applied only at submit.
                exportDataList.add(getHeadExcelMap(regBillObj, yes, null, auditStatusMap));
            }
        }
        // These rows are what a later click on the Excel label exports.
        this.getPageCache().put(KEY_EXCEL_CACHE, SerializationUtils.toJsonString(exportDataList));
        // Holds one employee id per rejected bill, so the same id can appear more than once.
        return noSubmitList;
    }

    /**
     * 获取导出excel数据集合
     *
     * @param regBillObj
     * @param isSubmit
     * @param noSubmit
     * @return
     */
    private Map<String, Object> getHeadExcelMap(DynamicObject regBillObj, String isSubmit, String noSubmit, Map<String, String> auditStatusMap) {
        // Copied from the static list; indexes 0 to 12 must line up with the header titles in
        // getExcelHeader.
        List<String> excelHeaderList = new ArrayList<>(EXCEL_HEAD_LIST);
        // 初始化excel导出数据
        Map<String, Object> excelHeadMap = new HashMap<>(32);
        // Columns 0 to 7 are taken as strings, including the entry date and probation.
        excelHeadMap.put(excelHeaderList.get(0), regBillObj.getString(excelHeaderList.get(0)));
        excelHeadMap.put(excelHeaderList.get(1), regBillObj.getString(excelHeaderList.get(1)));
        excelHeadMap.put(excelHeaderList.get(2), regBillObj.getString(excelHeaderList.get(2)));
        excelHeadMap.put(excelHeaderList.get(3), regBillObj.getString(excelHeaderList.get(3)));
        excelHeadMap.put(excelHeaderList.get(4), regBillObj.getString(excelHeaderList.get(4)));
        excelHeadMap.put(excelHeaderList.get(5), regBillObj.getString(excelHeaderList.get(5)));
        excelHeadMap.put(excelHeaderList.get(6), regBillObj.getString(excelHeaderList.get(6)));
        excelHeadMap.put(excelHeaderList.get(7), regBillObj.getString(excelHeaderList.get(7)));
        // Columns 8 and 9 keep their date values.
        excelHeadMap.put(excelHeaderList.get(8), regBillObj.getDate(excelHeaderList.get(8)));
        excelHeadMap.put(excelHeaderList.get(9), regBillObj.getDate(excelHeaderList.get(9)));
        String auditStatus = regBillObj.getString(excelHeaderList.get(10));
        // The status code is replaced by its display text; a code missing from auditStatusMap
        // gives null.
        excelHeadMap.put(excelHeaderList.get(10), auditStatusMap.get(auditStatus));
        excelHeadMap.put(excelHeaderList.get(11), isSubmit);
        // The reason is null for bills marked yes.
        excelHeadMap.put(excelHeaderList.get(12), noSubmit);
        return excelHeadMap;
    }

    /**
     * 导出Excel 头部
     *
     * @return excel头部表名
     */
    protected List<HRExportHeadObject> getExcelHeader() {
        List<HRExportHeadObject> headerList = new ArrayList<>(32);
        // 头部map，代表导出表头的字段排列及其字段名称
        Map<String, String> excelHeadMap = new LinkedHashMap<>(32);
        List<String> excelHeaderList = new ArrayList<>(EXCEL_HEAD_LIST);
        excelHeadMap.put(excelHeaderList.get(0), ResManager.loadKDString("姓名", "RegMessageEdit_8", "hr-hers-formplugin", new Object[0]));
        excelHeadMap.put(excelHeaderList.get(1), ResManager.loadKDString("员工编号", "RegMessageEdit_9", "hr-hers-formplugin", new Object[0]));
        excelHeadMap.put(excelHeaderList.get(2), ResManager.loadKDString("公司", "RegMessageEdit_10", "hr-hers-formplugin", new Object[0]));
        excelHeadMap.put(excelHeaderList.get(3), ResManager.loadKDString("部门", "RegMessageEdit_11", "hr-hers-formplugin", new Object[0]));
        excelHeadMap.put(excelHeaderList.get(4), ResManager.loadKDString("岗位", "RegMessageEdit_12", "hr-hers-formplugin", new Object[0]));
        excelHeadMap.put(excelHeaderList.get(5), ResManager.loadKDString("职位", "RegMessageEdit_13", "hr-hers-formplugin", new Object[0]));
        excelHeadMap.put(excelHeaderList.get(6), ResManager.loadKDString("入职日期", "RegMessageEdit_14", "hr-hers-formplugin", new Object[0]));
        excelHeadMap.put(excelHeaderList.get(7), ResManager.loadKDString("试用期", "RegMessageEdit_15", "hr-hers-formplugin", new Object[0]));
        excelHeadMap.put(excelHeaderList.get(8), ResManager.loadKDString("拟转正日期", "RegMessageEdit_16", "hr-hers-formplugin", new Object[0]));
        excelHeadMap.put(excelHeaderList.get(9), ResManager.loadKDString("实际转正日期", "RegMessageEdit_17", "hr-hers-formplugin", new Object[0]));
        excelHeadMap.put(excelHeaderList.get(10), ResManager.loadKDString("审批状态", "RegMessageEdit_18", "hr-hers-formplugin", new Object[0]));
        excelHeadMap.put(excelHeaderList.get(11), ResManager.loadKDString("是否可提交", "RegMessageEdit_19", "hr-hers-formplugin", new Object[0]));
        excelHeadMap.put(excelHeaderList.get(12), ResManager.loadKDString("不可提交原因", "RegMessageEdit_20", "hr-hers-formplugin", new Object[0]));
        for (Map.Entry<String, String> entry : excelHeadMap.entrySet()) {
            // Each header key is a field path, matching the keys of the rows built by
            // getHeadExcelMap.
            headerList.add(new HRExportHeadObject(entry.getKey(), entry.getValue()));
        }
        return headerList;
    }

    /**
     * 导出Excel
     *
     * @param exportDataList
     * @param headDataList
     * @param excelName
     */
    private void exportExcel(List<Map<String, Object>> exportDataList, List<HRExportHeadObject> headDataList, String excelName) {
        // Stays null when the export throws, which skips the download below.
        String exportUrl = null;
        try {
            // On IOException the error is logged and reported, and no download is triggered.
            exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, exportDataList, headDataList);
        } catch (IOException e) {
            LOGGER.error("export excel failed" + e.getMessage());
            this.getView().showErrorNotification(ResManager.loadKDString("导出失败。", "RegMessageEdit_22", "hr-hers-formplugin", new Object[0]));
        }
        // The download action goes to the client only when a URL came back.
        if (!HRStringUtils.isEmpty(exportUrl)) {
            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", exportUrl);
        }
    }
}

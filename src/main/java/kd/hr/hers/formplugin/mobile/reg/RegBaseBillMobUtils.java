/*
 * Decides which mobile page to open when a user starts a regularization request, validates such a
 * request before an operation runs, and fills the header and approval-record controls of the
 * mobile bill form. showRegbillPage checks the employee in a fixed order: leaving process first,
 * then regular status, then existing bills. Each check ends by opening exactly one floating page,
 * which is a warning page built from getWarnMessage, an existing bill, a bill list or the welcome
 * page. Lookups are cached in page caches: the employee id in the plugin's own cache, and person
 * and position records in the parent view's cache. One shared instance is reached through
 * getInstance.
 */
package kd.hr.hers.formplugin.mobile.reg;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.component.ApprovalRecord;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hers.business.reg.validator.RegBillValidatorServiceHelper;
import kd.hr.hers.common.regularenum.RegBillTypeEnum;
import kd.hr.hers.formplugin.web.reg.applybill.RegularBaseUtils;
import kd.hr.hers.formplugin.web.reg.applybill.RegularValidatUtils;

public class RegBaseBillMobUtils {

    /**
     * Compared with the "laborrelstatus" id that getEmpentrelByEmployee puts in its map;
     * showRegbillPage and validatRegMobileBill both treat a match as "already regular" and stop
     * there.
     */
    private static final String LABOR_REL_STATUS_REG = "10102020";
    /**
     * Keys of controls on the host form that initHeadPersonInfo, setPersonInfo and
     * setEmpposorgrelInfo fill or hide.
     */
    private static final String IMG_HEADER = "imageap";
    private static final String TXT_NAME = "txtname";
    private static final String TXT_HEAD_NAME = "txtheadname";
    private static final String TXT_NUMBER = "txtnumber";
    private static final String TXT_DPT = "txtdpt";
    private static final String TXT_POSITION = "txtposition";
    private static final String LBL_STATUS = "lblstatus";
    private static final String IMG_MAN = "imgman";
    private static final String IMG_WOMAN = "imgwoman";
    private static final String LBL_GENDER = "lblgender";
    /**
     * Form id of the floating page opened by showRegbillWelcomePage.
     */
    private static final String PAGE_HERS_REGWELCOME = "hers_regwelcome";
    /**
     * Resource project passed to every ResManager.loadKDString call here, so each localized text
     * is looked up under this project with its own key.
     */
    private static final String HR_HERS_FORMPLUGIN = "hr-hers-formplugin";

    /**
     * Private so that the only instance is the one held by the nested holder class.
     */
    private RegBaseBillMobUtils() {
    }

    /**
     * Holder idiom: the JVM initializes GetRegBaseBillMobUtils on the first call here, so the
     * instance is created lazily and exactly once, with class-initialization locking making that
     * thread-safe.
     */
    public static RegBaseBillMobUtils getInstance() {
        return GetRegBaseBillMobUtils.REG_BASEBILL_MOBUTILS;
    }

    private static class GetRegBaseBillMobUtils {
        private static RegBaseBillMobUtils REG_BASEBILL_MOBUTILS = new RegBaseBillMobUtils();
    }

    /**
     * 显示转正相关弹窗的方法
     *
     * @param empEntrelMap 雇佣关系的内容
     */
    public void showRegbillWelcomePage(Map<String, Object> empEntrelMap, AbstractFormPlugin plugin, Long userId) {
        // Passes the user id under "person" and the employment map under "params". The map can be
        // empty when no active employment relation was found, so the welcome page must cope with
        // missing keys.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(PAGE_HERS_REGWELCOME);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("person", userId);
        showParameter.setCustomParam("params", empEntrelMap);
        plugin.getView().showForm(showParameter);
    }

    /**
     * 动态表单查询+转正弹窗
     *
     * @param plugin 插件
     * @param userId 自己
     */
    public void showRegbillPage(AbstractFormPlugin plugin, Long userId) {
        // Returns "-1" when the user has no active employee, so the parse gives -1 and the later
        // lookups simply run with that id.
        String employeeIdStr = getEmployeeByCache(plugin, userId);
        // 离职流程判断
        boolean isQuit = PersonnelChangeServiceHelper.isQuit(Long.parseLong(employeeIdStr));
        if (isQuit) {
            // The leaving check comes first. An employee in a leaving process sees only that
            // warning, even if they are already regular or have bills.
            isQuit(plugin, employeeIdStr);
            return;
        }
        // Never null (see getEmpentrelByEmployee), but empty when there is no active relation; in
        // that case the regular check is skipped and the flow continues to the bill checks.
        Map<String, Object> empEntrelMap = getEmpentrelByEmployee(employeeIdStr);
        if (null != empEntrelMap && !empEntrelMap.isEmpty() && HRStringUtils.equals(LABOR_REL_STATUS_REG, (String) empEntrelMap.get("laborrelstatus"))) {
            // 已转正
            validatIsReg(empEntrelMap, plugin);
            return;
        }
        // getRegBillByEmployee already drops audit statuses "LD" and "F", so no "F" bill reaches
        // the lists below and noPassBillList can only collect "E" bills.
        DynamicObject[] existRegBills = getRegBillByEmployee(Collections.singletonList(Long.parseLong(employeeIdStr)));
        if (null != existRegBills && existRegBills.length > 0) {
            int existRegBillCount = existRegBills.length;
            List<DynamicObject> empRegBillList = new ArrayList<>(existRegBillCount);// 转正单list
            List<DynamicObject> regBillList = new ArrayList<>(existRegBillCount);// 提示保存暂存，审核中，已生效，保存暂存，审核不通过
            List<DynamicObject> noPassBillList = new ArrayList<>(existRegBillCount);// 审核不通过list
            List<DynamicObject> oneBillList = new ArrayList<>(existRegBillCount);// 提示保存暂存，审核中，保存暂存
            // regAuditStatusList is the union of the other two lists. An employee-type bill in any
            // of these seven statuses therefore lands in regBillList and in exactly one of
            // noPassBillList or oneBillList.
            List<String> regAuditStatusList = Arrays.asList("E", "F", "A", "B", "G", "D", "C");
            List<String> oneAuditStatusList = Arrays.asList("A", "B", "G", "D", "C");
            List<String> noPassAuditStatusList = Arrays.asList("E", "F");
            for (DynamicObject regbillObj : existRegBills) {
                String regbillType = regbillObj.getString("regbilltype");
                String auditStatus = regbillObj.getString("auditstatus");
                // Only employee-type bills are sorted here; bills of other types are judged as a
                // whole by noEmpRegBillOperation.
                if (HRStringUtils.equals(RegBillTypeEnum.EMP.getStatus(), regbillType)) {
                    empRegBillList.add(regbillObj);
                    // 提示保存暂存，审核中，已生效，审核不通过，保存暂存
                    if (regAuditStatusList.contains(auditStatus)) {
                        regBillList.add(regbillObj);
                    }
                    // 审核不通过状态
                    if (noPassAuditStatusList.contains(auditStatus)) {
                        noPassBillList.add(regbillObj);
                    }
                    // 保存暂存，审核中
                    if (oneAuditStatusList.contains(auditStatus)) {
                        oneBillList.add(regbillObj);
                    }
                }
            }
            // 判断非员工的状态
            Boolean isPass = noEmpRegBillOperation(plugin, existRegBills, empEntrelMap, userId);
            if (!isPass) {
                return;
            }
            // 存在审核不通过状态，且只有一条审核不通过 保存暂存或审核中
            if (noPassBillList != null & !noPassBillList.isEmpty() && oneBillList.size() == 1) {
                showMobileFromOrList(empEntrelMap, plugin, userId, oneBillList, empRegBillList);
                return;
            }
            // 存在提示保存暂存，审核中，审核不通过，审核通过，保存暂存
            if (regBillList != null & !regBillList.isEmpty()) {
                showMobileFromOrList(empEntrelMap, plugin, userId, regBillList, empRegBillList);
                return;
            }
            // 存在员工转正单
            if (empRegBillList != null & !empRegBillList.isEmpty()) {
                //打开列表
                showMobileFromOrList(empEntrelMap, plugin, userId, empRegBillList, empRegBillList);
                return;
            }
        }
        // 显示转正弹窗
        showRegbillWelcomePage(empEntrelMap, plugin, userId);
    }

    /**
     * 非员工转正单的判断和操作
     *
     * @param plugin
     * @param existRegBills
     * @param empEntrelMap
     * @param userId
     */
    public Boolean noEmpRegBillOperation(AbstractFormPlugin plugin, DynamicObject[] existRegBills, Map<String, Object> empEntrelMap, Long userId) {
        // Returns FALSE after showing the "in regularization process" page when any non-employee
        // bill passes getAuditingList; otherwise returns TRUE and shows nothing.
        List<DynamicObject> existRegBillList = Arrays.asList(existRegBills);
        // 判断非员工单据是否存在
        List<DynamicObject> isNoEmpRegBillList = existRegBillList.stream().filter(x -> !HRStringUtils.equals(RegBillTypeEnum.EMP.getStatus(),
                x.getString("regbilltype"))).collect(Collectors.toList());
        if (isNoEmpRegBillList != null & !isNoEmpRegBillList.isEmpty()) {
            // 判断存在审核中的单据
            List<DynamicObject> noSaveRegBillList = getAuditingList(isNoEmpRegBillList);
            if (null != noSaveRegBillList && noSaveRegBillList.size() > 0) {
                // 提示异常-存在保存暂存，审核中，审核通过 暂存
                isExistRegBill(plugin, noSaveRegBillList);
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 获取待审核单据的列表
     *
     * @param regBillList
     * @return
     */
    public List<DynamicObject> getAuditingList(List<DynamicObject> regBillList) {
        // 保存，审核中、业务待处理+审核通过
        List<String> auditStatusList = Arrays.asList("B", "G", "D");
        // Keeps a bill if its auditstatus is "B", "G" or "D", or if it is "C" together with
        // regstatus "1030". Example: a "C" bill with any other regstatus is dropped, and so is an
        // "A" bill.
        return regBillList.stream()
                .filter(x -> auditStatusList.contains(x.getString("auditstatus")) ||
                        HRStringUtils.equals("C", x.getString("auditstatus")) &&
                                HRStringUtils.equals("1030", x.getString("regstatus")))
                .collect(Collectors.toList());
    }

    /**
     * 展示离职弹窗
     *
     * @param plugin
     * @param employeeIdStr
     */
    private void isQuit(AbstractFormPlugin plugin, String employeeIdStr) {
        // The map starts with every key present and null; here the picture, both message lines,
        // type "quit" and the ids of the leaving bills are filled before the message page opens.
        Map<String, Object> paramMap = getWarnMessage();
        paramMap.put("imageap", "/images/mobile/emotion/hr_lzlcz_120_120.png");
        paramMap.put("lblmessageone", ResManager.loadKDString("您正在离职流程中", "RegBaseBillMobUtils_0",
                HR_HERS_FORMPLUGIN, new Object[0]));
        paramMap.put("lblmessagetwo", ResManager.loadKDString("正在离职中的员工不允许发起转正申请", "RegBaseBillMobUtils_23",
                HR_HERS_FORMPLUGIN, new Object[0]));
        // The result goes straight into setMessageMap, which reads its length, so this must return
        // an array.
        DynamicObject[] quitObjs = RegBillValidatorServiceHelper
                .queryQuitBillByEmployee(Collections.singletonList(employeeIdStr));
        setMessageMap(paramMap, quitObjs, "quit");
        showgPage("hers_regmobmessage", plugin, paramMap);
    }

    /**
     * 展示转正流程中的提示弹窗
     *
     * @param plugin
     * @param noSaveRegBillList
     */
    private void isExistRegBill(AbstractFormPlugin plugin, List<DynamicObject> noSaveRegBillList) {
        // Same message page as isQuit, but with type "regularform" and the ids of the in-progress
        // bills, so the page can open those bills.
        Map<String, Object> paramMap = getWarnMessage();
        paramMap.put("imageap", "/images/mobile/emotion/hr_zzsqz_120_120.png");
        paramMap.put("lblmessageone", ResManager.loadKDString("您正在转正流程中", "RegBaseBillMobUtils_8",
                HR_HERS_FORMPLUGIN, new Object[0]));
        paramMap.put("lblmessagetwo", ResManager.loadKDString("您已有一条在流程中的转正申请，无需重复发起申请",
                "RegBaseBillMobUtils_22", HR_HERS_FORMPLUGIN, new Object[0]));
        setMessageMap(paramMap, noSaveRegBillList.stream().toArray(DynamicObject[]::new), "regularform");
        showgPage("hers_regmobmessage", plugin, paramMap);
    }

    /**
     * 获取员工下存在的转正单
     *
     * @param employeeList
     * @return
     */
    public DynamicObject[] getRegBillByEmployee(List<Long> employeeList) {
        // Bills of every type are returned. The caller splits them by "regbilltype" and reads
        // "auditstatus", "regstatus" and "id" from these selected fields.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_regapplysource");
        // 查询员工下存在保存暂存，审核中，已生效的转正单
        return serviceHelper.query("id,bemployee,person,billno,regstatus,creator,auditstatus,regbilltype",
                new QFilter[]{new QFilter("bemployee.id", "in", employeeList),
                        new QFilter("auditstatus", "!=", "LD"),
                        new QFilter("auditstatus", "!=", "F")});
    }

    /**
     * 打开单据或者单据列表 list
     *
     * @param empEntrelMap
     * @param plugin
     * @param userId
     * @param regBillList       打开的单据
     * @param batchRegBillList 打开的列表的数据
     */
    private void showMobileFromOrList(Map<String, Object> empEntrelMap, AbstractFormPlugin plugin, Long userId, List<DynamicObject> regBillList, List<DynamicObject> batchRegBillList) {
        // A single bill opens directly. Audit status "A" opens it editable and any other status
        // read-only. Otherwise the list of batchRegBillList ids opens. Callers here only pass
        // non-empty lists.
        if (regBillList.size() == 1) {
            DynamicObject regBillObj = regBillList.get(0);
            String auditStatus = regBillObj.getString("auditstatus");
            OperationStatus status = OperationStatus.VIEW;
            if (HRStringUtils.equals("A", auditStatus)) {
                status = OperationStatus.EDIT;
            }
            showRegMoblieBill(empEntrelMap, plugin, userId, regBillObj.getLong("id"), status);
        } else {
            List<Long> regBillIdList = batchRegBillList.stream().map(x -> x.getLong("id")).collect(Collectors.toList());
            showRegBillList(plugin, regBillIdList);
        }
    }

    /**
     * 缓存获取员工ID
     *
     * @param plugin
     * @param userId
     * @return
     */
    public String getEmployeeByCache(AbstractFormPlugin plugin, Object userId) {
        // The cache key is this page's id plus "employee", so each page keeps its own employee id.
        String pageId = plugin.getView().getPageId();
        String employeeIdStr = plugin.getPageCache().get(pageId + "employee");
        if (HRStringUtils.isEmpty(employeeIdStr)) {
            HRBaseServiceHelper employeeServiceHelper = new HRBaseServiceHelper("hers_employee");
            QFilter employeeFilter = new QFilter("person.id", "=", userId);
            employeeFilter.and("businessstatus", "=", 1);
            DynamicObject employeeObj = employeeServiceHelper.queryOne("id", new QFilter[]{employeeFilter});
            if (null == employeeObj) {
                // "-1" is returned without being cached, so the query runs again on the next call
                // until an active employee exists.
                return "-1";
            }
            String employeeStr = employeeObj.getString("id");
            // Stored as the id string; later calls return it without a query.
            plugin.getPageCache().put(pageId + "employee", employeeStr);
            return employeeStr;
        } else {
            return employeeIdStr;
        }
    }

    /**
     * 打开单据
     *
     * @param empEntrelMap
     * @param plugin
     * @param userId
     */
    public void showRegMoblieBill(Map<String, Object> empEntrelMap, AbstractFormPlugin plugin, Long userId, Long regBillId, OperationStatus status) {
        // With a null status the show parameter keeps its default status. With a null bill id a
        // new bill opens, and regbilltype is set to the employee type so the form knows what kind
        // of bill to create.
        MobileBillShowParameter mobileBillParameter = new MobileBillShowParameter();
        mobileBillParameter.setFormId("hers_regbasebill_mob");
        mobileBillParameter.getOpenStyle().setShowType(ShowType.Floating);
        mobileBillParameter.setCustomParam("person", userId);
        mobileBillParameter.setCustomParam("hers_empentrel", empEntrelMap);
        if (null != status) {
            mobileBillParameter.setStatus(status);
        }
        if (null != regBillId) {
            mobileBillParameter.setPkId(regBillId);
        } else {
            mobileBillParameter.setCustomParam("regbilltype", RegBillTypeEnum.EMP.getStatus());
        }
        plugin.getView().showForm(mobileBillParameter);
    }

    /**
     * 展示已转正提示弹窗
     *
     * @param empEntrelMap
     * @param plugin
     */
    public void validatIsReg(Map<String, Object> empEntrelMap, AbstractFormPlugin plugin) {
        // Builds the "already regular" page. The second line is set only when a regular date
        // exists; otherwise it stays null.
        Map<String, Object> paramMap = getWarnMessage();
        paramMap.put("imageap", "/images/mobile/emotion/hr_zsyg_120_120.png");
        paramMap.put("lblmessageone", ResManager.loadKDString("您已是正式员工", "RegBaseBillMobUtils_7",
                HR_HERS_FORMPLUGIN, new Object[0]));
        String regularDateStr = (String) empEntrelMap.get("regulardate");
        if (!HRStringUtils.isEmpty(regularDateStr)) {
            StringBuilder builder = new StringBuilder();
            // The map holds the date as a "yyyy-MM-dd" string, which LocalDate.parse reads as ISO
            // format. Reformatting with the same pattern leaves the text unchanged, and the
            // localized sentence is then appended.
            LocalDate ld = LocalDate.parse(regularDateStr);
            builder.append(ld.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            builder.append(ResManager.loadKDString("您已转正，无需再次发起", "RegBaseBillMobUtils_24",
                    HR_HERS_FORMPLUGIN, new Object[0]));
            paramMap.put("lblmessagetwo", builder.toString());
        }
        // Looks for employee-type bills of this employee with audit status "C". Only when some
        // exist does the page get the history button and, under type "regularlist", their ids.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_regbasebill");
        // 查询员工下存在的员工转正单已生效的单据
        DynamicObject[] regBillObjs = serviceHelper.query("id",
                new QFilter[]{
                        new QFilter("bemployee.id", "=", empEntrelMap.get("employee")),
                        new QFilter("auditstatus", "=", "C"),
                        new QFilter("regbilltype", "=", RegBillTypeEnum.EMP.getStatus())});
        if (null != regBillObjs && regBillObjs.length > 0) {
            // 可查看我的历史单据
            paramMap.put("btnrebbill", ResManager.loadKDString("查看我的历史单据", "RegBaseBillMobUtils_6",
                    HR_HERS_FORMPLUGIN, new Object[0]));
            setMessageMap(paramMap, regBillObjs, "regularlist");
        }
        showgPage("hers_regmobmessage", plugin, paramMap);
    }

    /**
     * 设置是否取消
     *
     * @param e
     */
    public void setIsCancel(BeforeDoOperationEventArgs e) {
        // Null-safe, so validatRegMobileBill can also be called outside an operation event.
        if (null != e) {
            e.setCancel(true);
        }
    }

    /**
     * 转正校验
     *
     * @param e
     * @param employeeId
     * @param billNo
     */
    public void validatRegMobileBill(BeforeDoOperationEventArgs e, Long employeeId, String billNo) {
        // Checks run in order: leaving process, bills in progress other than billNo, the user's
        // own "A" or "G" bills, then regular status. Each failure cancels the event and then
        // throws, so later checks do not run.
        List<Long> employeeList = Collections.singletonList(employeeId);
        // 获取发起转正人员是否存在离职中的流程
        List<Long> validatExistQuit = RegBillValidatorServiceHelper.validatExistQuit(employeeList);
        if (null != validatExistQuit && !validatExistQuit.isEmpty()) {
            setIsCancel(e);
            throw new KDBizException(ResManager.loadKDString("您正在离职流程中，不可发起转正申请",
                    "RegBaseBillMobUtils_25", HR_HERS_FORMPLUGIN, new Object[0]));
        }
        // 查询员工存在的转正单
        DynamicObject[] existRegBills = RegularValidatUtils.getExistBillUnSelf(employeeList, billNo);
        if (null != existRegBills && existRegBills.length > 0) {
            List<DynamicObject> noSaveRegBillList = getAuditingList(Arrays.asList(existRegBills));
            // 存在保存暂存、提交审核、审核通过单据
            if (null != noSaveRegBillList && noSaveRegBillList.size() > 0) {
                setIsCancel(e);
                throw new KDBizException(ResManager.loadKDString("您正在转正流程中，无需重复发起转正申请",
                        "RegBaseBillMobUtils_19", HR_HERS_FORMPLUGIN, new Object[0]));
            }
            // 判断自己是否存在暂存
            String userId = RequestContext.get().getUserId();
            // Compares the creator id with the current user id as strings. Any "G" bill has
            // already caused a throw through getAuditingList above, so in practice only the user's
            // own "A" bills trigger this message.
            List<DynamicObject> existRegBillList = Arrays.asList(existRegBills).stream().filter(x -> HRStringUtils.equals(x.getString("creator.id"), userId)
                    && (HRStringUtils.equals("A", x.getString("auditstatus")) || HRStringUtils.equals("G", x.getString("auditstatus")))).collect(Collectors.toList());
            // 自己存在保存暂存、提交的单据
            if (null != existRegBillList && existRegBillList.size() > 0) {
                setIsCancel(e);
                throw new KDBizException(ResManager.loadKDString("您已存在其他暂存的转正单据，不可重复发起",
                        "RegBaseBillMobUtils_20", HR_HERS_FORMPLUGIN, new Object[0]));
            }
        }
        // 是否已转正
        Map<String, Object> empEntrelMap = getEmpentrelByEmployee(String.valueOf(employeeId));
        if (null != empEntrelMap && !empEntrelMap.isEmpty() && HRStringUtils.equals(LABOR_REL_STATUS_REG, (String) empEntrelMap.get("laborrelstatus"))) {
            setIsCancel(e);
            throw new KDBizException(ResManager.loadKDString("您已是正式员工，无需再次发起转正申请",
                    "RegBaseBillMobUtils_21", HR_HERS_FORMPLUGIN, new Object[0]));
        }
    }

    /**
     * 获取异常时的单据ID
     *
     * @param paramMap
     * @param billObjs
     */
    public void setMessageMap(Map<String, Object> paramMap, DynamicObject[] billObjs, String type) {
        // Overwrites "type" and "message" in the given map. Ids are added as strings in array
        // order. An empty array gives an empty list, and a null array throws.
        paramMap.put("type", type);
        List<String> billList = Lists.newArrayListWithCapacity(billObjs.length);
        for (int i = 0; i < billObjs.length; i++) {
            DynamicObject regBillObj = billObjs[i];
            billList.add(regBillObj.getString("id"));
        }
        paramMap.put("message", billList);
    }

    /**
     * 展示页面的参数
     *
     * @return
     */
    public Map<String, Object> getWarnMessage() {
        // Every key the message page reads is present from the start, set to null, so callers fill
        // only what they need. Only the go-back button text is filled by default.
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("type", null);
        paramMap.put("imageap", null);
        paramMap.put("lblmessageone", null);
        paramMap.put("lblmessagetwo", null);
        paramMap.put("lblmessagethree", null);
        paramMap.put("btngoback", ResManager.loadKDString("返回首页",
                "RegBaseBillMobUtils_10", HR_HERS_FORMPLUGIN, new Object[0]));
        paramMap.put("btnrebbill", null);
        // 用于存放带有单据ID list 用于提示框打开单据事件的触发
        paramMap.put("message", null);
        return paramMap;
    }

    /**
     * 打开page页面
     *
     * @param pageKey
     * @param plugin
     * @param paramMap
     */
    public void showgPage(String pageKey, AbstractFormPlugin plugin, Map<String, Object> paramMap) {
        // The whole map goes in as one custom parameter named "message". The map's own "message"
        // key, holding the bill ids, is nested inside it.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(pageKey);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("message", paramMap);
        plugin.getView().showForm(showParameter);
    }

    /**
     * 根据员工查询雇佣关系
     *
     * @param employeeId
     * @return
     */
    public Map<String, Object> getEmpentrelByEmployee(String employeeId) {
        // Returns an empty map, never null, when no active relation matches. Long.valueOf requires
        // a numeric id; "-1" from getEmployeeByCache parses and simply matches nothing.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_empentrel");
        QFilter employeeFilter = new QFilter("employee.id", "=", Long.valueOf(employeeId));
        QFilter businessStatusFilter = new QFilter("businessstatus", "=", "1");
        DynamicObject empentrelObj = hrBaseServiceHelper.queryOne("id, laborreltype.name,person.name,person.id,employee.id,startdate,regulardate,preregulardate,probation,probationunit,laborrelstatus.id",
                new QFilter[]{employeeFilter, businessStatusFilter});
        Map<String, Object> empEntrelMap = new HashMap<>(16);
        if (null != empentrelObj) {
            // Dates are stored as "yyyy-MM-dd" strings, and a key is left out when its date is
            // null. validatIsReg depends on this format when it parses "regulardate".
            String format = "yyyy-MM-dd";
            Date preDate = empentrelObj.getDate("preregulardate");
            if (null != preDate) {
                empEntrelMap.put("preregulardate", HRDateTimeUtils.format(preDate, format));
            }
            Date startDate = empentrelObj.getDate("startdate");
            if (null != startDate) {
                empEntrelMap.put("startdate", HRDateTimeUtils.format(startDate, format));
            }
            String probation = empentrelObj.getString("probation");
            String probationUnit = empentrelObj.getString("probationunit");
            // The probation keys are written only when a unit exists. "probationandunit" joins the
            // probation value with the unit text from RegularBaseUtils, so with no unit those
            // three keys are absent.
            if (!HRStringUtils.isEmpty(probationUnit)) {
                empEntrelMap.put("probationandunit", probation + RegularBaseUtils.getProbationUnit(probationUnit));
                empEntrelMap.put("probation", probation);
                empEntrelMap.put("probationunit", probationUnit);
            }
            empEntrelMap.put("employee", empentrelObj.getLong("employee.id"));
            empEntrelMap.put("person", empentrelObj.getString("person.name"));
            empEntrelMap.put("personid", empentrelObj.getLong("person.id"));
            empEntrelMap.put("laborreltype", empentrelObj.getString("laborreltype.name"));
            empEntrelMap.put("laborrelstatus", empentrelObj.getString("laborrelstatus.id"));
            Date regularDate = empentrelObj.getDate("regulardate");
            if (null != regularDate) {
                empEntrelMap.put("regulardate", HRDateTimeUtils.format(regularDate, format));
            }
        }
        return empEntrelMap;
    }

    /**
     * 缓存获取DynamicObject
     *
     * @param plugin
     * @param qFilters
     * @param selectProp
     * @param pageKey
     * @return
     */
    public DynamicObject getDynamicObjOneByCache(AbstractFormPlugin plugin, QFilter[] qFilters, String selectProp, String pageKey) {
        // Needs a parent view; the cache lives in the parent's page cache under the entity key
        // plus the parent page id. The key does not include the filters, so a second call for the
        // same entity under the same parent returns the first cached record whatever filters are
        // passed.
        String parentPageId = plugin.getView().getParentView().getPageId();
        HRPageCache parentPageCache = new HRPageCache(plugin.getView().getParentView());
        String dynamicObjectStr = parentPageCache.get(pageKey + parentPageId, String.class);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(pageKey);
        // The cached string holds only serialized data, so the entity's empty-object type is
        // needed to rebuild it; element 0 is the one record stored below.
        DynamicObjectType dynamicObjectType = serviceHelper.generateEmptyDynamicObject().getDynamicObjectType();
        if (!HRStringUtils.isEmpty(dynamicObjectStr)) {
            return (DynamicObject) DynamicObjectSerializeUtil.deserialize(dynamicObjectStr, dynamicObjectType)[0];
        }
        DynamicObject dynamicObject = serviceHelper.queryOne(selectProp, qFilters);
        // 缓存对象
        parentPageCache.put(pageKey + parentPageId, DynamicObjectSerializeUtil.serialize(new DynamicObject[]{dynamicObject}, dynamicObjectType));
        return dynamicObject;
    }

    /**
     * 初始化头部人员信息
     *
     * @param plugin
     */
    public void initHeadPersonInfo(AbstractFormPlugin plugin, Map<String, Object> empentrelMap) {
        // 清空头部信息
        Label name = (Label) plugin.getControl(TXT_NAME);
        name.setText(null);
        Label number = (Label) plugin.getControl(TXT_NUMBER);
        number.setText(null);
        Label txtdpt = (Label) plugin.getControl(TXT_DPT);
        txtdpt.setText(null);
        Label txtposition = (Label) plugin.getControl(TXT_POSITION);
        txtposition.setText(null);
        Label lblstatus = (Label) plugin.getControl(LBL_STATUS);
        lblstatus.setText(null);
        plugin.getView().setVisible(Boolean.FALSE, new String[]{IMG_MAN});
        plugin.getView().setVisible(Boolean.FALSE, new String[]{IMG_WOMAN});
        plugin.getView().setVisible(Boolean.FALSE, new String[]{LBL_GENDER});
        // A person id passed to the form takes precedence; the map's "personid" is used only when
        // the form has none.
        Long personId = (Long) plugin.getView().getFormShowParameter().getCustomParam("person");
        if (null == personId && null != empentrelMap) {
            personId = (Long) empentrelMap.get("personid");
        }
        if (null != personId) {
            // 设置员工信息
            setPersonInfo(plugin, personId);
        }
        // 部门和岗位
        if (null != empentrelMap && !empentrelMap.isEmpty()) {
            // setEmpposorgrelInfo then fills the department and position labels from the primary
            // active assignment. The labor relation type name overrides the cleared status label
            // only when it is non-empty.
            Long employeeId = (Long) empentrelMap.get("employee");
            setEmpposorgrelInfo(plugin, employeeId);
            String laborreltype = (String) empentrelMap.get("laborreltype");
            if (!HRStringUtils.isEmpty(laborreltype)) {
                lblstatus.setText(laborreltype);
            }
        }
    }

    /**
     * 设置员工的信息
     *
     * @param plugin   插件
     * @param personId 人员id
     */
    public void setPersonInfo(AbstractFormPlugin plugin, Long personId) {
        // Cached in the parent view under this entity key, so it is read from the database once
        // per parent page.
        DynamicObject personObj = getDynamicObjOneByCache(plugin, new QFilter[]{new QFilter("person.id", "=", personId)},
                "id,gender,headsculpture,person.name,person.number", "hers_pernontsprop");
        if (null == personObj) {
            return;
        }
        // 性别信息展示
        String gender = personObj.getString("gender");
        // A null gender becomes "" so the switch cannot throw. "1" shows the man icon, "2" the
        // woman icon, and any other value hides both icons and the gender label.
        switch (gender == null ? "" : gender) {
            case "1":
                // 男
                plugin.getView().setVisible(Boolean.TRUE, new String[]{IMG_MAN});
                plugin.getView().setVisible(Boolean.TRUE, new String[]{LBL_GENDER});
                break;
            case "2":
                // 女
                plugin.getView().setVisible(Boolean.TRUE, new String[]{IMG_WOMAN});
                plugin.getView().setVisible(Boolean.TRUE, new String[]{LBL_GENDER});
                break;
            default:
                plugin.getView().setVisible(Boolean.FALSE, new String[]{IMG_WOMAN});
                plugin.getView().setVisible(Boolean.FALSE, new String[]{IMG_MAN});
                plugin.getView().setVisible(Boolean.FALSE, new String[]{LBL_GENDER});
        }
        // Each control is null-checked, so forms without some header controls still work. A
        // default picture is used when the person has no head picture.
        Image imgHeader = (Image) plugin.getView().getControl(IMG_HEADER);
        if (null != imgHeader) {
            String headsCulpture = personObj.getString("headsculpture");
            String imgHead = HRStringUtils.isEmpty(headsCulpture) ? "/images/pc/emotion/default_person_82_82.png" : headsCulpture;
            imgHeader.setUrl(HRImageUrlUtil.getImageFullUrl(imgHead));
        }
        // 员工姓名
        Label personName = (Label) plugin.getControl(TXT_NAME);
        if (null != personName) {
            personName.setText(personObj.getString("person.name"));
        }
        // 员工姓名head
        Label headName = (Label) plugin.getControl(TXT_HEAD_NAME);
        if (null != headName) {
            headName.setText(personObj.getString("person.name"));
        }
        // 员工编号
        Label personNumber = (Label) plugin.getControl(TXT_NUMBER);
        if (null != personNumber) {
            personNumber.setText(personObj.getString("person.number"));
        }
    }

    /**
     * 获取员工的部门和岗位信息
     *
     * @param plugin
     * @param employeeId
     */
    public void setEmpposorgrelInfo(AbstractFormPlugin plugin, Long employeeId) {
        // Only the primary, active assignment is looked up, through the same parent-page cache as
        // setPersonInfo.
        QFilter employeeFilter = new QFilter("employee.id", "=", employeeId);
        QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");
        QFilter businessStatusFilter = new QFilter("businessstatus", "=", "1");
        QFilter[] filters = new QFilter[]{employeeFilter, isPrimaryFilter, businessStatusFilter};
        DynamicObject empPosObj = RegBaseBillMobUtils.getInstance().getDynamicObjOneByCache(plugin,
                filters, "id,adminorg.name, position.name",
                "hers_empposorgrel");
        // With no assignment, the department and position labels keep the null text set by
        // initHeadPersonInfo.
        if (null == empPosObj) {
            return;
        }
        Label txtdpt = (Label) plugin.getControl(TXT_DPT);
        txtdpt.setText(empPosObj.getString("adminorg.name"));
        //岗位
        Label txtposition = (Label) plugin.getControl(TXT_POSITION);
        txtposition.setText(empPosObj.getString("position.name"));
    }

    /**
     * 显示转正单据的列表
     *
     * @param plugin
     */
    public void showRegBillList(AbstractFormPlugin plugin, List<?> regBillIdList) {
        // Opens the mobile list form over hers_regbasebill read-only, restricted by an id "in"
        // filter to exactly the given bill ids.
        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setFormId("hers_regmoblist");
        showParameter.setBillFormId("hers_regbasebill");
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setStatus(OperationStatus.VIEW);
        ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
        listFilterParameter.getQFilters().add(new QFilter("id", "in", regBillIdList));
        showParameter.setListFilterParameter(listFilterParameter);
        plugin.getView().showForm(showParameter);
    }

    /**
     * 根据单据ID获取流程实例ID
     *
     * @param billId
     * @return
     */
    public Long getWfprocInstId(String billId) {
        // The workflow business key is the bill id as a string; the process instance id comes from
        // the runtime service.
        WorkflowService wfService = (WorkflowService) ServiceFactory.getService(WorkflowService.class);
        return wfService.getRuntimeService().getProcInstIdByBusKey(billId);
    }

    /**
     * 获取审核记录的信息
     *
     * @param view
     */
    public void showRecrod(IFormView view) {
        // A null or zero id means an unsaved bill that has no approval history yet, so the control
        // is left untouched.
        Long billId = (Long) view.getModel().getValue("id");
        if (null == billId || billId == 0) {
            return;
        }
        // Records are fetched by the bill id string, the same business key that getWfprocInstId
        // uses.
        List<IApprovalRecordGroup> allApprovalRecord = WorkflowServiceHelper.getAllApprovalRecord(String.valueOf(billId));
        ApprovalRecord approvalRecord = (ApprovalRecord) view.getControl("approvalrecordap");
        Map<String, Object> params = new HashMap<>();
        // Display parameters for the mobile approval-record control, set before its data is
        // assigned.
        params.put("hideMoreChat", "");
        params.put("isPC", "false");
        params.put("approvalIsNew", Boolean.TRUE);// 使用新版审批记录
        approvalRecord.setParameters(params);
        approvalRecord.setArData(allApprovalRecord);
    }

}

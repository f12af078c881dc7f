/*
 * Backs the probation employee list. It narrows rows to probation records plus optional
 * organization and administrative-organization ids passed in by the opener, and seeds filter-panel
 * defaults from a "list" parameter map. Toolbar buttons go to regularization actions after a
 * permission check. The ask and evaluation buttons first reject selections that contain departed
 * employees, then open a modal form for one employee. Confirmation callbacks open the
 * regularization bill page, either after list validation or from employee, person and caption
 * values read from the page cache under keys prefixed by this view's page id.
 */
package kd.hr.hers.formplugin.web.reg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.bpmn.converter.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRShowPageUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hers.business.reg.RegPeronalBillHelper;
import kd.hr.hers.business.reg.validator.RegBillValidatorServiceHelper;
import kd.hr.hers.business.service.HersPermissionServiceHelper;
import kd.hr.hers.common.reg.util.RegConfirmPageUtil;
import kd.hr.hers.common.regularenum.RegBillTypeEnum;
import kd.hr.hers.formplugin.web.reg.applybill.RegularBaseUtils;
import kd.hr.hers.formplugin.web.reg.applybill.RegularValidatUtils;

/**
 * @description: 转正试用期列表
 */
public class RegProbationList extends HRDataBaseList {

    private static final Log logger = LogFactory.getLog(RegProbationList.class);

    /**
     * Form key passed to every permission check in itemClick.
     */
    private static final String PAGE_HERS_PROBATIONQUERYLIST = "hers_probationquerylist";

    private static final String BTN_REGULARASK = "btn_regask"; // 发起转正征询按钮
    private static final String BTN_REGULAREXAM = "btn_regexam"; // 发起转正考评按钮
    private static final String BTN_REGAPPLY = "btn_regapply"; // 转正申请流程
    private static final String BTN_DIRECTREG = "btn_directreg"; // 一键转正
    private static final String BTN_REGRESULTFIX = "btn_regresultfix"; // 调整转正结果
    private static final String BTN_URGE = "btn_urge"; // 催办

    /**
     * Suffix appended to a callback id to mark that transfer validation has already run for it;
     * confirmCallBack and showregBillPage test for it with contains.
     */
    private static final String IS_TRANSFER_VALIDAT = "_istransfervalidat";

    private static final String PAGE_HERS_TOREGASK = "hers_toregask"; // 转正征询页面
    private static final String PAGE_HERS_TOREGEXAM = "hers_toregexam"; // 转正考评页面

    /**
     * 列表过滤事件，添加试用期过滤条件
     *
     * @param event 过滤事件
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        // The probation filter is always added, so non-probation rows never appear even when no
        // organization parameters are passed; the two optional filters below are added to the same
        // list.
        super.setFilter(event);
        event.getQFilters().add(RegPeronalBillHelper.getProbationFilter());
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // These custom params are cast to lists of ids; a missing param yields null, which
        // isNotEmpty treats as empty, so no filter is added for it.
        List<String> orgList = (List) formShowParameter.getCustomParam("orgQFilter");
        List<String> adminList = (List) formShowParameter.getCustomParam("adminQFilter");
        // 添加行政组织过滤条件
        if (CollectionUtils.isNotEmpty(adminList)){
            QFilter adminFilter = new QFilter("affiliateadminorg.id","in",adminList);
            event.getQFilters().add(adminFilter);
        }
        // 添加组织过滤条件
        if (CollectionUtils.isNotEmpty(orgList)) {
            QFilter orgFilter = new QFilter("org.id","in",orgList);
            event.getQFilters().add(orgFilter);
        }
    }

    /**
     * 列表超链接点击事件
     * @param args 事件参数
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldKey = args.getHyperLinkClickEvent().getFieldName();
        // The default hyperlink action is cancelled for every field, so clicks on any column other
        // than person_name do nothing.
        args.setCancel(true);
        if (StringUtils.equals("person_name", fieldKey)) {
            BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
            // Builds the view page's params from the focused row's primary key; the same map
            // supplies the person_name appended to the tab caption after the loaded prefix.
            Map<String, Object> customParams = RegularBaseUtils.getFocusRowId((Long) billList.getFocusRowPkId());
            FormModel formModel = new FormModel("hers_personregview", "", "1");
            formModel.setCustomParam(customParams);
            formModel.setShowType(ShowType.MainNewTabPage);
            formModel.setFormName(ResManager.loadKDString("试用档案 - ", "RegProbationList_0", "hr-hers-formplugin", new Object[0])
                    + (String) customParams.get("person_name"));
            HRShowPageUtils.showPage(formModel, this);
        }
    }

    /**
     * 列表过滤面板初始化事件
     * @param args 参数
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> listFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        Map<String, Object> paramMap = (Map) formShowParameter.getCustomParam("list");
        // Nothing is defaulted when the opener passed no "list" map or an empty one.
        if (null != paramMap && paramMap.size() > 0) {
            List<Object> hrbuIds = (List) paramMap.get("hrbupermission");
            List<Object> adminOrgIds = (List) paramMap.get("adminpermission");
            // For each common filter column the steps run in order and a later step overrides an
            // earlier one: org columns take the HR business unit ids, administrative-org columns
            // take adminpermission ids, and an entry keyed by the column's own field name wins
            // over both.
            for (FilterColumn listFilter : listFilterColumns) {
                String fieldName = listFilter.getFieldName();
                boolean isOrg = HRStringUtils.equals("org.name", fieldName) || HRStringUtils.equals("org.number", fieldName);//hrbupermission
                if (isOrg && null != hrbuIds && hrbuIds.size() > 0) {
                    listFilter.setDefaultValues(hrbuIds);
                }
                boolean isAdminOrg = HRStringUtils.equals("affiliateadminorg.name", fieldName) || HRStringUtils.equals("affiliateadminorg.number", fieldName);
                // Unlike the org case, this sets the defaults even when adminOrgIds is null or
                // empty.
                if (isAdminOrg) {
                    listFilter.setDefaultValues(adminOrgIds);
                }
                Object fieldValue = paramMap.get(fieldName);
                if (null != fieldValue) {
                    List<Object> list = (List) paramMap.get(fieldName);
                    // A list whose first element is null is treated like an empty list and clears
                    // the default; for example [null] clears it, while [5] sets 5.
                    if (!CollectionUtils.isEmpty(list) && list.get(0) != null) {
                        listFilter.setDefaultValues(list);
                    } else {
                        listFilter.setDefaultValue(null);
                    }
                }
            }
        }
    }

    /**
     * 确认框回调函数
     * @param closeEvent 事件参数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent closeEvent) {
        super.confirmCallBack(closeEvent);
        String callBackId = closeEvent.getCallBackId();

        // Only a Yes answer acts; any other result leaves the list unchanged.
        if (closeEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
            // The test asks whether the status-plus-suffix string contains the callback id, so it
            // matches an id equal to the status alone or to the status with the suffix; the
            // quick-single type is checked before the HR type.
            if ((RegBillTypeEnum.QUICKSINGLE.getStatus() + IS_TRANSFER_VALIDAT).contains(callBackId)) {
                this.showregBillPage(callBackId, RegBillTypeEnum.QUICKSINGLE.getStatus());
            } else if ((RegBillTypeEnum.HR.getStatus() + IS_TRANSFER_VALIDAT).contains(callBackId)) {
                this.showregBillPage(callBackId, RegBillTypeEnum.HR.getStatus());
            } else if (callBackId.contains("hers_regbasebill")) {
                // The second underscore-separated segment of the callback id is passed on as the
                // bill type; showPage then reads the cached employees and persons.
                this.showPage("hers_regbasebill", callBackId.split("_")[1]);
            }
        }
    }

    /**
     * A callback id that already carries the suffix opens the bill page at once; otherwise list
     * validation runs first, with the suffix appended to the id, and the page opens only if it
     * passes.
     */
    private void showregBillPage(String callBackId, String regBillType) {
        if (callBackId.contains(IS_TRANSFER_VALIDAT)) {
            RegularBaseUtils.showRegBillPage(this, "hers_regbasebill", regBillType);
        } else {
            if (this.validatTransferForList(callBackId + IS_TRANSFER_VALIDAT)) {
                RegularBaseUtils.showRegBillPage(this, "hers_regbasebill", regBillType);
            } else {
                return;
            }
        }
    }

    /**
     * Any entry in the returned list counts as a failed check, whatever its value; only an empty
     * list means validation passed.
     */
    private Boolean validatTransferForList(String billType) {
        List<Boolean> validatTransferForList = RegularValidatUtils.validatTransferForList(this, billType);
        if (validatTransferForList.size() > 0) {
            return false;
        } else {
            // 校验通过
            return true;
        }
    }

    /**
     * 工具栏按钮点击事件
     * @param evt 事件参数
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Every branch checks permission against the probation query list form and throws a
        // business exception when it is missing, which stops the click; unmatched item keys get
        // only the base handling.
        boolean hasPerm = false;
        switch (evt.getItemKey()) {
            case BTN_REGULARASK: // 发起转正征询按钮
                hasPerm = HersPermissionServiceHelper.hasPermission(PAGE_HERS_PROBATIONQUERYLIST, "0=KX5+R4ADKA");
                if (hasPerm) {
                    // Runs before the single-employee check and throws when a selected employee
                    // has left, so no form opens for such a selection.
                    this.existQuit();
                    regAskOrExamBatchTemp(PAGE_HERS_TOREGASK);
                } else {
                    throw new KDBizException(ResManager.loadKDString("没有操作权限！", "RegProbationList_1", "hr-hers-formplugin", new Object[0]));
                }
                break;
            case BTN_REGULAREXAM: // 发起转正考评按钮
                hasPerm = HersPermissionServiceHelper.hasPermission(PAGE_HERS_PROBATIONQUERYLIST, "0=KX5+R4ADK=");
                if (hasPerm) {
                    this.existQuit();
                    regAskOrExamBatchTemp(PAGE_HERS_TOREGEXAM);
                } else {
                    throw new KDBizException(ResManager.loadKDString("没有操作权限！", "RegProbationList_1", "hr-hers-formplugin", new Object[0]));
                }
                break;
            case BTN_REGAPPLY: // 申请转正流程
                hasPerm = HersPermissionServiceHelper.hasPermission(PAGE_HERS_PROBATIONQUERYLIST, "0=KX5+R4ACX1");
                if (hasPerm) {
                    RegularBaseUtils.btnRegApply(this);
                } else {
                    throw new KDBizException(ResManager.loadKDString("没有操作权限！", "RegProbationList_1", "hr-hers-formplugin", new Object[0]));
                }
                break;
            case BTN_DIRECTREG: // 一键转正
                hasPerm = HersPermissionServiceHelper.hasPermission(PAGE_HERS_PROBATIONQUERYLIST, "0=KX5+RAK7ZC");
                if (hasPerm) {
                    RegularBaseUtils.btnQuickReg(this);
                } else {
                    throw new KDBizException(ResManager.loadKDString("没有操作权限！", "RegProbationList_1", "hr-hers-formplugin", new Object[0]));
                }
                break;
            case BTN_REGRESULTFIX: // 调整转正结果
                hasPerm = HersPermissionServiceHelper.hasPermission(PAGE_HERS_PROBATIONQUERYLIST, "0=KX5+RSP=XW");
                if (hasPerm) {
                    RegularBaseUtils.btnRegresultFix(this);
                } else {
                    throw new KDBizException(ResManager.loadKDString("没有操作权限！", "RegProbationList_1", "hr-hers-formplugin", new Object[0]));
                }
                break;
            case BTN_URGE: // 催办
                hasPerm = HersPermissionServiceHelper.hasPermission(PAGE_HERS_PROBATIONQUERYLIST, "0=KX5+R0OZPJ");
                if (hasPerm) {
                    RegularBaseUtils.btnUrge(this);
                } else {
                    throw new KDBizException(ResManager.loadKDString("没有操作权限！", "RegProbationList_1", "hr-hers-formplugin", new Object[0]));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 校验是否存在离职记录
     */
    private void existQuit() {
        // Maps each selected row to its employee id through the entry relation field, then asks
        // the validator which of those employees have quit records.
        DynamicObject[] rowObjs = RegularBaseUtils.getEmployeeByRowIdBatch(this);
        List<Long> employeeList = Arrays.asList(rowObjs).stream().map(x -> x.getLong("hers_empentrel.employee.id")).collect(Collectors.toList());
        List<Long> existQuitList = RegBillValidatorServiceHelper.validatExistQuit(employeeList);
        if (existQuitList != null && !existQuitList.isEmpty()) {
            // A non-empty quit list throws only if isQuited also returns a message; an empty
            // message lets the action continue.
            String quitedStr = RegBillValidatorServiceHelper.isQuited(employeeList);
            if (!HRStringUtils.isEmpty(quitedStr)) {
                throw new KDBizException(quitedStr);
            }
        }
    }

    /**
     * 转正征询，转正考评流程
     * @param page 流程页面
     */
    private void regAskOrExamBatchTemp(String page) {
        // Despite the batch name, this path accepts exactly one selected row and reports an error
        // for zero or several.
        IListView listview = (IListView) getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        Object[] selectedRowIds = selectedRows.getPrimaryKeyValues();
        boolean isAskPage = HRStringUtils.equals(page, PAGE_HERS_TOREGASK);

        if (selectedRowIds.length == 0) {
            String message = ResManager.loadKDString("请选择要执行的数据", "RegProbationList_2", "hr-hers-formplugin", new Object[0]);
            getView().showErrorNotification(message);
            return;
        }else if (selectedRowIds.length > 1){
            String message = ResManager.loadKDString("请选择单人进行操作", "RegProbationList_4", "hr-hers-formplugin", new Object[0]);
            getView().showErrorNotification(message);
            return;
        }
        HRBaseServiceHelper erManFileHelper = new HRBaseServiceHelper("hers_ermanfile");
        // Reads the employee and person ids from the employee file record whose primary key is the
        // selected row id.
        DynamicObject erManFileObject =  erManFileHelper.queryOne("employee.id,person.id", selectedRowIds[0]);
        HRBaseServiceHelper processHelper = new HRBaseServiceHelper("hers_regprocess");
        Long employee = erManFileObject.getLong("employee.id");
        Long person = erManFileObject.getLong("person.id");
        QFilter employeeFilter = new QFilter("bemployee", "=", employee);
        // One process record is read for the employee; when none exists the form opens without any
        // status check.
        DynamicObject processObject = processHelper.queryOne("bemployee,regstatus,askstatus,examstatus", new QFilter[]{employeeFilter});

        String formId;
        String caption;

        // Both actions use the same modal form parameters; only the form key and caption depend on
        // whether the ask page was requested.
        formId = isAskPage ? "hers_askperson" : "hers_examperson";
        caption = isAskPage ? ResManager.loadKDString("发起转正征询", "RegProbationList_5", "hr-hers-formplugin", new Object[0])
                : ResManager.loadKDString("发起转正考评", "RegProbationList_6", "hr-hers-formplugin", new Object[0]);

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("employee",employee);
        showParameter.setCustomParam("person",person);
        showParameter.setCaption(caption);

        if (processObject == null){
            getView().showForm(showParameter);
        }else {
            String regStatus = processObject.getString("regstatus");
            // Status 1040 or 1050 blocks the action with the page-specific error message; any
            // other status, including empty, opens the form.
            if (HRStringUtils.equals("1040",regStatus) || HRStringUtils.equals("1050",regStatus)) {
                String errorMessage = isAskPage ? ResManager.loadKDString("只可为试用员工发起转正征询", "RegProbationList_7",
                        "hr-hers-formplugin", new Object[0]) : ResManager.loadKDString("只可为试用员工发起转正考评", "RegProbationList_8",
                        "hr-hers-formplugin", new Object[0]);
                getView().showErrorNotification(errorMessage);
            } else {
                getView().showForm(showParameter);
            }
        }
    }

    /**
     * 转正征询，转正考评流程批量发起
     * @param page 流程页面
     */
    private void regAskOrExamBatch(String page) {
        // Batch variant that sorts the selected employee files into three groups for a
        // confirmation page: fitIds (eligible, not started), didIds (eligible, ask or exam status
        // already set) and noFitIds (blocked status or departed).
        IListView listview = (IListView) getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        Object[] selectedRowIds = selectedRows.getPrimaryKeyValues();
        boolean isAskPage = HRStringUtils.equals(page, PAGE_HERS_TOREGASK);

        if (selectedRowIds.length == 0) {
            String message = ResManager.loadKDString("请选择要执行的数据", "RegProbationList_2", "hr-hers-formplugin", new Object[0]);
            getView().showErrorNotification(message);
            return;
        }

        HRBaseServiceHelper erManFileHelper = new HRBaseServiceHelper("hers_ermanfile");
        QFilter filter = new QFilter("id", "in", selectedRowIds);
        DynamicObject[] erManFileObjects = erManFileHelper.query("employee.id", new QFilter[]{filter});
        int length = erManFileObjects.length;
        // Maps each employee id back to its employee file id, because process records are keyed by
        // employee while the confirmation page works with file ids.
        Map<Long, Long> erManFileMap = new HashMap<Long, Long>(2 * length);
        List<Long> employeeIds = new ArrayList<Long>(length);

        for (int i = 0; i < length; i++) {
            DynamicObject erManFileObject = erManFileObjects[i];
            employeeIds.add(erManFileObject.getLong("employee.id"));
            erManFileMap.put(erManFileObject.getLong("employee.id"), erManFileObject.getLong("id"));
        }

        Map<Long, Boolean> isQuitMap = PersonnelChangeServiceHelper.batchValidateEmpExistsQuit(employeeIds);
        HRBaseServiceHelper processHelper = new HRBaseServiceHelper("hers_regprocess");
        QFilter employeeFilter = new QFilter("bemployee", "in", employeeIds);
        DynamicObject[] processObjects = processHelper.query("bemployee,regstatus,askstatus,examstatus", new QFilter[]{employeeFilter});
        List<Long> fitIds = new ArrayList();
        List<Long> didIds = new ArrayList();
        List<Long> noFitIds = new ArrayList();
        Integer fitPerson = 0;
        Integer noFitPerson = 0;

        for (DynamicObject processObject : processObjects) {
            String regStatus = processObject.getString("regstatus");
            String statusField = isAskPage ? "askstatus" : "examstatus";
            String askOrExamStatus = processObject.getString(statusField);
            Long employee = processObject.getLong("bemployee");
            // An employee is eligible when the process status is neither 1040 nor 1050 and the
            // quit map reports no departure.
            boolean isFit = !HRStringUtils.equals("1040", regStatus) && !HRStringUtils.equals("1050", regStatus) && !isQuitMap.get(employee);
            if (isFit) {
                fitPerson = fitPerson + 1;
                // Eligible employees whose ask or exam status is already set still raise fitPerson
                // but go to didIds.
                if (HRStringUtils.isEmpty(askOrExamStatus)) {
                    fitIds.add(erManFileMap.get(employee));
                } else {
                    didIds.add(erManFileMap.get(employee));
                }
            } else {
                noFitPerson = noFitPerson + 1;
                noFitIds.add(erManFileMap.get(employee));
            }
        }

        // Selected rows that no process record matched are treated as eligible and not started,
        // without consulting the quit map. Example: selecting A, B and C, where A has a process
        // with empty ask status, B one with ask status set and C none, gives fitIds [A, C], didIds
        // [B] and fitPerson 3.
        for (Object selectedRowId : selectedRowIds) {
            if (!fitIds.contains(selectedRowId) && !didIds.contains(selectedRowId) && !noFitIds.contains(selectedRowId)) {
                fitPerson = fitPerson + 1;
                fitIds.add((Long) selectedRowId);
            }
        }

        if (fitPerson > 0) {
            // When one row is selected and counts as fit, the confirmation page is skipped and the
            // ask or evaluation page opens directly.
            if (selectedRowIds.length == 1) {
                regAskOrExamSingle(page);
            } else {
                String formId = isAskPage ? "hers_regaskconfirm" : "hers_regexamconfirm";
                FormShowParameter formShowParameter = RegConfirmPageUtil.getConfirmPage(formId, page, fitIds, didIds, noFitIds, null, null, null);
                getView().showForm(formShowParameter);
            }
        } else {
            String errorMessage = isAskPage ? ResManager.loadKDString("只可为试用员工发起转正征询", "RegProbationList_7",
                    "hr-hers-formplugin", new Object[0]) : ResManager.loadKDString("只可为试用员工发起转正考评", "RegProbationList_8",
                    "hr-hers-formplugin", new Object[0]);
            getView().showErrorNotification(errorMessage);
        }
    }

    private void regAskOrExamSingle(String page) {
        IListView listview = (IListView) getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        Object[] selectedRowIds = selectedRows.getPrimaryKeyValues();
        // Each key is converted through its string form into a Long; a non-numeric key would throw
        // NumberFormatException.
        List<Long> idList = new ArrayList(selectedRowIds.length);

        for (Object selectedRowId : selectedRowIds) {
            idList.add(Long.valueOf(selectedRowId + ""));
        }

        this.showForm(page, idList);
    }

    private void showForm(String formId, List<Long> selectRowIds) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        try {
            // The ids travel as one JSON string; if serialization fails the error is only logged
            // and the page still opens without an "id" param.
            formShowParameter.setCustomParam("id", HRJSONUtils.toString(selectRowIds));
        } catch (IOException ex) {
            logger.error(ex);
        }

        this.getView().showForm(formShowParameter);
    }

    private void showPage(String pageKey, String billType) {
        // Cache entries are keyed by this view's page id plus a suffix, so the values read here
        // are the ones stored for this page.
        String employeeStr = getPageCache().get(this.getView().getPageId() + "employee");
        String personStr = getPageCache().get(this.getView().getPageId() + "person");
        String caption = getPageCache().get(this.getView().getPageId() + "name");

        // Opens nothing when no employees are cached or the cached value contains the empty JSON
        // array text "[]".
        if (!HRStringUtils.isEmpty(employeeStr) && !employeeStr.contains("[]")) {
            Map<String, Object> customParamMap = new HashMap();
            // The cached person and employee strings are parsed back into lists and passed as the
            // bill's custom params, with regbilltype naming the bill type.
            customParamMap.put("person", SerializationUtils.fromJsonString(personStr, List.class));
            customParamMap.put("employee", SerializationUtils.fromJsonString(employeeStr, List.class));
            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.setFormId(pageKey);
            billShowParameter.setCustomParam("regbilltype", billType);
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billShowParameter.setCustomParams(customParamMap);
            billShowParameter.setCaption(caption);
            this.getView().showForm(billShowParameter);
        }
    }
}

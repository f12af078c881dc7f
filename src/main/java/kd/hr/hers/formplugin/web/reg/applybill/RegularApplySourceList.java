/*
 * Drives a regularization-application list in three ways: list operations open new bill pages,
 * filter defaults come from the caller's custom parameters, and clicking a bill number opens that
 * bill read-only. Once reghr or regquick succeeds, afterDoOperation uses showPage to open a blank
 * hers_regbasebill tab tagged with a bill type. filterContainerInit reads the custom param "list"
 * map, whose permission id lists and per-field lists seed the common filter defaults. For
 * submit_list with more than one selected row, beforeDoOperation cancels the operation and hands
 * the selected primary keys to a modal hers_regmessage page, whose close callback carries the
 * action id submit_list.
 */
package kd.hr.hers.formplugin.web.reg.applybill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.bpmn.converter.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.common.regularenum.RegBillTypeEnum;

public class RegularApplySourceList extends HRDataBaseList {

    /**
     * Operation key handled in beforeDoOperation; it is also reused as the close-callback action
     * id of the message dialog.
     */
    private static final String SUBMIT_LIST = "submit_list";
    /**
     * Form id of the modal dialog that receives the primary keys of a multi-row submit.
     */
    private static final String PAGE_HERS_REGMESSAGE = "hers_regmessage";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // Only a non-null, successful result opens a page, so a failed reghr or regquick leaves
        // the list as it is.
        if (null != operationResult && operationResult.isSuccess()) {
            switch (args.getOperateKey()) {
                case "reghr":
                    // Both keys open the same bill form, and only the caption and the regbilltype
                    // custom param (the enum status) differ, so the bill page knows which kind of
                    // application it is creating.
                    showPage("hers_regbasebill",
                            ResManager.loadKDString("新增转正申请单", "RegularApplySourceList_0", "hr-hers-formplugin", new Object[0]),
                            RegBillTypeEnum.HR.getStatus());
                    break;
                case "regquick":
                    showPage("hers_regbasebill",
                            ResManager.loadKDString("快速转正申请单", "RegularApplySourceList_1", "hr-hers-formplugin", new Object[0]),
                            RegBillTypeEnum.QUICKSINGLE.getStatus());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> listFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();

        ListShowParameter formShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // Custom param "list" holds value lists keyed by filter field name, plus the permission
        // lists hrbupermission and adminpermission; a missing or empty map leaves every filter at
        // its configured default.
        Map<String, Object> paramMap = (Map) formShowParameter.getCustomParam("list");
        if (null != paramMap && paramMap.size() > 0) {
            List<Object> hrbuIds = (List) paramMap.get("hrbupermission");
            List<Object> adminOrgIds = (List) paramMap.get("adminpermission");

            for (FilterColumn listFilter : listFilterColumns) {
                String fieldName = listFilter.getFieldName();
                // 组织
                boolean isOrg = HRStringUtils.equals("org.name", fieldName)
                        || HRStringUtils.equals("org.id", fieldName)
                        || HRStringUtils.equals("org.number", fieldName);
                // Org columns (name, id or number) default to the permitted HR business unit ids,
                // but only when that list is non-empty; admin-org columns are handled the same way
                // with adminpermission below.
                if (isOrg && null != hrbuIds && hrbuIds.size() > 0) {
                    listFilter.setDefaultValues(hrbuIds);
                }
                // 行政组织
                boolean isAdminOrg = HRStringUtils.equals("baffiliateadminorg.name", fieldName)
                        || HRStringUtils.equals("baffiliateadminorg.id", fieldName)
                        || HRStringUtils.equals("baffiliateadminorg.number", fieldName);
                if (isAdminOrg && null != adminOrgIds && adminOrgIds.size() > 0) {
                    listFilter.setDefaultValues(adminOrgIds);
                }
                // 过滤
                Object fieldValue = paramMap.get(fieldName);
                if (null != fieldValue) {
                    List<Object> list = (List<Object>) paramMap.get(fieldName);
                    // An empty list, or one whose first element is null, clears the default
                    // instead of setting it.
                    if (!CollectionUtils.isEmpty(list) && list.get(0) != null) {
                        listFilter.setDefaultValues(list);
                    } else {
                        listFilter.setDefaultValue(null);
                    }
                }
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldKey = args.getHyperLinkClickEvent().getFieldName();
        // The platform's default hyperlink handling is always cancelled, so only billno clicks
        // open a page and clicks on other fields do nothing.
        args.setCancel(true);
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
        if (StringUtils.equals("billno", fieldKey)) {
            BillShowParameter billShowParameter = new BillShowParameter();
            Long rowId = (Long) billList.getFocusRowPkId();
            // The row is reloaded from hers_regbasebill so the caption and custom params follow
            // the bill's stored type and people; if no bill matches the focused id, nothing opens.
            DynamicObject regObj = new HRBaseServiceHelper("hers_regbasebill").queryOne("id,regbilltype,person,person.id,bemployee.id",
                    new QFilter("id", "=", rowId));
            if (null != regObj) {
                String regBillType = regObj.getString("regbilltype");
                String caption = null;
                String personName = regObj.getString("person.name");
                // The HR and employee-initiated types share one caption, quick-single gets
                // another, and any other type leaves the caption null.
                if (RegBillTypeEnum.HR.getStatus().equals(regBillType) || RegBillTypeEnum.EMP.getStatus().equals(regBillType)) {
                    caption = ResManager.loadKDString("转正申请单 - " + personName, "RegularApplySourceList_2", "hr-hers-formplugin", new Object[0]);
                } else if (RegBillTypeEnum.QUICKSINGLE.getStatus().equals(regBillType)) {
                    caption = ResManager.loadKDString("快速转正单 - " + personName, "RegularApplySourceList_3", "hr-hers-formplugin", new Object[0]);
                }
                Map<String, Object> customParams = new HashMap<>(16);
                customParams.put("employee", regObj.getLong("person.id"));
                customParams.put("person", regObj.getLong("bemployee.id"));
                String pageKey = "hers_regbasebill";
                billShowParameter.setFormId(pageKey);
                // 打开一个单据页面
                billShowParameter.setCaption(caption);
                billShowParameter.setPkId(rowId);
                billShowParameter.setCustomParam("list", "list");
                billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // VIEW status opens the bill read-only in a new main tab.
                billShowParameter.setStatus(OperationStatus.VIEW);
                billShowParameter.setCustomParams(customParams);
                this.getView().showForm(billShowParameter);
            }
        }
    }

    /**
     * No pk id is set, so the target form starts a new record, with the bill type passed as custom
     * param regbilltype.
     */
    private void showPage(String pageKey, String caption, String billType) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(pageKey);
        billShowParameter.setCaption(caption);
        billShowParameter.setCustomParam("regbilltype", billType);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(billShowParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate formOperate = (FormOperate) e.getSource();
        switch (formOperate.getOperateKey()) {
            case SUBMIT_LIST:
                OperateOption option = formOperate.getOption();
                // When the option already carries the variable btnsubmit, the multi-row check is
                // skipped and the operation runs; otherwise the selection is examined first.
                if (!option.containsVariable("btnsubmit")) {
                    submitOp(e, SUBMIT_LIST);
                }
                break;
            default:
                break;
        }
    }

    private void submitOp(BeforeDoOperationEventArgs e, String btnKey) {
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // One selected row, or none, passes through and the submit runs normally; two or more
        // cancel it and go to the message dialog instead.
        if (selectedRows.size() > 1) {
            e.setCancel(true);
            // Primary keys are collected in selection order and passed as a list under custom
            // param params.
            List<Object> rowIdList = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            Map<String, Object> paramMap = new HashMap<>(16);
            paramMap.put("params", rowIdList);
            showRegMessage(paramMap, btnKey);
        }
    }

    private void showRegMessage(Map<String, Object> paramMap, String actionId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(PAGE_HERS_REGMESSAGE);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParams(paramMap);
        // The action id (here submit_list) lets the close callback tell this dialog's return apart
        // from others.
        CloseCallBack closeCallBack = new CloseCallBack(this, actionId);
        parameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(parameter);
    }
}

/*
 * Pre-fills common list filters from launch parameters and turns clicks on the out-bill and
 * in-bill number links into permission-checked, read-only openings of the related transfer bill. A
 * link click loads the clicked row's transfer-person record, and getOpenBillProps maps it into a
 * small property map keyed by the MAP_ constants. openBill reads that map back, asks
 * hasCroComPermission, and only then shows the bill in a new main tab. That map is the only state
 * passed between these steps.
 */
package kd.hr.hers.formplugin.web.transfer.person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.service.HersPermissionServiceHelper;
import kd.hr.hers.business.transfer.validator.TransferPersonValidateHelper;
import kd.hr.hers.formplugin.web.transfer.CrossTransferInEdit;
import kd.hr.hers.formplugin.web.transfer.CrossTransferOutEdit;

/**
 * 调动信息列表,跨公司列表插件
 */
public class TransferPersonList extends HRDataBaseList {
    /**
     * Keys of the property map that getOpenBillProps builds and openBill reads; the org and bill
     * id entries hold boxed long values that openBill unboxes.
     */
    private static final String MAP_ORG_KEY = "org";// 已经转成long类型管理单元
    private static final String MAP_BILLID_KEY = "billid";
    private static final String MAP_CAPTION_KEY = "caption";
    private static final String MAP_FORMID_KEY = "formid";
    // 跨公司列表超链接字段
    private static final String HYLINK_BILLNO_FIELD = "billno";
    private static final String HYLINK_INBILLNO_FIELD = "inbillno";

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        List<FilterColumn> listFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        ListShowParameter formShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
        String customParam = "";
        // 处理具有默认值的条件字段
        for (FilterColumn commFilter : listFilterColumns) {
            String fieldName = commFilter.getFieldName();
            // A launch parameter whose name equals the filter field becomes that filter's single
            // default value; an empty or missing parameter leaves the column's defaults unchanged.
            customParam = (String)formShowParameter.getCustomParam(fieldName);
            if (!HRStringUtils.isEmpty(customParam)) {
                List<Object> defaultList = new ArrayList<>();
                defaultList.add(customParam);
                commFilter.setDefaultValues(defaultList);
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 取消默认的超链接跳转
        args.setCancel(true);
        // 获取超链接字段名
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        BillList billList = (BillList)args.getHyperLinkClickEvent().getSource();
        // The focused row's primary key is unboxed to long, so it must be present and numeric.
        long pkId = (long)billList.getFocusRowPkId();
        Map<String, Object> openBillProps;
        switch (fieldName) {
            case HYLINK_BILLNO_FIELD:
            case HYLINK_INBILLNO_FIELD:
                // 获取跨公司数据对象
                DynamicObject transferPersonObject = this.getTransferPerson(pkId);
                openBillProps = this.getOpenBillProps(transferPersonObject, fieldName);
                this.openBill(openBillProps);
                break;
            default:
                break;
        }
    }

    private Map<String, Object> getOpenBillProps(DynamicObject transferPersonObject, String fieldName) {
        Map<String, Object> result = new HashMap<>();
        // Clicking billno selects the out-bill and uses org.id as the permission organisation;
        // clicking inbillno selects the in-bill and uses ahrbu.id.
        if (HRStringUtils.equals(fieldName, HYLINK_BILLNO_FIELD)) {

            // 跨公司调出单号字段
            result.put(MAP_ORG_KEY, transferPersonObject.getLong("org.id"));
            result.put(MAP_BILLID_KEY, transferPersonObject.getLong("outbillid"));
            result.put(MAP_CAPTION_KEY,
                ResManager.loadKDString("跨公司调出申请单 - ", "TransferPersonList_0", "hr-hers-formplugin", new Object[0])
                    + transferPersonObject.getString("hrperson.name"));
            result.put(MAP_FORMID_KEY, "hers_crosstransferbill");
        } else {
            // 跨公司调入单号字段
            result.put(MAP_ORG_KEY, transferPersonObject.getLong("ahrbu.id"));
            result.put(MAP_BILLID_KEY, transferPersonObject.getLong("inbillid"));
            result.put(MAP_CAPTION_KEY,
                ResManager.loadKDString("跨公司调入申请单", "TransferPersonList_1", "hr-hers-formplugin", new Object[0]) + " - "
                    + transferPersonObject.getString("hrperson.name"));
            result.put(MAP_FORMID_KEY, "hers_transferinbill");
        }
        // 公司内调动单号字段
        if (HRStringUtils.equals(transferPersonObject.getString("transfertype"),
            "1010")) {
            result.put(MAP_ORG_KEY, transferPersonObject.getLong("org.id"));
            result.put(MAP_BILLID_KEY, transferPersonObject.getLong("outbillid"));
            result.put(MAP_CAPTION_KEY,
                ResManager.loadKDString("公司内调动申请单 - ", "TransferPersonList_2", "hr-hers-formplugin", new Object[0])
                    + transferPersonObject.getString("hrperson.name"));
            result.put(MAP_FORMID_KEY, "hers_intratransferbill");
        }

        return result;
    }

    /**
     * 打开单据
     */
    private void openBill(Map<String, Object> props) {
        // 单据标识
        String formId = (String)props.get(MAP_FORMID_KEY);
        // 单据主键id
        long billId = (long)props.get(MAP_BILLID_KEY);
        // 判断单据权限
        if (!this.hasCroComPermission(formId, (long)props.get(MAP_ORG_KEY), billId)) {
            return;
        }
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setPkId(billId);
        showParameter.setCaption((String)props.get(MAP_CAPTION_KEY));
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(showParameter);
    }

    /**
     * 获取跨公司数据对象
     */
    private DynamicObject getTransferPerson(long pkId) {
        HRBaseServiceHelper transferPersonHelper = new HRBaseServiceHelper("hers_transferperson");
        // Only the fields that getOpenBillProps reads are selected.
        return transferPersonHelper.queryOne("hrperson.name,outbillid,inbillid,transfertype,org.id,ahrbu.id", pkId);
    }

    /**
     * 判断跨公司调入调出调动权限
     */
    private boolean hasCroComPermission(String entityNum, long orgId, long billId) {
        boolean result = false;
        IFormView view = this.getView();
        // Each form id is matched to its own permission check, and any other id yields false so
        // that openBill stops; the orgId argument is not read here.
        switch (entityNum) {
            case "hers_intratransferbill":
                result = TransferPersonList.hasIntraBillPerm(billId, view);
                break;
            case "hers_crosstransferbill":
                result = CrossTransferInEdit.hasOutBillPerm(billId, view);
                break;
            case "hers_transferinbill":
                result = CrossTransferOutEdit.hasInBillPerm(billId, view);
                break;
            default:
                break;
        }
        return result;
    }

    public static boolean hasIntraBillPerm(long billId, IFormView view) {
        // The user must first hold the given permission item on hers_intratransferbill; without
        // it, a generic no-permission message is shown and false is returned before the bill is
        // read.
        if (!HersPermissionServiceHelper.hasPermission("hers_intratransferbill",
            "47150e89000000ac")) {
            view.showErrorNotification(HRBaseUtils.getNoPermMsg());
            return false;
        }
        DynamicObject bill = new HRBaseServiceHelper("hers_intratransferbill").queryOne(
            "id,org.id,org.name,baffiliateadminorg.id,baffiliateadminorg.name", billId);
        boolean hasOrgPermission = HersPermissionServiceHelper.hasOrgPermission(bill);
        boolean hasAdminOrgPermission = HersPermissionServiceHelper.hasAdminOrgPermission(bill, "baffiliateadminorg");
        // Both organisation and administrative organisation (baffiliateadminorg) permission are
        // required; if either fails, both organisation names and the results of the two checks go
        // into the message shown to the user.
        if (hasAdminOrgPermission && hasOrgPermission) {
            return true;
        }
        String adminOrgName = bill.getString("baffiliateadminorg.name");
        String orgName = bill.getString("org.name");
        String msg =
            TransferPersonValidateHelper.getOrgPermMsg(hasOrgPermission, hasAdminOrgPermission, adminOrgName, orgName);
        view.showErrorNotification(msg);
        return false;
    }
}

/*
 * Customizes a mobile list of business approval records from hr_buzrecord. Default row clicks and
 * double-clicks are cancelled; a row click instead reloads the record and opens its bill as a
 * floating form, choosing the form and status from billtype and auditstatus. Clicking the
 * relatebillap container opens the related bill of the focused row in view mode. Both paths reload
 * the record through getRecordDy by primary key and pass the applicant's person id as the person
 * custom parameter.
 */
package kd.hr.hers.formplugin.mobile.buzrecord;

import java.util.EventObject;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.mvc.list.MobileListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description: 业务审批记录列表页面
 */
public class MobileBuzRecordList extends AbstractMobListPlugin {

    private static final String PAGE_BUZRECORD = "hr_buzrecord";

    /**
     * 注册事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        getView();
        // Only relatebillap is registered, so click handles this one container.
        addClickListeners("relatebillap");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        java.lang.Object src = evt.getSource();
        // Sources that are not containers carry no key to check, so they are ignored.
        if (!(src instanceof Container)) {
            return;
        }
        String clickKey = ((Container) src).getKey();
        if (HRStringUtils.equals("relatebillap", clickKey)) {
            MobileListView view = (MobileListView) getView();
            // The target form and bill come from the record's relateentityname and relatebill
            // fields, and the form always opens in VIEW status whatever the audit status.
            java.lang.Object pkId = view.getFocusRowPkId();
            DynamicObject buzRecord = getRecordDy(pkId);
            MobileBillShowParameter showParameter = new MobileBillShowParameter();
            showParameter.setFormId(buzRecord.getString("relateentityname"));
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setPkId(buzRecord.getLong("relatebill"));
            showParameter.setCustomParam("person", buzRecord.getDynamicObject("person").getPkValue());
            this.getView().showForm(showParameter);
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        // Hides flexpanelap once data is bound.
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap"});
    }


    /**
     * Cancelling double-clicks leaves listRowClick's own handling as the only way a row opens a
     * form.
     */
    public void listRowDoubleClick(ListRowClickEvent evt) {
        //取消双击事件
        evt.setCancel(true);
    }


    @Override
    public void listRowClick(ListRowClickEvent evt) {
        // Cancelling stops the list's default open for the row; the record is then reloaded so the
        // form can be chosen from its fields.
        evt.setCancel(true);
        java.lang.Object pkId = evt.getCurrentListSelectedRow().getPrimaryKeyValue();
        DynamicObject buzRecord = getRecordDy(pkId);
        //单据id
        java.lang.Long buzBillId = buzRecord.getLong("buzbill");
        //业务单据类型
        String billtype = buzRecord.getString("billtype");
        //申请人
        java.lang.Long personId = (java.lang.Long) buzRecord.getDynamicObject("person").getPkValue();
        //办理状态
        String status = buzRecord.getString("auditstatus");

        // Example: billtype LEA with auditstatus A opens hers_quitapplybillmob, and any other
        // status opens hers_mobquitapplybill, with no status set in either case. MOD opens
        // entityname as a plain form plus buzrecord=1, and every other type opens entityname as a
        // bill with pkId set.
        switch (billtype) {
            case "LEA":
                MobileBillShowParameter leaParameter = new MobileBillShowParameter();
                //审批中A 已审批B 被打回C
                if (HRStringUtils.equals("A",status)){
                    leaParameter.setFormId("hers_quitapplybillmob");
                }else {
                    leaParameter.setFormId("hers_mobquitapplybill");
                }
                leaParameter.setPkId(buzBillId);
                leaParameter.getOpenStyle().setShowType(ShowType.Floating);
                leaParameter.setCustomParam("id", buzBillId);
                leaParameter.setCustomParam("person", buzRecord.getDynamicObject("person").getPkValue());
                this.getView().showForm(leaParameter);
                break;
            case "MOD":
                // A plain form parameter has no pkId, so for MOD the bill id travels only in the
                // id custom parameter.
                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                showParameter.setFormId(buzRecord.getString("entityname"));
                showParameter.setStatus(getOpStatus(buzRecord, status));
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.setCustomParam("id", buzBillId);
                showParameter.setCustomParam("person", personId);
                showParameter.setCustomParam("buzrecord","1");
                this.getView().showForm(showParameter);
                break;
            default:
                MobileBillShowParameter parameter = new MobileBillShowParameter();
                parameter.setFormId(buzRecord.getString("entityname"));
                parameter.setStatus(getOpStatus(buzRecord, status));
                parameter.getOpenStyle().setShowType(ShowType.Floating);
                parameter.setPkId(buzBillId);
                parameter.setCustomParam("id", buzBillId);
                parameter.setCustomParam("person", buzRecord.getDynamicObject("person").getPkValue());
                this.getView().showForm(parameter);
                break;
        }

    }

    /**
     * Status A gives EDIT and any other value gives VIEW; the result depends only on status.
     */
    private OperationStatus getOpStatus(DynamicObject buzRecord, String status) {
        OperationStatus opStatus;
        if (HRStringUtils.equals("A", status)) {
            opStatus = OperationStatus.EDIT;
        } else {
            opStatus = OperationStatus.VIEW;
        }
        return opStatus;
    }

    /**
     * 获取业务审批记录数据
     *
     * @param pkId
     * @return
     */
    private DynamicObject getRecordDy(java.lang.Object pkId) {
        HRBaseServiceHelper recordService = new HRBaseServiceHelper(PAGE_BUZRECORD);
        // Callers read fields straight from the result, so pkId is expected to identify an
        // existing hr_buzrecord row.
        return recordService.queryOne(
                "billtype, person, auditstatus, submitdate, entityname, isexistsworkflow, buzbill, isshowrelatebill, relatebill, relateentityname"
                , pkId);
    }
}

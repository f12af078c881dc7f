/*
 * Shows a read-only detail panel that links to a person's retirement handling bill. beforeBindData
 * looks up the bill from the "person" custom parameter, puts its number on a clickable label, and
 * stores the bill id and person name in two hidden model fields. click reads those hidden fields
 * back to open the bill in a new main tab in view mode. The hidden fields are the only state
 * shared by the two methods, so beforeBindData must have run before a click.
 */
package kd.hr.hers.formplugin.web.retire;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.retire.service.RetireServiceHelper;

/**
 * 退休档案附表里的档案详情
 */
public class RetireFileInfoPlugin extends HRDataBaseEdit {

    public final static Log logger = LogFactory.getLog(RetireFileInfoPlugin.class);

    private String TRANSFER_KEY = "transkey";

    private String BILL_ID = "hidbillid";

    private String PERSON_NAME = "hidpername";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering the label routes its clicks to click(); without this the bill number would
        // be plain text.
        addClickListeners(TRANSFER_KEY);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        long personId = Long.parseLong((String) getView().getFormShowParameter().getCustomParam("person"));
        DynamicObject retireManageBill = RetireServiceHelper.getRetireManageBillId(personId);
        logger.info("getRetireManageBillId, result: " + retireManageBill);

        Label transNo = (Label) this.getControl(TRANSFER_KEY);
        // A missing bill makes this getString call fail, because the helper's result is used
        // without a null check.
        String retireManageBillNo = retireManageBill.getString("billno");
        transNo.setText(retireManageBillNo);
        //处理模型的值
        this.getModel().setValue(BILL_ID,retireManageBill.getLong("id"));
        this.getModel().setValue(PERSON_NAME,retireManageBill.getLocaleString("person.name").getLocaleValue());
        //控制表单是否可以编辑
        this.getView().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void click(EventObject evt) {
        // Only the label is registered in this class, so click() does not check which control
        // fired before opening the bill.
        super.click(evt);
        BillShowParameter page = new BillShowParameter();
        page.setFormId("hers_retiremanagebill");
        String billId = (String) getModel().getValue(BILL_ID);
        page.setPkId(billId);
        String personName = (String) getModel().getValue(PERSON_NAME);
        // The caption is the localized prefix followed by the stored person name.
        page.setCaption(ResManager.loadKDString("退休办理单 - ", "RetireManageList_13",
                "hr-hers-formplugin") +personName);
        //新标签页打开
        page.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        //控制单据状态
        page.setStatus(OperationStatus.VIEW);
        //打开表单
        this.getView().showForm(page);
    }
}

/*
 * Shows the quit-handling bill linked to a quit file. beforeBindData loads the
 * hers_quittransactionbill whose id arrives in the "quitbillid" custom parameter. It puts the bill
 * number on the quittrans label and copies the bill's fields into this form's model. Clicking that
 * same quittrans control opens the full bill in a new main tab using the same id. If no bill is
 * found, the label and fields stay unfilled.
 */
package kd.hr.hers.formplugin.web.quit.file;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 离职档案详情-离职办理页面
 */

public class QuitFileTransPlugin extends HRDynamicFormBasePlugin {

    /**
     * One key serves as both the click target and the label that shows the bill number.
     */
    private String transKey = "quittrans";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(transKey);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        //传id 打开单据
        BillShowParameter page = new BillShowParameter();
        page.setFormId("hers_quittransactionbill");
        // The same id that beforeBindData reads, so the opened bill matches the number shown on
        // the label.
        page.setPkId(this.getView().getFormShowParameter().getCustomParam("quitbillid"));
        page.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(page);
    }

    /**
     * 此处不需要新增数据包
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }


    /**
     * 根据离职办理单据id，查出离职办理单据中对应数据，并显示
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object id = this.getView().getFormShowParameter().getCustomParam("quitbillid");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_quittransactionbill");
        // Looks up the bill by primary key. A missing or unknown id gives null, and binding stops
        // before any field is touched.
        DynamicObject transDy = helper.queryOne(id);
        if (transDy == null) {
            return;
        }
        IDataModel model = this.getModel();
        //label控件 显示 单据编号
        Label quitTransNo = (Label) this.getControl("quittrans");
        quitTransNo.setText(transDy.getString("billno"));

        model.setValue("quittype",transDy.get("quittype"));
        // Company, department, position and job are taken from the bill's bcompany, badminorg,
        // bposition and bjob fields under this form's own keys.
        model.setValue("company",transDy.get("bcompany"));
        model.setValue("adminorg",transDy.get("badminorg"));
        model.setValue("position",transDy.get("bposition"));
        model.setValue("job",transDy.get("bjob"));
        model.setValue("entrydate",transDy.get("entrydate"));
        model.setValue("actuallastworkdate",transDy.get("actuallastworkdate"));
        model.setValue("quitreason",transDy.get("quitreason"));
        model.setValue("quitdirection",transDy.get("quitdirection"));
        model.setValue("quitreasondesc",transDy.get("quitreasondesc"));
        model.setValue("iscompensation",transDy.get("iscompensation"));
        model.setValue("isprotocol",transDy.get("isprotocol"));
        model.setValue("agencydesc",transDy.get("agencydesc"));
        model.setValue("compensationdesc",transDy.get("compensationdesc"));
        model.setValue("protocoldesc",transDy.get("protocoldesc"));

    }
}

/*
 * Styles the header of the part-time change application bill. A new bill gets the current time and
 * user as its filling date and filler. After binding, the bill number, filler, filling date,
 * organisation, reason and applicant are copied into label controls for both the edit and the
 * read-only layouts, and the QR code is pointed at the bill's barcode value.
 */
package kd.hr.hers.formplugin.web.parttime;

import java.util.Date;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * @description：兼职异动申请单样式插件
 **/
public class ParttimeApplyBillHeadPlugin extends HRCoreBaseBillEdit {

    /*
    编辑态
     */
    private static final String LBL_BILLNOEDIT = "lblbillnoedit";
    /**
     * These label keys belong to the edit layout; the ones after the next comment belong to the
     * read-only layout.
     */
    private static final String LBL_CREATOREDIT = "lblcreatoredit";
    private static final String LBL_CREATETIMEEDIT = "lblcreatetimeedit";
    /*
    只读态
     */
    private static final String LBL_BILLNOVIEW = "lblbillnoview";
    private static final String LBL_CREATORVIEW = "lblcreatorview";
    private static final String LBL_CREATETIMEVIEW = "lblcreatetimeview";
    private static final String LBL_ORGVIEW = "lblorgview";
    private static final String LBL_REASONVIEW = "lblreasonview";
    private static final String LBL_PERSONNAME = "lblpersonname";
    /*
    二维码
     */
    private static final String KEY_QRCODE = "qrcode";

    /**
     * Runs only for new bills, so opening an existing bill keeps its stored filler and date.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 设置基础字段值，填单人、填单日期
        setBaseFieldValue();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置单据头label字段值
        setBillHeadFieldInfo();
    }

    /**
     * 设置单据头label字段值
     */
    private void setBillHeadFieldInfo(){
        IDataModel model = this.getModel();
        //设置单据编号
        String billNO = (String)model.getValue("billno");
        //设置填单人
        DynamicObject filliner  = (DynamicObject)model.getValue("filliner");
        // The filler and date fall back to an empty string, while the organisation, reason and
        // applicant fall back to the localized "未知" text.
        String fillinName = filliner != null ? filliner.getString("name") : "";
        //设置填单日期
        Object fillinDate  = model.getValue("fillindate");
        // The date is shown through HRDateTimeUtils.formatDate; a null date gives an empty label.
        String fillinTime = fillinDate != null ? HRDateTimeUtils.formatDate((Date)fillinDate):"";
        //设置申请组织
        DynamicObject org  = (DynamicObject)model.getValue("org");
        String orgName = org!=null? org.getString("name") : ResManager.loadKDString("未知", "ParttimeApplyBillHeadPlugin_0", "hr-hers-formplugin", new Object[0]);

        //设置申请兼职原因
        DynamicObject parttimeReasonObj  = (DynamicObject)model.getValue("parttimereason");
        String parttimeReason = parttimeReasonObj!=null? parttimeReasonObj.getString("name") : ResManager.loadKDString("未知", "ParttimeApplyBillHeadPlugin_0", "hr-hers-formplugin", new Object[0]);

        //设置申请人
        DynamicObject person  = (DynamicObject)model.getValue("person");
        String personName = person!=null? person.getString("name") :ResManager.loadKDString("未知", "ParttimeApplyBillHeadPlugin_0", "hr-hers-formplugin", new Object[0]);

        //编辑态
        Label lblBillNoEdit  = this.getView().getControl(LBL_BILLNOEDIT);
        // Both label sets are filled on every bind, whatever the current mode.
        lblBillNoEdit.setText(billNO);
        Label lblCreatorEdit  = this.getView().getControl(LBL_CREATOREDIT);
        lblCreatorEdit.setText(fillinName);
        Label lblCreateTimeEdit  = this.getView().getControl(LBL_CREATETIMEEDIT);
        lblCreateTimeEdit.setText(fillinTime);
        //只读态
        Label lblBillNoView  = this.getView().getControl(LBL_BILLNOVIEW);
        lblBillNoView.setText(billNO);
        Label lblCreatorView  = this.getView().getControl(LBL_CREATORVIEW);
        lblCreatorView.setText(fillinName);
        Label lblCreateTimeview  = this.getView().getControl(LBL_CREATETIMEVIEW);
        lblCreateTimeview.setText(fillinTime);
        Label lblOrgview  = this.getView().getControl(LBL_ORGVIEW);
        lblOrgview.setText(orgName);
        //申请兼职原因
        Label lblReasonView  = this.getView().getControl(LBL_REASONVIEW);
        lblReasonView.setText(parttimeReason);
        //申请人
        Label lblPersonName  = this.getView().getControl(LBL_PERSONNAME);
        lblPersonName.setText(personName);

        //二维码
        QRCode qrCode = this.getView().getControl(KEY_QRCODE);
        Object barCode = this.getModel().getValue("barcode");
        // Without a barcode value the QR control keeps its previous URL.
        if(barCode != null){
            qrCode.setUrl(barCode.toString());
        }

    }

    /**
     * The filler is set by user id, as a Long taken from the request context, and the filling date
     * is the current time.
     */
    public void setBaseFieldValue(){
        IDataModel model = this.getModel();
        Date date = new Date();
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        model.setValue("fillindate", date);
        model.setValue("filliner", userId);
    }
}

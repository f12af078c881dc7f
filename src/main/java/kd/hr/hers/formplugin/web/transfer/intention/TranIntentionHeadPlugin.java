/*
 * Fills the read-only header of a transfer intention bill once its data is bound. afterBindData
 * calls setBillHead, which reads the bill number, fill-in date and filler from the model and
 * passes them to setViewPanel only when the bill was opened in view or submit status. setViewPanel
 * writes those values, plus the organisation, person and transfer type, into labels. It then calls
 * setTranIntenStatusShow to restyle the status icon and label, and setQRCode to point the QR
 * control at the stored barcode. In any other status the header labels keep their designed
 * content.
 */
package kd.hr.hers.formplugin.web.transfer.intention;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.control.HRVectorAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * 调动意向书插件
 */
public class TranIntentionHeadPlugin extends HRCoreBaseBillEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置单据头信息
        setBillHead();
    }

    /**
     * 设置单据头
     */
    private void setBillHead() {
        IDataModel model = getModel();
        String billno = (String)model.getValue("billno");
        Object fillinDate = model.getValue("fillindate");
        // 设置日期格式
        String filinDateFormat =
            InteServiceHelper.getDateFormat(Long.valueOf(RequestContext.get().getUserId()));
        String fillinTime = fillinDate == null ? null : HRDateTimeUtils.format((Date)fillinDate, filinDateFormat);
        DynamicObject fillinerObject = (DynamicObject)model.getValue("filliner");
        String fillinName = "";
        if (null != fillinerObject) {
            fillinName = fillinerObject.getString("name");
        }

        BillShowParameter billShowParameter = (BillShowParameter)getView().getFormShowParameter();
        BillOperationStatus billOpStatus = billShowParameter.getBillStatus();
        // Enum compareTo returns zero only for the same constant, so this is an equality test
        // against VIEW or SUBMIT; edit or add-new openings skip the header entirely.
        if (billOpStatus.compareTo(BillOperationStatus.VIEW) == 0
            || billOpStatus.compareTo(BillOperationStatus.SUBMIT) == 0) {
            setViewPanel(billno, fillinTime, fillinName);
        }
    }

    /**
     * 设置单据面板部分只读显示
     */
    private void setViewPanel(String billno, String fillinTime, String fillinName) {
        IDataModel model = getModel();
        Label lblbillnoview = (Label)getView().getControl("lblbillnoview");
        lblbillnoview.setText(billno);
        Label lblcreatetimeview =
            (Label)getView().getControl("lblcreatetimeview");
        lblcreatetimeview.setText(fillinTime);
        Label lblcreatorview = (Label)getView().getControl("lblcreatorview");
        lblcreatorview.setText(fillinName);
        // 提交中与已提交状态都只显示单据头信息,他们的字段都是只读态
        DynamicObject org = (DynamicObject)model.getValue("org");
        // Organisation, person and transfer type are each optional: a null reference or an empty
        // type leaves the matching label as designed.
        if (null != org) {
            String orgName = org.getString("name");
            Label lblorgview = (Label)getView().getControl("lblorgview");
            lblorgview.setText(orgName);
        }
        DynamicObject person = (DynamicObject)model.getValue("person");
        if (null != person) {
            // The person name is wrapped in corner brackets and followed by the localized suffix
            // from resource TranIntentionHeadPlugin_0.
            String personName = "「" + person.getString("name") + "」"
                + ResManager.loadKDString("的调动意向单", "TranIntentionHeadPlugin_0", "hr-hers-formplugin", new Object[0]);
            Label lblpersonname = (Label)getView().getControl("lblpersonname");
            lblpersonname.setText(personName);
        }
        String tranType = (String)model.getValue("transfertype");
        if (!HRStringUtils.isEmpty(tranType)) {
            Label lbltransfertype = (Label)getView().getControl("lbltransfertype");
            // A type without a name mapping, such as 1030, sets this label to the empty string.
            lbltransfertype.setText(TranIntentionCommon.getTranNameByCode(tranType));
        }
        // 设置意向书状态
        setTranIntenStatusShow();
        // 设置二维码
        setQRCode();
    }

    /**
     * 设置意向书状态
     */
    private void setTranIntenStatusShow() {
        String tranIntenStatus = (String)getModel().getValue("intentionstatus");
        IFormView formView = this.getView();

        String labelKey = "lbltranintenstatus";
        // Fresh label and vector definitions are built with fixed font sizes 14 and 24; they stay
        // plain descriptors until their createControl output is pushed to the view.
        LabelAp transferStatusLabel = new HRLabelAp.Builder(labelKey).setFontSize(14).build();

        String vectorKey = "tranintenstatusimg";
        VectorAp transferStatusVector = new HRVectorAp.Builder(vectorKey).setFontSize(24).build();
        // Switching on a null status throws NullPointerException; statuses other than B, D and E
        // leave both definitions unstyled.
        switch (tranIntenStatus) {
            case "B":
                setIntenStatusLblImg(transferStatusLabel, transferStatusVector,
                    "kdfont kdfont-daishengxiao", "#55A0F5",
                    ResManager.loadKDString("待受理", "TranIntentionHeadPlugin_1", "hr-hers-formplugin", new Object[0]));
                break;
            case "D":
                setIntenStatusLblImg(transferStatusLabel, transferStatusVector,
                    "kdfont kdfont-shenpiwancheng", "#26B175",
                    ResManager.loadKDString("已受理 ", "TranIntentionHeadPlugin_2", "hr-hers-formplugin", new Object[0]));
                break;
            case "E":
                setIntenStatusLblImg(transferStatusLabel, transferStatusVector,
                    "kdfont kdfont-shenpizhongzhi", "#fc6c6a",
                    ResManager.loadKDString("暂不受理", "TranIntentionHeadPlugin_3", "hr-hers-formplugin", new Object[0]));
                break;
            default:
                break;
        }
        // 重新设置这个控件元数据
        formView.updateControlMetadata(transferStatusLabel.getKey(), transferStatusLabel.createControl());
    }

    /**
     * 设置意向书状态标签图标
     */
    private void setIntenStatusLblImg(LabelAp tranIntenStatusLabel, VectorAp tranIntenStatusImg,
        String iconUrl, String color, String statusName) {
        // The icon's font class and colour must be set before createControl so the pushed metadata
        // carries them; the label gets the same colour so icon and text match, and its name
        // becomes the status text.
        tranIntenStatusImg.setfontClass(iconUrl);
        tranIntenStatusImg.setForeColor(color);
        this.getView().updateControlMetadata(tranIntenStatusImg.getKey(), tranIntenStatusImg.createControl());
        tranIntenStatusLabel.setForeColor(color);
        tranIntenStatusLabel.setName(new LocaleString(statusName));
    }

    private void setQRCode() {
        QRCode qrCode = (QRCode)this.getView().getControl("qrcode");
        String barCode = (String)this.getModel().getValue("barcode");
        // The stored barcode string is used directly as the QR code content.
        qrCode.setUrl(barCode);
    }
}

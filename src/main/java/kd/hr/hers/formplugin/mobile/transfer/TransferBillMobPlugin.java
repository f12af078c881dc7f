/*
 * Mobile bill plugin for the transfer application detail page. After data binding it collapses the
 * "more" section, disables the two info flex panels, and fills the header and the person panel
 * from the model's bound fields plus one employment-relation query. Clicking either the label or
 * the vector icon of "more" or "retract" toggles the same visibility through readMoreInfo. None of
 * these steps keep state in the plugin; each reads the model and sets controls directly.
 */
package kd.hr.hers.formplugin.mobile.transfer;

import java.text.MessageFormat;
import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 调动主页面
 */
public class TransferBillMobPlugin extends AbstractMobBillPlugIn {
    private static final String LBL_MORE = "lblmore";
    private static final String VECTOR_MORE = "vectormore";//查看更多
    private static final String LBL_RETRACT = "lblretract";
    private static final String VECTOR_RETRACT = "vectorretract";//收起

    private static final String FLEX_MORE = "flexmore";
    private static final String FLEX_RETRACT = "flexretract";
    private static final String FLEX_FIRSTINFO = "flexfirstinfo";//调动申请单详情
    private static final String FLEX_SECONDINFO = "flexsecondinfo";//提交调动意向单详情


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The label and the vector of each pair are handled the same way in click.
        addClickListeners(new String[]{LBL_MORE, VECTOR_MORE, LBL_RETRACT, VECTOR_RETRACT});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //收缩查看更多
        readMoreInfo(false);
        //设置flex不可用
        this.getView().setEnable(Boolean.FALSE, new String[]{FLEX_FIRSTINFO, FLEX_SECONDINFO});
        //设置流程抬头
        setBillHead();
        //设置人员信息
        setPersonInfo();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case LBL_MORE:
            case VECTOR_MORE:
                readMoreInfo(true);
                break;
            case LBL_RETRACT:
            case VECTOR_RETRACT:
                readMoreInfo(false);
                break;
            default:
                break;
        }
    }

    /**
     * @Description 查看更多
     * @Param isOpen
     */
    private void readMoreInfo(boolean isOpen) {
        // With isOpen true, the second info panel and the retract panel are shown and the "more"
        // panel is hidden; false reverses all three, which is why afterBindData starts collapsed.
        this.getView().setVisible(isOpen, new String[]{FLEX_SECONDINFO, FLEX_RETRACT});
        this.getView().setVisible(!isOpen, new String[]{FLEX_MORE});
    }

    /**
     * @Description 设置流程抬头
     */
    private void setBillHead() {

        // The header and the person panel both read the bound "person" object and its name.
        DynamicObject hrPersonObject = (DynamicObject) this.getModel().getValue("person");
        //流程标题
        Label lblbillname = (Label) this.getControl("lblbillname");
        String personName = hrPersonObject.getString("name");
        // MessageFormat puts the person's name in place of {0} in the localized title.
        lblbillname.setText(MessageFormat.format(ResManager.loadKDString("{0}的调动申请单", "TransferBillMobPlugin_0", "hr-hers-formplugin", new Object[0]), personName));

        //流程编号
        Label lblbill = (Label) this.getControl("lblbillno");
        String billNo = (String) this.getModel().getValue("billno");
        lblbill.setText(billNo);

        //二维码
        QRCode qrCode = (QRCode) this.getView().getControl("qrcode");
        String barCode = (String) this.getModel().getValue("barcode");
        // The stored barcode string is used directly as the QR code's URL.
        qrCode.setUrl(barCode);

        //审核状态
        String auditStatus = (String) this.getModel().getValue("auditstatus");
        Image imgStatus = (Image) this.getControl("imgstatus");
        imgStatus.setUrl(getStatusImg(auditStatus));
    }

    /**
     * @Description 获取图片路径
     * @Param [auditStatus]
     * @return java.lang.String
     */
    private String getStatusImg(String auditStatus) {
        String result = "";
        // "A" and "G" share one icon, "B" and "D" share the pending icon, and "E", "F" and "LD"
        // all use icon_seal4; any other status leaves the URL "".
        switch (auditStatus) {
            case "A":
            case "G":
                result = "/icons/mobile/label/icon_seal.png";
                break;
            case "B":
            case "D":
                result = "/icons/mobile/label/icon_pending.png";
                break;
            case "C":
                result = "/icons/mobile/label/icon_seal7.png";
                break;
            case "E":
                result = "/icons/mobile/label/icon_seal4.png";
                break;

            case "F":
                result = "/icons/mobile/label/icon_seal4.png";
                break;
            case "LD":
                result = "/icons/mobile/label/icon_seal4.png";
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * @Description 设置人员信息
     */
    private void setPersonInfo() {
        //人员
        DynamicObject hrPersonObject = (DynamicObject) this.getModel().getValue("person");
        //头像
        String imageUrl = hrPersonObject.getString("headsculpture");
        // The head image is set only for a non-empty stored path, which is turned into a full URL;
        // otherwise the control keeps its default image.
        if (!HRStringUtils.isEmpty(imageUrl)) {
            Image image = (Image) this.getView().getControl("imgheadsculpture");
            image.setUrl(HRImageUrlUtil.getImageFullUrl(imageUrl));
        }

        //员工姓名
        Label lblpersonname = (Label) this.getControl("lblhrpersonname");
        lblpersonname.setText(hrPersonObject.getString("name"));

        //员工工号
        Label lblnumber = (Label) this.getControl("lblempnumber");
        lblnumber.setText(hrPersonObject.getString("number"));

        /**
         * 雇佣关系和任职记录界面
         */

        //任职记录Id
        long empId = ((DynamicObject) this.getModel().getValue("bemployee")).getLong("id");

        //雇佣关系
        HRBaseServiceHelper entrelServiceHelper = new HRBaseServiceHelper("hers_empentrel");
        // When several employment relations exist, the one with the latest startdate is used.
        DynamicObject entrel = entrelServiceHelper.queryOriginalOne("laborreltype,laborreltype.name,laborrelstatus,laborrelstatus.name",
                new QFilter[]{new QFilter("employee.id", "=", empId)}, "startdate desc");

        //雇佣关系
        Label lblreltype = (Label) this.getView().getControl("lbllaborreltype");
        if (null != entrel) {
            lblreltype.setText(entrel.getString("laborreltype.name"));
        } else {
            // The label is cleared explicitly when no relation exists.
            lblreltype.setText("");
        }
        //行政组织
        DynamicObject adminorg = (DynamicObject) this.getModel().getValue("badminorg");
        // The admin org label is left unchanged when badminorg is empty.
        if (null != adminorg) {
            Label lbladminorg = (Label) this.getView().getControl("lbladminorg");
            lbladminorg.setText(adminorg.getString("name"));
        }

        //职位
        DynamicObject position = (DynamicObject) this.getModel().getValue("bposition");
        Label lblposition = (Label) this.getView().getControl("lblposition");
        // The position name is preferred; the job name is used only when there is no position, and
        // with neither the label keeps its current text.
        if (null != position) {
            lblposition.setText(position.getString("name"));
        } else {
            //职务
            DynamicObject job = (DynamicObject) this.getModel().getValue("bjob");
            if (null != job) {
                lblposition.setText(job.getString("name"));
            }
        }
    }

}

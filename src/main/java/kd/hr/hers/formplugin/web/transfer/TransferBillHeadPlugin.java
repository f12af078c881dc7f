/*
 * Fills the read-only header of a transfer bill from the data model: bill number, fill-in date,
 * filler, organization, appointment type, a person caption and a styled transfer status label.
 * setBillHead runs after data binding and after every operation except close. When the form has a
 * headpaneledit control, it also fills the edit-state header labels. The status label is rebuilt
 * as new metadata, with a colour, name and icon chosen by the transferstatus code, and pushed to
 * the view with updateControlMetadata.
 */
package kd.hr.hers.formplugin.web.transfer;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;

/**
 * <p>调动单单据头插件</p>
 */
public class TransferBillHeadPlugin extends HRCoreBaseBillEdit {

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		setBillHead();
		// Filling header labels is not a user edit, so the model is marked unchanged after
		// setBillHead and the bill is not treated as modified only because its header was written.
		this.getModel().setDataChanged(false);
	}

	@Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		String operateKey = e.getOperateKey();
        // Close skips the header refresh; any other operation may have changed the bill number or
        // status shown in the header, so it is rewritten.
        if ("close".equals(operateKey)) {
            return;
        }
		setBillHead();
	}

    private void setBillHead() {
		IDataModel model = this.getModel();
		String billno = (String) model.getValue("billno");
		Object fillinDate = model.getValue("fillindate");
		// A missing fill-in date leaves the time text null instead of formatting it, and a missing
		// filler leaves the creator text as an empty string.
		String fillinTime = fillinDate == null ? null : HRDateTimeUtils.formatDate((Date) fillinDate);
		DynamicObject filliner = (DynamicObject) model.getValue("filliner");
		String fillinName = "";
		if (null != filliner) {
			fillinName = filliner.getString("name");
		}

		Label lblbillnoview = this.getView().getControl("lblbillnoview");
		lblbillnoview.setText(billno);
		Label lblcreatetimeview = this.getView().getControl("lblcreatetimeview");
		lblcreatetimeview.setText(fillinTime);
		Label lblcreatorview = this.getView().getControl("lblcreatorview");
		lblcreatorview.setText(fillinName);
		DynamicObject org = (DynamicObject) model.getValue("org");
		// Organization, appointment type and person labels are written only when the reference is
		// set, so a blank reference leaves the label's existing text in place.
		if (null != org) {
			String orgName = org.getString("name");
			Label lblorgview = this.getView().getControl("lblorgview");
			lblorgview.setText(orgName);
		}
		DynamicObject appointType = (DynamicObject) model.getValue("appointtype");
		if (null != appointType) {
			String appointTypeName= appointType.getString("name");
			Label lblappointtype = this.getView().getControl("lblappointtype");
			lblappointtype.setText(appointTypeName);
		}
		DynamicObject person = (DynamicObject) model.getValue("person");
		if (null != person) {
			// The name is wrapped in corner brackets and followed by the localized suffix; for
			// example, a person named X yields 「X」 plus that suffix.
			String personName = "「" + person.getString("name") + "」" + ResManager.loadKDString("的调动单", "TransferBillHeadPlugin_0", "hr-hers-formplugin");
			Label lblpersonname = this.getView().getControl("lblpersonname");
			lblpersonname.setText(personName);
		}

		//设置调动状态
        setTransferStatusShow();

        // Some layouts have no edit header panel, so its three labels are written only when the
        // view can find headpaneledit.
        if (null != this.getView().getControl("headpaneledit")) {
            // 编辑态单据头赋值
            setEditPanel(billno, fillinTime, fillinName);
        }
	}

    private void setEditPanel(String billno, String fillinDate, String creatorName) {
        Label lblbillnoedit = this.getView().getControl("lblbillnoedit");
        lblbillnoedit.setText(billno);
        Label lblcreatetimeedit = this.getView().getControl("lblcreatetimeedit");
        lblcreatetimeedit.setText(fillinDate);
        Label lblcreatoredit = this.getView().getControl("lblcreatoredit");
        lblcreatoredit.setText(creatorName);
    }

    /**
     * 设置调动状态标签展示(样式和字体)
     */
    private void setTransferStatusShow() {
        String transferStatus = (String) this.getModel().getValue("transferstatus");
        IFormView formView = this.getView();

        //调动状态标签
        String labelKey = "lbltransferstatus";
        // Each call builds a fresh label definition at font size 14, with no colour or name until
        // a status case fills them in.
        LabelAp transferStatusLabel = new HRLabelAp.Builder(labelKey).setFontSize(14).build();
        //调动状态标签图标
        Image transferStatusImg = (Image) formView.getControl("transferstatusimg");

        // A null status becomes an empty string and falls to default, so an unknown or missing
        // status pushes a label with no colour or name while the icon keeps its previous URL.
        switch (transferStatus == null ? "" : transferStatus) {
            case "0":
                setTranStatusLblImg(transferStatusLabel,transferStatusImg,"/icons/pc/other/hr_drz_24_24.png","#FC6C6A",
                        ResManager.loadKDString("待调动", "TransferBillHeadPlugin_1", "hr-hers-formplugin"));
                break;
            case "1":
                setTranStatusLblImg(transferStatusLabel,transferStatusImg,"/icons/pc/other/hr_rz_24_24.png","#FC8555",
                        ResManager.loadKDString("调动中", "TransferBillHeadPlugin_2", "hr-hers-formplugin"));
                break;
            case "4":
                setTranStatusLblImg(transferStatusLabel,transferStatusImg,"/icons/pc/other/hr_dsx_24_24.png","#55A0F5",
                        ResManager.loadKDString("待生效", "TransferBillHeadPlugin_3", "hr-hers-formplugin"));
                break;
            case "2":
                setTranStatusLblImg(transferStatusLabel,transferStatusImg,"/icons/pc/other/hr_yrz_24_24.png","#26B175",
                        ResManager.loadKDString("调动完成", "TransferBillHeadPlugin_4", "hr-hers-formplugin"));
                break;
            case "3":
                setTranStatusLblImg(transferStatusLabel,transferStatusImg,"/icons/pc/state/pc_icon_zz.png","#FC6C6A",
                        ResManager.loadKDString("调动终止", "TransferBillHeadPlugin_5", "hr-hers-formplugin"));
                break;
            default:break;
        }
        formView.updateControlMetadata(transferStatusLabel.getKey(), transferStatusLabel.createControl());
    }

    /**
     * 配置 调动状态标签图标、字体颜色、名称
     * @param transferStatusLabel 调动状态标签对象
     * @param transferStatusImg 调动状态标签图标
     * @param iconUrl icon路径
     * @param color 字体颜色
     * @param statusName 状态名称
     */
    private void setTranStatusLblImg(LabelAp transferStatusLabel,Image transferStatusImg,
                                     String iconUrl,String color,String statusName){
        transferStatusImg.setUrl(iconUrl);
        transferStatusLabel.setForeColor(color);
        transferStatusLabel.setName(new LocaleString(statusName));
    }
}

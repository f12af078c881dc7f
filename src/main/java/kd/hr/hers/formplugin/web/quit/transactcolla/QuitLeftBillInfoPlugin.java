/*
 * Fills the bill-info page from the datatransfer map passed by its parent, using the shared page
 * initialisation, and sets the barcode QR control's URL.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.form.control.QRCode;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.quit.QuitTransactCollaHelper;

/**
 * 单据信息插件
 */
public class QuitLeftBillInfoPlugin extends HRDynamicFormBasePlugin {

  private static final String BARCODE = "barcode";

  @Override
  public void beforeBindData(EventObject e) {
    Map<String, Object> billInfoMap = (Map<String, Object>) (this.getView()).getFormShowParameter()
        .getCustomParam("datatransfer");

    //公用初始化
    QuitTransactCollaHelper.pageDataInit(billInfoMap, this.getModel(), this.getView());

    //二维码初始化数据(没有就生成一个)
    String barCode = (String) billInfoMap.get(BARCODE);
    // A missing or empty barcode is replaced by a new number built from the current date and TRAN;
    // the new number is shown only and is not written back to the map.
    if (HRStringUtils.isEmpty(barCode)) {
      barCode = NumberGenerater.getInstance().generaterNextNumber(new Date(), "TRAN");
    }
    QRCode qrCode = this.getView().getControl(BARCODE);
    qrCode.setUrl(barCode);
  }
}

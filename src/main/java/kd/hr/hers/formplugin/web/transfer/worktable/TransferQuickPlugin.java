/*
 * Handles clicks on two image controls in a quick-entry panel. Each click opens a bill form,
 * intra-company transfer or cross-company transfer-out, in a new main tab with a localized
 * caption.
 */
package kd.hr.hers.formplugin.web.transfer.worktable;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class TransferQuickPlugin extends HRDynamicFormBasePlugin {

  private static final String KEY_IMGINCOM = "imgincom";
  private static final String KEY_IMGCROCOM = "imgcrocom";

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    // Without this registration, click is not called for these two image keys.
    this.addClickListeners(new String[] {KEY_IMGINCOM, KEY_IMGCROCOM});
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    Control control = (Control) evt.getSource();
    String key = control.getKey();
    // Clicks from any other control that reaches this handler are ignored.
    switch (key) {
      case KEY_IMGINCOM:
        this.openBill("hers_intratransferbill", ResManager.loadKDString("新增公司内调动单", "TransferQuickPlugin_0", "hr-hers-formplugin"));
        break;
      case KEY_IMGCROCOM:
        this.openBill("hers_crosstransferbill", ResManager.loadKDString("新增跨公司调出单", "TransferQuickPlugin_1", "hr-hers-formplugin"));
        break;
      default:
        break;
    }
  }

  /**
   * 打开单据
   */
  private void openBill(String openPage, String caption) {
    // Only the form id, show type and caption are set here. No primary key is given.
    BillShowParameter showParameter = new BillShowParameter();
    showParameter.setFormId(openPage);
    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
    showParameter.setCaption(caption);
    this.getView().showForm(showParameter);
  }
}

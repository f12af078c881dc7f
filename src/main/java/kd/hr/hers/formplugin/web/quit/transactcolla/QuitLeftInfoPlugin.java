/*
 * Fills the left info page from the datatransfer map using the shared initialisation, then hides
 * sections based on flags in the same map. The compensation and agreement sections are hidden when
 * their flags are false, and the date or the application description is hidden depending on
 * applytype.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.quit.QuitTransactCollaHelper;

/**
 * 左侧信息插件
 */
public class QuitLeftInfoPlugin extends HRDynamicFormBasePlugin {

  private static final String FLEX_COMPENSATION = "compensationflex";
  private static final String FLEX_PROTOCOL_DES = "protocoldesflex";
  private static final String FLEX_AGENCT_DES = "agencydescflex";
  private static final String FLEX_DATE = "dateflex";

  @Override
  public void beforeBindData(EventObject e) {
    super.beforeBindData(e);
    Map<String, Object> quitInfoMap = (Map<String, Object>) this.getView().getFormShowParameter()
        .getCustomParam("datatransfer");

    //公用初始化
    QuitTransactCollaHelper.pageDataInit(quitInfoMap, this.getModel(), this.getView());
  }

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);

    Map<String, Object> quitInfoMap = (Map<String, Object>) this.getView().getFormShowParameter()
        .getCustomParam("datatransfer");

    //经济补偿信息
    Boolean isCompensation = (Boolean) quitInfoMap.get("iscompensation");
    // Both flags are unboxed directly, so the map must carry iscompensation and isprotocol as
    // Boolean values.
    if (!isCompensation) {
      this.getView().setVisible(Boolean.FALSE, new String[] { FLEX_COMPENSATION });
    }
    //协议信息
    Boolean isProtocolDes = (Boolean) quitInfoMap.get("isprotocol");
    if (!isProtocolDes) {
      this.getView().setVisible(Boolean.FALSE, new String[] { FLEX_PROTOCOL_DES });
    }
    //申请类型
    String applyType = (String) quitInfoMap.get("applytype");
    if (null != applyType) {
      // Type 2 keeps every section, type 3 hides the quit date, and any other non-null type hides
      // the application description; a null type hides nothing.
      switch (applyType) {
        case "2":
          break;
        case "3":
          //隐藏离职日期
          this.getView().setVisible(Boolean.FALSE, new String[] { FLEX_DATE });
          break;
        default:
          //隐藏申请说明
          this.getView().setVisible(Boolean.FALSE, new String[] { FLEX_AGENCT_DES });
          break;
      }
    }
  }
}

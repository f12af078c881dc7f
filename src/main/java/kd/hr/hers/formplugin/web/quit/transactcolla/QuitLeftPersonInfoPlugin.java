/*
 * Fills the quit person info page by passing the datatransfer map from its show parameters to the
 * shared page initialisation, adding no other behaviour.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.EventObject;
import java.util.Map;

import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.quit.QuitTransactCollaHelper;

/**
 * 离职人员信息页面
 */
public class QuitLeftPersonInfoPlugin extends HRDynamicFormBasePlugin {

  @Override
  public void beforeBindData(EventObject e) {
    super.beforeBindData(e);
    Map<String, Object> personInfoMap = (Map<String, Object>) this.getView().getFormShowParameter()
        .getCustomParam("datatransfer");

    //基础信息
    QuitTransactCollaHelper.pageDataInit(personInfoMap, this.getModel(), this.getView());
  }
}

/*
 * Changes the administrative department that is assigned after someone quits, for one or several
 * quit files. When the form opens, the custom parameters id or idlist are read: for a single file
 * the old department, its start date and the quit effective date are filled in, and for several
 * files those fields are hidden. propertyChanged rejects a new department equal to the old one and
 * an operate date earlier than the effective date. The save button calls saveChg. For a single
 * file, saveChg runs quitChgAdminExecute inside a transaction. For several files, it passes the
 * data to the hers_chgorgconfirm modal form and closes this form.
 */
package kd.hr.hers.formplugin.web.quit.file;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.quit.ChgOrgHelper;

/**
 * @Description 离职后管理部门变更
 */
public class QuitChgAdminOrgPlugin extends HRDynamicFormBasePlugin {
  private static final Log logger = LogFactory.getLog(QuitChgAdminOrgPlugin.class);
  /**
   * Field keys of the form model. The old-department, old start date and effect date fields are
   * filled by setFieldInfo and hidden when several files are edited.
   */
  private static final String OLD_ORGANIZATION = "oldorg";

  private static final String AFFILIATE_ADMIN_ORGANIZATION = "affiliateadminorg";
  /**
   * 操作日期
   */
  private static final String OPERATE_DATE = "operatedate";
  /**
   * 原离职后管理部门开始日期
   */
  private static final String OLD_ORGANIZATION_START_DATE = "oldorgstartdate";
  /**
   * 生效日期
   */
  private static final String EFFECT_DATE = "effectdate";

  /**
   * Key of the save button, which is registered in registerListener and matched in click.
   */
  private static final String BUTTON_SAVE = "btnsave";

  @Override
  public void beforeBindData(EventObject e){
    super.beforeBindData(e);
    setInitData();
  }

  @Override
  public void propertyChanged(PropertyChangedArgs e) {
    IFormView view = this.getView();
    IDataModel model = this.getModel();
    switch (e.getProperty().getName()) {
      case AFFILIATE_ADMIN_ORGANIZATION:
        // Compares the two departments by id only when both fields hold a value. A match shows an
        // error and clears the new department, so saveChg will then refuse to save.
        if (model.getValue(OLD_ORGANIZATION) != null && model.getValue(AFFILIATE_ADMIN_ORGANIZATION) != null) {
          DynamicObject oldOrg = (DynamicObject) model.getValue(OLD_ORGANIZATION);
          DynamicObject affilOrg = (DynamicObject) model.getValue(AFFILIATE_ADMIN_ORGANIZATION);
          if (oldOrg.getLong("id") == affilOrg.getLong("id")) {
            view.showErrorNotification(ResManager.loadKDString("离职后管理部门与原离职后管理部门相同，不执行变更操作！", "QuitChgAdminOrgPlugin_0", "hr-hers-formplugin"));
            model.setValue(AFFILIATE_ADMIN_ORGANIZATION, null);
          }
        }
        break;
      case OPERATE_DATE:
        // The check runs only when the operate date changes and the effect date is set. In
        // multi-file mode the effect date is never filled, so any operate date is accepted. For
        // example, an operate date one day before the effect date gives a negative compareTo,
        // which shows the error and clears the field.
        if (model.getValue(OPERATE_DATE) != null && model.getValue(EFFECT_DATE) != null) {
          Date operateDate = (Date) model.getValue(OPERATE_DATE);
          Date effectDate = (Date) model.getValue(EFFECT_DATE);
          if (operateDate.compareTo(effectDate) < 0) {
            view.showErrorNotification(ResManager.loadKDString("生效日期早于离职生效日期，不执行变更操作！", "QuitChgAdminOrgPlugin_1", "hr-hers-formplugin"));
            model.setValue(OPERATE_DATE, null);
          }
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    this.addClickListeners(BUTTON_SAVE);
  }

  @Override
  public void click(EventObject evt) {
    Control sControl = (Control) evt.getSource();
    String btnKey = sControl.getKey();
    if(BUTTON_SAVE.equals(btnKey)) {
      this.saveChg();
    }
  }

  @Override
  public void closedCallBack(ClosedCallBackEvent e) {
    String actionId = e.getActionId();
    IFormView view = this.getView();
    // When the confirmation form opened with this callback id closes, this form is closed as well.
    if ("hers_chgorgconfirm".equals(actionId)) {
      view.close();
    }
  }

  private void saveChg() {
    IDataModel model = this.getModel();
    IFormView view = this.getView();

    // 获取操作日期
    Date operateDate = (Date) model.getValue(OPERATE_DATE);

    // 离职后管理部门
    DynamicObject chgOrgDy = (DynamicObject) model.getValue(AFFILIATE_ADMIN_ORGANIZATION);
    if (chgOrgDy == null) {
      view.showErrorNotification(ResManager.loadKDString("请选择离职后管理部门！", "QuitChgAdminOrgPlugin_4", "hr-hers-formplugin"));
      return;
    }
    long chgOrgDyId = chgOrgDy.getLong("id");

    // 从表单自定义参数中获取离职档案id
    Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
    // A single id takes priority over idlist. If neither parameter is present, clicking save does
    // nothing.
    if (customParams.get("id") != null) {
      Long quitFileId = HRJSONUtils.getLongValOfCustomParam(customParams.get("id"));
      this.quitChgAdminExecute(operateDate, chgOrgDyId, quitFileId);
    } else if (customParams.get("idlist") != null) {
      JSONArray idJson = (JSONArray) view.getFormShowParameter().getCustomParam("idlist");
      List<Long> idList = JSONObject.parseArray(idJson.toJSONString(), Long.class);
      // A one-element idlist follows the same path as a single id.
      if (idList.size() == 1) {
        // 只有一条数据
        Long quitFileId = idList.get(0);
        this.quitChgAdminExecute(operateDate, chgOrgDyId, quitFileId);
      } else {
        // The file ids, the chosen department id and the formatted operate date are passed to the
        // modal confirmation form on the parent view. sendFormAction pushes the parent's pending
        // commands before this form closes.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setCustomParam("idlist", idList);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hers_chgorgconfirm");
        formShowParameter.setCustomParam("affiliateadminorg", chgOrgDyId);
        formShowParameter.setCustomParam(OPERATE_DATE, HRDateTimeUtils.format(operateDate));
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_chgorgconfirm"));
        view.getParentView().showForm(formShowParameter);
        view.sendFormAction(view.getParentView());
        view.close();
      }
    }
  }

  /**
   * 离职后管理部门变更执行
   */
  private void quitChgAdminExecute(Date operateDate, long chgOrgDyId, Long quitFileId) {
    // The helper methods take lists, so the single file id is wrapped in a one-element list.
    List<Long> idList = new ArrayList<>();
    idList.add(quitFileId);

    List<Map<String, Object>> fileData = ChgOrgHelper.getInstance().getQuitFileById(idList);
    // If this check result is empty, nothing is saved, no message is shown and the form stays
    // open.
    Map<String, List<Map<String, Object>>> checkChgInfo = ChgOrgHelper.getInstance().getCheckChgInfo(fileData, chgOrgDyId, operateDate);
    // The save runs in a required transaction. Any exception marks it for rollback, and the
    // finally block always closes the handle.
    TXHandle txHandle = TX.required();
    try {
      IFormView view = this.getView();
      if (checkChgInfo.size() != 0) {
        Date nowDate = new Date();
        Map<String, Object> chgData = new HashMap<>();
        chgData.put(AFFILIATE_ADMIN_ORGANIZATION, chgOrgDyId);
        chgData.put(OPERATE_DATE, operateDate);

        // 比较操作日期和当前日期，判断是否立即生效
        if (HRDateTimeUtils.dayAfter(operateDate, nowDate)) {
          ChgOrgHelper.getInstance().saveWithQuitFile(checkChgInfo, chgData);
        } else {
          ChgOrgHelper.getInstance().saveAndEffectWithQuitFile(checkChgInfo, chgData);
        }
        view.getParentView().showSuccessNotification(ResManager.loadKDString("变更离职后管理部门成功！", "QuitChgAdminOrgPlugin_2", "hr-hers-formplugin"));

        // The parent list is refreshed and its actions are sent before this form closes, so the
        // new department is shown.
        this.getView().getParentView().invokeOperation("refresh");
        view.sendFormAction(view.getParentView());
        view.close();
      }
    } catch (Exception e) {
      txHandle.markRollback();
      logger.error(e);
      // The localized failure text has the exception message appended, and this form stays open so
      // the user can retry.
      this.getView().showErrorNotification(ResManager.loadKDString("变更离职后管理部门失败, 请稍后再试！", "QuitChgAdminOrgPlugin_3", "hr-hers-formplugin") + e.getMessage());
      this.getView().sendFormAction(this.getView().getParentView());
    } finally {
      txHandle.close();
    }
  }


  /**
   *  初始化设置 原离职后管理部门、原离职后管理部门开始日期 等字段
   */
  private void setInitData() {
    IFormView view = this.getView();
    this.getModel();
    Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
    // Follows the same id-then-idlist branching as saveChg, so the fields filled here match the
    // path that saving will take.
    if (customParams.get("id") != null) {
      Long quitFileId = HRJSONUtils.getLongValOfCustomParam(customParams.get("id"));
      List<Long> quitIdList = new ArrayList<>();
      quitIdList.add(quitFileId);
      List<Map<String, Object>> empInfo = ChgOrgHelper.getInstance().getQuitFileById(quitIdList);
      if (empInfo.size() != 0) {
        this.setFieldInfo(empInfo);
      }
    } else if (customParams.get("idlist") != null) {
      JSONArray idJson = (JSONArray) view.getFormShowParameter().getCustomParam("idlist");
      List<Long> idList = JSONObject.parseArray(idJson.toJSONString(), Long.class);
      if (idList.size() == 1) {
        // 单条数据
        List<Map<String, Object>> empInfo = ChgOrgHelper.getInstance().getQuitFileById(idList);
        if (empInfo.size() != 0) {
          this.setFieldInfo(empInfo);
        }
      } else {
        // 多条数据，隐藏原部门相关字段
        view.setVisible(Boolean.FALSE, new String[]{OLD_ORGANIZATION, OLD_ORGANIZATION_START_DATE, EFFECT_DATE});
      }
    }
  }

  private void setFieldInfo(List<Map<String, Object>> empInfo) {
    IDataModel model = this.getModel();
    // The employee and the effect date are taken only from the first returned quit file record.
    Long employeeId = HRJSONUtils.getLongValOfCustomParam(empInfo.get(0).get("employee"));
    HRBaseServiceHelper aftAdminHelper = new HRBaseServiceHelper("hers_aftadminorghis");
    QFilter empFilter = new QFilter("employee", "=", employeeId);
    // Looks up the employee's record in hers_aftadminorghis whose datastatus is "1".
    QFilter effectFilter = new QFilter("datastatus", "=", "1");
    DynamicObject effectHisDy = aftAdminHelper.queryOriginalOne("bsed,affiliateadminorg.id",
            new QFilter[]{empFilter, effectFilter});

    // If no history record is found, the old department and its start date are set to null and
    // left empty.
    Date startDate = effectHisDy != null ? effectHisDy.getDate("bsed") : null;
    Date effectDate = (Date) empInfo.get(0).get(EFFECT_DATE);
    Long adminOrg = effectHisDy != null ? effectHisDy.getLong("affiliateadminorg.id") : null;

    model.setValue(OLD_ORGANIZATION, adminOrg);
    model.setValue(OLD_ORGANIZATION_START_DATE, startDate);
    model.setValue(EFFECT_DATE, effectDate);
  }
}

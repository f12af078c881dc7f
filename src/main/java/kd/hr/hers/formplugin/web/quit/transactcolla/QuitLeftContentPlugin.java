/*
 * Builds the left part of the quit agreement form. Before binding, the bill-info and quit-info
 * forms are embedded into their flex containers and, when a data entity exists, the person-info
 * panel is shown in personinfoflex. After binding, the person section is hidden unless applytype
 * is 1, first-row reason values are copied to display fields, and the linked apply bill's
 * attachments are bound to applyattachmentpanel.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.quit.QuitTransactCollaHelper;
import kd.hr.hers.common.transfer.util.HERSQuitCommonUtil;

/**
 * 离职协议左侧部分内容插件
 */
public class QuitLeftContentPlugin extends HRDynamicFormBasePlugin {

  private static final String FLEX_QUIT_PERSON_INFO = "quitpersoninfoflex";

  @Override
  public void beforeBindData(EventObject e) {
    super.beforeBindData(e);
    this.embedAllLeftFormView();
  }

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);

    IDataModel model = this.getModel();

    //申请类型不为1时隐藏离职人员信息，否则填充离职原因等展示字段
    String applyType = (String) this.getModel().getValue("applytype");
    if (!HRStringUtils.equals(applyType, "1")) {
      this.getView().setVisible(Boolean.FALSE, new String[] { FLEX_QUIT_PERSON_INFO });
    } else {
      // Row index 0 reads the first row of each reason field, so only that row's values appear in
      // the view fields.
      model.setValue("quitreasonview", model.getValue("quitreason", 0));
      model.setValue("quitdirectionview", model.getValue("quitdirection", 0));
      model.setValue("quitreasondescview", model.getValue("quitreasondesc", 0));
    }
    // 附件信息
    // 按离职申请单的id<单据业务实体主键>，查询附件服务返回的附件列表
    Long pkId = (Long) model.getValue("apply");
    String quitType = (String) model.getValue("applytype");
    // The attachments belong to the apply bill view form, so they are looked up under that form id
    // with the apply bill id rather than under this form.
    String attachPageId = "hers_quitapplybill_view";
    AttachmentPanel attachmentPanel = getView().getControl("applyattachmentpanel");
    List<Map<String, Object>> attachs = AttachmentServiceHelper.getAttachments(attachPageId, pkId,
        "attachmentpanel");
    attachmentPanel.bindData(attachs);
  }

  /**
   * 初始化填充左侧表单(UI层)
   */
  private void embedAllLeftFormView() {
    DynamicObject dataEntity = this.getModel().getDataEntity();
    //单据信息填充
    QuitTransactCollaHelper.embedFormView(dataEntity, "quitbillinfoflex", "hers_quitbillinfo", this.getView());
    //离职信息填充
    QuitTransactCollaHelper.embedFormView(dataEntity, "quitinfoflex", "hers_quitinfo", this.getView());
    //离职人员信息填充
    if (null != dataEntity) {
      long personid = dataEntity.getLong("person.id");
      long departmentid = dataEntity.getLong("expectdep.id");
      long companyid = dataEntity.getLong("bcompany.id");
      long leaderid = dataEntity.getLong("leader.id"); //上级
      String positionname ="";
      // The job name is used only when the position name is null; an empty position name is still
      // taken.
      if(dataEntity.getString("expectpos.name")==null) {
    	  positionname=dataEntity.getString("expectjob.name"); //没有岗位时取职位名称
      }else {
    	  positionname = dataEntity.getString("expectpos.name"); //优先取岗位名称
      }
      
      
      FormShowParameter formShowParameter = HERSQuitCommonUtil
          .getShowQuitPersonIfoPanelParameter(personid, departmentid, companyid,positionname,leaderid);
      formShowParameter = HERSQuitCommonUtil.getShowQuitPersonIfoPanelParameter(dataEntity);
      // Targets the personinfoflex container so the panel opens inside this form.
      formShowParameter.getOpenStyle().setTargetKey("personinfoflex");
      this.getView().showForm(formShowParameter);
    }
  }
}

/*
 * Controls the signing state of a quit agreement form. Clicks on submit or change update the model
 * and which buttons and fields are shown, and after binding or any successful operation the view
 * is rebuilt from the stored collastatus. When data is bound, the linked quit transaction bill's
 * quitstatus is checked first; for statuses 1, 3, 4, 5 and 6 every editable part is locked and the
 * agreement-status layout is skipped. A successful submit sends a finish message only when no
 * agreement of the same transaction is left at status 1.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.quit.QuitMsgHelper;

/**
 * 离职协议状态控制插件
 */
public class QuitCollaStatusControlPlugin extends HRDynamicFormBasePlugin {

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    // Both keys route to beforeClick, where the switch on the control key must list them to act on
    // the click.
    this.addClickListeners(new String[] { "submit" });
    this.addClickListeners(new String[] { "change" });
  }

  @Override
  public void beforeClick(BeforeClickEvent evt) {
    super.beforeClick(evt);
    Control control = (Control) evt.getSource();
    // Elapsed days are recomputed on every click of either button when a start date is set, so the
    // stored duration reflects the last click.
    Date startDate = (Date) this.getModel().getValue("startdate");
    //- 截止时间：当前时间
    Date now = HRDateTimeUtils.truncateDate(new Date());
    // 从开始日期到当前日期经过的天数
    if (startDate != null) {
      // The millisecond difference is divided by 86,400,000 and the int cast drops any fraction: a
      // start date three days before the truncated current date gives 259,200,000 / 86,400,000 =
      // 3, while a gap of 2.5 days gives 2.
      int duration = (int) ((now.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24));
      this.getModel().setValue("duration", duration);
    }
    switch (control.getKey()) {
      // 提交按钮的单击事件
      case "submit":
        // This is written during beforeClick, so status 2 is already in the model when
        // afterDoOperation later reads collastatus to lay out the view and decide whether to send
        // the message.
        getModel().setValue("collastatus", 2);// 已签署
        break;
      case "change":
        // Reopens a signed agreement for editing with the same layout as the unsigned branch of
        // changeViewBasedOnCollaStatus, but collastatus itself stays 2 until the next submit.
        IFormView formView = this.getView();
        formView.setVisible(Boolean.FALSE, new String[] { "change" });
        formView.setVisible(Boolean.TRUE, new String[] { "submit" });
        formView.setEnable(Boolean.TRUE, new String[] { "collacomment" });
        formView.setEnable(Boolean.TRUE, new String[] { "comment" });
        formView.setEnable(Boolean.TRUE, new String[] { "attachmentpanel" });
        break;
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
    super.afterDoOperation(afterDoOperationEventArgs);

    OperationResult result = afterDoOperationEventArgs.getOperationResult();
    String operateKey = afterDoOperationEventArgs.getOperateKey();
    //保存或提交成功后改变视图
    if (result.isSuccess()) {
      // This runs on every successful operation, not only submit, so saves also re-derive the
      // buttons and field states from the current collastatus.
      changeViewBasedOnCollaStatus();
    }
    //提交成功后发送事务处理完成提醒消息
    if (operateKey.contains("submit") && result.isSuccess()) {
      sendCollaFinishMsg();
    }

  }

  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);

    //根据离职申请状态调整视图
    Boolean isEditable = changeViewBasedOnQuitStatus();
    //根据协议状态调整视图
    if (isEditable) {
      // Skipped when the quit bill locked the view; otherwise the signed/unsigned layout would
      // re-show buttons and re-enable fields that changeViewBasedOnQuitStatus just hid.
      changeViewBasedOnCollaStatus();
    }

  }

  private void sendCollaFinishMsg() {
    String collaStatus = (String) this.getModel().getValue("collastatus");
    // Only a signed agreement (status 2) can trigger the message.
    if (collaStatus.equals("2")) {
      //该事务下仍有协议状态为1的离职协议时不发提醒
      Long quitTransBillId = (Long) this.getModel().getValue("quittransactentry");
      QFilter idFilter = new QFilter("quittransactentry", "=", quitTransBillId);
      QFilter collaStatusFilter = new QFilter("collastatus", "=", "1");
      // Looks for any agreement record under the same quit transaction that is still at status 1;
      // the message goes out only when none is left.
      boolean exists = new HRBaseServiceHelper("hers_quitcolla")
          .isExists(new QFilter[] { idFilter, collaStatusFilter });
      if (!exists) {
        DynamicObject dataEntity = getModel().getDataEntity();
        QuitMsgHelper.getInstance().sendTransacFinishMsg(new DynamicObject[] { dataEntity });
      }
    }
  }

  /**修改视图(视图调整为不可编辑状态)
   *
   * @return 是否可编辑
   */
  private Boolean changeViewBasedOnQuitStatus() {
    Boolean isEditable = true;
    IFormView formView = this.getView();
    //离职申请的单据状态
    Long quitTransactEntryId = this.getModel().getDataEntity().getLong("quittransactentry");

    // With no linked transaction bill (null or 0), the form stays editable and no query is made.
    if (null == quitTransactEntryId || quitTransactEntryId == 0) {
      return isEditable;
    }

    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quittransactionbill");
    QFilter qFilter = new QFilter("id", "=", quitTransactEntryId);
    DynamicObject quitTransactDynamicObject = hrBaseServiceHelper.queryOne("id, quitstatus",
        new QFilter[] { qFilter });

    if (null == quitTransactDynamicObject) {
      return isEditable;
    }

    String quitStatus = quitTransactDynamicObject.getString("quitstatus");
    // Statuses 1, 3, 4, 5 and 6 lock the form; any other value, such as 2, leaves the current
    // visibility untouched and returns true.
    switch (quitStatus) {
      //以下离职状态不可编辑
      case "1":
      case "3":
      case "4":
      case "5":
      case "6":
        formView.setVisible(Boolean.FALSE, new String[] { "change" });
        formView.setVisible(Boolean.FALSE, new String[] { "submit" });
        formView.setEnable(Boolean.FALSE, new String[] { "collacomment" });
        formView.setEnable(Boolean.FALSE, new String[] { "comment" });
        formView.setEnable(Boolean.FALSE, new String[] { "attachmentpanel" });
        isEditable = false;
        break;
      default:
    }

    return isEditable;
  }

  /**
   * 根据单据状态的枚举值转换成对应的页面展示
   */
  private void changeViewBasedOnCollaStatus() {
    // 取到当前页面
    IFormView formView = this.getView();
    String billStatus = (String) this.getModel().getValue("collastatus");
    // Any value other than 2, including 1, falls into the default branch and shows the unsigned,
    // editable layout.
    switch (billStatus) {
      // 已签署 只显示更改按钮，其他字段设为不可编辑
      case "2":
        formView.setVisible(Boolean.TRUE, new String[] { "change" });
        formView.setVisible(Boolean.FALSE, new String[] { "submit" });
        formView.setEnable(Boolean.FALSE, new String[] { "collacomment" });
        formView.setEnable(Boolean.FALSE, new String[] { "comment" });
        formView.setEnable(Boolean.FALSE, new String[] { "attachmentpanel" });
        break;
      // 未签署时，显示提交按钮，其他字段可编辑
      default:
        formView.setVisible(Boolean.FALSE, new String[] { "change" });
        formView.setVisible(Boolean.TRUE, new String[] { "submit" });
        formView.setEnable(Boolean.TRUE, new String[] { "collacomment" });
        formView.setEnable(Boolean.TRUE, new String[] { "comment" });
        formView.setEnable(Boolean.TRUE, new String[] { "attachmentpanel" });
        break;
    }
  }
}

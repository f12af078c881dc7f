/*
 * Backs the mobile contact edit form. A new form loads the contact record whose id the parent home
 * page cached. Saving or submitting from that home page sets person from PersonInitHelper, and for
 * a new bill the model is passed to the transaction helper's addNewData. After a successful save
 * or submit the page moves on to hers_mobmyfilehome.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hbp.common.util.HRShowPageUtils;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.file.factory.ERFileChangeBillFactory;
import kd.hr.hers.business.file.helper.ERFileTransactionHelper;
import kd.hr.hers.business.file.helper.HERSPageHelper;

/**
 * @Description:基本信息的联系信息编辑页面
 */
public class MobileContactEditPlugin  extends AbstractMobFormPlugin {

    /**
     * @desc: 新增时带出联系信息
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The contact home page that opened this form stores the id of the current contact
        // version in its own page cache. Without it, the new form stays blank.
        PageCache pageCache = new PageCache(this.getView().getParentView().getPageId());
        String contactId = pageCache.get("contactid");
        if (contactId == null) {
            return;
        }
        BillModel model = (BillModel) this.getView().getService(IDataModel.class);
        // load replaces the blank new data with the stored record of that id, so editing starts
        // from the current values.
        model.load(Long.valueOf(contactId));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        ERFileTransactionHelper transactionHelper = ERFileChangeBillFactory.getERFileTransactionHelper();
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        IFormView view = getView();
        IFormView parentView = getView().getParentView();
        // Operations other than save and submit pass through unchanged.
        switch (operateKey) {
            case "save":
            case "submit":
                // Only saves started from the contact home page take the person, the signed-in
                // user's, whose file home that page belongs to.
                if( "hers_mobcontacthome".equals(parentView.getEntityId())) {
                    // 通过基本信息首页进入的弹窗，需要为单据的人员基本信息页面
                    this.getModel().setValue("person", PersonInitHelper.initPersonId());
                    // The extended form key names the entity that addNewData receives.
                    String entityName = HERSPageHelper.getExtendFormKey(getView());
                    if (OperationStatus.ADDNEW == view.getFormShowParameter().getStatus()) {
                        // 新增单据无需更新联系信息
                        transactionHelper.addNewData(getModel(), entityName);
                    }
                }
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        switch (key) {
            case "save":
            case "submit":
                // A failed operation leaves the user on this form.
                if( operationResult.isSuccess()) {
                    String entityName = HERSPageHelper.getExtendFormKey(getView());
                    saveSkipPage();
                }
                break;
        }
    }

    /**
     * Opens hers_mobmyfilehome through HRShowPageUtils, with formType passed as the literal 5.
     */
    private void saveSkipPage() {
        Map<String, Object> paramMap = new HashMap<>(4);
        paramMap.put("formId", "hers_mobmyfilehome");
        paramMap.put("formType", "5");
        HRShowPageUtils.showPage(paramMap, this);
    }
}

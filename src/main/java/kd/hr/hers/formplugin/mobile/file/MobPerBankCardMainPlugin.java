/*
 * Shows a person's bank card summary card on mobile. After binding, it adds the latest effective
 * history cards to the bank card entries on the person's unsubmitted change bill whose
 * operateclassify is "0". It then shows that total or the empty placeholder and records "0" (has
 * content) or "1" (empty) in the page cache. Clicking the card panel opens the floating detail
 * form only when that flag is "0". The add button opens the floating bank card list form unless
 * the audit status is "B".
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * @Description: 银行卡主页面
 */
public class MobPerBankCardMainPlugin extends AbstractMobFormPlugin {

    private static final String LBL_NUM = "lblnum";
    private static final String FLEX_CONTENT = "flexcontent";
    private static final String FLEX_NOTHING = "flexnothing";
    private static final String FLEX_BANKCARD = "flexbankcard";
    private static final String BTN_ADD = "btn_add";
    /**
     * Page cache key written in afterBindData and read in click; it holds "0" when there are cards
     * and "1" when there are none.
     */
    private static final String ISCONTENT_EMPTY = "isempty";
    private static final String IMG_MORE = "imgmore";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The summary page is always put into view status, whatever status it was opened with.
        getView().setStatus(OperationStatus.VIEW);
        Long personId =
            HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        DynamicObject[] bankCarObjs = this.getBankCarInfo(personId);
        // 获取异动单的银行卡信息
        DynamicObject[] entryBankCarInfo = this.getEntryBankCarInfo(personId);
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // For example, two history cards plus one pending entry give 3 in the count label and show
        // the content panel.
        int num = bankCarObjs.length + entryBankCarInfo.length;
        // 设置有数据还是无数据的画面
        if (num != 0) {
            Label lblNum = (Label)getView().getControl(LBL_NUM);
            lblNum.setText(String.valueOf(num));
            getView().setVisible(Boolean.TRUE, new String[] {FLEX_CONTENT});
            getView().setVisible(Boolean.FALSE, new String[] {FLEX_NOTHING});
            getView().setVisible(Boolean.TRUE, new String[] {IMG_MORE});
            pageCache.put(ISCONTENT_EMPTY, "0");
        } else {
            getView().setVisible(Boolean.FALSE, new String[] {FLEX_CONTENT});
            getView().setVisible(Boolean.TRUE, new String[] {FLEX_NOTHING});
            getView().setVisible(Boolean.FALSE, new String[] {IMG_MORE});
            pageCache.put(ISCONTENT_EMPTY, "1");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] {FLEX_BANKCARD, BTN_ADD});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // If the flag was never written, the value does not equal "0", so a card click opens
        // nothing.
        String isEmpty = pageCache.get(ISCONTENT_EMPTY, String.class);
        Long personId =
            HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        String auditStatus = (String)this.getView().getFormShowParameter().getCustomParam("auditstatus");
        Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");
        // Keys are matched with contains, so any clicked control whose key includes these texts
        // takes the branch.
        if (key.contains(FLEX_BANKCARD)) {
            if (HRStringUtils.equals(isEmpty, "0")) {
                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.setFormId("hers_mobperbankcardshow");
                showParameter.setCustomParam("person", personId);
                showParameter.setCustomParam("entitymap", mobCnfMap);
                // The audit status is forwarded only to the detail form; the list form opened by
                // the add button does not receive it.
                showParameter.setCustomParam("auditstatus", auditStatus);
                this.getView().showForm(showParameter);
            }
        } else if (key.contains(BTN_ADD)) { // 点击新增时，首先判断档案变更是否在审核中，审核中则不允许操作
            // 1.检验审核状态
            if (HRStringUtils.equals(auditStatus, "B")) {
                getView().showErrorNotification(
                    ResManager.loadKDString("当前档案变更审核中，暂无法编辑", "MobPerBankCardMainPlugin_0", "hr-hers-formplugin", new Object[0]));
                return;
            }
            // 2.跳转银行卡列表页
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setFormId("hers_mobperbankcardlist_mob");
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 获取个人的最新的银行卡信息
     */
    private DynamicObject[] getBankCarInfo(Long personId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_perbankcardhis");
        // Only ids are selected because the result is used just for counting the latest effective
        // history records.
        List<Long> idList = MobPersonFileServiceHelper.queryLatestEntityIds(personId, "hers_perbankcardhis");
        QFilter idFilter = new QFilter("id", "in", idList);
        String selectFields = "id";
        QFilter[] filters = {idFilter};
        return serviceHelper.query(selectFields, filters);
    }

    /**
     * 获取异动单上银行卡的信息
     */
    private DynamicObject[] getEntryBankCarInfo(Long personId) {
        // Entries count only when they belong to the person's unsubmitted change bill and have
        // operateclassify "0".
        Long billNo = MobPersonFileServiceHelper.queryNotSubmitChangeBillId(personId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_bankcardentry");
        QFilter idFilter = new QFilter("billno", "=", billNo);
        QFilter dataFilter = new QFilter("operateclassify", "=", "0");
        QFilter[] filters = {idFilter, dataFilter};
        return serviceHelper.query("id", filters);
    }
}

/*
 * Shows a person's bank card details on mobile as up to two embedded lists. Before binding, it
 * always embeds the list of latest effective history cards in 'flexcardlist'. When the
 * configuration's 'isentitycheck' is true, it also embeds the change bill's bank card entries in
 * 'flexcardentrylist'. Both lists receive the person id, configuration map and audit status; the
 * history list also receives the pending record ids as strings. After binding the add panel is
 * hidden for audit status "B", and the add button opens the floating bank card list form.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * @Description: 银行卡详情页面
 */
public class MobPerBankCardShowPlugin extends AbstractMobFormPlugin {

    /**
     * Container where the history list is embedded.
     */
    private static final String FLEX_CARLIST = "flexcardlist";
    /**
     * Container where the change bill entry list is embedded, filled only when 'isentitycheck' is
     * true.
     */
    private static final String FLEX_CARDENTRYLIST = "flexcardentrylist";
    private static final String BTN_ADD = "btn_add";
    private static final String FLEX_PANELADD = "flexpaneladd";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        e.getFormShowParameter().setCaption(ResManager.loadKDString("银行卡信息", "MobPerBankCardShowPlugin_0", "hr-hers-formplugin", new Object[0]));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Long personId = HRJSONUtils.getLongValOfCustomParam((this.getView().getFormShowParameter().getCustomParam("person")));
        // 获取配置方案的数据
        Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");
        // The configuration map must be present and hold an 'isentitycheck' Boolean, because the
        // value is unboxed in the if below.
        Boolean isCheck = (Boolean)mobCnfMap.get("isentitycheck");
        String auditStatus = (String)this.getView().getFormShowParameter().getCustomParam("auditstatus");
        // The history list is always shown; the change bill entries are added only when the check
        // flag is set.
        this.showHisEntityList(personId, mobCnfMap, auditStatus);
        if (isCheck) {
            this.showChangeBillEntityList(personId, mobCnfMap, auditStatus);
        }

    }

    /**
     * 展示有效历史记录
     */
    private void showHisEntityList(Long personId, Map<String, Object> mobCnfMap, String auditStatus) {
        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setBillFormId("hers_mobperbankcardlist");
        showParameter.getOpenStyle().setTargetKey(FLEX_CARLIST);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        List<QFilter> qFilters = new ArrayList<>();
        // 取有效历史最新的id
        List<Long> idList = MobPersonFileServiceHelper.queryLatestEntityIds(personId, "hers_perbankcardhis");
        // 取待生效数据的id
        List<Long> scheduleIdList =
            MobPersonFileServiceHelper.queryScheduleEntityIds(personId, "hers_perbankcardhis");
        // 待生效的id集合
        List<String> scheduleIds = new ArrayList<String>();
        // Null ids are skipped and the rest are passed as strings in the "scheduleids" parameter,
        // for example [101L, null] becomes ["101"].
        for (Long id : scheduleIdList) {
            if (id != null) {
                scheduleIds.add(id.toString());
            }
        }
        Boolean isCheck = (Boolean)mobCnfMap.get("isentitycheck");
        // 如果需要联查异动时，修改的的记录id不在列表中展示
        if (isCheck) {
            List<Long> modifyIds = MobPersonFileServiceHelper.queryModifyEntityIds(personId, "hers_perbankcardhis",
                "hers_bankcardentry");
            idList.removeAll(modifyIds);
        }
        // The "in" filter limits the embedded history list to the remaining latest-effective ids.
        QFilter idFilter = new QFilter("id", "in", idList);
        qFilters.add(idFilter);
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
        showParameter.setCustomParam("entitymap", mobCnfMap);
        showParameter.setCustomParam("scheduleids", scheduleIds);
        showParameter.setCustomParam("auditstatus", auditStatus);
        showParameter.setCustomParam("person", personId);
        this.getView().showForm(showParameter);
    }

    /**
     * 展示正在变更的子集列表
     */
    private void showChangeBillEntityList(Long personId, Map<String, Object> mobCnfMap, String auditStatus) {
        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setBillFormId("hers_bankcardentry");
        showParameter.getOpenStyle().setTargetKey(FLEX_CARDENTRYLIST);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        List<QFilter> qFilters = new ArrayList<>();
        // 取当前异动单，获取其变更的子集记录
        Long billNo = MobPersonFileServiceHelper.queryChangeBillNo(personId);
        // Limits the embedded entry list to records on the change bill found for this person.
        QFilter idFilter = new QFilter("billno", "=", billNo);
        qFilters.add(idFilter);
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
        showParameter.setCustomParam("entitymap", mobCnfMap);
        showParameter.setCustomParam("auditstatus", auditStatus);
        showParameter.setCustomParam("person", personId);
        this.getView().showForm(showParameter);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String auditStatus = (String)this.getView().getFormShowParameter().getCustomParam("auditstatus");
        // 如果状态为审核中，则隐藏新增面板
        if (HRStringUtils.equals(auditStatus, "B")) {
            // Hidden only for status "B"; every other status leaves the add panel as the form
            // defines it.
            this.getView().setVisible(false, new String[] {FLEX_PANELADD});
        }
        
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] {BTN_ADD});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // The add button opens the list form without checking or passing the audit status; any
        // other clicked key is ignored.
        switch (key) {
            case BTN_ADD:
                Long personId =
                    HRJSONUtils.getLongValOfCustomParam((this.getView().getFormShowParameter().getCustomParam("person")));
                // 获取配置方案的数据
                Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");
                // 跳转银行卡列表页
                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.setFormId("hers_mobperbankcardlist_mob");
                showParameter.setCustomParam("person", personId);
                showParameter.setCustomParam("entitymap", mobCnfMap);
                this.getView().showForm(showParameter);
                break;
            default:
                break;
        }
    }

}

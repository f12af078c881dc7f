/*
 * Builds the floating identity-document page that the card opens. Before binding, it embeds a
 * mobile list of effective history records into flexcardlist. When entitymap's isentitycheck flag
 * is true, it also embeds a list of the person's change-bill entries into flexcardentrylist. The
 * history list drops any ids that the modify query reports, and it receives the scheduled ids as
 * strings. After binding, audit status "B" hides the add panel. Clicking the add button opens the
 * same middle list page that the card's add button uses.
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

public class MobPerCreShowPlugin extends AbstractMobFormPlugin {

    private static final String FLEX_CARLIST = "flexcardlist";
    private static final String FLEX_CARDENTRYLIST = "flexcardentrylist";
    private static final String BTN_ADD = "btn_add";
    private static final String FLEX_PANELADD = "flexpaneladd";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // 设置标题头
        e.getFormShowParameter().setCaption(ResManager.loadKDString("证件信息", "MobPerCreShowPlugin_0",
                "hr-hers-formplugin", new Object[0]));
    }

    @Override
    public void beforeBindData(EventObject e) {

        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");
        // isentitycheck comes from the entitymap that the card forwarded, and it decides whether
        // the change-entry list appears at all.
        Boolean isCheck = (Boolean)mobCnfMap.get("isentitycheck");
        String auditStatus = this.getView().getFormShowParameter().getCustomParam("auditstatus");

        // 展示历史已生效数据
        this.showHisEntityList(personId, mobCnfMap, auditStatus);

        // 开启变更复审可修改时，才展示变动内容
        if(isCheck) {
            this.showChangeBillEntityList(personId, mobCnfMap, auditStatus);
        }
    }

    /**
     * 展示历史已经生效数据
     * @param personId 人员id
     * @param mobCnfMap 手机端页面配置参数map
     * @param auditStatus 档案审核状态
     */
    private void showHisEntityList(Long personId, Map<String, Object> mobCnfMap, String auditStatus) {
        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setBillFormId("hers_mobpercrelist");// 证件列表编码
        showParameter.getOpenStyle().setTargetKey(FLEX_CARLIST);
        // InContainer loads the list inside the flexcardlist panel of this page rather than
        // opening a new window.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);

        List<QFilter> qFilters = new ArrayList<>();
        // 获取最新证件数据的id
        List<Long> idList = MobPersonFileServiceHelper.queryLatestEntityIds(personId, "hers_percrehis");
        // 预约生效数据的id
        List<Long> scheduleIdList = MobPersonFileServiceHelper.queryScheduleEntityIds(personId, "hers_percrehis");
        // Scheduled ids are turned into strings and nulls are skipped; for example, [101, null,
        // 205] becomes ["101", "205"].
        List<String> scheduleIds = new ArrayList<>();
        for(Long id : scheduleIdList) {
            if(id != null) {
                scheduleIds.add(id.toString());
            }
        }

        // 变更复审可修改——实际历史已生效分录数据
        Boolean isCheck = (Boolean)mobCnfMap.get("isentitycheck");
        if(isCheck) {
            // removeAll changes idList in place: latest [1, 2, 3] minus modified [2] leaves [1, 3]
            // in the filter.
            List<Long> modifyIds = MobPersonFileServiceHelper.queryModifyEntityIds(personId, "hers_percrehis", "hers_percreentry");
            idList.removeAll(modifyIds);
        }

        QFilter idFilter = new QFilter("id", "in", idList);
        qFilters.add(idFilter);
        // Rows are sorted by issue date, newest first, and ties are broken by expiration date,
        // also newest first.
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters,"issuedate desc,expirationdate desc"));
        showParameter.setCustomParam("entitymap", mobCnfMap);
        // The scheduled ids are handed to the embedded list as a custom parameter, and this page
        // does not use them otherwise.
        showParameter.setCustomParam("scheduleids", scheduleIds);
        showParameter.setCustomParam("auditstatus", auditStatus);
        showParameter.setCustomParam("person", personId);
        this.getView().showForm(showParameter);
    }

    /**
     * 展示证件变更单分录内的数据
     * @param personId 人员id
     * @param mobCnfMap 手机端页面配置参数map
     * @param auditStatus 档案审核状态
     */
    private void showChangeBillEntityList(Long personId, Map<String, Object> mobCnfMap, String auditStatus) {
        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setBillFormId("hers_percreentry");// 证件分录中间列表编码
        showParameter.getOpenStyle().setTargetKey(FLEX_CARDENTRYLIST);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);

        List<QFilter> qFilters = new ArrayList<>();
        // 根据人员id，获取人员变更单id
        Long billNo = MobPersonFileServiceHelper.queryChangeBillNo(personId);
        // The entry list is filtered only by bill, with no operateclassify condition like the one
        // in the card's count query.
        QFilter idFilter = new QFilter("billno", "=", billNo);
        qFilters.add(idFilter);
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters,"issuedate desc,expirationdate desc"));
        showParameter.setCustomParam("entitymap", mobCnfMap);
        showParameter.setCustomParam("auditstatus", auditStatus);
        showParameter.setCustomParam("person", personId);
        this.getView().showForm(showParameter);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        String auditStatus = this.getView().getFormShowParameter().getCustomParam("auditstatus");
        // 变更中的人员数据，不允许新增证件
        if(HRStringUtils.equals(auditStatus, "B")) {
            // Status "B" only hides the flexpaneladd panel; the click handler below does no
            // audit-status check of its own.
            this.getView().setVisible(Boolean.FALSE, FLEX_PANELADD);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the add button is registered here, because the embedded lists handle their own row
        // interaction.
        this.addClickListeners(BTN_ADD);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();

        if(key.contains(BTN_ADD)) {
            // 公用参数
            Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
            Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");

            // auditstatus is not forwarded to the middle list, only person and entitymap.
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setFormId("hers_mobpercrelist_mob");// 证件中间列表手机端编码
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            this.getView().showForm(showParameter);
        }
    }
}

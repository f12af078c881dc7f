/*
 * Fills a floating detail form with one or two embedded mobile lists of a person's experience
 * records and offers an add button. beforeBindData reads "person", "entitymap" and "auditstatus"
 * from the custom parameters and always embeds the list of latest stored records. When the map's
 * "isentitycheck" flag is true, it also embeds the entries of the person's change bill and leaves
 * records with pending modifications out of the first list. afterBindData hides the add panel
 * while auditstatus is "B", and click opens the edit form.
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

public class MobEmpProExpShowPlugin extends AbstractMobFormPlugin {
    private static final String FLEX_CARLIST = "flexcardlist";
    private static final String FLEX_CARDENTRYLIST = "flexcardentrylist";
    private static final String BTN_ADD = "btn_add";
    private static final String FLEX_PANELADD = "flexpaneladd";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The caption is set before the form opens, so the floating form shows a localized title.
        e.getFormShowParameter().setCaption(ResManager.loadKDString("项目经历", "MobEmpProExpShowPlugin_0", "hr-hers-formplugin", new Object[0]));
    }

    @Override
    public void beforeBindData(EventObject e) {
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        Map<String, Object> mobCnfMap = (Map)this.getView().getFormShowParameter().getCustomParam("entitymap");
        // The flag is unboxed in the if below, so "entitymap" must be present and carry a Boolean
        // under "isentitycheck".
        Boolean isCheck = (Boolean) mobCnfMap.get("isentitycheck");
        String auditStatus = (String) this.getView().getFormShowParameter().getCustomParam("auditstatus");
        this.showHisEntityList(personId, mobCnfMap, auditStatus);
        if (isCheck){
            this.showChangeBillEntityList(personId,mobCnfMap, auditStatus);
        }
    }

    /**
     * Embeds hers_mobempproexplist into the flexcardlist container, filtered by id to the person's
     * latest stored record ids. Scheduled record ids are passed on as strings under "scheduleids",
     * and null ids are skipped.
     */
    private void showHisEntityList(Long personId ,Map<String, Object> mobCnfMap ,String auditStatus) {
        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setBillFormId("hers_mobempproexplist");
        showParameter.getOpenStyle().setTargetKey(FLEX_CARLIST);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        List<QFilter> qFilters = new ArrayList();
        List<Long> idList = MobPersonFileServiceHelper.queryLatestEntityIds(personId, "hers_empproexphis");
        List<Long> scheduleIdList = MobPersonFileServiceHelper.queryScheduleEntityIds(personId, "hers_empproexphis");
        List<String> scheduleIds = new ArrayList<>();
        for (Long id: scheduleIdList){
            if (id != null){
                scheduleIds.add(id.toString());
            }
        }
        Boolean isCheck = (Boolean) mobCnfMap.get("isentitycheck");
        // With entity checking on, ids modified through hers_projectexpentry are removed. For
        // example, latest ids 1, 2 and 3 with modified id 2 give the filter id in 1 and 3.
        if (isCheck){
            List<Long> modifyIds = MobPersonFileServiceHelper.queryModifyEntityIds(personId, "hers_empproexphis", "hers_projectexpentry");
            idList.removeAll(modifyIds);
        }
        QFilter idFilter = new QFilter("id", "in", idList);
        qFilters.add(idFilter);
        // Rows are sorted by start date descending, and ties by end date descending; the
        // change-bill list uses the same order.
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, "startdate desc,enddate desc"));
        showParameter.setCustomParam("entitymap", mobCnfMap);
        showParameter.setCustomParam("scheduleids", scheduleIds);
        showParameter.setCustomParam("auditstatus", auditStatus);
        showParameter.setCustomParam("person", personId);
        this.getView().showForm(showParameter);
    }

    /**
     * Embeds hers_projectexpentry rows into flexcardentrylist, filtered to the billno the helper
     * returns for the person; no scheduled ids are passed to this list.
     */
    private void showChangeBillEntityList(Long personId ,Map<String, Object> mobCnfMap ,String auditStatus) {
        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setBillFormId("hers_projectexpentry");
        showParameter.getOpenStyle().setTargetKey(FLEX_CARDENTRYLIST);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        List<QFilter> qFilters = new ArrayList();
        Long billNo = MobPersonFileServiceHelper.queryChangeBillNo(personId);
        QFilter idFilter = new QFilter("billno", "=" , billNo);
        qFilters.add(idFilter);
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, "startdate desc,enddate desc"));
        showParameter.setCustomParam("entitymap", mobCnfMap);
        showParameter.setCustomParam("auditstatus", auditStatus);
        showParameter.setCustomParam("person", personId);
        this.getView().showForm(showParameter);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String auditStatus = (String) this.getView().getFormShowParameter().getCustomParam("auditstatus");
        // Hiding the whole add panel for status "B" matches the main card plugin, which refuses to
        // edit for the same value.
        if (HRStringUtils.equals(auditStatus, "B")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{FLEX_PANELADD});
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[]{BTN_ADD});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // The edit form gets only person and entitymap, with no auditstatus and no close callback,
        // so closing it triggers nothing in this plugin.
        if (key.contains(BTN_ADD)) {
            Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
            Map<String, Object> mobCnfMap = (Map)this.getView().getFormShowParameter().getCustomParam("entitymap");
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId("hers_mobempproexplist_mob");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            this.getView().showForm(showParameter);
        }

    }
}

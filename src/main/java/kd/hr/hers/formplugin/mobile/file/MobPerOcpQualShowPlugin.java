/*
 * Mobile page that lists a person's occupational qualification records in two embedded lists.
 * beforeBindData always embeds the history list in flexcardlist. When entitymap's isentitycheck is
 * true, it also embeds the entries of the person's change bill in flexcardentrylist. In that case,
 * history ids tied to the change bill are removed from the first list, so a changed record is
 * shown only among the change-bill entries. afterBindData hides the add panel under audit status
 * "B", and the add button opens the same floating list form that the main card uses.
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

public class MobPerOcpQualShowPlugin extends AbstractMobFormPlugin {
    private static final String FLEX_CARLIST = "flexcardlist";
    private static final String FLEX_CARDENTRYLIST = "flexcardentrylist";
    private static final String BTN_ADD = "btn_add";
    private static final String FLEX_PANELADD = "flexpaneladd";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The caption is set before the form opens, so the floating page shows the localized
        // title.
        e.getFormShowParameter().setCaption(ResManager.loadKDString("职业资格", "MobPerOcpQualShowPlugin_0", "hr-hers-formplugin"));
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        Map<String, Object> mobCnfMap = (Map) this.getView().getFormShowParameter().getCustomParam("entitymap");
        // entitymap must be passed in and must hold isentitycheck, because unboxing a null Boolean
        // in the if below throws NullPointerException.
        Boolean isCheck = (Boolean) mobCnfMap.get("isentitycheck");
        String auditStatus = (String) this.getView().getFormShowParameter().getCustomParam("auditstatus");
        // The history list is always embedded first; the change-bill list is added only when the
        // entity check is on.
        this.showHisEntityList(personId, mobCnfMap, auditStatus);
        if (isCheck) {
            this.showChangeBillEntityList(personId, mobCnfMap, auditStatus);
        }
    }

    /**
     * Embeds the person's history records in flexcardlist. Only the ids returned for
     * hers_perocpqualhis are shown, minus any tied to a change bill, and they are sorted by
     * registratedate and then enddate, both descending. Schedule-marked ids, the audit status and
     * the person id are passed to the list as custom parameters.
     */
    private void showHisEntityList(Long personId, Map<String, Object> mobCnfMap, String auditStatus) {
        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setBillFormId("hers_mobperocpquallist");
        showParameter.getOpenStyle().setTargetKey("flexcardlist");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        List<QFilter> qFilters = new ArrayList();
        List<Long> idList = MobPersonFileServiceHelper.queryLatestEntityIds(personId, "hers_perocpqualhis");
        //筛选日程标记的id集合
        List<Long> scheduleIdList = MobPersonFileServiceHelper.queryScheduleEntityIds(personId, "hers_perocpqualhis");
        // Null ids are skipped and the rest are sent as strings, so the list receives scheduleids
        // as a List of String.
        List<String> scheduleIds = new ArrayList<>();
        for (Long id : scheduleIdList) {
            if (id != null) {
                scheduleIds.add(id.toString());
            }
        }
        Boolean isCheck = (Boolean) mobCnfMap.get("isentitycheck");
        if (isCheck) {
            //获取最新记录关联变更单的变更记录id
            List<Long> modifyIds = MobPersonFileServiceHelper.queryModifyEntityIds(personId, "hers_perocpqualhis", "hers_ocpqualentry");
            //进行去重
            idList.removeAll(modifyIds);
        }
        QFilter idFilter = new QFilter("id", "in", idList);
        qFilters.add(idFilter);
        // Registration date sorts first; end date only breaks ties between records with the same
        // registration date.
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, "registratedate desc,enddate desc"));
        showParameter.setCustomParam("entitymap", mobCnfMap);
        showParameter.setCustomParam("scheduleids", scheduleIds);
        showParameter.setCustomParam("auditstatus", auditStatus);
        showParameter.setCustomParam("person", personId);
        this.getView().showForm(showParameter);
    }

    /**
     * Embeds the entries of hers_ocpqualentry whose billno equals the value returned by
     * queryChangeBillNo, using the same descending sort. Unlike the history list, it receives no
     * scheduleids.
     */
    private void showChangeBillEntityList(Long personId, Map<String, Object> mobCnfMap, String auditStatus) {
        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setBillFormId("hers_ocpqualentry");
        showParameter.getOpenStyle().setTargetKey("flexcardentrylist");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        List<QFilter> qFilters = new ArrayList();
        Long billNo = MobPersonFileServiceHelper.queryChangeBillNo(personId);
        QFilter idFilter = new QFilter("billno", "=", billNo);
        qFilters.add(idFilter);
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, "registratedate desc,enddate desc"));
        showParameter.setCustomParam("entitymap", mobCnfMap);
        showParameter.setCustomParam("auditstatus", auditStatus);
        showParameter.setCustomParam("person", personId);
        this.getView().showForm(showParameter);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String auditStatus = (String) this.getView().getFormShowParameter().getCustomParam("auditstatus");
        //如果档案变更在审核中，则不能新增数据
        if (HRStringUtils.equals(auditStatus, "B")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpaneladd"});
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the add button is wired here; the embedded lists handle their own taps.
        this.addClickListeners(new String[]{"btn_add"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (key.contains("btn_add")) {
            Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
            Map<String, Object> mobCnfMap = (Map) this.getView().getFormShowParameter().getCustomParam("entitymap");
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            // This is the same list form that the main card's add button opens, and it receives
            // the same two parameters.
            showParameter.setFormId("hers_mobperocpquallist_mob");
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            this.getView().showForm(showParameter);
        }
    }
}

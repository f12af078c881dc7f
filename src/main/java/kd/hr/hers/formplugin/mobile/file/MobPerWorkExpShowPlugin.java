/*
 * Shows a person's social work experience on a mobile page as card lists embedded in the page. The
 * person, the entity configuration map (entitymap) and the audit status come in as custom
 * parameters of the page's show parameter. beforeBindData always fills flexcardlist with the
 * latest history records. When the configuration's isentitycheck flag is true, it also fills
 * flexcardentrylist with the rows of the person's change bill. Both lists, and the floating add
 * form opened from btn_add, get the same custom parameter keys so they can read the same context.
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
 * 员工档案-移动--社会工作经历页面显示插件
 */
public class MobPerWorkExpShowPlugin extends AbstractMobFormPlugin {

    /**
     * flexcardlist 社会工作经历历史卡片容器
     */
    private static final String FLEX_CARLIST = "flexcardlist";

    /**
     * flexcardentrylist 社会工作经历变更单卡片容器
     */
    private static final String FLEX_CARDENTRYLIST = "flexcardentrylist";

    /**
     * btn_add 新增按钮
     */
    private static final String BTN_ADD = "btn_add";

    /**
     * flexpaneladd 新增面板
     */
    private static final String FLEX_PANELADD = "flexpaneladd";


    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // The caption is set here, before the form opens, as a localized string looked up by its
        // resource key in the hr-hers-formplugin project.
        super.preOpenForm(e);
        e.getFormShowParameter().setCaption(
            ResManager.loadKDString("社会工作经历","MobPerWorkExpShowPlugin_0",
                "hr-hers-formplugin", new Object[0]));
    }

    /**
     * Needs the entitymap parameter to be present and to carry a Boolean under isentitycheck,
     * because the value is unboxed directly in the if below.
     */
    @Override
    public void beforeBindData(EventObject e) {
        //获取人员id
        Long personId = HRJSONUtils.getLongValOfCustomParam(
                getView().getFormShowParameter().getCustomParam("person"));
        //获取当前表单配置
        Map<String, Object> mobCnfMap = (Map<String, Object>) getView().getFormShowParameter().getCustomParam("entitymap");
        //获取是否需要审核标示
        Boolean isCheck = (Boolean) mobCnfMap.get("isentitycheck");
        //获取流程状态
        String auditStatus = (String) getView().getFormShowParameter().getCustomParam("auditstatus");
        // History is always shown; the change-bill list is added only when review is required, so
        // without review flexcardentrylist stays empty.
        this.showHisEntityList(personId, mobCnfMap, auditStatus);
        if (isCheck) {
            this.showChangeBillEntityList(personId, mobCnfMap, auditStatus);
        }
    }

    /**
     * 显示历史数据列表
     * @param personId 人员id
     * @param mobCnfMap 表单配置
     * @param auditStatus 流程状态
     */
    private void showHisEntityList(Long personId, Map<String, Object> mobCnfMap, String auditStatus) {
        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setBillFormId("hers_mobperworkextlist");
        showParameter.getOpenStyle().setTargetKey(FLEX_CARLIST);
        // InContainer embeds the list inside the container named by the target key instead of
        // opening a separate page.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);

        List<QFilter> qFilters = new ArrayList<>();
        List<Long> idList =  MobPersonFileServiceHelper
                .queryLatestEntityIds(personId, "hers_perworkexphis");
        Boolean isCheck = (Boolean) mobCnfMap.get("isentitycheck");
        //需审核时移除变更中的数据
        if(isCheck){
            // Records that an open change entry is modifying are dropped, so under review each
            // record shows in only one list; for example latest ids [1, 2, 3] with modify ids [2]
            // leave [1, 3] in the history list.
            List<Long>  modifyIds = MobPersonFileServiceHelper.queryModifyEntityIds(personId,
                    "hers_perworkexphis","hers_workexpentry");
            idList.removeAll(modifyIds);
        }
        // Only the collected ids pass the filter; rows sort by newest start date first, and by
        // newest end date when start dates tie.
        QFilter idFilter = new QFilter("id", "in", idList);
        qFilters.add(idFilter);
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, "startdate desc,enddate desc"));
        // Passes the same context on to the list form so its own plugins can read person,
        // configuration and status.
        showParameter.setCustomParam("entitymap", mobCnfMap);
        showParameter.setCustomParam("auditstatus", auditStatus);
        showParameter.setCustomParam("person", personId);
        getView().showForm(showParameter);
    }

    /**
     * 显示变更单数据列表
     * @param personId 人员id
     * @param mobCnfMap 表单配置
     * @param auditStatus 流程状态
     */
    private void showChangeBillEntityList(Long personId, Map<String, Object> mobCnfMap, String auditStatus) {
        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setBillFormId("hers_workexpentry");
        showParameter.getOpenStyle().setTargetKey(FLEX_CARDENTRYLIST);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);

        List<QFilter> qFilters = new ArrayList<>();
        // The list is limited to the one change bill number the helper returns for the person,
        // matched by equality on billno.
        Long billNo = MobPersonFileServiceHelper.queryChangeBillNo(personId);
        QFilter idFilter = new QFilter("billno", "=", billNo);
        qFilters.add(idFilter);
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, "startdate desc,enddate desc"));
        showParameter.setCustomParam("entitymap", mobCnfMap);
        showParameter.setCustomParam("auditstatus", auditStatus);
        showParameter.setCustomParam("person", personId);
        getView().showForm(showParameter);
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String auditStatus = (String) getView().getFormShowParameter().getCustomParam("auditstatus");
        //审核中则隐藏新增按钮面板
        if(HRStringUtils.equals(auditStatus, "B")){
            this.getView().setVisible(Boolean.FALSE, FLEX_PANELADD);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering btn_add is what routes its clicks to the click method below.
        this.addClickListeners(new String[]{BTN_ADD});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        //点击新增
        if (key.contains(BTN_ADD)) {
            Long personId = HRJSONUtils.getLongValOfCustomParam(
                    getView().getFormShowParameter().getCustomParam("person"));
            //获取当前表单配置
            Map<String, Object> mobCnfMap = (Map<String, Object>) getView().getFormShowParameter().getCustomParam("entitymap");
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            // The add form opens floating over this page with the person and configuration, but
            // without the audit status.
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setFormId("hers_mobperworkextlist_mob");
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            getView().showForm(showParameter);
        }
    }


}

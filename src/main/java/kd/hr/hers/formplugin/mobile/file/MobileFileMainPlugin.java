/*
 * Drives the main page of the mobile personal file, which requires a person id passed as a custom
 * parameter. beforeBindData reads the mobile configuration scheme and drops its base info entry.
 * It then opens one section form per remaining entry into containers named flexcontainer plus the
 * entry order, and opens the data completeness form when the person has a matching position
 * relation. It also looks up the state of the person's change request and keeps it in the page
 * cache. afterBindData uses that state to show the quick-submit or progress banner, and click
 * passes it on to the edit and change-handling forms. afterBindData also fills the header card
 * from the person's current primary position relation.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRShowPageUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.common.CityHelper;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.file.service.person.ERFileMobCnfService;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * 我的档案移动页面-主页面插件
 */
public class MobileFileMainPlugin extends AbstractMobBillPlugIn {

    private static final String IMG_HEADSCUL = "imgheadscul";
    private static final String LBL_PERSONNAME = "lblname";
    private static final String LBL_COMPANY = "lblcompany";
    private static final String LBL_NUMBER = "lblnumber";
    private static final String LBL_WORKPLACE = "lblworkplace";
    private static final String LBL_JOBINFO = "lbljobinfo";
    /**
     * Separator between parts of the job info text; its three-character length is used to trim the
     * trailing separator.
     */
    private static final String STR_POINT = " · ";

    /**
     * 平台插件处理
     */
    private static final String FLEX_CONTAINER = "flexcontainer";
    /**
     * formIdsMain and entityIdentity are parallel arrays: the section form at index i is opened
     * for the configured entity at the same index, so both must keep the same length and order.
     */
    private static final String[] formIdsMain = {"hers_mobempentrelmain","hers_mobposorgrelmain", "hers_mobedumain", "hers_mobempcontractmain","hers_mobpercremain",
            "hers_mobperbankcardmain","hers_mobperhobbymain", "hers_mobperocpqualmain","hers_mobperextcermain","hers_mobperworkexpmain","hers_mobempproexpmain"};
    private static final String[] entityIdentity = {"hers_empentrel","hers_emporgrelall","hers_pereduexp","hers_empcontract","hers_percre",
            "hers_perbankcard","hers_perhobby","hers_perocpqual","hers_perextcer","hers_perworkexp","hers_empproexp"};

    /**
     * 信息变更平台按钮，进度条处理
     */
    private static final String BTN_EDITINFO = "btneditinfo";
    private static final String LBL_QSUBMIT = "lblqsubmit";
    private static final String LBL_QPROGRESS = "lblqprogress";
    private static final String FLEX_QSUBMIT = "flexqsubmit";
    private static final String FLEX_QPROGRESS = "flexqprogress";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The page is put into view status before binding and again at the end of afterBindData.
        this.getView().setStatus(OperationStatus.VIEW);

        Object pId = getView().getFormShowParameter().getCustomParam("person");
        // Without a person id the page shows an error and closes, and nothing below runs, so no
        // sections load and no status is cached.
        if (pId == null) {
            this.getView().showErrorNotification(ResManager.loadKDString("人员信息不存在，请重新登录",
                    "MobileFileMainPlugin_0", "hr-hers-formplugin", new Object[0]));
            this.getView().close();
            return;
        }
        Long personId = Long.valueOf(pId.toString());

        // 获取配置方案中可以显示的平台
        ERFileMobCnfService erFileMobCnfService = new ERFileMobCnfService();
        // Returns one map per configured section, carrying the keys entityidentity, entityorder
        // and isentitycheck that loadFileEntityPage reads.
        List<Map<String, Object>> fileMobCnf = erFileMobCnfService.getFileMobCnf(1010L);

        // 人员当前信息变更单据审批状态: A-审批中/G-驳回/B-审核通过/null-无信息变更申请单
        String billAuditStatus = MobPersonFileServiceHelper.queryProcessChgBillAuditStatus(personId);
        // Cached so afterBindData and click can read the status without querying again; both read
        // it back as a string.
        getPageCache().put("auditstatus", billAuditStatus);

        // The configured sections load only when the list is not empty. Otherwise only
        // an error notification is shown and no sections are loaded.
        if (fileMobCnf != null && !fileMobCnf.isEmpty()) {
            // Only the first hers_baseinfo entry is found and removed, because the loop stops at
            // the first match.
            int indexRemove = -1;
            for (int i = 0; i < fileMobCnf.size(); i++) {
                Map<String, Object> mobCnfMap = fileMobCnf.get(i);
                String entryEntryName = (String) mobCnfMap.get("entityidentity");
                // 基本信息作为头部显示
                if (HRStringUtils.equals(entryEntryName, "hers_baseinfo")) {
                    indexRemove = i;
                    break;
                }
            }
            // 基本信息通过卡片固定显示，不作为下面平台显示
            if (indexRemove != -1) {
                fileMobCnf.remove(indexRemove);
            }
            // 加载配置方案中配置的平台
            loadFileEntityPage(personId, fileMobCnf, billAuditStatus);
            // 加载员工数据完整度平台
            loadDataCompletePage(personId);
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("配置方案信息丢失", "MobileFileMainPlugin_1",
                    "hr-hers-formplugin", new Object[0]));
        }
    }

    /**
     * 加载配置方案中配置的平台
     */
    private void loadFileEntityPage(Long personId, List<Map<String, Object>> fileMobCnf, String billAuditStatus) {
        List<String> entityIdentityList = Arrays.asList(entityIdentity);
        int size = fileMobCnf.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> mobCnfMap = fileMobCnf.get(i);
            // Both casts unbox the stored values, so each entry must carry non-null isentitycheck
            // and entityorder values.
            boolean isEntityCheck = (boolean) mobCnfMap.get("isentitycheck");
            String auditStatus = "";
            // 如果当前平台需要信息变更流程，则传入审核状态
            if (isEntityCheck) {
                // Sections without the check get an empty status, so only sections under the
                // change process see the pending request state.
                auditStatus = billAuditStatus;
            }
            // 加载表单template，并通过customParam传入平台单据配置、员工、审核状态等数据
            String entryEntryName = (String) mobCnfMap.get("entityidentity");
            int entityOrder = (int) mobCnfMap.get("entityorder");
            // The entity's position in entityIdentity picks the form id; for example,
            // hers_pereduexp at index 2 opens hers_mobedumain.
            int entityIndex = entityIdentityList.indexOf(entryEntryName);

            Map<String, Object> paramMap = new HashMap<>();
            Map<String, Object> customParam = new HashMap<>();
            paramMap.put("formId", formIdsMain[entityIndex]);
            paramMap.put("showType", ShowType.InContainer);
            // The container key joins flexcontainer with the configured order, so an entry with
            // order 3 goes into flexcontainer3; the page needs a container for each order used.
            paramMap.put("_submaintab_", FLEX_CONTAINER + entityOrder);
            customParam.put("person", personId);
            customParam.put("entitymap", mobCnfMap);
            customParam.put("auditstatus", auditStatus);
            paramMap.put("customParam", customParam);
            HRShowPageUtils.showMobileForm(paramMap, this);
        }
    }

    /**
     * 加载数据完整度页面
     */
    private void loadDataCompletePage(long personId) {
        // 根据员工是否有主任职信息，来判断能否使用数据完整度功能
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter postypeFilter = new QFilter("postype", "=", "1010");
        // Completeness is offered only when the person has a position relation with postype 1010;
        // otherwise its container is hidden and no form is opened.
        boolean exists = new HRBaseServiceHelper("hers_empposorgrel").isExists(new QFilter[]{personFilter, postypeFilter});
        if (!exists) {
            this.getView().setVisible(false, "flexdatacomplete");
            return;
        }
        Map<String, Object> paramMap = new HashMap<>();
        Map<String, Object> customParam = new HashMap<>();

        paramMap.put("formId", "hers_mobdatacompletemain");
        paramMap.put("showType", ShowType.InContainer);
        paramMap.put("_submaintab_", "flexdatacomplete");
        customParam.put("person", personId);
        paramMap.put("customParam", customParam);
        HRShowPageUtils.showMobileForm(paramMap, this);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These three keys must be registered here for click to receive their events.
        this.addClickListeners(new String[]{BTN_EDITINFO, LBL_QSUBMIT, LBL_QPROGRESS});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // The person id and audit status come from the show parameter and the page cache filled in
        // beforeBindData, so both floating forms get the same values the sections received.
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        String auditStatus = getPageCache().get("auditstatus");
        // Keys are matched with contains, so any control key that includes one of these names
        // takes that branch.
        if (key.contains(BTN_EDITINFO)) {
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setFormId("hers_mobperbaseinfoedit");
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("auditstatus", auditStatus);
            getView().showForm(showParameter);
        } else if (key.contains(LBL_QSUBMIT) || key.contains(LBL_QPROGRESS)) {
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setFormId("hers_mobchginfohandle");
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("auditstatus", auditStatus);
            getView().showForm(showParameter);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        // The header card is filled first; the banner then depends only on the cached status.
        this.loadPersonBaseInfo(personId);

        String billAuditStatus = this.getPageCache().get("auditstatus");
        // Mapping: an empty status hides both banners, A or G shows the submit banner, B shows the
        // progress banner, and any other value hides both.
        if (HRStringUtils.isEmpty(billAuditStatus)) {
            this.getView().setVisible(false, FLEX_QSUBMIT);
            this.getView().setVisible(false, FLEX_QPROGRESS);
        } else {
            // A-审批中/G-驳回/B-审核通过/null-无信息变更申请单
            if (HRStringUtils.equals(billAuditStatus, "A") || HRStringUtils.equals(billAuditStatus, "G")) {
                this.getView().setVisible(true, FLEX_QSUBMIT);
                this.getView().setVisible(false, FLEX_QPROGRESS);

                // 审核驳回显示查看详情，审核中显示快速提交
                Label lblTitle = (Label) this.getView().getControl("lbltitle");
                Label lblQSubmit = (Label) this.getView().getControl("lblqsubmit");
                if (HRStringUtils.equals(billAuditStatus, "G")) {
                    lblTitle.setText(ResManager.loadKDString("您有审核未通过的信息变更申请，请重新修改后，再提交审核！", "MobileFileMainPlugin_2", "hr-hers-formplugin", new Object[0]));
                    lblQSubmit.setText(ResManager.loadKDString("查看详情", "MobileFileMainPlugin_3", "hr-hers-formplugin", new Object[0]));
                } else {
                    lblTitle.setText(ResManager.loadKDString("您有新的需要审核的数据~记得提交哦！", "MobileFileMainPlugin_4", "hr-hers-formplugin",
                            new Object[0]));
                    lblQSubmit.setText(ResManager.loadKDString("快速提交", "MobileFileMainPlugin_5", "hr-hers-formplugin", new Object[0]));
                }

            } else if (HRStringUtils.equals(billAuditStatus, "B")) {
                this.getView().setVisible(false, FLEX_QSUBMIT);
                this.getView().setVisible(true, FLEX_QPROGRESS);
            } else {
                this.getView().setVisible(false, FLEX_QSUBMIT);
                this.getView().setVisible(false, FLEX_QPROGRESS);
            }
        }
        // Status is reset to view after all banner changes, matching beforeBindData.
        this.getView().setStatus(OperationStatus.VIEW);
    }

    /**
     * 加载人员基本信息
     */
    private void loadPersonBaseInfo(Long personId) {
        DynamicObject empposorgrel = this.getEmpposorgrel(personId);
        // Without a current primary, effective position relation, nothing in the header card is
        // filled.
        if (empposorgrel == null) {
            return;
        }
        // 调用Dataservice获取人员基本属性信息
        Map<String, Object> infoMap = HersDataFactory.getPersonDataInstance().queryPersonBasicInfo(empposorgrel.getLong("id"));
        // The data service is queried with the id of the position relation row, while the job
        // level query below uses the person id.
        String personName = (String) infoMap.get("PERSONNAME");
        String headSculpture = (String) infoMap.get("PERSONHEADIMAGE");
        String companyName = (String) infoMap.get("COMPANYNAME");
        String number = (String) infoMap.get("PERSONNUM");
        // A missing work place becomes an empty string before the city lookup.
        String workPlaceId = infoMap.get("PERSONWORKPLACE") != null ? infoMap.get("PERSONWORKPLACE").toString() : "";
        //通过城市获取工作地点名称赋值
        String workPlace = CityHelper.getName(workPlaceId);
        String adminOrg = (String) infoMap.get("ADMINORGNAME");
        String jobName = (String) infoMap.get("JOBNAME");

        // 获取人员所在职位岗位的职等
        HRBaseServiceHelper jobLevelHelper = new HRBaseServiceHelper("hers_empjobrel");
        // Latest start date first, so the first row supplies the job level; with no rows it stays
        // empty.
        DynamicObject[] joblevelResult = jobLevelHelper.query("joblevel", new QFilter[]{new QFilter("person", "=", personId)}, "startdate desc");
        String jobLevel = "";
        if (joblevelResult.length != 0) {
            jobLevel = joblevelResult[0].getString("joblevel.name");
        }

        Image imgHead = this.getView().getControl(IMG_HEADSCUL);
        // An empty head image falls back to the default person image.
        if (!HRStringUtils.isEmpty(headSculpture)) {
            imgHead.setUrl(HRImageUrlUtil.getImageFullUrl(headSculpture));
        } else {
            // 默认头像
            imgHead.setUrl(HRImageUrlUtil.getImageFullUrl("/images/pc/emotion/default_person_82_82.png"));
        }
        Label lblName = this.getView().getControl(LBL_PERSONNAME);
        // Empty values leave the label's designed text unchanged.
        if (!HRStringUtils.isEmpty(personName)) {
            lblName.setText(personName);
        }

        Label lblCompany = this.getView().getControl(LBL_COMPANY);
        if (!HRStringUtils.isEmpty(companyName)) {
            lblCompany.setText(companyName);
        }

        Label lblNumber = this.getView().getControl(LBL_NUMBER);
        if (!HRStringUtils.isEmpty(number)) {
            lblNumber.setText(number);
        }

        Label lblWorkplace = this.getView().getControl(LBL_WORKPLACE);
        if (!HRStringUtils.isEmpty(workPlace)) {
            lblWorkplace.setText(workPlace);
        }

        Label lbljobinfo = this.getView().getControl(LBL_JOBINFO);
        // Each non-empty part is followed by the separator; for example, Sales and Clerk with no
        // level give "Sales · Clerk · ", and the trailing separator is cut below.
        StringBuilder jobInfoText = new StringBuilder();
        if (!HRStringUtils.isEmpty(adminOrg)) {
            jobInfoText.append(adminOrg).append(STR_POINT);
        }
        if (!HRStringUtils.isEmpty(jobName)) {
            jobInfoText.append(jobName).append(STR_POINT);
        }
        if (!HRStringUtils.isEmpty(jobLevel)) {
            jobInfoText.append(jobLevel).append(STR_POINT);
        }
        // With no organization and no job the label is cleared even when a job level exists;
        // otherwise at least one part was appended, so removing the last three characters stays in
        // range.
        if (HRStringUtils.isEmpty(adminOrg) && HRStringUtils.isEmpty(jobName)) {
            lbljobinfo.setText("");
        } else {
            jobInfoText.delete(jobInfoText.length() - STR_POINT.length(), jobInfoText.length());
            if (!HRStringUtils.isEmpty(jobInfoText.toString())) {
                // Trimmed text such as Sales · Clerk is shown wrapped in curly quotes as “ Sales ·
                // Clerk ”.
                jobInfoText.insert(0, "“ ");
                jobInfoText.append(" ”");
                lbljobinfo.setText(jobInfoText.toString());
            }
        }

    }

    /**
     * 获取人员当前主任职信息
     */
    private DynamicObject getEmpposorgrel(Long personId) {
        HRBaseServiceHelper empposorgrelHelper = new HRBaseServiceHelper("hers_empposorgrel");
        QFilter employeeFilter = new QFilter("person", "=", personId);
        QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");
        QFilter effectFilter = new QFilter("businessstatus", "=", "1");
        // Matches the person with primary flag 1 and business status 1; the caller treats a null
        // result as no relation.
        return empposorgrelHelper.queryOriginalOne("id", new QFilter[]{employeeFilter, isPrimaryFilter, effectFilter});
    }


}

/*
 * Shows a person's probation and regularization archive read-only. afterCreateNewData uses the
 * person id in currentObjectPKId to look up the exam-result archive, the probation archive, the
 * labor relation and the regularization bill, and stores their ids in model fields. afterBindData
 * then embeds the exam-details card list in panelexam and picks which panels show from the
 * labor-relation status. The bill-number and file labels each check a permission and open the bill
 * or the probation archive in a new tab. Bill lookups are limited to the user's main-org
 * permission and to admin orgs from a per-page cached list.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRShowPageUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.regularenum.RegBillTypeEnum;

/**
 * @Description 转正档案详情插件
 */
public class EmpProbationRpViewPlugin extends HRDynamicFormBasePlugin {

    private static final String KEY_REGEXAMRESULT = "regexamresult";
    /**
     * Separator between the fixed title and the person's name in new-tab captions.
     */
    private static final String KEY_SPLIT = " - ";
    private static final String KEY_EMPENTREL = "empentrel";
    private static final String KEY_REGBILL = "regbill";
    private static final String PANEL_EXAM = "panelexam";
    private static final String FLEX_NO_DATA = "flexnodata";
    private static final String PANEL_REG_INFO = "panelreginfo";
    private static final String LBL_REG_NUMBER = "lblregnumber";
    private static final String PANEL_PROBATION = "panelprobation";

    /**
     * Model field holding the probation archive; click and showExamResultCardPage read it back as
     * a DynamicObject.
     */
    private static final String KEY_EMPPROBATION = "empprobation";
    private static final String KEY_PROBATIONUNIT = "probationunit";

    /**
     * 控件key值
     */
    private static final String KEY_LBL_REG_FILE = "lblregfile";

    private static final String PAGE_HERS_REGEXAMRESULT = "hers_regexamresult";
    private static final String PAGE_HERS_EMPPROBATION = "hers_empprobation";

    /**
     * 劳动关系状态
     */
    private static final String LABOR_REL_STATUSED = "10102020";
    private static final String LABOR_REL_STATUS = "10102010";
    /**
     * Prefix for the page-cache key; the page id is appended, so each open page caches its own
     * list.
     */
    private static final String ORG_LIST_CACHE = "orglistcache";
    private static final String PAGE_HERS_PERSONREGVIEW = "hers_personregview";

    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);
        // Both labels must be registered here for click to receive them.
        this.addClickListeners(new String[]{KEY_LBL_REG_FILE,LBL_REG_NUMBER});
    }

    @Override
    public void afterCreateNewData(EventObject e) {

        super.afterCreateNewData(e);
        // 初始化详情页面数据
        initPersonInfo();
    }

    @Override
    public void afterBindData(EventObject e) {

        super.afterBindData(e);
        // 显示档案卡片详情信息
        this.getView().setStatus(OperationStatus.VIEW);
        // Runs after the model is bound, because both calls read the fields filled in
        // initPersonInfo.
        this.showExamResultCardPage();
        setPanelVisible();
    }

    /**
     * Hides the no-data flex first, then decides by labor status. Example: with no labor relation,
     * no-data shows and both panels hide. An empty status or one matching neither constant leaves
     * both panels untouched.
     */
    private void setPanelVisible(){
        this.getView().setVisible(Boolean.FALSE,FLEX_NO_DATA);
        // 无劳动关系时显示无数据
        DynamicObject empEntrelObj = (DynamicObject) this.getView().getModel().getValue(KEY_EMPENTREL);
        if (null == empEntrelObj){
            this.getView().setVisible(Boolean.TRUE,FLEX_NO_DATA);
            this.getView().setVisible(Boolean.FALSE,PANEL_REG_INFO);
            this.getView().setVisible(Boolean.FALSE ,PANEL_PROBATION);
            return;
        }
        String laborStatus = empEntrelObj.getString("laborrelstatus.id");

        // 根据劳动关系状态设置面板显示
        if (!HRStringUtils.isEmpty(laborStatus)){
            switch (laborStatus){
                case LABOR_REL_STATUSED :
                    // Under the first status, the regularization panel is shown only when a bill
                    // was found; otherwise the no-data layout is used.
                    DynamicObject regBillObj = (DynamicObject) this.getView().getModel().getValue(KEY_REGBILL);
                    if (null != regBillObj){
                        // 展示转正档案
                        this.getView().setVisible(Boolean.TRUE ,PANEL_REG_INFO);
                    }else {
                        // 无转正单显示无数据
                        this.getView().setVisible(Boolean.TRUE,FLEX_NO_DATA);
                        this.getView().setVisible(Boolean.FALSE,PANEL_REG_INFO);
                        this.getView().setVisible(Boolean.FALSE ,PANEL_PROBATION);
                    }
                    break;
                // 试用状态显示试用信息
                case LABOR_REL_STATUS :
                    this.getView().setVisible(Boolean.FALSE,PANEL_REG_INFO);
                    this.getView().setVisible(Boolean.TRUE,PANEL_PROBATION);
                    break;
             default:
                 break;
            }
        }
    }

    /**
     * 初始化详情页面数据
     */
    private void initPersonInfo(){
        // 获取相关信息
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        if (HRStringUtils.isEmpty(personId)){
            return;
        }
        // 考核结果档案ID
        DynamicObject regExamResultObj = new HRBaseServiceHelper(PAGE_HERS_REGEXAMRESULT).queryOne("id",new QFilter[]{
                new QFilter("person","=",Long.valueOf(personId))});
        if (null != regExamResultObj){
            // The field is set by id, so the model loads the referenced record itself.
            this.getView().getModel().setValue(KEY_REGEXAMRESULT ,Long.valueOf(regExamResultObj.getLong("id")));
        }

        // 试用档案ID
        DynamicObject empProbationObj = new HRBaseServiceHelper(PAGE_HERS_EMPPROBATION).queryOne(
                "id,probationunit,number,employee.id",
                new QFilter[]{new QFilter("person","=",Long.valueOf(personId))
        });
        if (null != empProbationObj){
            String regBillNo = empProbationObj.getString("number");
            this.getView().getModel().setValue(KEY_EMPPROBATION,Long.valueOf(empProbationObj.getLong("id")));
            String probationUnit = empProbationObj.getString(KEY_PROBATIONUNIT);
            String probationUnitStr = getProbationUnit(
                    HRStringUtils.isEmpty(probationUnit) ? "0" : probationUnit);
            this.getView().getModel().setValue(KEY_PROBATIONUNIT,probationUnitStr);
            // The probation archive's number is both shown on this label and used below as the
            // regularization bill number.
            Label regNumber = (Label) this.getControl("lblregnumber");
            regNumber.setText(regBillNo);
            Long employeeId = empProbationObj.getLong("employee.id");
            // 劳动关系状态
            DynamicObject empEntrelObj = getEmpEntrelByEmployee(employeeId);
            if (null != empEntrelObj){
                this.getView().getModel().setValue(KEY_EMPENTREL,Long.valueOf(empEntrelObj.getLong("id")));
            }
            // 根据单号获取转正单
            if (!HRStringUtils.isEmpty(regBillNo)){
                DynamicObject regBillObj = getRegBillByBillNo(regBillNo);
                if (null != regBillObj){
                    this.getView().getModel().setValue(KEY_REGBILL,Long.valueOf(regBillObj.getLong("id")));
                }
            }
        }

    }

    /**
     * Embeds the exam card only when both a probation archive and an exam-result archive were
     * found.
     */
    private void showExamResultCardPage(){
        DynamicObject empprobationObj = (DynamicObject) this.getView().getModel().getValue(KEY_EMPPROBATION);
        if (null == empprobationObj){
            return;
        }
        // 获取考核结果档案
        DynamicObject resultExamObject = (DynamicObject) this.getView().getModel().getValue(KEY_REGEXAMRESULT);
        if (resultExamObject != null) {
            // 档案卡片
            showDetailsList(resultExamObject.getLong("id"));
        }
    }

    /**
     * Opens the card-view list of hers_regexamdetailscard inside panelexam, passing resultId. If
     * the child view can be reached, its toolbar is hidden and the two action labels are blanked.
     * Returns the child page id.
     */
    private String showDetailsList(long resultId) {
        // 构建参数
        ListShowParameter listShowParameter = new ListShowParameter();
        // 设置显示位置
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 容器panel的key
        listShowParameter.getOpenStyle().setTargetKey(PANEL_EXAM);
        listShowParameter.setFormId("hbp_cardviewtpl");
        listShowParameter.setBillFormId("hers_regexamdetailscard");
        listShowParameter.setCustomParam("resultId", resultId);
        listShowParameter.setCustomParam("visible", Boolean.FALSE);

        this.getView().showForm(listShowParameter);

        // The child view is looked up by the page id assigned during showForm; if it is null, the
        // adjustments are skipped.
        IFormView view = this.getView().getView(listShowParameter.getPageId());
        if (null != view) {
            view.setVisible(Boolean.FALSE, new String[]{"advcontoolbarap"});
            Label urgeLabel = (Label) view.getControl("btn_urge");
            if (null != urgeLabel) {
                urgeLabel.setText(null);
            }
            Label retractLabel = (Label) view.getControl("btn_retract");
            if (null != retractLabel) {
                retractLabel.setText(null);
            }
            // Sends the changes made to the child view to the client.
            this.getView().sendFormAction(view);
        }
        return listShowParameter.getPageId();
    }

    @Override
    public void click(EventObject evt) {

        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // Each branch returns quietly when its model field is empty. validatPermission throws on
        // failure, so no page opens without permission.
        switch (key){
            case KEY_LBL_REG_FILE :
                DynamicObject empprobationObj = (DynamicObject) this.getView().getModel().getValue(KEY_EMPPROBATION);
                if (null == empprobationObj){
                    return;
                }
                validatPermission("47150e89000000ac","hers_personregview");
                this.showRegFile(empprobationObj.getLong("employee.id"));
                break;
            case LBL_REG_NUMBER:
                DynamicObject regBillObj = (DynamicObject) this.getView().getModel().getValue(KEY_REGBILL);
                if (null == regBillObj){
                    return;
                }
                validatPermission("47150e89000000ac","hers_regbasebill");
                this.showRegBill(regBillObj);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the bill read-only in a new tab. The caption depends on regbilltype: a QUICKSINGLE
     * bill gets the quick-regularization title, and any other type the application title, followed
     * by the separator and the person's name.
     */
    private void showRegBill(DynamicObject regBillObj) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setPkId(regBillObj.getLong("id"));
        billShowParameter.setFormId("hers_regbasebill");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setStatus(OperationStatus.VIEW);
        String personName = regBillObj.getString("person.name");
        String regbillType = regBillObj.getString("regbilltype");
        String caption = ResManager.loadKDString("转正申请单", "EmpProbationRpViewPlugin_0", "hr-hers-formplugin");
        if (HRStringUtils.equals(RegBillTypeEnum.QUICKSINGLE.getStatus(),regbillType)){
            caption = ResManager.loadKDString("快速转正单", "EmpProbationRpViewPlugin_1", "hr-hers-formplugin");
        }
        billShowParameter.setCaption(caption + KEY_SPLIT + personName);
        this.getView().showForm(billShowParameter);
    }

    /**
     * All three filters must hold: the bill number, an org within the main-org permission filter's
     * values, and an admin org within the cached permission list.
     */
    private DynamicObject getRegBillByBillNo(String regBillNo){
        return new HRBaseServiceHelper("hers_regbasebill")
                .queryOne("id",new QFilter[]{
                        new QFilter("billno","=",regBillNo),
                        new QFilter("org","in",getMainOrgFilter("hers_regbasebill").getValue()),
                        new QFilter("badminorg","in",getOrgListFromPermFilesByCache())
                });
    }

    /**
     * 获取主组织权限
     *
     * @param pageKey 页面标识
     * @return 主组织权限过滤条件
     **/
    public QFilter getMainOrgFilter(String pageKey) {
        // Builds an empty record of the page's entity only to read its org property. That property
        // must be a BasedataProp for the cast.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(pageKey);
        DataEntityPropertyCollection props = serviceHelper.generateEmptyDynamicObject().getDataEntityType()
                .getProperties();
        BasedataProp bdProp = (BasedataProp) props.get("org");
        QFilter qFilter = PermissionFilterUtil.getMainOrgFilter(bdProp,pageKey);
        return qFilter;
    }

    /**
     * 从缓存获取权限范围行政组织
     *
     * @return 行政组织列表
     */
    public List<?> getOrgListFromPermFilesByCache() {
        IPageCache pageCache = getPageCache();
        String pageId = this.getView().getPageId();
        String orgPerStr = pageCache.get(ORG_LIST_CACHE + pageId);
        // An empty list is cached as "[]" and counts as a miss, so the remote call is repeated
        // until it returns at least one org.
        if (HRStringUtils.isEmpty(orgPerStr) || HRStringUtils.equals("[]", orgPerStr)) {
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            List<Long> orgPerList = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});
            // Stored as JSON because the page cache holds strings; the else branch parses it back
            // into a List.
            pageCache.put(ORG_LIST_CACHE + pageId, SerializationUtils.toJsonString(orgPerList));
            return orgPerList;
        } else {
            return SerializationUtils.fromJsonString(orgPerStr, List.class);
        }
    }

    private void showRegFile( Long employeeId){
        // Page parameters come from the probation query view; the caption uses its person_name
        // entry.
        Map<String, Object> customParams = getRegProbationByEmployee(employeeId);
        FormModel formModel = new FormModel(PAGE_HERS_PERSONREGVIEW, "", "1");
        formModel.setCustomParam(customParams);
        formModel.setShowType(ShowType.MainNewTabPage);
        formModel.setFormName(ResManager.loadKDString("试用档案", "EmpProbationRpViewPlugin_2", "hr-hers-formplugin") + KEY_SPLIT + (String)customParams.get("person_name"));
        HRShowPageUtils.showPage(formModel, this);
    }

    /**
     * 根据员工id获取试用档案页面参数
     * @param employeeId 员工id
     * @return 页面参数
     */
    private Map<String, Object> getRegProbationByEmployee(Long employeeId) {
        // Reads the first hers_probationquery row for the employee into named page parameters.
        // When no row matches, the map is empty.
        HRBaseServiceHelper help = new HRBaseServiceHelper("hers_probationquery");
        DynamicObject dynamicObject = help.queryOriginalOne("id,hers_empentrel.id,hers_empentrel.employee.id,hers_empentrel.person.id,hers_empentrel.person.number,hers_empposorgrel.id,hers_empentrel.person.name,hers_regprocess.regstatus",
                new QFilter("hers_empentrel.employee.id", "=", employeeId));
        Map<String, Object> customParamMap = new HashMap<>(16);
        if (dynamicObject != null) {
            customParamMap.put("person", dynamicObject.getLong("hers_empentrel.person.id"));
            customParamMap.put("employee", dynamicObject.getLong("hers_empentrel.employee.id"));
            customParamMap.put("empposrel", dynamicObject.getLong("hers_empposorgrel.id"));
            customParamMap.put("ermanfile", dynamicObject.getLong("id"));
            customParamMap.put("person.number", dynamicObject.getString("hers_empentrel.person.number"));
            customParamMap.put("empentrelid", dynamicObject.getLong("hers_empentrel.id"));
            customParamMap.put("person_name", dynamicObject.getString("hers_empentrel.person.name"));
            customParamMap.put("regstatus", dynamicObject.getString("hers_regprocess.regstatus"));
        }
        return customParamMap;
    }

    /**
     * 根据员工id查询劳动关系
     * @param employeeId 员工id
     * @return 劳动关系
     */
    private DynamicObject getEmpEntrelByEmployee(Long employeeId){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_empentrel");
        QFilter employeeFilter = new QFilter("employee.id", "=", employeeId);
        return hrBaseServiceHelper.queryOne(
                "id, laborrelstatus,employee.id,startdate,regulardate,preregulardate,probation,probationunit",
                new QFilter[] { employeeFilter });
    }

    /**
     * 获取试用期单位
     * @param probationUnit 试用期单位编码
     * @return 试用期单位名称
     */
    private String getProbationUnit(String probationUnit){
        // Maps unit codes to localized names: "1" months, "2" weeks, "3" days. Any other code,
        // including "0", returns null.
        String probationUnitName = null;
        switch (probationUnit){
            case "1" :
                probationUnitName = ResManager.loadKDString("个月","EmpProbationRpViewPlugin_3","hr-hers-formplugin");
                break;
            case "2" :
                probationUnitName = ResManager.loadKDString("周","EmpProbationRpViewPlugin_4","hr-hers-formplugin");
                break;
            case "3" :
                probationUnitName = ResManager.loadKDString("天","EmpProbationRpViewPlugin_5","hr-hers-formplugin");
                break;
            default:
                break;
        }
        return probationUnitName;
    }

    /**
     * 校验权限，无权限时抛出异常
     * @param permItemId 权限项id
     * @param pageKey 页面标识
     */
    private void validatPermission(String permItemId, String pageKey){
        // The request's user id is parsed to a long, and the check runs for the given page and
        // permission item; a missing permission aborts the click with a business exception.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        boolean hasPerm = HRPermissionServiceHelper.hasPerm(userId,"1830FD9OF/PY",pageKey,permItemId);
        if (!hasPerm){
            throw new KDBizException(HRBaseUtils.getNoPermMsg());
        }
    }

}

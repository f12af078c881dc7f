/*
 * Drives a read-only detail page for one part-time assignment, using the custom parameters
 * "employee", "person", "depemp" and "partfilepkid" passed by the page that opens it. When new
 * data is created, three loaders copy the part-time management file, the part-time assignment and
 * the primary assignment into model fields. Before binding, the work role and main person in
 * charge are derived from the position already in the model. After binding, the page fills header
 * labels and superiors, embeds the person, region and key-info views, and builds a change-news
 * text. The file status goes into the page cache during loading and is read later by the key-info
 * loader. A successful "donothing" operation checks for an open quit bill and then opens a modal
 * end form; closing that form refreshes this page.
 */
package kd.hr.hers.formplugin.web.parttime;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.parttime.service.ParttimeServiceHelper;
import kd.hr.hers.business.parttime.validator.ParttimePersonValidateHelper;
import kd.hr.hers.common.parttime.constants.HERSParttimeEndConstants;
import kd.hr.hers.common.util.ShowPamaterInfo;

/**
 *
 * 兼职人员详情插件
 */
public class ParttimeFilePlugin extends HRDynamicFormBasePlugin {
    /** 日志 */
    private static Log logger = LogFactory.getLog(ParttimeFilePlugin.class);

    /**
     * 结束兼职
     */
    private static final String BTN_ENDPART = "bar_endpart";

    /**
     * 刷新
     */
    private static final String BTN_FEFRESH = "bar_refresh";

    /**
     * 职位
     */
    private static final String FIELD_POSITION = "position";

    /**
     * 职务
     */
    private static final String FIELD_WORKROLE = "workrole";

    /**
     * 主要负责人
     */
    private static final String FIELD_MAINPEOINCHARGE = "mainpeoincharge";

    /**
     * 从属类型
     */
    private static final String FIELD_DEPENDENCYTYPE = "dependencytype";

    /**
     * 男key
     */
    private static final String FLAG_MAN = "1";

    /**
     * 女key
     */
    private static final String FLAG_WOMAN = "2";

    /**
     * 人力资源业务单元
     */
    private static final String FIELD_HRBU = "hrbu";

    /**
     * 管理关系开始时间
     */
    private static final String FIELD_MANSTARTDATE = "manstartdate";

    /**
     * 管理关系结束时间
     */
    private static final String FIELD_MANENDDATE = "manenddate";

    /**
     * 隶属关系
     */
    private static final String FIELD_DEPENDENCY = "dependency";

    /**
     * 兼职管理行政组织
     */
    private static final String FIELD_AFFILIATEADMINORG = "affiliateadminorg";

    /**
     * 用工组
     */
    private static final String FIELD_EMPGROUP = "empgroup";

    /**
     * 是否直线管理
     */
    private static final String FIELD_ISMANAGED = "ismanaged";

    /**
     * 主任职主体
     */
    private static final String FIELD_PRIMARYHRBU = "primaryhrbu";

    /**
     * 主任职公司
     */
    private static final String FIELD_PRIMARYCOMPANY = "primarycompany";

    /**
     * 主任职行政组织
     */
    private static final String FIELD_PRIMARYADMINORG = "primaryadminorg";

    /**
     * 主任职职位
     */
    private static final String FIELD_PRIMARYPOSITION = "primaryposition";
    /**
     * 主任职岗位
     */
    private static final String FIELD_PRIMARYJOB = "primaryjob";

    /**
     * 主任职地点
     */
    private static final String FIELD_PRIMARYWORKPLACE = "primaryworkplace";

    /**
     * 公司
     */
    private static final String FIELD_COMPANY = "company";

    /**
     * 兼职行政组织
     */
    private static final String FIELD_ADMINORG = "adminorg";

    /**
     * 岗位
     */
    private static final String FIELD_JOB = "job";

    /**
     * 地点
     */
    private static final String FIELD_CITY = "city";

    /**
     * 开始时间
     */
    private static final String FIELD_STARTDATE = "startdate";

    /**
     * 结束时间
     */
    private static final String FIELD_ENDDATE = "enddate";

    /**
     * 结束原因
     */
    private static final String FIELD_PARTENDREASON = "partendreason";

    /**
     * 劳动关系
     */
    private static final String FIELD_LABORRELTYPE = "laborreltype";

    /**
     * 劳动关系状态
     */
    private static final String FIELD_LABORRELSTATUS = "laborrelstatus";

    /**
     * 人员基本信息容器
     */
    private static final String FLEX_PERSONBASEINFO = "flexpersonbaseinfo";

    /**
     * 附加信息容器
     */
    private static final String FLEX_PERSONOTHERINFO = "flexpersonotherinfo";

    /**
     * 变动信息标签
     */
    private static final String LBL_EMPPOSNEWS = "lblempposnews";

    /**
     * 变动信息容器
     */
    private static final String FLEX_EMPPOSNEWS = "flexempposnews";

    /**
     * 对话回调处理标识
     */
    private static final String CALLBACK_PARTTIMEFILE = "parttimefile";

    /**
     * 结束兼职-最后工作日期
     */
    private static final String FIELD_LASTWORKDATE = "lastworkdate";

    /**
     * Runs the three loaders in this order, before binding. showPartErManInfo puts the status in
     * the page cache that loadKeyInfoView reads later. showPartEmpposInfo sets the position,
     * adminorg, company and startdate that beforeBindData and afterBindData read back from the
     * model. Each loader returns without doing anything when its custom parameter is absent.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 显示兼职人员信息
        showPartErManInfo();
        // 显示兼职信息
        showPartEmpposInfo();
        // 显示主任职信息
        showPrimaryEmpposInfo();
    }

    /**
     * Runs after the new-data loaders, so the position they set is already in the model. The work
     * role and main person in charge derived from it are bound together with the other fields.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 设置职务信息
        setWorkRoleInfo();
    }


    /**
     * Fills the parts of the page that depend on a fully loaded model: the header and superiors,
     * the key-info list, the embedded person views and the change-news banner. getEmpposChangeNews
     * reads the part-time company, adminorg and startdate from the model, so it depends on the
     * loaders that ran in afterCreateNewData.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 显示人员信息
        showPersonInfo();
        // 加载关键信息
        loadKeyInfoView();
        // 加载人员信息页签
        loadPersonInfoView();
        // 获取变动信息
        String empposChangeNews = getEmpposChangeNews();
        // 变动信息不为空，显示变动信息
        if (!HRStringUtils.isEmpty(empposChangeNews)){
            // A non-empty news text shows the container and is put into its label as it is. The
            // text can hold two lines joined by a newline. An empty string, which is the method's
            // fallback result, hides the container instead.
            getView().setVisible(true,FLEX_EMPPOSNEWS);
            Label lblEmpposNews = this.getView().getControl(LBL_EMPPOSNEWS);
            lblEmpposNews.setText(empposChangeNews);
        } else {
            // 变动信息为空，隐藏容器
            getView().setVisible(false,FLEX_EMPPOSNEWS);
        }
    }

    /**
     * 加载人员信息Tab
     */
    private void loadPersonInfoView() {
        // 加载人员信息
        showPersonFormView(FLEX_PERSONBASEINFO, "hers_person_view");
        // The region view needs the person id as a Long. The "person" parameter must be present
        // and its toString must be numeric, or Long.valueOf throws before the region view is
        // shown.
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Object personId = formShowParameter.getCustomParam("person");
        // 加载人员区域信息
        ShowPamaterInfo.setBasePamaterShow(FLEX_PERSONOTHERINFO,"hers_perregioninfo_view",Long.valueOf(personId.toString()),null,getView());
    }

    /**
     * Only the operation key "donothing" is handled, and only when the operation succeeded. The
     * success path is what starts the end-part-time flow. Every other key goes to default and does
     * nothing here.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case "donothing":
                if (operationResult.isSuccess()) {
                    // 获取人员id
                    Object employee = getView().getFormShowParameter().getCustomParam("employee");
                    // Without an "employee" parameter there is nothing to check against quit
                    // bills, so the handler returns before any end form is opened.
                    if(employee == null) {
                        return;
                    }
                    // 若人员id存在有效的离职分录数据，提示用户，不执行结束兼职文件操作
                    List<Long> employeeIds = new ArrayList<>();
                    Long employeeId = Long.valueOf(employee.toString());
                    employeeIds.add(employeeId);
                    // quitBillValidate takes a list of employee ids and returns a map keyed by
                    // employee id. A one-element list is built for this employee, and a missing
                    // key means no quit bill was found for them.
                    Map<Long, DynamicObject> dyObjectMap = ParttimePersonValidateHelper.quitBillValidate(employeeIds);
                    DynamicObject quitBillObj = dyObjectMap.get(employeeId);
                    // When a quit bill exists, its bill number is formatted into the error
                    // notification. The break that follows leaves the switch, so terminateParttime
                    // is not reached and no end form opens.
                    if (quitBillObj != null) {
                        // 获取离职单据编号
                        String billno = quitBillObj.getString("billno");
                        // 抛出提示，不往下走
                        getView().showErrorNotification(MessageFormat.format(ResManager.loadKDString(
                                "该人当前处于离职流程中（离职单据编号为{0}），已自动产生待生效的兼职终止版本，请先前往处理","ParttimeFilePlugin_12",
                                "hr-hers-formplugin"), billno));
                        break;
                    }
                    // 加载结束兼职文件页面
                    terminateParttime();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载结束兼职文件页面
     */
    private void terminateParttime() {
        // Builds the two custom parameters the end form reads. "partfilepkid" is a one-element
        // list holding the part-file id as a string. "partstartdata" maps that same id string to
        // the part-time start date in epoch milliseconds.
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // 获取兼职文件id
        Object pkId = formShowParameter.getCustomParam("partfilepkid");
        // 获取生效开始时间
        Date startDate = (Date)this.getModel().getValue("startdate");
        // 组装自定义参数
        Map<String, String> startDataMap = new HashMap<>();
        // For example, part-file id 123 and a start date whose getTime() is 1700000000000 give the
        // entry "123" -> "1700000000000". Both the "partfilepkid" parameter and the model's
        // startdate must be non-null here.
        startDataMap.put(pkId.toString(), String.valueOf(startDate.getTime()));
        List<String> pkIds = new ArrayList<>();
        pkIds.add(pkId.toString());
        Map<String, Object> params = new HashMap<>();
        params.put("partfilepkid", pkIds);
        params.put("partstartdata", startDataMap);
        // The end form opens modally with the close-callback id parttimefile. closedCallBack
        // matches that id to refresh this page.
        this.showEndParttimeFile(params);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            // Only the parttimefile action id is handled. Closing the end form invokes the form's
            // "refresh" operation, so fields loaded from the part-time records are read again. Any
            // other callback id is ignored.
            case CALLBACK_PARTTIMEFILE:
                // 刷新页面
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    /**
     * Fills the page header in this order: common person data through showPersonInfoCommon, then
     * dependency type, part-time department, position or job, file type, and up to two direct
     * superiors. The superiors are found through the part-time assignment of the "depemp"
     * parameter, not through the primary assignment.
     */
    private void showPersonInfo() {
        // 获取人员信息
        IFormView formView = getView();
        Object employeeId = formView.getFormShowParameter().getCustomParam("employee");
        Object personId = formView.getFormShowParameter().getCustomParam("person");
        Object depId = formView.getFormShowParameter().getCustomParam("depemp");
        // The primary assignment in effect is looked up first. When none is found, the
        // invalid-record lookup is used instead, so the header can still be filled for an ended
        // primary assignment. If both return null, showPersonInfoCommon returns without touching
        // the header.
        DynamicObject empposorgrel = ParttimeServiceHelper.getEmpposorgrel(Long.valueOf(employeeId.toString()));
        if (empposorgrel == null) {
            empposorgrel = ParttimeServiceHelper.getEmpposorgrelInvalid(Long.valueOf(employeeId.toString()));
        }
        showPersonInfoCommon(formView, empposorgrel, personId);

        // 显示从属类型
        DynamicObject dependencyType = (DynamicObject) formView.getModel().getValue(FIELD_DEPENDENCYTYPE);
        // The dependency type comes from the model field set by showPartErManInfo. When that field
        // is empty, the label is hidden rather than left blank.
        if (dependencyType != null) {
            Label lblDependencyType = formView.getControl("lbldependencytype");
            lblDependencyType.setText(dependencyType.getLocaleString("name").getLocaleValue());
        } else {
            formView.setVisible(false, "lbldependencytype");
        }

        // 显示兼职行政组织
        DynamicObject adminorg = (DynamicObject) formView.getModel().getValue("adminorg");
        // The department label is set only when a part-time adminorg exists. The same null check
        // decides, further down, whether any superior lookup is made.
        if (adminorg != null) {
            Label lblDepartment = formView.getControl("lbldepartment");
            lblDepartment.setText(adminorg.getLocaleString("name").getLocaleValue());
        }

        // 显示职位或岗位
        DynamicObject position = (DynamicObject) formView.getModel().getValue("position");
        DynamicObject job = (DynamicObject) formView.getModel().getValue("job");
        Label lblPosition = formView.getControl("lblposition");
        // The position name is preferred. The job name is used only when there is no position, and
        // the localized no-info text is used when neither exists.
        if (position != null) {
            lblPosition.setText(position.getLocaleString("name").getLocaleValue());
        } else if (job != null) {
            lblPosition.setText(job.getLocaleString("name").getLocaleValue());
        } else {
            lblPosition.setText(ResManager.loadKDString("暂无信息", "ParttimeFilePlugin_0",
                    "hr-hers-formplugin", new Object[0]));
        }

        // 文件类型
        if (depId != null) {
            long depempId = Long.parseLong(depId.toString());
            DynamicObject erManFileDy = ParttimeServiceHelper.getParttimeErManFile(depempId);
            if (null != erManFileDy) {
                String fileType = erManFileDy.getString("filetype.name");
                if (!HRStringUtils.isEmpty(fileType)) {
                    Label lblFileType = formView.getControl("lblfiletype");
                    lblFileType.setText(fileType);
                }
            }
        }

        // 直接上级
        if (adminorg == null) {
            // 隐藏直接上级相关信息
            Label lblSupTag = formView.getControl("superiorlabelap");
            // Without a part-time adminorg, no superior is looked up. The superior caption gets
            // the no-info text, the first superior's image, chat and name controls are hidden, and
            // the method returns.
            lblSupTag.setText(ResManager.loadKDString("直接上级：暂无信息",
                    "ParttimeFilePlugin_1", "hr-hers-formplugin", new Object[0]));
            // 隐藏直接上级相关信息
            formView.setVisible(false, "leaderimageap");
            formView.setVisible(false, "leaderimageap1");
            formView.setVisible(false, "yzjchatap");
            formView.setVisible(false, "leadernameap");
            return;
        }

        // personId is cast to String and then parsed, so the "person" parameter must arrive as a
        // numeric String here. It is passed to the superior service together with a null middle
        // argument and the part-time relation id.
        Long perId = Long.parseLong((String) personId);
        List<Long> leaderIds = null;
        if (depId != null) {
            long depempId = Long.parseLong(depId.toString());
            DynamicObject partEmpposorgrel = ParttimeServiceHelper.getPartEmpposorgrel(depempId);
            if (null != partEmpposorgrel) {
                Long empposorgrelId = partEmpposorgrel.getLong("id");
                // The service returns a map from a Long key to a list of superior person ids. Only
                // the list of the first entry in iteration order is used, and an empty map leaves
                // leaderIds null.
                Map<Long, List<Long>> leaders = (Map<Long, List<Long>>) HRMServiceHelper.invokeBizService("hrmp", "hbss",
                        "IHBSSService", "getSuperiorByAdministrativeReport", new Object[] { perId, null, empposorgrelId});
                if(!leaders.isEmpty()) {
                    Set<Map.Entry<Long, List<Long>>> entries = leaders.entrySet();
                    Map.Entry<Long, List<Long>> next = entries.iterator().next();
                    leaderIds = next.getValue();
                }
            }
        }
        // The log records the chosen id list, or null when no part-time relation or no map entry
        // was found.
        logger.info("parttimefile, get superiorIds = " + leaderIds);

        // At most two superiors are shown. Index 0 fills the first name and image controls and
        // index 1 fills the controls ending in 1; any further ids are ignored. A null or empty
        // list takes the final else branch.
        if (null != leaderIds && !leaderIds.isEmpty()) {
            Long leader = leaderIds.get(0);
            // Each superior is read from hers_person by id, with only id, name and headsculpture
            // loaded. A missing record is handled the same way as having no superior for that
            // slot.
            DynamicObject leaderDy = new HRBaseServiceHelper("hers_person").queryOriginalOne("id,name,headsculpture",
                    leader);
            if (leaderDy != null) {
                // 获取姓名
                String leaderName = leaderDy.getString("name");
                Label lblLeaderName = formView.getControl("leadernameap");
                lblLeaderName.setText(leaderName);
                // 获取头像
                String headSculpture = leaderDy.getString("headsculpture");
                Image imgLeaderHeadSculpture = formView.getControl("leaderimageap");
                // An empty head sculpture hides the superior's image. The person's own head, by
                // contrast, falls back to a default picture in showPersonInfoCommon.
                if (!HRStringUtils.isEmpty(headSculpture)) {
                    imgLeaderHeadSculpture.setUrl(HRImageUrlUtil.getImageFullUrl(headSculpture));
                } else {
                    this.getView().setVisible(false, "leaderimageap");
                }

                // 判断是否有第二个直接上级
                if (leaderIds.size() > 1) {
                    // The second superior is looked up only when the list holds more than one id.
                    // When it is missing or the list holds only one id, the second slot's image,
                    // name and chat controls are hidden.
                    Long leader2 = leaderIds.get(1);
                    DynamicObject leaderDy2 = new HRBaseServiceHelper("hers_person").queryOriginalOne("id,name,headsculpture", leader2);
                    if(leaderDy2 != null){
                        // 获取姓名
                        String leaderName2 = leaderDy2.getString("name");
                        Label lblLeaderName2 = formView.getControl("leadernameap1");
                        lblLeaderName2.setText(leaderName2);
                        // 获取头像
                        String headSculpture2 = leaderDy2.getString("headsculpture");
                        Image imgLeaderHeadSculpture2 = formView.getControl("leaderimageap1");
                        if (!HRStringUtils.isEmpty(headSculpture2)) {
                            imgLeaderHeadSculpture2.setUrl(HRImageUrlUtil.getImageFullUrl(headSculpture2));
                        } else {
                            // The second superior's name stays visible, and only its image is
                            // hidden, when that superior has no head sculpture.
                            this.getView().setVisible(false, "leaderimageap1");
                        }
                    } else {
                        // 隐藏第二个直接上级相关信息
                        this.getView().setVisible(false, "leaderimageap1");
                        formView.setVisible(false, "leadernameap1");
                        formView.setVisible(false, "yzjchatap1");
                    }
                } else {
                    // 隐藏第二个直接上级相关信息
                    this.getView().setVisible(false, "leaderimageap1");
                    formView.setVisible(false, "leadernameap1");
                    formView.setVisible(false, "yzjchatap1");
                }
            } else {
                // 隐藏直接上级相关信息
                Label lblSupTag = formView.getControl("superiorlabelap");
                // The first id has no person record, so both superior slots are hidden entirely:
                // all six image, name and chat controls. The caption shows the no-info text.
                lblSupTag.setText(ResManager.loadKDString("直接上级：暂无信息",
                        "ParttimeFilePlugin_1", "hr-hers-formplugin", new Object[0]));
                // 隐藏直接上级相关信息
                formView.setVisible(false, "leaderimageap");
                formView.setVisible(false, "leaderimageap1");
                formView.setVisible(false, "yzjchatap");
                formView.setVisible(false, "leadernameap");
                formView.setVisible(false, "leadernameap1");
                formView.setVisible(false, "yzjchatap1");
            }
        } else {
            // 隐藏直接上级相关信息
            Label lblSupTag = formView.getControl("superiorlabelap");
            // No superior id was found at all, so the page ends up in the same state as when the
            // first superior's record is missing: the caption shows the no-info text and all six
            // controls are hidden.
            lblSupTag.setText(ResManager.loadKDString("直接上级：暂无信息",
                    "ParttimeFilePlugin_1", "hr-hers-formplugin", new Object[0]));
            // 隐藏直接上级相关信息
            formView.setVisible(false, "leaderimageap");
            formView.setVisible(false, "leaderimageap1");
            formView.setVisible(false, "yzjchatap");
            formView.setVisible(false, "leadernameap");
            formView.setVisible(false, "leadernameap1");
            formView.setVisible(false, "yzjchatap1");
        }
    }

    /**
     * 显示人员信息（异动详情和人员兼职档案通用）
     *
     * @param formView 当前页面绑定的视图
     * @param emppos 人员信息
     * @param personId 人员ID
     */
    public static void showPersonInfoCommon(IFormView formView, DynamicObject emppos, Object personId) {
        // A null assignment leaves every header control as designed. The method is public and
        // static so that other pages can call it with their own view and assignment.
        if(emppos == null) {
            return;
        }
        Long empposId = HRDyObjectPropUtil.getId(emppos);
        // The top info is queried by the assignment id, not by the person id, and comes back as a
        // map with upper-case keys. A null map also leaves the header untouched. The values are
        // cast directly, so each key must hold the type it is cast to or null.
        Map<String, Object> infoMap =
                HersDataFactory.getPersonDataInstance().queryPersonalFileTopInfo(empposId);
        if (infoMap != null) {
            // 姓名
            String personName = (String) infoMap.get("PERSONNAME");
            // 性别
            String personGender = (String) infoMap.get("PERSONGENDER");
            // 星座
            String constelName = (String) infoMap.get("CONSTELNAME");
            // 司龄
            BigDecimal serviceLength = (BigDecimal) infoMap.get("SERVICELENGTH");
            // 工号
            String empNumber = (String) infoMap.get("PERSONNUM");
            // 人员头像
            String personHeadImage = (String) infoMap.get("PERSONHEADIMAGE");
            // 直接上级头像
            String superiorHeadImage = (String) infoMap.get("SUPHEADIMAGE");
            // 劳动关系
            String laborTypeName = (String) infoMap.get("LABORTYPENAME");
            // 隐藏性别图标
            formView.setVisible(false,"imagemale");
            // Both gender icons are hidden first. That way a gender value other than "1" or "2",
            // including null, shows neither icon, and only a matching value turns one back on.
            formView.setVisible(false,"imagefemale");

            // 姓名
            Label labelPersonaName = formView.getControl("lblpername");
            labelPersonaName.setText(personName);
            if (FLAG_MAN.equals(personGender)) {
                formView.setVisible(true, "imagemale");
            } else if (FLAG_WOMAN.equals(personGender)) {
                formView.setVisible(true, "imagefemale");
            }

            // 星座
            Label lblConstel = formView.getControl("lblconstel");
            // The service-length label is fetched here but written only after the age-group step,
            // in both of its branches.
            Label lblServicelen = formView.getControl("lblservicelen");
            if (!HRStringUtils.isEmpty(constelName)) {
                lblConstel.setText(constelName);
            } else {
                formView.setVisible(false, "lblconstel");
            }

            // 显示劳动关系
            Label lblLabortype = formView.getControl("lbllabortype");
            // The labor type is hidden only when it is null. An empty string still sets an empty
            // label, unlike the constellation, which is checked with isEmpty.
            if (laborTypeName != null) {
                lblLabortype.setText(laborTypeName);
            } else {
                formView.setVisible(false, "lbllabortype");
            }

            // 根据年龄，加载对应的标签
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_pernontsprop");
            QFilter filter = new QFilter("person", "=", personId);
            // The birthday is read from hers_pernontsprop by matching "person" against the raw
            // personId. When no row or no birthday is found, the age-group label is hidden.
            DynamicObject dy = helper.queryOne("birthday", new QFilter[] { filter});
            if (dy != null) {
                Label lblAgeGroup = formView.getControl("lblgroup");
                Date birthDay = dy.getDate("birthday");
                if (birthDay != null) {
                    int year = HRDateTimeUtils.getYear(birthDay);
                    // The decade digit is taken from the last two digits of the year. For 1995: 95
                    // - 5 = 90, then 90 / 10 = 9, which gives "90后". For 2003: 3 - 3 = 0, which
                    // gives "00后".
                    int labelYear = (year % 100 - (year % 100) % 10) / 10;
                    lblAgeGroup.setText(labelYear + ResManager.loadKDString("0后",
                            "ParttimeFilePlugin_2", "hr-hers-formplugin", new Object[0]));
                } else {
                    formView.setVisible(false, "lblgroup");
                }
            } else {
                formView.setVisible(false, "lblgroup");
            }

            // 显示司龄
            if (serviceLength != null) {
                // The service length is cut to a whole number of years with ROUND_DOWN before
                // formatting, so 3.9 years shows as 3.
                lblServicelen.setText(MessageFormat.format(
                        ResManager.loadKDString("司龄{0}年", "ParttimeFilePlugin_11", "hr-hers-formplugin",
                                new Object[0]), serviceLength.setScale(0, BigDecimal.ROUND_DOWN)));
            } else {
                // A missing service length is shown as 0 years rather than hiding the label. The
                // formatting matches the non-null branch.
                serviceLength = new BigDecimal(0);
                lblServicelen.setText(MessageFormat.format(
                        ResManager.loadKDString("司龄{0}年", "ParttimeFilePlugin_11", "hr-hers-formplugin",
                                new Object[0]), serviceLength.setScale(0, BigDecimal.ROUND_DOWN)));
            }

            // 工号
            Label lblEmpNumber = formView.getControl("lblpernumber");
            // An empty employee number shows the shared no-info text instead of hiding the label.
            if (!HRStringUtils.isEmpty(empNumber)) {
                lblEmpNumber.setText(empNumber);
            } else {
                lblEmpNumber
                        .setText(ResManager.loadKDString("暂无信息", "ParttimeFilePlugin_0",
                                "hr-hers-formplugin", new Object[0]));
            }

            // 人员头像
            Image imgPersonHead = formView.getControl("imghead");
            // A person without a head image gets a fixed default image path rather than a hidden
            // control.
            if (!HRStringUtils.isEmpty(personHeadImage)) {
                imgPersonHead.setUrl(HRImageUrlUtil.getImageFullUrl(personHeadImage));
            } else {
                imgPersonHead.setUrl("/images/pc/emotion/default_person_82_82.png");
            }

            // 直接上级头像
            Image imgSuperiorHead = formView.getControl("imgsuphead");
            // The superior head image here comes from the top-info map. It is separate from the
            // superior controls filled by showPersonInfo.
            if (!HRStringUtils.isEmpty(superiorHeadImage)) {
                imgSuperiorHead.setUrl(HRImageUrlUtil.getImageFullUrl(superiorHeadImage));
            } else {
                formView.setVisible(false, "imgsuphead");
            }
        }
    }

    /**
     * 显示兼职人员信息
     */
    private void showPartErManInfo() {
        // Returns early when "depemp" is absent, which also leaves the "status" page-cache entry
        // unset.
        Object depId = getView().getFormShowParameter().getCustomParam("depemp");
        if(depId == null) {
            return;
        }
        Long depempId = Long.valueOf(depId.toString());
        // The management file of this depemp is expected to exist; its fields are read without a
        // null check. Reference fields are read as raw Long ids with get() and passed to setValue
        // as they are.
        DynamicObject erManFileDy = ParttimeServiceHelper.getParttimeErManFile(depempId);
        Long hrbuId = (Long) erManFileDy.get("org");
        Date manageStartDate = erManFileDy.getDate("startdate");
        Date manageEndDate = erManFileDy.getDate("enddate");
        Long dependencyId = (Long) erManFileDy.get("dependency");
        Long dependencyTypeId = (Long) erManFileDy.get("dependencytype");
        Long affiliateAdminorgId = (Long) erManFileDy.get("affiliateadminorg");
        Long empgroupId = (Long) erManFileDy.get("empgroup");
        Boolean isManaged = (Boolean) erManFileDy.get("ismanaged");
        String status = erManFileDy.getString("status");
        // The status is cached for the page because loadKeyInfoView runs later, in afterBindData,
        // and reads it from there instead of querying again.
        this.getPageCache().put("status", status);
        this.getModel().setValue(FIELD_HRBU, hrbuId);
        this.getModel().setValue(FIELD_MANSTARTDATE, manageStartDate);
        // An end date whose string form contains the marker date checked here is shown as empty;
        // any other end date is copied to the field. manageEndDate must be non-null, since
        // toString is called on it.
        if (manageEndDate.toString().contains("2199-12-31")) {
            this.getModel().setValue(FIELD_MANENDDATE, null);
        } else {
            this.getModel().setValue(FIELD_MANENDDATE, manageEndDate);
        }
        this.getModel().setValue(FIELD_DEPENDENCY, dependencyId);
        this.getModel().setValue(FIELD_DEPENDENCYTYPE, dependencyTypeId);
        this.getModel().setValue(FIELD_AFFILIATEADMINORG, affiliateAdminorgId);
        this.getModel().setValue(FIELD_EMPGROUP, empgroupId);
        this.getModel().setValue(FIELD_ISMANAGED, isManaged);
        IFormView formView = getView();
        // The status icon and coloured label are set from the same status value that was cached
        // above.
        setStatusShow(status, formView);
    }

    /**
     * 显示主任职信息
     */
    private void showPrimaryEmpposInfo() {
        // Returns early without an "employee" parameter. Otherwise it copies the primary
        // assignment's company, adminorg, position, job and workplace into the primary-* fields,
        // followed by the HR business unit and the labor relation.
        Object employee = getView().getFormShowParameter().getCustomParam("employee");
        if(employee == null) {
            return;
        }
        Long employeeId = Long.valueOf(employee.toString());
        DynamicObject empposorgrel = ParttimeServiceHelper.getEmpposorgrel(employeeId);
        // As in showPersonInfo, the invalid-record lookup is the fallback when no primary
        // assignment in effect exists. At least one of the two lookups must return a record.
        if (empposorgrel == null) {
            empposorgrel = ParttimeServiceHelper.getEmpposorgrelInvalid(employeeId);
        }
        // The casts to primitive long require company, adminorg, position, job and workplace to be
        // non-null Long ids. A primary assignment with no position, for example, would not reach
        // setValue.
        long companyId = (long) empposorgrel.get("company");
        long adminorgId = (long) empposorgrel.get("adminorg");
        long positionId = (long) empposorgrel.get("position");
        long jobId = (long) empposorgrel.get("job");
        long workplaceId = (long) empposorgrel.get("workplace");
        this.getModel().setValue(FIELD_PRIMARYCOMPANY, companyId);
        this.getModel().setValue(FIELD_PRIMARYADMINORG, adminorgId);
        this.getModel().setValue(FIELD_PRIMARYPOSITION, positionId);
        this.getModel().setValue(FIELD_PRIMARYJOB, jobId);
        this.getModel().setValue(FIELD_PRIMARYWORKPLACE, workplaceId);

        // 根据组织获取人力资源业务主体
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeBizService("hrmp", "haos",
                "IHAOSService", "getHRBUFromManageRelStratgy",
                new Object[] { adminorgId, null, 1010L });
        // The HR business unit is resolved from the primary adminorg through the service, using
        // the fixed arguments shown. Only a non-null "hrbu" entry in the result fills the primary
        // HRBU field.
        DynamicObject hrbu = (DynamicObject) result.get("hrbu");
        if (hrbu != null) {
            long hrbuId = hrbu.getLong("id");
            this.getModel().setValue(FIELD_PRIMARYHRBU, hrbuId);
        }

        // 获取主任职的劳动关系
        DynamicObject empentrel = ParttimeServiceHelper.getEmpentrel(employeeId);
        // The labor relation type and status are set only when an employment relation record
        // exists for this employee; otherwise both fields stay empty.
        if (empentrel != null) {
            Long laborreltype = (Long) empentrel.get("laborreltype");
            this.getModel().setValue(FIELD_LABORRELTYPE, laborreltype);
            Long laborrelstatus = (Long) empentrel.get("laborrelstatus");
            this.getModel().setValue(FIELD_LABORRELSTATUS, laborrelstatus);
        }
    }

    /**
     * 设置职务信息
     */
    private void setWorkRoleInfo() {
        // 根据职位带出职务
        DynamicObject position = (DynamicObject) this.getModel().getValue(FIELD_POSITION);
        if(position != null) {
            // The work role is set from the position's workrole.id, so it follows the part-time
            // position that showPartEmpposInfo loaded.
            this.getModel().setValue(FIELD_WORKROLE, position.get("workrole.id"));
        }
        // 根据职务信息带出主要负责人
        DynamicObject workrole = (DynamicObject) this.getModel().getValue(FIELD_WORKROLE);
        // The work role is read back from the model, not from the position. This means the main
        // person in charge is also filled when a work role is present without a position.
        if(workrole != null) {
            this.getModel().setValue(FIELD_MAINPEOINCHARGE, workrole.get(FIELD_MAINPEOINCHARGE));
        }
    }

    /**
     * 显示兼职信息
     */
    private void showPartEmpposInfo() {
        // Returns early without "depemp". Otherwise it loads the part-time assignment into
        // company, adminorg, position, job, city and startdate, then fills the end fields either
        // from the record itself or from a pending end bill.
        Object depemp = getView().getFormShowParameter().getCustomParam("depemp");
        if(depemp == null) {
            return;
        }
        Long depempId = Long.valueOf(depemp.toString());
        // Uses the history lookup of the part-time assignment. The primitive casts require
        // non-null company, adminorg, position, job, workplace and endvariationreason.
        DynamicObject empposorgrel = ParttimeServiceHelper.getPartEmpposorgrelHis(depempId);
        long companyId = (long) empposorgrel.get("company");
        long adminorgId = (long) empposorgrel.get("adminorg");
        long positionId = (long) empposorgrel.get("position");
        long jobId = (long) empposorgrel.get("job");
        long workplaceId = (long) empposorgrel.get("workplace");
        Date startdate = (Date) empposorgrel.get("startdate");
        Date lastWorkDate = (Date) empposorgrel.get("lastworkdate");
        Date endDate = (Date) empposorgrel.get("enddate");
        long endVariationReasonId = (long) empposorgrel.get("endvariationreason");
        this.getModel().setValue(FIELD_COMPANY, companyId);
        this.getModel().setValue(FIELD_ADMINORG, adminorgId);
        this.getModel().setValue(FIELD_POSITION, positionId);
        this.getModel().setValue(FIELD_JOB, jobId);
        this.getModel().setValue(FIELD_CITY, workplaceId);
        this.getModel().setValue(FIELD_STARTDATE, startdate);
        String businessstatus = (String) empposorgrel.get("businessstatus");
        String datastatus = (String) empposorgrel.get("datastatus");
        // 有效状态且业务状态不为生效状态，隐藏结束兼职按钮
        if (HRStringUtils.equals(datastatus, "1") && !HRStringUtils.equals(businessstatus, "1")) {
            // When datastatus is "1" and businessstatus is anything but "1", the end and refresh
            // buttons are hidden, the recorded end date, last work date and end reason are shown,
            // and the attachment panel is disabled.
            this.getView().setVisible(false, BTN_ENDPART);
            this.getView().setVisible(false, BTN_FEFRESH);
            this.getModel().setValue(FIELD_ENDDATE, endDate);
            this.getModel().setValue(FIELD_LASTWORKDATE, lastWorkDate);
            this.getModel().setValue(FIELD_PARTENDREASON, endVariationReasonId);
            this.getView().setEnable(false, "attachmentpanel");
        } else {
            // 获取待生效的结束兼职文件
            DynamicObject parttimeEndBill = ParttimeServiceHelper.getParttimeEndBill(depempId);
            // In every other case, a pending end bill for this depemp, when found, fills the end
            // date, last work date and the constant end reason. Without such a bill, those three
            // fields stay empty.
            if (parttimeEndBill != null){
                Date effectDate = parttimeEndBill.getDate("enddate");
                Date lastDate = parttimeEndBill.getDate("lastworkdate");
                this.getModel().setValue(FIELD_ENDDATE,effectDate);
                this.getModel().setValue(FIELD_LASTWORKDATE,lastDate);
                this.getModel().setValue(FIELD_PARTENDREASON, HERSParttimeEndConstants.ENDPARTFILE_REASON);
            }
        }
    }

    /**
     * 获取人员变动情况，如：任职关系结束-兼职终止；任职关系创建-兼职调动
     *
     * @return 人员变动情况
     */
    private String getEmpposChangeNews() {
        // 信息字符串
        String newsResult = "";
        // 取人员id
        Object employeeId = getView().getFormShowParameter().getCustomParam("employee");
        // 根据人员，获取有效的主任职信息
        HRBaseServiceHelper empposorgrelHelper = new HRBaseServiceHelper("hers_empposorgrel");
        // Three cases are tried in order, and each one returns when it matches. First, no primary
        // assignment in effect. Second, a newer primary assignment with variation type 1050 plus
        // an ended primary assignment. Third, an ended record of this part-time assignment. When
        // none matches, the empty string is returned.
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");
        QFilter effectFilter = new QFilter("businessstatus", "=", "1");
        // Only the existence of a primary record of this employee with businessstatus "1" is
        // checked. When there is none, the first case builds a two-line text.
        boolean existsPrimary = empposorgrelHelper.isExists(new QFilter[] { employeeFilter, isPrimaryFilter, effectFilter});
        if (!existsPrimary) {
            // 找不到有效的主任职信息，取最近结束的一条主任职记录
            DynamicObject empposorgrel = empposorgrelHelper.queryOriginalOne(
                    "id,person.name,depemp,company.name,adminorg.name,position.name,job.name,startdate,enddate,sysenddate", new QFilter[] {
                            employeeFilter, isPrimaryFilter}, "sysenddate desc");

            // The primary record with the latest sysenddate is read here and must exist, since its
            // fields are used without a null check. Its end date is formatted as yyyy-MM-dd.
            String personName = empposorgrel.getString("person.name");
            String company = empposorgrel.getString("company.name");
            String adminorg = empposorgrel.getString("adminorg.name");
            String endDate = HRDateTimeUtils.format(empposorgrel.getDate("enddate"), "yyyy-MM-dd");

            // 获取当前兼职信息
            DynamicObject partCmp = (DynamicObject) getModel().getValue(FIELD_COMPANY);
            DynamicObject partAdmin = (DynamicObject) getModel().getValue(FIELD_ADMINORG);
            // The part-time company and adminorg names come from the model fields set by
            // showPartEmpposInfo, not from a query, so both fields must be non-null here.
            String partCompany = partCmp.getLocaleString("name").getLocaleValue();
            String partAdminorg = partAdmin.getLocaleString("name").getLocaleValue();

            // The part-time line is joined in this order: person name, the localized "on", end
            // date, a full-width comma, the localized "at", part-time company and adminorg, and
            // the localized part-time-ended text.
            String partEndInfo = personName + ResManager.loadKDString("于", "ParttimeFilePlugin_3", "hr-hers-formplugin", new Object[]{}) + endDate
                    + "，" + ResManager.loadKDString("在", "ParttimeFilePlugin_4", "hr-hers-formplugin", new Object[]{})
                    + partCompany + partAdminorg + ResManager.loadKDString("兼职终止", "ParttimeFilePlugin_6", "hr-hers-formplugin", new Object[]{});

            // 判断是否存在非在职人员身份信息
            QFilter preEmployeeFilter = new QFilter("preemployee", "=", employeeId);
            QFilter laborRelTypeFilter = new QFilter("laborreltype", "=", 101020L);
            QFilter effectStatusFilter = new QFilter("datastatus", "=", "1");
            // 定义查询条件
            QFilter[] filters = { preEmployeeFilter, laborRelTypeFilter, effectStatusFilter };
            // 获取创建类辅助对象，用于执行数据库操作
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_empnonentrelhis");
            // 执行查询，获取符合条件的单个数据
            DynamicObject nonRelDyo = serviceHelper.queryOriginalOne("laborreltype", filters);

            String nonInfo =
                    personName + ResManager.loadKDString("于", "ParttimeFilePlugin_3", "hr-hers-formplugin", new Object[]{}) + endDate + "，"
                            + ResManager.loadKDString("在", "ParttimeFilePlugin_4", "hr-hers-formplugin", new Object[]{}) + company + adminorg +
                            ResManager.loadKDString("退休", "ParttimeFilePlugin_13", "hr-hers-formplugin", new Object[]{});
            // The primary line defaults to the retirement text and switches to the resignation
            // text when the row above exists. Both versions use the primary record's company and
            // adminorg and the same end date.
            if (nonRelDyo != null) {
                nonInfo = personName + ResManager.loadKDString("于", "ParttimeFilePlugin_3", "hr-hers-formplugin", new Object[]{}) + endDate + "，"
                        + ResManager.loadKDString("在", "ParttimeFilePlugin_4", "hr-hers-formplugin", new Object[]{}) + company + adminorg + 
                        ResManager.loadKDString("离职", "ParttimeFilePlugin_5", "hr-hers-formplugin", new Object[]{});
            }
            // The primary line comes first and the part-time line second, joined by "\n".
            newsResult = nonInfo + "\n" + partEndInfo;

            return newsResult;
        }

        // 找出一条生效状态的主任职信息，条件：业务状态为生效状态，生效日期在兼职开始日期之后(大于)，按生效日期降序
        Date partStartDate = (Date) getModel().getValue(FIELD_STARTDATE);
        // Only primary records in effect that start strictly after the part-time start date are
        // considered, newest start first. partStartDate comes from the model's startdate.
        QFilter dateFilter = new QFilter("startdate", ">", partStartDate);
        DynamicObject empposorgrelNew = empposorgrelHelper.queryOriginalOne(
                "id,person.name,depemp,company.name,adminorg.name,position.name,job.name,isprimary,sysenddate,startdate,enddate,postype,variationtype",
                new QFilter[] { employeeFilter, isPrimaryFilter, effectFilter, dateFilter }, "startdate desc");
        if (empposorgrelNew != null) {
            String personName = empposorgrelNew.getString("person.name");
            String company = empposorgrelNew.getString("company.name");
            String adminorg = empposorgrelNew.getString("adminorg.name");
            String position = empposorgrelNew.getString("position.name");
            String startDate = HRDateTimeUtils.format(empposorgrelNew.getDate("startdate"), "yyyy-MM-dd");
            String endDate = HRDateTimeUtils.format(empposorgrelNew.getDate("enddate"), "yyyy-MM-dd");
            // Only the variation type 1050 leads to the transfer text. Any other value, or no
            // newer record at all, falls through to the third case.
            long variationtype = empposorgrelNew.getLong("variationtype");
            // 变动类型为1050时，查询业务状态为失效的主任职记录，按系统结束日期降序
            if (variationtype == 1050L) {
                // businessstatus "2" selects primary records that are no longer in effect. The one
                // with the latest sysenddate is treated as the position held before the transfer.
                QFilter losEffectFilter = new QFilter("businessstatus", "=", "2");
                DynamicObject empposorgrelLos = empposorgrelHelper.queryOriginalOne(
                        "id,person.name,depemp,company.name,adminorg,adminorg.name,"
                                + "position,position.name,job,job.name,isprimary,startdate,enddate,sysenddate,postype,variationtype",
                        new QFilter[] { employeeFilter, isPrimaryFilter, losEffectFilter }, "sysenddate desc");
                if (empposorgrelLos != null) {
                    long positionId = empposorgrelLos.getLong("position");
                    QFilter positionFilter = new QFilter("position", "=", positionId);
                    // A position id of 0 means the ended record has no position. In that case the
                    // match uses its job together with its adminorg, and a job id of 0 is compared
                    // with null.
                    if (positionId == 0L) {
                        // 如果是岗位任职记录，则将行政组织加入过滤条件
                        long job = empposorgrelLos.getLong("job");
                        positionFilter = new QFilter("job", "=", job != 0 ? Long.valueOf(job) : null)
                                .and(new QFilter("adminorg", "=", Long.valueOf(empposorgrelLos.getLong("adminorg"))));
                    }
                    String beforeCompany = empposorgrelLos.getString("company.name");
                    String beforeAdminorg = empposorgrelLos.getString("adminorg.name");
                    String beforePosition = empposorgrelLos.getString("position.name");
                    // The transfer line reads: person, "on" the new start date, "from" the
                    // previous company, adminorg and position, "transferred to" the new company,
                    // adminorg and position.
                    newsResult = personName + ResManager.loadKDString("于", "ParttimeFilePlugin_3",
                            "hr-hers-formplugin", new Object[] { }) + startDate + "，"
                            + ResManager.loadKDString("从", "ParttimeFilePlugin_7",
                            "hr-hers-formplugin", new Object[] { }) + beforeCompany + beforeAdminorg + beforePosition + "，"
                            + ResManager.loadKDString("调动到", "ParttimeFilePlugin_8",
                            "hr-hers-formplugin", new Object[] { }) + company + adminorg + position;

                    // 查询与失效主任职相同职位（或相同岗位及行政组织）的失效任职记录，结束原因为1040时拼接兼职终止信息
                    DynamicObject empposrelPartLos = empposorgrelHelper.queryOriginalOne(
                            "id,person.name,depemp,company.name,adminorg.name,position.name,job.name,"
                                    + "isprimary,startdate,enddate,postype,variationtype,endvariationreason",
                            new QFilter[] { employeeFilter, positionFilter, losEffectFilter, dateFilter });
                    // The ended record matching the previous position or job must also start after
                    // the part-time start date. Only an end variation reason of 1040 appends the
                    // part-time end line.
                    if (empposrelPartLos != null && empposrelPartLos.getLong("endvariationreason") == 1040) {
                        String partCompany = empposrelPartLos.getString("company.name");
                        String partAdminorg = empposrelPartLos.getString("adminorg.name");
                        String partEndInfo = personName + ResManager.loadKDString("于", "ParttimeFilePlugin_3",
                                "hr-hers-formplugin", new Object[] { })
                                + HRDateTimeUtils.format(empposrelPartLos.getDate("enddate"), "yyyy-MM-dd") + "，"
                                + ResManager.loadKDString("在", "ParttimeFilePlugin_4",
                                "hr-hers-formplugin", new Object[] { })
                                + partCompany + partAdminorg + ResManager.loadKDString("兼职终止", "ParttimeFilePlugin_6",
                                "hr-hers-formplugin", new Object[] { });
                        // Because the right operand is a String, the char '\n' is joined as text,
                        // so a second line is added below the transfer line.
                        newsResult += '\n' + partEndInfo;
                    }

                    // Returns as soon as an ended primary record exists, with or without the
                    // part-time line. Without such a record, the method continues to the third
                    // case.
                    return newsResult;
                }
            }
        }

        Object depempId = getView().getFormShowParameter().getCustomParam("depemp");
        // Third case: any record of this part-time assignment with businessstatus "2" gives a
        // single part-time end line. When none is found, the empty string is returned.
        QFilter depempFilter = new QFilter("depemp", "=", depempId);
        QFilter losEffectFilter = new QFilter("businessstatus", "=", "2");
        DynamicObject empposorgrel = empposorgrelHelper.queryOriginalOne("id,person.name,depemp,company.name,adminorg.name,position.name,job.name,startdate,enddate,sysenddate", new QFilter[] {
                depempFilter, losEffectFilter });
        if (empposorgrel != null) {
            String personName = empposorgrel.getString("person.name");
            String company = empposorgrel.getString("company.name");
            String adminorg = empposorgrel.getString("adminorg.name");
            String endDate = HRDateTimeUtils.format(empposorgrel.getDate("enddate"), "yyyy-MM-dd");
            newsResult = personName + ResManager.loadKDString("于", "ParttimeFilePlugin_3", "hr-hers-formplugin", new Object[]{}) + endDate
                    + "，" + ResManager.loadKDString("在", "ParttimeFilePlugin_4", "hr-hers-formplugin", new Object[]{})
                    + company + adminorg + ResManager.loadKDString("兼职终止", "ParttimeFilePlugin_6", "hr-hers-formplugin", new Object[]{});
            return newsResult;
        }

        return newsResult;
    }


    /**
     * 设置状态显示
     *
     * @param status    状态
     * @param formView  视图
     */
    public static void setStatusShow(String status, IFormView formView) {
        // A fresh label metadata object for lblstatus with font size 14 is built on every call. It
        // is styled according to the status and then sent with updateControlMetadata, while the
        // image control is changed directly.
        LabelAp statusLabel = new HRLabelAp.Builder("lblstatus").setFontSize(14).build();
        Image statusImg = formView.getControl("statusimg");
        // Status "1" gets the green in-effect icon and text, and "-1" gets the red expired icon
        // and text. Any other value changes neither the image nor the label style.
        switch (status) {
            case "1":
                setStatusLblImg(statusLabel, statusImg, "/icons/pc/other/hr_yrz_24_24.png", "#26B175",
                        ResManager.loadKDString("生效中", "ParttimeFilePlugin_9", "hr-hers-formplugin", new Object[0]));
                break;
            case "-1":
                setStatusLblImg(statusLabel, statusImg, "/icons/pc/state/pc_icon_zz.png", "#FC6C6A",
                        ResManager.loadKDString("已失效", "ParttimeFilePlugin_10", "hr-hers-formplugin", new Object[0]));
                break;
            default:
                break;
        }
        // This runs for every status, so for an unknown status the label metadata is still sent,
        // but without a colour or name set here.
        formView.updateControlMetadata(statusLabel.getKey(), statusLabel.createControl());
    }

    private static void setStatusLblImg(LabelAp statusLabel, Image statusImg, String iconUrl, String color, String statusName) {
        // The image URL takes effect on the control right away. The colour and name only change
        // the metadata object and reach the page when setStatusShow calls updateControlMetadata.
        statusImg.setUrl(iconUrl);
        statusLabel.setForeColor(color);
        statusLabel.setName(new LocaleString(statusName));
    }

    /**
     * 创建结束兼职页面，弹出
     * @param customParams 自定义参数
     */
    private void showEndParttimeFile(Map<String, Object> customParams) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // The end form opens as a modal dialog with the prepared custom parameters. The callback
        // id parttimefile lets closedCallBack refresh this page afterwards.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hers_endparttime");
        formShowParameter.setCustomParams(customParams);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_PARTTIMEFILE));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 展示人员基础信息
     *
     * @param targetKey 目标容器标识
     * @param formId 表单标识
     */
    private void showPersonFormView(String targetKey, String formId) {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Object personId = formShowParameter.getCustomParam("person");
        BillShowParameter showParameter = new BillShowParameter();
        // Embeds the given form inside the target container in view status. The "person" parameter
        // is passed as currentObjectPKId to tell the embedded page which person to show.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setFormId(formId);
        showParameter.setSendToClient(true);
        showParameter.setCustomParam("currentObjectPKId", personId);
        this.getView().showForm(showParameter);
    }

    /**
     * 加载关键信息，规则：
     * 1.文件状态为已失效时，判断是否存在关键信息记录，不存在不显示，存在则展示
     * 2.其他状态时，按兼职文件展示关键信息列表，并传入兼职开始日期
     */
    private void loadKeyInfoView() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object personId = formShowParameter.getCustomParam("person");
        Object depempId = formShowParameter.getCustomParam("depemp");
        // 取文件状态
        String fileStatus = this.getPageCache().get("status");
        // 默认不显示提示信息
        this.getView().setVisible(false, "flexnodata");
        // 已失效时，查找是否存在关键信息数据，根据兼职文件id查询
        if (HRStringUtils.equals(fileStatus, "-1")) {
            // Only for status "-1": if no hers_parttimekeyinfo row has this depemp, the no-data
            // box is shown, the list container is hidden and nothing is embedded. Any other
            // status, including a null one when showPartErManInfo returned early, goes straight to
            // the list.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_parttimekeyinfo");
            if (!serviceHelper.isExists(new QFilter("depemp", "=", depempId))) {
                // 不存在关键信息记录，提示当前没有数据，隐藏插件容器
                this.getView().setVisible(true, "flexnodata");
                this.getView().setVisible(false, "flexpartkeyinfo");
                return;
            }
        }
        // 取兼职开始日期
        Date startDate = (Date)this.getModel().getValue("startdate");
        // The embedded key-info list is filtered to this depemp. It receives person, depemp,
        // status and the part-time start date as an epoch-millisecond string, the same encoding
        // terminateParttime uses, so startdate must be set.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setTargetKey("flexpartkeyinfo");
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        QFilter filter = new QFilter("depemp", "=", depempId);
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(filter);
        listFilterParameter.setQFilters(qFilters);
        showParameter.setListFilterParameter(listFilterParameter);
        showParameter.setBillFormId("hers_parttimekeyinfo");
        showParameter.setCustomParam("person", personId);
        showParameter.setCustomParam("depemp", depempId);
        showParameter.setCustomParam("status", fileStatus);
        showParameter.setCustomParam("partstartdata", String.valueOf(startDate.getTime()));
        // The show type is set after the target key. The list is placed in flexpartkeyinfo only
        // when both are present before showForm is called.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        this.getView().showForm(showParameter);
    }
}

/*
 * Drives the HR mobile home page: control keys map to target forms, and a tap opens the matching
 * form for the current person. Before binding, it embeds sub-pages into container controls. After
 * binding, it fills the greeting, avatar, welcome text, a random encouragement line and the
 * profile-completeness bar. Every query and every opened form is scoped to USER_ID, which is
 * resolved once when the plugin instance is built. The constructor loads the encouragement texts
 * that afterBindData later samples. Keys mapped to null route to a placeholder page, and the quit
 * entry checks existing quit bills before choosing a form.
 */
package kd.hr.hers.formplugin.mobile;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.ai.util.AIPlatformUtil;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRShowPageUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;
import kd.hr.hers.formplugin.mobile.reg.RegBaseBillMobUtils;
import kd.hr.hers.formplugin.mobile.transfer.TranIntentionMobCommon;

import org.apache.commons.lang.math.RandomUtils;

/**
 * 移动端首页插件
 */
public class HRMainPagePlugin extends AbstractFormPlugin {

    /**
     * Keys serve both as the controls that get click listeners and as the lookup for the form to
     * open; a null value means the feature has no page and routes to the placeholder in
     * clickDefault.
     */
    private Map<String, FormModel> controlMap = new HashMap<>();
    /**
     * Resolved per plugin instance at construction; used as the person filter in every query here
     * and as the custom parameter passed to opened forms.
     */
    private final Long USER_ID=PersonInitHelper.initPersonId();

    public HRMainPagePlugin() {
        controlMap.put("myfile",new FormModel("hers_mobfileguide", ResManager.loadKDString("我的档案","HRMainPagePlugin_0",
                "hr-hers-formplugin"), "5"));
        controlMap.put("menuregular",new FormModel("hers_singlereg_emp_mob", ResManager.loadKDString("转正申请","HRMainPagePlugin_1",
                "hr-hers-formplugin"), "5"));
        controlMap.put("menusalary",new FormModel("hmp_mobileform_mob", ResManager.loadKDString("多米工资条","HRMainPagePlugin_2",
                "hr-hers-formplugin"), "5"));
        controlMap.put("menumorefunction",new FormModel("hr_morefunctions", ResManager.loadKDString("更多功能","HRMainPagePlugin_3",
                "hr-hers-formplugin"), "5"));
        controlMap.put("menuaskforleave", null);
        controlMap.put("menucertificate", null);
        controlMap.put("menutransfer",new FormModel("hers_tranintentionbill_mob", ResManager.loadKDString("我要调动","HRMainPagePlugin_22",
                "hr-hers-formplugin"), "6"));
        controlMap.put("menuovertime", null);
        controlMap.put("menuquit",new FormModel("hers_mobquitchikensoup", ResManager.loadKDString("我要离职","HRMainPagePlugin_4",
                "hr-hers-formplugin"), "5"));
        controlMap.put("flexxiaokhelp", null);
        controlMap.put("flexinsurance", null);
        controlMap.put("flexcalculator", null);
        controlMap.put("flexmoretools", null);

        // Loads every encouragement text whose belongpage is the mobile home page; the resulting
        // array may be empty, in which case afterBindData leaves the content label untouched.
        HRBaseServiceHelper encourageHelper=new HRBaseServiceHelper("hers_encouragetitle");
        QFilter qFilter=new QFilter("belongpage","=","hr_mobileapphome");
        DynamicObject[] encourageDys=encourageHelper.queryOriginalArray("description",new QFilter[]{qFilter});
        List<String> encourageStrs=Arrays.stream(encourageDys).map(dy->dy.getString("description")).collect(Collectors.toList());
        contentArray= encourageStrs.toArray(new String[encourageStrs.size()]);
    }

    private static Log logger = LogFactory.getLog(HRMainPagePlugin.class);

    /**
     * Assigned only in the constructor body, so it is set before any event method reads it.
     */
    private String[] contentArray;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Every map key is registered, including those with a null form, so a tap on a feature
        // without a page still reaches clickDefault.
        Set<String> controlIdSet = controlMap.keySet();
        String[] controlIds = controlIdSet.toArray(new String[controlIdSet.size()]);
        addClickListeners(controlIds);

        //智能工具
        addClickListeners("flexxiaok");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Null for keys without a form; the special keys in the switch ignore it, so only
        // verifyQuit and clickDefault use the model.
        FormModel mainPageModel = controlMap.get(key);
        switch (key) {
            //我的档案
            case "myfile":
                MobileFormShowParameter showParameter=new MobileFormShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.setFormId("hers_mobmyfilemain");
                showParameter.setCustomParam("person",USER_ID);
                getView().showForm(showParameter);
                break;
            //智能工具
            case "flexxiaok":
                AIPlatformUtil.invokeAIRobot(getView(), "hr");
                break;
            case "menuquit":

                // Quit does not open its form directly: verifyQuit may show a notice or an
                // existing quit bill instead.
                verifyQuit(mainPageModel);
                break;
            case "menuregular":
                RegBaseBillMobUtils.getInstance().showRegbillPage(this, USER_ID);
                break;
            case "menutransfer":
                TranIntentionMobCommon.showTranIntenForm(getView());
                break;
            default:
                clickDefault(mainPageModel);
                break;
        }
    }

    /**
     * Opens the mapped form with the current person as custom param "person"; for a null model it
     * builds an hr_appdisable page captioned as not yet available. Example: tapping menusalary
     * opens hmp_mobileform_mob with person=USER_ID, while tapping menuovertime shows the
     * placeholder.
     */
    private void clickDefault(FormModel mainPageModel) {
        if (mainPageModel != null) {
            //组装参数
            Map<String, Object> params = new HashMap<>();
            params.put("person", USER_ID);
            mainPageModel.setCustomParam(params);

            HRShowPageUtils.showPage(mainPageModel, this);
        }else {
            mainPageModel = new FormModel("hr_appdisable", ResManager.loadKDString("功能未开放","HRMainPagePlugin_5",
                    "hr-hers-formplugin"),"5");
            //未开放时，跳转到空页面
            HRShowPageUtils.showPage(mainPageModel, this);
        }
    }

    @Override
    public void contextMenuClick(ContextMenuClickEvent e) {
        super.contextMenuClick(e);
        logger.info("----点击“我的档案”云之家菜单----");
        // The item key is lowercased before comparing, so an item keyed MyFile also opens the same
        // Floating profile form as the myfile tap.
        String key = e.getItemKey().toLowerCase();
        if(key.equals("myfile")){
            logger.info("----跳转“我的档案”----");
            MobileFormShowParameter showParameter=new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setFormId("hers_mobmyfilemain");
            showParameter.setCustomParam("person",USER_ID);
            getView().showForm(showParameter);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        HRBaseServiceHelper recordService=new HRBaseServiceHelper("hr_buzrecord");
        QFilter idFilter=new QFilter("person","=",USER_ID);
        DynamicObject[] dys=recordService.query(new QFilter[]{idFilter});
        // The progress container is embedded only when the person has at least one hr_buzrecord
        // row; the other four containers are always filled.
        if(!(null==dys || dys.length<=0)){
            this.showFormView("flexprogress","hr_mybuzprogress");
        }
        this.showFormView("flexmyhrbp","hr_hrbpforme");
        this.showFormView("flexminitools","hr_minitools");
        this.showFormView("flexempwelfare","hr_employeewelfare");
        this.showFormView("flexemphealth","hr_employeehealth");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The home page is display-only, so the view is switched to VIEW status before the
        // controls are filled.
        getView().setStatus(OperationStatus.VIEW);

        //获取当前用户主职任职经历
        Long userId = USER_ID;
        DynamicObject empposorgrel=this.getEmpposorgrel(userId);
        // Without an effective primary assignment the method stops here, so the greeting, avatar,
        // welcome text, encouragement line and progress bar keep their designed defaults.
        if(empposorgrel==null){
            return;
        }

        // Basic info is looked up by the assignment row id, not the person id; name, head image
        // and company name are read from the returned map.
        Map<String,Object> infoMap = HersDataFactory.getPersonDataInstance().queryPersonBasicInfo(empposorgrel.getLong("id"));
        String name = (String) infoMap.get("PERSONNAME");
        String avatarStr=(String)infoMap.get("PERSONHEADIMAGE");
        // An empty head image falls back to a built-in default icon path before it is turned into
        // a full URL.
        if(HRStringUtils.isEmpty(avatarStr)){
            avatarStr="/icons/mobile/tab_bar/icon_me_default_48_48%202.png";
        }
        Label lblgreeting=(Label) this.getControl("lblgreeting");
        lblgreeting.setText("HI，"+name+"！");
        final Image imgAvatar=(Image) this.getControl("imgavatar");
        imgAvatar.setUrl(HRImageUrlUtil.getImageFullUrl(avatarStr));

        //处理欢迎语
        QFilter personFilter=new QFilter("person","=",userId);
        HRBaseServiceHelper empBaseInfoHelper=new HRBaseServiceHelper("hers_empentrel");
        DynamicObject dy=empBaseInfoHelper.queryOriginalOne("id,startdate",new QFilter[]{personFilter});
        // Stays empty when the person has no hers_empentrel row, which clears the welcome label.
        String welcomeword="";
        if(null != dy){
            Date startdate=dy.getDate("startdate");
            // Whole-day difference between the start date and today truncated to midnight.
            // Example: a difference of 10 formats the "together 10 days" text, while 0 or 1
            // selects the welcome-to-company text with the company name.
            long days=HRDateTimeUtils.dateDiff("d",startdate,HRDateTimeUtils.truncateDate(new Date()));
            if(days>1){
                welcomeword=MessageFormat.format(ResManager.loadKDString("我们已经携手同行{0}天，遇见你是我的幸运~","HRMainPagePlugin_20",
                        "hr-hers-formplugin"),days);
            }else {
                welcomeword=MessageFormat.format(ResManager.loadKDString("欢迎加入{0}大家庭~","HRMainPagePlugin_21",
                        "hr-hers-formplugin"),infoMap.get("COMPANYNAME"));
            }
        }
        Label welcomewordap=(Label) this.getControl("welcomewordap");
        welcomewordap.setText(welcomeword);

        if (contentArray.length > 0) {
            // RandomUtils.nextInt(n) returns 0 to n-1, so any stored text can be picked; with
            // three texts r is 0, 1 or 2.
            int r= RandomUtils.nextInt(contentArray.length);
            Label content=(Label) this.getControl("content");
            content.setText(contentArray[r]);
        }

        //获取我的资料完整度
        setProgressBar();
    }

	/**
	 * Reads the person's completeness for the "future" scope and shows the same integer on the bar
	 * and as a percent label; a null result shows 0%.
	 */
	private void setProgressBar() {
		ERFileIntegrityHelper erFileIntegrityHelper = ERFileIntegrityFactory.getERFileIntegrityHelper();
		// 获取当前用户未来的资料完整度
		Map<String, Object> integrityInfo = erFileIntegrityHelper.getIntegrityInfo(USER_ID, "future");

		// 设置进度条的百分比
		int personComplete = 0;
		if (integrityInfo != null) {
			Map<String, Object> integritydetail = (Map<String, Object>) integrityInfo.get("integritydetail");
			// istotal is parsed from its string form and rounded to a whole number half-even: 87.5
			// becomes 88, 86.5 becomes 86, 86.4 becomes 86.
			BigDecimal isTotal = new BigDecimal(String.valueOf(integritydetail.get("istotal"))).setScale(0,
					BigDecimal.ROUND_HALF_EVEN);
			personComplete = isTotal.intValue();
		}
        ProgressBar progressBar = (ProgressBar)this.getView().getControl("progressbar");
        progressBar.setPercent(personComplete);

        Label percentLabel =  (Label) this.getView().getControl("percentlabelap");
        percentLabel.setText(String.valueOf(personComplete)+"%");
	}

    /**
     * Embeds formId inside the container control targetKey and sends the person as custom param
     * "userid", not "person" as the clicked forms receive.
     */
    private void showFormView(String targetKey,String formId){
        FormShowParameter showParameter=new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setSendToClient(true);
        showParameter.setCustomParam("userid",USER_ID);
        this.getView().showForm(showParameter);
    }

    /**
     * Reads the person's quit bill view row, reduces its audit status and apply type to a result
     * code, then shows a tip, opens one of two bill forms for that bill, or opens the quit entry
     * page from the map.
     */
    private void verifyQuit(FormModel mainPageModel){
        /**
         * -100 显示页面
         * 0 修改离职申请单
         * -1 用附表信息打开正在申请中的离职申请移动单,只读
         * -2 其他状态
         */
        long personId=USER_ID;
        QFilter personFilter=new QFilter("person","=",personId);
        HRBaseServiceHelper quitApplyBillViewHelper=new HRBaseServiceHelper("hers_quitapplybill_view");
        DynamicObject dy=quitApplyBillViewHelper.queryOriginalOne("id,auditstatus,applytype",new QFilter[]{personFilter});
        // Stays -100 when there is no row, when the status is none of the five checked codes, or
        // for status A with an apply type other than "1"; each of these opens the quit entry page.
        long result=-100L;
        long billId=0L;
        if(dy!= null){
            String auditStatus=dy.getString("auditstatus");
            // For C, B or D only apply type "1" yields a bill to open, in VIEW status; any other
            // type gives the "already in another quit bill" tip.
            if("C".equals(auditStatus) || "B".equals(auditStatus) ||"D".equals(auditStatus) ){
                String applyType=dy.getString("applytype");
                if(!"1".equals(applyType)){
                    //不是新增
                    result=-2L;
                }else {
                    result=0L;
                    billId=dy.getLong("id");
                }
            }else if("A".equals(auditStatus) || "G".equals(auditStatus) ){
                String applyType=dy.getString("applytype");
                // Example: status G with apply type "2" gives -2; status A with "2" matches
                // neither branch and keeps -100; A or G with "1" gives -1 and opens
                // hers_quitapplybillmob.
                if(!"1".equals(applyType) && "G".equals(auditStatus)){
                    //不是新增，且已离职
                    result=-2L;
                }else if("1".equals(applyType)){
                    //新增且待离职或已离职
                    result=-1L;
                    billId=dy.getLong("id");
                }

            }
        }
        if(result==-2){
            this.getView().showTipNotification(ResManager.loadKDString("你已在其他离职单据中","HRMainPagePlugin_7",
                    "hr-hers-formplugin"));
        }else if(result==-1){
            //将附表数据打开离职申请移动单
            String formId="hers_quitapplybillmob";
            showQuitApplyBillMob(billId,formId,false);
        }else if(result==0){
            String formId="hers_mobquitapplybill";
            showQuitApplyBillMob(billId,formId,true);
        }else {
            HRShowPageUtils.showPage(mainPageModel, this);
        }
    }

    /**
     * Opens the bill form Floating, passing the id both as custom param and as primary key; VIEW
     * status is set only when isView is true, otherwise the form's default status applies.
     */
    private void showQuitApplyBillMob(long billId,String formId,Boolean isView){
        MobileBillShowParameter originalBillParameter=new MobileBillShowParameter();
        originalBillParameter.setFormId(formId);
        originalBillParameter.getOpenStyle().setShowType(ShowType.Floating);
        originalBillParameter.setCustomParam("id",billId);
        originalBillParameter.setPkId(billId);
        if(isView){
            originalBillParameter.setStatus(OperationStatus.VIEW);
        }
        this.getView().showForm(originalBillParameter);
    }

    /**
     * Returns one row of the person's primary assignment with business status "1", or null when
     * none matches; only the id field is loaded.
     */
    private DynamicObject getEmpposorgrel(Long personId){
        HRBaseServiceHelper empposorgrelHelper = new HRBaseServiceHelper("hers_empposorgrel");
        QFilter employeeFilter = new QFilter("person", "=", personId);
        QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");
        QFilter effectFilter = new QFilter("businessstatus", "=", "1");
        return empposorgrelHelper.queryOriginalOne("id", new QFilter[]{employeeFilter, isPrimaryFilter,effectFilter});
    }
}

/*
 * Fills a personal profile card when the form opens. beforeBindData calls loadPersonInfo, which
 * resolves the default person id, reads a top-info map and a tag map from the personal file data
 * service, and writes each value into an image, a label or a visibility switch on the view. An
 * empty value either leaves its control at its designed default or hides it. A click on
 * "vectorap", registered in registerListener, starts a chat through HRCooperateHelper, and the two
 * gender constants decide which gender icon is shown.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRCooperateHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.CityHelper;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.file.dataservice.person.dao.IQueryPersonalFileData;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;

/**
 * @Description: 全息人才地图-个人档案
 */
public class PersonInfoPlugin extends HRDynamicFormBasePlugin {

    /**
     * Gender code from PERSONGENDER that turns on the "imagemale" icon; it is compared with
     * equals, so a null gender matches neither constant.
     */
    private static final String GENDER_MALE = "1";

    private static final String GENDER_FEMALE = "2";

    /**
     * 按钮事件注册
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click below is never invoked for the "vectorap" control.
        this.addClickListeners("vectorap");
    }

    @Override
    public void beforeBindData(EventObject e) {
        // The profile is loaded here, before data binding, so the label texts and visibility it
        // sets are in place when the view binds.
        super.beforeBindData(e);
        //加载个人信息
        this.loadPersonInfo();
    }

    /**
     * 加载个人信息
     */
    private void loadPersonInfo() {

        // The same person id keys both queries below, so the top info and the tags describe one
        // person.
        Long currentId = PersonInitHelper.initPersonId();

        IQueryPersonalFileData baseInfo = HersDataFactory.getPersonDataInstance();
        //查询基础信息
        Map<String, Object> map = baseInfo.queryPersonalFileTopInfo(currentId);
        // Values are cast directly, so a map value of another type would raise ClassCastException;
        // a missing key simply yields null, which the empty checks below handle.
        String headSculpture = (String) map.get("PERSONHEADIMAGE");
        String personName = (String) map.get("PERSONNAME");
        String empNumber = (String) map.get("PERSONNUM");
        String jobName = (String) map.get("JOBNAME");
        String positionName = (String) map.get("POSITIONNAME");
        String adminOrgName = (String) map.get("ADMINORGNAME");
        String superiorName = (String) map.get("SUPNAME");
        String supHeadSculpture = (String) map.get("SUPHEADIMAGE");
        String gender = (String) map.get("PERSONGENDER");

        //查询标签信息
        Map<String, Object> tagMap = baseInfo.queryPersonTagInfo(currentId);
        String constellation = (String) tagMap.get("CONSTELNAME");
        String laborType = (String) tagMap.get("LABORNAME");
        BigDecimal serviceLen = (BigDecimal) tagMap.get("SERVICELENGTH");
        // A missing service length becomes zero so the label always shows a number, e.g. "司龄0年".
        if (serviceLen == null) {
            serviceLen = new BigDecimal(0);
        }
        String superiorVaryType = (String) tagMap.get("VARIANAME");
        // A missing workplace id becomes "" before the lookup; CityHelper.getName returns a city
        // name, and an empty name hides the workplace label further down.
        String workPlaceId = tagMap.get("WORKPLACE") != null ? tagMap.get("WORKPLACE").toString() : "";
        String workPlace = CityHelper.getName(workPlaceId);    //返回的是名称

        //个人信息
        Image imgHeadSculpture = (Image) this.getView().getControl("imgheadsculpture");
        // Skipped when empty, so the image keeps whatever URL the form defines.
        if (!HRStringUtils.isEmpty(headSculpture)) {
            imgHeadSculpture.setUrl(HRImageUrlUtil.getImageFullUrl(headSculpture));
        }
        Label lblPersonName = (Label) this.getView().getControl("lblname");
        if (!HRStringUtils.isEmpty(personName)) {
            lblPersonName.setText(personName);
        }
        Label lblEmpNumber = (Label) this.getView().getControl("lblnumber");
        if (!HRStringUtils.isEmpty(empNumber)) {
            lblEmpNumber.setText(empNumber);
        }
        Label lblJobName = (Label) this.getView().getControl("lbljobname");
        // Position name wins over job name; the job name is used only when the position is empty,
        // and with both empty the label keeps its designed text.
        if (!HRStringUtils.isEmpty(positionName)) {
            lblJobName.setText(positionName);
        } else if (!HRStringUtils.isEmpty(jobName)) {
            lblJobName.setText(jobName);
        }
        Label lblAdminOrgName = (Label) this.getView().getControl("lblorgname");
        if (!HRStringUtils.isEmpty(adminOrgName)) {
            lblAdminOrgName.setText(adminOrgName);
        }
        // Both icons are hidden first, so a null or unknown code shows neither, while "1" or "2"
        // shows exactly one.
        this.getView().setVisible(Boolean.FALSE, new String[]{"imagemale"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"imagefemale"});

        if (GENDER_MALE.equals(gender)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"imagemale"});
        } else if (GENDER_FEMALE.equals(gender)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"imagefemale"});
        }

        Label lblLaborType = (Label) this.getView().getControl("lbllabortype");
        if (!HRStringUtils.isEmpty(laborType)) {
            lblLaborType.setText(laborType);
        }

        //业务状态暂不显示
        this.getView().setVisible(Boolean.FALSE, new String[]{"lblbusstatus"});

        Label lblServiceLen = (Label) this.getView().getControl("lblservicelen");
        String labOne = ResManager.loadKDString("司龄", "PersonInfoPlugin_0", "hr-hers-formplugin");
        String labTwo = ResManager.loadKDString("年", "PersonInfoPlugin_1", "hr-hers-formplugin");
        // ROUND_DOWN truncates toward zero, e.g. 3.9 years shows as 3 and 0.5 as 0; toPlainString
        // keeps the number out of exponent form.
        BigDecimal service = serviceLen.setScale(0, BigDecimal.ROUND_DOWN);
        lblServiceLen.setText(labOne + service.toPlainString() + labTwo);

        // Unlike the labels above, an empty workplace or constellation hides its label instead of
        // keeping the default text.
        if (HRStringUtils.isEmpty(workPlace)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"lblworkplace"});
        } else {
            Label lblWorkPlace = (Label) this.getView().getControl("lblworkplace");
            lblWorkPlace.setText(workPlace);
        }
        if (HRStringUtils.isEmpty(constellation)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"lblconstellation"});
        } else {
            Label lblConstel = (Label) this.getView().getControl("lblconstellation");
            lblConstel.setText(constellation);
        }

        //主管
        Label lblLeaderName = (Label) this.getView().getControl("lblleadername");

        // The two flex panels are always set to opposite states: superior info when a superior
        // name exists, the "nothing" panel otherwise.
        if (!HRStringUtils.isEmpty(superiorName)) {
            lblLeaderName.setText(superiorName);
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexsupnothing"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexsupinfo"});
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexsupnothing"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexsupinfo"});
        }

        Image imgLeaderSculpture = (Image) this.getView().getControl("imgleadersculpture");
        // The superior image is set independently of the name check, so it can change even while
        // the info panel is hidden.
        if (!HRStringUtils.isEmpty(supHeadSculpture)) {
            imgLeaderSculpture.setUrl(HRImageUrlUtil.getImageFullUrl(supHeadSculpture));
        }
        //变动类型显示
        if (HRStringUtils.isEmpty(superiorVaryType)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"lblvarietytype"});
        } else {
            Label lblLeaderVaryType = (Label) this.getView().getControl("lblvarietytype");
            lblLeaderVaryType.setText(superiorVaryType);
        }
    }

    /**
     * 监听按钮
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        // The control key selects the action; any key other than "vectorap" reaches default and
        // does nothing.
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        RequestContext context = RequestContext.get();
        String appId = context.getYzjAppId();
        switch (key) {
            case "vectorap":
                HRCooperateHelper.startYzjChat("YOUR_YZJ_CHAT_ID", this.getView());
                break;
            default:
                break;
        }
    }

}

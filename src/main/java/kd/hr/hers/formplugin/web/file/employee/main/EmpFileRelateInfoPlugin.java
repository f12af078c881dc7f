/*
 * Builds an employee file's related-info page: once data is bound, it opens two child forms fed
 * the same currentObjectPKId person id. One is a person header built by ERFileUtil, which also
 * gets empposrel when the customvariables map is present. The other is the
 * hers_adminorgleaderinset form, embedded in the flexpanelpartoneright container.
 * fillDepempBaseInfo fills this page's own labels and images from two sources: the basic-info map
 * of an employee-position record, and the birthday row in hers_pernontsprop. It falls back to
 * default texts or hides controls where values are missing.
 */
package kd.hr.hers.formplugin.web.file.employee.main;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.common.file.util.ERFileUtil;

/**
 * Hr-hers-formplugin
 * 员工附属信息页面插件
 */
public class EmpFileRelateInfoPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        showPersonInfoPage();
        loadAdminOrgLeaderPage();
    }


    /**
     * 个人基本信息页面
     */
    private void showPersonInfoPage() {
        IFormView view = this.getView();
        // The person id is cast to String, so the opener must pass currentObjectPKId as a string
        // or this line throws ClassCastException.
        FormShowParameter param = ERFileUtil.createPersonHeadParam(getView(), (String)view.getFormShowParameter().getCustomParam("currentObjectPKId"));
        Map<String, Object> customParamMap = (Map<String, Object>)view.getFormShowParameter().getCustomParam("customvariables");
        // customvariables is optional here; without it the header form opens with no empposrel
        // parameter.
        if(null != customParamMap){
            String emppoId = (String)customParamMap.get("empposrel");
            param.setCustomParam("empposrel", emppoId);
        }
        view.showForm(param);
    }


    /**
     * 加载管理组织负责人信息页
     */
    private void loadAdminOrgLeaderPage() {
        FormShowParameter formShowParameter = new FormShowParameter();
        // InContainer with a target key embeds the child form inside this page's panel instead of
        // opening a separate window.
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flexpanelpartoneright");
        formShowParameter.setFormId("hers_adminorgleaderinset");
        // Forwards the same person id so the embedded form resolves the same employee as this
        // page.
        String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        formShowParameter.setCustomParam("currentObjectPKId",personId);
        getView().showForm(formShowParameter);
    }

    /**
     * 填充部门员工基本信息
     */
    private void fillDepempBaseInfo() {
        IFormView view = this.getView();
        Map<String, Object> customParamMap = (Map<String, Object>)view.getFormShowParameter().getCustomParam("customvariables");
        // Unlike showPersonInfoPage, this requires customvariables with a numeric empposrel: a
        // missing map throws NullPointerException and a non-numeric value throws
        // NumberFormatException at Long.valueOf.
        String emppoId = (String)customParamMap.get("empposrel");
        // 获取个人信息
        Long personId = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("currentObjectPKId"));
        // 职员关系
        Map<String, Object> map = HersDataFactory.getPersonDataInstance().queryPersonBasicInfo(Long.valueOf(emppoId));
        if (map.get("PERSONNAME") != null) {
            Label lblName = (Label) view.getControl("lblname");
            lblName.setText((String)map.get("PERSONNAME"));
        }
        // 员工头像
        if (map.get("PERSONHEADIMAGE") != null && HRStringUtils.isNotEmpty(map.get("PERSONHEADIMAGE").toString())) {
            Image labelPersonHeadImage = (Image) view.getControl("personimageap");
            labelPersonHeadImage.setUrl(HRImageUrlUtil.getImageFullUrl((String)map.get("PERSONHEADIMAGE")));
            view.setVisible(true, "personimageap");
        } else {
            Image labelPersonHeadImage = (Image) view.getControl("personimageap");
            labelPersonHeadImage.setUrl("/images/pc/emotion/default_person_82_82.png");
            view.setVisible(true, "personimageap");
        }
        // 默认隐藏性别
        view.setVisible(false, "imagemale");
        view.setVisible(false, "imagefemale");
        //性别
        String personGender = (String)map.get("PERSONGENDER");
        if (personGender != null) {
            if ("1".equals(personGender)) {
                // 显示男
                view.setVisible(true, "imagemale");
            } else if ("2".equals(personGender)) {
                //显示女
                view.setVisible(true, "imagefemale");
            }
        }
        //员工工号
        if (map.get("PERSONNUM") != null) {
            Label lblNumber = (Label) view.getControl("lblnumber");
            lblNumber.setText((String)map.get("PERSONNUM"));
        }
        //岗位——显示岗位，如果没有岗位就显示职务，没有职务就隐藏
        if (map.get("POSITIONNAME") != null) {
            Label lblJob = (Label) view.getControl("lbljob");
            lblJob.setText((String)map.get("POSITIONNAME"));
        } else if (map.get("POSITIONNAME") == null && map.get("JOBNAME") != null) {
            Label lblJob = (Label) view.getControl("lbljob");
            lblJob.setText((String)map.get("JOBNAME"));
        } else {
            view.setVisible(false, "lbljob");
        }
        //所属部门——如果有部门就显示部门，没有部门就隐藏
        if (map.get("ADMINORGNAME") != null) {
            Label lblAdminorg = (Label) view.getControl("lbladminorg");
            lblAdminorg.setText((String)map.get("ADMINORGNAME"));
        } else {
            view.setVisible(false, "lbladminorg");
        }

        //字段来自非任职附属信息，根据出生日期计算年代，比如1999年，显示90后；无出生日期则隐藏
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_pernontsprop");
        QFilter filter = new QFilter("person.id", "=", personId);
        String birthDayKey= "birthday";
        String ageLabelKey="constelap1";
        DynamicObject dy = helper.queryOne(birthDayKey, new QFilter[] {filter});

        if(dy!=null) {
            Label ageLabel = (Label) view.getControl(ageLabelKey);
            Date birthDay=dy.getDate(birthDayKey);
            if(birthDay!=null) {
                int year=HRDateTimeUtils.getYear(birthDay);
                // Takes the tens digit of the two-digit year: for 1999, 99 - 9 = 90 and 90 / 10 =
                // 9, giving the label 90后; for 2005, (5 - 5) / 10 = 0, giving 00后.
                int labelYear=(year%100-year%100%10)/10;
                ageLabel.setText(labelYear+ResManager.loadKDString("0后", "EmpFileRelateInfoPlugin_0", "hr-hers-formplugin", new Object[0]));
            }else {
                view.setVisible(false, ageLabelKey);
            }
        }else

        {
            // With no matching row, the age label is hidden just as when the birthday is null.
            view.setVisible(false, ageLabelKey);
        }

        String labortypeName = (String) map.get("LABORTYPENAME");
        String constelName = (String) map.get("CONSTELNAME");
        BigDecimal serviceLength = (BigDecimal) map.get("SERVICELENGTH");
        Label constelLbl = (Label) view.getControl("constelap");
        Label servicelengthLbl = (Label) view.getControl("servicelengthap");
        Label labortypeLbl = (Label) view.getControl("labortypeap");
        // Empty or null text values fall back to fixed localized defaults rather than hiding the
        // label.
        if (!HRStringUtils.isEmpty(constelName)) {
            constelLbl.setText(constelName);
        } else {
            constelLbl.setText(ResManager.loadKDString("摩羯座", "EmpFileRelateInfoPlugin_1", "hr-hers-formplugin", new Object[0]));
        }
        String labOne = ResManager.loadKDString("司龄", "EmpFileRelateInfoPlugin_3", "hr-hers-formplugin", new Object[0]);
        String labTwo = ResManager.loadKDString("年", "EmpFileRelateInfoPlugin_4", "hr-hers-formplugin", new Object[0]);
        if (serviceLength != null) {
            // ROUND_DOWN truncates toward zero, so a service length of 4.9 shows as 4 between the
            // two localized words.
            BigDecimal serviceBig = serviceLength.setScale(0, BigDecimal.ROUND_DOWN);
            servicelengthLbl.setText(labOne + serviceBig.toPlainString() + labTwo);
        } else {
            // A missing service length is shown as zero years.
            servicelengthLbl.setText(labOne + "0" + labTwo);
        }

        if (!HRStringUtils.isEmpty(labortypeName)) {
            labortypeLbl.setText(labortypeName);
        }else {
            labortypeLbl.setText(ResManager.loadKDString("正式员工", "EmpFileRelateInfoPlugin_2", "hr-hers-formplugin", new Object[0]));
        }
    }

}

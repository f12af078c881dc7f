/*
 * Fills the header of an employee file page after data binding. The person id comes from the
 * form's currentObjectPKId custom parameter, and one query returns a map with upper-case keys
 * holding names, codes, service length and image paths. Each value is written into a label or
 * image control. An empty value is replaced by a resource placeholder or a default image, or its
 * control is hidden. When the query returns null, no control is touched and the form keeps its
 * designed content.
 */
package kd.hr.hers.formplugin.web.file.preview;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;

/**
 * EmpFileHeaderPreviewPlugin
 * 用来对员工档案主页的界面所显示的人员基本信息进行赋值
 *
 */
public class EmpFileHeaderPreviewPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void initialize() {
        // Only delegates to the base class; no state is prepared here.
        super.initialize();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setPersonInfo();
    }

    /**
     * 设置人员信息
     */
    public void setPersonInfo() {
        // The person id is read from the show parameter rather than from the model, so the header
        // reflects whichever object the caller opened.
        Long personId =
                HRJSONUtils.getLongValOfCustomParam(
                        this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        // 查询员工档案头部基本信息
        Map<String, Object> map = HersDataFactory.getPersonDataInstance().queryPersonalFileTopInfo(personId);

        // A null map skips every assignment below, including hiding the gender icons.
        if (map != null) {

            // 姓名
            String personName = (String) map.get("PERSONNAME");
            // 性别
            String personGender = (String) map.get("PERSONGENDER");
            // 职位
            String positionName = (String) map.get("POSITIONNAME");
            // 职务
            String jobName = (String) map.get("JOBNAME");
            // 部门
            String adminOrgName = (String) map.get("ADMINORGNAME");
            // 用工类型
            String labortypeName = (String) map.get("LABORTYPENAME");
            // 司龄
            BigDecimal serviceLength = (BigDecimal) map.get("SERVICELENGTH");
            // 直接上级
            String superiorName = (String) map.get("SUPNAME");
            // 工号
            String empNumber = (String) map.get("PERSONNUM");

            // 人员头像
            String personHeadImage = (String) map.get("PERSONHEADIMAGE");

            // 上级头像
            String superiorHeadImage = (String) map.get("SUPHEADIMAGE");

            // 不管什么性别，统一设置为不可见
            this.getView().setVisible(false, "imagemale");
            // Both icons start hidden so that at most one becomes visible below, and neither shows
            // for a gender code other than "1" or "2".
            this.getView().setVisible(false, "imagefemale");

            /**
             *  Label类型控件setText属性
             */
            // 姓名
            Label labelPersonaName = (Label)this.getView().getControl("personname");
            // The name is written as queried, with no placeholder when it is empty.
            labelPersonaName.setText(personName);

            // 根据不同的性别，显示不同的图标
            if ("1".equals(personGender)) {
                this.getView().setVisible(true, "imagemale");
            } else if ("2".equals(personGender)) {
                this.getView().setVisible(true, "imagefemale");
            }

            // 处理职位，无职位时显示职务
            Label labelPosition = (Label)this.getView().getControl("positionlabelap");
            // Fallback order is position name, then job name, then the shared placeholder
            // resource; for example, an empty position with a job name present shows the job name.
            if (!HRStringUtils.isEmpty(positionName)) {
                labelPosition.setText(positionName);
            } else if (HRStringUtils.isEmpty(positionName) && !HRStringUtils.isEmpty(jobName)) {
                labelPosition.setText(jobName);
            } else {
                labelPosition.setText(ResManager.loadKDString("\u6682\u65e0\u4fe1\u606f",
                        "EmpFileHeaderPreviewPlugin_0", "hr-hers-formplugin",
                        new Object[0]));
            }

            // 处理部门信息
            Label labelDepartment = (Label)this.getView().getControl("departmentlabelap");
            // The department uses the same placeholder resource key as the position label.
            if (!HRStringUtils.isEmpty(adminOrgName)) {
                labelDepartment.setText(adminOrgName);
            } else {
                labelDepartment.setText(ResManager.loadKDString("\u6682\u65e0\u4fe1\u606f",
                        "EmpFileHeaderPreviewPlugin_0", "hr-hers-formplugin",
                        new Object[0]));
            }

            // 代际标签和国旗图片目前为固定值
            Label constelLbl = (Label)this.getView().getControl("constelap");
            Image flagImageap = (Image)this.getView().getControl("flagimageap");
            flagImageap.setUrl("/icons/pc/other/flag_Hongkong.png");

            Label servicelengthLbl = (Label)this.getView().getControl("servicelengthap");

            Label labortypeLbl = (Label)this.getView().getControl("labortypeap");

            constelLbl.setText(ResManager.loadKDString("80\u540e", "EmpFileHeaderPreviewPlugin_1",
                    "hr-hers-formplugin", new Object[0]));

            // The service-length text is built as prefix resource + whole years + suffix resource.
            String labOne = ResManager.loadKDString("\u53f8\u9f84", "EmpFileHeaderPreviewPlugin_4",
                    "hr-hers-formplugin",
                    new Object[0]);
            String labTwo = ResManager.loadKDString("\u5e74", "EmpFileHeaderPreviewPlugin_5",
                    "hr-hers-formplugin",
                    new Object[0]);

            // setScale(0, DOWN) truncates toward zero, so a service length of 5.8 is shown as 5
            // and 0.4 as 0; a missing value is shown as 0 as well.
            if (serviceLength != null) {
                // 向下取整
                BigDecimal service = serviceLength.setScale(0, RoundingMode.DOWN);
                servicelengthLbl.setText(labOne + service.toPlainString() + labTwo);
            } else {
                servicelengthLbl.setText(labOne + "0" + labTwo);
            }

            // An empty labour type falls back to its own resource text instead of the shared
            // placeholder.
            if (!HRStringUtils.isEmpty(labortypeName)) {
                labortypeLbl.setText(labortypeName);
            } else {
                labortypeLbl.setText(ResManager.loadKDString("\u6b63\u5f0f\u5458\u5de5",
                        "EmpFileHeaderPreviewPlugin_2", "hr-hers-formplugin",
                        new Object[0]));
            }

            // 处理直接上级
            Label labelSuperior = (Label)this.getView().getControl("leadernameap");

            // When there is no superior name, the placeholder goes into a different label,
            // superiorlabelap, and the name label and chat control are hidden instead of being
            // cleared.
            if (!HRStringUtils.isEmpty(superiorName)) {
                labelSuperior.setText(superiorName);
            } else {
                Label lblSuperior = (Label)this.getView().getControl("superiorlabelap");
                lblSuperior.setText(ResManager.loadKDString(
                        "\u76f4\u63a5\u4e0a\u7ea7\uff1a\u6682\u65e0\u4fe1\u606f", "EmpFileHeaderPreviewPlugin_3", "hr-hers-formplugin",
                        new Object[0]));
                this.getView().setVisible(false, "leadernameap");
                this.getView().setVisible(false, "yzjchatap");
            }

            // 处理工号信息

            Label labelEmpNumber = (Label)this.getView().getControl("empnumberlabelap");
            // Same empty-to-placeholder rule as the department label.
            if (!HRStringUtils.isEmpty(empNumber)) {
                labelEmpNumber.setText(empNumber);
            } else {
                labelEmpNumber.setText(ResManager.loadKDString("\u6682\u65e0\u4fe1\u606f",
                        "EmpFileHeaderPreviewPlugin_0", "hr-hers-formplugin",
                        new Object[0]));
            }

            // 处理个人头像
            Image labelPersonHeadImage = (Image)this.getView().getControl("personimageap");
            // A stored image path is expanded to a full URL by HRImageUrlUtil; an empty one falls
            // back to a built-in default avatar.
            if (!HRStringUtils.isEmpty(personHeadImage)) {
                labelPersonHeadImage.setUrl(HRImageUrlUtil.getImageFullUrl(personHeadImage));
            } else {
                labelPersonHeadImage.setUrl("/images/pc/emotion/default_person_82_82.png");
            }

            // 处理上级头像
            Image labelSuperiorHeadImage = (Image)this.getView().getControl("leaderimageap");
            // Unlike the person image, a missing superior image has no default: the control is
            // hidden.
            if (!HRStringUtils.isEmpty(superiorHeadImage)) {
                labelSuperiorHeadImage.setUrl(HRImageUrlUtil.getImageFullUrl(superiorHeadImage));
            } else {
                this.getView().setVisible(false, "leaderimageap");
            }
        }

    }
}

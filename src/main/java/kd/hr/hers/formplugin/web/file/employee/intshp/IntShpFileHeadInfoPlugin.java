/*
 * Fills the internship person card header after data binding: person details first, then an
 * effective or expired status badge. setPersonInfo takes the position record id from "empposrel"
 * and loads a map of top-level person info. From it, it fills name, gender icon, position or job,
 * department, labor type, superior, employee number and avatars, using fallback text or hiding
 * controls when a value is empty. It then shows the file type from "hers_ermanfile" and the
 * internship status from "hers_empintshp", looked up by the "employee" parameter.
 * setBusinessStatus asks IntShpFileHelper whether the person in "currentObjectPKId" can be
 * operated on, and then sets the badge text, icon and color to match.
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.file.helper.IntShpFileHelper;

/**
 *
 * 实习卡片字段插件
 */
public class IntShpFileHeadInfoPlugin extends HRDynamicFormBasePlugin {

    /**
     * Keys of the badge's image and label controls, which setBusinessStatus updates.
     */
    private static final String IMG_BUSINESSSTATUS = "businessstatusimg";
    private static final String LBL_BUSINESSSTATUS = "businessstatuslbl";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // If setPersonInfo returns early, setBusinessStatus still runs, because it depends on a
        // different parameter.
        setPersonInfo();
        setBusinessStatus();
    }

    /**
     * 设置实习状态
     */
    private void setBusinessStatus(){
        IFormView view = this.getView();
        Long personId = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("currentObjectPKId"));
        Map<String, Object> canOperate = IntShpFileHelper.getInstance().isCanOperate(personId);
        // An empty result leaves the badge image and label unchanged.
        if (canOperate.size() == 0){
            return;
        }
        // A non-empty result must hold "iscanoperate" as a boolean; the cast unboxes it directly.
        boolean isCanOperate = (boolean) canOperate.get("iscanoperate");
        String message = isCanOperate ? ResManager.loadKDString("生效中", "IntShpFileHeadInfoPlugin_0", "hr-hers-formplugin") : ResManager.loadKDString("已失效", "IntShpFileHeadInfoPlugin_1", "hr-hers-formplugin");
        String imgURL = isCanOperate ? "/icons/pc/other/hr_yrz_24_24.png" : "/icons/pc/state/pc_icon_zz.png";
        String fontColor = isCanOperate ? "#26B175" : "#FC6C6A";
        Image businessImg = this.getControl(IMG_BUSINESSSTATUS);
        // Color and font size are applied by building new label metadata and replacing the
        // control's metadata with it. The runtime Label is not used for this.
        LabelAp businessLbl = new HRLabelAp.Builder(LBL_BUSINESSSTATUS).setFontSize(14).build();
        businessImg.setUrl(imgURL);
        businessLbl.setName(new LocaleString(message));
        businessLbl.setForeColor(fontColor);
        view.updateControlMetadata(businessLbl.getKey(), businessLbl.createControl());
    }

    /**
     * 显示人员信息
     */
    private void setPersonInfo(){
        IFormView view = this.getView();
        Object emppos = this.getView().getFormShowParameter().getCustomParam("empposrel");
        // Without "empposrel", no header field is filled, including the file type and internship
        // status.
        if (emppos == null){
            return;
        }
        //获取人员任职记录id
        Long empposId = Long.parseLong(emppos.toString());
        //通过人员任职记录获取到人员信息
        Map<String, Object> map = HersDataFactory.getPersonDataInstance().queryPersonalFileTopInfo(empposId);
        //解析map获取人员信息
        String personName = (String)map.get("PERSONNAME");
        // The map is read by upper-case keys; a missing key gives null, which the emptiness checks
        // below handle.
        String personGender = (String)map.get("PERSONGENDER");
        String positionName = (String)map.get("POSITIONNAME");
        String jobName = (String)map.get("JOBNAME");
        String adminOrgName = (String)map.get("ADMINORGNAME");
        String labortypeName = (String)map.get("LABORTYPENAME");
        String superiorName = (String)map.get("SUPNAME");
        String empNumber = (String)map.get("PERSONNUM");
        String personHeadImage = (String)map.get("PERSONHEADIMAGE");
        String superiorHeadImage = (String)map.get("SUPHEADIMAGE");
        // Both gender icons are hidden first; a gender value of "1" shows the male icon, "2" shows
        // the female icon, and any other value shows neither.
        view.setVisible(false, new String[]{"imagemale"});
        view.setVisible(false, new String[]{"imagefemale"});
        Label labelPersonaName = (Label)view.getControl("personname");
        labelPersonaName.setText(personName);

        if("1".equals(personGender)) {
            view.setVisible(true, new String[]{"imagemale"});
        }else if("2".equals(personGender)) {
            view.setVisible(true, new String[]{"imagefemale"});
        }
        //显示职位名称，如果职位名称为空，则显示岗位名称，如两个都为空，则显示"暂无信息"
        Label labelPosition = (Label)view.getControl("positionlabelap");
        // The position name wins; if it is empty the job name is used, and if both are empty the
        // no-info text is shown.
        if (!HRStringUtils.isEmpty(positionName)) {
            labelPosition.setText(positionName);
        }else if (HRStringUtils.isEmpty(positionName) && !HRStringUtils.isEmpty(jobName)){
            labelPosition.setText(jobName);
        }else {
            labelPosition.setText(ResManager.loadKDString("暂无信息","IntShpFileHeadInfoPlugin_2","hr-hers-formplugin"));
        }

        //显示部门名称，如果部门名称为空，则显示"暂无信息"
        Label labelDepartment = (Label)view.getControl("departmentlabelap");
        if (!HRStringUtils.isEmpty(adminOrgName)) {
            labelDepartment.setText(adminOrgName);
        }else {
            labelDepartment.setText(ResManager.loadKDString("暂无信息","IntShpFileHeadInfoPlugin_2","hr-hers-formplugin"));
        }
        //用工类型，为空时显示实习员工
        Label labortypeLbl =(Label)view.getControl("labortypeap");
        // An empty labor type falls back to the intern-employee text.
        if (!HRStringUtils.isEmpty(labortypeName)) {
            labortypeLbl.setText(labortypeName);
        }else {
            labortypeLbl.setText(ResManager.loadKDString("实习员工","IntShpFileHeadInfoPlugin_3","hr-hers-formplugin"));
        }

        Label labelSuperior = (Label)view.getControl("leadernameap");
        //直属上级名称，如果上级为空，不显示，并显示"直属上级：暂无信息"文本
        if (!HRStringUtils.isEmpty(superiorName)) {
            labelSuperior.setText(superiorName);
        }else {
            Label lblSuperior =(Label)view.getControl("superiorlabelap");
            lblSuperior.setText(ResManager.loadKDString("直接上级：暂无信息","IntShpFileHeadInfoPlugin_4","hr-hers-formplugin"));
            view.setVisible(false, new String[]{"leadernameap"});
            view.setVisible(false, new String[]{"yzjchatap"});
        }
        //员工编号
        Label labelEmpNumber = (Label)view.getControl("empnumberlabelap");
        if (!HRStringUtils.isEmpty(empNumber)) {
            labelEmpNumber.setText(empNumber);
        }else {
            labelEmpNumber.setText(ResManager.loadKDString("暂无信息","IntShpFileHeadInfoPlugin_2","hr-hers-formplugin"));
        }
        //如果没有头像，就显示默认头像
        Image labelPersonHeadImage = (Image)view.getControl("personimageap");
        // A stored avatar path is expanded to a full URL; otherwise a fixed default image is
        // shown.
        if (!HRStringUtils.isEmpty(personHeadImage)) {
            labelPersonHeadImage.setUrl(HRImageUrlUtil.getImageFullUrl(personHeadImage));
        }else {
            labelPersonHeadImage.setUrl("/images/pc/emotion/default_person_82_82.png");
        }

        //上级头像，如果没有，就不显示
        Image labelSuperiorHeadImage = (Image)view.getControl("leaderimageap");
        // The superior avatar is hidden, not replaced, when it is absent.
        if (!HRStringUtils.isEmpty(superiorHeadImage)) {
            labelSuperiorHeadImage.setUrl(HRImageUrlUtil.getImageFullUrl(superiorHeadImage));
        }else {
            view.setVisible(false, new String[]{"leaderimageap"});
        }
        //档案类型
        HRBaseServiceHelper ermanHelper = new HRBaseServiceHelper("hers_ermanfile");
        QFilter empposFilter = new QFilter("empposrel","=",empposId);
        // The file type comes from one "hers_ermanfile" record matching the position record; with
        // no record or an empty name, the label keeps its default text.
        DynamicObject erman = ermanHelper.queryOne("filetype.name",new QFilter[]{empposFilter});
        if (erman != null){
            String fileType = erman.getString("filetype.name");
            if (!HRStringUtils.isEmpty(fileType)) {
                Label lblFileType =(Label)this.getView().getControl("lblfiletype");
                lblFileType.setText(fileType);
            }
        }
        //获取实习状态
        HRBaseServiceHelper intshpHelper = new HRBaseServiceHelper("hers_empintshp");
        String employeeId = (String)view.getFormShowParameter().getCustomParam("employee");
        // A missing "employee" parameter stops before the status label is touched.
        if (employeeId == null){
            return;
        }
        DynamicObject intShpDy = intshpHelper.queryOne("intshpstatus",new QFilter[]{new QFilter("employee","=",employeeId)});
        Label intShpStatusLbl =(Label)this.getView().getControl("intshpstatus");
        String intShpStatus = "";
        // A missing record or an empty status falls back to code "1", so the label always gets a
        // text for the known codes.
        if(intShpDy == null || HRStringUtils.isEmpty(intShpDy.getString("intshpstatus"))){
            //查不到则默认显示已入职
            intShpStatus = "1";
        }else {
            intShpStatus = intShpDy.getString("intshpstatus");
        }
        if(!HRStringUtils.isEmpty(intShpStatus)) {
            // Each known code maps to its own localized text; any other code leaves the label
            // unchanged.
            switch (intShpStatus) {
                case "0":
                    intShpStatusLbl.setText(ResManager.loadKDString("已离职","IntShpFileHeadInfoPlugin_5","hr-hers-formplugin"));
                    break;
                case "1":
                    intShpStatusLbl.setText(ResManager.loadKDString("已入职","IntShpFileHeadInfoPlugin_6","hr-hers-formplugin"));
                    break;
                case "2":
                    intShpStatusLbl.setText(ResManager.loadKDString("转正式员工","IntShpFileHeadInfoPlugin_7","hr-hers-formplugin"));
                    break;
                default:
                    break;
            }
        }else {
            intShpStatusLbl.setText(ResManager.loadKDString("已入职","IntShpFileHeadInfoPlugin_6","hr-hers-formplugin"));
        }
    }

}

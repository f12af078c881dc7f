/*
 * Fills the direct-superior panel from the first row of the person's superior-leader query, then
 * embeds the hers_adminorgleaderinset form in the flexpanelpartoneright container. The superior
 * lookup uses the currentObjectPKId custom parameter. The embedded form is opened without any
 * custom parameter.
 */
package kd.hr.hers.formplugin.web.file.employee.main;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;

/**
 * Hr-hers-formplugin
 * 直接上级信息页面插件
 */
public class EmpFileRelateLeaderPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        fillDepempBaseInfo();
        loadAdminOrgLeaderPage();
    }


    /**
     * 加载管理组织负责人信息页
     */
    private void loadAdminOrgLeaderPage() {
        // No currentObjectPKId is forwarded here, so the embedded form receives no person id from
        // this page.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("flexpanelpartoneright");
        formShowParameter.setFormId("hers_adminorgleaderinset");
        getView().showForm(formShowParameter);
    }

    /**
     * 填充部门员工信息
     */
    private void fillDepempBaseInfo() {

        // 获取个人信息
        Long personId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        // 直接上级信息
        List<Map<String, Object>> resultList = HersDataFactory.getPersonDataInstance().querySuperiorLeadersInfo(personId);
        // Only the first returned superior is shown; a null or empty result leaves both leader
        // controls untouched.
        Map<String, Object> map = (resultList == null || resultList.isEmpty()) ? null : resultList.get(0);
        if (map != null) {
            //上级姓名
            Label labelSuperior = (Label) getView().getControl( "leadernameap");
            // A missing name leaves the label empty and a missing image path keeps the control's default image.
            labelSuperior.setText(Objects.toString(map.get("SUPNAME"), ""));
            //上级头像
            Image labelSuperiorHeadImage = (Image) getView().getControl( "leaderimageap");
            if (map.get("SUPHEADIMAGE") != null) {
                labelSuperiorHeadImage.setUrl(HRImageUrlUtil.getImageFullUrl(String.valueOf(map.get("SUPHEADIMAGE"))));
            }
            // The image control is made visible even when no image path was set, so it shows
            // whatever image it already holds.
            getView().setVisible(true, "leaderimageap");
        }
    }

}

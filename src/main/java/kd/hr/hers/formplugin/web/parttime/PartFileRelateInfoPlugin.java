/*
 * Fills the read-only labels of a part-time file summary after data binding, using the "depemp"
 * and "person" values from the "customvariables" custom parameter. It loads the part-time relation
 * and the file for the employment record, then sets labels for the part-time type, department,
 * position or job, status and file type. It then asks the "hbss" superior service for direct
 * leaders via the administrative relation id, and shows the first leader's name and photo and the
 * second leader's name. Controls with nothing to show are hidden.
 */
package kd.hr.hers.formplugin.web.parttime;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.parttime.service.ParttimeServiceHelper;

/**
 * @description： 兼职相关信息插件
 **/

public class PartFileRelateInfoPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        showPersonInfo();
    }

    /**
     * 显示兼职人员、兼职单基础信息
     */
    private void showPersonInfo() {
        IFormView formView = this.getView();
        Map<String, Object> paramsMap = (Map<String, Object>) formView.getFormShowParameter().getCustomParam("customvariables");
        Object depempId = paramsMap.get("depemp");
        Object personId = paramsMap.get("person");
        // Without an employment id nothing is loaded and every label keeps its designed default.
        if (depempId == null) {
            return;
        }
        //从人任职兼职记录（主子关系）中取在职关系.部门、岗位等
        DynamicObject partEmpposorgrel = ParttimeServiceHelper.getPartEmpposorgrel(Long.parseLong(depempId.toString()));
        //从人任职兼职记录(借调汇报关系)中取任职关系.兼职类型
        DynamicObject erManFile = ParttimeServiceHelper.getParttimeErManFile(Long.parseLong(depempId.toString()));

        //显示人员工号、人员档案照片、用户名等共通信息
        ParttimeFilePlugin.showPersonInfoCommon(formView, partEmpposorgrel, personId);

        //兼职类型
        Label lblDependencyType = (Label) formView.getControl("lbldependencytype");
        // The part-time type label is hidden when the name is null or empty.
        String dependencyType = erManFile.getString("dependencytype.name");
        if (!HRStringUtils.isEmpty(dependencyType)) {
            lblDependencyType.setText(dependencyType);
        } else {
            formView.setVisible(Boolean.FALSE, new String[]{"lbldependencytype"});
        }
        // The department name comes from the relation's administrative organisation and is hidden
        // when empty.
        String adminorg = partEmpposorgrel.getString("adminorg.name");

        //所在部门
        Label lblDepartment = (Label) formView.getControl("lbldepartment");
        if (!HRStringUtils.isEmpty(adminorg)) {
            lblDepartment.setText(adminorg);
        } else {
            formView.setVisible(Boolean.FALSE, new String[]{"lbldepartment"});
        }

        //岗位
        String position = partEmpposorgrel.getString("position.name");
        String job = partEmpposorgrel.getString("job.name");
        Label lblPosition = (Label) formView.getControl("lblposition");
        // Position wins over job; because these are null checks, an empty name is still shown.
        if (position != null) {
            lblPosition.setText(position);
        } else if (job != null) {
            lblPosition.setText(job);
        } else {
            formView.setVisible(Boolean.FALSE, new String[]{"lblposition"});
        }

        //兼职状态
        String status = erManFile.getString("status");
        // The status text and its styling are handled by the shared helper in ParttimeFilePlugin.
        ParttimeFilePlugin.setStatusShow(status, formView);

        //显示具体档案类型
        String fileType = erManFile.getString("filetype.name");
        // Unlike the other labels, an empty file type leaves the label untouched rather than
        // hiding it.
        if (!HRStringUtils.isEmpty(fileType)) {
            Label lblFileType = (Label) formView.getControl("lblfiletype");
            lblFileType.setText(fileType);
        }

        //查询直接上级信息
        Long perId = Long.parseLong((String) personId);
        // The person id is expected to arrive as a string and is parsed to a long.
        List<Long> leaderIds = null;
        // 查询上级需要传入行政任职关系
        Long empposorgrelId = partEmpposorgrel.getLong("id");
        // The superior lookup takes the person id, a null second argument and the relation id. Its
        // map of id to leader list is read below.
        Map<Long, List<Long>> leaders = (Map) HRMServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSService", "getSuperiorByAdministrativeReport", new Object[]{perId, null, empposorgrelId});
        if (!leaders.isEmpty()) {
            Set<Map.Entry<Long, List<Long>>> entries = leaders.entrySet();
            // Only the first entry of the map is used, even if the service returns several.
            Map.Entry<Long, List<Long>> next = entries.iterator().next();
            leaderIds = next.getValue();
        }

        //直接上级与兼职人员
        if (null == leaderIds || leaderIds.isEmpty()) {
            // With no leader, the fallback caption is shown and the image, chat and name controls
            // for both leader slots are hidden.
            Label lblSupTag = (Label) formView.getControl("superiorlabelap");
            lblSupTag.setText(ResManager.loadKDString("直接上级：暂无信息",
                    "PartFileRelateInfoPlugin_0",
                    "hr-hers-formplugin",
                    new Object[0]));
            formView.setVisible(Boolean.FALSE, new String[]{"leaderimageap"});
            formView.setVisible(Boolean.FALSE, new String[]{"yzjchatap"});
            formView.setVisible(Boolean.FALSE, new String[]{"leadernameap"});
            formView.setVisible(Boolean.FALSE, new String[]{"yzjchatap1"});
            formView.setVisible(Boolean.FALSE, new String[]{"leadernameap1"});
        } else {
            // Only the first leader gets both a name and a head photo; the photo path is expanded
            // to a full URL.
            Long leader = leaderIds.get(0);

            //第一个领导
            DynamicObject leaderDy = new HRBaseServiceHelper("hers_person").queryOriginalOne("id,name,headsculpture", leader);
            String leaderName = leaderDy.getString("name");
            Label lblLeaderName = (Label) formView.getControl("leadernameap");
            lblLeaderName.setText(leaderName);
            String headSculpture = leaderDy.getString("headsculpture");
            Image imgLeaderHeadSculpture = (Image) formView.getControl("leaderimageap");
            imgLeaderHeadSculpture.setUrl(HRImageUrlUtil.getImageFullUrl(headSculpture));
            // A second leader is shown by name only. With a single leader, the second name and
            // chat controls are hidden.
            if (leaderIds.size() > 1) {
                Long leader2 = leaderIds.get(1);
                //第二个领导
                DynamicObject leaderDy2 = new HRBaseServiceHelper("hers_person").queryOriginalOne("id,name,headsculpture", leader2);
                String leaderName2 = leaderDy2.getString("name");
                Label lblLeaderName2 = (Label) formView.getControl("leadernameap1");
                lblLeaderName2.setText(leaderName2);
            } else {
                // 隐藏领导2
                formView.setVisible(Boolean.FALSE, new String[]{"leadernameap1"});
                formView.setVisible(Boolean.FALSE, new String[]{"yzjchatap1"});
            }
        }
    }

}

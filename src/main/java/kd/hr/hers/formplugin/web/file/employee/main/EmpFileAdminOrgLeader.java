/*
 * Fills the direct-superior card of an employee file after data binding. It reads the person's
 * primary key from the form's custom parameters and asks the person data service for superior
 * leader info. When a superior name comes back, it shows that name and the superior's head image.
 * Otherwise it shows a "no information" label and hides the name and chat controls.
 */
package kd.hr.hers.formplugin.web.file.employee.main;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;

public class EmpFileAdminOrgLeader extends HRDynamicFormBasePlugin {


    //界面绑定完成后数据填到界面里
    @Override
    public void afterBindData(EventObject e){

        super.afterBindData(e);

        //获取行政组织负责人的信息
        fillAdminOrgLeaderInfo();
    }



    private void fillAdminOrgLeaderInfo() {
        //此处接收到的人员id为数据库中的主键id
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("currentObjectPKId"));
        //persondataservice 是用来调数据的接口文件
        List<Map<String, Object>> resultList = HersDataFactory.getPersonDataInstance().querySuperiorLeadersInfo(personId);

        // Only the first row of the result is read, and its SUPNAME value decides between the two
        // display branches below.
        Map<String, Object> map = resultList.get(0);

        if (map.get("SUPNAME") != null) {
            String superiorName = (String)map.get("SUPNAME");
            Label labelSuperior = (Label)this.getView().getControl("leadernameap");
            labelSuperior.setText(superiorName);
            //头像
            if(map.get("SUPHEADIMAGE") == null){
                // The name label is already set at this point; only the image control is hidden,
                // so no empty picture is shown.
                this.getView().setVisible( Boolean.FALSE,new String[]{"leaderimageap"});
            }else{
                // The stored value is expanded to a full URL by HRImageUrlUtil before it is given
                // to the image control.
                String superiorHeadImage = (String)map.get("SUPHEADIMAGE");
                Image labelSuperiorHeadImage = (Image)this.getView().getControl("leaderimageap");
                labelSuperiorHeadImage.setUrl(HRImageUrlUtil.getImageFullUrl(superiorHeadImage));
            }
        }
        else {
            // Without a superior name, a separate label shows the localized placeholder text, and
            // the name and chat controls are hidden so no empty entries remain.
            Label labelLeader = (Label)this.getView().getControl("superiorlabelap");
            labelLeader.setText(ResManager.loadKDString("直接上级：暂无信息","EmpFileAdminOrgLeader_0",
                    "hr-hers-formplugin",new Object[0]));
            this.getView().setVisible( Boolean.FALSE,new String[]{"leadernameap"});
            this.getView().setVisible( Boolean.FALSE,new String[]{"yzjchatap"});
        }
    }
}

/*
 * Fills the embedded quit-person panel from the parent form's model, not from this panel's own
 * model. It first shows a default portrait. It then writes the name and number of the parent's
 * "person" field into labels. Finally it replaces the portrait with the person's stored
 * headsculpture from hers_person when one exists. It relies on being opened inside a parent view,
 * as the approval plugin does inside "personflex".
 */
package kd.hr.hers.formplugin.web.quit;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 *@Description 离职申请人员信息页面
 */
public class QuitApplyBillPersonInfoPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject e) {
        this.getModel();
        //设置默认头像，以防取不到人员头像
        Image imgPortrait = (Image) this.getControl("headimg");
        // The default is set first, so every early return below still leaves a portrait displayed.
        String photo = "/images/pc/emotion/default_person_82_82.png";
        imgPortrait.setUrl(HRImageUrlUtil.getImageFullUrl(photo));

        String perName = null;
        String perNum = null;
        Long personId = null;
        // This is the parent form's status; the panel itself is always opened by its parent.
        OperationStatus pageStatus = this.getView().getParentView().getFormShowParameter().getStatus();

        DynamicObject entryPerson = (DynamicObject) this.getView().getParentView().getModel().getValue("entryperson");
        // It stops only for a new parent bill with no entryperson. In other statuses a missing
        // entryperson falls through to the person check.
        if(entryPerson == null && OperationStatus.ADDNEW.compareTo(pageStatus) == 0 ){
            return;
        }
        DynamicObject person = (DynamicObject) this.getView().getParentView().getModel().getValue("person");
        if(person == null){
            return;
        }
        perName = person.getString("name");
        perNum = person.getString("number");

        Label lblName = (Label) this.getControl("name");
        Label lblNumber = (Label) this.getControl("number");
        // A null name or number is written as an empty string rather than passed as null.
        lblName.setText(perName==null?"":perName);
        lblNumber.setText(perNum==null?"":perNum);

        personId = person.getLong("id");

        // The labels are already filled at this point; a missing or zero id only keeps the default
        // portrait.
        if(personId == null || personId == 0){
            return;
        }

        String path = getPhotoPath(personId);
        imgPortrait.setUrl(HRImageUrlUtil.getImageFullUrl(path));
    }

    /**
     * 根据人员ID查询头像地址
     */
    private String getPhotoPath(Long personId){
        // The same default path is returned when the query finds no row or the stored path is
        // empty.
        String photo = "/images/pc/emotion/default_person_82_82.png";

        HRBaseServiceHelper help = new HRBaseServiceHelper("hers_person");
        QFilter filter = new QFilter("id","=",personId);
        QFilter[] filters = {filter};
        // Only id and headsculpture are loaded, and the first row found is used.
        DynamicObject[] dys = help.query("id,headsculpture",filters);
        if(dys==null || dys.length<1){
            return photo;
        }
        String path = dys[0].getString("headsculpture");
        // The literal text "null" is rejected like an empty path, so it falls back to the default
        // image.
        if(!HRStringUtils.isEmpty(path) && !"null".equals(path)){
            photo = path;
        }
        return photo;
    }
}

/*
 * Renders a read-only person card for the person id passed as "id". It finds the person's primary
 * position relation and loads basic info keyed by that relation's id. It then asks the hbss
 * service for administrative superiors, shows up to two, and caches the first superior's id so the
 * leader chat icon can open a chat. The rest of the card shows photo, name, gender icon, number,
 * labor type, job or position, org, an age-group label from the birthday, and a constellation
 * label, hiding controls whose data is missing. All of this runs in beforeBindData; click only
 * reads the cached superior id.
 */
package kd.hr.hers.formplugin.web.reg.person;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRCooperateHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;

public class RegIsQuitPersonPlugin extends HRDynamicFormBasePlugin {

    private static final String CODE_MALE = "1";
    private static final String CODE_FEMALE = "2";
    private static final String VECTOR_LEADER_CHAT = "leadervectorchat";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.getView().setStatus(OperationStatus.VIEW);
        Object personId = this.getView().getFormShowParameter().getCustomParam("id");
        loadPersonInfo(this.getView(), personId);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the leader chat control gets a click listener, and it is the only key click acts
        // on.
        this.addClickListeners(new String[]{VECTOR_LEADER_CHAT});
    }

    @Override
    public void click(EventObject evt) {
        Control view = (Control)evt.getSource();
        String key = view.getKey();
        String superiorId = this.getPageCache().get("superioruserid");
        // A chat starts only when the chat control is clicked and loadPersonInfo cached a superior
        // id. Otherwise the click does nothing.
        if (HRStringUtils.equals(key,VECTOR_LEADER_CHAT) && !HRStringUtils.isEmpty(superiorId)) {
            HRCooperateHelper.startYzjChat(superiorId,this.getView());
        }
    }

    private void loadPersonInfo(IFormView view,Object personId) {
        //根据人员ID查询岗位信息
        DynamicObject empposorgrel = getEmpposorgrel(personId);
        // With no primary position relation, 0 is passed as the relation id to both the info query
        // and the superior lookup.
        long empposId = 0;
        if (null != empposorgrel) {
            empposId = empposorgrel.getLong("id");
        }
        //根据人员empposID查询人员基本信息
        Map<String, Object> map = HersDataFactory.getPersonDataInstance().queryPersonBasicInfo(empposId);
        // A null info map leaves every control untouched.
        if (map != null) {
            String personHeadImage = (String) map.get("PERSONHEADIMAGE");
            String personName = (String) map.get("PERSONNAME");
            String gender = (String) map.get("PERSONGENDER");
            String empNumber = (String) map.get("PERSONNUM");
            String positionName = (String) map.get("POSITIONNAME");
            String jobName = (String) map.get("JOBNAME");
            String adminOrgName = (String) map.get("ADMINORGNAME");
            String constelName = (String) map.get("CONSTELNAME");
            String labortypeName = (String) map.get("LABORTYPENAME");
            // The person id is parsed via String.valueOf, so it must be numeric. The relation id
            // is the third argument and the second is null.
            Map<Long, List<Long>> superiorIdMap = (Map<Long, List<Long>>) HRMServiceHelper.invokeBizService("hrmp", "hbss",
                    "IHBSSService", "getSuperiorByAdministrativeReport", new Object[]{Long.parseLong(String.valueOf(personId)),null,empposId});
            List<Long> supIdList = new ArrayList<>();
            String superiorName1 = "";
            String superiorHeadImage1 = "";
            String superiorName2 = "";
            String superiorHeadImage2 = "";
            if (null != superiorIdMap) {
                // Only the list of the last entry the iteration visits is kept. When the map is
                // null or empty, the list stays empty and no superior is shown.
                for (Map.Entry<Long, List<Long>> superiorEntry : superiorIdMap.entrySet()) {
                    supIdList = superiorEntry.getValue();
                }
            }
            if (null != supIdList && !supIdList.isEmpty()) {
                List<Long> supIds = new ArrayList<>();
                // At most the first two ids are kept. For example, [5, 8, 9] becomes [5, 8], and
                // [5] stays [5].
                if (supIdList.size() > 1)
                    supIds = supIdList.subList(0, 2);
                else
                    supIds = supIdList;
                QFilter idFilter = new QFilter("id", "in", supIds);
                // Names and photos are fetched in one query. The order of the returned array
                // decides which person counts as the first superior.
                DynamicObject[] supPersons = new HRBaseServiceHelper("hers_person").queryOriginalArray("id,name,headsculpture", new QFilter[]{idFilter});
                if (supPersons.length != 0) {
                    superiorName1 = supPersons[0].getString("name");
                    superiorHeadImage1 = supPersons[0].getString("headsculpture");
                    // The leader chat opens with the first superior shown.
                    this.getPageCache().put("superioruserid", String.valueOf(supPersons[0].getLong("id")));
                    if (supPersons.length > 1) {
                        superiorName2 = supPersons[1].getString("name");
                        superiorHeadImage2 = supPersons[1].getString("headsculpture");
                    }
                }
            }
            // The no-superior tip is hidden by default and shown again only when no first superior
            // name was found.
            view.setVisible(Boolean.FALSE, new String[]{"flexnosuptips"});
            if (!HRStringUtils.isEmpty(superiorName1)) {
                Label labelSuperior = (Label) view.getControl("lblleadername");
                Image labelSuperiorHeadImage = (Image) view.getControl("imgleadersculpture");
                labelSuperior.setText(superiorName1);
                // A superior without a photo hides that image control instead of showing an empty
                // URL.
                if (!HRStringUtils.isEmpty(superiorHeadImage1))
                    labelSuperiorHeadImage.setUrl(HRImageUrlUtil.getImageFullUrl(superiorHeadImage1));
                else
                    view.setVisible(Boolean.FALSE, new String[]{"imgleadersculpture"});
            } else {
                // This only hides the first superior's block. The second superior is checked
                // separately below.
                view.setVisible(Boolean.FALSE, new String[]{"flexsuperior"});
                view.setVisible(Boolean.TRUE, new String[]{"flexnosuptips"});
            }
            if (!HRStringUtils.isEmpty(superiorName2)) {
                Label labelSuperior2 = (Label) view.getControl("lblleadername1");
                Image labelSuperiorHeadImage2 = (Image) view.getControl("imgleadersculpture1");
                labelSuperior2.setText(superiorName2);
                if (!HRStringUtils.isEmpty(superiorHeadImage2))
                    labelSuperiorHeadImage2.setUrl(HRImageUrlUtil.getImageFullUrl(superiorHeadImage2));
                else
                    view.setVisible(Boolean.FALSE, new String[]{"imgleadersculpture1"});
            } else {
                // With zero or one superior found, the second superior's block is hidden.
                view.setVisible(Boolean.FALSE, new String[]{"flexsuperiorinfo2"});
            }
            Image imgHeadSculpture = (Image) view.getControl("imgheadsculpture");
            if (HRStringUtils.isEmpty(personHeadImage)) {
                // A person without a head image gets the default picture, so the head image
                // control is always set and shown.
                personHeadImage = "/images/pc/emotion/default_person_82_82.png";
            }
            imgHeadSculpture.setUrl(HRImageUrlUtil.getImageFullUrl(personHeadImage));
            view.setVisible(Boolean.TRUE, new String[]{"imgheadsculpture"});
            Label lblPersonName = (Label) view.getControl("lblname");
            lblPersonName.setText(personName);
            // Both gender icons are hidden first. Any code other than "1" or "2", including null,
            // shows neither icon.
            view.setVisible(Boolean.FALSE, new String[]{"imgmale"});
            view.setVisible(Boolean.FALSE, new String[]{"imgfemale"});
            if (CODE_MALE.equals(gender)) {
                view.setVisible(Boolean.TRUE, new String[]{"imgmale"});
            } else if (CODE_FEMALE.equals(gender)) {
                view.setVisible(Boolean.TRUE, new String[]{"imgfemale"});
            }
            Label lblNumber = (Label) view.getControl("lblnumber");
            lblNumber.setText(empNumber);
            Label lblLaborType = (Label) view.getControl("lbllabortype");
            lblLaborType.setText(labortypeName);
            Label lblJobName = (Label) view.getControl("lbljobname");
            // The position name wins, and the job name is used only when the position name is
            // empty.
            if (HRStringUtils.isEmpty(positionName)) {
                lblJobName.setText(jobName);
            } else {
                lblJobName.setText(positionName);
            }
            Label lblOrgName = (Label) view.getControl("lblorgname");
            lblOrgName.setText(adminOrgName);
            // 年龄段标签
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_pernontsprop");
            QFilter filter = new QFilter("person", "=", personId);
            DynamicObject dy = helper.queryOne("birthday", new QFilter[]{filter});
            // Counts which of the two tag labels (age group and constellation) were hidden. When
            // both are hidden, the separator line between them is hidden too.
            int nullCount = 0;
            if (null != dy) {
                // 年龄分组
                Label lblAgeGroup = (Label) view.getControl("lblgroup");
                Date birthDay = dy.getDate("birthday");
                if (null != birthDay) {
                    int year = HRDateTimeUtils.getYear(birthDay);
                    // Takes the decade digit of the birth year. For example, 1987 gives (87 - 7) /
                    // 10 = 8, shown as "8" plus "0后". The year 2003 gives (3 - 3) / 10 = 0, shown
                    // as "0" plus "0后".
                    int labelYear = (year % 100 - year % 100 % 10) / 10;
                    lblAgeGroup.setText(labelYear + ResManager.loadKDString("0后", "PersonInfoCommonPlugin_0",
                            "hr-hers-formplugin", new Object[0]));
                } else {
                    nullCount++;
                    view.setVisible(Boolean.FALSE, new String[]{"lblgroup"});
                }
            } else {
                // No non-sensitive property record for the person hides the age-group label in the
                // same way as a missing birthday.
                nullCount++;
                view.setVisible(Boolean.FALSE, new String[]{"lblgroup"});
            }

            Label lblConstel = (Label) view.getControl("lblconstel");
            if (!HRStringUtils.isEmpty(constelName)) {
                lblConstel.setText(constelName);
            } else {
                nullCount++;
                view.setVisible(Boolean.FALSE, new String[]{"lblconstel"});
            }
            // Both labels hidden means nothing is left to separate, so the separator is removed.
            if (nullCount == 2) {
                view.setVisible(Boolean.FALSE, new String[]{"lblblackline"});
            }
        }
    }

    /**
     * Looks up the person's primary position relation by person id and "isprimary" equal to "1".
     * The record's id becomes the key for the basic info query.
     */
    private DynamicObject getEmpposorgrel(Object personId) {
        HRBaseServiceHelper empposorgrelHelper = new HRBaseServiceHelper("hers_empposorgrel");
        //根据人员ID获取主岗位信息
        QFilter employeeFilter = new QFilter("person", "=", personId);
        QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");
        return empposorgrelHelper.queryOriginalOne("id,depemp,company,adminorg,position,job,workplace,startdate,person.id"
                , new QFilter[]{employeeFilter, isPrimaryFilter});
    }

}

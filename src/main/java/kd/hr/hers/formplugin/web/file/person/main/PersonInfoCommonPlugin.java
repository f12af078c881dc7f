/*
 * Fills a read-only person header card. It reads the person id passed to the form and fetches that
 * person's summary map. It then finds up to two superiors through the primary position record and
 * an HR service. Names, images, gender icons, job, department, decade label and constellation go
 * into labels and images, and controls whose data is empty are hidden. beforeBindData forces view
 * mode and does all loading through loadPersonInfo, which stores the first superior's id in the
 * page cache; click later reads that id back to open a chat when the leader chat control is
 * clicked.
 */
package kd.hr.hers.formplugin.web.file.person.main;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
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

/**
 * 员工档案公共详细信息主界面插件
 * <p>
 * 员工档案详细数据页面
 */
public class PersonInfoCommonPlugin extends HRDynamicFormBasePlugin {


    /**
     * Gender codes compared with the PERSONGENDER value; any other value, including null, leaves
     * both gender icons hidden.
     */
    private static final String CODE_MALE = "1";
    private static final String CODE_FEMALE = "2";

    /**
     * Key of the control whose click starts a chat with the first superior.
     */
    private static final String VECTOR_LEADER_CHAT = "leadervectorchat";


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The status is set before loading, so the header is always shown read-only, whatever
        // status the form was opened in.
        getView().setStatus(OperationStatus.VIEW);
        loadPersonInfo();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(VECTOR_LEADER_CHAT);

    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // The superior id comes from the page cache written by loadPersonInfo; when no superior
        // was found it is absent and the click does nothing.
        String superiorId = this.getPageCache().get("superioruserid");

        if (HRStringUtils.equals(key, VECTOR_LEADER_CHAT) && !HRStringUtils.isEmpty(superiorId)) {
            HRCooperateHelper.startYzjChat(superiorId, this.getView());
        }
    }

    private void loadPersonInfo() {

        // With no id parameter nothing is loaded, and every control keeps its designed default
        // state.
        Object pId = this.getView().getFormShowParameter().getCustomParam("id");
        if (pId == null) {
            return;
        }
        // The parameter is parsed through its string form, so it may arrive as a number or as a
        // numeric string.
        Long personId = Long.valueOf(pId.toString());

        @SuppressWarnings("unchecked")
        Map<String, Object> map = HersDataFactory.getPersonDataInstance().queryPersonalFileTopInfoByPersonID(personId);

        // A null summary map skips all filling, so no superior lookup or birthday query happens
        // either.
        if (map != null) {
            /*头像*/
            String personHeadImage = (String) map.get("PERSONHEADIMAGE");
            /*姓名*/
            String personName = (String) map.get("PERSONNAME");
            /*性别*/
            String gender = (String) map.get("PERSONGENDER");
            /*工号*/
            String empNumber = (String) map.get("PERSONNUM");
            /*岗位*/
            String positionName = (String) map.get("POSITIONNAME");
            /*职务*/
            String jobName = (String) map.get("JOBNAME");
            /*部门*/
            String adminOrgName = (String) map.get("ADMINORGNAME");
            /*星座*/
            String constelName = (String) map.get("CONSTELNAME");
            /*用工类型*/
            String labortypeName = (String) map.get("LABORTYPENAME");
            /*主任职信息id*/
            DynamicObject empposorgrel = getEmpposorgrel(personId);
            // 0 is passed to the superior service when the person has no primary position record.
            Long empposId = 0L;
            if (empposorgrel != null) {
                empposId = (Long) empposorgrel.getPkValue();
            }

            // 获取上级信息（最多两个）
            Map<Long, List<Long>> superiorIdMap = (Map<Long, List<Long>>) HRMServiceHelper.invokeBizService("hrmp",
                    "hbss", "IHBSSService", "getSuperiorByAdministrativeReport",
                    new Object[]{personId, null, empposId});

            List<Long> supIdList = new ArrayList<>(16);
            String superiorName1 = "";
            String superiorHeadImage1 = "";
            String superiorName2 = "";
            String superiorHeadImage2 = "";
            if (superiorIdMap != null && !superiorIdMap.isEmpty()) {
                // Superior id lists from every map entry are merged in the map's iteration order;
                // null or empty lists add nothing.
                for (Map.Entry<Long, List<Long>> superiorEntry : superiorIdMap.entrySet()) {
                    List<Long> valueList = superiorEntry.getValue();
                    if (null != valueList && !valueList.isEmpty()) {
                        supIdList.addAll(valueList);
                    }
                }
            }

            if (supIdList != null && !supIdList.isEmpty()) {
                List<Long> supIds = new ArrayList<>();
                // Only the first two merged ids are queried, e.g. ids [5, 8, 9] query persons 5
                // and 8; a single id is used as it is.
                if (supIdList.size() > 1) {
                    supIds = supIdList.subList(0, 2);
                } else {
                    supIds = supIdList;
                }

                QFilter idFilter = new QFilter("id", "in", supIds);
                // Rows are used in the order the query returns them, and that order decides who is
                // shown as first and who as second superior.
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

            // The no-superior tip is hidden up front and shown again only when no first superior
            // name was found.
            getView().setVisible(Boolean.FALSE, new String[]{"flexnosuptips"});

            // 上级信息控件赋值，没有上级时显示提示
            if (!HRStringUtils.isEmpty(superiorName1)) {
                Label labelSuperior = (Label) getView().getControl("lblleadername");
                Image labelSuperiorHeadImage = (Image) getView().getControl("imgleadersculpture");
                labelSuperior.setText(superiorName1);
                if (!HRStringUtils.isEmpty(superiorHeadImage1)) {
                    labelSuperiorHeadImage.setUrl(HRImageUrlUtil.getImageFullUrl(superiorHeadImage1));
                } else{
                    // A superior without a stored head image has the image control hidden rather
                    // than given a default picture, unlike the person's own image below.
                    getView().setVisible(Boolean.FALSE, new String[]{"imgleadersculpture"});
                }
            } else{
                // Without a first superior name the whole superior block is hidden and the tip is
                // shown instead.
                getView().setVisible(Boolean.FALSE, new String[]{"flexsuperior"});
                getView().setVisible(Boolean.TRUE, new String[]{"flexnosuptips"});
            }

            if (!HRStringUtils.isEmpty(superiorName2)) {
                Label labelSuperior2 = (Label) getView().getControl("lblleadername1");
                Image labelSuperiorHeadImage2 = (Image) getView().getControl("imgleadersculpture1");
                labelSuperior2.setText(superiorName2);
                if (!HRStringUtils.isEmpty(superiorHeadImage2)) {
                    labelSuperiorHeadImage2.setUrl(HRImageUrlUtil.getImageFullUrl(superiorHeadImage2));
                } else{
                    getView().setVisible(Boolean.FALSE, new String[]{"imgleadersculpture1"});
                }
            } else{
                getView().setVisible(Boolean.FALSE, new String[]{"flexsuperiorinfo2"});
            }

            /*头像*/
            Image imgHeadSculpture = (Image) getView().getControl("imgheadsculpture");
            // The person's own image falls back to a default path, so this image control always
            // gets a URL and is made visible.
            if (HRStringUtils.isEmpty(personHeadImage)) {
                personHeadImage = "/images/pc/emotion/default_person_82_82.png";
            }

            imgHeadSculpture.setUrl(HRImageUrlUtil.getImageFullUrl(personHeadImage));
            getView().setVisible(Boolean.TRUE, new String[]{"imgheadsculpture"});
            /*姓名*/
            Label lblPersonName = (Label) getView().getControl("lblname");
            lblPersonName.setText(personName);
            /*性别*/
            getView().setVisible(Boolean.FALSE, new String[]{"imgmale"});
            getView().setVisible(Boolean.FALSE, new String[]{"imgfemale"});
            if (CODE_MALE.equals(gender)) {
                getView().setVisible(Boolean.TRUE, new String[]{"imgmale"});
            } else if (CODE_FEMALE.equals(gender)) {
                getView().setVisible(Boolean.TRUE, new String[]{"imgfemale"});
            }
            /*工号*/
            Label lblNumber = (Label) getView().getControl("lblnumber");
            lblNumber.setText(empNumber);
            /*用工类型*/
            Label lblLaborType = (Label) getView().getControl("lbllabortype");
            lblLaborType.setText(labortypeName);
            /*岗位*/
            Label lblJobName = (Label) getView().getControl("lbljobname");
            // The position name is preferred; the job name is shown only when the position name is
            // empty.
            if (HRStringUtils.isEmpty(positionName)) {
                lblJobName.setText(jobName);
            } else {
                lblJobName.setText(positionName);
            }
            /*部门*/
            Label lblOrgName = (Label) getView().getControl("lblorgname");
            lblOrgName.setText(adminOrgName);

            // Birthday comes from a separate query on the person's hers_pernontsprop row; a
            // missing row is treated like an empty birthday.
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_pernontsprop");
            QFilter filter = new QFilter("person", "=", personId);
            DynamicObject dy = helper.queryOne("birthday", new QFilter[]{filter});

            // Counts how many of the decade and constellation labels end up hidden; it reaches 2
            // only when both are.
            int nullCount = 0;

            if (dy != null) {
                /*年代*/
                Label lblAgeGroup = (Label) getView().getControl("lblgroup");
                Date birthDay = dy.getDate("birthday");
                if (birthDay != null) {
                    int year = HRDateTimeUtils.getYear(birthDay);
                    // The decade digit is the tens digit of the year: for 1995, 95 - 5 = 90 and 90
                    // / 10 = 9; for 2003 it is 0. The label is that digit followed by the
                    // localized suffix resource.
                    int labelYear = (year % 100 - year % 100 % 10) / 10;
                    lblAgeGroup.setText(labelYear + ResManager.loadKDString("0后", "PersonInfoCommonPlugin_0", "hr-hers-formplugin", new Object[0]));
                } else {
                    // 出生日期为空为空时，将控件隐藏
                    ++nullCount;
                    getView().setVisible(Boolean.FALSE, new String[]{"lblgroup"});
                }
            } else {
                // 出生日期为空为空时，将控件隐藏
                ++nullCount;
                getView().setVisible(Boolean.FALSE, new String[]{"lblgroup"});
            }
            /*星座*/
            Label lblConstel = (Label) getView().getControl("lblconstel");
            if (!HRStringUtils.isEmpty(constelName)) {
                lblConstel.setText(constelName);
            } else {
                // 星座为空时，将控件隐藏
                ++nullCount;
                getView().setVisible(Boolean.FALSE, new String[]{"lblconstel"});
            }

            // 如果年代和星座都未展示，黑色竖线也隐藏
            if (nullCount == 2) {
                getView().setVisible(Boolean.FALSE, new String[]{"lblblackline"});
            }
        }
    }

    /**
     * 获取 人员主任职信息
     */
    private DynamicObject getEmpposorgrel(Long personId) {
        // Looks up the person's primary position relation (isprimary = 1); the caller uses only
        // its primary key and passes 0 when this returns null.
        HRBaseServiceHelper empposorgrelHelper = new HRBaseServiceHelper("hers_empposorgrel");
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");
        return empposorgrelHelper.queryOriginalOne("id,depemp,company,adminorg,position,job,workplace,startdate", new QFilter[]{personFilter, isPrimaryFilter});
    }
}

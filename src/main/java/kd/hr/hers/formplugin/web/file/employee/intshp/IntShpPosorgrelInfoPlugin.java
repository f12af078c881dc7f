/*
 * Pre-fills the post assignment experience form before it binds, using the person id from the
 * currentObjectPKId parameter. setPosorgrelInfo copies job level and job grade from the newest
 * hers_empjobrel row and enterprise from the newest hers_empentrel row. It then resolves the name
 * of the admin org's leader through the haos service and the hers_person or hers_employee
 * entities. Finally it takes the person's latest work role from the hbss service and sets
 * workroles and charge from it. The relation and leader steps only write a field when their source
 * returns data.
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class IntShpPosorgrelInfoPlugin extends HRDataBaseEdit {

    /**
     * 雇佣信息、职位信息实体中目标字段信息
     */
    private static final String entrelField = "enterprise.id";
    private static final String jobrelField = "joblevel.id,jobgrade.id";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setPosorgrelInfo();
    }

    /**
     * 设置岗位任职经历页面复制字段信息
     */
    private void setPosorgrelInfo() {
        IFormView view = this.getView();
        IDataModel model = this.getModel();

        long personId = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("currentObjectPKId"));
        QFilter personFilter = new QFilter("person", "=", personId);

        HRBaseServiceHelper entrelHelper = new HRBaseServiceHelper("hers_empentrel");
        HRBaseServiceHelper jobrelHelper = new HRBaseServiceHelper("hers_empjobrel");

        // Both queries sort by startdate descending, so element 0 is the most recent row in each.
        DynamicObjectCollection jobrelDy = jobrelHelper.queryOriginalCollection(jobrelField, new QFilter[]{personFilter}, "startdate desc");
        DynamicObjectCollection entrelDy = entrelHelper.queryOriginalCollection(entrelField, new QFilter[]{personFilter}, "startdate desc");

        if (jobrelDy != null && jobrelDy.size() != 0) {
            // 职级 =  职位信息-职级
            model.setValue("joblevel", jobrelDy.get(0).getLong("joblevel.id"));
            // 职等＝职位信息-职等
            model.setValue("jobgrade", jobrelDy.get(0).getLong("jobgrade.id"));
        }

        if (entrelDy != null && entrelDy.size() != 0) {
            // 企业 =  企业雇佣关系-企业
            model.setValue("enterprise", entrelDy.get(0).getLong("enterprise.id"));
        }

        // 单据中的行政组织对应的负责人, 形成单据中的组织负责人字段信息
        // 如果负责人存在，即人员id在人员或员工中找到相对应的记录，则填写其名字，如果找不到，则不填写
        if (model.getValue("adminorg") != null) {
            DynamicObject adminOrgDy = (DynamicObject) model.getValue("adminorg");
            // The leader id comes back from the haos service for the org id passed as a string;
            // null or 0 skips the name lookup.
            Long leader = (Long) HRMServiceHelper.invokeBizService(
                    "hrmp", "haos",
                    "IHAOSService", "getAdminOrgLeaderInfo",
                    new Object[]{String.valueOf(adminOrgDy.getLong("id"))});

            if (leader != null && leader != 0) {
                HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hers_person");
                HRBaseServiceHelper employeeHelper = new HRBaseServiceHelper("hers_employee");
                // The same leader id is tried both as a hers_person primary key and as a
                // hers_employee primary key.
                DynamicObject personDy = personHelper.queryOne("name", leader);
                DynamicObject employeeDy = employeeHelper.queryOne("person", leader);

                // The name is filled when either lookup matches, the person taking precedence. If
                // the id matches neither, orgcharge is left unchanged.
                if (personDy == null && employeeDy != null) {
                    // Employee match only: its person reference is followed to read the name from
                    // hers_person.
                    long personChargeId = employeeDy.getLong("person");
                    DynamicObject person = personHelper.queryOne("name", personChargeId);
                    String leaderName = person.getString("name");
                    model.setValue("orgcharge", leaderName);
                } else if (personDy != null)  {
                    String leaderName = personDy.getString("name");
                    model.setValue("orgcharge", leaderName);
                }
            }
        }

        // 获取人员的工作角色历史信息
        DynamicObjectCollection roleCollection = (DynamicObjectCollection) HRMServiceHelper.invokeBizService(
                "hrmp",
                "hbss",
                "IHBSSService",
                "getRolesHisByPersonId",
                new Object[]{personId});

        // Roles are sorted ascending by startdate and the last one is taken, so the role with the
        // latest start wins; e.g. starts ordered 1, 3, 2 pick the role starting at 3.
        if (roleCollection.size() != 0) {
            // 获取最近的工作角色
            List<DynamicObject> sortCollection = roleCollection.stream()
                    .sorted(Comparator.comparing(dy -> dy.getDate("startdate")))
                    .collect(Collectors.toList());
            long roleId = sortCollection.get(sortCollection.size() - 1).getLong("role.id");
            model.setValue("workroles", roleId);

            // 主持工作角色字段
            DynamicObject roleDy = (DynamicObject) model.getValue("workroles");
            boolean mainPeoIncharge = roleDy.getBoolean("mainpeoincharge");
            model.setValue("charge", mainPeoIncharge);
        }
    }
}

/*
 * Fills the "entryentity" card list with up to six probation records whose examstatus is "1020",
 * just before data binding. beforeBindData calls setCardList. setCardList queries the records
 * through queryListByType, clears the entry and passes both to updateList, which adds one row for
 * each record it keeps. The query joins the status filter, a common filter built from the view
 * three levels up, the current user's admin-org permission filter and a probation filter. It sorts
 * by preregulardate ascending, so the records due soonest are shown first.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hbp.formplugin.web.util.HRCommonFilterTool;
import kd.hr.hers.business.reg.RegPeronalBillHelper;
import kd.hr.hers.common.reg.util.RegDirectUtil;

/**
 * 待转正考核动态细单插件
 *
 */
public class RegExamTracePlugin extends HRDynamicFormBasePlugin {

    /**
     * 页面动态细单
     */
    private static final String ENTRYENTITY = "entryentity";

    /**
     * 显示条数
     */
    private static final int COUNT = 6;

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Rows must be in the model before binding, or the form would render an empty list.
        setCardList(ENTRYENTITY);
    }

    /**
     * 设置动态细单list
     */
    private void setCardList(String entryEntityId) {
        // 构建标题list
        DynamicObject[] dynamicObjects = queryListByType();
        // ENTRYENTITY is used directly here, so the entryEntityId argument does not change the
        // target entry.
        DynamicObjectCollection rows = this.getModel().getEntryEntity(ENTRYENTITY);
        // Removes rows left from an earlier bind, so the list is rebuilt from scratch and not
        // appended.
        rows.clear();

        updateList(dynamicObjects, rows);
    }

    /**
     * 增加行
     */
    private void updateList(DynamicObject[] dynamicObjects, DynamicObjectCollection rows) {
        int listLength = dynamicObjects.length;
        int count = 0;

        // With no records the method returns at once and the cleared entry stays empty.
        if (listLength == 0) {
            return;
        }

        // Stops at the array's end or after COUNT rows. Skipped records do not raise count, so up
        // to six kept records are shown even if earlier ones were skipped.
        for (int i = 0; i < listLength && count < COUNT; i++) {
            DynamicObject dynamicObject = dynamicObjects[i];
            String regStatus = dynamicObject.getString("hers_empprobation.regstatus");
            // Empty regstatus values and the codes "1050" and "1040" are left out of the list.
            if (!HRStringUtils.isEmpty(regStatus) && !HRStringUtils.equals(regStatus, "1050") && !HRStringUtils.equals(regStatus, "1040")) {
                count++;
                String unit = dynamicObject.getString("hers_empentrel.probationunit");
                // Converts the stored unit code to its display text through
                // RegDirectUtil.getProbationUnit.
                unit = RegDirectUtil.getProbationUnit(unit);
                DynamicObject row = rows.addNew();
                row.set("id", dynamicObject.getString("id"));
                String picturefield = dynamicObject.getString("person.headsculpture");
                row.set("picturefield", picturefield);
                row.set("name", dynamicObject.getString("person.name"));
                row.set("number", dynamicObject.getString("person.number"));
                row.set("txtdepartment", dynamicObject.getString("hers_empposorgrel.adminorg.name"));
                row.set("positionname", dynamicObject.getString("hers_empposorgrel.position.name"));
                row.set("jobname", dynamicObject.getString("hers_empposorgrel.job.name"));
                row.set("entrydate", dynamicObject.getDate("hers_empentrel.startdate"));
                // Joins the integer length and the unit text, so 6 followed by the converted unit
                // becomes one display string.
                row.set("probation", dynamicObject.getInt("hers_empentrel.probation") + unit);
                row.set("preregulardate", dynamicObject.getDate("hers_empentrel.preregulardate"));
                row.set("regularstatus", dynamicObject.getString("hers_empprobation.regstatus"));
                // The row carries the exam status beside the regstatus, matching the field this
                // query filters on.
                row.set("regularexam", dynamicObject.getString("hers_empprobation.examstatus"));
            }
        }
    }

    /**
     * 根据待转正考核状态查询对应数据
     */
    private DynamicObject[] queryListByType() {
        // 获取当前用户行政组织权限范围过滤
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        // Restricts affiliateadminorg, with "in", to the admin orgs the current user is permitted
        // to see.
        QFilter adminOrgFilter = HRCommonFilterTool.getAllAdminPermFilter(userId, "in", "affiliateadminorg");
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hers_probationquery");
        String selectProperties = "id,person.name,person.number,person.headsculpture,hers_empposorgrel.adminorg.name,hers_empposorgrel.position.name,hers_empposorgrel.job.name,hers_empentrel.startdate,hers_empentrel.probationunit,hers_empentrel.probation,hers_empentrel.preregulardate,hers_empprobation.regstatus,hers_empprobation.examstatus";
        QFilter typeFilter = new QFilter("hers_empprobation.examstatus", "=", "1020");
        // The common filter depends on the view three parents up, so the form must sit at least
        // that deep in the view chain.
        IFormView view = this.getView().getParentView().getParentView().getParentView();
        QFilter[] filters = new QFilter[]{typeFilter, RegWorkTableService.getCommonFilter("hers_probationquery", view), adminOrgFilter, RegPeronalBillHelper.getProbationFilter()};
        // The ascending order here decides which records take the six card slots.
        return baseServiceHelper.queryOriginalArray(selectProperties, filters, "hers_empentrel.preregulardate asc");
    }

}

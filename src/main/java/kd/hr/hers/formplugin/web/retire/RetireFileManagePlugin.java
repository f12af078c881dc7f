/*
 * Fills an edit form's organization fields after data is bound, from two sources. It reads the
 * file id from the "id" custom parameter and loads that file's organization data through
 * RetireChgOrgHelper. If any row comes back, setFieldInfo looks up the employee's
 * administrative-organization history and sets aaffiliateadminorg. It then fetches the retirement
 * handling bill for the "person" parameter, copies the bill's HR business unit, retirement date,
 * affiliated organization and employee group, and clears enddate.
 */
package kd.hr.hers.formplugin.web.retire;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.retire.service.RetireChgOrgHelper;
import kd.hr.hers.business.retire.service.RetireServiceHelper;

public class RetireFileManagePlugin extends HRDataBaseEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long erManFileId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("id"));
        // 根据档案ID获取 组织、任职组织等数据
        List<Map<String, Object>> empInfo =
                RetireChgOrgHelper.getInstance().getRetireFileById(Collections.singletonList(erManFileId));
        // 对empInfo赋值获取Filed值
        if (empInfo.size() != 0) {
            setFieldInfo(empInfo);
        }
        long personId = Long.parseLong((String) getView().getFormShowParameter().getCustomParam("person"));
        DynamicObject retireManageBill = RetireServiceHelper.getRetireManageBillId(personId);
        // 默认配置 面板属性
        IDataModel model = getModel();
        model.setValue("org", retireManageBill.get("ahrbu.id"));
        // The record starts on the retirement date. enddate is set to null, leaving the period
        // open-ended.
        model.setValue("startdate", retireManageBill.get("retiredate"));
        model.setValue("enddate", null);
        model.setValue("affiliateadminorg", retireManageBill.get("aaffiliateadminorg.id"));
        model.setValue("empgroup", retireManageBill.get("aempgroup.id"));
    }

    /**
     * 对人员档案信息赋值
     */
    private void setFieldInfo(List<Map<String, Object>> empInfo) {
        IDataModel model = getModel();

        // Only the first row is read; the list was requested for a single file id.
        Long employeeId = HRJSONUtils.getLongValOfCustomParam(empInfo.get(0).get("employee"));
        HRBaseServiceHelper aftAdminHelper = new HRBaseServiceHelper("hers_aftadminorghis");
        // 根据员工和状态查询行政任职经历表
        QFilter empFilter = new QFilter("employee", "=", employeeId);
        QFilter effectFilter = new QFilter("datastatus", "=", "1");
        // No sort order is given, so if several rows have datastatus "1", this code does not
        // determine which one is returned.
        DynamicObject effectHisDy = aftAdminHelper.queryOriginalOne("bsed,affiliateadminorg.id", new QFilter[]{empFilter, effectFilter});
        // A missing history record yields null, which clears the field instead of failing.
        Long adminOrg = effectHisDy != null ? Long.valueOf(effectHisDy.getLong("affiliateadminorg.id")) : null;

        model.setValue("aaffiliateadminorg", adminOrg);
    }
}

/*
 * Counts the direct children of admin orgs by reading the parent column of matching admin
 * structure rows and tallying them per parent. Optional filters, driven by AdminOrgQueryParamInfo,
 * restrict the count to company-type orgs and to enabled orgs.
 */
package kd.hr.hers.business.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政组织业务服务
 */
public class AdminOrgBusinesServiceHelper {

    private AdminOrgBusinesServiceHelper() {
    }

    /**
     * 各行政组织在行政组织架构中的直接下级个数：不显示部门时只计公司类（组织类型1010、1020），不显示禁用时只计启用的
     *
     * @param queryParamInfo 查询参数
     * @param orgIds         行政组织id
     * @return 行政组织id与直接下级个数；没有下级的不在其中
     */
    public static Map<String, Integer> getSubAdminOrgCountMap(AdminOrgQueryParamInfo queryParamInfo, List<String> orgIds) {
        QFilter filter = new QFilter("parent", "in", orgIds);
        // Both extra filters are and-ed onto the parent filter, so each one narrows which children
        // are counted.
        if (!queryParamInfo.isShowDepartment()) {
            filter.and(new QFilter("adminorg.adminorgtype.adminorgtypest", "in", Arrays.asList(1010L, 1020L)));
        }
        if (!queryParamInfo.isShowDisable()) {
            filter.and(new QFilter("adminorg.enable", "=", "1"));
        }
        Map<String, Integer> countMap = new HashMap<>(orgIds.size());
        for (DynamicObject struct : new HRBaseServiceHelper("haos_adminstruct").queryOriginalArray("parent",
                new QFilter[]{filter})) {
            // Keys are the parent id as a string; for example, rows with parents 7, 7 and 9 give
            // {"7": 2, "9": 1}.
            countMap.merge(String.valueOf(struct.getLong("parent")), 1, Integer::sum);
        }
        return countMap;
    }
}

/*
 * Answers permission questions for the current request's user against one fixed app id. It covers
 * function permission per form and item, HR business unit permission, and admin org permission
 * read from the user's permission files through a remote service call. Each check takes the entity
 * name from the data itself as the form id, so callers pass only the data and field names.
 */
package kd.hr.hers.business.service;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;

/**
 * 员工档案权限服务：当前用户的功能权限、业务组织权限和行政组织权限
 */
public class HersPermissionServiceHelper {

    /**
     * 员工档案应用
     */
    private static final String APP_HERS = "1830FD9OF/PY";

    private HersPermissionServiceHelper() {
    }

    /**
     * 当前用户是否有页面的权限项
     *
     * @param formId       页面标识
     * @param permItemId   权限项
     * @return 是否有权限
     */
    public static boolean hasPermission(String formId, String permItemId) {
        return HRPermissionServiceHelper.hasPerm(RequestContext.get().getCurrUserId(), APP_HERS, formId, permItemId);
    }

    /**
     * 当前用户在单据的人事业务单元（org）上是否有该单据的权限
     *
     * @param bill 单据
     * @return 是否有权限
     */
    public static boolean hasOrgPermission(DynamicObject bill) {
        // The user is not passed here; the platform helper returns the permitted HR orgs for this
        // app and entity, and the bill's org id must be among them.
        List<Long> orgIds = HRPermissionServiceHelper.getPermHROrgs(APP_HERS, bill.getDataEntityType().getName());
        return orgIds.contains(bill.getLong("org"));
    }

    /**
     * 当前用户在数据的组织字段所指组织上是否有该数据的权限项
     *
     * @param data       数据
     * @param permItemId 权限项
     * @param orgField   组织字段
     * @return 是否有权限
     */
    public static boolean hasOrgPermission(DynamicObject data, String permItemId, String orgField) {
        return HRPermissionServiceHelper.hasPermission(RequestContext.get().getCurrUserId(), data.getLong(orgField),
                APP_HERS, data.getDataEntityType().getName(), permItemId);
    }

    /**
     * 单据的行政组织是否在当前用户权限档案授权的行政组织中
     *
     * @param bill          单据
     * @param adminOrgField 行政组织字段
     * @return 是否有权限
     */
    public static boolean hasAdminOrgPermission(DynamicObject bill, String adminOrgField) {
        @SuppressWarnings("unchecked")
        List<Long> adminOrgIds = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService",
                "getOrgListFromPermFiles", RequestContext.get().getCurrUserId());
        return adminOrgIds.contains(bill.getLong(adminOrgField));
    }
}

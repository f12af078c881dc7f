/*
 * Immutable pair of flags set once in the constructor; getSubAdminOrgCountMap adds its type and
 * enable filters only when the matching flag is false.
 */
package kd.hr.hers.business.service;

/**
 * 行政组织查询参数：是否显示部门、是否显示已禁用的组织
 */
public class AdminOrgQueryParamInfo {

    private final boolean showDepartment;

    private final boolean showDisable;

    public AdminOrgQueryParamInfo(boolean showDepartment, boolean showDisable) {
        this.showDepartment = showDepartment;
        this.showDisable = showDisable;
    }

    public boolean isShowDepartment() {
        return showDepartment;
    }

    public boolean isShowDisable() {
        return showDisable;
    }
}

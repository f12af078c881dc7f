package kd.hr.hers.business.file.servicehelper;

import kd.bos.context.RequestContext;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;

/**
 * 人员档案功能权限
 * Answers from the signed-in user's function permissions on the page in the employee-records app.
 * Deleting a record of a file changes the file, so it needs the modify permission item.
 */
public class EmpFilePermissionServiceHelper {

    /**
     * 人员档案应用
     */
    public static final String APP_ID = "1830FD9OF/PY";

    /**
     * 查看权限项
     */
    public static final String PERM_VIEW = "47150e89000000ac";

    /**
     * 新增权限项
     */
    public static final String PERM_NEW = "47156aff000000ac";

    /**
     * 修改权限项
     */
    public static final String PERM_MODIFY = "4715a0df000000ac";

    private EmpFilePermissionServiceHelper() {
    }

    /**
     * 是否有修改权限
     *
     * @param entityId 页面标识
     * @return 是否有权限
     */
    public static boolean hasModifyPerm(String entityId) {
        return hasPerm(entityId, PERM_MODIFY);
    }

    /**
     * 是否有新增权限
     *
     * @param entityId 页面标识
     * @return 是否有权限
     */
    public static boolean hasNewPerm(String entityId) {
        return hasPerm(entityId, PERM_NEW);
    }

    /**
     * 是否有删除权限
     *
     * @param entityId 页面标识
     * @return 是否有权限
     */
    public static boolean hasDeletePerm(String entityId) {
        return hasPerm(entityId, PERM_MODIFY);
    }

    /**
     * 是否有执行该操作的权限
     * New needs the new item; modify, save, submit and delete need the modify item; view needs the
     * view item; other operations (refresh, close, ...) need none.
     *
     * @param formOperate 操作
     * @param entityId    页面标识
     * @return 是否有权限
     */
    public static boolean hasOpPerm(FormOperate formOperate, String entityId) {
        switch (formOperate.getType()) {
            case "new":
            case "addnew":
                return hasNewPerm(entityId);
            case "modify":
            case "edit":
            case "save":
            case "submit":
                return hasModifyPerm(entityId);
            case "delete":
                return hasDeletePerm(entityId);
            case "view":
                return hasPerm(entityId, PERM_VIEW);
            default:
                return true;
        }
    }

    private static boolean hasPerm(String entityId, String permItem) {
        return HRPermissionServiceHelper.hasPerm(RequestContext.get().getCurrUserId(), APP_ID, entityId, permItem);
    }
}

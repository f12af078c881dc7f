// Stands in for the host platform's HR base layer: common helpers: the no-permission message, audit fields.
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

public final class HRBaseUtils {
    private HRBaseUtils() {
    }

    public static String getNoPermMsg() {
        return ResManager.loadKDString("无权限执行该操作。", "HRBaseUtils_0", "hrmp-hbp-common");
    }

    /** The row's creator is the signed-in user, created now. */
    public static void setCreateField(DynamicObject row) {
        row.set("creator", RequestContext.get().getCurrUserId());
        row.set("createtime", new Date());
    }

    /** The row's modifier is the signed-in user, modified now. */
    public static void setModifyField(DynamicObject row) {
        row.set("modifier", RequestContext.get().getCurrUserId());
        row.set("modifytime", new Date());
    }
}

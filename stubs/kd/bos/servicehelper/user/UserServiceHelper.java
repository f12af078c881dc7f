// Stands in for the host platform: users: the store's bos_user rows; the current one is the run's signed-in user.
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class UserServiceHelper {
    private UserServiceHelper() {
    }

    /** The signed-in user's row with its id and the given fields; null when bos_user has no such row. */
    public static DynamicObject getCurrentUser(String fields) {
        return QueryServiceHelper.queryOne("bos_user", "id," + fields,
                new QFilter[]{new QFilter("id", "=", RequestContext.get().getCurrUserId())});
    }
}

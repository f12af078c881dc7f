package kd.hr.hers.business.common;

import kd.bos.context.RequestContext;

/**
 * 当前人员初始化
 */
public class PersonInitHelper {

    private PersonInitHelper() {
    }

    /**
     * 获取当前人员id
     * A person and a user share one id, so the person of the signed-in user is the user id.
     *
     * @return 当前人员id
     */
    public static Long initPersonId() {
        return RequestContext.get().getCurrUserId();
    }
}

/*
 * Hands out the helpers for a person's file change bill and for saving file changes; the
 * constructor is private, so only the static getters are used.
 */
package kd.hr.hers.business.file.factory;

import kd.hr.hers.business.file.helper.ERFileChangeBillHelper;
import kd.hr.hers.business.file.helper.ERFileTransactionHelper;

/**
 * 人员档案变更单工厂
 */
public class ERFileChangeBillFactory {

    private ERFileChangeBillFactory() {
    }

    /**
     * 获取档案变更单帮助类
     *
     * @return 档案变更单帮助类
     */
    public static ERFileChangeBillHelper getERFileChangeBillHelper() {
        return new ERFileChangeBillHelper();
    }

    /**
     * 获取档案变更事务帮助类
     *
     * @return 档案变更事务帮助类
     */
    public static ERFileTransactionHelper getERFileTransactionHelper() {
        // Each call returns a new instance, and nothing is cached here.
        return new ERFileTransactionHelper();
    }
}

/*
 * Hands out the completeness helper and the completeness service through static getters; the
 * constructor is private.
 */
package kd.hr.hers.business.file.factory;

import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;
import kd.hr.hers.business.file.service.integrity.IERFileIntegrity;
import kd.hr.hers.business.file.service.person.ERFileIntegrityService;

/**
 * 人员档案信息完整度工厂
 */
public class ERFileIntegrityFactory {

    private ERFileIntegrityFactory() {
    }

    /**
     * 获取信息完整度帮助类
     *
     * @return 信息完整度帮助类
     */
    public static ERFileIntegrityHelper getERFileIntegrityHelper() {
        return new ERFileIntegrityHelper();
    }

    /**
     * 获取信息完整度计算服务
     *
     * @return 信息完整度计算服务
     */
    public static IERFileIntegrity getERFileIntegrity() {
        // Builds the same service class as getERFileIntegrityService, returned only as the
        // IERFileIntegrity interface; each call creates a new instance.
        return new ERFileIntegrityService();
    }

    /**
     * 获取信息完整度服务
     *
     * @return 信息完整度服务
     */
    public static ERFileIntegrityService getERFileIntegrityService() {
        return new ERFileIntegrityService();
    }
}

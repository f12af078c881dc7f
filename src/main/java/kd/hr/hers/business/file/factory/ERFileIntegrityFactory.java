package kd.hr.hers.business.file.factory;

import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;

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
}

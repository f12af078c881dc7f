/*
 * Hands out instances of the person-file query implementation and of the file entity field helper.
 * Each call creates a new object, so nothing is cached or shared between callers.
 */
package kd.hr.hers.business.file.dataservice.person.factory;

import kd.hr.hers.business.file.dataservice.person.dao.IQueryPersonalFileData;
import kd.hr.hers.business.file.dataservice.person.dao.impl.QueryPersonalFileDataImpl;
import kd.hr.hers.business.file.servicehelper.ERFileEntityFieldHelper;

/**
 * 人员档案数据服务工厂
 */
public class HersDataFactory {

    /**
     * The class has only static factory methods, and the private constructor blocks instances.
     */
    private HersDataFactory() {
    }

    /**
     * 获取人员档案数据查询服务
     *
     * @return 人员档案数据查询
     */
    public static IQueryPersonalFileData getPersonDataInstance() {
        return new QueryPersonalFileDataImpl();
    }

    /**
     * 获取档案实体字段配置帮助类
     *
     * @return 档案实体字段配置帮助类
     */
    public static ERFileEntityFieldHelper getERFileCnfHelper() {
        return new ERFileEntityFieldHelper();
    }
}

package kd.hr.hers.business.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 移动端公共服务
 */
public class MobCommonServiceHelper {

    private MobCommonServiceHelper() {
    }

    /**
     * 获取当前人员的主档案
     * The effective (status 1) file of a primary file type, with its references loaded, or null
     * when the current person has none.
     *
     * @return 人员档案
     */
    public static DynamicObject getERManFileObject() {
        QFilter filter = new QFilter("person", "=", PersonInitHelper.initPersonId());
        filter.and(new QFilter("status", "=", "1"));
        filter.and(new QFilter("filetype.isprimary", "=", "1"));
        return new HRBaseServiceHelper("hers_ermanfile").queryOne(
                "id,vid,person,employee,depemp,cmpemp,empposrel,org,affiliateadminorg,empgroup", new QFilter[]{filter});
    }
}

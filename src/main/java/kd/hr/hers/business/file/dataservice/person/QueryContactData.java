package kd.hr.hers.business.file.dataservice.person;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 人员联系方式数据服务
 */
public class QueryContactData {

    private QueryContactData() {
    }

    /**
     * 查询人员的联系方式：联系方式页所示的版本（最新的待生效或已生效版本）
     *
     * @param personId 人员id
     * @return 联系方式；没有时为null
     */
    public static DynamicObject queryPerContactInfo(Long personId) {
        return QueryPersonData.queryHis("hers_percontact", "", new QFilter("person", "=", personId));
    }

    /**
     * 查询联系方式的当前历史版本（有待生效版本时为待生效版本）
     *
     * @param fields   查询字段
     * @param personId 人员id
     * @return 联系方式历史；没有时为null
     */
    public static DynamicObject queryPerContactHis(String fields, Long personId) {
        return QueryPersonData.queryHis("hers_percontacthis", fields, new QFilter("person", "=", personId));
    }
}

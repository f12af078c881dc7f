/*
 * Reads a person's immigration documents from hers_perimmcre.
 */
package kd.hr.hers.business.file.dataservice.person;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员出入境证件数据服务
 */
public class QueryImmigrationData {

    private QueryImmigrationData() {
    }

    /**
     * 查询人员的出入境证件
     *
     * @param personId 人员id
     * @return 出入境证件，按到期日升序
     */
    public static DynamicObject[] queryPersonImmiInfo(Long personId) {
        // Sorted by enddate ascending, so the document that expires first comes first.
        return new HRBaseServiceHelper("hers_perimmcre").query("",
                new QFilter[]{new QFilter("person", "=", personId)}, "enddate");
    }
}

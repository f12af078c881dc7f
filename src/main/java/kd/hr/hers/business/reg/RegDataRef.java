/*
 * Builds reference values that carry only an id, for the person, employee and user fields of
 * regularization rows.
 */
package kd.hr.hers.business.reg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正数据的引用值：人员（hers_person）、雇佣关系（hers_employee）、用户（bos_user）
 */
final class RegDataRef {

    static final String PERSON = "hers_person";

    static final String EMPLOYEE = "hers_employee";

    static final String USER = "bos_user";

    private RegDataRef() {
    }

    /**
     * 引用另一实体的一行
     *
     * @param entity 实体
     * @param id     行id
     * @return 只带id的该实体行，保存时存为引用
     */
    static DynamicObject of(String entity, Object id) {
        // An empty row of the target entity is enough, as only its id is stored.
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        row.set("id", id);
        return row;
    }
}

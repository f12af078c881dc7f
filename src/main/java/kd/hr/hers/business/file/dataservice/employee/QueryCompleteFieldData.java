package kd.hr.hers.business.file.dataservice.employee;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 档案完整度分项字段数据服务
 * Each field row belongs to one plan item (plandetail, the item's entry id) and names an entity
 * (tablename), one of its fields (completeitemkey), the field's caption (completeitemname) and its
 * share of the item (percent).
 */
public class QueryCompleteFieldData {

    private static final String COMPLETEFIELD = "hers_completefield";

    private QueryCompleteFieldData() {
    }

    /**
     * 查询方案分项的字段
     *
     * @param planDetailId 方案分项id
     * @return 分项字段
     */
    public static DynamicObject[] queryCompleteItems(Long planDetailId) {
        return new HRBaseServiceHelper(COMPLETEFIELD).query("",
                new QFilter[]{new QFilter("plandetail", "=", planDetailId)}, "id");
    }

    /**
     * 删除方案分项的字段
     *
     * @param planDetailId 方案分项id
     */
    public static void deleteCompleteFieldData(Long planDetailId) {
        new HRBaseServiceHelper(COMPLETEFIELD).deleteByFilter(
                new QFilter[]{new QFilter("plandetail", "=", planDetailId)});
    }
}

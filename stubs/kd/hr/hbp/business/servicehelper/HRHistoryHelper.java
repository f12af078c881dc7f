// Stands in for the host platform's HR base layer: history versions of a record: the history entity is
// the current entity's name followed by "his"; each version names its current row (bo), its status
// (datastatus: 0 pending, 1 effective, 2 lapsed) and whether it is the last version.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public final class HRHistoryHelper {
    private static final String HIS = "his";
    private static final List<String> VERSION_FIELDS = Arrays.asList("bo", "datastatus", "islastversion", "isnewbo", "ce");

    private HRHistoryHelper() {
    }

    public static String convertCurrentEntityToHis(String entity) {
        return entity + HIS;
    }

    public static String convertHisEntityToCurrent(String hisEntity) {
        return hisEntity.endsWith(HIS) ? hisEntity.substring(0, hisEntity.length() - HIS.length()) : hisEntity;
    }

    /** The versions in effect. */
    public static QFilter getEffectHisFilter() {
        return new QFilter("datastatus", "=", "1");
    }

    /** A new version of a current row: its fields, with bo naming the row. */
    public static DynamicObject convertCurrentDyToHisDy(String entity, DynamicObject current) {
        DynamicObject his = new HRBaseServiceHelper(convertCurrentEntityToHis(entity)).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(current, his);
        his.set("bo", current.getPkValue());
        return his;
    }

    /** The current row a version stands for: its fields but the version's own, with the id of its bo. */
    public static DynamicObject genCurrentDynamicObject(DynamicObject his) {
        String entity = convertHisEntityToCurrent(his.getDataEntityType().getName());
        DynamicObject current = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(his, current);
        current.values().keySet().removeAll(VERSION_FIELDS);
        current.set("id", his.get("bo") instanceof DynamicObject ? his.getDynamicObject("bo").getPkValue()
                : his.get("bo"));
        return current;
    }
}

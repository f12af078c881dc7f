package kd.hr.hers.business.file.helper;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 人员档案数据帮助类
 */
public class ERFileHelper {

    private static final String ID = "id";

    private ERFileHelper() {
    }

    /**
     * 复制数据对象的字段值
     * Every field of the source that the target's entity also has is copied, except the id and
     * the fields left out; with a field list only those fields are copied.
     *
     * @param source        源数据
     * @param target        目标数据
     * @param fields        只复制的字段，为null时复制全部共有字段
     * @param excludeFields 不复制的字段，可为null
     */
    public static void copyEntityValue(DynamicObject source, DynamicObject target, Set<String> fields,
                                       Set<String> excludeFields) {
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String field = property.getName();
            if (ID.equals(field) || fields != null && !fields.contains(field)
                    || excludeFields != null && excludeFields.contains(field) || !existProperty(target, field)) {
                continue;
            }
            target.set(field, source.get(field));
        }
    }

    /**
     * 数据对象的实体是否有该字段
     *
     * @param dataEntity 数据对象
     * @param field      字段标识
     * @return 是否有该字段
     */
    public static boolean existProperty(DynamicObject dataEntity, String field) {
        return dataEntity.getDataEntityType().getProperty(field) != null;
    }
}

package kd.hr.hers.business.file.dataservice.depemp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.file.servicehelper.EmPFileChangedServiceHelper;

/**
 * 人员档案字段变更记录服务
 */
public class FieldOpHisServiceHelper {

    private FieldOpHisServiceHelper() {
    }

    /**
     * 人员在页面上的修改是否尚未生效
     * A page's records are those of the entity its form extends (bos_formmeta.parentid), or of the
     * page itself; a change not yet in effect is a history version waiting (datastatus 0).
     *
     * @param personId   人员id
     * @param pageNumber 页面标识
     * @return 有未生效的修改时为true
     */
    public static boolean isPageChanged(long personId, String pageNumber) {
        DynamicObject formMeta = new HRBaseServiceHelper("bos_formmeta").queryOne("parentid",
                new QFilter[]{new QFilter("number", "=", pageNumber)});
        String parent = formMeta == null ? null : formMeta.getString("parentid.number");
        String entity = parent == null || parent.isEmpty() ? pageNumber : parent;
        return !EmPFileChangedServiceHelper.canEditSpecialPage(personId, entity + "his");
    }
}

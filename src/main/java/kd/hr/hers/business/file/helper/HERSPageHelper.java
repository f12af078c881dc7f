package kd.hr.hers.business.file.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员档案页面帮助类
 */
public class HERSPageHelper {

    private HERSPageHelper() {
    }

    /**
     * 获取页面扩展的表单标识
     * A page built by extending another form saves into that form's entity: the parent named by the
     * page's form metadata (bos_formmeta.parentid), or else the page's own entity.
     *
     * @param view 页面
     * @return 表单标识
     */
    public static String getExtendFormKey(IFormView view) {
        DynamicObject formMeta = new HRBaseServiceHelper("bos_formmeta").queryOne("parentid",
                new QFilter[]{new QFilter("number", "=", view.getFormShowParameter().getFormId())});
        String parent = formMeta == null ? null : formMeta.getString("parentid.number");
        return parent == null || parent.isEmpty() ? view.getEntityId() : parent;
    }
}

/*
 * Resolves a person's primary file from a data model and copies its department employee onto the
 * model. The model's person value may be a loaded object or a bare id, and both give the same
 * filter.
 */
package kd.hr.hers.business.file.helper.depemp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 部门员工帮助类
 */
public class DepempHelper {

    private DepempHelper() {
    }

    /**
     * 为记录带出人员的部门员工（分岗信息）
     * The department employee of the person's effective (status 1) file of a primary file type.
     *
     * @param model 记录的数据模型（含person）
     */
    public static void setDepempData(IDataModel model) {
        DynamicObject file = primaryFile(model);
        if (file != null) {
            model.setValue("depemp", file.getDynamicObject("depemp"));
        }
    }

    /**
     * 人员的主档案
     *
     * @param model 含person的数据模型
     * @return 主档案（employee、depemp）；没有时为null
     */
    public static DynamicObject primaryFile(IDataModel model) {
        Object person = model.getValue("person");
        // A loaded reference gives its primary key; any other value is used as the id itself.
        Object personId = person instanceof DynamicObject ? ((DynamicObject) person).getPkValue() : person;
        // With no person set yet there is no file, so setDepempData leaves depemp untouched.
        if (personId == null) {
            return null;
        }
        QFilter filter = new QFilter("person", "=", personId);
        // The file must be effective (status 1) and of a file type marked primary; with several
        // matches queryOne returns just one.
        filter.and(new QFilter("status", "=", "1"));
        filter.and(new QFilter("filetype.isprimary", "=", "1"));
        return new HRBaseServiceHelper("hers_ermanfile").queryOne("employee,depemp", new QFilter[]{filter});
    }
}

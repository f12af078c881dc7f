package kd.hr.hers.business.file.dataservice.person;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 * 人员档案工作台服务
 */
public class PersonWorkTableService {

    private PersonWorkTableService() {
    }

    /**
     * 当前用户管理的人力业务单元
     * The HR business units where the signed-in user holds a permission on the employee file.
     *
     * @return 人力业务单元id
     */
    public static List<Long> getMainOrgList() {
        return HRPermissionServiceHelper.getPermHROrgs(EmpFilePermissionServiceHelper.APP_ID, "hers_ermanfile");
    }

    /**
     * 限定在当前用户管理的人力业务单元内的条件
     *
     * @param orgField 人力业务单元字段
     * @return 条件
     */
    public static QFilter getMainOrgFilter(String orgField) {
        return new QFilter(orgField, "in", getMainOrgList());
    }
}

/*
 * Gives the integrity workbench the HR business units that the current user manages, and a filter
 * that limits a business-unit picker to those units.
 */
package kd.hr.hers.business.file.service.integrity;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hers.business.file.dataservice.person.PersonWorkTableService;

/**
 * 档案完整度工作台服务
 */
public class IntegrityWorkTableService {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private IntegrityWorkTableService() {
    }

    /**
     * 当前用户管理的人力业务单元
     *
     * @return 人力业务单元id
     */
    public static List<Long> getMainOrgList() {
        return PersonWorkTableService.getMainOrgList();
    }

    /**
     * 选择业务单元（bos_org）时限定在当前用户管理的人力业务单元内的条件
     *
     * @return 条件
     */
    public static QFilter getMainOrgFilterForF7() {
        // Matches only organizations whose id is one of the managed units, so the picker offers no
        // other unit.
        return new QFilter("id", "in", getMainOrgList());
    }
}

package kd.hr.hers.business.quit.validator;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 离职校验
 * Each check returns "pass", or the message to show.
 */
public class QuitValidateHelper {

    private static final QuitValidateHelper INSTANCE = new QuitValidateHelper();

    private static final String PASS = "pass";

    /**
     * 兼职的任职类型
     */
    private static final long POSTYPE_PARTTIME = 1020L;

    private final HRBaseServiceHelper posOrgRelHelper = new HRBaseServiceHelper("hers_empposorgrel");

    private QuitValidateHelper() {
    }

    public static QuitValidateHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 离职日期范围校验
     * The quit date must be later than the start date of the person's current primary position,
     * since the quit ends that position.
     *
     * @param quitDate 离职日期
     * @param personId 人员id
     * @return "pass"或提示信息
     */
    public String validateQuitDate(Date quitDate, long personId) {
        DynamicObject posOrgRel = posOrgRelHelper.queryOriginalOne("startdate",
                new QFilter[]{new QFilter("person", "=", personId), new QFilter("isprimary", "=", "1"),
                        new QFilter("businessstatus", "=", "1")}, "startdate desc");
        Date startDate = posOrgRel == null ? null : posOrgRel.getDate("startdate");
        if (startDate != null && !HRDateTimeUtils.dayAfter(quitDate, startDate)) {
            return ResManager.loadKDString("离职日期必须晚于当前任职开始日期：", "QuitValidateHelper_0",
                    "hr-hers-business") + HRDateTimeUtils.format(startDate);
        }
        return PASS;
    }

    /**
     * 兼职结束校验
     *
     * @param employeeId 雇佣关系id
     * @return "pass"；员工有未结束的兼职任职时为提示信息
     */
    public String validateParttimeEnd(Long employeeId) {
        boolean hasParttime = posOrgRelHelper.isExists(new QFilter[]{new QFilter("employee", "=", employeeId),
                new QFilter("postype", "=", POSTYPE_PARTTIME), new QFilter("businessstatus", "=", "1")});
        if (hasParttime) {
            return ResManager.loadKDString("所选人员存在未结束的兼职，请先结束兼职", "QuitValidateHelper_1",
                    "hr-hers-business");
        }
        return PASS;
    }
}

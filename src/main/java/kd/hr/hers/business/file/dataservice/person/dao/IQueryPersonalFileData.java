package kd.hr.hers.business.file.dataservice.person.dao;

import java.util.List;
import java.util.Map;

/**
 * 人员档案数据查询
 * The person maps use upper-case keys: PERSONID, PERSONNAME, PERSONNUM, PERSONHEADIMAGE,
 * PERSONGENDER, PERSONPHONE, PERSONWORKPLACE, CONSTELNAME, COMPANYID, COMPANYNAME, ADMINORGID,
 * ADMINORGNAME, POSITIONID, POSITIONNAME, JOBID, JOBNAME, LABORTYPENAME, SERVICELENGTH, SUPNAME and
 * SUPHEADIMAGE.
 */
public interface IQueryPersonalFileData {

    /**
     * 根据任职经历id查询人员基本信息
     *
     * @param empposId 任职经历id（也可为人员id，此时取其主任职）
     * @return 人员基本信息，键为大写字段名；没有该任职经历时为空Map
     */
    Map<String, Object> queryPersonBasicInfo(Long empposId);

    /**
     * 根据人员id查询人员基本信息（主任职）
     *
     * @param personId 人员id
     * @return 人员基本信息；没有主任职时为空Map
     */
    Map<String, Object> queryPersonBasicInfoByPersonID(Long personId);

    /**
     * 查询人员档案头部信息
     *
     * @param empposId 任职经历id（也可为人员id，此时取其主任职）
     * @return 人员档案头部信息；没有该任职经历时为空Map
     */
    Map<String, Object> queryPersonalFileTopInfo(Long empposId);

    /**
     * 根据人员id查询人员档案头部信息（主任职）
     *
     * @param personId 人员id
     * @return 人员档案头部信息；没有主任职时为空Map
     */
    Map<String, Object> queryPersonalFileTopInfoByPersonID(Long personId);

    /**
     * 查询人员标签信息
     *
     * @param personId 人员id
     * @return CONSTELNAME、LABORNAME、SERVICELENGTH、VARIANAME、WORKPLACE
     */
    Map<String, Object> queryPersonTagInfo(Long personId);

    /**
     * 查询人员的工作、联系和教育信息
     *
     * @param personId 人员id
     * @return MARRIAGESTATUS、PERSONAGE、PHONE、BUSEMAIL、ADMISSIONDATE、GRADUTIONDATE、GRADUATESCHOOL、MAJOR、
     *     DIPLOMA、SERVICEYEAELENGTH，及上一任职岗位lastjob
     */
    Map<String, Object> queryWorkContactEduInfo(Long personId);

    /**
     * 查询人员的直接上级
     *
     * @param personId 人员id
     * @return 一条上级信息（SUPNAME、SUPHEADIMAGE），没有上级时其值为null
     */
    List<Map<String, Object>> querySuperiorLeadersInfo(Long personId);

    /**
     * 查询人员所在部门的负责人
     *
     * @param personId 人员id
     * @return 一条负责人信息（CHARGENAME、CHARGEHEADIMAGE、CHARGEADMINORGNAME、CHARGEJOBNAME），没有负责人时其值为null
     */
    List<Map<String, Object>> queryPersonInChargeInfo(long personId);

    /**
     * 查询生日即将到来的在职人员
     *
     * @return 每人一条：POSORGRELID、PERSONID、PERSONNAME、BIRTHDAY
     */
    List<Map<String, Object>> queryBirthdayRemindInfo();

    /**
     * 查询入职周年即将到来的在职人员
     *
     * @return 每人一条：POSORGRELID、PERSONID、PERSONNAME、STARTDATE
     */
    List<Map<String, Object>> queryEntryAnnRemindInfo();

    /**
     * 查询近期入职人员，姓名取当前语言
     *
     * @return 每人一条：PERSONID、PERSONNAME、PERSONHEADIMAGE、STARTDATE
     */
    List<Map<String, Object>> queryRecentlyHiredInfo();

    /**
     * 查询近期入职人员，姓名取指定语言
     *
     * @param lang 语言，如zh_CN
     * @return 每人一条：PERSONID、PERSONNAME（该语言没有姓名时为null）、PERSONHEADIMAGE、STARTDATE
     */
    List<Map<String, Object>> queryRecentlyHiredInfo(String lang);

    /**
     * 查询档案待完善（当前总完整度不足100%）的人数
     *
     * @return 人数
     */
    int queryNeedImproveCount();
}

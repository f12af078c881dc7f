package kd.hr.hers.business.file.service.integrity;

import java.util.List;
import java.util.Map;

/**
 * 人员档案信息完整度计算
 * "Now" reads the effective data, "future" also counts changes that wait to take effect.
 */
public interface IERFileIntegrity {

    /**
     * 计算并保存人员当前的信息完整度
     *
     * @param personId 人员id
     */
    void calculatePersonComResult(Long personId);

    /**
     * 计算并保存人员将来（含待生效变更）的信息完整度
     *
     * @param personId 人员id
     */
    void calculateDiffEntityComResultByFuture(Long personId);

    /**
     * 人员当前的总完整度
     *
     * @param personId 人员id
     * @return 总完整度（数字字符串）；没有计算结果时为null
     */
    String getTotalComResultByCurrent(Long personId);

    /**
     * 多个人员当前的总完整度
     *
     * @param personIds 人员id
     * @return 人员id到总完整度（数字字符串）；没有计算结果的人员不在其中
     */
    Map<Long, Object> getTotalComResultByCurrent(List<Long> personIds);

    /**
     * 人员将来（含待生效变更）的总完整度
     *
     * @param personId 人员id
     * @return 总完整度（数字字符串）；没有启用的完整度方案时为null
     */
    String getTotalComResultByFuture(Long personId);
}

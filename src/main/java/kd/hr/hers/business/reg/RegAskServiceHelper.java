package kd.hr.hers.business.reg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正征询服务
 * The ask details are the rows the asked users answer in hers_regaskreply (askperson, status,
 * opinion 1 agree / 0 disagree, comment); the employee's ask result is hers_regaskresult
 * (askresult 1 agreed / 0 not, empty while answers are pending).
 */
public class RegAskServiceHelper {

    private static final String RESULT_ENTITY = "hers_regaskresult";

    public static final HRBaseServiceHelper detailsServiceHelper = new HRBaseServiceHelper("hers_regaskreply");

    public static final HRBaseServiceHelper resultServiceHelper = new HRBaseServiceHelper(RESULT_ENTITY);

    private RegAskServiceHelper() {
    }

    /**
     * 向征询人发送征询
     * A waiting detail is made for the asked user, who gets a message opening the reply form on
     * it; asking the person about himself asks for a self-evaluation.
     *
     * @param employeeId 被征询人雇佣关系id
     * @param personName 被征询人姓名
     * @param personId   被征询人id
     * @param askPerson  征询人用户id
     * @return messageId（消息id）与detailId（征询明细id）
     */
    public static Map<String, Long> sendAskMessageToUser(Long employeeId, String personName, Long personId,
                                                         Long askPerson) {
        String[] texts = {
                ResManager.loadKDString("请对{0}进行转正征询评价", "RegAskServiceHelper_0", "hr-hers-business"),
                ResManager.loadKDString("关于{0}转正征询情况，请进行评价！", "RegAskServiceHelper_1", "hr-hers-business"),
                ResManager.loadKDString("转正征询评价，请注意查看！", "RegAskServiceHelper_2", "hr-hers-business"),
                ResManager.loadKDString("请进行自我评价！", "RegAskServiceHelper_3", "hr-hers-business"),
                ResManager.loadKDString("转正征询", "RegAskServiceHelper_4", "hr-hers-business")};
        return RegAskExamDetails.sendToUser(detailsServiceHelper, "hers_regaskreply", "askperson", texts, employeeId,
                personName, personId, askPerson);
    }

    /**
     * 更新征询结果（没有时新建）
     *
     * @param employeeId 雇佣关系id
     * @param personId   人员id
     * @param askResult  征询结果，null为未出结果
     * @return 征询结果id
     */
    public static Long updateAskResult(Long employeeId, Long personId, String askResult) {
        Map<String, Object> values = new HashMap<>(2);
        values.put("askresult", askResult);
        return RegAskExamDetails.updateResult(resultServiceHelper, employeeId, personId, values);
    }

    /**
     * 完成新发送的征询明细
     *
     * @param employeeId 雇佣关系id
     * @param personId   人员id
     * @param askPersons 征询人用户id
     * @param resultId   征询结果id
     * @param messageIds 各征询人的消息id，与征询人一一对应
     * @param detailMap  消息id到征询明细id
     * @param roleMap    征询人用户id到其角色
     */
    public static void newAskDetails(Long employeeId, Long personId, List<Long> askPersons, Long resultId,
                                     List<Long> messageIds, Map<Long, Long> detailMap, Map<Long, String> roleMap) {
        RegAskExamDetails.completeDetails(detailsServiceHelper, RESULT_ENTITY, "askperson", askPersons, resultId,
                messageIds, detailMap, roleMap, detail -> {
                });
    }
}

package kd.hr.hers.business.reg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正考评服务
 * The exam details are the rows the examining users answer in hers_regexamreply (examperson,
 * status, opinion, and an entry of the template's items with their star scores, entryscore); the
 * employee's exam result is hers_regexamresult (template, calculatetype, examresult, examscore).
 */
public class RegExamServiceHelper {

    private static final String RESULT_ENTITY = "hers_regexamresult";

    public static final HRBaseServiceHelper detailsServiceHelper = new HRBaseServiceHelper("hers_regexamreply");

    public static final HRBaseServiceHelper resultServiceHelper = new HRBaseServiceHelper(RESULT_ENTITY);

    private RegExamServiceHelper() {
    }

    /**
     * 向考评人发送考评
     *
     * @param employeeId 被考评人雇佣关系id
     * @param personName 被考评人姓名
     * @param personId   被考评人id
     * @param examPerson 考评人用户id
     * @return messageId（消息id）与detailId（考评明细id）
     */
    public static Map<String, Long> sendExamMessageToUser(Long employeeId, String personName, Long personId,
                                                          Long examPerson) {
        String[] texts = {
                ResManager.loadKDString("请对{0}进行转正考评", "RegExamServiceHelper_0", "hr-hers-business"),
                ResManager.loadKDString("关于{0}转正考评情况，请进行评价！", "RegExamServiceHelper_1", "hr-hers-business"),
                ResManager.loadKDString("转正考评评价，请注意查看！", "RegExamServiceHelper_2", "hr-hers-business"),
                ResManager.loadKDString("请进行自我评价！", "RegExamServiceHelper_3", "hr-hers-business"),
                ResManager.loadKDString("转正考评", "RegExamServiceHelper_4", "hr-hers-business")};
        return RegAskExamDetails.sendToUser(detailsServiceHelper, "hers_regexamreply", "examperson", texts,
                employeeId, personName, personId, examPerson);
    }

    /**
     * 更新考评结果（没有时新建）
     * The template and calculate type change only when given; the result and score are always
     * written, so a new round clears them.
     *
     * @param employeeId    雇佣关系id
     * @param personId      人员id
     * @param templateId    考评模板id，null不变
     * @param examResult    考评结果，null为未出结果
     * @param calculateType 计算方式，null不变
     * @param score         考评分数
     * @return 考评结果id
     */
    public static Long updateExamResult(Long employeeId, Long personId, Long templateId, String examResult,
                                        String calculateType, BigDecimal score) {
        Map<String, Object> values = new HashMap<>(8);
        if (templateId != null) {
            values.put("template", RegDataRef.of("hers_regtestmodel", templateId));
        }
        if (calculateType != null) {
            values.put("calculatetype", calculateType);
        }
        values.put("examresult", examResult);
        values.put("examscore", score);
        return RegAskExamDetails.updateResult(resultServiceHelper, employeeId, personId, values);
    }

    /**
     * 完成新发送的考评明细
     * Each detail gets the template's exam items (type and item) with no score yet.
     *
     * @param employeeId  雇佣关系id
     * @param personId    人员id
     * @param templateId  考评模板id
     * @param examPersons 考评人用户id
     * @param resultId    考评结果id
     * @param messageIds  各考评人的消息id，与考评人一一对应
     * @param detailMap   消息id到考评明细id
     * @param roleMap     考评人用户id到其角色
     */
    public static void newExamDetails(Long employeeId, Long personId, Long templateId, List<Long> examPersons,
                                      Long resultId, List<Long> messageIds, Map<Long, Long> detailMap,
                                      Map<Long, String> roleMap) {
        DynamicObject template = new HRBaseServiceHelper("hers_regtestmodel").loadSingle(templateId);
        RegAskExamDetails.completeDetails(detailsServiceHelper, RESULT_ENTITY, "examperson", examPersons, resultId,
                messageIds, detailMap, roleMap, detail -> {
                    detail.set("template", template);
                    detail.set("iscomment", false);
                    DynamicObjectCollection entries = detail.getDynamicObjectCollection("entryentity");
                    entries.clear();
                    if (template == null) {
                        return;
                    }
                    for (DynamicObject item : template.getDynamicObjectCollection("entryentity")) {
                        DynamicObject entry = entries.addNew();
                        entry.set("examtype", item.get("regexamtype"));
                        entry.set("examitem", item.get("regexamitem"));
                        entry.set("entryscore", 0);
                    }
                });
    }

    /**
     * 计算考评分数
     * The mean star score of all items of the result's answered (status 1030) newest details, to
     * two decimals; zero when none is answered.
     *
     * @param resultId 考评结果id
     * @return 考评分数
     */
    public static BigDecimal getScore(Long resultId) {
        BigDecimal total = BigDecimal.ZERO;
        int count = 0;
        for (DynamicObject detail : detailsServiceHelper.query("entryentity", new QFilter[]{
                new QFilter("result", "=", resultId), new QFilter("isnewest", "=", true),
                new QFilter("status", "=", "1030")})) {
            for (DynamicObject entry : detail.getDynamicObjectCollection("entryentity")) {
                total = total.add(BigDecimal.valueOf(entry.getInt("entryscore")));
                count++;
            }
        }
        return count == 0 ? BigDecimal.ZERO : total.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP);
    }
}

/*
 * Shared steps for the ask and exam flows, working on whatever detail and result entities the
 * caller's helpers point at. sendToUser saves a waiting detail and messages the reply user;
 * updateResult finds or creates the employee's result row; completeDetails then links each new
 * detail to that result and its message and makes it the user's newest row. The order matters:
 * detail ids exist only after sendToUser, and completeDetails needs the result id from
 * updateResult.
 */
package kd.hr.hers.business.reg;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正征询与考评共用的明细、结果处理
 * A detail row is one asked (or examining) user's part in an employee's ask (or exam): status 1020
 * sent and waiting, 1030 answered; isnewest marks the current row of that user. The result row
 * is one per employee.
 */
final class RegAskExamDetails {

    private RegAskExamDetails() {
    }

    /**
     * 建立待反馈明细并给反馈人发送消息
     *
     * @param detailsHelper 明细服务
     * @param replyForm     回复页面
     * @param personField   反馈人字段
     * @param texts         标题、内容、自评标题、自评内容、标签
     * @return messageId与detailId
     */
    static Map<String, Long> sendToUser(HRBaseServiceHelper detailsHelper, String replyForm, String personField,
                                        String[] texts, Long employeeId, String personName, Long personId,
                                        Long replyPerson) {
        DynamicObject detail = detailsHelper.generateEmptyDynamicObject();
        detail.set("bemployee", RegDataRef.of(RegDataRef.EMPLOYEE, employeeId));
        detail.set("person", RegDataRef.of(RegDataRef.PERSON, personId));
        detail.set(personField, RegDataRef.of(RegDataRef.USER, replyPerson));
        detail.set("status", "1020");
        // The row is saved as not newest because older newest rows of this user are only demoted
        // in completeDetails.
        detail.set("isnewest", false);
        // who sent it and when: the workbench's analysis counts a user's asks and exams by these
        detail.set("initiator", RegDataRef.of(RegDataRef.USER, RequestContext.get().getCurrUserId()));
        detail.set("initiatetime", new Date());
        // The detail must be saved before the URL is built, since the reply form finds the row by
        // the returned detailId.
        Long detailId = (Long) detailsHelper.save(detail);
        // Self-evaluation when the person id equals the reply user id: texts[2] and texts[3] are
        // used as they are, while texts[0] and texts[1] get the name in place of {0}.
        boolean isSelf = personId.equals(replyPerson);
        String title = isSelf ? texts[2] : MessageFormat.format(texts[0], personName);
        String content = isSelf ? texts[3] : MessageFormat.format(texts[1], personName);
        // With replyForm hers_regaskreply and personField askperson this gives
        // "/?formId=hers_regaskreply&person=…&askperson=…&employee=…&detailId=…".
        String contentUrl = "/?formId=" + replyForm + "&person=" + personId + "&" + personField + "=" + replyPerson
                + "&employee=" + employeeId + "&detailId=" + detailId;
        Map<String, Long> result = new HashMap<>(4);
        result.put("messageId", RegMessageServiceHelper.sendMessage(title, content, contentUrl, replyPerson, texts[4]));
        result.put("detailId", detailId);
        return result;
    }

    /**
     * 更新（没有时新建）员工的结果
     *
     * @param resultHelper 结果服务
     * @param values       结果字段的值
     * @return 结果id
     */
    static Long updateResult(HRBaseServiceHelper resultHelper, Long employeeId, Long personId,
                             Map<String, Object> values) {
        // Looks up by employee only, so one result row per employee is assumed; when none exists a
        // new one gets the employee and person references.
        DynamicObject result = resultHelper.queryOne("", new QFilter("bemployee", "=", employeeId));
        if (result == null) {
            result = resultHelper.generateEmptyDynamicObject();
            result.set("bemployee", RegDataRef.of(RegDataRef.EMPLOYEE, employeeId));
            result.set("person", RegDataRef.of(RegDataRef.PERSON, personId));
        }
        // Values are applied on both paths, so a null such as an empty askresult clears the field
        // on an existing row.
        values.forEach(result::set);
        return (Long) resultHelper.save(result);
    }

    /**
     * 完成新发送的明细：挂到结果、记录消息和角色，并成为该反馈人的最新明细
     *
     * @param fill 每行明细保存前另外的填写
     */
    static void completeDetails(HRBaseServiceHelper detailsHelper, String resultEntity, String personField,
                                List<Long> replyPersons, Long resultId, List<Long> messageIds,
                                Map<Long, Long> detailMap, Map<Long, String> roleMap, Consumer<DynamicObject> fill) {
        // replyPersons and messageIds are parallel lists paired by index; detailMap turns each
        // message id back into the detail id that sendToUser returned.
        for (int i = 0; i < replyPersons.size(); i++) {
            Long replyPerson = replyPersons.get(i);
            Long messageId = messageIds.get(i);
            Long detailId = detailMap.get(messageId);
            // Other newest rows of this user under the same result lose the flag, so at most one
            // row per user and result stays newest.
            DynamicObject[] olds = detailsHelper.query("isnewest", new QFilter[]{
                    new QFilter("result", "=", resultId), new QFilter(personField, "=", replyPerson),
                    new QFilter("isnewest", "=", true), new QFilter("id", "!=", detailId)});
            for (DynamicObject old : olds) {
                old.set("isnewest", false);
            }
            detailsHelper.update(olds);
            DynamicObject detail = detailsHelper.loadSingle(detailId);
            detail.set("result", RegDataRef.of(resultEntity, resultId));
            detail.set("message", messageId);
            // Without a role map the role is left empty.
            detail.set("role", roleMap == null ? null : roleMap.get(replyPerson));
            detail.set("isnewest", true);
            // fill runs after the standard fields, so it can override them before the save.
            fill.accept(detail);
            detailsHelper.save(detail);
        }
    }
}

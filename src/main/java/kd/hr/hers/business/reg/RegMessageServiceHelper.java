package kd.hr.hers.business.reg;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正消息服务
 * Messages are rows of the message center (msg_message) that the receiver (a user id) reads:
 * status 1 sent, 2 retracted; a deleted message is gone.
 */
public class RegMessageServiceHelper {

    private static final HRBaseServiceHelper MESSAGE_HELPER = new HRBaseServiceHelper("msg_message");

    private RegMessageServiceHelper() {
    }

    /**
     * 发送消息
     *
     * @param title      标题
     * @param content    内容
     * @param contentUrl 消息打开的页面地址
     * @param receiver   接收人用户id
     * @param tag        标签
     * @return 消息id
     */
    public static Long sendMessage(String title, String content, String contentUrl, Long receiver, String tag) {
        DynamicObject message = MESSAGE_HELPER.generateEmptyDynamicObject();
        message.set("title", title);
        message.set("content", content);
        message.set("url", contentUrl);
        message.set("tag", tag);
        message.set("receiver", receiver);
        message.set("sender", RequestContext.get().getCurrUserId());
        message.set("sendtime", new Date());
        message.set("status", "1");
        return (Long) MESSAGE_HELPER.save(message);
    }

    /**
     * 删除消息
     *
     * @param messageId 消息id
     */
    public static void deleteMessage(Long messageId) {
        MESSAGE_HELPER.deleteOne(messageId);
    }

    /**
     * 撤回消息
     *
     * @param messageId 消息id
     */
    public static void retractMessage(Long messageId) {
        DynamicObject message = MESSAGE_HELPER.loadSingle(messageId);
        if (message != null) {
            message.set("status", "2");
            MESSAGE_HELPER.updateOne(message);
        }
    }
}

package kd.hr.hers.business.quit;

import java.text.MessageFormat;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 离职消息
 * Messages are rows of the message center (msg_message) that the receiver (a user id) reads.
 */
public class QuitMsgHelper {

    private static final QuitMsgHelper INSTANCE = new QuitMsgHelper();

    private QuitMsgHelper() {
    }

    public static QuitMsgHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 发送离职事务办理完成提醒
     * The applier of each collaboration's quit transaction bill is told that the person's quit
     * matters are all handled; a collaboration without such a bill sends nothing.
     *
     * @param quitCollas 离职协作
     */
    public void sendTransacFinishMsg(DynamicObject[] quitCollas) {
        HRBaseServiceHelper transactHelper = new HRBaseServiceHelper("hers_quittransactionbill");
        HRBaseServiceHelper messageHelper = new HRBaseServiceHelper("msg_message");
        for (DynamicObject quitColla : quitCollas) {
            DynamicObject transact = transactHelper.queryOne("id,billno,applier,person",
                    quitColla.getLong("quittransactentry"));
            if (transact == null || transact.getLong("applier") == 0L) {
                continue;
            }
            String personName = transact.getString("person.name");
            DynamicObject message = messageHelper.generateEmptyDynamicObject();
            message.set("title", MessageFormat.format(ResManager.loadKDString("{0}的离职事务已办理完成",
                    "QuitMsgHelper_0", "hr-hers-business"), personName));
            message.set("content", MessageFormat.format(ResManager.loadKDString(
                    "离职办理单{0}的离职事务已全部办理完成，请确认离职。", "QuitMsgHelper_1", "hr-hers-business"),
                    transact.getString("billno")));
            message.set("url", "/?formId=hers_quittransactionbill&pkId=" + transact.getPkValue());
            message.set("tag", ResManager.loadKDString("离职办理", "QuitMsgHelper_2", "hr-hers-business"));
            message.set("receiver", transact.getLong("applier"));
            message.set("sender", RequestContext.get().getCurrUserId());
            message.set("sendtime", new Date());
            message.set("status", "1");
            messageHelper.save(message);
        }
    }
}

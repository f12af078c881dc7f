// Stands in for the hers app's own micro-service (IHERSService), which runs outside these plug-ins:
// contact checks over the store's hers_percontact rows, and the saving of a new file's records.
package kd.hr.hbp.business.servicehelper.mservice;

import java.util.HashMap;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;

public class HERSService {
    private static final String CONTACT = "hers_percontact";

    /**
     * A check's answer: msg (empty when the value passes) and isQuit: "Y" when the message is a
     * warning only, "N" when the value must not be saved.
     */
    private static Map<String, Object> answer(String msg, String isQuit) {
        Map<String, Object> out = new HashMap<>();
        out.put("msg", msg);
        out.put("isQuit", isQuit);
        return out;
    }

    /** Blocks a value of the wrong form; warns when another person has the same value in one of the fields. */
    private static Map<String, Object> check(Object personId, String value, String pattern, String what, String... fields) {
        if (value == null || value.trim().isEmpty()) {
            return answer("", "N");
        }
        if (!value.trim().matches(pattern)) {
            return answer(ResManager.loadKDString(what + "格式不正确。", "HERSService_0", "hr-hers-mservice"), "N");
        }
        for (String field : fields) {
            if (Store.get().exists(CONTACT, new QFilter[]{new QFilter(field, "=", value.trim()),
                new QFilter("person", "!=", personId)})) {
                return answer(ResManager.loadKDString(what + "已被其他人员使用。", "HERSService_1", "hr-hers-mservice"), "Y");
            }
        }
        return answer("", "N");
    }

    public Map<String, Object> validatePhoneHERS(Object personId, Object phone) {
        return check(personId, (String) phone, "(\\+\\d{1,4}-?)?\\d{5,15}", "手机号码", "phone");
    }

    public Map<String, Object> validateEmailHERS(Object personId, Object email) {
        return check(personId, (String) email, "[^@\\s]+@[^@\\s]+\\.[^@\\s]+", "电子邮箱", "peremail", "busemail");
    }

    /**
     * Saves a new file's records, entity by entity, under the event: a history entity's rows become
     * effective last versions, each with its current row, which takes the version's fields and status.
     */
    @SuppressWarnings("unchecked")
    public void saveAndEffectERFile(Object eventId, Object records, Object operation, Object source) {
        for (Map.Entry<String, DynamicObject[]> e : ((Map<String, DynamicObject[]>) records).entrySet()) {
            String entity = e.getKey();
            for (DynamicObject row : e.getValue()) {
                row.set("ce", eventId);
                if ("hers_personmodel".equals(entity)) { // the model's person becomes the person row the records name
                    DynamicObject person = new DynamicObject(Store.get().type("hers_person"), host.Rows.value(row, "person"));
                    person.set("number", row.get("empnumber"));
                    person.set("name", row.get("personname"));
                    person.set("headsculpture", row.get("headsculpture"));
                    Store.get().save("hers_person", person);
                }
                if (!entity.equals(HRHistoryHelper.convertHisEntityToCurrent(entity))) {
                    Object bo = Store.get().newId();
                    row.set("bo", bo);
                    row.set("datastatus", "1");
                    row.set("islastversion", "1");
                    DynamicObject current = HRHistoryHelper.genCurrentDynamicObject(row);
                    current.set("datastatus", "1");
                    current.set("islastversion", "1");
                    Store.get().save(HRHistoryHelper.convertHisEntityToCurrent(entity), current);
                }
                Store.get().save(entity, row);
            }
        }
    }
}

// Stands in for the host platform: a user's date and time formats: the user's own (bos_user dateformat, timeformat), else the stand-in's.
package kd.bos.servicehelper.inte;

import java.util.HashMap;
import java.util.Map;

import host.Store;
import host.Values;
import kd.bos.dataentity.entity.DynamicObject;

public final class InteServiceHelper {
    private InteServiceHelper() {
    }

    private static String userFormat(Object userId, String field, String otherwise) {
        DynamicObject user = Store.get().load("bos_user", userId);
        String own = user == null ? null : user.getString(field);
        return own == null || own.isEmpty() ? otherwise : own;
    }

    public static String getDateFormat(Object userId) {
        return userFormat(userId, "dateformat", Values.DATE);
    }

    /** The user's time format, under "timeFormat". */
    public static Map<String, String> getTimeFormat(Object userId) {
        Map<String, String> out = new HashMap<>();
        out.put("timeFormat", userFormat(userId, "timeformat", Values.DATETIME.substring(Values.DATE.length() + 1)));
        return out;
    }
}

// Stands in for the host platform's HR base layer: opens a chat in the messenger; the messenger is not
// rebuilt: the call goes to the client as an action, which the view records.
package kd.hr.hbp.business.servicehelper;

import java.util.Collections;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public final class HRCooperateHelper {
    private HRCooperateHelper() {
    }

    /** Opens a chat with the given messenger user. */
    public static void startYzjChat(String userId, IFormView view) {
        view.getService(IClientViewProxy.class).addAction("yzj.startChat", Collections.singletonMap("userId", userId));
    }
}

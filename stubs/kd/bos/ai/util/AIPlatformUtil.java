// Stands in for the host platform: opens the AI assistant of an app on the client; the assistant is not
// rebuilt: the call goes to the client as an action, which the view records.
package kd.bos.ai.util;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public final class AIPlatformUtil {
    private AIPlatformUtil() {
    }

    public static void invokeAIRobot(IFormView view, String appId) {
        view.getService(IClientViewProxy.class).addAction("invokeAIRobot", appId);
    }
}

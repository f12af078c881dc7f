// Stands in for the host platform: the session's open forms, found by page id.
package kd.bos.mvc;

import host.Host;
import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** The open form with this page id, or null. */
    public IFormView getView(String pageId) {
        return Host.get().view(pageId);
    }
}

// Stands in for the host platform: calls into the mobile messenger app that hosts the mobile pages; the
// messenger is not rebuilt: the call goes to the client as an action, which the view records.
package kd.bos.form.plugin;

import java.util.Map;

import kd.bos.form.IClientViewProxy;

public class YzjContextMenuClickPlugin extends AbstractFormPlugin {
    public void yzjInterface(String method, Map<String, Object> data) {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.addAction("yzj." + method, data);
    }
}

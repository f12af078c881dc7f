package kd.hr.hers.formplugin.web.quit;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 确认后将填写的理由写入缓存，并返回父页面
 */
public class QuitToTransReasonPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The reason is stored in the "hers" app cache under "applytotrans" and the user's id, so
        // that users do not overwrite each other's. The parent only receives "ok" and must read
        // the reason from the cache.
        HRAppCache.get("hers").put("applytotrans" + RequestContext.get().getCurrUserId(),
                this.getModel().getValue("totransreason"));
        this.getView().returnDataToParent("ok");
        this.getView().close();
    }
}

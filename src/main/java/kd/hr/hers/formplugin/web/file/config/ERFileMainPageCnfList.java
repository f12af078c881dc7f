/*
 * Adds a toolbar action to the main page configuration list that rebuilds the daily file page
 * cache. Clicking tblcleancache clears every cached page setting through ERFileMainPageCnfFactory
 * and then initialises the cache again.
 */
package kd.hr.hers.formplugin.web.file.config;

import java.util.EventObject;

import kd.bos.form.control.events.ItemClickEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.factory.ERFileMainPageCnfFactory;

public class ERFileMainPageCnfList extends HRDataBaseList {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // itemClick only receives this key after it has been registered here.
        this.addItemClickListeners(new String[]{"tblcleancache"});
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        switch (evt.getItemKey()) {
            case "tblcleancache":
                cleanEmpFilePageSetCahe();
                break;
            default:
                break;
        }
    }

    /**
     * 清理日常档案缓存
     */
    private void cleanEmpFilePageSetCahe() {
        // The cache is cleared before it is initialised, so the rebuild starts from nothing.
        ERFileMainPageCnfFactory.cleanPageCacheAll();
        // 重新初始化缓存
        ERFileMainPageCnfFactory.initPageCache();
    }
}

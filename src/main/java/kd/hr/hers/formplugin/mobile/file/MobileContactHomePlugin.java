/*
 * Fills the mobile contact home page with the person's phone, work phone and two email addresses.
 * The person id comes from the app cache of hers_mobmyfilehome, and the hers_percontacthis record
 * with datastatus 1 supplies the label texts. That record's id is stored in this page's cache as
 * contactid, where the edit form opened from this page reads it.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;

/**
 * @Description:某个人的联系信息首页
 */
public class MobileContactHomePlugin extends AbstractMobFormPlugin {

    private static final String PHONE = "phone";
    private static final String WORKPHONE = "workphone";
    private static final String BUSEMAIL = "busemail";
    private static final String PEREMAIL = "peremail";

    @Override
    public void afterCreateNewData(EventObject e) {
        this.setInitData();
    }

    /**
     * @desc: 设置首页联系信息的初始化
     */
    private void setInitData() {
        // 获取当前人员有效的联系信息版本
        String appId = "hers_mobmyfilehome";
        IHRAppCache appCache = HRAppCache.get(appId);
        // The person id must already be present in that app cache under the key person.
        long personId = appCache.get("person", Long.class);
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter dataStatus = new QFilter("datastatus", "=", 1);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_percontacthis");
        DynamicObject dynamicObject = helper.queryOne("phone,workphone,busemail,peremail",new QFilter[]{ personFilter, dataStatus });
        // Without a record the labels keep their designed text and no contactid is cached, so the
        // edit form opens empty.
        if (dynamicObject == null) {
            return;
        }
        PageCache pageCache = new PageCache(this.getView().getPageId());
        // The id is stored as text, and the edit form converts it back with Long.valueOf.
        pageCache.put("contactid", String.valueOf(dynamicObject.getLong("id")));
        Label phone = (Label)getControl(PHONE);
        Label workPhone = (Label)getControl(WORKPHONE);
        Label busEmail = (Label)getControl(BUSEMAIL);
        Label permail = (Label)getControl(PEREMAIL);
        phone.setText(dynamicObject.getString(PHONE));
        workPhone.setText(dynamicObject.getString(WORKPHONE));
        busEmail.setText(dynamicObject.getString(BUSEMAIL));
        permail.setText(dynamicObject.getString(PEREMAIL));
    }
}

/*
 * Fills five fixed HRBP cards on a mobile page and opens a messenger chat with the person behind a
 * tapped card. After binding, loadHRInformation queries each fixed person id, sets the card's
 * avatar and name, and stores the id in the page cache under the card key. The click handler reads
 * that cached id back and looks up the person and then the bos_user open id. The three static key
 * arrays are index-aligned: position i in each belongs to card i+1.
 */
package kd.hr.hers.formplugin.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.form.plugin.YzjContextMenuClickPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.dataservice.person.dao.impl.QueryPersonalFileDataImpl;

/**
 * 移动端我的HRBP插件
 */
public class MobileMyHRBPPlugin extends AbstractMobFormPlugin {

    /**
     * HRBP人员头像ID
     */
    private static String[] imgHrHeadSculptures = new String[] { "imgheadscul1", "imgheadscul2", "imgheadscul3", "imgheadscul4",
        "imgheadscul5" };

    /**
     * HRBP人员名称ID
     */
    private static String[] lblHrNames = new String[] { "lblhrname1", "lblhrname2", "lblhrname3", "lblhrname4", "lblhrname5" };

    /**
     * 卡片ID
     */
    private static String[] flexInquirys = new String[] { "flexinquiry1", "flexinquiry2", "flexinquiry3", "flexinquiry4", "flexinquiry5" };

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the five card containers get click listeners.
        this.addClickListeners(flexInquirys);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        loadHRInformation();
    }

    /**
     * 加载HRBP人员信息
     */
    private void loadHRInformation() {
        // Fixed ids, one per card; the loop indexes the three key arrays with the same i, so this
        // list must be no longer than those arrays, which hold five keys.
        Long[] hrPersonIds = new Long[] { 438185277211630010L, 438185277211630020L, 438185277211630030L, 438185277211630040L,
            438185277211630050L };
        QueryPersonalFileDataImpl impl =new QueryPersonalFileDataImpl();
        for (int i = 0; i < hrPersonIds.length; i++) {
            // The page cache carries the id from binding to the later click event, which has no
            // other link to the card's person.
            this.getPageCache().put("flexinquiry" + (i + 1), hrPersonIds[i].toString());
            Map<String, Object> dataMap = impl.queryPersonBasicInfo(hrPersonIds[i]);
            String personHeadImage = (String)dataMap.get("PERSONHEADIMAGE");
            String personName = (String)dataMap.get("PERSONNAME");
            final Image imgHeadSculpture = (Image)this.getView().getControl(imgHrHeadSculptures[i]);
            imgHeadSculpture.setUrl(HRImageUrlUtil.getImageFullUrl(personHeadImage));

            final Label lblPersonName = (Label)this.getView().getControl(lblHrNames[i]);
            lblPersonName.setText(personName);
        }

    }

    /**
     * 单击事件
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // Any key containing flexinquiry qualifies; the text after the prefix is the card number,
        // e.g. flexinquiry3 gives "3".
        if(key.contains("flexinquiry")) {
            String index = key.substring("flexinquiry".length());
            // The tapped card's cached HRBP position id gives its person, whose user (of the same id)
            // holds the messenger open id.
            Object hrUserId = new QueryPersonalFileDataImpl().queryPersonBasicInfo(Long.valueOf(this.getPageCache().get(key))).get("PERSONID");
            DynamicObject hrUser = new HRBaseServiceHelper("bos_user").queryOne("useropenid", new QFilter[] {new QFilter("id", "=", hrUserId)});
            // A missing user leaves openId null, and the null is still passed to the chat call.
            String openId = hrUser == null ? null : hrUser.getString("useropenid");
            // Card 1 uses the createAndChat action and cards 2 to 5 use chat; both send the same
            // open id and chat type.
            if(HRStringUtils.equals("1", index)) {
                //调用云之家接口，跳转到聊天页面
                YzjContextMenuClickPlugin yzj = new YzjContextMenuClickPlugin();
                yzj.setView(this.getView());
                final Map<String, Object> mData = new HashMap<String, Object>();
                mData.put("openId", openId);
                mData.put("chattype", "chat");
                yzj.yzjInterface("createAndChat", mData);
            } else {
                //调用云之家接口，跳转到聊天页面
                YzjContextMenuClickPlugin yzj = new YzjContextMenuClickPlugin();
                yzj.setView(this.getView());
                final Map<String, Object> mData = new HashMap<String, Object>();
                mData.put("openId", openId);
                mData.put("chattype", "chat");
                yzj.yzjInterface("chat", mData);
            }
        }

    }

    /**
     * 启动云之家沟通
     *
     * @param userId 用户ID
     * @param view 当前视图
     */
    public void startMobYzjChat(Object userId, IFormView view) {
        // Stops with a tip when the user row is missing or has an empty open id; otherwise it
        // queues a client-side "chat" action carrying the open id under "oid". Any exception in
        // the block is rethrown as a KDException whose text appends the original message to the
        // failure text.
        try {
            //获取用户信息
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_user");
            QFilter userFilter = new QFilter("id", "=", userId);
            QFilter[] filters = {userFilter};
            DynamicObject user = serviceHelper.queryOne("id,name,useropenid", filters);
            if (user == null) {
                view.showTipNotification(ResManager.loadKDString("用户数据不存在。","MobileMyHRBPPlugin_0",
                        "hr-hers-formplugin"));
                return;
            }

            String openId = user.getString("useropenid");
            if (HRStringUtils.isEmpty(openId)) {
                view.showTipNotification(ResManager.loadKDString("用户的云之家openID为空","MobileMyHRBPPlugin_1",
                        "hr-hers-formplugin"));
                return;
            }

            final Map<String, Object> mData = new HashMap<String, Object>();
            mData.put("oid", openId);
            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
            proxy.addAction("chat", mData);
        } catch (Exception ex) {

            throw new KDException(BosErrorCode.render,new Object[]{ResManager.loadKDString("调用云之家沟通失败。","MobileMyHRBPPlugin_2",
                    "hr-hers-formplugin")+ ex.getMessage()});
        }

    }

}

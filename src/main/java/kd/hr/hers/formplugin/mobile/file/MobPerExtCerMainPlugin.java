/*
 * Shows a person's qualification-certificate card on mobile. After binding, it asks the helper for
 * a single summary map. An empty map, or a map with an empty certifyprog, shows the placeholder
 * and caches "1" under isempty. Otherwise the page fills labels from the map: program, certified
 * mark, number, issuing authority, obtain date, validity date and a view-all count, then caches
 * "0". Clicks work as on the identity-document card: the card opens the detail page only when the
 * flag is "0", and the add button is refused when the audit status is "B".
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * 手机端 资格证书卡片实体
 *
 */
public class MobPerExtCerMainPlugin extends AbstractMobFormPlugin {

    // 控件标识
    private static final String FLEX_PEREXTCER = "flexperextcer";
    private static final String BTN_ADD = "btn_add";
    private static final String ISCONTENT_EMPTY = "isempty";
    private static final String FLEX_ALLITEM = "flexallitem";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getView().setStatus(OperationStatus.VIEW);

        // 获取外部传入的自定义参数
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        // 查询资格证书信息
        Map<String, Object> perExtCerInfo = MobPersonFileServiceHelper.queryPerExtCerInfo(personId);

        HRPageCache pageCache = new HRPageCache(this.getPageCache());

        // Two cases lead to the same placeholder: an empty map, or a map whose certifyprog is
        // empty.
        if(perExtCerInfo.isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, "flexcontent");
            this.getView().setVisible(Boolean.TRUE, "flexnothing");
            this.getView().setVisible(Boolean.FALSE, "flexallitem");
            pageCache.put(ISCONTENT_EMPTY, "1");
        } else {
            this.getView().setVisible(Boolean.FALSE, "flexnothing");
            this.getView().setVisible(Boolean.TRUE, "flexallitem");
            // The flag is set to "0" first and then overwritten with "1" if certifyprog turns out
            // to be empty below.
            pageCache.put(ISCONTENT_EMPTY, "0");
            String certifyProg = (String)perExtCerInfo.get("certifyprog");
            if(HRStringUtils.isEmpty(certifyProg)) {
                this.getView().setVisible(Boolean.FALSE, "flexcontent");
                this.getView().setVisible(Boolean.TRUE, "flexnothing");
                this.getView().setVisible(Boolean.FALSE, "flexallitem");
                pageCache.put(ISCONTENT_EMPTY, "1");
                // Returning here skips all label filling, so the labels keep whatever text they
                // had before.
                return;
            }
            // 是否认证
            Boolean isInterCertify = (Boolean)perExtCerInfo.get("isintercertify");
            String certiicateNum = (String)perExtCerInfo.get("certiicatenum");
            String issueAuth = (String)perExtCerInfo.get("issueauth");
            Date obtainTime = (Date)perExtCerInfo.get("obtaintime");
            Date validityTime = (Date)perExtCerInfo.get("validitytime");
            // itemnum is used only in the view-all label at the end of this method.
            int allNum = (int)perExtCerInfo.get("itemnum");

            // 填充认证项目
            Label lblCertifyProg = this.getView().getControl("lblcertifyprog");
            lblCertifyProg.setText(certifyProg);

            Label lblCertify = this.getView().getControl("lblcertify");
            // When isintercertify is true, the label shows the localized "认证" text; otherwise the
            // label is cleared to an empty string.
            if(isInterCertify) {
                lblCertify.setText(ResManager.loadKDString("认证", "MobPerExtCerMainPlugin_0",
                        "hr-hers-formplugin", new Object[0]));
            } else {
                lblCertify.setText("");
            }

            Label lblCertiicateNum = this.getView().getControl("lblcertiicatenum");
            lblCertiicateNum.setText(certiicateNum);

            Label lblIssueAuth = this.getView().getControl("lblissueauth");
            lblIssueAuth.setText(issueAuth);

            Label lblGetTime = this.getView().getControl("lblobtaintime");
            if(obtainTime != null) {
                // Only the text before the first space of toString is shown. A null date leaves
                // the label unchanged.
                lblGetTime.setText(obtainTime.toString().split(" ")[0]);
            }

            Label lblValidityTime = this.getView().getControl("lblvaliditytime");
            if (validityTime != null) {
                // The pattern "yyyy-M-d" prints month and day without leading zeros.
                lblValidityTime.setText(HRDateTimeUtils.format(validityTime, "yyyy-M-d"));
            }

            Label lblItemNum = this.getView().getControl("lblallitemnum");
            // The count sits inside full-width brackets; for example, allNum 4 yields "查看全部（4）".
            lblItemNum.setText(ResManager.loadKDString("查看全部（", "MobPerExtCerMainPlugin_2",
                    "hr-hers-formplugin", new Object[0]) + allNum + "）");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册事件
        this.addClickListeners(FLEX_PEREXTCER, BTN_ADD);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();

        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // The flag written by afterBindData guards the detail page, so a card with no certificate
        // does nothing when clicked.
        String isEmpty = pageCache.get(ISCONTENT_EMPTY, String.class);
        // 公用参数
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        String auditStatus = this.getView().getFormShowParameter().getCustomParam("auditstatus");
        Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");

        // This uses contains, so any key that includes "flexperextcer" opens the detail page.
        if(key.contains(FLEX_PEREXTCER)) {
            // 数据为空时，不响应跳转
            if(HRStringUtils.equals(isEmpty, "0")) {
                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.setFormId("hers_mobperextcershow");// 卡片信息展示页面编码
                showParameter.setCustomParam("person", personId);
                showParameter.setCustomParam("entitymap", mobCnfMap);
                showParameter.setCustomParam("auditstatus", auditStatus);
                this.getView().showForm(showParameter);
            }

        } else if(key.contains(BTN_ADD)) {
            // Audit status "B" stops adding with an error notification, and the return prevents
            // the list page from opening.
            if(HRStringUtils.equals(auditStatus, "B")) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前档案变更审核中，暂无法编辑", "MobPerExtCerMainPlugin_1",
                        "hr-hers-formplugin", new Object[0]));
                return;
            }
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            // Only person and entitymap go to the middle list page; auditstatus is not passed.
            showParameter.setFormId("hers_mobperextcerlist_mob");// 资格证书中间列表手机端编码
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            this.getView().showForm(showParameter);
        }
    }
}

/*
 * Shows a person's identity-document card on mobile. After data binding it counts the person's
 * latest effective records and the entries in the person's unsubmitted change bill, then shows
 * either that total or an empty placeholder. It records which case applies in the page cache under
 * the key isempty, as "0" or "1", so that a later click can read it. Clicking the card opens the
 * floating detail page only when the flag is "0". The add button opens the middle list page unless
 * the audit status is "B". The person id, auditstatus and entitymap passed in by the opening page
 * are forwarded to whichever page opens.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * 手机端 证件卡片实体
 *
 */
public class MobPerCreMainPlugin extends AbstractMobFormPlugin {

    // 控件标识
    private static final String LBL_PERCRENUM = "lblpercrenum";
    private static final String FLEX_CONTENT = "flexcontent";
    private static final String FLEX_NOTHING = "flexnothing";
    private static final String FLEX_PERCRE = "flexpercre";
    private static final String BTN_ADD = "btn_add";
    private static final String ISCONTENT_EMPTY = "isempty";
    private static final String IMG_MORE = "imgmore";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Puts the form into view status so that the card is read-only before the panels are
        // switched.
        this.getView().setStatus(OperationStatus.VIEW);

        // 获取外部传入的自定义参数
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        // 查询证件信息
        DynamicObject[] perCreObjs = getPerCreInfo(personId);
        // Both arrays are used only for their length, which is why the two queries select nothing
        // but id.
        DynamicObject[] entryPerCreObjs = getEntryPerCreInfo(personId);

        HRPageCache pageCache = new HRPageCache(this.getPageCache());

        // For example, 2 history records and 1 pending entry give 3, which lblpercrenum shows;
        // only 0 plus 0 takes the empty branch.
        int num = perCreObjs.length + entryPerCreObjs.length;
        if(num != 0) {
            // 填充证件数量
            Label lblPerCreNum = this.getView().getControl(LBL_PERCRENUM);
            lblPerCreNum.setText(String.valueOf(num));
            this.getView().setVisible(Boolean.TRUE, FLEX_CONTENT);
            this.getView().setVisible(Boolean.FALSE, FLEX_NOTHING);
            this.getView().setVisible(Boolean.TRUE, IMG_MORE);
            // click runs as a separate event and cannot see these arrays, so this cached flag is
            // the only way it learns whether content exists.
            pageCache.put(ISCONTENT_EMPTY, "0");
        } else {
            this.getView().setVisible(Boolean.FALSE, FLEX_CONTENT);
            this.getView().setVisible(Boolean.TRUE, FLEX_NOTHING);
            this.getView().setVisible(Boolean.FALSE, IMG_MORE);
            pageCache.put(ISCONTENT_EMPTY, "1");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册事件
        this.addClickListeners(FLEX_PERCRE, BTN_ADD);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();

        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // Reads the flag that afterBindData stored; it opens the detail page only when it is
        // exactly "0".
        String isEmpty = pageCache.get(ISCONTENT_EMPTY, String.class);
        // 公用参数
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        String auditStatus = this.getView().getFormShowParameter().getCustomParam("auditstatus");
        Map<String, Object> mobCnfMap = (Map<String, Object>)this.getView().getFormShowParameter().getCustomParam("entitymap");

        // The test uses contains rather than equals, so any control key that includes "flexpercre"
        // also takes this branch.
        if(key.contains(FLEX_PERCRE)) {
            // 数据为空时，不响应跳转
            if(HRStringUtils.equals(isEmpty, "0")) {
                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.setFormId("hers_mobpercreshow");// 卡片信息展现页面编码
                showParameter.setCustomParam("person", personId);
                showParameter.setCustomParam("entitymap", mobCnfMap);
                showParameter.setCustomParam("auditstatus", auditStatus);
                this.getView().showForm(showParameter);
            }

        } else if(key.contains(BTN_ADD)) {
            // Audit status "B" blocks adding. The notification is shown and the method returns
            // before any form opens.
            if(HRStringUtils.equals(auditStatus, "B")) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前档案变更审核中，暂无法编辑", "MobPerCreMainPlugin_0",
                        "hr-hers-formplugin", new Object[0]));
                return;
            }
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            // This path does not pass auditstatus on, unlike the detail page above; the check
            // before it has already ruled out "B".
            showParameter.setFormId("hers_mobpercrelist_mob");// 证件中间列表手机端编码
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 获取证件信息
     */
    private DynamicObject[] getPerCreInfo(Long personId) {
        // Restricts hers_percrehis to the ids that the helper returns as the person's latest
        // records.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_percrehis");
        // 获取最新数据的id
        List<Long> idList = MobPersonFileServiceHelper.queryLatestEntityIds(personId, "hers_percrehis");
        QFilter idFilter = new QFilter("id", "in", idList);
        String selectFields = "id";
        QFilter[] filters = new QFilter[]{idFilter};
        return serviceHelper.query(selectFields, filters);
    }

    /**
     * 获取变更单分录内的证件信息
     */
    private DynamicObject[] getEntryPerCreInfo(Long personId) {
        // 根据人员id，获取人员变更单id
        Long billNo = MobPersonFileServiceHelper.queryNotSubmitChangeBillId(personId);
        // Counts change-bill entries from hers_percreentry whose billno equals the id of the
        // person's unsubmitted change bill.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_percreentry");
        QFilter idFilter = new QFilter("billno", "=", billNo);
        // Only entries with operateclassify "0" are counted toward the card total.
        QFilter dataFilter = new QFilter("operateclassify", "=", "0");
        QFilter[] filters = new QFilter[]{idFilter, dataFilter};
        return serviceHelper.query("id", filters);
    }
}

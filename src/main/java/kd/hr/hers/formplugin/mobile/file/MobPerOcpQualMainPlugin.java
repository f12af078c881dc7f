/*
 * Mobile card that shows a person's occupational qualification summary and sends taps either to a
 * detail page or to the editable list. afterBindData queries a summary map, chooses between the
 * filled layout and the empty layout, and writes an "isempty" flag ("1" or "0") into the page
 * cache. click reads that flag back, so tapping the card opens the detail form only when data was
 * found. The add button shows an error notification while the audit status is "B"; otherwise it
 * opens the floating list form. Both target forms receive the person id and the "entitymap"
 * parameter.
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
 * 移动端职业资格主界面
 */
public class MobPerOcpQualMainPlugin extends AbstractMobFormPlugin {
    private static final String FLEX_PEROCPQUAL = "flexperocpqual";
    private static final String BTN_ADD = "btn_add";
    private static final String ISCONTENT_EMPTY = "isempty";
    private static final String FLEX_ALLITEM = "flexallitem";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The card is forced into view status so that it stays read-only.
        this.getView().setStatus(OperationStatus.VIEW);
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        // An empty map means the person has no record; otherwise it carries keys such as
        // qualification, qualevel and itemnum.
        Map<String, Object> perOcpQualInfo = MobPersonFileServiceHelper.queryPerOcpQualInfo(personId);
        // The flag is kept in the page cache so that it survives from this binding request to
        // later click requests on the same page.
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        if (perOcpQualInfo.isEmpty()) {
            //如果字段内容为空，则说明无数据
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexcontent"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexnothing"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexallitem"});
            pageCache.put("isempty", "1");
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexnothing"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexallitem"});
            // This marks the card as filled for now; the blank-qualification check below may set
            // it back to "1".
            pageCache.put("isempty", "0");
            String qualification = (String) perOcpQualInfo.get("qualification");
            // A record with no qualification name is treated like no record at all. The layout
            // switches to the empty state and the flag becomes "1", and the method returns before
            // any label is filled.
            if (HRStringUtils.isEmpty(qualification)) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"flexcontent"});
                this.getView().setVisible(Boolean.TRUE, new String[]{"flexnothing"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"flexallitem"});
                pageCache.put("isempty", "1");
                return;
            }

            String quaLevel = (String) perOcpQualInfo.get("qualevel");
            String certiicateId = (String) perOcpQualInfo.get("certiicateid");
            String grantUnit = (String) perOcpQualInfo.get("grantunit");
            Date getTime = (Date) perOcpQualInfo.get("gettime");
            Date endDate = (Date) perOcpQualInfo.get("enddate");
            // When the map is not empty it must hold itemnum, because unboxing a null Integer to
            // int throws NullPointerException.
            int allNum = (Integer) perOcpQualInfo.get("itemnum");

            Label lblQualification = (Label) this.getView().getControl("lblqualification");
            lblQualification.setText(qualification);
            Label lblQuaLevel = (Label) this.getView().getControl("lblqualevel");
            lblQuaLevel.setText(quaLevel);
            Label lblCertiicateId = (Label) this.getView().getControl("lblcertiicateid");
            lblCertiicateId.setText(certiicateId);
            Label lblGrantUnit = (Label) this.getView().getControl("lblgrantunit");
            lblGrantUnit.setText(grantUnit);
            Label lblGetTime = (Label) this.getView().getControl("lblgettime");
            // When a date is null, the label keeps its design-time text. The pattern yyyy-M-d
            // prints the month and day without leading zeros.
            if (getTime != null) {
                lblGetTime.setText(HRDateTimeUtils.format(getTime, "yyyy-M-d"));
            }
            Label lblEndDate = (Label) this.getView().getControl("lblenddate");
            if (endDate != null) {
                lblEndDate.setText(HRDateTimeUtils.format(endDate, "yyyy-M-d"));
            }
            Label lblItemNum = (Label) this.getView().getControl("lblallitemnum");
            // The localized prefix is followed by the count and a full-width closing parenthesis,
            // so itemnum 3 ends in "3）".
            lblItemNum.setText(ResManager.loadKDString("查看全部（", "MobPerOcpQualMainPlugin_1", "hr-hers-formplugin") + allNum + "）");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"flexperocpqual", "btn_add"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // This is null if afterBindData never stored the flag; the equals check against "0" then
        // fails and a card tap does nothing.
        String isEmpty = pageCache.get("isempty", String.class);
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        // An audit status of "B" means the person's archive change is under review, as the error
        // message below states.
        String auditStatus = (String) this.getView().getFormShowParameter().getCustomParam("auditstatus");
        Map<String, Object> mobCnfMap = (Map) this.getView().getFormShowParameter().getCustomParam("entitymap");
        if (key.contains("flexperocpqual")) {
            //如果有数据，则跳转职业资格展示界面
            if (HRStringUtils.equals(isEmpty, "0")) {
                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.setFormId("hers_mobperocpqualshow");
                showParameter.setCustomParam("person", personId);
                showParameter.setCustomParam("entitymap", mobCnfMap);
                showParameter.setCustomParam("auditstatus", auditStatus);
                this.getView().showForm(showParameter);
            }
        } else if (key.contains("btn_add")) {
            // Adding is blocked while the archive change is under review; the card tap above still
            // opens the read-only detail page.
            if (HRStringUtils.equals(auditStatus, "B")) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前档案变更审核中，暂无法编辑", "MobPerOcpQualMainPlugin_0", "hr-hers-formplugin"));
                return;
            }
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            // The list form gets only person and entitymap, not the audit status.
            showParameter.setFormId("hers_mobperocpquallist_mob");
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            this.getView().showForm(showParameter);
        }
    }
}

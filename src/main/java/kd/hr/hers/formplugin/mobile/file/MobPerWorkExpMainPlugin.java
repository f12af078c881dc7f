/*
 * Mobile card that shows the summary of a person's work experience and sends taps to a detail page
 * or to the editable list. afterBindData queries a summary map and fills labels for unit,
 * department, position, dates and tenure. It records in the page cache whether data was found,
 * storing "isempty" as "1" or "0". click reads this flag back so that tapping the card opens the
 * show form only when data exists. The add button gives an error notification while the audit
 * status is "B"; otherwise it opens the floating list form. Both forms receive the person id and
 * "entitymap".
 */
package kd.hr.hers.formplugin.mobile.file;

import java.math.BigDecimal;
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
 * 移动端工作经历主页面
 */
public class MobPerWorkExpMainPlugin extends AbstractMobFormPlugin {
    private static final String FLEX_PERWORKEXP = "flexperworkexp";
    private static final String BTN_ADD = "btn_add";
    private static final String ISCONTENT_EMPTY = "isempty";
    private static final String FLEX_ALLITEM = "flexallitem";
    private static final String FLEX_CONTENT = "flexcontent";
    private static final String FLEX_NOTHING = "flexnothing";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The card is forced into view status so that it stays read-only.
        this.getView().setStatus(OperationStatus.VIEW);
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        // An empty map means the person has no work experience; otherwise it carries keys such as
        // unitname, startdate and itemnum.
        Map<String, Object> perWorkExpInfo = MobPersonFileServiceHelper.queryPerWorkExpInfo(personId);
        // The flag goes into the page cache so that click, which runs in a later request, can read
        // it.
        HRPageCache pageCache = new HRPageCache(getPageCache());
        if (perWorkExpInfo.isEmpty()) {
            //如果字段内容为空，则说明无数据
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexcontent"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexnothing"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexallitem"});
            pageCache.put("isempty", "1");
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexnothing"});
            // Unlike the empty branch, this branch shows flexcontent explicitly.
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexcontent"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexallitem"});
            pageCache.put("isempty", "0");

            String unitName = (String) perWorkExpInfo.get("unitname");
            String department = (String) perWorkExpInfo.get("department");
            String position = (String) perWorkExpInfo.get("position");
            Date startDate = (Date) perWorkExpInfo.get("startdate");
            Date endDate = (Date) perWorkExpInfo.get("enddate");
            BigDecimal tenureTime = (BigDecimal) perWorkExpInfo.get("tenuretime");
            // When the map is not empty it must hold itemnum, because unboxing a null Integer to
            // int throws NullPointerException.
            int allNum = (Integer) perWorkExpInfo.get("itemnum");

            Label lblUnitName = (Label) getView().getControl("lblunitname");
            lblUnitName.setText(unitName);

            Label lblDepartment = (Label) getView().getControl("lbldepartment");
            lblDepartment.setText(department);

            Label lblPosition = (Label) getView().getControl("lblposition");
            lblPosition.setText(position);

            Label lblStartDate = (Label) getView().getControl("lblstartdate");
            // A null date leaves the label with its design-time text. The pattern yyyy-M-d prints
            // the month and day without leading zeros.
            if (startDate != null) {
                lblStartDate.setText(HRDateTimeUtils.format(startDate, "yyyy-M-d"));
            }

            Label lblEndDate = (Label) getView().getControl("lblenddate");
            if (endDate != null) {
                lblEndDate.setText(HRDateTimeUtils.format(endDate, "yyyy-M-d"));
            }

            Label lblTenureTime = (Label) getView().getControl("lbltenuretime");
            // The tenuretime value only decides whether the label is filled; the text shown is
            // computed from the start and end dates by getCoarseDuration.
            if (tenureTime != null) {
                lblTenureTime.setText(HRDateTimeUtils.getCoarseDuration(startDate, endDate));
            }

            Label lblItemNum = (Label) getView().getControl("lblallitemnum");
            // The localized prefix is followed by the count and a full-width closing parenthesis,
            // so itemnum 5 ends in "5）".
            lblItemNum.setText(ResManager.loadKDString("查看全部（", "MobPerWorkExpMainPlugin_1", "hr-hers-formplugin") + allNum + "）");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"flexperworkexp", "btn_add"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // This is null if afterBindData did not store the flag; the comparison with "0" then fails
        // and a card tap does nothing.
        String isEmpty = pageCache.get("isempty", String.class);
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        String auditStatus = (String) this.getView().getFormShowParameter().getCustomParam("auditstatus");
        Map<String, Object> mobCnfMap = (Map) this.getView().getFormShowParameter().getCustomParam("entitymap");
        // The match uses contains, so any control key holding this substring counts as a card tap.
        if (key.contains("flexperworkexp")) {
            //如果有数据，则跳转工作经历展示界面
            if (HRStringUtils.equals(isEmpty, "0")) {
                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.setFormId("hers_mobperworkexpshow");
                showParameter.setCustomParam("person", personId);
                showParameter.setCustomParam("entitymap", mobCnfMap);
                showParameter.setCustomParam("auditstatus", auditStatus);
                this.getView().showForm(showParameter);
            }
        } else if (key.contains("btn_add")) {
            // Adding is blocked while the archive change is under review ("B"); opening the
            // read-only detail page from the card tap stays allowed.
            if (HRStringUtils.equals(auditStatus, "B")) {
                this.getView().showErrorNotification(ResManager.loadKDString("当前档案变更审核中，暂无法编辑", "MobPerWorkExpMainPlugin_0", "hr-hers-formplugin"));
                return;
            }
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            // The list form gets only person and entitymap, not the audit status.
            showParameter.setFormId("hers_mobperworkextlist_mob");
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            this.getView().showForm(showParameter);
        }
    }
}

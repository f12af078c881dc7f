/*
 * Shows a mobile summary card for one person's experience record and sends taps on it to a detail
 * form or an edit form. afterBindData reads the person id from the "person" custom parameter and
 * fetches one record map through MobPersonFileServiceHelper. It then either shows the empty panel
 * or fills the labels with the name, project type, role, dates and total count. It stores whether
 * the card is empty in the page cache under "isempty", and click reads that flag to decide whether
 * tapping the card opens the detail form.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

public class MobEmpProExpMainPlugin extends AbstractMobFormPlugin {
    private static final String FLEX_EMPPROEXP = "flexempproexp";
    private static final String BTN_ADD = "btn_add";
    /**
     * Page-cache key holding TRUE_VALUE ("1") when the card shows the empty panel and FALSE_VALUE
     * ("0") when it shows a record; every path through afterBindData writes it.
     */
    private static final String ISCONTENT_EMPTY = "isempty";
    private static final String FLEX_ALLITEM = "flexallitem";
    private static final String FLEX_CONTENT = "flexcontent";
    private static final String FLEX_NOTHING = "flexnothing";
    private static final String TRUE_VALUE = "1";
    private static final String FALSE_VALUE = "0";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_PROJECTTYPE = "projecttype";
    private static final String FIELD_ROLE = "role";
    private static final String FIELD_STARTDATE = "startdate";
    private static final String FIELD_ENDDATE = "enddate";
    private static final String LBL_ITEMNAME = "lblitemname";
    private static final String LBL_PROJECTTYPE = "lblprojecttype";
    private static final String LBL_ROLE = "lblrole";
    private static final String LBL_STARTDATE = "lblstartdate";
    private static final String LBL_ENDDATE = "lblenddate";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Map<String, Object> empProExpInfo = MobPersonFileServiceHelper.queryEmpProExpInfo(personId);
        // An empty map means there is no record: the content and all-items panels are hidden, the
        // empty panel is shown, and the flag is set to "1" so a tap on the card does nothing.
        if (empProExpInfo.isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, new String[]{FLEX_CONTENT});
            this.getView().setVisible(Boolean.TRUE, new String[]{FLEX_NOTHING});
            this.getView().setVisible(Boolean.FALSE, new String[]{FLEX_ALLITEM});
            pageCache.put(ISCONTENT_EMPTY, TRUE_VALUE);
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{FLEX_NOTHING});
            this.getView().setVisible(Boolean.TRUE, new String[]{FLEX_ALLITEM});
            this.getView().setVisible(Boolean.TRUE, new String[]{FLEX_CONTENT});
            pageCache.put(ISCONTENT_EMPTY, FALSE_VALUE);
            String itemName = (String)empProExpInfo.get(FIELD_NAME);
            // A record without a name is treated like no record; the early return sets the VIEW
            // status itself.
            if (HRStringUtils.isEmpty(itemName)) {
                this.getView().setVisible(Boolean.FALSE, new String[]{FLEX_CONTENT});
                this.getView().setVisible(Boolean.TRUE, new String[]{FLEX_NOTHING});
                this.getView().setVisible(Boolean.FALSE, new String[]{FLEX_ALLITEM});
                pageCache.put(ISCONTENT_EMPTY, TRUE_VALUE);
                this.getView().setStatus(OperationStatus.VIEW);
                return;
            } else {
                String projectType = (String)empProExpInfo.get(FIELD_PROJECTTYPE);
                String role = (String)empProExpInfo.get(FIELD_ROLE);
                Date startDate = (Date)empProExpInfo.get(FIELD_STARTDATE);
                Date endDate = (Date)empProExpInfo.get(FIELD_ENDDATE);
                int allNum = (Integer)empProExpInfo.get("itemnum");
                Label lblItemName = (Label)this.getView().getControl(LBL_ITEMNAME);
                lblItemName.setText(itemName);
                Label lblProjectType = (Label)this.getView().getControl(LBL_PROJECTTYPE);
                // An empty project type hides its label rather than leaving blank text, while role
                // is set as it is even when empty.
                if (HRStringUtils.isEmpty(projectType)) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{LBL_PROJECTTYPE});
                } else {
                    lblProjectType.setText(projectType);
                }

                Label lblRole = (Label)this.getView().getControl(LBL_ROLE);
                lblRole.setText(role);
                Label lblStartDate = (Label)this.getView().getControl(LBL_STARTDATE);
                // A missing start date leaves the label's designed text untouched. The pattern
                // yyyy-M-d does not pad, so month 3 and day 5 show as 3 and 5 rather than 03 and
                // 05.
                if (startDate != null) {
                    lblStartDate.setText(HRDateTimeUtils.format(startDate, "yyyy-M-d"));
                }

                Label lblEndDate = (Label)this.getView().getControl(LBL_ENDDATE);
                if (endDate != null) {
                    lblEndDate.setText(HRDateTimeUtils.format(endDate, "yyyy-M-d"));
                } else {
                    lblEndDate.setText(ResManager.loadKDString("至今", "MobEmpProExpMainPlugin_0", "hr-hers-formplugin", new Object[0]));
                }

                Label lblItemNum = (Label)this.getView().getControl("lblallitemnum");
                // The count sits between a localized prefix and a closing full-width parenthesis,
                // so an allNum of 4 gives the prefix, then 4, then ）.
                lblItemNum.setText(ResManager.loadKDString("查看全部（", "MobEmpProExpMainPlugin_2", "hr-hers-formplugin", new Object[0]) + allNum + "）");
            }
        }
        // Both the filled branch and the empty-map branch end in VIEW status, so the card is not
        // editable in place.
        this.getView().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[]{FLEX_EMPPROEXP, BTN_ADD});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // A null flag fails the equals check below, as "1" does, so only a card holding a record
        // opens the detail form.
        String isEmpty = pageCache.get(ISCONTENT_EMPTY, String.class);
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        Map<String, Object> mobCnfMap = (Map)this.getView().getFormShowParameter().getCustomParam("entitymap");
        String auditStatus = (String) this.getView().getFormShowParameter().getCustomParam("auditstatus");
        // Keys are matched with contains and the card check runs first, so a key that contains
        // both strings is handled as a card tap.
        if (key.contains(FLEX_EMPPROEXP)) {
            if (HRStringUtils.equals(isEmpty, "0")) {
                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                showParameter.setFormId("hers_mobempproexpshow");
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.setCustomParam("person", personId);
                showParameter.setCustomParam("entitymap", mobCnfMap);
                showParameter.setCustomParam("auditstatus", auditStatus);
                this.getView().showForm(showParameter);
            }
        } else if (key.contains(BTN_ADD)) {
            // Status "B" stops editing with an error notification before any form opens; the show
            // plugin hides its add panel for the same value.
            if (HRStringUtils.equals(auditStatus, "B")) {
                getView().showErrorNotification(ResManager.loadKDString("当前档案变更审核中，暂无法编辑", "MobEmpProExpMainPlugin_1", "hr-hers-formplugin", new Object[0]));
                return;
            }
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId("hers_mobempproexplist_mob");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setCustomParam("person", personId);
            showParameter.setCustomParam("entitymap", mobCnfMap);
            // The callback's action id reuses the detail form id string, and closedCallBack
            // matches on that string, not on which form closed.
            showParameter.setCloseCallBack(new CloseCallBack(this, "hers_mobempproexpshow"));
            this.getView().showForm(showParameter);
        }

    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the add form is opened with a callback carrying this action id, so only closing it
        // refreshes this card's view.
        if ("hers_mobempproexpshow".equals(actionId)) {
            this.getView().updateView();
        }

    }
}

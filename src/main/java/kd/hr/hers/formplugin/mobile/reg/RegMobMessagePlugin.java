/*
 * Shows a mobile result page whose header image, two text lines and two buttons are driven by the
 * map in the "message" custom parameter. After binding, initPage fills the labels, and
 * reBuildBtnStyle either restyles each button with the caption from the map or hides it when no
 * caption is given. Clicking the go-back button opens the hr_mobileapphome form as a floating
 * page. Clicking the bill button reads the map's "type" and "message" entries, then opens one bill
 * in view mode or hands several ids to RegBaseBillMobUtils to show as a list. The map is read
 * again on click rather than kept in a field.
 */
package kd.hr.hers.formplugin.mobile.reg;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.control.ButtonAp;
import kd.hr.hbp.common.control.HRButtonAp;
import kd.hr.hbp.common.util.HRStringUtils;

public class RegMobMessagePlugin extends AbstractMobBillPlugIn {

    /**
     * Each of these control keys is also the key under which its value is looked up in the
     * "message" custom parameter map.
     */
    private static final String IMG_HEADER = "imageap";
    private static final String LBL_MESSAGE_ONE = "lblmessageone";
    private static final String LBL_MESSAGE_TWO = "lblmessagetwo";

    private static final String BTN_GOBACK = "btngoback";
    private static final String BTN_REBBILL = "btnrebbill";
    /**
     * Form opened by operation when the map's type is "quit".
     */
    private static final String PAGE_HERS_QUITAPPLYBILLMOB = "hers_quitapplybillmob";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[]{BTN_GOBACK, BTN_REBBILL});
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initPage();
    }

    private void initPage() {
        Image headImg = (Image)getView().getControl(IMG_HEADER);
        // Default header image, kept unless the map supplies a non-empty imageap entry.
        headImg.setUrl("/images/mobile/emotion/image_search_date.png");
        Map<String, Object> customParamMap = (Map<String, Object>)getView().getFormShowParameter().getCustomParam("message");

        // Without the map, the labels keep their designed text and both buttons keep their
        // designed style and visibility.
        if (null != customParamMap) {
            Label messageOne = (Label)getView().getControl(LBL_MESSAGE_ONE);
            Label messageTwo = (Label)getView().getControl(LBL_MESSAGE_TWO);
            // Each label entry must be a String or absent; any other type fails the cast.
            messageOne.setText((String)customParamMap.get(LBL_MESSAGE_ONE));
            messageTwo.setText((String)customParamMap.get(LBL_MESSAGE_TWO));

            // The two calls are independent, since each one only touches the button named by its
            // key.
            reBuildBtnStyle(customParamMap, BTN_REBBILL);
            reBuildBtnStyle(customParamMap, BTN_GOBACK);

            String img = (String)customParamMap.get(IMG_HEADER);
            if(!HRStringUtils.isEmpty(img)){
                headImg.setUrl(img);
            }
        }
    }

    /**
     * Looks up the caption under the button's own key. For example, {btnrebbill: "View"} rebuilds
     * the bill button with the caption "View", while a missing or empty btngoback entry hides the
     * go-back button.
     */
    private void reBuildBtnStyle(Map<String, Object> customParamMap, String btnKey) {
        String btnName = (String)customParamMap.get(btnKey);
        if (!HRStringUtils.isEmpty(btnName)) {
            // Only the two known keys are handled; any other key with a caption changes nothing.
            switch (btnKey) {
                case BTN_REBBILL:
                    updateBtnBillStyle(btnName);
                    break;
                case BTN_GOBACK:
                    updateBtnGoBackStyle(btnName);
                    break;
            }
        } else {
            getView().setVisible(false, new String[]{btnKey});
        }
    }

    private void updateBtnBillStyle(String name) {
        // Rebuilds the button as a filled blue button with white text, 38px high and 180px wide,
        // and replaces the designed control's metadata on the client.
        ButtonAp button = new HRButtonAp.Builder(BTN_REBBILL).setName(name).setBackColor("#55A0f5")
            .setForeColor("#ffffff").setHeight("38px").setWidth("180px").build();
        getView().updateControlMetadata(BTN_REBBILL, button.createControl());
    }

    private void updateBtnGoBackStyle(String name) {
        // One border spec shared by all four sides of the button.
        String border = "1px_solid_#55A0f5";
        // This button is drawn as an outline, unlike the filled bill button.
        ButtonAp button = new HRButtonAp.Builder(BTN_GOBACK).setName(name).setBorderLeft(border).setBorderRight(border)
            .setBorderTop(border).setBorderBottom(border).setHeight("38px").setWidth("180px").setMarginTop("15px").build();
        // The rebuilt control has the same 38px by 180px size as the bill button, plus a 15px top
        // margin.
        getView().updateControlMetadata(BTN_GOBACK, button.createControl());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        switch (key) {
            case BTN_GOBACK:
                // Opens the target form on top of this page; this view is not closed here.
                MobileFormShowParameter showMobParameter = new MobileFormShowParameter();
                showMobParameter.setFormId("hr_mobileapphome");
                showMobParameter.getOpenStyle().setShowType(ShowType.Floating);
                getView().showForm(showMobParameter);
                break;
            case BTN_REBBILL:
                operation();
                break;
        }
    }

    /**
     * Reads the same custom map as initPage and does nothing when the map or its "type" entry is
     * missing.
     */
    private void operation() {
        Map<String, Object> customParamMap =
                (Map<String, Object>)getView().getFormShowParameter().getCustomParam("message");
        if (null == customParamMap || null == customParamMap.get("type")) {
            return;
        }
        String type = (String)customParamMap.get("type");
        // The inner "message" entry holds the bill ids; it must be a List or absent, or the cast
        // fails.
        List<Object> billIdList = (List<Object>)customParamMap.get("message");
        // Any type other than the three listed ones leaves the click without effect.
        switch (type) {
            case "quit":
                // The quit form opens even when the id list is null or empty, and then has no
                // primary key.
                showBillForm(billIdList, PAGE_HERS_QUITAPPLYBILLMOB);
                break;
            case "regularform":
            case "regularlist":
                // For a regular type, an empty or missing list does nothing. For example, ids
                // [101] open bill 101 directly, while [101, 102] are passed on to be shown as a
                // list.
                if (null != billIdList && !billIdList.isEmpty()) {
                    int billCount = billIdList.size();
                    if (billCount == 1) {
                        showBillForm(billIdList, "hers_regbasebill_mob");
                    } else {
                        RegBaseBillMobUtils.getInstance().showRegBillList(this, billIdList);
                    }
                }
                break;
        }
    }

    /**
     * Opens the given form floating and read-only, keyed by the first id only. A null or empty
     * list opens it without a primary key.
     */
    private void showBillForm(List<Object> billIdList, String pageKey) {
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.setFormId(pageKey);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setStatus(OperationStatus.VIEW);
        if (null != billIdList && !billIdList.isEmpty()) {
            showParameter.setPkId(billIdList.get(0));
        }
        getView().showForm(showParameter);
    }
}

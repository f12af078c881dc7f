/*
 * Mobile form plugin that shows a person's hobbies as up to six labels and opens a floating hobby
 * list form when the card or its add button is tapped. afterBindData reads the "person" custom
 * parameter and looks up each of the person's hobby ids in the base hobby name map. It fills
 * labels lblhobby1 to lblhobby6 in the order the ids are returned and swaps every unused slot for
 * a blank white panel. A person with no hobbies gets the empty-state panel instead. click passes
 * the person id and the "entitymap" parameter on to the list form unchanged.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hers.business.file.servicehelper.MobPersonFileServiceHelper;

/**
 * 移动端爱好主页面
 */
public class MobPerHobbyMainPlugin extends AbstractMobFormPlugin {
    private static final String FLEX_PERHOBBY = "flexperhobby";
    private static final String FLEX_NOTHING = "flexnothing";
    private static final String BTN_ADD = "btn_add";
    private static final String FLEX_CONTENT = "flexcontent";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The card is always put in view status, so it stays read-only however the form was
        // opened.
        this.getView().setStatus(OperationStatus.VIEW);
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        Map<String, Object> hobbyInfo = MobPersonFileServiceHelper.queryBaseHobbyInfo();
        // hobbynames maps a hobby id string to its display name; an id missing from this map gives
        // a label with null text.
        Map<String, Object> hobbyNames = (Map) hobbyInfo.get("hobbynames");
        Map<String, Object> hobbyIds = MobPersonFileServiceHelper.getPerHobbyIds(personId);
        // The order of this list decides which numbered label each hobby lands in.
        List<String> perHobbyIds = (List) hobbyIds.get("hobbyids");
        int size = perHobbyIds.size();
        // The empty branch hides flexcontent, but the other branch never shows it again, so its
        // visibility there comes from the form's own metadata.
        if (size == 0) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"flexnothing"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexcontent"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexnothing"});

            // There are six fixed slots. With four hobbies, slots 1 to 4 get names and slots 5 and
            // 6 become blank panels. Any ids after the sixth are not shown.
            for (int i = 0; i < 6; ++i) {
                int index = i + 1;
                if (i < size) {
                    String hobbyId = perHobbyIds.get(i);
                    String hobbyName = (String) hobbyNames.get(hobbyId);
                    Label lblHobby = (Label) this.getView().getControl("lblhobby" + index);
                    lblHobby.setText(hobbyName);
                } else {
                    // The metadata of flexhobbyN is replaced by a 79 by 30 white panel that
                    // neither grows nor shrinks, so an empty slot keeps its place in the row but
                    // shows nothing.
                    FlexPanelAp blankPanelAp = new FlexPanelAp();
                    blankPanelAp.setKey("flexhobby" + index);
                    blankPanelAp.setGrow(0);
                    blankPanelAp.setShrink(0);
                    blankPanelAp.setBackColor("#ffffff");
                    blankPanelAp.setWidth(new LocaleString("79"));
                    blankPanelAp.setHeight(new LocaleString("30"));
                    this.getView().updateControlMetadata(blankPanelAp.getKey(), blankPanelAp.createControl());
                }
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // click() reacts only to these two keys.
        this.addClickListeners(new String[]{"flexperhobby", "btn_add"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        Map<String, Object> mobCnfMap = (Map) this.getView().getFormShowParameter().getCustomParam("entitymap");
        // The match uses contains rather than equals, so any control key holding either substring
        // gets through.
        if (!key.contains("flexperhobby") && !key.contains("btn_add")) {
            return;
        }
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter().getCustomParam("person"));
        MobileBillShowParameter formShowParameter = new MobileBillShowParameter();
        // Unlike the other main cards, there is no audit-status check here, so both the card and
        // the add button open the same floating list.
        formShowParameter.setFormId("hers_mobperhobbylist_mob");
        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        formShowParameter.setCustomParam("person", personId);
        formShowParameter.setCustomParam("entitymap", mobCnfMap);
        formShowParameter.setCaption(ResManager.loadKDString("爱好特长", "MobPerHobbyMainPlugin_0", "hr-hers-formplugin"));
        this.getView().showForm(formShowParameter);
    }
}

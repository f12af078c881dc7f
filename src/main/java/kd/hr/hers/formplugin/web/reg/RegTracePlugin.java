/*
 * Builds, when the form loads, the client metadata for a vertical timeline of one employee's trace
 * records. loadCustomControlMetas reads the employee id passed by the caller and asks
 * RegTraceServiceHelper whether traces exist. It adds a hidden-panel entry for either the no-data
 * panel or the content panel. When traces exist it also adds the items of a list panel built by
 * createRegMsgFlowPanelAp. That method queries the traces oldest first and assembles one row per
 * record from the small custom*Ap builders, which share no state with each other.
 */
package kd.hr.hers.formplugin.web.reg;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.reg.RegTraceServiceHelper;
import kd.hr.hers.common.reg.constants.RegTraceEnum;

public class RegTracePlugin extends HRDynamicFormBasePlugin {

    /**
     * Keys of the panels this plugin fills; each one becomes the "id" of an entry added to the
     * load arguments.
     */
    private static String FLEXNODATA = "flexnodata";
    private static String FLEXCONTENT = "flexcontent";
    private static String FLEXMSGLIST = "flexmsgflowlist";
    /**
     * The same icon is drawn at every node of the timeline, whatever the record's type.
     */
    private static String IMGURLFINISH = "/icons/pc/state/agree_13_13.png";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);

        FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
        // The caller must pass "employee" as a Long custom parameter, or the cast throws a
        // ClassCastException.
        Long bemployee = (Long)formShowParameter.getCustomParam("employee");
        boolean isExists = RegTraceServiceHelper.isExistTrace(bemployee);
        String flexName;
        // When traces exist, the no-data panel is the one built hidden; otherwise the content
        // panel is.
        if (isExists) {
            flexName = FLEXNODATA;
        } else {
            flexName = FLEXCONTENT;
        }

        FlexPanelAp panelAp = new HRFlexPanelAp.Builder(flexName).setHidden(true)
                .build();

        // Each entry pairs a control id with the "items" value taken from the control map that the
        // built panel creates.
        Map<String, Object> paramsMap = new HashMap<>(4);
        paramsMap.put("id", flexName);
        paramsMap.put("items", panelAp.createControl().get("items"));
        e.getItems().add(paramsMap);

        // The list is built only when traces exist, so createRegMsgFlowPanelAp is reached only for
        // an employee with records.
        if (isExists) {
            FlexPanelAp msgRegFlowPanelAp = createRegMsgFlowPanelAp(bemployee);
            Map<String, Object> contentParams = new HashMap<>(4);
            contentParams.put("id", FLEXMSGLIST);
            contentParams.put("items", msgRegFlowPanelAp.createControl().get("items"));
            e.getItems().add(contentParams);
        }
    }

    /**
     * Returns a column panel with one row per trace record of the employee, sorted by ascending
     * optime. Each row holds a 5% placeholder, a 30px-wide state column (top line, icon, bottom
     * line) and a grey message box with the avatar, the text and the formatted time. Every child
     * key gets the record index as a suffix, so keys stay unique across rows.
     */
    private FlexPanelAp createRegMsgFlowPanelAp(Long bemployee) {
        FlexPanelAp listPanelAp = new HRFlexPanelAp.Builder(FLEXMSGLIST).setGrow(0).setShrink(0)
                .setWidth("100%").setJustifyContent("flex-start").setAlignItems("stretch")
                .setDirection("column").build();

        QFilter filter = new QFilter("bemployee", "=", bemployee);
        DynamicObject[] traceObjects = RegTraceServiceHelper.regTraceServiceHelper
                .query("person.headsculpture,trace.name,trace.picturefield,type,optime"
                        , new QFilter[] {filter}, "optime asc");
        int size = traceObjects.length;
        for (int i = 0; i < size; i++) {
            DynamicObject traceObject = traceObjects[i];
            FlexPanelAp msgFlowListItemAp =
                    customMsgFlowListItemAp("flexmsgflowlistitem" + i);
            FlexPanelAp placeHolderPanelAp =
                    customPlaceHolderPanelAp("flexplaceholder" + i);
            FlexPanelAp msgStateShowPanelAp =
                    customMsgStateShowPanelAp("flexmsgstateshow" + i);
            // Both lines share one key, but only one of them is added below, so the key appears
            // once per row.
            LabelAp connectLineWhiteAp =
                    customConnectLineAp("lblconnectline" + i, "#ffffff");
            LabelAp connectLineGrayAp =
                    customConnectLineAp("lblconnectline" + i, "#CCCCCC");
            ImageAp stateIconImgAp =
                    customStateIconImgAp("imgstateicon" + i);
            // The top segment is white on the first row and the bottom segment is white on the
            // last, so the grey connector runs only between nodes. With three records: row 0 is
            // white/grey, row 1 grey/grey, row 2 grey/white. A single record gets white on both
            // sides.
            if (i == 0) {
                msgStateShowPanelAp.getItems().add(connectLineWhiteAp);
            } else {
                msgStateShowPanelAp.getItems().add(connectLineGrayAp);
            }
            msgStateShowPanelAp.getItems().add(stateIconImgAp);
            if (i != size - 1) {
                msgStateShowPanelAp.getItems().add(customConnectLineAp("lblconnectlinebottom" + i, "#CCCCCC"));
            } else {
                msgStateShowPanelAp.getItems().add(customConnectLineAp("lblconnectlinebottom" + i, "#ffffff"));
            }
            FlexPanelAp msgBackgroundAp =
                    customMsgBackgroundPanelAp("flexmsgbackground" + i);
            // Default avatar, kept when the chosen picture field is empty.
            String headSculpture = "/images/pc/emotion/default_person_82_82.png";
            StringBuilder regMsgText = new StringBuilder();

            String personHead = traceObject.getString("person.headsculpture");
            String traceHead = traceObject.getString("trace.picturefield");
            String type = traceObject.getString("type");
            // Type "1070" shows the person's own avatar and only the type name. Every other type
            // shows the trace's picture and puts the trace name before the type name.
            if (HRStringUtils.equals(type, "1070")) {
                if (!HRStringUtils.isEmpty(personHead)) {
                    headSculpture = personHead;
                }
            } else {
                if (!HRStringUtils.isEmpty(traceHead)) {
                    headSculpture = traceHead;
                }
                regMsgText.append(traceObject.getString("trace.name"));
            }
            regMsgText.append(this.getTypeName(type));
            // The pattern is the current user's date format, a space, then the "timeFormat" entry
            // of the user's time formats. It is looked up again for every record.
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            String dateFormat = InteServiceHelper.getDateFormat(userId);
            Map<String, String> timeFormat = InteServiceHelper.getTimeFormat(userId);
            StringBuilder format = new StringBuilder(dateFormat);
            format.append(' ').append(timeFormat.get("timeFormat"));
            Date opTime = traceObject.getDate("optime");
            String regMsgTime = HRDateTimeUtils.format(opTime, format.toString());

            ImageAp headSculImgAp =
                    customHeadSculptureImageAp("imgheadscul" + i, headSculpture);
            FlexPanelAp msgInfoPanelAp =
                    customMsgInfoPanelAp("flexmsginfo" + i);
            LabelAp msgTextLabelAp =
                    customMsgTextLabelAp("lblmsgtext" + i,
                            regMsgText.toString(), "#333333", 12, "4px");
            LabelAp msgTimeLabelAp =
                    customMsgTextLabelAp("lblmsgtime" + i,
                            regMsgTime, "#BBBBBB", 12, "0px");
            msgInfoPanelAp.getItems().add(msgTextLabelAp);
            msgInfoPanelAp.getItems().add(msgTimeLabelAp);
            msgBackgroundAp.getItems().add(headSculImgAp);
            msgBackgroundAp.getItems().add(msgInfoPanelAp);
            msgFlowListItemAp.getItems().add(placeHolderPanelAp);
            msgFlowListItemAp.getItems().add(msgStateShowPanelAp);
            msgFlowListItemAp.getItems().add(msgBackgroundAp);
            listPanelAp.getItems().add(msgFlowListItemAp);
        }
        return listPanelAp;
    }

    private String getTypeName(String type) {
        return RegTraceEnum.getValueByCode(type);
    }

    private FlexPanelAp customMsgFlowListItemAp(String apKey) {
        FlexPanelAp listItemPanelAp = new HRFlexPanelAp.Builder(apKey).setGrow(1).setShrink(1)
                .setJustifyContent("flex-start").setAlignItems("center").setDirection("row")
                .setWrap(false).build();
        return listItemPanelAp;
    }

    private FlexPanelAp customPlaceHolderPanelAp(String apKey) {
        FlexPanelAp placeHolderPanelAp = new HRFlexPanelAp.Builder(apKey).setGrow(0).setShrink(0)
                .setWrap(false).setWidth("5%").build();
        return placeHolderPanelAp;
    }

    private FlexPanelAp customMsgStateShowPanelAp(String apKey) {
        FlexPanelAp msgStatePanelAp = new HRFlexPanelAp.Builder(apKey).setGrow(0).setShrink(0)
                .setWrap(false).setAlignItems("center").setDirection("column")
                .setWidth("30px").setHeight("68px").build();
        return msgStatePanelAp;
    }

    private FlexPanelAp customMsgBackgroundPanelAp(String apKey) {
        FlexPanelAp msgBackgroundAp = new HRFlexPanelAp.Builder(apKey).setBackColor("#F5F6F8")
                .setGrow(1).setShrink(1).setWrap(false).setRadius("2px")
                .setJustifyContent("flex-start").setAlignItems("center").setDirection("row")
                .setWidth("300px").setHeight("50px")
                .setMarginLeft("15px").setPaddingLeft("6px").build();
        return msgBackgroundAp;
    }

    /**
     * imgKey goes through HRImageUrlUtil.getImageFullUrl before use. A 20px radius on a 38px
     * square draws the avatar as a circle.
     */
    private ImageAp customHeadSculptureImageAp(String apKey, String imgKey) {
        ImageAp imageAp = new HRImageAp.Builder(apKey).setId(apKey)
                .setRadius("20px").setWidth("38px").setHeight("38px")
                .setGrow(0).setShrink(0).setImageKey(HRImageUrlUtil.getImageFullUrl(imgKey))
                .build();
        return imageAp;
    }

    private FlexPanelAp customMsgInfoPanelAp(String apKey) {
        FlexPanelAp msgInfoPanelAp = new HRFlexPanelAp.Builder(apKey).setGrow(1).setShrink(1)
                .setWrap(false).setDirection("column").setMarginLeft("12px").build();
        return msgInfoPanelAp;
    }

    /**
     * Shared by the message text and time labels. Both are fixed at 180px wide and differ only in
     * text, color and bottom margin.
     */
    private LabelAp customMsgTextLabelAp(String apKey, String labelName,
                                          String color, int fontSize, String marginBottom) {
        LabelAp msgTextLabelAp = new HRLabelAp.Builder(apKey).setName(labelName)
                .setGrow(0).setShrink(0).setWidth(new LocaleString("180px"))
                .setFontSize(fontSize).setForeColor(color).setMarginBottom(marginBottom)
                .build();
        return msgTextLabelAp;
    }

    /**
     * A 2px strip whose grow of 1 makes it fill the height left in the 68px state column. The two
     * lines share 68 − 14 − 4 − 4 = 46px around the icon and its margins.
     */
    private LabelAp customConnectLineAp(String apKey, String color) {
        LabelAp lineLabelAp = new HRLabelAp.Builder(apKey)
                .setBackColor(color).setGrow(1).setShrink(0).setClickable(false)
                .setAutoTextWrap(false).setWidth(new LocaleString("2px"))
                .build();
        return lineLabelAp;
    }

    private ImageAp customStateIconImgAp(String apKey) {
        ImageAp iconImgAp = new HRImageAp.Builder(apKey).setId(apKey).setImageKey(IMGURLFINISH)
                .setGrow(0).setShrink(0).setRadius("10px").setWidth("14px").setHeight("14px")
                .setMarginTop("4px").setMarginBottom("4px").build();
        return iconImgAp;
    }

}

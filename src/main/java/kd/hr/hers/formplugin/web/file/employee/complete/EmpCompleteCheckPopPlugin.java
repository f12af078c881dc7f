/*
 * Builds the content of the completeness popup at metadata load time. It reads the
 * "emptyfieldinfo" parameter and splits it on commas. For each piece it adds a row, a red warning
 * icon beside a label reading the field name plus a localized "not filled" suffix, to the
 * "flexcheckresultlist" container. No runtime controls or events are handled.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description 信息完整度校验弹窗表单插件
 */
public class EmpCompleteCheckPopPlugin extends HRDynamicFormBasePlugin {

    /**
     * Key of the popup container whose items are replaced by the generated warning rows.
     */
    private static final String FLEX_CHECKRESULTLIST = "flexcheckresultlist";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
        // The value must be a non-null string because createCheckListPanelAp splits it directly.
        String emptyInfo = (String) formShowParameter.getCustomParam("emptyfieldinfo");
        FlexPanelAp checkListPanelAp = createCheckListPanelAp(emptyInfo);
        Map<String, Object> params = new HashMap<>();
        params.put("id", FLEX_CHECKRESULTLIST);
        // Only the generated children are merged into the existing container; the built panel's
        // own settings are not used.
        params.put("items", checkListPanelAp.createControl().get("items"));
        e.getItems().add(params);
    }

    private FlexPanelAp createCheckListPanelAp(String emptyInfo) {
        FlexPanelAp flexPanelAp = customCheckListPanel(FLEX_CHECKRESULTLIST);
        // String.split drops trailing empty pieces: "A,B," yields rows for A and B only, "A,,B"
        // yields three rows with an empty middle name, and "" yields one row with an empty name.
        String[] fieldArr = emptyInfo.split(",");
        int i = 0;
        for (String field : fieldArr) {
            FlexPanelAp flexListAp = customCheckListAp("list" + i);
            // Keys take suffixes 0, 1, 2... from the same counter, so every row's icon, label and
            // panel keys are unique.
            VectorAp vectorAp = customWarningVectorAp("vetor" + i);
            flexListAp.getItems().add(vectorAp);
            LabelAp labelAp = textInfoLabelAp("label" + i, field + ResManager.loadKDString("未填写", "EmpCompleteCheckPopPlugin_0", "hr-hers-formplugin", new Object[0]));
            flexListAp.getItems().add(labelAp);
            flexPanelAp.getItems().add(flexListAp);
            i++;
        }
        return flexPanelAp;
    }

    /**
     * 自定义内容Panel
     *
     * @param apKey
     * @return
     */
    private FlexPanelAp customCheckListPanel(String apKey) {
        return new HRFlexPanelAp.Builder(apKey)
                .setDirection("column")
                .setAlignItems("stretch")
                .setGrow(1)
                .setShrink(1)
                .build();
    }

    /**
     * 自定义内容项Panel
     */
    private FlexPanelAp customCheckListAp(String apKey) {
        return new HRFlexPanelAp.Builder(apKey)
                .setDirection("row")
                .setAlignItems("center")
                .setMarginBottom("20px")
                .setPaddingLeft("10px")
                .setMarginTop("10px")
                .setGrow(1)
                .setShrink(1)
                .build();
    }

    /**
     * 警告提示图标
     *
     * @param apKey
     * @return
     */
    private VectorAp customWarningVectorAp(String apKey) {
        // Built with setters and an explicit Style, whose 2px top and 1px left margins align the
        // icon with the label's 2px top margin.
        VectorAp warningVectorAp = new VectorAp();
        warningVectorAp.setKey(apKey);
        warningVectorAp.setGrow(0);
        warningVectorAp.setShrink(0);
        warningVectorAp.setFontSize(14);
        warningVectorAp.setForeColor("#FF3737");
        warningVectorAp.setfontClass("kdfont kdfont-jinggao");
        warningVectorAp.setRadius("50%");
        warningVectorAp.setNeedHoverClass(false);
        warningVectorAp.setWidth(new LocaleString("14px"));
        warningVectorAp.setHeight(new LocaleString("14px"));
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("2px");
        margin.setLeft("1px");
        style.setMargin(margin);
        warningVectorAp.setStyle(style);
        return warningVectorAp;
    }

    /**
     * 自定义文本详情
     *
     * @param apKey
     * @param name
     * @return
     */
    private LabelAp textInfoLabelAp(String apKey, String name) {
        // Auto-wrap lets long field names break onto several lines inside the row instead of
        // overflowing.
        return new HRLabelAp.Builder(apKey)
                .setName(name)
                .setGrow(0)
                .setShrink(0)
                .setAutoTextWrap(true)
                .setMarginLeft("10px")
                .setMarginTop("2px")
                .setTextAlign("center")
                .build();
    }
}

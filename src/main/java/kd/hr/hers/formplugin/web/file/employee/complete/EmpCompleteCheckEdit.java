/*
 * Builds the information-completeness check form. loadCustomControlMetas reads the "integrityinfo"
 * custom parameter and injects one row per completeness group into the "completebarflex"
 * container, skipping the "istotal" entry. onGetControl supplies runtime controls for the
 * generated keys. afterBindData then fills each row's percentage and shows the detail icon only
 * for single-row groups below 100%, and finally fills the total bar. Clicking a detail label opens
 * a floating popup listing the empty fields. The numeric key suffix links the metadata pass to the
 * data pass, so both walks of the "integritydetail" map must visit entries in the same order.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.ProgressBarAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.control.HRProgressBarAp;
import kd.hr.hbp.common.control.HRVectorAp;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 信息完整度校验表单插件
 */
public class EmpCompleteCheckEdit extends HRDataBaseEdit {

    /**
     * Key of the container whose items are replaced by the generated rows, both here and in
     * createCheckListPanel.
     */
    private static final String FLEX_COMPLETEBAR = "completebarflex";
    /**
     * Total bar and total label keys belong to controls already on the form; setTotalProgressBar
     * only fills them with the "istotal" value.
     */
    private static final String TOTALPROGRESSBARAP = "totalprogressbarap";
    private static final String TOTALLABELAP = "totallabelap";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // A missing "integrityinfo" parameter yields an empty panel, so the container ends up with
        // no rows.
        FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
        Map<String, Object> integrityInfo = (Map<String, Object>) formShowParameter.getCustomParam("integrityinfo");
        FlexPanelAp checkListPanelAp = createCheckListPanel(integrityInfo);
        Map<String, Object> params = new HashMap<>();
        params.put("id", FLEX_COMPLETEBAR);
        // Only the generated panel's "items" are used, merged into the existing container with id
        // FLEX_COMPLETEBAR; the panel's own layout settings are discarded.
        params.put("items", checkListPanelAp.createControl().get("items"));
        e.getItems().add(params);
    }

    /**
     * A null result returns an empty panel; otherwise "integritydetail" must be present. Each row
     * nests an item panel (name label, bar, percent label) beside a detail panel (transparent
     * label plus icon).
     */
    private FlexPanelAp createCheckListPanel(Map<String, Object> result) {
        FlexPanelAp checkListPanel = customCheckListPanel(FLEX_COMPLETEBAR);
        if (result != null) {
            Map<String, Object> integrityDetail = (Map<String, Object>) result.get("integritydetail");
            // Counts only non-total entries, so a map {A, istotal, B} produces suffix 0 for A and
            // 1 for B, matching the counter in afterBindData.
            int i = 0;
            for (Map.Entry<String, Object> entry : integrityDetail.entrySet()) {
                if ("istotal".equals(entry.getKey())) {
                    //不显示总完成度
                    continue;
                }
                FlexPanelAp listCheckListAp = customCheckListAp("flex" + i);
                FlexPanelAp listItemPanelAp = customCheckListItemAp("flexitem" + i);
                FlexPanelAp detailPanelAp = customDetailFlexPanel("detailflex" + i);
                LabelAp detailAp = customDetailLabelAp("detaillabel" + i);
                VectorAp detailVectorAp = customMoreInfoVectorAp("vector" + i);
                ProgressBarAp listItemBarAp = customProgressBarAp("bar" + i);
                String typeName = entry.getKey();
                // The displayed group name is the map key itself, which afterBindData also matches
                // against hers_completeitem names.
                LabelAp listItemLabelAp = customCheckLabelAp("labelname" + i, typeName);
                LabelAp listItemLabelBar = customProgressBarLabel("labelbar" + i);
                listItemPanelAp.getItems().add(listItemLabelAp);
                listItemPanelAp.getItems().add(listItemBarAp);
                listItemPanelAp.getItems().add(listItemLabelBar);

                detailPanelAp.getItems().add(detailAp);
                detailPanelAp.getItems().add(detailVectorAp);

                listCheckListAp.getItems().add(listItemPanelAp);
                listCheckListAp.getItems().add(detailPanelAp);
                checkListPanel.getItems().add(listCheckListAp);
                i++;
            }
        }
        return checkListPanel;
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        IFormView view = this.getView();
        // Keys are matched by prefix, so any control key starting with "bar" becomes a ProgressBar
        // here; "labelbar" keys do not start with "bar" and fall to the next branch.
        if (e.getKey().startsWith("bar")) {
            ProgressBar bar = new ProgressBar();
            bar.setKey(e.getKey());
            bar.setView(view);
            e.setControl(bar);
        } else if (e.getKey().startsWith("labelbar")) {
            Label labelBar = new Label();
            labelBar.setKey(e.getKey());
            labelBar.setView(view);
            e.setControl(labelBar);
        } else if (e.getKey().startsWith("detaillabel")) {
            Label label = new Label();
            label.setKey(e.getKey());
            label.setView(view);
            // Registering the listener is what routes clicks on the generated detail labels to
            // click() below.
            label.addClickListener(this);
            e.setControl(label);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // Every row's detail label passes the same "emptyfieldinfo" string; only the clicked key
        // differs, and it is used as the popup's anchor.
        if (source.getKey().contains("detaillabel")) {
            Map<String, Object> integrityMap = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("integrityinfo");
            String emptyInfo = (String) integrityMap.get("emptyfieldinfo");
            //弹出查看更多信息界面
            showDetailView(source.getKey(), emptyInfo);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        Map<String, Object> integrityInfo = (Map<String, Object>) view.getFormShowParameter().getCustomParam("integrityinfo");
        // Without the parameter no rows were generated, so there are no controls to fill.
        if (integrityInfo == null) {
            return;
        }
        Map<String, Object> itemDetail = (Map<String, Object>) integrityInfo.get("integritydetail");
        // 完整度未满100%且为单行分组时显示查看更多按钮
        HRBaseServiceHelper itemHelper = new HRBaseServiceHelper("hers_completeitem");
        // Loads the names of completeness items flagged single-row; only groups whose key appears
        // in this set can show the detail icon.
        QFilter singleRowFilter = new QFilter("singlerow", "=", "1");
        DynamicObject[] singleItem = itemHelper.query("name", new QFilter[]{singleRowFilter});
        Set<String> singleRowSet = new LinkedHashSet<>(singleItem.length);
        for (DynamicObject item : singleItem) {
            singleRowSet.add(item.getString("name"));
        }
        int i = 0;
        for (Map.Entry<String, Object> itemEntry : itemDetail.entrySet()) {
            String itemKey = itemEntry.getKey();
            if ("istotal".equals(itemKey)) {
                continue;
            }
            // The value must be a decimal string and is rounded half-even to a whole percent:
            // "87.5" gives 88, "86.5" gives 86, and "99.5" gives 100, which hides the detail icon.
            int integrity = new BigDecimal((String) itemEntry.getValue()).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue();
            ProgressBar bar = (ProgressBar) this.getView().getControl("bar" + i);
            Label labelBar = (Label) view.getControl("labelbar" + i);
            labelBar.setText(String.valueOf(integrity) + "%");
            bar.setPercent(integrity);
            // A group must both be incomplete and be single-row for the detail panel to show;
            // every other row hides it explicitly.
            if (integrity < 100 && singleRowSet.contains(itemKey)) {
                //显示查看更多按钮
                view.setVisible(Boolean.TRUE, "detailflex" + i);
            } else {
                //设置按钮不可见
                view.setVisible(Boolean.FALSE, "detailflex" + i);
            }
            // Incremented only after skipping "istotal", so "bar" + i addresses the same row built
            // in createCheckListPanel.
            i++;
        }
        //总完整度
        setTotalProgressBar();
    }

    /**
     * 自定义列表中Panel
     *
     * @param apKey
     * @return
     */
    private FlexPanelAp customCheckListPanel(String apKey) {
        // Outer column container that stretches its rows across the width and grows to fill the
        // space.
        return new HRFlexPanelAp.Builder(apKey)
                .setDirection("column")
                .setAlignItems("stretch")
                .setGrow(1)
                .setShrink(1)
                .build();
    }

    /**
     * 自定义列表项
     *
     * @param apKey
     * @return
     */
    private FlexPanelAp customCheckListAp(String apKey) {
        // One 40px-high row per group, separated by a 35px top margin.
        return new HRFlexPanelAp.Builder(apKey)
                .setDirection("row")
                .setAlignItems("center")
                .setGrow(0)
                .setShrink(0)
                .setHeight("40px")
                .setMarginTop("35px")
                .build();
    }

    /**
     * 自定义进度条Panel
     *
     * @param apKey
     * @return
     */
    private FlexPanelAp customCheckListItemAp(String apKey) {
        // Grey 240px strip holding the group name, bar and percentage side by side.
        return new HRFlexPanelAp.Builder(apKey)
                .setWrap(false)
                .setDirection("row")
                .setAlignItems("center")
                .setBackColor("#F5F6F8")
                .setGrow(0)
                .setShrink(1)
                .setWidth("240px")
                .setHeight("36px")
                .build();
    }

    /**
     * 自定义分组名
     *
     * @param apKey
     * @param name
     * @return
     */
    private LabelAp customCheckLabelAp(String apKey, String name) {
        // Fixed 75px name column, so the bars in different rows line up.
        return new HRLabelAp.Builder(apKey)
                .setName(name)
                .setGrow(0)
                .setShrink(1)
                .setMarginLeft("10px")
                .setWidth(new LocaleString("75px"))
                .setTextAlign("flex-start")
                .build();
    }

    /**
     * 自定义进度条
     *
     * @param apKey
     * @return
     */
    private ProgressBarAp customProgressBarAp(String apKey) {
        // Thin 6px bar with a fixed 100px width that does not shrink.
        return new HRProgressBarAp.Builder(apKey)
                .setGrow(0)
                .setShrink(0)
                .setHeight("6px")
                .setMarginLeft("10px")
                .setWidth("100px")
                .build();
    }

    /**
     * 进度条对应数字
     *
     * @param apKey
     * @return
     */
    private LabelAp customProgressBarLabel(String apKey) {
        // Holds the "NN%" text set in afterBindData.
        return new HRLabelAp.Builder(apKey)
                .setMarginLeft("10px")
                .build();
    }

    /**
     * 自定义详细信息Panel，主要用于放置详细信息和图标手势控制
     *
     * @param apKey
     * @return
     */
    private FlexPanelAp customDetailFlexPanel(String apKey) {
        // 15px square wrapper that afterBindData shows or hides as a whole, toggling both the
        // label and the icon together.
        return new HRFlexPanelAp.Builder(apKey)
                .setDirection("row")
                .setAlignItems("center")
                .setGrow(0)
                .setShrink(0)
                .setWidth("15px")
                .setHeight("15px")
                .setMarginLeft("10px").setMarginRight("10px")
                .build();
    }

    /**
     * 自定义详细信息文本
     *
     * @param apKey
     * @return
     */
    private LabelAp customDetailLabelAp(String apKey) {
        // The label text is fully transparent and its -16px right margin pulls the following 15px
        // icon beneath it, with z-index 1 keeping the label on top. The icon stays visible while
        // clicks reach this label, the control wired to click().
        return new HRLabelAp.Builder(apKey)
                .setName(ResManager.loadKDString("详细信息", "EmpCompleteCheckEdit_0", "hr-hers-formplugin", new Object[0]))
                .setForeColor("rgba(255,255,255,0)")
                .setZIndex(1)
                .setClickable(true)
                .setGrow(0)
                .setShrink(0)
                .setWidth(new LocaleString("15px"))
                .setHeight(new LocaleString("15px"))
                .setMarginRight("-16px")
                .build();
    }

    /**
     * 自定义查看详细信息图标
     *
     * @param apKey
     * @return
     */
    private VectorAp customMoreInfoVectorAp(String apKey) {
        // Blue round icon drawn under the transparent detail label.
        return new HRVectorAp.Builder(apKey)
                .setFontSize(14)
                .setClickable(true)
                .setForeColor("#5582F3")
                .setfontClass("kdfont kdfont-guanlianxinxi")
                .setRadius("50%")
                .setAlignSelf("center")
                .setWidth(new LocaleString("15px"))
                .setHeight(new LocaleString("15px"))
                .build();
    }

    /**
     * 动态加载总进度条信息
     */
    private void setTotalProgressBar() {
        // Only reached from afterBindData after the null check, and it needs an "istotal" string
        // in "integritydetail".
        IFormView view = this.getView();
        ProgressBar totalBar = (ProgressBar) view.getControl(TOTALPROGRESSBARAP);
        Label totalLabel = (Label) view.getControl(TOTALLABELAP);
        Map<String, Object> integrityInfo = (Map<String, Object>) view.getFormShowParameter().getCustomParam("integrityinfo");
        Map<String, Object> itemDetail = (Map<String, Object>) integrityInfo.get("integritydetail");
        // Same half-even rounding as the per-group bars, so "66.5" shows 66%.
        int totalPercent = new BigDecimal((String) itemDetail.get("istotal")).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue();
        totalBar.setPercent(totalPercent);
        totalLabel.setText(totalPercent + "%");
    }

    /**
     * 显示查看更多信息的弹窗界面
     *
     * @param sourceKey
     */
    private void showDetailView(String sourceKey, String emptyInfo) {
        // Opens the popup form as a floating panel anchored to the clicked label and unfolding to
        // its lower left. The comma-separated empty-field string is passed on for the popup to
        // split into rows.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hers_completecheck_pop");
        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        formShowParameter.setShowTitle(false);
        formShowParameter.setCustomParam("emptyfieldinfo", emptyInfo);
        formShowParameter.getOpenStyle().setFloatingDirection(FloatingDirection.LeftBottom);
        formShowParameter.getOpenStyle().setTargetKey(sourceKey);
        this.getView().showForm(formShowParameter);
    }
}

/*
 * Shows a list of tip lines from the caller as a layout built at runtime, sets which buttons are
 * visible, and offers an Excel export when data is given. beforeBindData reads contentLineList and
 * builds a column panel through createMainFlex and createSubFlex. It copies that panel's runtime
 * rows into the contentflex container and sends the new metadata to the client. The last tip line
 * and the showiknow parameter then choose between the commit/cancel pair and btniknow.
 * afterBindData hides the export label when exportdata is empty. click either returns a commit
 * status to the parent or builds a download from exportdata and exportcoulmns.
 */
package kd.hr.hers.formplugin.web.regular;

import java.io.IOException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 多行提示F7界面
 */
public class MultiTipsF7Plugin extends AbstractFormPlugin {

    /**
     * Used only to record the message of a failed export in click.
     */
    private Log logger = LogFactory.getLog(MultiTipsF7Plugin.class);
    /**
     * Key of the container on this form that receives the built tip rows.
     */
    private static final String KEY_CONTENT_FLEX = "contentflex";
    private static final String LBL_EXPORT_EXCEL = "exportexcel";
    /**
     * File name used for the export when the caller passes no filename parameter.
     */
    private static final String KEY_FILE_NAME = "ExportData";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 返回校验提示
        List<Map<String, Object>> contentList = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParam("contentLineList");
        // Without tip lines nothing is built and the method returns before any button visibility
        // is set, so the showiknow override below is skipped too.
        if (null == contentList || contentList.isEmpty()) {
            return;
        }
        // 1. 创建页面面板
        FlexPanelAp mainFlex = createMainFlex(contentList);
        // 2. 添加面板控件到页面
        Container contentFlex = this.getControl(KEY_CONTENT_FLEX);
        // 添加面板布局到页面
        for (Control item : ((Container) mainFlex.buildRuntimeControl()).getItems()) {
            contentFlex.getItems().add(item);
        }
        // Only the children of the built main panel were moved into contentflex, not mainflex
        // itself; the added rows are indexed on the view, and the main panel's metadata is then
        // sent to the client under the contentflex key.
        getView().createControlIndex(contentFlex.getItems());
        this.getView().updateControlMetadata(KEY_CONTENT_FLEX, mainFlex.createControl());
        // 3. 界面按钮
        String lastContent = (String) contentList.get(contentList.size() - 1).get("tips");
        // Only the last line is checked: if its tips text contains the localized "cannot submit"
        // phrase (resource MultiTipsF7Plugin_0), only btniknow is offered; a null or different
        // text offers commit and cancel.
        if (null != lastContent && lastContent.contains(ResManager.loadKDString("无法提交", "MultiTipsF7Plugin_0", "hr-hers-formplugin", new Object[0]))) {
            this.getView().setVisible(Boolean.FALSE, "btncommit");
            this.getView().setVisible(Boolean.FALSE, "btncancel");
            this.getView().setVisible(Boolean.TRUE, "btniknow");
        } else {
            this.getView().setVisible(Boolean.TRUE, "btncommit");
            this.getView().setVisible(Boolean.TRUE, "btncancel");
            this.getView().setVisible(Boolean.FALSE, "btniknow");
        }
        // A showiknow value of "1" overrides the choice above and leaves only btniknow visible.
        String isShowIKnow = (String) this.getView().getFormShowParameter().getCustomParam("showiknow");
        if (HRStringUtils.equals(isShowIKnow, "1")) {
            this.getView().setVisible(Boolean.FALSE, "btncommit");
            this.getView().setVisible(Boolean.FALSE, "btncancel");
            this.getView().setVisible(Boolean.TRUE, "btniknow");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        List<Map<String, Object>> exportDataList = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParam("exportdata");
        // With the label hidden here, the export branch in click is normally reached only when
        // exportdata holds rows.
        if (null == exportDataList || exportDataList.isEmpty()) {
            this.getView().setVisible(Boolean.FALSE, LBL_EXPORT_EXCEL);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two keys are handled in click, and they must match its case labels.
        this.addClickListeners(new String[]{LBL_EXPORT_EXCEL});
        this.addClickListeners(new String[]{"btncommit"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String btnKey = control.getKey();
        switch (btnKey) {
            case "btncommit":
                // The parent receives status "commit", plus the caller's transferdata when it was
                // passed; the view closes right after the data is returned.
                Map<String, Object> returnData = new HashMap<>(16);
                returnData.put("status", "commit");
                Object transferData = this.getView().getFormShowParameter().getCustomParam("transferdata");
                if (null != transferData) {
                    returnData.put("transferdata", transferData);
                }
                this.getView().returnDataToParent(returnData);
                this.getView().close();
                break;
            case "exportexcel":
                try {
                    List<Map<String, Object>> exportDataList = (List<Map<String, Object>>) this.getView().getFormShowParameter().getCustomParam("exportdata");
                    Object headDataObject = this.getView().getFormShowParameter().getCustomParam("exportcoulmns");
                    // Without column definitions in exportcoulmns, no file is built and a tip
                    // notification is shown instead.
                    if (null != headDataObject) {
                        // The column definitions arrive as JSON text and are parsed into a list of
                        // HRExportHeadObject.
                        List<HRExportHeadObject> headDataList = HRJSONUtils.cast(headDataObject.toString(), List.class, HRExportHeadObject.class);
                        String excelFileName = Optional.ofNullable((String) this.getView().getFormShowParameter().getCustomParam("filename")).orElseGet(() -> KEY_FILE_NAME);
                        // A non-empty URL is sent to the client as a download action; an empty one
                        // produces neither a download nor a message.
                        String exportUrl = HRExportDataHelper.getExportExcelUrl(excelFileName, exportDataList, headDataList);
                        if (!HRStringUtils.isEmpty(exportUrl)) {
                            IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
                            clientViewProxy.addAction("download", exportUrl);
                        }
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("没有表头数据", "MultiTipsF7Plugin_1", "hr-hers-formplugin", new Object[0]));
                    }
                } catch (IOException ex) {
                    // An export failure is logged and reported to the user.
                    logger.error(ex.getMessage());
                    this.getView().showErrorNotification(ResManager.loadKDString("导出失败。", "MultiTipsF7Plugin_2", "hr-hers-formplugin", new Object[0]));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 创建主界面
     *
     * @param contentList 分行提示内容列表
     * @return 主面板
     */
    private FlexPanelAp createMainFlex(List<Map<String, Object>> contentList) {
        // Rows are stacked vertically and stretched to the panel width, with one sub panel for
        // each tip line in list order.
        FlexPanelAp mainFlex = new HRFlexPanelAp.Builder("mainflex")
                .setDirection("column")
                .setJustifyContent("flex-start")
                .setAlignItems("stretch")
                .setGrow(1)
                .setShrink(1)
                .build();
        int contentSize = contentList.size();
        for (int i = 0; i < contentSize; i++) {
            // The index and total let createSubFlex tell the first and last rows from the middle
            // ones, and they build keys that are unique for each row.
            FlexPanelAp subFlex = createSubFlex(contentList.get(i), i, contentSize);
            mainFlex.getItems().add(subFlex);
        }
        return mainFlex;
    }

    /**
     * 创建分行文本布局
     *
     * @param contentMap   分行提示内容
     * @param contentIndex 位置
     * @param contentSize  提示内容总行数
     * @return 分行面板
     */
    private FlexPanelAp createSubFlex(Map<String, Object> contentMap, int contentIndex, int contentSize) {
        // The key subflexN carries the row index, so no two rows share a panel key.
        FlexPanelAp subFlexPanel = new HRFlexPanelAp.Builder("subflex" + contentIndex)
                .setDirection("row")
                .setJustifyContent("flex-start")
                .setAlignItems("flex-start")
                .setGrow(1)
                .setShrink(1)
                .build();
        Margin margin = new Margin();
        // The first and last rows get a 60px indent and a single tip label. With one line, row 0
        // is both first and last. With two lines there is no middle row, so quantity labels appear
        // only when there are three or more lines.
        if (contentIndex == 0 || contentIndex == contentSize - 1) {
            margin.setLeft("60px");
            // 首行和末行只显示提示文本，没有数量标签
            LabelAp tipLabel = new HRLabelAp.Builder("tiplabel" + contentIndex)
                    .setName((String) contentMap.get("tips"))
                    .setFontSize(14)
                    .build();
            subFlexPanel.getItems().add(tipLabel);
        } else {
            // Middle rows are indented to 80px and carry an optional quantity label followed by a
            // column of tip text pieces.
            margin.setLeft("80px");
            // The key is spelled "quantitiy". If only a color is given, the label text is empty.
            if (null != contentMap.get("quantitiy") || null != contentMap.get("color")) {
                LabelAp qtyLabel = new HRLabelAp.Builder("qtylabel" + contentIndex)
                        .setName(null == contentMap.get("quantitiy") ? "" : String.valueOf(contentMap.get("quantitiy")))
                        .setForeColor((String) contentMap.get("color"))
                        .setMarginRight("5px")
                        .setFontSize(16)
                        .setGrow(0)
                        .setShrink(0)
                        .build();
                subFlexPanel.getItems().add(qtyLabel);
            }
            // Column panel that holds the tip text, with one label for each piece when the text is
            // split.
            FlexPanelAp tipsFlexPanel = new HRFlexPanelAp.Builder("tips" + contentIndex)
                    .setDirection("column")
                    .setJustifyContent("flex-start")
                    .setAlignItems("stretch")
                    .setGrow(1)
                    .setShrink(1)
                    .build();
            StringBuilder strLine = new StringBuilder((String) contentMap.get("tips"));
            // zh_CN下分行文字超过24个字符截取，其他语言超过48个字符截取
            String localeId = String.valueOf(RequestContext.get().getLang().getLocale());
            // The locale is compared by its string form, so only an exact zh_CN gets the
            // 24-character limit.
            int maxSize = "zh_CN".equals(localeId) ? 24 : 48;
            // 当内容超过maxSize个字符时，分行截取
            if (strLine.length() > maxSize) {
                int length = strLine.length();
                // Ceiling division gives the number of pieces. For example, with maxSize 24 and a
                // 50-character tip, size = (50 + 23) / 24 = 3, which gives pieces [0,24), [24,48)
                // and the shorter remainder [48,50).
                int size = (length + maxSize - 1) / maxSize;
                for (int i = 0; i < size; i++) {
                    // True for every full piece; only a shorter last piece goes to the else
                    // branch, which cuts at the text length.
                    if (i * maxSize + maxSize <= length) {
                        // The label key joins the line index and the piece number with "_" so that keys stay unique.
                        LabelAp tipLabel = new HRLabelAp.Builder("tiplabel" + contentIndex + "_" + i)
                                .setName(strLine.substring(i * maxSize, i * maxSize + maxSize))
                                .setPaddingTop("2px")
                                .setFontSize(14)
                                .build();
                        tipsFlexPanel.getItems().add(tipLabel);
                    } else {
                        LabelAp tipLabel = new HRLabelAp.Builder("tiplabel" + contentIndex + "_" + i)
                                .setName(strLine.substring(i * maxSize, length))
                                .setPaddingTop("2px")
                                .setFontSize(14)
                                .build();
                        tipsFlexPanel.getItems().add(tipLabel);
                    }
                }
            } else {
                // Short tips keep the plain key tiplabelN, with no piece suffix.
                LabelAp tipLabel = new HRLabelAp.Builder("tiplabel" + contentIndex)
                        .setName((String) contentMap.get("tips"))
                        .setPaddingTop("2px")
                        .setFontSize(14)
                        .build();
                tipsFlexPanel.getItems().add(tipLabel);
            }
            subFlexPanel.getItems().add(tipsFlexPanel);
        }
        // Only the left margin is set; the indent chosen above takes effect once the style is
        // written back onto the sub panel.
        Style style = subFlexPanel.getStyle();
        style.setMargin(margin);
        subFlexPanel.setStyle(style);
        return subFlexPanel;
    }
}

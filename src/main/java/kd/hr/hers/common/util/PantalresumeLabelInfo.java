/*
 * Mutable holder that is passed to PantalresumePageSwitchUtil.setLabelInfo. The caller fills in
 * the clicked key, the keys and optional names of two tabs, the page each tab opens and the
 * container key, then hands the object over. Nothing is validated, and fields that are not set
 * stay null.
 */
package kd.hr.hers.common.util;

/**
 * 个人简历卡片的页签信息：点击的页签，两个页签的标识、名称及各自打开的页面
 */
public class PantalresumeLabelInfo {

    /**
     * Key of the clicked control; only a value equal to labelKeyOne selects the first tab, and any
     * other value selects the second.
     */
    private String fieldKey;

    private String labelKeyOne;

    private String labelOneName;

    private String labelKeyTwo;

    private String labelTwoName;

    private String showPageKeyOne;

    /**
     * Container used for the pages of both tabs; there is no panel key for the second tab.
     */
    private String showPagePanelKeyOne;

    /**
     * Page opened in the first tab's panel when the second tab is selected.
     */
    private String showPageKeyTwo;

    /**
     * Private, so instances come only from getInstance.
     */
    private PantalresumeLabelInfo() {
    }

    /**
     * 每次点击描述一次页签切换，所以每次取一个新的页签信息
     *
     * @return 页签信息
     */
    public static PantalresumeLabelInfo getInstance() {
        // Every call returns a new, empty object, so values set on an earlier click do not carry
        // over.
        return new PantalresumeLabelInfo();
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getLabelKeyOne() {
        return labelKeyOne;
    }

    public void setLabelKeyOne(String labelKeyOne) {
        this.labelKeyOne = labelKeyOne;
    }

    public String getLabelOneName() {
        return labelOneName;
    }

    public void setLabelOneName(String labelOneName) {
        this.labelOneName = labelOneName;
    }

    public String getLabelKeyTwo() {
        return labelKeyTwo;
    }

    public void setLabelKeyTwo(String labelKeyTwo) {
        this.labelKeyTwo = labelKeyTwo;
    }

    public String getLabelTwoName() {
        return labelTwoName;
    }

    public void setLabelTwoName(String labelTwoName) {
        this.labelTwoName = labelTwoName;
    }

    public String getShowPageKeyOne() {
        return showPageKeyOne;
    }

    public void setShowPageKeyOne(String showPageKeyOne) {
        this.showPageKeyOne = showPageKeyOne;
    }

    public String getShowPagePanelKeyOne() {
        return showPagePanelKeyOne;
    }

    public void setShowPagePanelKeyOne(String showPagePanelKeyOne) {
        this.showPagePanelKeyOne = showPagePanelKeyOne;
    }

    public String getShowPageKeyTwo() {
        return showPageKeyTwo;
    }

    public void setShowPageKeyTwo(String showPageKeyTwo) {
        this.showPageKeyTwo = showPageKeyTwo;
    }
}

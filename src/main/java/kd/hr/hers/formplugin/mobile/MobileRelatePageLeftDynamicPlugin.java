/*
 * Builds a mobile tab strip of related views from the hbss_relatepanelset rows whose entity type
 * matches a fixed id, and opens the chosen view inside the "mainpagepanel" container. The strip is
 * built twice from the same query: once as client metadata in loadCustomControlMetas and once as
 * runtime controls in beforeBindData, both placed into "flexpanelrelateinfo". onGetControl then
 * turns each page key back into a clickable Label wired to this plugin. A label click collapses
 * the part-two panel, restyles every tab, opens the page by its type and stores the key in the
 * page cache. The arrow vectors expand or collapse the part-two panel. No query result is held in
 * a field, so the settings table is read again in each of these events.
 */
package kd.hr.hers.formplugin.mobile;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.service.rp.RelatePageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description 员工关联视图动态插件
 */
public class MobileRelatePageLeftDynamicPlugin extends HRDynamicFormBasePlugin {

    /**
     * Entity type id used to filter the settings rows; it is parsed with Long.valueOf, so it must
     * stay a numeric string.
     */
    private static final String RELATEENTITYTYPEID = "1060";

    @Override
    public void initialize() {
        super.initialize();
        // Runs before the first bind, so the form opens with the part-two panel hidden and the
        // down arrow showing.
        hidePartTwoPanel();
    }

    @Override
    public void registerListener(EventObject e) {
        // Only the two arrow vectors are registered here; the page labels get their click listener
        // when onGetControl creates them.
        addClickListeners("imgdown", "imgup");
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);

        //员工关联视图
        FlexPanelAp headPanelAp = this.createRelatePageInfoPanelAp(RELATEENTITYTYPEID);
        // Only the items of the generated panel are sent, under the id of the container that
        // already exists on the form, so the client draws the tabs inside "flexpanelrelateinfo"
        // rather than as a second top-level panel.
        Map<String, Object> mapHead = new HashMap<>();
        mapHead.put("id", "flexpanelrelateinfo");
        mapHead.put("items", headPanelAp.createControl().get("items"));
        e.getItems().add(mapHead);

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        //员工关联视图
        FlexPanelAp headPanelAp = this.createRelatePageInfoPanelAp(RELATEENTITYTYPEID);

        // The same panel is rebuilt on the server side; without adding its runtime items and
        // indexing them, getControl could not resolve the tab keys the client now shows.
        Container relatePanel = (Container) this.getView().getControl("flexpanelrelateinfo");
        relatePanel.getItems().addAll(((Container) headPanelAp.buildRuntimeControl()).getItems());
        this.getView().createControlIndex(relatePanel.getItems());

    }

    /**
     * 创建容器中的关联视图控件
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        // Each matching page key gets a new Label bound to this view with this plugin as its click
        // listener, which is how tab clicks reach click(). Keys that match no page leave the event
        // untouched, so ordinary controls resolve as usual. If two rows share a page number, the
        // later row's label is the one kept.
        List<RelatePageInfo> pageInfoList = this.queryRelatePageInfoList(RELATEENTITYTYPEID);
        RelatePageInfo relatePageInfo = null;
        Label relatePagelabel = null;
        int size = pageInfoList.size();
        for (int i = 0; i < size; i++) {
            relatePageInfo = pageInfoList.get(i);
            if (relatePageInfo.getPageNumber().equals(e.getKey())) {
                relatePagelabel = new Label();
                relatePagelabel.setKey(relatePageInfo.getPageNumber());
                relatePagelabel.setView(this.getView());
                relatePagelabel.addClickListener(this);
                e.setControl(relatePagelabel);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Only delegates to the base class.
        super.afterBindData(e);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The order of these steps matters. The panel is collapsed first, then the tabs are
        // restyled so only the clicked one looks selected, then the page opens in the container.
        // Last, the key is kept in the page cache under "currentRelatePage".
        if (evt.getSource() instanceof Label) {//点击了关联视图
            Label curClickLabel = (Label) evt.getSource();
            String labelName = curClickLabel.getKey();
            this.hidePartTwoPanel();
            this.setSelectRelatePageLabelStyle(curClickLabel.getKey());
            this.showRelatedPageInContainer(labelName);
            //记录当前关联视图标识
            this.getPageCache().put("currentRelatePage", labelName);
        } else if (evt.getSource() instanceof Vector) {//点击了显示关联视图按钮
            // Arrow vectors are told apart by key: "imgup" collapses the panel and "imgdown"
            // expands it. Any other vector key does nothing.
            Vector clickImg = (Vector) evt.getSource();
            if (clickImg.getKey().equals("imgup")) {//点击了向上箭头，收起
                this.hidePartTwoPanel();
            } else if (clickImg.getKey().equals("imgdown")) {//点击了向下箭头，展开
                this.showPartTwoPanel();
            }
        }
    }

    /**
     * 显示员工关联视图标签栏标签样式
     * @param labelNumber 标签栏标签编码
     */
    private void setSelectRelatePageLabelStyle(String labelNumber) {
        //先把标签栏中所有标签变成非选中的样式
        RelatePageInfo relatePageInfo = null;
        // Every tab except the clicked one is reset to the unselected look, together with its
        // wrapper panel. Each wrapper is keyed page number plus "panel", the same key
        // addAllPageLabelForRelatePanel used. For example, page "abc" has wrapper "abcpanel". A
        // different key would make updateControlMetadata miss the control the client already has.
        LabelAp relateLabelAp = null;
        FlexPanelAp relatePanelAp = null;
        List<RelatePageInfo> pageInfoList = this.queryRelatePageInfoList(RELATEENTITYTYPEID);
        int size = pageInfoList.size();
        for (int i = 0; i < size; i++) {
            relatePageInfo = pageInfoList.get(i);
            if (!labelNumber.equals(relatePageInfo.getPageNumber())) {
                relateLabelAp = this.assembleRelatePageLabelAp(relatePageInfo);
                this.getView().updateControlMetadata(relateLabelAp.getKey(), relateLabelAp.createControl());
                relatePanelAp = this.assembleRelatePanelAp(relatePageInfo.getPageNumber() + "panel");
                relatePanelAp.getItems().add(relateLabelAp);
                this.getView().updateControlMetadata(relatePanelAp.getKey(), relatePanelAp.createControl());
            }
        }
        //把当前点击的元素变成选中的样式
        relatePageInfo = this.queryRelatePageByMainPropName(labelNumber);
        // The selected label uses 16px left padding, and its wrapper adds a 4px left border.
        // Together they give 16 + 4 = 20px, the same as the 20px padding of unselected labels, so
        // the text does not shift when a tab is selected.
        LabelAp selectLabelAp = this.assembleSelectRelatePageLabelAp(relatePageInfo);
        this.getView().updateControlMetadata(selectLabelAp.getKey(), selectLabelAp.createControl());
        FlexPanelAp selectFlexPanelAp = this.assembleSelectRelatePanelAp(relatePageInfo.getPageNumber() + "panel");
        selectFlexPanelAp.getItems().add(selectLabelAp);
        this.getView().updateControlMetadata(selectFlexPanelAp.getKey(), selectFlexPanelAp.createControl());
    }

    /**
     * 显示关联视图
     * @param pageKey 关联视图标识
     */
    private void showRelatedPageInContainer(String pageKey) {
        // The page type chooses how the page is opened, always into "mainpagepanel". Type "1"
        // opens pageKey through a BaseShowParameter. Type "2" opens it as a list in the "hr_list"
        // form. Type "4" opens it as cards in "hbp_cardviewtpl". Type "3" opens it as a plain
        // form. Any other type opens nothing. Types 2, 3 and 4 also pass on the custom parameters
        // of the current form.
        RelatePageInfo relatePageInfo = this.queryRelatePageByMainPropName(pageKey);
        if (relatePageInfo.getPageType().equals("1")) {
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.setFormId(pageKey);
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("mainpagepanel");
            this.getView().showForm(formShowParameter);
        } else if (relatePageInfo.getPageType().equals("2")) {//单据列表(Bill)
            // The list is opened with lookup mode off, and the viewed bill form is pageKey.
            ListShowParameter formShowParameter = new ListShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("mainpagepanel");
            formShowParameter.setFormId("hr_list");
            formShowParameter.setBillFormId(pageKey);
            formShowParameter.setLookUp(false);
            formShowParameter.setCustomParam("type", "list");
            formShowParameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
            this.getView().showForm(formShowParameter);
        } else if (relatePageInfo.getPageType().equals("4")) {//卡片列表
            // Same setup as the bill list, but with the card-view template as the host form.
            ListShowParameter formShowParameter = new ListShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("mainpagepanel");
            formShowParameter.setFormId("hbp_cardviewtpl");
            formShowParameter.setBillFormId(pageKey);
            formShowParameter.setLookUp(false);
            formShowParameter.setCustomParam("type", "list");
            formShowParameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
            this.getView().showForm(formShowParameter);
        } else if (relatePageInfo.getPageType().equals("3")) {
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("mainpagepanel");
            formShowParameter.setFormId(pageKey);
            formShowParameter.setCustomParams(this.getView().getFormShowParameter().getCustomParams());
            this.getView().showForm(formShowParameter);
        }
    }

    /**
     * 初始化员工关联视图区域静态代码布局
     */
    private FlexPanelAp createRelatePageInfoPanelAp(String relateEntityTypeId) {

        /******************************************************员工关联视图信息begin*************************************************/
        //创建员工关联视图标签容器Ap
        FlexPanelAp relatePanelAp = this.assembleRelatePanelAp("relatePageflexpanellistap");

        // Rows come back ordered by "number", so that field sets the left-to-right order of the
        // tabs. With no matching rows the strip is built empty.
        List<RelatePageInfo> pageInfoList = this.queryRelatePageInfoList(RELATEENTITYTYPEID);
        //员工关联视图标签
        this.addAllPageLabelForRelatePanel(relatePanelAp, pageInfoList);
        /******************************************************员工关联视图信息end***************************************************/

        return relatePanelAp;
    }

    /**
     * 把显示的所有标签页签加到关联视图标签容器中
     */
    private void addAllPageLabelForRelatePanel(FlexPanelAp relatePanelAp, List<RelatePageInfo> pageInfoList) {
        // Each page gets its own wrapper panel holding one unselected label, and all wrappers go
        // into the outer strip panel in list order.
        RelatePageInfo pageInfo = null;
        LabelAp lblRelatePageAp = null;
        FlexPanelAp relateLabelPanelAp = null;
        int size = pageInfoList.size();
        for (int i = 0; i < size; i++) {
            pageInfo = pageInfoList.get(i);
            lblRelatePageAp = this.assembleRelatePageLabelAp(pageInfo);
            relateLabelPanelAp = this.assembleRelatePanelAp(pageInfo.getPageNumber() + "panel");
            relateLabelPanelAp.getItems().add(lblRelatePageAp);
            relatePanelAp.getItems().add(relateLabelPanelAp);
        }
    }

    /** 组装关联视图panel容器属性
     * @param relatePanelName 标识展示隐藏的panel名称
     * @return kd.bos.metadata.form.container.FlexPanelAp
     **/
    private FlexPanelAp assembleRelatePanelAp(String relatePanelName) {
        // Shared by the outer strip and every unselected tab wrapper: a wrapping column flex box
        // 34px high with an empty border. Setting the empty border explicitly is what removes a
        // left border left over from an earlier selection.
        FlexPanelAp relatePanelAp = new FlexPanelAp();
        relatePanelAp.setKey(relatePanelName);
        relatePanelAp.setWrap(true);
        relatePanelAp.setDirection("column");
        relatePanelAp.setAlignItems("flex-start");
        relatePanelAp.setJustifyContent("flex-start");
        relatePanelAp.setHeight(new LocaleString("34px"));
        Style style = new Style();
        Border border = new Border();
        style.setBorder(border);
        relatePanelAp.setStyle(style);
        return relatePanelAp;
    }

    /** 组装选中视图panel容器属性
     * @param relatePanelName 标识展示隐藏的panel名称
     * @return kd.bos.metadata.form.container.FlexPanelAp
     **/
    private FlexPanelAp assembleSelectRelatePanelAp(String relatePanelName) {
        // Same layout as assembleRelatePanelAp, but adds a 4px solid left border that marks the
        // selected tab.
        FlexPanelAp relatePanelAp = new FlexPanelAp();
        relatePanelAp.setKey(relatePanelName);
        relatePanelAp.setWrap(true);
        relatePanelAp.setDirection("column");
        relatePanelAp.setAlignItems("flex-start");
        relatePanelAp.setJustifyContent("flex-start");
        relatePanelAp.setHeight(new LocaleString("34px"));
        Style style = new Style();
        Border border = new Border();
        String borderStyle = "4px_solid_#FC8555";
        border.setLeft(borderStyle);
        style.setBorder(border);
        relatePanelAp.setStyle(style);
        return relatePanelAp;
    }

    /**
     * 组装关联视图标签属性
     * @param relatePageInfo 关联视图信息结构体
     * @return kd.bos.metadata.form.control.LabelAp
     **/
    private LabelAp assembleRelatePageLabelAp(RelatePageInfo relatePageInfo) {
        // Unselected look: dark text, 20px left padding, 10px top margin and an empty border.
        LabelAp lblRelatePageAp = this.assembleBaseLabelAp(relatePageInfo);
        lblRelatePageAp.setForeColor("#333333");
        Style style = new Style();
        Border border = new Border();
        style.setBorder(border);
        Padding padding = new Padding();
        padding.setLeft("20px");
        style.setPadding(padding);
        Margin margin = new Margin();
        margin.setTop("10px");
        style.setMargin(margin);
        lblRelatePageAp.setStyle(style);
        return lblRelatePageAp;
    }

    /**
     * 组装选中关联视图标签属性
     * @param relatePageInfo 关联视图信息结构体
     * @return kd.bos.metadata.form.control.LabelAp
     **/
    private LabelAp assembleSelectRelatePageLabelAp(RelatePageInfo relatePageInfo) {
        // Selected look: orange text, 16px left padding and 10px top margin. No border is set
        // here, because the wrapper panel draws it.
        LabelAp lblRelatePageAp = this.assembleBaseLabelAp(relatePageInfo);
        lblRelatePageAp.setForeColor("#FC8555");
        Style style = new Style();
        Padding padding = new Padding();
        padding.setLeft("16px");
        style.setPadding(padding);
        Margin margin = new Margin();
        margin.setTop("10px");
        style.setMargin(margin);
        lblRelatePageAp.setStyle(style);
        return lblRelatePageAp;
    }

    /**
     * 组装关联视图标签基础属性
     *
     * @param relatePageInfo 关联视图信息结构体
     */
    private LabelAp assembleBaseLabelAp(RelatePageInfo relatePageInfo) {
        // Id and key are both the page number, so the key seen in onGetControl and click is the
        // same value used to look the page up again.
        LabelAp lblRelatePageAp = new LabelAp();
        lblRelatePageAp.setId(relatePageInfo.getPageNumber());
        lblRelatePageAp.setKey(relatePageInfo.getPageNumber());
        lblRelatePageAp.setName(new LocaleString(relatePageInfo.getPageName()));
        lblRelatePageAp.setFontSize(14);
        lblRelatePageAp.setClickable(true);
        return lblRelatePageAp;
    }

    /**
     * @Description 设置展示关联页面信息的容器可见
     */
    private void showPartTwoPanel() {
        // The two panels are always switched in opposite ways, so exactly one of the expanded
        // content and the down arrow is visible at a time.
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelparttwo"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpaneldownarrow"});
    }

    /**
     * @Description 设置展示关联页面信息的容器不可见
     */
    private void hidePartTwoPanel() {
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelparttwo"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexpaneldownarrow"});
    }

    /**
     * 根据关联视图属性查询关联视图
     *
     * @param mainPropName 关联视图属性标识
     */
    private RelatePageInfo queryRelatePageByMainPropName(String mainPropName) {
        // Looks up a single settings row whose "pageinfo" equals the given key; if several rows
        // match, the order by "number" decides which one is returned.
        String selectFields = "entitytype.id,pageinfo,name,pagetype,mainpropname";
        QFilter typeFilter = new QFilter("pageinfo", "=", mainPropName);
        QFilter[] filterArray = {typeFilter};
        String order = "number";
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hbss_relatepanelset");
        DynamicObject pageDynObj = baseServiceHelper.queryOne(selectFields, filterArray, order);
        return new RelatePageInfo(pageDynObj.getString("pageinfo"), pageDynObj.getString("name")
                , pageDynObj.getString("pagetype"), pageDynObj.getString("mainpropname"));
    }

    /**
     * 根据指定实体类型ID查询所有关联视图信息
     *
     * @return java.util.List<kd.hr.hbp.business.service.rp.RelatePageInfo>
     */
    private List<RelatePageInfo> queryRelatePageInfoList(String relateEntityTypeId) {
        // Reads all settings rows for the given entity type in "number" order, and builds one
        // RelatePageInfo per row in that order.
        String selectFields = "entitytype.id,pageinfo,name,pagetype,mainPropName";
        QFilter typeFilter = new QFilter("entitytype.id", "=", Long.valueOf(relateEntityTypeId));
        QFilter[] filterArray = {typeFilter};
        String order = "number";
        DynamicObjectCollection pageSetColl = QueryServiceHelper.query("hbss_relatepanelset", selectFields, filterArray, order);
        int size = pageSetColl.size();
        List<RelatePageInfo> pageList = new ArrayList<>(size);
        DynamicObject pageDynObj = null;
        RelatePageInfo relatePageInfo = null;

        for (int i = 0; i < size; i++) {
            pageDynObj = pageSetColl.get(i);
            relatePageInfo = new RelatePageInfo(pageDynObj.getString("pageinfo"), pageDynObj.getString("name")
                    , pageDynObj.getString("pagetype"), pageDynObj.getString("mainPropName"));
            pageList.add(relatePageInfo);
        }

        return pageList;
    }

}

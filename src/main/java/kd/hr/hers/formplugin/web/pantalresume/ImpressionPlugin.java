/*
 * Builds a grid of rounded tag labels inside the panelimpression container on a resume page. The
 * same label tree is produced twice: once as metadata in loadCustomControlMetas and once as
 * runtime controls in beforeBindData. Because the shared controlSeq counter is reset at the start
 * of each build, both passes generate identical control keys. Each build yields five single-label
 * rows followed by ten rows that hold all five texts. Colors and flex alignment are chosen from
 * the row index and, for the multi-label rows, a random draw. After binding, two evaluation images
 * are hidden.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.container.Container;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.util.PantalresumePageSwitchUtil;

public class ImpressionPlugin extends HRDynamicFormBasePlugin {
    private static final String styles = "style";
    private static final String lblName = "lblName";
    private static final String indexs  = "index";
    private static final String foreColor  = "foreColor";
    private static final String backColor  = "backColor";
    private static final String width  = "width";
    /**
     * Running counter appended to every generated panel and label key, so keys stay unique across
     * rows that share an index; createFlexpanelAps resets it to zero.
     */
    private int controlSeq;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("imgphotoone", "imgphototwo", "imgphotothree");
    }

    @Override
    public void loadCustomControlMetas(final LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FlexPanelAp flexPanelAp = createFlexpanelAps();
        Map<String, Object> mapHead = new HashMap<>();
        // Only the items list of the generated parent panel is sent, attached by id to the
        // existing panelimpression control, so the parent panel's own key never becomes a control.
        mapHead.put("id", "panelimpression");
        mapHead.put("items", flexPanelAp.createControl().get("items"));
        e.getItems().add(mapHead);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.setDefaultPage();
        FlexPanelAp dynamicPanel = createFlexpanelAps();
        Container myFldPanel = (Container) this.getView().getControl("panelimpression");
        // The runtime children of the freshly built parent panel are added to the existing
        // container, and createControlIndex then registers them with the view so they can be
        // resolved by key.
        myFldPanel.getItems().addAll(((Container) dynamicPanel.buildRuntimeControl()).getItems());
        this.getView().createControlIndex(myFldPanel.getItems());
    }

    private void setDefaultPage() {
        //切换到默认页面
        PantalresumePageSwitchUtil.showPage("hers_collaborative", "content", this.getView());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setControlHidden();
    }

    private void setControlHidden() {
        //隐藏第二、三个评价图片
        this.getView().setVisible(Boolean.FALSE, new String[]{"imgevaluatetwo"});
        this.getView().setVisible(Boolean.FALSE, new String[]{"imgevaluatethree"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    /**
     * 利用布局创建label
     * @return FlexPanelAp
     * */
    private FlexPanelAp createFlexpanelAps(){
        // Resetting here makes keys deterministic, because every build performs the same sequence
        // of increments; the first row is always flexPanelAp0_0 with label labelap0_1, which
        // matches the metadata keys from loadCustomControlMetas.
        controlSeq = 0;
        FlexPanelAp flexPanelApParent = new FlexPanelAp();
        flexPanelApParent.setKey("flexPanelApParent");
        List<String> lblNameList = new ArrayList<>();
        lblNameList.add(ResManager.loadKDString("他是一个工作认真负责的人", "ImpressionPlugin_0", "hr-hers-formplugin", new Object[0]));
        lblNameList.add(ResManager.loadKDString("王者达人", "ImpressionPlugin_1", "hr-hers-formplugin", new Object[0]));
        lblNameList.add(ResManager.loadKDString("思维逻辑缜密细心", "ImpressionPlugin_2", "hr-hers-formplugin", new Object[0]));
        lblNameList.add(ResManager.loadKDString("大侠", "ImpressionPlugin_3", "hr-hers-formplugin", new Object[0]));
        lblNameList.add(ResManager.loadKDString("优秀导师", "ImpressionPlugin_4", "hr-hers-formplugin", new Object[0]));
        // Rows 0 to 4 each hold one text and use two sequence numbers, one for the panel and one
        // for the label, so row 4 ends with labelap4_9.
        for (int i=0;i < lblNameList.size();i++) {
            FlexPanelAp flexPanelAp = createFlexpanelAp(i,Collections.singletonList(lblNameList.get(i)));
            flexPanelApParent.getItems().add(flexPanelAp);
        }
        // Ten more rows each hold all five texts. Their indexes restart at 0, so only the
        // controlSeq suffix keeps the keys distinct: row 0 here becomes flexPanelAp0_10, with
        // labels labelap0_11 to labelap0_15.
        int size = 10;
        for (int i=0;i<size;i++) {
            FlexPanelAp flexPanelAp = createFlexpanelAp(i,lblNameList);
            flexPanelApParent.getItems().add(flexPanelAp);
        }
        return flexPanelApParent;
    }

    /**
     *
     * 利用flexpanel创建布局,设置每个labelap的Id,Key,name,颜色,padding属性
     * */
    private FlexPanelAp createFlexpanelAp(int index,List<String> lblNameList){
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("flexPanelAp" + index + "_" + (controlSeq++));
        Style style = new Style();
        Padding padding = new Padding();
        padding.setTop("13px");
        padding.setLeft("22px");
        padding.setRight("22px");
        style.setPadding(padding);
        int blNameListSize = lblNameList.size();
        Map<String, Object> lblParamMap = new HashMap<>(16);
        // Each label draws a number below the list size, and a match with its own position selects
        // the index-based color pair. For a one-element list, nextInt(1) is always 0, so the
        // single label always takes the index-based pair; in five-label rows, each label has a
        // one-in-five chance.
        for (int i = 0;i < blNameListSize;i++) {
            Random randomMath = new SecureRandom();
            int random = randomMath.nextInt(blNameListSize);
            LabelAp labelAp = null;
            // The tests run in order, so an index that is both even and a multiple of three, such
            // as 6, takes the first pair; index 3 takes the second pair and index 5 the third.
            if (random == i){
                if (index%2==0){
                    lblParamMap.put(styles,style);
                    lblParamMap.put(lblName,lblNameList.get(i));
                    lblParamMap.put(indexs,index);
                    lblParamMap.put(foreColor,"#388CFF");
                    lblParamMap.put(backColor,"#DDECFD");
                    labelAp = setLabelApInfo(style,lblParamMap);
                }else if (index%3==0){
                    lblParamMap.put(styles,style);
                    lblParamMap.put(lblName,lblNameList.get(i));
                    lblParamMap.put(indexs,index);
                    lblParamMap.put(foreColor,"#2EC6C8");
                    lblParamMap.put(backColor,"#DAF4F4");
                    labelAp = setLabelApInfo(style,lblParamMap);
                }else {
                    lblParamMap.put(styles,style);
                    lblParamMap.put(lblName,lblNameList.get(i));
                    lblParamMap.put(indexs,index);
                    lblParamMap.put(foreColor,"#FC8555");
                    lblParamMap.put(backColor,"#FEE6DC");
                    labelAp = setLabelApInfo(style,lblParamMap);
                }
            }else {
                // Labels that miss the draw get the same pair as the odd-multiple-of-three branch.
                lblParamMap.put(styles,style);
                lblParamMap.put(lblName,lblNameList.get(i));
                lblParamMap.put(indexs,index);
                lblParamMap.put(foreColor,"#2EC6C8");
                lblParamMap.put(backColor,"#DAF4F4");
                labelAp = setLabelApInfo(style,lblParamMap);
            }
            flexPanelAp.getItems().add(labelAp);
        }
        String alignItem = "stretch";
        String justifyContent = "";
        // Alignment uses the same index tests as the colors: index 0 gives space-around, 3 gives
        // space-between, and 1 gives center.
        if(index % 2 == 0){
            justifyContent = "space-around";
        }else if (index % 3 == 0){
            justifyContent = "space-between";
        }else{
            // Only centered rows set a margin, and it is an empty Margin placed on the style
            // object already given to this row's labels.
            Margin margin = new Margin();
            style.setMargin(margin);
            justifyContent = "center";
        }
        // Each row spans the full width and gets its own style, with a 10px top margin and 30px
        // side padding, separate from the label style.
        flexPanelAp.setWidth(new LocaleString("100%"));
        flexPanelAp.setAlignItems(alignItem);
        flexPanelAp.setJustifyContent(justifyContent);
        Style flexPanelApStyle = new Style();
        Margin flexPanelApMargin = new Margin();
        flexPanelApMargin.setTop("10px");
        flexPanelApStyle.setMargin(flexPanelApMargin);
        Padding flexPanelPadding = new Padding();
        flexPanelPadding.setLeft("30px");
        flexPanelPadding.setRight("30px");
        flexPanelApStyle.setPadding(flexPanelPadding);
        flexPanelAp.setStyle(flexPanelApStyle);
        return flexPanelAp;
    }

    private LabelAp setLabelApInfo(Style style,Map<String, Object> lblParamMap) {
        LabelAp labelAp = new LabelAp();
        // Id and key are identical and each label consumes one controlSeq value, so the order in
        // which panels and labels are created determines every key.
        String labelKey = "labelap" + lblParamMap.get(indexs) + "_" + (controlSeq++);
        labelAp.setId(labelKey);
        labelAp.setKey(labelKey);
        labelAp.setName(new LocaleString((String)lblParamMap.get(lblName)));
        labelAp.setWidth(new LocaleString((String)lblParamMap.get(width)));
        labelAp.setHeight(new LocaleString("44px"));
        labelAp.setForeColor((String)lblParamMap.get(foreColor));
        labelAp.setBackColor((String)lblParamMap.get(backColor));
        labelAp.setTextAlign("center");
        labelAp.setRadius("10px");
        // Every label in a row receives this same Style instance, with 13px top and 22px side
        // padding.
        labelAp.setStyle(style);
        return labelAp;
    }

}

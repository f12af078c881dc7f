/*
 * Builds an interview-appraisal form at run time: a row of three clickable interviewer avatars, a
 * pointer line under them, and an evaluation panel with a comment text area. The same metadata
 * builders run in several lifecycle hooks. loadCustomControlMetas and beforeBindData put the
 * generated items under the panelappraiseright and panlecontent containers. getEntityType
 * registers matching textareafieldN and txthiddenN properties so the model can hold their values,
 * and createNewData reuses the builders with a data object to seed those values. onGetControl
 * supplies control objects for the generated keys, and a click on an avatar moves the pointer and
 * rewrites that avatar's text area value.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.TextAreaField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.util.PantalresumePageSwitchUtil;

/**
 * 面试评价
 */
public class InterviewAppraisalPlugin extends HRDynamicFormBasePlugin {

    private final Log logger = LogFactory.getLog(InterviewAppraisalPlugin.class);

    private static final String KEY_IMGPHOTO = "imgphoto";

    private static final String KEY_TEXTAREAFIELD = "textareafield";

    private static final String PANEL_APPRAISE_RIGHT = "panelappraiseright";

    private static final String PANEL_APPRAISE = "panelappraise";

    private static final String PANL_ECONTENT = "panlecontent";

    private static final String KEY_TXT_HIDDEN = "txthidden";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers click handling for three fixed control keys; the generated avatar controls get
        // this plugin as click listener separately, in onGetControl.
        this.addClickListeners(new String[] { "imgphotoone", "imgphototwo", "imgphotothree" });
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // The evaluation panel is built without data only to take its child item metadata;
        // attaching those items under the id of the existing panelappraiseright container lets the
        // client render the generated controls inside it.
        FlexPanelAp flexPanelAp = createFlexpanelAps(null, null, null);
        Map<String, Object> mapHead = new HashMap<>(16);
        mapHead.put("id", PANEL_APPRAISE_RIGHT);

        mapHead.put("items", flexPanelAp.createControl().get("items"));
        e.getItems().add(mapHead);

        // Same pattern for the avatar row, whose items are attached under the panlecontent
        // container.
        FlexPanelAp personImgflexPanelAp = createPersonImg(null, null);
        Map<String, Object> personImgMapHead = new HashMap<>(16);
        personImgMapHead.put("id", PANL_ECONTENT);

        personImgMapHead.put("items", personImgflexPanelAp.createControl().get("items"));
        e.getItems().add(personImgMapHead);

    }

    /**
     * Replaces the form's entity type with a clone that carries the extra dynamic properties, so
     * model calls such as setValue on textareafieldN or txthiddenN find a property. The original
     * is cloned rather than changed in place; if cloning throws CloneNotSupportedException, the
     * error is logged and no new type is set, so the original stays in use.
     */
    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
        try {
            MainEntityType newMainType = (MainEntityType) oldMainType.clone();
            if (null == newMainType) {
                return;
            }
            registDynamicProps(newMainType);

            e.setNewEntityType(newMainType);
        } catch (CloneNotSupportedException exp) {
            logger.error("kd.hr.hers.formplugin.web.pantalresume.InterviewAppraisalPlugin error:"
                + exp.getMessage());
        }
    }

    private void registDynamicProps(MainEntityType newMainType) {

        // Registers 14 pairs, textareafield0 to textareafield13 and txthidden0 to txthidden13. The
        // builders below use only textareafield0 and txthidden0 to txthidden2, and a click writes
        // textareafield0 to textareafield2, all inside this range.
        for (int i = 0; i < 14; i++) {
            String textAreaHidden = KEY_TEXTAREAFIELD + i;
            TextAreaProp textAreaProp = new TextAreaProp();
            textAreaProp.setName(textAreaHidden);
            newMainType.registerSimpleProperty(textAreaProp);

            String txtHidden = KEY_TXT_HIDDEN + i;
            TextProp textProp = new TextProp();
            textProp.setName(txtHidden);
            newMainType.registerSimpleProperty(textProp);
        }
    }

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);
        // Both builders write into this one data object and each calls setDataEntity with it. The
        // new data therefore holds the seeded comment in textareafield0 and the values 860, 861
        // and 862 in txthidden0 to txthidden2.
        MainEntityType mainEntityType = this.getModel().getDataEntityType();
        DynamicObject dataEntity = new DynamicObject(mainEntityType);
        createFlexpanelAps(e, dataEntity, null);

        createPersonImg(e, dataEntity);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // 动态评价面板
        FlexPanelAp dynamicPanel = createFlexpanelAps(null, null, null);
        // The panel built above only supplies runtime controls. Its items are appended to the live
        // panelappraiseright container, and createControlIndex registers them so that later
        // getControl calls can find the new keys.
        Container myFldPanel = (Container) this.getView().getControl(PANEL_APPRAISE_RIGHT);
        myFldPanel.getItems().addAll(((Container) dynamicPanel.buildRuntimeControl()).getItems());
        getView().createControlIndex(myFldPanel.getItems());

        // 默认页面
        setDefaultPage();

        // 评价导线面板
        FlexPanelAp lblEvaluate = createLblEvaluate("13px");
        // 13px places the pointer under the first avatar; it is the same value
        // createAppraiseFlexAp computes for index 0 (56 * 0 + 13).
        this.getView().updateControlMetadata("panelappraise", lblEvaluate.createControl());

        // 人员头像
        FlexPanelAp personInfoPanel = createPersonImg(null, null);
        // The avatar row follows the same runtime pattern under panlecontent; the
        // updateControlMetadata call that follows also sends this panel's metadata to the client.
        Container personPanel = (Container) this.getView().getControl(PANL_ECONTENT);
        personPanel.getItems().addAll(((Container) personInfoPanel.buildRuntimeControl()).getItems());
        getView().createControlIndex(personPanel.getItems());

        this.getView().updateControlMetadata("panlecontent", personInfoPanel.createControl());
    }

    /**
     * Supplies control objects for dynamically generated keys, so that their clicks reach click.
     * Matching is by substring, so any key containing imgphoto, lbltime or lblappriase qualifies.
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        String key = e.getKey();

        if (key.contains(KEY_IMGPHOTO)) {
            Image image = new Image();
            image.setKey(key);
            image.setView(getView());
            image.addClickListener(this);
            e.setControl(image);

            // setControlInfo runs after the Image was set and replaces it, so the control finally
            // returned for an imgphoto key is a clickable Label.
            setControlInfo(e, key);
        }

        if (key.contains("lbltime") || key.contains("lblappriase")) {
            setControlInfo(e, key);
        }
    }

    /**
     * 以可点击的标签控件响应动态控件
     */
    private void setControlInfo(OnGetControlArgs e, String key) {
        Label label = new Label();
        label.setKey(key);
        label.setView(getView());
        label.addClickListener(this);
        e.setControl(label);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setControlHidden();
    }

    private void setControlHidden() {
        this.getView().setVisible(Boolean.FALSE, new String[] {"imgevaluatetwo"});
        this.getView().setVisible(Boolean.FALSE, new String[] {"imgevaluatethree"});
    }

    private void setDefaultPage() {
        // The hers_collaborative page is loaded into the content panel through the shared
        // page-switch helper as the default view.
        PantalresumePageSwitchUtil.showPage("hers_collaborative", "content", this.getView());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Clicks from the fixed keys and from generated controls both arrive here;
        // createAppraiseFlexAp filters them by key.
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        // 人员评价点击
        createAppraiseFlexAp(key);
    }

    /**
     * 人员点击 生成评价导线面板
     */
    private void createAppraiseFlexAp(String key) {
        // The key must have the form imgphoto_N with a numeric N. The text after the first
        // underscore is taken as the avatar index, and a key with no underscore or a non-numeric
        // suffix throws.
        if (key.contains(KEY_IMGPHOTO)) {
            String imgPhotoIndex = key.split("_")[1];
            // Avatars are 46px wide with a 10px right margin, so each step is 56px, and (46 - 20)
            // / 2 = 13 centres the 20px pointer under its avatar. For imgphoto_2 this gives 56 * 2
            // + 13 = 125px; the integer sum is computed before "px" is appended.
            String paddingLeft = 56 * Integer.parseInt(imgPhotoIndex) + 13 + "px";
            FlexPanelAp lblEvaluate = createLblEvaluate(paddingLeft);
            // Rebuilding panelappraise with the new left margin and sending its metadata moves the
            // pointer under the clicked avatar.
            this.getView().updateControlMetadata(PANEL_APPRAISE, lblEvaluate.createControl());

            // Writes a fixed text into the clicked avatar's text area property, for example
            // textareafield2 for imgphoto_2; that property exists because getEntityType registered
            // it.
            this.getModel().setValue(KEY_TEXTAREAFIELD + imgPhotoIndex, "werwerw");
        }
    }

    /**
     * 人员头像
     */
    private FlexPanelAp createPersonImg(BizDataEventArgs e, DynamicObject dataEntity) {
        // Returns a row container in which each of three people gets a column panel with avatar
        // image and name label, followed by that person's hidden text field, so the row's items
        // alternate panel, hidden field. It is called without data for metadata, and with an event
        // and data object from createNewData to also seed txthiddenN.
        FlexPanelAp flexPanelApParent = new FlexPanelAp();
        flexPanelApParent.setKey("flexpanelapparent");// 父容器
        flexPanelApParent.setName(new LocaleString(ResManager.loadKDString("父容器", "InterviewAppraisalPlugin_0", "hr-hers-formplugin", new Object[0])));
        flexPanelApParent.setDirection("row");
        for (int i = 0; i < 3; i++) {
            FlexPanelAp panelPersonImg = new FlexPanelAp();
            panelPersonImg.setKey("panelpersonimg_" + i);// 人员头像
            panelPersonImg.setName(new LocaleString(ResManager.loadKDString("人员头像", "InterviewAppraisalPlugin_1", "hr-hers-formplugin", new Object[0])));
            panelPersonImg.setAlignItems("center");
            panelPersonImg.setDirection("column");
            Style panelPersonStyle = new Style();
            Margin panelPersonMargin = new Margin();
            panelPersonMargin.setRight("10px");
            panelPersonStyle.setMargin(panelPersonMargin);
            panelPersonImg.setStyle(panelPersonStyle);

            ImageAp imageAp = new ImageAp();
            // createAppraiseFlexAp splits on the underscore in this imgphoto_N key to get the
            // index; setClickable lets the avatar raise click events.
            imageAp.setKey(KEY_IMGPHOTO + "_" + i);
            imageAp.setRadius("30px");
            imageAp.setWidth(new LocaleString("46px"));
            imageAp.setHeight(new LocaleString("46px"));
            imageAp.setClickable(true);
            Style imgStyle = new Style();
            Margin imgMargin = new Margin();
            imgMargin.setBottom("12px");
            imgStyle.setMargin(imgMargin);
            imageAp.setStyle(imgStyle);

            LabelAp personNameLabelAp = new LabelAp();
            personNameLabelAp.setKey("lblpersonname_" + i);
            // Chooses the image and name per index; the loop produces only 0 to 2, each of which
            // has a case.
            switch (i) {
                case 0:
                    imageAp.setImageKey("/private/hr_woman5.png");
                    personNameLabelAp.setName(new LocaleString(ResManager.loadKDString("陈静", "InterviewAppraisalPlugin_2", "hr-hers-formplugin", new Object[0])));
                    break;
                case 1:
                    imageAp.setImageKey("/private/hr_woman6.png");
                    personNameLabelAp.setName(new LocaleString(ResManager.loadKDString("刘洋", "InterviewAppraisalPlugin_3", "hr-hers-formplugin", new Object[0])));
                    break;
                case 2:
                    imageAp.setImageKey("/private/hr_woman7.png");
                    personNameLabelAp.setName(new LocaleString(ResManager.loadKDString("周婷", "InterviewAppraisalPlugin_4", "hr-hers-formplugin", new Object[0])));
                    break;
                 default:
                    break;
            }

            // 增加一个隐藏控件
            FieldAp hiddenFieldAp = createHiddenFieldAp(i);

            // 生成的顺序
            panelPersonImg.getItems().add(imageAp);
            panelPersonImg.getItems().add(personNameLabelAp);


            // 将人员面板加进去
            flexPanelApParent.getItems().add(panelPersonImg);
            flexPanelApParent.getItems().add(hiddenFieldAp);


            if (null != e && null != dataEntity) {
                // Seeds txthiddenN with 860 + N, giving 860, 861 and 862. setDataEntity is called
                // on every pass with the same object, so the last call carries all three values.
                dataEntity.set(KEY_TXT_HIDDEN + i, 860 + i);
                e.setDataEntity(dataEntity);
            }
        }

        return flexPanelApParent;
    }

    /**
     * 隐藏文本控件
     */
    private FieldAp createHiddenFieldAp(Integer index) {
        // Id and key both equal txthiddenN, so the field binds to the property registered in
        // registDynamicProps; it is hidden from view while update events stay enabled.
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(KEY_TXT_HIDDEN + index);
        fieldAp.setKey(KEY_TXT_HIDDEN + index);
        fieldAp.setFireUpdEvt(true);
        TextField txtComment = new TextField();
        txtComment.setId(KEY_TXT_HIDDEN + index);
        txtComment.setKey(KEY_TXT_HIDDEN + index);
        fieldAp.setField(txtComment);
        fieldAp.setHidden(true);
        return fieldAp;
    }

    /**
     * 创建动态面板
     */
    private FlexPanelAp createFlexpanelAps(BizDataEventArgs e, DynamicObject dataEntity, String imgPhotoIndex) {
        // Builds the evaluation container. Since size is 1, only one panel with index 0 is
        // produced and, when data is passed, only textareafield0 is seeded.
        FlexPanelAp flexPanelApParent = new FlexPanelAp();
        flexPanelApParent.setKey("flexPanelApParent");// 父容器
        flexPanelApParent.setName(new LocaleString(ResManager.loadKDString("父容器", "InterviewAppraisalPlugin_0", "hr-hers-formplugin", new Object[0])));

        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("30px");
        style.setMargin(margin);
        flexPanelApParent.setStyle(style);

        List<String> lblNameList = new ArrayList<>();
        lblNameList.add(ResManager.loadKDString("他是个人", "InterviewAppraisalPlugin_5", "hr-hers-formplugin", new Object[0]));
        lblNameList.add(ResManager.loadKDString("欢乐的很", "InterviewAppraisalPlugin_6", "hr-hers-formplugin", new Object[0]));

        int size = 1;
        for (int i = 0; i < size; i++) {
            FlexPanelAp flexPanelAp = createFlexpanelAp(i, lblNameList);
            flexPanelApParent.getItems().add(flexPanelAp);
            if (null != e && null != dataEntity) {
                // Seeds the comment text into the model property that matches the panel's text
                // area, then hands the data object to the event.
                dataEntity.set(KEY_TEXTAREAFIELD + i, ResManager.loadKDString(
                    "候选人工作态度认真，可以按时完成任务，创新能力强，这是一个评价。", "InterviewAppraisalPlugin_7", "hr-hers-formplugin", new Object[0]));

                e.setDataEntity(dataEntity);
            }
        }
        return flexPanelApParent;
    }

    /**
     * 创建面板
     */
    private FlexPanelAp createFlexpanelAp(int index, List<String> talkNames) {
        // Builds panel flexpanelapN: a full-width time row (lbltimeN, vertical bar lblverticalN,
        // lblappriaseN) above a grey content panel holding text area textareafieldN. The lbltime
        // and lblappriase keys are the ones onGetControl turns into clickable labels.
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("flexpanelap" + index);// 内容面板
        flexPanelAp.setName(new LocaleString(ResManager.loadKDString("内容面板", "InterviewAppraisalPlugin_8", "hr-hers-formplugin", new Object[0])));

        FlexPanelAp timeflexPanelAp = new FlexPanelAp();// 时间Flexpanelap
        // 时间面板的key按序号生成
        timeflexPanelAp.setKey("timeflexpanelap" + index);
        timeflexPanelAp.setWidth(new LocaleString("100%"));
        Style timeflexPanelStyle = new Style();
        Margin timeflexPanelMargin = new Margin();
        timeflexPanelMargin.setBottom("12px");
        timeflexPanelStyle.setMargin(timeflexPanelMargin);
        timeflexPanelAp.setStyle(timeflexPanelStyle);

        LabelAp lblTiem = new LabelAp();
        lblTiem.setKey("lbltime" + index);
        lblTiem.setName(new LocaleString("2017.1.1 - 2017.12.30"));

        LabelAp lblVertical = new LabelAp();
        lblVertical.setKey("lblvertical" + index);// 竖线
        lblVertical.setName(new LocaleString("|"));
        Margin lblVerticalMargin = new Margin();
        lblVerticalMargin.setLeft("12px");
        lblVerticalMargin.setRight("12px");
        Style lblVerticalStyle = new Style();
        lblVerticalStyle.setMargin(lblVerticalMargin);
        lblVertical.setStyle(lblVerticalStyle);

        LabelAp lblAppraies = new LabelAp();
        lblAppraies.setKey("lblappriase" + index);// 评价类型
        // Indexes 0 and 1 get an appraisal-type caption; any other index leaves the label's name
        // unset.
        switch (index) {
            case 0:
                lblAppraies.setName(new LocaleString(ResManager.loadKDString("转正评价", "InterviewAppraisalPlugin_9", "hr-hers-formplugin", new Object[0])));
                break;
            case 1:
                lblAppraies.setName(new LocaleString(ResManager.loadKDString("面试评价", "InterviewAppraisalPlugin_10", "hr-hers-formplugin", new Object[0])));
                break;
             default:
                break;
        }

        timeflexPanelAp.getItems().add(lblTiem);
        timeflexPanelAp.getItems().add(lblVertical);
        timeflexPanelAp.getItems().add(lblAppraies);

        FlexPanelAp contentFlexPanelAp = new FlexPanelAp();
        contentFlexPanelAp.setKey("contentflexpanelap" + index);// 评语内容面板
        contentFlexPanelAp.setWidth(new LocaleString("100%"));
        contentFlexPanelAp.setBackColor("#F5F6F8");
        contentFlexPanelAp.setForeColor("#333333");
        contentFlexPanelAp.setAlignItems("center");
        contentFlexPanelAp.setJustifyContent("center");
        Style contentFlexPanelStyle = new Style();
        Padding contentFlexPanelPadding = new Padding();
        contentFlexPanelPadding.setTop("10px");
        contentFlexPanelPadding.setBottom("12px");
        contentFlexPanelPadding.setLeft("12px");
        contentFlexPanelPadding.setRight("12px");
        contentFlexPanelStyle.setPadding(contentFlexPanelPadding);
        contentFlexPanelAp.setStyle(contentFlexPanelStyle);

        FieldAp textAreaField = createTextFieldAp(index);
        contentFlexPanelAp.getItems().add(textAreaField);

        flexPanelAp.setWidth(new LocaleString("100%"));
        Style flexPanelApStyle = new Style();
        Margin flexPanelApMargin = new Margin();
        flexPanelApMargin.setTop("10px");
        flexPanelApStyle.setMargin(flexPanelApMargin);
        flexPanelAp.setStyle(flexPanelApStyle);
        flexPanelAp.getItems().add(timeflexPanelAp);
        flexPanelAp.getItems().add(contentFlexPanelAp);

        return flexPanelAp;
    }

    /**
     * 创建评价导线面板
     */
    private FlexPanelAp createLblEvaluate(String paddingLeft) {
        // Builds panelappraise: a small triangle image above a full-width label whose only styling
        // is a 1px top border, together forming a pointer line. paddingLeft becomes the triangle's
        // left margin, which is how the pointer is positioned.
        FlexPanelAp panelAppraise = new FlexPanelAp();
        panelAppraise.setDirection("column");
        panelAppraise.setKey(PANEL_APPRAISE);
        panelAppraise.setName(new LocaleString(ResManager.loadKDString("评语导线面板", "InterviewAppraisalPlugin_11", "hr-hers-formplugin", new Object[0])));
        panelAppraise.setWidth(new LocaleString("100%"));
        Style panelAppraiseStyle = new Style();
        Margin panelAppraiseMargin = new Margin();
        panelAppraiseMargin.setTop("8px");
        panelAppraiseMargin.setRight("30px");
        panelAppraiseMargin.setBottom("12px");
        panelAppraiseStyle.setMargin(panelAppraiseMargin);
        panelAppraise.setStyle(panelAppraiseStyle);

        ImageAp image = new ImageAp();
        image.setKey("triangular");
        image.setImageKey("/icons/pc/other/triangular.png"); // 三角指示图片
        Style imageStyle = new Style();
        Margin imageMargin = new Margin();
        imageMargin.setLeft(paddingLeft);
        // The -1px bottom margin and z-index 1 let the triangle overlap the label's top border, so
        // the two join into one line.
        imageMargin.setBottom("-1px");
        imageStyle.setMargin(imageMargin);
        image.setStyle(imageStyle);
        image.setWidth(new LocaleString("20px"));
        image.setHeight(new LocaleString("10px"));
        image.setZIndex(1);

        LabelAp labelAp = new LabelAp();
        labelAp.setKey("lblevaluate");
        Style labelApStyle = new Style();
        Border labelBorder = new Border();
        String borderTop = "1px_solid_#cccccc";
        labelBorder.setTop(borderTop);
        labelApStyle.setBorder(labelBorder);
        labelAp.setStyle(labelApStyle);
        labelAp.setWidth(new LocaleString("100%"));

        panelAppraise.getItems().add(image);
        panelAppraise.getItems().add(labelAp);

        return panelAppraise;

    }

    /**
     * 多行文本
     */
    private FieldAp createTextFieldAp(Integer index) {
        // Id and key equal textareafieldN, the name registered in registDynamicProps, so the text
        // area binds to that property. The caption is the localized label followed by the index,
        // for example ending in 0 for index 0.
        FieldAp fieldAp = new FieldAp();
        fieldAp.setId(KEY_TEXTAREAFIELD + index);
        fieldAp.setKey(KEY_TEXTAREAFIELD + index);
        fieldAp.setName(new LocaleString(ResManager.loadKDString("面试官评语", "InterviewAppraisalPlugin_12", "hr-hers-formplugin", new Object[0]) + index));
        fieldAp.setFireUpdEvt(true);
        fieldAp.setFieldStyle(1);
        fieldAp.setWidth(new LocaleString("95%"));
        TextAreaField textAreaField = new TextAreaField();
        textAreaField.setId(KEY_TEXTAREAFIELD + index);
        textAreaField.setKey(KEY_TEXTAREAFIELD + index);
        fieldAp.setField(textAreaField);
        return fieldAp;
    }
}

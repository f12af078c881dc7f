/*
 * Builds, when the form loads, a vertical timeline of one person's onboarding and departure
 * records out of layout metadata generated at run time. loadCustomControlMetas reads the person id
 * from the show parameter. getApplyFileData then queries both record sets, and
 * createApplyFilePanel pairs each onboarding record with at most one departure record. Each pair
 * becomes a top row (dot, connecting lines and dates) and a middle row (vertical line plus a grey
 * card), built from small label and flex-panel factory methods. Each generated control key is a
 * base name followed by the record index, which keeps keys distinct across repeated rows.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * Form plugin that only contributes custom control metadata; it keeps no per-instance state, so
 * every method works purely on its arguments and the queried records.
 */
public class DepApplyFileRpViewPlugin extends HRDynamicFormBasePlugin {

    /**
     * Entity numbers handed to HRBaseServiceHelper; onboarding records come from the first entity
     * and departure records from the second, both filtered by the same person field.
     */
    private static final String PAGE_ENTRYNUMBER = "hers_peronbrdfile";
    private static final String PAGE_DIMISSIONNUMBER = "hers_perquitfile";
    /**
     * Map keys that carry the two query results from getApplyFileData into createApplyFilePanel;
     * both methods read and write through these constants, so they must stay in step.
     */
    private static final String ENTRY_DATA = "entrydata";
    private static final String DIMISSION_DATA = "dimissiondata";
    /**
     * Colour of the visible left border of the triangle built in customTriangleLbl; the other two
     * borders use the card background colour so only this side shows.
     */
    private static final String TRIANGLE_COLOR = "#55A0F5";
    /**
     * Card heights for entry-only cards and for cards that also hold departure data;
     * customTimeLinePanelAp reads the number in front of "px" and adds 8, so these values must
     * keep the "<integer>px" form or parsing fails.
     */
    private static final String ENTRYBORDERHEIGHT = "110px";
    private static final String ENTRYDIMISSIONHEIGHT = "270px";
    /* 获取入职信息字段*/
    private static final String ENTRY_FIELD = "entrydate,hirenumber,recruitsource," +
            "exempername,company,adminorg,job,entrytype,conversiondate,conversionnumber";

    /* 获取离职信息字段*/
    private static final String DIMISSION_FIELD = "dimissionnumber," +
            "iscoretalent,adminorg,job,filingdate,lastattenddate,handoverperson,dimissionreason";


    /**
     * Each map added to e.getItems() carries the id of a container on the form and the "items"
     * produced by createControl() on a generated panel, so the generated children are placed
     * inside that container rather than adding a new top-level control.
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);

        //拿到人员id
        FormShowParameter source = (FormShowParameter) e.getSource();
        // The person id arrives as the custom parameter "currentObjectPKId" and is used unchanged
        // as the value of the person filter in both queries.
        String personId = (String) source.getCustomParam("currentObjectPKId");

        //拿到人员的申请单据FlexPanelAp容器
        FlexPanelAp applyParentPanel = createApplyFilePanel(getApplyFileData(personId));
        createNoDataPanel();
        Map<String, Object> paramsMap = new HashMap<>();
        // A null panel means the person has no onboarding records, so the timeline is replaced by
        // the no-data placeholder in a different container.
        if (applyParentPanel != null){
            paramsMap.put("id","parentpanelap");
            // Only the child list of the generated wrapper is passed on, so the wrapper key
            // "parentpanelap1" never appears on the page; its top and middle rows become direct
            // children of "parentpanelap".
            paramsMap.put("items",applyParentPanel.createControl().get("items"));
            e.getItems().add(paramsMap);
        }else {
            // Fallback path: the placeholder's children go into the "applypanelap" container
            // instead of the timeline container.
            applyParentPanel = createNoDataPanel();
            paramsMap.put("id","applypanelap");
            paramsMap.put("items",applyParentPanel.createControl().get("items"));
            e.getItems().add(paramsMap);
        }
    }

    /**
     * Builds a centred placeholder: a column holding a 220px image and a grey 16px caption.
     * Callers take only the outer panel's items, so the "nodatapanel" column is what is actually
     * shown.
     */
    private FlexPanelAp createNoDataPanel() {

        //暂无数据的父级容器：居中对齐
        FlexPanelAp parentPanelAp = new FlexPanelAp();
        parentPanelAp.setKey("applypanelap");
        parentPanelAp.setJustifyContent("center");
        parentPanelAp.setAlignItems("center");
        parentPanelAp.setWrap(false);

        //定义暂无数据的容器
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("nodatapanel");
        flexPanelAp.setDirection("column");
        flexPanelAp.setJustifyContent("center");
        flexPanelAp.setAlignItems("center");
        flexPanelAp.setAlignSelf("stretch");
        flexPanelAp.setWrap(false);

        // 定义暂无数据的icon
        ImageAp imageAp = new ImageAp();
        imageAp.setKey("imageap");
        imageAp.setImageKey("/public/img/e7b3e1d2.no_data_rows.png");
        imageAp.setHeight(new LocaleString("220px"));
        imageAp.setWidth(new LocaleString("220px"));

        //定义文本label容器
        FlexPanelAp showCharacterPanel = new FlexPanelAp();
        showCharacterPanel.setKey("showcharactorap");
        showCharacterPanel.setJustifyContent("center");
        showCharacterPanel.setGrow(1);
        showCharacterPanel.setShrink(0);
        showCharacterPanel.setAlignSelf("stretch");
        showCharacterPanel.setWidth(new LocaleString("220px"));
        showCharacterPanel.setWrap(false);

        // 定义暂无数据文本
        LabelAp textLbl = new LabelAp();
        textLbl.setKey("textlblap");
        // Caption text is loaded through ResManager under this resource key, so the displayed
        // string follows the user's language.
        textLbl.setName(new LocaleString(ResManager.loadKDString("暂无相关数据", "DepApplyFileRpViewPlugin_0", "hr-hers-formplugin", new Object[0])));
        textLbl.setFontSize(16);
        textLbl.setForeColor("#666");
        textLbl.setTextAlign("center");

        flexPanelAp.getItems().add(imageAp);
        flexPanelAp.getItems().add(textLbl);

        parentPanelAp.getItems().add(flexPanelAp);

        return parentPanelAp;
    }

    /**
     * 获取员工申请入/离职信息单据的相关数据信息
     * @param personId 人员id
     * @return 员工申请入/离职信息单据的相关数据
     */
    public Map<String,DynamicObject[]> getApplyFileData(String personId){
        //封装动态实体对象
        HRBaseServiceHelper entryHelper = new HRBaseServiceHelper(PAGE_ENTRYNUMBER);
        // Two helpers are needed because onboarding and departure records live in separate
        // entities, each queried with its own field list.
        HRBaseServiceHelper dimissionHelper = new HRBaseServiceHelper(PAGE_DIMISSIONNUMBER);

        //对入/离职信息单据都增加一个person过滤范围
        QFilter personFilter = new QFilter("person", "=", personId);

        //获取入职员工信息
        DynamicObject[] entryData = entryHelper.query(ENTRY_FIELD, new QFilter[]{personFilter}, "entrydate desc");
        //获取离职员工信息
        DynamicObject[] dimissionData = dimissionHelper.query(DIMISSION_FIELD, new QFilter[]{personFilter}, "entrydate desc");

        //将两者数据封装到一个Map中
        Map<String, DynamicObject[]> applyData = new HashMap<>();
        // Both queries ask for ordering by entrydate descending, so index 0 holds the most recent
        // record; the index-based pairing in createApplyFilePanel depends on this order. Empty
        // results are stored as they come back.
        applyData.put(ENTRY_DATA,entryData);
        applyData.put(DIMISSION_DATA,dimissionData);

        return applyData;
    }

    /**
     * 创建容器基本组装
     * @param applyFileData 提供已经封装好的入职和离职信息数据
     * @return applyParentPanel 封装好的整体容器
     */
    private FlexPanelAp createApplyFilePanel(Map<String,DynamicObject[]> applyFileData) {

        // Wrapper whose items (alternating top and middle rows) are later moved into the
        // "parentpanelap" container by loadCustomControlMetas.
        FlexPanelAp parentPanelAp = new FlexPanelAp();
        parentPanelAp.setKey("parentpanelap1");

        //将入职和离职信息数据分别拆出
        DynamicObject[] entryData = applyFileData.get(ENTRY_DATA);
        DynamicObject[] dimissionData = applyFileData.get(DIMISSION_DATA);

        //当入职信息为0，直接返回null
        if (entryData.length == 0){
            // No onboarding record means nothing can be drawn, even when departure records exist;
            // the caller treats null as the no-data case.
            return null;
        }

        // Every pass adds exactly two rows for one onboarding record, and the loop index as a
        // string becomes the apKey suffix that keeps keys such as "middlepanelap0" and
        // "middlepanelap1" apart.
        for (int i = 0; i < entryData.length; i++) {
            FlexPanelAp topPanelAp;
            FlexPanelAp middlePanelAp;
            //无离职信息，或当前记录之后的入职记录数等于离职记录数时，只展示入职信息
            if (dimissionData.length == 0 || entryData.length - i - 1 == dimissionData.length){
                // Entry-only branch. With 3 onboarding and 2 departure records, i = 0 gives 3 - 0
                // - 1 = 2, which equals 2, so the newest onboarding record, with no later
                // departure, is drawn alone with the short card.
                topPanelAp = createTimePanelAp(entryData[i],String.valueOf(i));
                middlePanelAp = createMiddlePanelAp(entryData[i],String.valueOf(i));
            }else if (dimissionData.length == entryData.length){
                //入职记录和离职记录长度相同，说明都各自有对应关系
                topPanelAp = createTimePanelAp(entryData[i],dimissionData[i],String.valueOf(i));
                // Equal counts pair records by index: onboarding record i is drawn with departure
                // record i.
                middlePanelAp = createMiddlePanelAp(entryData[i],dimissionData[i],String.valueOf(i));
            }else {
                //入职记录比离职记录多时，离职记录与入职记录错开一位对应
                topPanelAp = createTimePanelAp(entryData[i],dimissionData[i - 1],String.valueOf(i));
                // Otherwise the departure index trails by one. Continuing the 3 and 2 example, i =
                // 1 gives 1, not 2, so onboarding record 1 pairs with departure record 0, and i =
                // 2 pairs onboarding record 2 with departure record 1.
                middlePanelAp = createMiddlePanelAp(entryData[i],dimissionData[i - 1],String.valueOf(i));
            }
            // Top row goes in before middle row so each date header sits directly above its card.
            parentPanelAp.getItems().add(topPanelAp);
            parentPanelAp.getItems().add(middlePanelAp);
        }

        return parentPanelAp;
    }

    /**
     * 创建中档时间轴Panel，针对有对应离职信息的情况
     * @param entryData 入职信息
     * @param dimissionData 离职信息
     * @param apKey Panel的key值
     * @return Panel 传递给右边数据的FlexPanel
     */
    private FlexPanelAp createMiddlePanelAp(DynamicObject entryData, DynamicObject dimissionData,String apKey) {
        //单条入/离职数据组建完成的容器
        FlexPanelAp middlePanelAp = new FlexPanelAp();
        // The index suffix keeps this key distinct from the same row of other records.
        middlePanelAp.setKey("middlepanelap" + apKey);

        //左边时间轴容器
        FlexPanelAp leftPanelAp = customTimeLinePanelAp(apKey,ENTRYDIMISSIONHEIGHT);
        //右边实际数据容器
        FlexPanelAp rightPanelAp = customMainContentPanelAp(entryData,dimissionData,apKey,ENTRYDIMISSIONHEIGHT);

        // Line first, card second, so the vertical line runs along the card's left side; both
        // heights come from ENTRYDIMISSIONHEIGHT, giving a 278px line beside a 270px card.
        middlePanelAp.getItems().add(leftPanelAp);
        middlePanelAp.getItems().add(rightPanelAp);

        return middlePanelAp;
    }

    /**
     * 构建入职和离职对应的数据信息
     * @param entryData 入职信息数据
     * @param dimissionData 离职信息数据
     * @param apKey 构建控件key的拼接字符串
     * @param contentHeight 容器高度
     * @return 入职和离职数据容器
     */
    private FlexPanelAp customMainContentPanelAp(DynamicObject entryData, DynamicObject dimissionData, String apKey, String contentHeight) {
        // Card for a record that has both onboarding and departure data; the caller passes
        // ENTRYDIMISSIONHEIGHT as its height.
        FlexPanelAp mainContentPanelAp = new FlexPanelAp();
        mainContentPanelAp.setKey("maincontentpanelap" + apKey);
        mainContentPanelAp.setWrap(false);

        // 设置容器样式
        setMainContentBorderStyle(mainContentPanelAp, contentHeight);

        FlexPanelAp entryPanelAp = createEntryPanelAp(entryData, apKey);

        LabelAp partingLineLbl = customPartingLineLbl("partinglinelbl", apKey);

        FlexPanelAp dimissionPanelAp = createDimissionPanelAp(dimissionData, apKey);

        // Display order follows the item list, not creation order: the departure block is shown
        // above the divider and the onboarding block below it, even though the onboarding block is
        // built first.
        mainContentPanelAp.getItems().add(dimissionPanelAp);
        mainContentPanelAp.getItems().add(partingLineLbl);
        mainContentPanelAp.getItems().add(entryPanelAp);

        return mainContentPanelAp;
    }

    /* 构建离职信息 */
    private FlexPanelAp createDimissionPanelAp(DynamicObject dimissionData, String apKey) {
        // Departure block: a column of five rows spread across a fixed height.
        FlexPanelAp dimissionPanelAp = new FlexPanelAp();
        dimissionPanelAp.setKey("dimissionpanelap" + apKey);

        //离职信息布局为column；
        dimissionPanelAp.setDirection("column");
        dimissionPanelAp.setAlignItems("stretch");
        dimissionPanelAp.setJustifyContent("space-between");
        dimissionPanelAp.setWrap(false);
        dimissionPanelAp.setShrink(0);
        dimissionPanelAp.setGrow(1);
        // With space-between, the five rows are spread evenly over this fixed 140px rather than
        // packed at the top.
        dimissionPanelAp.setHeight(new LocaleString("140px"));

        //创建离职子容器
        FlexPanelAp dimissionFirstPanelAp = new FlexPanelAp();
        FlexPanelAp dimissionSecondPanelAp = new FlexPanelAp();
        FlexPanelAp dimissionThirdPanelAp = new FlexPanelAp();
        FlexPanelAp dimissionFourthPanelAp = new FlexPanelAp();
        FlexPanelAp dimissionFifthPanelAp = new FlexPanelAp();

        // Row keys get the record index so that several departure blocks can coexist on one page.
        dimissionFirstPanelAp.setKey("dimissionfirstpanelap" + apKey);
        dimissionSecondPanelAp.setKey("dimissionsecondpanelap" + apKey);
        dimissionThirdPanelAp.setKey("dimissionthirdpanelap" + apKey);
        dimissionFourthPanelAp.setKey("dimissionfourthpanelap" + apKey);
        dimissionFifthPanelAp.setKey("dimissionfifthpanelap" + apKey);

        //创建第一个子容器的外边距
        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("5px");
        style.setMargin(margin);

        // Only the first row gets the 5px bottom margin, separating the heading row from the
        // detail rows.
        dimissionFirstPanelAp.setStyle(style);
        dimissionFirstPanelAp.setAlignItems("center");
        dimissionSecondPanelAp.setAlignItems("center");
        dimissionThirdPanelAp.setAlignItems("center");
        dimissionFourthPanelAp.setAlignItems("center");
        dimissionFifthPanelAp.setAlignItems("center");

        dimissionFirstPanelAp.setGrow(0);
        dimissionSecondPanelAp.setGrow(0);
        dimissionThirdPanelAp.setGrow(0);
        dimissionFourthPanelAp.setGrow(0);
        dimissionFifthPanelAp.setGrow(0);

        //将离职信息的各个子容器传进该方法中，构造各个子容器中应当加入的内容
        setDimissionRealData(dimissionFirstPanelAp,dimissionSecondPanelAp,dimissionThirdPanelAp,dimissionFourthPanelAp,dimissionFifthPanelAp,dimissionData,apKey);

        //将各子容器加入到离职信息父容器中
        dimissionPanelAp.getItems().add(dimissionFirstPanelAp);
        // Rows are added in order, so the heading row stays on top and the reason row at the
        // bottom.
        dimissionPanelAp.getItems().add(dimissionSecondPanelAp);
        dimissionPanelAp.getItems().add(dimissionThirdPanelAp);
        dimissionPanelAp.getItems().add(dimissionFourthPanelAp);
        dimissionPanelAp.getItems().add(dimissionFifthPanelAp);

        return dimissionPanelAp;
    }

    /**
     * 构建离职信息数据的Label展示数据
     * @param dimissionFirstPanelAp 离职信息第一排容器
     * @param dimissionSecondPanelAp 离职信息第二排容器
     * @param dimissionThirdPanelAp 离职信息第三排容器
     * @param dimissionFourthPanelAp 离职信息第四排容器
     * @param dimissionFifthPanelAp 离职信息第五排容器
     * @param dimissionData 离职信息数据
     * @param apKey 构建Label名字的拼接字符串
     */
    private void setDimissionRealData(FlexPanelAp dimissionFirstPanelAp, FlexPanelAp dimissionSecondPanelAp,
                                        FlexPanelAp dimissionThirdPanelAp, FlexPanelAp dimissionFourthPanelAp,
                                        FlexPanelAp dimissionFifthPanelAp, DynamicObject dimissionData, String apKey) {
        // Fills the five rows: heading with type, divider, number and core-talent badge;
        // department and job; filing and last-attendance dates; handover person; departure reason.
        LabelAp applyTypeLbl = customApplyTypeLbl("dimissiontypelbl",ResManager.loadKDString("离职", "DepApplyFileRpViewPlugin_1", "hr-hers-formplugin", new Object[0]),apKey);
        LabelAp splitLineLbl = customShortLineLbl("splitlinelbl", apKey);
        LabelAp dimiNumLbl = customTitleLbl("diminumlbl",ResManager.loadKDString("离职单号:","DepApplyFileRpViewPlugin_2", "hr-hers-formplugin", new Object[0]),apKey);
        // The departure number is drawn in the blue number style, unlike the plain content labels.
        LabelAp dimiNumConLbl = customNumberContentLbl("diminumconlbl", dimissionData.getString("dimissionnumber"),apKey);

        //是核心人才时显示标签，否则显示空值
        String coreTalent;
        // A false flag yields an empty string, which customHollowLbl turns into a plain empty
        // label instead of a coloured badge.
        if (dimissionData.getBoolean("iscoretalent")){
            coreTalent = ResManager.loadKDString("核心人才", "DepApplyFileRpViewPlugin_3", "hr-hers-formplugin", new Object[0]);
        }else {
            coreTalent = "";
        }

        LabelAp coreTalentLbl = customHollowLbl("coretalentlbl", coreTalent,apKey);
        // Department and job names are read through their reference fields; adminorg and job are
        // both in the selected field list, which makes these names available.
        LabelAp dimiDepartLbl = customMiddleLbl("dimidepartlbl", dimissionData.getString("adminorg.name"),apKey,12);
        LabelAp splitLineTwoLbl = customShortLineLbl("splitlinetwolbl",apKey);
        LabelAp dimiJobLbl = customMiddleLbl("dimijoblbl",dimissionData.getString("job.name"),apKey,12);
        LabelAp filingDateLbl = customTitleLbl("filingdatelbl",ResManager.loadKDString("离职申请日期:", "DepApplyFileRpViewPlugin_4", "hr-hers-formplugin", new Object[0]),apKey);
        // Dates are shown in yyyy-MM-dd form via HRDateTimeUtils.
        LabelAp filingDateConLbl = customContentLbl("filingdateconlbl", HRDateTimeUtils.format(dimissionData.getDate("filingdate"), "yyyy-MM-dd"),apKey);
        LabelAp lastAttendDateLbl = customTitleLbl("lastattenddatelbl",ResManager.loadKDString("预计最后出勤日期:", "DepApplyFileRpViewPlugin_5", "hr-hers-formplugin", new Object[0]),apKey);
        LabelAp lastAttendDateConLbl = customContentLbl("lastattenddateconlbl", HRDateTimeUtils.format(dimissionData.getDate("lastattenddate"), "yyyy-MM-dd"),apKey);
        LabelAp handoverPersonLbl = customTitleLbl("handoverpersonlbl",ResManager.loadKDString("离职交接人:","DepApplyFileRpViewPlugin_6", "hr-hers-formplugin", new Object[0]),apKey);
        LabelAp handoverPersonConLbl = customContentLbl("handoverpersonconlbl",dimissionData.getString("handoverperson"),apKey);
        LabelAp dimireasonLbl = customTitleLbl("dimireasonlbl",ResManager.loadKDString("离职原因:","DepApplyFileRpViewPlugin_7", "hr-hers-formplugin", new Object[0]),apKey);
        LabelAp dimireasonConLbl = customContentLbl("dimireasonconlbl",dimissionData.getString("dimissionreason"),apKey);

        // Each label is placed in its row here; the order of adds sets the left-to-right order
        // inside the row.
        dimissionFirstPanelAp.getItems().add(applyTypeLbl);
        dimissionFirstPanelAp.getItems().add(splitLineLbl);
        dimissionFirstPanelAp.getItems().add(dimiNumLbl);
        dimissionFirstPanelAp.getItems().add(dimiNumConLbl);
        dimissionFirstPanelAp.getItems().add(coreTalentLbl);

        dimissionSecondPanelAp.getItems().add(dimiDepartLbl);
        dimissionSecondPanelAp.getItems().add(splitLineTwoLbl);
        dimissionSecondPanelAp.getItems().add(dimiJobLbl);

        dimissionThirdPanelAp.getItems().add(filingDateLbl);
        dimissionThirdPanelAp.getItems().add(filingDateConLbl);
        dimissionThirdPanelAp.getItems().add(lastAttendDateLbl);
        dimissionThirdPanelAp.getItems().add(lastAttendDateConLbl);

        dimissionFourthPanelAp.getItems().add(handoverPersonLbl);
        dimissionFourthPanelAp.getItems().add(handoverPersonConLbl);

        dimissionFifthPanelAp.getItems().add(dimireasonLbl);
        dimissionFifthPanelAp.getItems().add(dimireasonConLbl);
    }

    /* 构建入职信息 */
    private FlexPanelAp createEntryPanelAp(DynamicObject entryData,String apKey) {
        // Onboarding block: a column of three rows, each laid out left to right.
        FlexPanelAp entryPanelAp = new FlexPanelAp();
        entryPanelAp.setKey("entrypanelap" + apKey);

        //实质而言，这里是三个子组件组成了，实质上还是Column排列，row内部的数据则是向左排列
        entryPanelAp.setAlignItems("stretch");
        entryPanelAp.setDirection("column");
        entryPanelAp.setJustifyContent("space-between");
        // Fixed 110px height; together with space-between it spaces the three rows evenly.
        entryPanelAp.setHeight(new LocaleString("110px"));
        entryPanelAp.setGrow(0);
        entryPanelAp.setWrap(false);

        // One panel per row, each keyed with the record index.
        FlexPanelAp entryFirstPanelAp = new FlexPanelAp();
        FlexPanelAp entrySecondPanelAp = new FlexPanelAp();
        FlexPanelAp entryThirdPanelAp = new FlexPanelAp();

        entryFirstPanelAp.setKey("entryfirstpanelap" + apKey);
        entrySecondPanelAp.setKey("entrysecondpanelap" + apKey);
        entryThirdPanelAp.setKey("entrythirdpanelap" + apKey);

        //将三个子组件居中
        entryFirstPanelAp.setAlignItems("center");
        entrySecondPanelAp.setAlignItems("center");
        entryThirdPanelAp.setAlignItems("center");

        entryFirstPanelAp.setGrow(0);
        entrySecondPanelAp.setGrow(0);
        entryThirdPanelAp.setGrow(0);

        //防止自适应换行
        entryFirstPanelAp.setWrap(false);
        entrySecondPanelAp.setWrap(false);
        entryThirdPanelAp.setWrap(false);

        //创建第一个子容器的外边距
        Style style = new Style();
        Margin margin = new Margin();
        // A 6px bottom margin on the first row only separates the heading row from the two detail
        // rows.
        margin.setBottom("6px");
        style.setMargin(margin);

        //为第一个子容器添加外边距
        entryFirstPanelAp.setStyle(style);

        //将入职信息的各个子容器传进该方法中，构造各个子容器中应当加入的内容
        setEntryRealData(entryFirstPanelAp,entrySecondPanelAp,entryThirdPanelAp,entryData,apKey);

        //将三个子组建的Panel放入最外层容器中
        entryPanelAp.getItems().add(entryFirstPanelAp);
        entryPanelAp.getItems().add(entrySecondPanelAp);
        entryPanelAp.getItems().add(entryThirdPanelAp);

        return entryPanelAp;
    }

    /**
     * 构建入职Label实际内容
     * @param entryFirstPanelAp 第一行容器
     * @param entrySecondPanelAp 第二行容器
     * @param entryThirdPanelAp 第三行容器
     * @param entryData 入职信息数据
     * @param apKey 构建Label名字的拼接字符串
     */
    private void setEntryRealData(FlexPanelAp entryFirstPanelAp, FlexPanelAp entrySecondPanelAp, FlexPanelAp entryThirdPanelAp,
                                                   DynamicObject entryData, String apKey){
        // First row: type label, hire number in blue, recruitment source badge, then the company
        // group on the right.
        LabelAp applyTypeLbl = customApplyTypeLbl("entrytypelbl",ResManager.loadKDString("入职", "DepApplyFileRpViewPlugin_8", "hr-hers-formplugin", new Object[0]),apKey);
        LabelAp hireNumberLbl = customNumberContentLbl("hirenumberlbl", entryData.getString("hirenumber"),apKey);
        // An empty recruitment source gives a plain empty label rather than an empty coloured
        // badge.
        LabelAp recruitSourceLbl = customHollowLbl("recruitsourcelbl", entryData.getString("recruitsource.name"),apKey);

        //将前雇主相关内容放在一个容器里面，便于处理
        FlexPanelAp companyPanel = new FlexPanelAp();
        // Groups the previous-employer caption, employer name, arrow and current company so they
        // can be pushed together to the right edge with flex-end.
        companyPanel.setKey("companypanelap" + apKey);
        //将内容放到container的最右边
        companyPanel.setAlignItems("center");
        companyPanel.setJustifyContent("flex-end");

        // This Style instance is assigned both to companyPanel and, further down, to the job
        // label, so both get the 30px right margin and any change to it affects both.
        Margin margin = new Margin();
        Style style = new Style();
        margin.setRight("30px");
        style.setMargin(margin);
        //container需要设置独立的样式间隔
        companyPanel.setStyle(style);
        //前雇主内容放在这个标签里
        LabelAp showExemperLbl = customTitleLbl("showexemperlbl",ResManager.loadKDString("前雇主:", "DepApplyFileRpViewPlugin_9", "hr-hers-formplugin", new Object[0]),apKey);
        LabelAp exEmperNameLbl = customTitleLbl("exempernamelbl", entryData.getString("exempername"),apKey);

        //添加前雇主
        if (!HRStringUtils.isEmpty(entryData.getString("exempername"))) {
            // Caption and name of the previous employer appear only when exempername is non-empty;
            // with an empty value companyPanel ends up with no items at all.
            companyPanel.getItems().add(showExemperLbl);
            companyPanel.getItems().add(exEmperNameLbl);
        }

        //前雇主不存在时不添加三角形图标
        if (HRStringUtils.isEmpty(entryData.getString("exempername"))){
            LabelAp triangleLbl = new LabelAp();
            triangleLbl.setKey("trianglelbl" + apKey);
        }else {
            //创建三角形图标
            LabelAp triangleLbl = customTriangleLbl("trianglelbl",apKey);
            //添加三角形图标
            companyPanel.getItems().add(triangleLbl);
        }

        //创建当前的就职公司label
        LabelAp showCurCompanyLbl = customMiddleLbl("showCurcompanylbl",ResManager.loadKDString("当前就职:", "DepApplyFileRpViewPlugin_10", "hr-hers-formplugin", new Object[0]),apKey,14);
        // Current company caption and name are added only when a previous employer exists, so the
        // group reads as previous employer, triangle arrow, current company.
        LabelAp curCompanyLbl = customMiddleLbl("curcompanylbl",entryData.getString("company.name"),apKey,14);
        //存在前雇主时才显示当前就职公司
        if (!HRStringUtils.isEmpty(entryData.getString("exempername"))){
            companyPanel.getItems().add(showCurCompanyLbl);
            companyPanel.getItems().add(curCompanyLbl);
        }

         // Second row: department, short divider, job and entry type, with department and job at
         // 12px.
         LabelAp entryDepartmentLbl = customMiddleLbl("entrydepartlbl", entryData.getString("adminorg.name"),apKey,12);
         LabelAp entryShortLineLbl = customShortLineLbl("entryshortlinelbl",apKey);
        LabelAp entryJobLbl = customMiddleLbl("entryjoblbl", entryData.getString("job.name"),apKey,12);
        // Reuses the company group's style, so the job label gets the 30px right margin that
        // separates it from the entry type label.
        entryJobLbl.setStyle(style);
        LabelAp regularEmpLbl = customMiddleLbl("regularemplbl",entryData.getString("entrytype.name"),apKey,12);
        LabelAp conversionDateLbl = customTitleLbl("conversiondatelbl",ResManager.loadKDString("试用期转正日期:", "DepApplyFileRpViewPlugin_11", "hr-hers-formplugin", new Object[0]),apKey);
        String conversionDateStr = "";
        // A missing conversion date leaves an empty string, so the label still exists but shows
        // nothing.
        if (entryData.getDate("conversiondate") != null){
            conversionDateStr = HRDateTimeUtils.format(entryData.getDate("conversiondate"), "yyyy-MM-dd");
        }

        LabelAp conversionDateConLbl = customContentLbl("conversiondateconlbl", conversionDateStr,apKey);
        LabelAp conversionNumLbl = customTitleLbl("conversionnumlbl",ResManager.loadKDString("转正单:", "DepApplyFileRpViewPlugin_12", "hr-hers-formplugin", new Object[0]),apKey);
        LabelAp conversionNumConLbl = customNumberContentLbl("conversionnumconlbl", entryData.getString("conversionnumber"),apKey);

        //组建容器内容
        entryFirstPanelAp.getItems().add(applyTypeLbl);
        // Row assembly order fixes the left-to-right order: heading items in row one, organisation
        // details in row two, conversion date and number in row three.
        entryFirstPanelAp.getItems().add(hireNumberLbl);
        entryFirstPanelAp.getItems().add(recruitSourceLbl);
        entryFirstPanelAp.getItems().add(companyPanel);

        entrySecondPanelAp.getItems().add(entryDepartmentLbl);
        entrySecondPanelAp.getItems().add(entryShortLineLbl);
        entrySecondPanelAp.getItems().add(entryJobLbl);
        entrySecondPanelAp.getItems().add(regularEmpLbl);

        entryThirdPanelAp.getItems().add(conversionDateLbl);
        entryThirdPanelAp.getItems().add(conversionDateConLbl);
        entryThirdPanelAp.getItems().add(conversionNumLbl);
        entryThirdPanelAp.getItems().add(conversionNumConLbl);
    }

    /**
     * 创建中档时间轴Panel，针对只有入职信息的情况
     * @param entryData 人员的入职信息
     * @param apKey panel的key值
     * @return Panel 传递的数据父容器
     */
    private FlexPanelAp createMiddlePanelAp(DynamicObject entryData,String apKey) {
        //传递的数据父容器
        FlexPanelAp middlePanelAp = new FlexPanelAp();
        // Entry-only variant: both the line and the card use ENTRYBORDERHEIGHT, so a 118px line
        // runs beside a 110px card.
        middlePanelAp.setWrap(false);
        middlePanelAp.setKey("middlepanelap" + apKey);

        //左边时间轴容器
        FlexPanelAp leftPanelAp = customTimeLinePanelAp(apKey,ENTRYBORDERHEIGHT);
        //右边实际数据容器
        FlexPanelAp rightPanelAp = customMainContentPanelAp(entryData,apKey);

        middlePanelAp.getItems().add(leftPanelAp);
        middlePanelAp.getItems().add(rightPanelAp);

        return middlePanelAp;
    }

    /**
     * 构建入职外层的数据容器
     * @param entryData 入职信息数据
     * @param apKey 构建控件key的拼接字符串
     * @return 入职数据容器
     */
    private FlexPanelAp customMainContentPanelAp(DynamicObject entryData, String apKey) {
        // Card for an onboarding record without a matching departure; it holds only the onboarding
        // block and always uses ENTRYBORDERHEIGHT.
        FlexPanelAp mainContentPanelAp = new FlexPanelAp();
        mainContentPanelAp.setKey("maincontentpanelap" + apKey);
        mainContentPanelAp.setWrap(false);

        // 设置容器样式
        setMainContentBorderStyle(mainContentPanelAp, ENTRYBORDERHEIGHT);

        // 创建内容Panel
        FlexPanelAp entryPanelAp = createEntryPanelAp(entryData, apKey);

        mainContentPanelAp.getItems().add(entryPanelAp);

        return mainContentPanelAp;
    }

    /**
     * Shared card styling for both card builders; only the height differs between them, while
     * width (850px), padding, corner radius and grey background are fixed.
     */
    private void setMainContentBorderStyle(FlexPanelAp mainContentPanelAp,String contentHeight) {
        //创建最外层数据容器的内边距
        Style style = new Style();
        Padding padding = new Padding();
        padding.setTop("15px");
        padding.setBottom("14px");
        padding.setLeft("20px");
        padding.setRight("20px");
        style.setPadding(padding);

        mainContentPanelAp.setStyle(style);
        mainContentPanelAp.setWrap(false);
        mainContentPanelAp.setRadius("2px");
        mainContentPanelAp.setAlignItems("stretch");
        mainContentPanelAp.setDirection("column");
        // Height comes from the caller, 110px or 270px, and must match what customTimeLinePanelAp
        // is given for the same row to keep line and card aligned.
        mainContentPanelAp.setHeight(new LocaleString(contentHeight));
        mainContentPanelAp.setWidth(new LocaleString("850px"));
        mainContentPanelAp.setBackColor("#F5F6F8");
    }

    /**
     * 针对于上部时间组件进行更改，实现前后对应
     * @param entryData 入职信息
     * @param dimissionData 离职信息
     * @param apKey apKey
     * @return 时间轴容器
     */
    private FlexPanelAp createTimePanelAp(DynamicObject entryData, DynamicObject dimissionData,String apKey) {

        // Packs both records into a map for customTimeRightPanel; the presence of the
        // "dimissionData" entry is what makes the header show a date range instead of a single
        // date.
        FlexPanelAp timeLeftPanelAp = customTimeLeftPanel("timeleftpanelap",apKey);
        Map<String,DynamicObject> data = new HashMap<>();
        data.put("entryData",entryData);
        data.put("dimissionData",dimissionData);

        FlexPanelAp timeRightPanelAp = customTimeRightPanel("timerightpanelap", data,apKey);

        FlexPanelAp timeMainPanelAp = new FlexPanelAp();
        timeMainPanelAp.setWrap(false);
        timeMainPanelAp.setKey("timemainpanelap" + apKey);

        timeMainPanelAp.getItems().add(timeLeftPanelAp);
        timeMainPanelAp.getItems().add(timeRightPanelAp);

        return timeMainPanelAp;
    }

    /* 自定义上时间轴时间body内容 */
    private FlexPanelAp customTimeRightPanel(String identify, Map<String,DynamicObject> data,String apKey) {
        // Date header to the right of the dot, 40px tall to match the dot column built by
        // customTimeLeftPanel.
        FlexPanelAp flexPanelAp = new FlexPanelAp();

        flexPanelAp.setKey(identify + apKey);
        flexPanelAp.setHeight(new LocaleString("40px"));
        flexPanelAp.setAlignItems("center");
        flexPanelAp.setWrap(false);

        //将入职日期填充到Label中
        DynamicObject entryData = data.get("entryData");
        String entryDateName = "";
        // A missing entry date gives an empty label rather than a formatting call on null.
        if (entryData.getDate("entrydate") != null){
            entryDateName = HRDateTimeUtils.format(entryData.getDate("entrydate"), "yyyy-MM-dd");
        }
        LabelAp entryDateLbl = customDateLbl("entrydatelbl",entryDateName,apKey);
        // The single-record createTimePanelAp never puts "dimissionData", so get returns null and
        // only the entry date is shown.
        if (data.get("dimissionData") == null){
            flexPanelAp.getItems().add(entryDateLbl);
            return flexPanelAp;
        }

        LabelAp shortTimeLineLbl = customTimeShortLineLbl("shorttimelinelbl",apKey);

        DynamicObject dimissionData = data.get("dimissionData");
        // The end of the range is the expected last attendance date, not the filing date shown
        // inside the card.
        String dimissionDateName = HRDateTimeUtils.format(dimissionData.getDate("lastattenddate"), "yyyy-MM-dd");

        LabelAp dimissionDateLbl = customDateLbl("dimissiondatelbl",dimissionDateName,apKey);

        // Entry date, dash and end date are added in this order so the header reads as a period
        // from start to finish.
        flexPanelAp.getItems().add(entryDateLbl);
        flexPanelAp.getItems().add(shortTimeLineLbl);
        flexPanelAp.getItems().add(dimissionDateLbl);

        return flexPanelAp;
    }

    /* 创建时间轴上方日期文本内容 */
    private LabelAp customDateLbl(String identify, String name,String apKey) {
        // Grey 12px date text that does not grow, so the dash sits right next to it.
        LabelAp labelAp = new LabelAp();

        labelAp.setKey(identify + apKey);
        labelAp.setName(new LocaleString(name));
        labelAp.setGrow(0);
        labelAp.setForeColor("#666666");
        labelAp.setFontSize(12);

        return labelAp;
    }

    /* 自定义上时间轴圆环和线条 */
    private FlexPanelAp customTimeLeftPanel(String identify, String apKey) {
        // Builds the 30px by 40px column of upper line segment, dot and lower line segment, so the
        // dot sits at the record's date and the segments meet the lines of neighbouring rows.
        FlexPanelAp flexPanelAp = new FlexPanelAp();

        flexPanelAp.setKey(identify + apKey);

        flexPanelAp.setWidth(new LocaleString("30px"));
        flexPanelAp.setHeight(new LocaleString("40px"));
        flexPanelAp.setDirection("column");
        flexPanelAp.setAlignItems("center");
        flexPanelAp.setGrow(0);
        flexPanelAp.setWrap(false);

        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("5px");
        style.setMargin(margin);

        LabelAp shortLineOneLbl;
        // The first record ("0") gets a white upper segment, so the timeline appears to start at
        // the first dot; later records get the grey line joining them to the previous card's line.
        if ("0".equals(apKey)){
            shortLineOneLbl = new LabelAp();
            shortLineOneLbl.setKey("shortlineonelbl" + apKey);
            shortLineOneLbl.setWidth(new LocaleString("1px"));
            shortLineOneLbl.setGrow(1);
            shortLineOneLbl.setBackColor("#ffffff");
        }else {
            shortLineOneLbl = customLineLbl("shortlineonelbl",apKey);
        }

        LabelAp shortLineTwoLbl = customLineLbl("shortlinetwolbl",apKey);
        // The same 5px top-margin style is shared by the lower segment and the dot.
        shortLineTwoLbl.setStyle(style);

        FlexPanelAp smallDotLbl = customSmallDotLbl("smalldotlbl",apKey);
        smallDotLbl.setStyle(style);

        flexPanelAp.getItems().add(shortLineOneLbl);
        flexPanelAp.getItems().add(smallDotLbl);
        flexPanelAp.getItems().add(shortLineTwoLbl);

        return flexPanelAp;
    }

    /* 构建时间轴单体组件 */
    private FlexPanelAp createTimePanelAp(DynamicObject entryData,String apKey) {
        // Top row for a record without a matching departure: same dot column, but the map lacks
        // "dimissionData", so only the entry date is shown.
        FlexPanelAp timeLeftPanelAp = customTimeLeftPanel("timeleftpanelap",apKey);
        Map<String,DynamicObject> data = new HashMap<>();
        data.put("entryData",entryData);

        FlexPanelAp timeRightPanelAp = customTimeRightPanel("timerightpanelap", data,apKey);

        FlexPanelAp timeMainPanelAp = new FlexPanelAp();
        timeMainPanelAp.setKey("timemainpanelap" + apKey);
        timeMainPanelAp.setWrap(false);

        timeMainPanelAp.getItems().add(timeLeftPanelAp);
        timeMainPanelAp.getItems().add(timeRightPanelAp);

        return timeMainPanelAp;
    }

    /* 构建时间段时间轴 */
    private FlexPanelAp customTimeLinePanelAp(String apKey,String contentHeight) {

        // Vertical line running beside a card, 30px wide so it lines up with the dot column above.
        FlexPanelAp timeLineAp = new FlexPanelAp();
        timeLineAp.setKey("timelineap" + apKey);

        timeLineAp.setWidth(new LocaleString("30px"));

        //时间轴的高度为界面内容高度+上边距高度和下边距高度
        String[] height = HRStringUtils.split(contentHeight, "px");
        // For "110px" the first split element is "110", giving 118px; for "270px" it gives 278px.
        // The 8px extra lets the line close the gap to the next row's dot column.
        int realHeight = Integer.parseInt(height[0]) + 8;
        contentHeight = realHeight + "px";

        timeLineAp.setHeight(new LocaleString(contentHeight));
        timeLineAp.setAlignItems("center");
        timeLineAp.setDirection("column");
        timeLineAp.setWrap(false);

        // The line itself is a 1px grey label that grows to fill the column's height.
        LabelAp labelAp = new LabelAp();
        labelAp.setGrow(1);
        labelAp.setKey("timelinelbl" + apKey);
        labelAp.setBackColor("#CCCCCC");
        labelAp.setWidth(new LocaleString("1px"));

        timeLineAp.getItems().add(labelAp);

        return timeLineAp;
    }

    /* 中间部分普通文本 */
    private LabelAp customMiddleLbl(String identify,String name,String apKey,int fontSize) {
        // Plain text label whose size is chosen by the caller: 12 for department, job and entry
        // type, 14 for the company captions.
        LabelAp labelAp = new LabelAp();

        labelAp.setFontSize(fontSize);
        labelAp.setGrow(0);
        labelAp.setKey(identify + apKey);
        labelAp.setName(new LocaleString(name));

        return labelAp;
    }

        /* 中间部分带背景色的圆角标签文本 */
    private LabelAp customHollowLbl(String identify,String name,String apKey) {
        // Rounded badge label; used for the recruitment source and the core-talent marker.
        LabelAp labelAp = new LabelAp();

        // An empty name yields a bare label with no colours or padding, so no empty coloured pill
        // is drawn.
        if(HRStringUtils.isEmpty(name)){
            labelAp.setKey(identify + apKey);
            labelAp.setName(new LocaleString(""));
            labelAp.setGrow(0);

            return labelAp;
        }

        labelAp.setKey(identify + apKey);
        labelAp.setName(new LocaleString(name));

        Style style = new Style();
        Padding padding = new Padding();

        labelAp.setForeColor("#ffffff");
        labelAp.setBackColor("#2EC6C8");
        padding.setRight("9px");
        padding.setLeft("9px");
        padding.setTop("1px");
        padding.setBottom("1px");

        style.setPadding(padding);

        labelAp.setStyle(style);
        labelAp.setGrow(0);
        labelAp.setShrink(1);
        // A 100px radius on a short label rounds both ends fully into a pill shape.
        labelAp.setRadius("100px");

        return labelAp;
    }

    /* 中间部分纯文本内容 */
    private LabelAp customContentLbl(String identify, String name,String apKey) {

        // Value label placed after a grey caption; the 10px left and 20px right margins separate
        // it from its caption and from the next caption in the row.
        LabelAp labelAp = new LabelAp();

        labelAp.setKey(identify + apKey);
        labelAp.setName(new LocaleString(name));
        labelAp.setGrow(0);
        labelAp.setFontSize(12);

        Style style = new Style();
        Margin margin = new Margin();

        margin.setLeft("10px");
        margin.setRight("20px");

        style.setMargin(margin);

        labelAp.setStyle(style);

        return labelAp;
    }

    /* 中间部分单号内容 */
    private LabelAp customNumberContentLbl(String identify, String name,String apKey) {

        // Same layout as customContentLbl but coloured blue, used for record numbers.
        LabelAp labelAp = new LabelAp();

        labelAp.setKey(identify + apKey);
        labelAp.setName(new LocaleString(name));
        labelAp.setGrow(0);
        labelAp.setFontSize(12);

        Style style = new Style();
        Margin margin = new Margin();

        margin.setLeft("10px");
        margin.setRight("20px");

        style.setMargin(margin);

        labelAp.setStyle(style);
        labelAp.setForeColor("#5E80EB");

        return labelAp;
    }


    /* 中间部分标题文本 */
    private LabelAp customTitleLbl(String identify, String name,String apKey) {

        // Grey 12px caption that precedes a value label.
        LabelAp labelAp = new LabelAp();

        labelAp.setKey(identify + apKey);
        labelAp.setName(new LocaleString(name));
        labelAp.setForeColor("#666666");
        labelAp.setGrow(0);
        labelAp.setFontSize(12);
        return labelAp;
    }

    /* 中间部分
      短分割线
     */
    private LabelAp customShortLineLbl(String name,String apKey) {

        // Short vertical divider of 1px by 18px with 20px margins on both sides, placed between
        // department and job.
        LabelAp labelAp = new LabelAp();

        labelAp.setKey(name + apKey);
        labelAp.setGrow(0);
        labelAp.setBackColor("#F5F6F8");

        Style style = new Style();
        Margin margin = new Margin();

        margin.setLeft("20px");
        margin.setRight("20px");

        style.setMargin(margin);

        labelAp.setStyle(style);
        labelAp.setWidth(new LocaleString("1px"));
        labelAp.setHeight(new LocaleString("18px"));

        return labelAp;
    }

    /* 中间部分：入/离职
       类型label
     */
    private LabelAp customApplyTypeLbl(String identify,String name,String apKey) {

        // 14px heading label for the record type, the largest text in a block.
        LabelAp labelAp = new LabelAp();

        labelAp.setKey(identify + apKey);
        labelAp.setName(new LocaleString(name));
        labelAp.setFontSize(14);
        labelAp.setGrow(0);
        return labelAp;
    }

    /* 定义三角形图标 */
    private LabelAp customTriangleLbl(String identify,String apKey) {
        // Zero-width label whose 10px coloured left border and 6px top and bottom borders in the
        // card colour form a right-pointing triangle 10px wide and 12px tall. Border values are
        // written as width, style and colour joined by underscores.
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(identify + apKey);
        labelAp.setGrow(0);
        labelAp.setShrink(0);
        labelAp.setWidth(new LocaleString("0px"));

        Margin margin = new Margin();
        Style style = new Style();
        Border border = new Border();

        margin.setLeft("30px");
        margin.setRight("30px");

        border.setLeft("10px_solid_" + TRIANGLE_COLOR);
        border.setTop("6px_solid_#F5F6F8");
        border.setBottom("6px_solid_#F5F6F8");

        style.setMargin(margin);
        style.setBorder(border);
        labelAp.setStyle(style);

        return labelAp;
    }

    /**
     * Horizontal divider drawn only by a 1px grey bottom border, with 10px margins above and
     * below, separating the departure block from the onboarding block.
     */
    private LabelAp customPartingLineLbl(String identify,String apKey) {
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(identify + apKey);

        Margin margin = new Margin();
        labelAp.setGrow(0);

        Border border = new Border();
        Style style = new Style();

        margin.setTop("10px");
        margin.setBottom("10px");

        String borderStyle = "1px_solid_#CCCCCC";

        border.setBottom(borderStyle);

        style.setMargin(margin);
        style.setBorder(border);

        labelAp.setStyle(style);

        return labelAp;
    }

    /* 时间轴日期间短分割线：减号 */
    private LabelAp customTimeShortLineLbl(String identify,String apKey) {

        // Dash between the two dates in the header, 12px wide and 1px tall, with 2px gaps on each
        // side.
        LabelAp labelAp = new LabelAp();

        labelAp.setKey(identify + apKey);
        labelAp.setBackColor("#666666");
        labelAp.setGrow(0);

        labelAp.setWidth(new LocaleString("12px"));
        labelAp.setHeight(new LocaleString("1px"));

        Margin margin = new Margin();
        Style style = new Style();

        margin.setLeft("2px");
        margin.setRight("2px");

        style.setMargin(margin);

        labelAp.setStyle(style);

        return labelAp;
    }

    /* 中间部分小圆点
       创建带散射环的小点
    */
    private FlexPanelAp customSmallDotLbl(String identify,String apKey) {

        // Dot with a halo: a 13px translucent circle centring a 9px solid circle; a 50% radius
        // turns both square boxes into circles. Keys are prefixed "outside" and "inside" so the
        // two parts stay distinct.
        FlexPanelAp outsideCirclePanelAp = new FlexPanelAp();

        outsideCirclePanelAp.setKey("outside" + identify + apKey);
        outsideCirclePanelAp.setBackColor("rgba(94,128,235,0.3)");
        outsideCirclePanelAp.setGrow(0);
        outsideCirclePanelAp.setShrink(0);
        outsideCirclePanelAp.setRadius("50%");
        outsideCirclePanelAp.setJustifyContent("center");
        outsideCirclePanelAp.setAlignItems("center");
        outsideCirclePanelAp.setDirection("row");

        outsideCirclePanelAp.setWidth(new LocaleString("13px"));
        outsideCirclePanelAp.setHeight(new LocaleString("13px"));

        outsideCirclePanelAp.setWrap(false);

        LabelAp labelAp = new LabelAp();

        labelAp.setKey("inside" + identify + apKey);
        labelAp.setGrow(0);
        labelAp.setShrink(0);
        labelAp.setRadius("50%");
        labelAp.setWidth(new LocaleString("9px"));
        labelAp.setHeight(new LocaleString("9px"));
        labelAp.setBackColor("#5E80EB");

        outsideCirclePanelAp.getItems().add(labelAp);

        return outsideCirclePanelAp;
    }

    /* 中间部分无隔断缩略线  */
    private LabelAp customLineLbl(String identify,String apKey) {

        // Grey 1px line segment that grows to fill the space left in the dot column above or below
        // the dot.
        LabelAp labelAp = new LabelAp();

        labelAp.setKey(identify + apKey);
        labelAp.setBackColor("#CCCCCC");
        labelAp.setWidth(new LocaleString("1px"));
        labelAp.setGrow(1);

        return labelAp;
    }

}

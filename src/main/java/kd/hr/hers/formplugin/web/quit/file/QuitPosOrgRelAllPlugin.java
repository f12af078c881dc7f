/*
 * Builds a view of one person's employment history from records queried at form load. The person
 * id arrives as the custom parameter currentObjectPKId and selects hers_empentrel rows. Each row
 * becomes a timeline entry: a header line, a content area holding one card per hers_emporgrelall
 * record of that row's employee, and a bottom line. The parts of a row share the suffix rowNum, so
 * click can find a row's vectors and panels by swapping key prefixes. All other generated keys
 * draw on the one counter anum, which every builder method advances, so their numbering depends on
 * call order.
 */
package kd.hr.hers.formplugin.web.quit.file;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Vector;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.control.HRVectorAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.common.transfer.util.HERSQuitCommonUtil;

public class QuitPosOrgRelAllPlugin extends HRDynamicFormBasePlugin {
    /**
     * Counter that keeps the generated control keys unique.
     */
    private int anum = 0;

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        // String.matches must match the whole key, so ".*" accepts any suffix, such as
        // vectorshangla0 or vectorxiala3 from createTopPanel. For such keys a Vector is returned
        // that is bound to this view and has this plugin as its click listener, so clicks on the
        // generated arrows reach click.
        if (key.matches("vectorshangla.*") || key.matches("vectorxiala.*")) {
            Vector vector = new Vector();
            vector.setView(this.getView());
            vector.setKey(key);
            vector.addClickListener(this);
            e.setControl(vector);
        }
    }
    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        // After data is bound, the show parameter's status is set to VIEW.
        this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // 当点击Vector空间时，需要做变换。和展开折叠
        Vector source = (Vector) evt.getSource();
        String key = source.getKey();
        // Collapses a row: the up arrow is hidden, the down arrow shown, the content hidden and
        // the bottom line shown. For vectorshangla2 the keys become vectorxiala2, contentpanel2
        // and bottompanel2. The prefix holds no regex metacharacters and the key starts with it,
        // so replaceFirst swaps exactly that prefix.
        if (key.matches("vectorshangla.*")) {
            this.getView().setVisible(Boolean.FALSE, key);
            this.getView().setVisible(Boolean.TRUE, key.replaceFirst("vectorshangla", "vectorxiala"));
            this.getView().setVisible(Boolean.FALSE, key.replaceFirst("vectorshangla", "contentpanel"));
            this.getView().setVisible(Boolean.TRUE, key.replaceFirst("vectorshangla", "bottompanel"));
        } else if (key.matches("vectorxiala.*")) {
            this.getView().setVisible(Boolean.FALSE, key);
            this.getView().setVisible(Boolean.TRUE, key.replaceFirst("vectorxiala", "vectorshangla"));
            this.getView().setVisible(Boolean.TRUE, key.replaceFirst("vectorxiala", "contentpanel"));
            this.getView().setVisible(Boolean.FALSE, key.replaceFirst("vectorxiala", "bottompanel"));
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FormShowParameter param = (FormShowParameter) e.getSource();
        // The parameter must be present and its text must parse as a long at the next step;
        // otherwise toString or Long.parseLong throws.
        String personId = param.getCustomParam("currentObjectPKId").toString();
        HRBaseServiceHelper empentrelInfoHelper = new HRBaseServiceHelper("hers_empentrel");
        QFilter filter = new QFilter("person", "=", Long.parseLong(personId));
        // Field employee is selected because createContentPanel reads employee.id from each row to
        // query that row's position records.
        DynamicObject[] entrelDys = empentrelInfoHelper.query("startdate,enddate,enterprise.name,employee", new QFilter[] { filter });
        // Zero-based, taken in query order; it becomes the suffix of rowpanelN, toppanelN,
        // contentpanelN, bottompanelN, vectorshanglaN and vectorxialaN.
        int rowNum=0;
        // Serves only as a builder. Its own control is not added; only the items of its created
        // control are copied into the replacepanel entry below.
        FlexPanelAp allPanel = new HRFlexPanelAp.Builder("allpanel").build();
        for (DynamicObject entrelDy : entrelDys) {
            FlexPanelAp rowPanel = createRow(entrelDy,rowNum++);
            allPanel.getItems().add(rowPanel);
        }
        // Added entry carries id replacepanel and the generated rows as its items. With no
        // matching relationship rows the items list is empty.
        Map<String, Object> mapHead = new HashMap<>();
        mapHead.put("id", "replacepanel");
        mapHead.put("items", allPanel.createControl().get("items"));
        e.getItems().add(mapHead);
    }

    /**
     * Row children are built top, content, bottom, and each call advances anum. For a first row
     * with one non-primary card, top takes panel0, panel1, label2, label3 and label4. Content
     * takes panel5, panel6 and labelap7, and its card takes panel8 to panel13 and labelap14 to
     * labelap17. Bottom then takes label18.
     */
    private FlexPanelAp createRow(DynamicObject entrelDy,int rowNum) {
        FlexPanelAp rowPanel = new HRFlexPanelAp.Builder("rowpanel" + rowNum).setDirection("column").setAlignItems("stretch").setJustifyContent("flex-start").setWrap(false).build();
        Date startDate = entrelDy.getDate("startdate");
        Date endDate = entrelDy.getDate("enddate");
        // Header text is start date, the localized separator, end date, a tab, the coarse duration
        // between the dates, a tab and the enterprise name. Both dates are formatted as
        // yyyy-MM-dd.
        String msg = HRDateTimeUtils.format(startDate, "yyyy-MM-dd") + ResManager.loadKDString(" 至 ", "QuitPosOrgRelAllPlugin_0", "hr-hers-formplugin") + HRDateTimeUtils.format(endDate, "yyyy-MM-dd") + "	" + HRDateTimeUtils.getCoarseDuration(startDate, endDate) + "	" + entrelDy.getString("enterprise.name");
        FlexPanelAp topPanel = createTopPanel(msg,rowNum);
        FlexPanelAp contentPanel = createContentPanel(entrelDy,rowNum);
        FlexPanelAp bottomPanel = createBottomPanel(rowNum);
        rowPanel.getItems().add(topPanel);
        rowPanel.getItems().add(contentPanel);
        rowPanel.getItems().add(bottomPanel);
        return rowPanel;
    }

    private FlexPanelAp createBottomPanel(int rowNum) {
        // The 13px-wide column holds a 1px grey line label, 20px high. Click shows it when the row
        // is collapsed and hides it when the row is expanded.
        FlexPanelAp bottomPanel = new HRFlexPanelAp.Builder("bottompanel" + rowNum).setDirection("column").setGrow(Integer.valueOf(0)).setVisible("new,edit,view").setAlignItems("center").setIndex(Integer.valueOf(3)).setJustifyContent("flex-start").setWidth("13px").setMarginRight("10px").setWrap(false).build();
        LabelAp lineLabelAp = new HRLabelAp.Builder("label" + anum++).setLabelStyle("1").setHeight(new LocaleString("20px")).setGrow(Integer.valueOf(1)).setBackColor("#D8D8D8").setWidth(new LocaleString("1px")).setMarginTop("5px").build();
        bottomPanel.getItems().add(lineLabelAp);
        return bottomPanel;
    }
    private FlexPanelAp createTopPanel(String msg,int rowNum) {
        FlexPanelAp toppanel = new HRFlexPanelAp.Builder("toppanel"+ rowNum).setJustifyContent("center").setAlignItems("center").setGrow(Integer.valueOf(0)).build();
        // The 13px round tinted panel holds a 9px solid dot label, drawn as the timeline marker.
        FlexPanelAp dotPanelAp = new HRFlexPanelAp.Builder("panel" + anum++).setHeight("13px").setAlignItems("center").setJustifyContent("center").setRadius("50px").setBackColor("rgba(94,128,235,0.3)").setWidth("13px").setMarginRight("10px").setWrap(false).setGrow(Integer.valueOf(0)).build();
        FlexPanelAp rightPanelAp = new HRFlexPanelAp.Builder("panel" + anum++).setJustifyContent("flex-end")
                .setIndex(Integer.valueOf(2)).build();

        LabelAp dotLabelAp = new HRLabelAp.Builder("label" + anum++).setLabelStyle("1").setRadius("50%").setHeight(new LocaleString("9px")).setWidth(new LocaleString("9px")).setShrink(Integer.valueOf(0)).setBackColor("#5E80EB")
                .build();
        LabelAp msgLabelAp = new HRLabelAp.Builder("label" + anum++).setLabelStyle("1")
                .setName(msg)
                .setIndex(Integer.valueOf(1)).setForeColor("#333333").build();
        LabelAp detailLabelAp = new HRLabelAp.Builder("label" + anum++).setLabelStyle("1")
                .setName(ResManager.loadKDString("详情", "QuitPosOrgRelAllPlugin_1", "hr-hers-formplugin")).setForeColor("#5E80EB").build();
        // The key must keep the vectorshangla prefix plus rowNum, or onGetControl and click would
        // not recognise it.
        String shanglaKey = "vectorshangla"+rowNum;
        VectorAp shanglaVectorAp = new HRVectorAp.Builder(shanglaKey).setfontClass("kdfont kdfont-shangla").setIndex(Integer.valueOf(1)).build();
        String xialaKey = "vectorxiala"+rowNum;
        // Unlike the up arrow, the down arrow has an explicit visibility setting for new, edit and
        // view.
        VectorAp xialaVectorAp = new HRVectorAp.Builder(xialaKey).setfontClass("kdfont kdfont-xiala").setIndex(Integer.valueOf(2)).setVisible("new,edit,view").build();
        dotPanelAp.getItems().add(dotLabelAp);
        rightPanelAp.getItems().add(detailLabelAp);
        rightPanelAp.getItems().add(shanglaVectorAp);
        rightPanelAp.getItems().add(xialaVectorAp);
        toppanel.getItems().add(dotPanelAp);
        toppanel.getItems().add(msgLabelAp);
        toppanel.getItems().add(rightPanelAp);
        return toppanel;
    }

    private FlexPanelAp createContentPanel(DynamicObject entrelDy,int rowNum) {
        // The key contentpanel plus rowNum is the one click derives from this row's vector keys.
        FlexPanelAp contentPanel = new HRFlexPanelAp.Builder("contentpanel"+rowNum).setGrow(Integer.valueOf(0)).setAlignItems("stretch").setIndex(Integer.valueOf(1)).setJustifyContent("flex-start").setWrap(false).build();
        FlexPanelAp linePanelAp = new HRFlexPanelAp.Builder("panel" + anum++).setDirection("column").setGrow(Integer.valueOf(0)).setAlignItems("center").setJustifyContent("flex-start").setWidth("13px").setMarginRight("10px").setWrap(false).build();
        FlexPanelAp contentRightPanel = new HRFlexPanelAp.Builder("panel" + anum++).setDirection("column").setAlignItems("stretch").setIndex(Integer.valueOf(2)).setJustifyContent("flexstart").setWrap(false).build();
        LabelAp lineLabelAp = new HRLabelAp.Builder("labelap" + anum++).setHeight(new LocaleString("20px")).setWidth(new LocaleString("1px"))
                .setGrow(Integer.valueOf(1)).setBackColor("#D8D8D8").setMarginTop("5px").build();
        HRBaseServiceHelper posOrgRelHelper = new HRBaseServiceHelper("hers_emporgrelall");
        // One query per relationship row, filtered on that row's employee id.
        QFilter filter = new QFilter("employee", "=", entrelDy.getLong("employee.id"));
        DynamicObject[] posOrgRelDys = posOrgRelHelper.query("depemp.id,startdate,enddate,isprimary,job,position,variationtype,variationreason,company,adminorg", new QFilter[]{filter});
        // One card is added per record, in query order; with no records the right column stays
        // empty.
        for (DynamicObject posOrgDy : posOrgRelDys) {
            FlexPanelAp rowContentpanel = createRowContentPanel(posOrgDy);
            contentRightPanel.getItems().add(rowContentpanel);
        }
        linePanelAp.getItems().add(lineLabelAp);
        contentPanel.getItems().add(linePanelAp);
        contentPanel.getItems().add(contentRightPanel);
        return contentPanel;
    }

    private FlexPanelAp createRowContentPanel(DynamicObject posOrgDy) {
        FlexPanelAp rowContentPanel = new HRFlexPanelAp.Builder("panel" + anum++).setGrow(Integer.valueOf(0)).setAlignItems("stretch").setIndex(Integer.valueOf(1)).setJustifyContent("flex-start").setWrap(false).build();
        FlexPanelAp cardPanelAp = new HRFlexPanelAp.Builder("panel" + anum++).setDirection("column").setAlignItems("stretch").setIndex(Integer.valueOf(1)).setJustifyContent("flex-start").setBackColor("#F5F6F8").setPaddingTop("15px")
                .setPaddingBottom("15px").setPaddingLeft("20px").setPaddingRight("12px").setMarginTop("8px").setWrap(false).build();
        // Four stacked panels hold the card's lines with top margins of 12, 20 and 12px, and the
        // title panel has none.
        FlexPanelAp titlePanelAp = new HRFlexPanelAp.Builder("panel" + anum++).setIndex(Integer.valueOf(1)).build();
        FlexPanelAp variationPanelAp = new HRFlexPanelAp.Builder("panel" + anum++).setIndex(Integer.valueOf(2)).setMarginTop("12px").build();
        FlexPanelAp datePanelAp = new HRFlexPanelAp.Builder("panel" + anum++).setIndex(Integer.valueOf(3)).setMarginTop("20px").build();
        FlexPanelAp leaderPanelAp = new HRFlexPanelAp.Builder("panel" + anum++).setIndex(Integer.valueOf(4)).setMarginTop("12px").build();
        String job = posOrgDy.getString("job");
        String position = posOrgDy.getString("position");
        Date startDate = posOrgDy.getDate("startdate");
        Date endDate = posOrgDy.getDate("enddate");
        boolean primary = posOrgDy.getBoolean("isprimary");
        String variationtype = posOrgDy.getString("variationtype");
        String variationreason = posOrgDy.getString("variationreason");
        String company = posOrgDy.getString("company");
        String adminorg = posOrgDy.getString("adminorg");
        String line2Msg ="";
        // Title shows the position when one is set, otherwise the job.
        if(HRStringUtils.isEmpty(position)){
            line2Msg=job;
        }else{
            line2Msg=position;
        }
        // Detail line joins the change type, the change reason, the position and the job with tab
        // separators. An empty position or job is shown as the localized 无.
        String line3Msg = ResManager.loadKDString("任职变动类型：", "QuitPosOrgRelAllPlugin_2", "hr-hers-formplugin") + variationtype + ResManager.loadKDString("	任职变动原因：", "QuitPosOrgRelAllPlugin_3", "hr-hers-formplugin") + variationreason + ResManager.loadKDString("	岗位：", "QuitPosOrgRelAllPlugin_4", "hr-hers-formplugin");
        if(HRStringUtils.isEmpty(position)){
            line3Msg=line3Msg+ResManager.loadKDString("无", "QuitPosOrgRelAllPlugin_5", "hr-hers-formplugin");
        }else{
            line3Msg=line3Msg+position;
        }
        line3Msg=line3Msg+ResManager.loadKDString("	职位：", "QuitPosOrgRelAllPlugin_6", "hr-hers-formplugin");
        if(HRStringUtils.isEmpty(job)){
            line3Msg=line3Msg+ResManager.loadKDString("无", "QuitPosOrgRelAllPlugin_5", "hr-hers-formplugin");
        }else{
            line3Msg=line3Msg+job;
        }
        String line4Msg = ResManager.loadKDString("开始日期：", "QuitPosOrgRelAllPlugin_7", "hr-hers-formplugin") + HRDateTimeUtils.format(startDate, "yyyy-MM-dd") + ResManager.loadKDString("	结束日期：", "QuitPosOrgRelAllPlugin_8", "hr-hers-formplugin");
        // An end date of 2199-12-31 marks an open-ended record: the localized 至今 is shown and the
        // duration is left out. Otherwise the end date and the coarse duration follow.
        if(isMaxDate(endDate)){
            line4Msg=line4Msg+ResManager.loadKDString("至今", "QuitPosOrgRelAllPlugin_9", "hr-hers-formplugin");
        }else {
            line4Msg=line4Msg+ HRDateTimeUtils.format(endDate, "yyyy-MM-dd") + ResManager.loadKDString("	任职时长：", "QuitPosOrgRelAllPlugin_10", "hr-hers-formplugin") + HRDateTimeUtils.getCoarseDuration(startDate, endDate);
        }
        line4Msg=line4Msg+ResManager.loadKDString("	公司：", "QuitPosOrgRelAllPlugin_11", "hr-hers-formplugin") + company + ResManager.loadKDString("	部门：", "QuitPosOrgRelAllPlugin_12", "hr-hers-formplugin")+adminorg;
        // Leader name is looked up from the depemp.id of this record.
        String line5Msg = ResManager.loadKDString("部门负责人：", "QuitPosOrgRelAllPlugin_13", "hr-hers-formplugin") + HERSQuitCommonUtil.getLeaderName(posOrgDy.getLong("depemp.id"));
        LabelAp titleLabelAp = new HRLabelAp.Builder("labelap" + anum++).setLabelStyle("1").setFontSize(Integer.valueOf(14))
                .setName(line2Msg).setForeColor("#333333").build();
        LabelAp variationLabelAp = new HRLabelAp.Builder("labelap" + anum++).setLabelStyle("1").setFontSize(Integer.valueOf(14))
                .setName(line3Msg).setForeColor("#333333").build();
        LabelAp dateLabelAp = new HRLabelAp.Builder("labelap" + anum++).setLabelStyle("1").setName(line4Msg).setForeColor("#666666").build();
        LabelAp leaderLabelAp = new HRLabelAp.Builder("labelap" + anum++).setLabelStyle("1").setName(line5Msg).setForeColor("#666666").build();
        titlePanelAp.getItems().add(titleLabelAp);
        // Only records whose isprimary is true get the rounded, blue-bordered 主要任职 badge beside
        // the title. Each badge takes one more anum value.
        if (primary) {
            LabelAp primaryLabelAp = new HRLabelAp.Builder("labelap" + anum++).setName(ResManager.loadKDString("主要任职", "QuitPosOrgRelAllPlugin_14", "hr-hers-formplugin"))
                    .setRadius("50px").setForeColor("#5E80EB")
                    .setBorderTop("1px_solid_#5E80EB").setBorderBottom("1px_solid_#5E80EB")
                    .setBorderLeft("1px_solid_#5E80EB").setBorderRight("1px_solid_#5E80EB")
                    .setPaddingLeft("8px").setPaddingRight("8px").setMarginLeft("10px")
                    .build();
            titlePanelAp.getItems().add(primaryLabelAp);
        }
        // Each line label sits in its own panel, and the panels are added to the card in display
        // order: title, change details, dates, leader.
        variationPanelAp.getItems().add(variationLabelAp);
        datePanelAp.getItems().add(dateLabelAp);
        leaderPanelAp.getItems().add(leaderLabelAp);
        cardPanelAp.getItems().add(titlePanelAp);
        cardPanelAp.getItems().add(variationPanelAp);
        cardPanelAp.getItems().add(datePanelAp);
        cardPanelAp.getItems().add(leaderPanelAp);
        rowContentPanel.getItems().add(cardPanelAp);
        return rowContentPanel;
    }

    /**
     * The end date must be non-null, since toInstant is called on it directly.
     */
    private boolean isMaxDate(Date enddate) {
        // The Date becomes a calendar date in the server's default zone before being compared as a
        // string. A Date at midnight of 2199-12-31 in that zone yields "2199-12-31" and returns
        // true. The same instant seen from a zone behind it would yield 2199-12-30 and return
        // false.
        LocalDate endLocalDate = enddate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        String endDateString = endLocalDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        return "2199-12-31".equals(endDateString);
    }
}

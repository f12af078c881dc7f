/*
 * Shows a team-dynamics card from fixed sample data. queryDynamicData builds three maps keyed
 * "data0" to "data2", and it is called on two separate paths. beforeBindData reads "data0" to fill
 * the team-count and title labels. loadCustomControlMetas builds a tree of flex panels, with one
 * row per entry holding a logo, a name, member and report badges and a goal line. It then hands
 * that row list to the form's "flexpanelapdynamic" custom control.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description：数字人档团队动态列表视图
 */

public class DynamicTeamPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        loadTeamDynamicInfo();
    }

    /**
     * 加载团队动态基本信息
     */
    private void loadTeamDynamicInfo(){
        // Only "data0" carries teamnum and titleteamname; "data1" and "data2" lack both keys.
        Map<String, Object> data = queryDynamicData().get("data0");

        // The cast unboxes the Integer stored under teamnum; if the key were missing, the null
        // would throw a NullPointerException here.
        int teamNum =(int) data.get("teamnum");
        String titleTeamName = (String) data.get("titleteamname");
        // The form must contain Label controls keyed lblteamnum and lbltitleteamname, or the cast
        // or setText fails.
        Label lblTeamNumber = (Label) this.getView().getControl("lblteamnum");
        Label lblTitleTeamName = (Label) this.getView().getControl("lbltitleteamname");
        lblTeamNumber.setText(String.valueOf(teamNum));
        lblTitleTeamName.setText(titleTeamName);
    }

    /**
     * 查询团队动态的List信息
     */
    private Map<String, Map<String,Object>> queryDynamicData(){
        //共三条数据
        Map<String, Map<String,Object>> results = new HashMap<>();
        // Each entry gets its own map. Reusing one map would make every entry the same object, so
        // later puts would overwrite earlier values.
        Map<String,Object> subItem = new HashMap();
        //队伍的数量
        int teamNum = 9;
        //标题的团队名称
        String titleTeamName = ResManager.loadKDString("星河一期上线实施团队", "DynamicTeamPlugin_0",
                "hr-hers-formplugin", new Object[0]);
        // This is a relative path; createTeamLogoImageAp turns it into a full URL through
        // HRImageUrlUtil.
        String imgLogoUrl = "/private/timeline/bgimg/shenzhen.png";
        String teamName  = ResManager.loadKDString("云帆二期上线实施团队", "DynamicTeamPlugin_1",
                "hr-hers-formplugin", new Object[0]);
        int memberNum = 10;
        int reportTimes = 14;
        String goalDescribe =
        ResManager.loadKDString("客户至上，用心服务致敬每一位勇士勇敢拥抱数字化浪潮的人。", "DynamicTeamPlugin_2",
                "hr-hers-formplugin", new Object[0]);
        //数据封装
        //list元素项0
        subItem.put("teamnum",teamNum);
        // These two header values are put only into this first entry, the one loadTeamDynamicInfo
        // reads.
        subItem.put("titleteamname",titleTeamName);
        subItem.put("logourl",imgLogoUrl);
        subItem.put("teamname",teamName);
        subItem.put("membernumber",memberNum);
        subItem.put("reporttime",reportTimes);
        subItem.put("goaldescribe",goalDescribe);
        results.put("data0",subItem);
        // A fresh map is needed here before "data1" is filled.
        subItem = new HashMap();
        //list元素项1
        imgLogoUrl = "/private/timeline/bgimg/026nanning.png";
        // This reuses resource key DynamicTeamPlugin_0, so this team's name is the same text as
        // the title.
        teamName  = ResManager.loadKDString("星河一期上线实施团队", "DynamicTeamPlugin_0",
                "hr-hers-formplugin", new Object[0]);
        memberNum = 15;
        reportTimes = 20;
        goalDescribe =
                ResManager.loadKDString("这里是团队目标说明，可能是稍微长一点的。", "DynamicTeamPlugin_3",
                        "hr-hers-formplugin", new Object[0]);
        subItem.put("logourl",imgLogoUrl);
        subItem.put("teamname",teamName);
        subItem.put("membernumber",memberNum);
        subItem.put("reporttime",reportTimes);
        subItem.put("goaldescribe",goalDescribe);

        results.put("data1",subItem);

        subItem = new HashMap<String, Object>();
        //list元素项2
        imgLogoUrl = "/private/timeline/bgimg/default.png";
        teamName  = ResManager.loadKDString("培训2组", "DynamicTeamPlugin_4",
                "hr-hers-formplugin", new Object[0]);
        memberNum = 8;
        reportTimes = 11;
        // This reuses DynamicTeamPlugin_2, so the goal text matches "data0".
        goalDescribe = ResManager.loadKDString("客户至上，用心服务致敬每一位勇士勇敢拥抱数字化浪潮的人。",
                "DynamicTeamPlugin_2",
                "hr-hers-formplugin", new Object[0]);
        subItem.put("logourl",imgLogoUrl);
        subItem.put("teamname",teamName);
        subItem.put("membernumber",memberNum);
        subItem.put("reporttime",reportTimes);
        subItem.put("goaldescribe",goalDescribe);
        results.put("data2", subItem);

        // The keys "data0" to "data2" must stay in step with the "data"+i lookup and the bound of
        // 3 in createDynamicTeamListPanelAp.
        return results;
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e)
    {
        super.loadCustomControlMetas(e);
        //新建列表定义
        FlexPanelAp dynamicPanelAp = createDynamicTeamListPanelAp();
        //封装自定义控件
        Map<String,Object> dynamicMap = new HashMap<String,Object>();
        // This id must match a custom-control container on the form.
        dynamicMap.put("id","flexpanelapdynamic");
        // createControl() renders the panel to a map, and only its "items" list is taken. The
        // outer "dynamicpanel" wrapper is dropped, so the three rows become direct children of the
        // custom control.
        dynamicMap.put("items",dynamicPanelAp.createControl().get("items"));
        //定义添加进自定义控件
        e.getItems().add(dynamicMap);

    }

    /**
     * 新建动态内容列表展示面板
     */
    private FlexPanelAp createDynamicTeamListPanelAp(){

        // The loop bound of 3 relies on there being exactly three entries. A larger bound would
        // return null for data and throw at data.get.
        Map<String, Map<String, Object>> maps = queryDynamicData();
        //创建一个面板布局
        FlexPanelAp dynamicTeamPanelAp = new FlexPanelAp();
        dynamicTeamPanelAp.setKey("dynamicpanel");
        //默认显示三条数据
        for(int i = 0;i < 3;i++){
            //i号items
            Map<String, Object> data = maps.get("data"+i);
            //i号面板
            FlexPanelAp listItemPanelAp = createListItemPanelAp("listpanel"+i);
            //图片
            ImageAp logoImageAp = createTeamLogoImageAp("imgid"+i,(String) data.get("logourl"),false);
            //描述面板
            FlexPanelAp describePanelAp = createDescribePanelAp("describepanel"+i);

            FlexPanelAp describeItemPanelAp = createDescribeItemPanelAp("describeitempanel"+i);

            LabelAp teamNameLabel = createTeamNameLabelAp("teamnameid"+i,(String) data.get("teamname"));

            // For example, membernumber 10 becomes "10" followed by the localized unit text.
            String menberStr = String.valueOf(data.get("membernumber"))+ResManager.loadKDString("人", "DynamicTeamPlugin_5",
                    "hr-hers-formplugin", new Object[0]);

            LabelAp memberLabelAp = createMembersNumLabelAp("memberid"+i,menberStr);

            String reportLalOne = ResManager.loadKDString("汇报", "DynamicTeamPlugin_6",
                    "hr-hers-formplugin", new Object[0]);
            String reportLalTwo = ResManager.loadKDString("次", "DynamicTeamPlugin_7",
                    "hr-hers-formplugin", new Object[0]);
            // For example, reporttime 14 becomes the localized prefix, then "14", then the suffix.
            String reportStr = reportLalOne+String.valueOf(data.get("reporttime"))+reportLalTwo;

            LabelAp reportTimesLabelAp = createReportTimesLabelAp("reporttimeid"+i,reportStr);

            LabelAp goalLabelAp = createGoalDescribeLabelAp("goaldescribeid"+i,(String) data.get("goaldescribe"));

            // Nesting: the name and both badges form one row, the goal label sits below that row
            // in a column, and the logo sits left of the column in the list-item row.
            describeItemPanelAp.getItems().add(teamNameLabel);
            describeItemPanelAp.getItems().add(memberLabelAp);
            describeItemPanelAp.getItems().add(reportTimesLabelAp);
            describePanelAp.getItems().add(describeItemPanelAp);
            describePanelAp.getItems().add(goalLabelAp);
            //将图片和描述信息都添加到listItemPanelAp中
            listItemPanelAp.getItems().add(logoImageAp);
            listItemPanelAp.getItems().add(describePanelAp);
            //将此条面板信息添加到团队动态面板中
            dynamicTeamPanelAp.getItems().add(listItemPanelAp);
        }

        return dynamicTeamPanelAp;
    }

    /**
     * 创建listItem信息面板
     */
    private FlexPanelAp createListItemPanelAp(String panelApKey){

        FlexPanelAp listItemPanelAp = new FlexPanelAp();
        listItemPanelAp.setKey(panelApKey);
        // Row direction without wrap keeps the logo and text side by side, and center aligns them
        // vertically. The 25px bottom margin spaces the rows apart.
        listItemPanelAp.setDirection("row");
        listItemPanelAp.setGrow(1);
        listItemPanelAp.setWrap(false);
        listItemPanelAp.setAlignItems("center");
        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("25px");
        style.setMargin(margin);
        listItemPanelAp.setStyle(style);

        return listItemPanelAp;

    }

    /**
     * isClick is a boxed Boolean, so a null argument would throw when unboxed at the if. The only
     * caller passes false, so no logo is made clickable.
     */
    private ImageAp createTeamLogoImageAp(String imageId,String imageKey,Boolean isClick){

        ImageAp logoImageAp = new ImageAp();

        logoImageAp.setImageKey(HRImageUrlUtil.getImageFullUrl(imageKey));

        logoImageAp.setId(imageId);
        logoImageAp.setKey(imageId);
        // Grow 0 with a fixed 44px size keeps the logo from stretching when the text column grows.
        logoImageAp.setGrow(0);
        logoImageAp.setWidth(new LocaleString("44px"));
        logoImageAp.setHeight(new LocaleString("44px"));

        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("14px");
        style.setMargin(margin);
        logoImageAp.setStyle(style);
        if(isClick){
            logoImageAp.setClickable(true);
        }

        return logoImageAp;
    }

    private FlexPanelAp createDescribePanelAp(String panelApKey){

        FlexPanelAp describePanelAp = new FlexPanelAp();
        describePanelAp.setKey(panelApKey);
        describePanelAp.setGrow(1);
        // Column direction with stretch lays the name row above the goal label, both at full
        // width.
        describePanelAp.setDirection("column");
        describePanelAp.setAlignItems("stretch");

        return describePanelAp;
    }

    private FlexPanelAp createDescribeItemPanelAp(String panelApKey){
        FlexPanelAp describeItemPanelAp = new FlexPanelAp();
        describeItemPanelAp.setKey(panelApKey);
        describeItemPanelAp.setGrow(1);
        describeItemPanelAp.setDirection("row");
        // The badges start from the left edge instead of spreading across the row.
        describeItemPanelAp.setJustifyContent("flex-start");
        describeItemPanelAp.setAlignItems("center");
        Style style = new Style();
        Margin margin = new Margin();
        margin.setBottom("10px");
        style.setMargin(margin);
        describeItemPanelAp.setStyle(style);

        return describeItemPanelAp;
    }

    private LabelAp createTeamNameLabelAp(String labelId,String labelName){

        LabelAp nameLabel = new LabelAp();
        nameLabel.setId(labelId);
        nameLabel.setKey(labelId);
        nameLabel.setName(new LocaleString(labelName));
        nameLabel.setFontSize(14);
        nameLabel.setGrow(0);

        Style style = new Style();
        Margin margin =new Margin();
        // The right margin separates the name from the member badge.
        margin.setRight("16px");
        style.setMargin(margin);
        nameLabel.setStyle(style);

        return nameLabel;
    }

    private LabelAp createMembersNumLabelAp(String labelId,String labelName){

        LabelAp memberLabelAp = new LabelAp();
        // The same color drives both the text and the border string, so change it in one place.
        String color = "#18BC71";
        memberLabelAp.setId(labelId);
        memberLabelAp.setKey(labelId);
        memberLabelAp.setName(new LocaleString(labelName));
        memberLabelAp.setFontSize(12);
        memberLabelAp.setForeColor(color);
        memberLabelAp.setHeight(new LocaleString("18px"));
        memberLabelAp.setGrow(0);
        // A radius far larger than the 18px height fully rounds the badge ends.
        memberLabelAp.setRadius("100px");

        Style style = new Style();
        Margin margin = new Margin();
        margin.setRight("10px");
        Border border = new Border();
        // The border value is width, style and color joined by underscores, for example
        // "1px_solid_#18BC71".
        String borderStyle = "1px_solid_"+color;
        border.setTop(borderStyle);
        border.setBottom(borderStyle);
        border.setLeft(borderStyle);
        border.setRight(borderStyle);
        Padding padding = new Padding();
        padding.setLeft("7px");
        padding.setRight("7px");

        style.setMargin(margin);
        style.setBorder(border);
        style.setPadding(padding);
        memberLabelAp.setStyle(style);

        return memberLabelAp;
    }

    private LabelAp createReportTimesLabelAp(String labelId,String labelName){
        LabelAp reportTimesLabelAp = new LabelAp();
        String color = "#55A0F5";
        reportTimesLabelAp.setId(labelId);
        reportTimesLabelAp.setKey(labelId);
        reportTimesLabelAp.setName(new LocaleString(labelName));
        reportTimesLabelAp.setGrow(0);
        reportTimesLabelAp.setHeight(new LocaleString("18px"));
        reportTimesLabelAp.setFontSize(12);
        reportTimesLabelAp.setForeColor(color);
        reportTimesLabelAp.setRadius("100px");

        // No margin is set, because this badge is the last item in its row.
        Style style = new Style();

        Border border = new Border();
        String borderStyle = "1px_solid_"+color;
        border.setTop(borderStyle);
        border.setBottom(borderStyle);
        border.setLeft(borderStyle);
        border.setRight(borderStyle);
        Padding padding = new Padding();
        padding.setLeft("7px");
        padding.setRight("7px");

        style.setBorder(border);
        style.setPadding(padding);
        reportTimesLabelAp.setStyle(style);
        return reportTimesLabelAp;
    }

    private LabelAp createGoalDescribeLabelAp(String labelId,String labelName){
        LabelAp goalLabelAp = new LabelAp();
        goalLabelAp.setId(labelId);
        goalLabelAp.setKey(labelId);
        goalLabelAp.setName(new LocaleString(labelName));
        goalLabelAp.setGrow(0);
        goalLabelAp.setFontSize(12);
        // The goal label gets no Style, only a smaller grey font.
        goalLabelAp.setForeColor("#666666");

        return goalLabelAp;
    }
}

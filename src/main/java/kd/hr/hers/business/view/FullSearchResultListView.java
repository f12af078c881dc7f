/*
 * Builds the layout metadata for full-text search results: cardsPanel gives the column container,
 * and buildCard gives one card per person. Each card is filled by two queries: the person's name
 * and number, then all of the person's assignment rows, newest first. Those same rows feed both
 * the single current-post line and the expandable history. Every panel and label key ends with the
 * person id. post() joins company, department and post into one line, and label() gives every text
 * the same builder path.
 */
package kd.hr.hers.business.view;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 全文搜索结果列表的视图：每个搜索到的人员一张卡片，卡片上是姓名工号、当前任职，展开后是全部任职经历
 */
public class FullSearchResultListView {

    /**
     * 放所有卡片的容器
     *
     * @return 卡片容器
     */
    public FlexPanelAp cardsPanel() {
        // Column direction with no wrap stacks the cards vertically, one per row.
        return new HRFlexPanelAp.Builder("cardpanelap").setDirection("column").setWrap(false).build();
    }

    /**
     * 人员的卡片。标识都以人员id结尾：查看更多（seemorebotton）在extmorepanel中，任职经历和收起（pickuplabelbotton）
     * 在extmsgbodypanel中
     *
     * @param personId 人员id
     * @return 卡片
     */
    public FlexPanelAp buildCard(String personId) {
        FlexPanelAp card = new HRFlexPanelAp.Builder("cardpanel" + personId).setDirection("column")
                .setMarginBottom("12px").build();
        DynamicObject person = new HRBaseServiceHelper("hers_person").queryOriginalOne("name,number", personId);
        // When the person row is missing, the id itself is the title; otherwise name 张三 and number
        // 001 give "张三（001）".
        String title = person == null ? personId : person.getString("name") + "（" + person.getString("number") + "）";
        card.getItems().add(label("personname" + personId, title, 16, "#212121"));

        // Rows are sorted by startdate descending, so the history below lists the latest
        // assignment first.
        DynamicObject[] rels = new HRBaseServiceHelper("hers_empposorgrel").queryOriginalArray(
                "company.name,adminorg.name,position.name,job.name,startdate,enddate,isprimary,businessstatus",
                new QFilter[]{new QFilter("person", "=", personId)}, "startdate desc");
        for (DynamicObject rel : rels) {
            // Only the first row in that order with businessstatus "1" and isprimary set gets the
            // post line. The break keeps the personpost key unique. When no row matches, the card
            // has no post line.
            if ("1".equals(rel.getString("businessstatus")) && rel.getBoolean("isprimary")) {
                card.getItems().add(label("personpost" + personId, post(rel), 14, "#666666"));
                break;
            }
        }

        FlexPanelAp morePanel = new HRFlexPanelAp.Builder("extmorepanel" + personId).build();
        LabelAp seeMore = label("seemorebotton" + personId,
                ResManager.loadKDString("查看更多", "FullSearchResultListView_0", "hr-hers-business"), 12, "#276FF5");
        seeMore.setClickable(true);
        morePanel.getItems().add(seeMore);
        card.getItems().add(morePanel);

        // The history panel holds every assignment row plus the collapse label, separate from the
        // panel holding the see-more label.
        FlexPanelAp bodyPanel = new HRFlexPanelAp.Builder("extmsgbodypanel" + personId).setDirection("column").build();
        for (int i = 0; i < rels.length; i++) {
            Date endDate = rels[i].getDate("enddate");
            // An end date that is null, or in year 2199 or later, shows the 至今 text; for example,
            // start 2020-03-01 with no end gives "2020-03-01 ~ 至今".
            String period = HRDateTimeUtils.format(rels[i].getDate("startdate"), "yyyy-MM-dd") + " ~ "
                    + (endDate == null || HRDateTimeUtils.getYear(endDate) >= 2199
                    ? ResManager.loadKDString("至今", "FullSearchResultListView_1", "hr-hers-business")
                    : HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));
            // Appending the row index keeps each history label key distinct within one card.
            bodyPanel.getItems().add(label("personexp" + personId + "_" + i, period + "  " + post(rels[i]), 12, "#666666"));
        }
        LabelAp pickUp = label("pickuplabelbotton" + personId,
                ResManager.loadKDString("收起", "FullSearchResultListView_2", "hr-hers-business"), 12, "#276FF5");
        pickUp.setClickable(true);
        bodyPanel.getItems().add(pickUp);
        card.getItems().add(bodyPanel);
        return card;
    }

    /**
     * 任职：公司 / 部门 / 岗位（没有岗位时为职位）
     */
    private static String post(DynamicObject rel) {
        // The position name wins, and the job name is used only when position.name is null; an
        // empty position name is kept here and then skipped below.
        String position = rel.getString("position.name") != null ? rel.getString("position.name")
                : rel.getString("job.name");
        StringBuilder post = new StringBuilder();
        for (String part : new String[]{rel.getString("company.name"), rel.getString("adminorg.name"), position}) {
            if (part != null && !part.isEmpty()) {
                // Null or empty parts are skipped, and the separator goes only between present
                // parts: company "A", department null and position "B" give "A / B"; all missing
                // gives "".
                post.append(post.length() == 0 ? "" : " / ").append(part);
            }
        }
        return post.toString();
    }

    private static LabelAp label(String key, String text, int fontSize, String color) {
        return new HRLabelAp.Builder(key).setName(text).setFontSize(fontSize).setForeColor(color).build();
    }
}

/*
 * Renders full-text search results as cards, one page at a time, from the custom parameters
 * "result" (a bracketed, comma-separated id list) and "page" ("pageNumber,pageSize").
 * beforeBindData builds the current page's cards through FullSearchResultListView and inserts them
 * into "cardpanelap". afterBindData hides every detail panel "extmsgbodypanel<id>". onGetControl
 * supplies click-aware Label controls for the generated buttons, so click() can toggle between the
 * detail panel and the "extmorepanel<id>" summary panel.
 */
package kd.hr.hers.formplugin.web.elasticsearch;

import java.util.EventObject;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.view.FullSearchResultListView;

/**
 * 全文搜索结果页面插件
 * <p>
 */
public class FullSearchResultListPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        // For keys containing either button marker, a Label with the same key and this plugin as
        // click listener is returned, so clicks on those generated controls reach click().
        if (e.getKey().contains("seemorebotton") || e.getKey().contains("pickuplabelbotton")) {
            Label label = new Label();
            label.setKey(e.getKey());
            label.addClickListener(this);
            e.setControl(label);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        if (source.getKey().contains("seemorebotton")) {
            // Splitting on the marker leaves the id after it: "seemorebotton123" gives ["",
            // "123"], so the id is "123".
            String[] key = source.getKey().split("seemorebotton");
            String personExpId = key[1];
            // "See more" shows the detail panel and hides the summary panel; "pick up" below does
            // the reverse.
            this.getView().setVisible(Boolean.TRUE, new String[]{"extmsgbodypanel" + personExpId});
            this.getView().setVisible(Boolean.FALSE, new String[]{"extmorepanel" + personExpId});
        } else if (source.getKey().contains("pickuplabelbotton")) {
            String[] key = source.getKey().split("pickuplabelbotton");
            String personExpId = key[1];
            this.getView().setVisible(Boolean.TRUE, new String[]{"extmorepanel" + personExpId});
            this.getView().setVisible(Boolean.FALSE, new String[]{"extmsgbodypanel" + personExpId});
        }

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String allResult = (String)formShowParameter.getCustomParam("result");
        String allPage = (String)formShowParameter.getCustomParam("page");
        FlexPanelAp flexPanel = this.generateView(allResult, allPage);
        Container container = (Container)this.getView().getControl("cardpanelap");
        // The generated items are added to the container and indexed so getControl can find them
        // by key later in afterBindData and click. The new panel's metadata is then pushed to the
        // view for "cardpanelap".
        container.getItems().addAll(((Container)flexPanel.buildRuntimeControl()).getItems());
        this.getView().createControlIndex(container.getItems());
        this.getView().updateControlMetadata("cardpanelap", flexPanel.createControl());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String allResult = (String)this.getView().getFormShowParameter().getCustomParam("result");
        if (!StringUtils.isEmpty(allResult)) {
            // Each comma-separated element is stripped of every non-digit character to get the id;
            // for example "[45" gives "45".
            for(int i = 0; i < allResult.split(",").length; ++i) {
                String regEx = "[^0-9]";
                Pattern pattern = Pattern.compile(regEx);
                Matcher matcher = pattern.matcher(allResult.split(",")[i]);
                String personId = matcher.replaceAll("").trim();
                // Only panels that exist are hidden, which means only ids whose cards were built
                // for this page.
                if (!ObjectUtils.isEmpty(this.getView().getControl("extmsgbodypanel" + personId))) {
                    this.getView().setVisible(Boolean.FALSE, new String[]{"extmsgbodypanel" + personId});
                }
            }
        }
    }

    private FlexPanelAp generateView(String allResult, String allPage) {
        // Defaults: page 1 with 10 cards per page, used when "page" is empty.
        int page = 1;
        int number = 10;
        int lastPage = 0;
        int lastNumber = 10;
        // 获取分页查询到的结果数据
        String[] allInfoIds = allResult.replace("[", "").replace("]", "").split(",");

        // 逐个获取分页结果数据
        FullSearchResultListView searchResultView = new FullSearchResultListView();
        FlexPanelAp allCardsPanel = searchResultView.cardsPanel();
        if (!StringUtils.isEmpty(allPage)) {
            page = Integer.parseInt(allPage.split(",")[0]);
            number = Integer.parseInt(allPage.split(",")[1]);
        }
        // lastPage is the number of ids divided by the page size, rounded up: 23 ids with size 10
        // give lastPage 3.
        if (allInfoIds.length % number == 0) {
            lastPage = allInfoIds.length / number;
        } else {
            lastPage = allInfoIds.length / number + 1;
        }

        // On the last page the loop stops at the end of the list; otherwise it stops after
        // page*number. With 23 ids, page 2 covers indexes 10 to 19 and page 3 covers 20 to 22.
        if (page == lastPage) {
            lastNumber = allInfoIds.length;
        } else {
            lastNumber = page * number;
        }
        for(int i = (page - 1) * number; i < lastNumber; ++i) {
            // Empty elements are skipped. For "[]" the split gives one empty string, so lastPage
            // is 1 and no card is built.
            if (StringUtils.isEmpty(allInfoIds[i])) {
                continue;
            }
            FlexPanelAp cardPanelAp = searchResultView.buildCard(allInfoIds[i].substring(1, allInfoIds[i].length() - 1));
            allCardsPanel.getItems().add(cardPanelAp);
        }
        return allCardsPanel;
    }
}

/*
 * Shows a card of recently hired people in groups of five, each with a round head image, a name
 * and a progress bar holding the person's file completeness percentage. While the form loads,
 * loadCustomControlMetas queries the people, splits them into groups and injects the controls for
 * the first group, and afterBindData then fills the progress bars and the total count. The lists,
 * the 1-based current group number and the counts live in the "hers" app cache under keys ending
 * in the current user id, so every view the same user opens shares them and the click handlers
 * read them back. onGetControl builds runtime controls for the generated keys so that their clicks
 * reach click, which cycles groups, opens a person's file, opens the full list or rebuilds
 * everything from a new query.
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.ProgressBarAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;

/**
 * 近期入职员工
 *
 */
public class RecentlyHiredPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void registerListener(EventObject e) {
        // Only the two static labels are wired here. The generated head images and the
        // change-batch icon and label get their listeners in onGetControl, because they do not
        // exist in the form's own metadata.
        super.registerListener(e);
        Label lookMoreLbl = this.getView().getControl("lookmoreap");
        Label refreshLbl = this.getView().getControl("lblrefresh");
        lookMoreLbl.addClickListener(this);
        refreshLbl.addClickListener(this);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Keys are matched with contains, so generated keys carrying an index suffix, such as
        // imgpersonap2, fall into the right branch.
        Control control = (Control) evt.getSource();
        // Change batch advances the cached 1-based group number and wraps back to the first group
        // after the last. With 12 people there are groups 1, 2 and 3, and a click while group 3 is
        // shown brings back group 1. It reads the entries written by loadCustomControlMetas or by
        // a refresh.
        if (control.getKey().contains("changelabelap") || control.getKey().contains("changeimgap")) {
            IHRAppCache appCache = HRAppCache.get("hers");
            List<List<Map<String, Object>>> personList = (List<List<Map<String, Object>>>) appCache.get("personlist" + RequestContext.get().getUserId(), List.class);
            Integer groupnumber = appCache.get("groupnumber" + RequestContext.get().getUserId(), Integer.class);
            if (groupnumber >= personList.size()) {
                groupnumber = 1;
            } else {
                groupnumber = groupnumber + 1;
            }
            // The new number is stored before the panel is rebuilt, so later clicks on a head
            // image look up people in the group now on screen.
            appCache.put("groupnumber" + RequestContext.get().getUserId(), groupnumber);
            List<Map<String, Object>> currentList = personList.get(groupnumber - 1);

            //重新生成人员节点
            FlexPanelAp recentlyHiredPanelAp = createRecentlyHiredPanelAp(currentList);
            // Replaces the children of flexhiredhead with the controls of the new group. The keys
            // repeat across groups (eachpersonap0 upward), so only their content changes.
            this.getView().updateControlMetadata("flexhiredhead" , recentlyHiredPanelAp.createControl());

            //重新为进度条赋值
            for (int i = 0; i < currentList.size(); i++) {
                Map<String, Object> personMap = currentList.get(i);
                Integer percent = (Integer) personMap.get("percent");
                ProgressBar progressBar = this.getView().getControl("progressbarap" + i);
                progressBar.setPercent(percent, percent.toString() + "%");
            }

        } else if (control.getKey().contains("imgpersonap")) {//人员跳转到档案
            IHRAppCache appCache = HRAppCache.get("hers");
            List<List<Map<String, Object>>> personList = (List<List<Map<String, Object>>>) appCache.get("personlist" + RequestContext.get().getUserId(), List.class);
            Integer groupnumber = appCache.get("groupnumber" + RequestContext.get().getUserId(), Integer.class);
            List<Map<String, Object>> currentList = personList.get(groupnumber - 1);
            // The text after the prefix is the position inside the current group. imgpersonap3
            // picks the fourth person of the group whose number is cached, not the fourth person
            // overall.
            String index = control.getKey().split("imgpersonap")[1];
            //根据控件序号取出被点击的人员
            Map<String, Object> clickPerson = currentList.get(Integer.parseInt(index));
            // The cached person map holds personid as a Long, as put by queryHiredPersonList.
            Long personId = (Long) clickPerson.get("personid");
            String personName = (String) clickPerson.get("personname");
            showFormParameter(personId, personName);
        } else if (control.getKey().contains("lookmoreap")) {
            // Look more opens the employee file list in a new main tab. The list is limited to
            // every cached person of this query and to file types flagged as primary.
            IHRAppCache appCache = HRAppCache.get("hers");
            List<Map<String, Object>> allPersonList = (List<Map<String, Object>>) appCache.get("allpersonlist" + RequestContext.get().getUserId(), List.class);
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("hers_ermanfilelist");
            listShowParameter.setFormId("hers_erfiletreelist");
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            listShowParameter.setCaption(ResManager.loadKDString("人员档案", "RecentlyHiredPlugin_0", "hr-hers-formplugin", new Object[0]));
            listShowParameter.setLookUp(false);
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            List<QFilter> qFilterList = new ArrayList<>();
            List<String> personIdList = new ArrayList<>();
            // Nothing opens when the full list is not cached, for example when no one was hired.
            if (allPersonList != null) {
                for (Map<String, Object> personMap : allPersonList) {
                    // Ids are turned into strings for the "in" filter; with people 1001 and 1002
                    // the filter becomes person in ["1001", "1002"].
                    personIdList.add(String.valueOf(personMap.get("personid")));
                }
                qFilterList.add(new QFilter("person", "in", personIdList));
                qFilterList.add(new QFilter("hers_erfiletype.isprimary", "=", Boolean.TRUE));

                listFilterParameter.setQFilters(qFilterList);
                listShowParameter.setListFilterParameter(listFilterParameter);
                this.getView().showForm(listShowParameter);
            }

        } else if (control.getKey().contains("lblrefresh")) {
            // Refresh drops the cached lists and counters, queries again and rebuilds the panel.
            clearCache();
            IHRAppCache appCache = HRAppCache.get("hers");
            List<Map<String, Object>> allPersonList = queryHiredPersonList();
            int personSize = allPersonList.size();
            // The count is stored before the panel is built, because createRecentlyHiredPanelAp
            // reads it to decide whether to add the change-batch control. clearCache does not
            // remove this key, so it is overwritten here instead.
            appCache.put("recentlyhiredpersonum" + RequestContext.get().getUserId(), personSize);
            List<Map<String, Object>> currentList = new ArrayList<>();
            // With nobody hired, the cache stays empty after clearCache and currentList stays
            // empty. The panel is then replaced by an empty flexhiredhead and no bar is set.
            if (personSize > 0) {
                List<List<Map<String, Object>>> showList = averageAssign(allPersonList, 5);
                appCache.put("allpersonlist" + RequestContext.get().getUserId(), allPersonList);
                appCache.put("personlist" + RequestContext.get().getUserId(), showList);
                appCache.put("groupnumber" + RequestContext.get().getUserId(), 1);
                appCache.put("allpersonnumber" + RequestContext.get().getUserId(), personSize);
                currentList = showList.get(0);
            }
            this.getView().updateControlMetadata("flexhiredhead", createRecentlyHiredPanelAp(currentList).createControl());
            for (int i = 0; i < currentList.size(); i++) {
                Integer percent = (Integer) currentList.get(i).get("percent");
                ProgressBar progressBar = this.getView().getControl("progressbarap" + i);
                progressBar.setPercent(percent, percent.toString() + "%");
            }
            Label allPersonNumber = (Label) this.getView().getControl("allentrynumberap");
            allPersonNumber.setText(String.valueOf(personSize));
            // Look more is shown only when there is at least one person; the no-person panel only
            // when there is none.
            this.getView().setVisible(personSize > 0, "lookmoreap");
            this.getView().setVisible(personSize == 0, "nopersonpanel");
        }
    }

    /**
     * Looks up one file record of the person whose status is "1" and whose file type is one of the
     * three handled below, then opens the page for that type. Without such a record nothing opens.
     */
    private void showFormParameter(Long personId, String personName) {
        HRBaseServiceHelper erFileHelper = new HRBaseServiceHelper("hers_ermanfile");
        String queryField = "id,person,employee,depemp,cmpemp,empposrel,filetype.id,person.name";
        QFilter typeFilter = new QFilter("filetype", "=", "1010").or("filetype", "=", "1070").or("filetype", "=", "1090");
        QFilter filter = new QFilter("person", "=", personId).and("status", "=", "1").and(typeFilter);
        DynamicObject erFileDy = erFileHelper.queryOriginalOne(queryField, new QFilter[]{filter});
        if (erFileDy == null) {
            return;
        }
        // The filter admits only these three type ids, so a returned record reaches one of the
        // cases.
        switch (erFileDy.getString("filetype.id")) {
            case "1010":
                showEmployMainPage(erFileDy);
                break;
            case "1070":
                openIntShpFile(erFileDy);
                break;
            case "1090":
                showDisptchPage(erFileDy);
                break;
        }
    }

    /**
     * Opens the employee file page in view mode in a new main tab. It passes the record's person,
     * employment and position ids as strings, the completeness data taken at "now", and the
     * caption parts.
     */
    private void showEmployMainPage(DynamicObject erFileDy) {
        String personId = erFileDy.getString("person");
        ERFileIntegrityHelper erFileIntegrityHelper = ERFileIntegrityFactory.getERFileIntegrityHelper();
        Map<String, Object> integrityInfo = erFileIntegrityHelper.getIntegrityInfo(Long.valueOf(personId), "now");
        String personName = erFileDy.getString("person.name");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hers_empfile");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("currentObjectPKId", personId);
        showParameter.setCustomParam("empposrel", erFileDy.getString("empposrel"));
        showParameter.setCustomParam("employee", erFileDy.getString("employee"));
        showParameter.setCustomParam("depemp", erFileDy.getString("depemp"));
        showParameter.setCustomParam("cmpemp", erFileDy.getString("cmpemp"));
        if (integrityInfo != null) {
            // The completeness map is copied into a LinkedHashMap, and that one copy is passed
            // under two keys, integrityinfo and customvariables. Neither key is set when the
            // helper returns null.
            LinkedHashMap<String, Object> integrityParam = new LinkedHashMap<>(integrityInfo);
            showParameter.setCustomParam("integrityinfo", integrityParam);
            showParameter.setCustomParam("customvariables", integrityParam);
        }
        showParameter.setCustomParam("personfilename", personName);
        showParameter.setCustomParam("tabkey", "tabpageap");
        showParameter.setCustomParam("caption", ResManager.loadKDString("档案信息", "RecentlyHiredPlugin_1", "hr-hers-formplugin", new Object[0]) + " - " + personName);
        showParameter.setCustomParam("hbss_entitytype_id", "1050");
        showParameter.setCaption(ResManager.loadKDString("人员档案 - ", "RecentlyHiredPlugin_2", "hr-hers-formplugin", new Object[0]) + personName);
        showParameter.setCustomParam("caption", ResManager.loadKDString("档案信息", "RecentlyHiredPlugin_1", "hr-hers-formplugin", new Object[0]) + " - " + personName);
        this.getView().showForm(showParameter);
    }

    /**
     * Opens the internship file page the same way as showEmployMainPage, with the same id
     * parameters but without completeness data.
     */
    private void openIntShpFile(DynamicObject erFileDy) {
        String personId = erFileDy.getString("person");
        String personName = erFileDy.getString("person.name");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hers_intshpfilemain");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("currentObjectPKId", personId);
        showParameter.setCustomParam("empposrel", erFileDy.getString("empposrel"));
        showParameter.setCustomParam("employee", erFileDy.getString("employee"));
        showParameter.setCustomParam("depemp", erFileDy.getString("depemp"));
        showParameter.setCustomParam("cmpemp", erFileDy.getString("cmpemp"));
        showParameter.setCustomParam("personfilename", personName);
        showParameter.setCustomParam("caption", ResManager.loadKDString("实习档案 - ", "RecentlyHiredPlugin_3", "hr-hers-formplugin", new Object[0]) + personName);
        showParameter.setCaption(ResManager.loadKDString("实习档案 - ", "RecentlyHiredPlugin_3", "hr-hers-formplugin", new Object[0]) + personName);
        this.getView().showForm(showParameter);
    }

    /**
     * Opens the dispatch file page. The five id strings go in both as top-level parameters and as
     * a nested customvariables map. dispch_object_pkid carries the file record's own id, while
     * currentObjectPKId carries the person id.
     */
    private void showDisptchPage(DynamicObject erFileDy) {
        Map<String, Object> personIdParams = new HashMap();
        personIdParams.put("person", erFileDy.getString("person"));
        personIdParams.put("employee", erFileDy.getString("employee"));
        personIdParams.put("depemp", erFileDy.getString("depemp"));
        personIdParams.put("cmpemp", erFileDy.getString("cmpemp"));
        personIdParams.put("empposrel", erFileDy.getString("empposrel"));
        // customParams is a copy, so the nested customvariables map keeps only the five ids and
        // not the keys added after it.
        Map<String, Object> customParams = new HashMap(personIdParams);
        customParams.put("customvariables", personIdParams);
        customParams.put("currentObjectPKId", erFileDy.getString("person"));
        customParams.put("hbss_entitytype_id", "1070");
        customParams.put("dispch_object_pkid", erFileDy.getLong("id"));
        String personName = erFileDy.getString("person.name");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("hers_labdispatchfile");
        formShowParameter.setCaption(ResManager.loadKDString("派遣人员档案 - ", "RecentlyHiredPlugin_4", "hr-hers-formplugin", new Object[0]) + personName);
        customParams.put("caption", ResManager.loadKDString("档案信息 - ", "RecentlyHiredPlugin_5", "hr-hers-formplugin", new Object[0]) + personName);
        formShowParameter.setCustomParams(customParams);
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);

        // Runs while the form metadata loads, before afterBindData, and is where the person query
        // first fills the cache for this user.
        IHRAppCache appCache = HRAppCache.get("hers");
        List<Map<String, Object>> allPersonList = queryHiredPersonList();
        int personSize = allPersonList.size();
        // Stored before the panel is built because createRecentlyHiredPanelAp reads it to decide
        // on the change-batch control. With 7 people the value is 7, the groups are 5 and 2, and
        // the control is added.
        appCache.put("recentlyhiredpersonum" + RequestContext.get().getUserId(), personSize);

        if (personSize > 0) {
            List<List<Map<String, Object>>> showList = averageAssign(allPersonList, 5);
            // Group numbers count from 1, so group 1 is index 0 of showList.
            Integer groupNumber = 1;
            appCache.put("allpersonlist" + RequestContext.get().getUserId(), allPersonList);
            appCache.put("personlist" + RequestContext.get().getUserId(), showList);
            appCache.put("groupnumber" + RequestContext.get().getUserId(), 1);
            appCache.put("allpersonnumber" + RequestContext.get().getUserId(), personSize);
            //创建第一组人员面板节点
            FlexPanelAp recentlyHiredPanelAp = createRecentlyHiredPanelAp(showList.get(groupNumber - 1));
            //拼接基础单据中组件menta属性
            Map<String, Object> paramsMap = new HashMap<>();
            if (recentlyHiredPanelAp != null) {
                paramsMap.put("id", "flexhiredhead");
                // Only the generated items are sent, under the id of the form's existing
                // flexhiredhead panel. The form keeps its own panel and receives the children for
                // the first group.
                paramsMap.put("items", recentlyHiredPanelAp.createControl().get("items"));
                e.getItems().add(paramsMap);
            }
        } else {
            // With nobody hired, lists left from an earlier load are dropped. afterBindData then
            // finds no personlist and shows zero.
            clearCache();
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // Fills what the metadata cannot carry: the percentages on the bars of the current group
        // and the total count. The group is taken from the cached group number.
        super.afterBindData(e);
        IHRAppCache appCache = HRAppCache.get("hers");
        List<List<Map<String, Object>>> personlist = (List<List<Map<String, Object>>>) appCache.get("personlist" + RequestContext.get().getUserId(), List.class);
        IFormView view = this.getView();
        // No cached list means nobody was hired or the cache was cleared. Look more is hidden and
        // the count shows 0.
        if (personlist == null) {
            view.setVisible(Boolean.FALSE, "lookmoreap");
            Label allPersonNumber = (Label) view.getControl("allentrynumberap");
            allPersonNumber.setText(String.valueOf(0));
        } else {
            Integer groupNumber = appCache.get("groupnumber" + RequestContext.get().getUserId(), Integer.class);
            List<Map<String, Object>> currentList = personlist.get(groupNumber - 1);
            for (int i = 0; i < currentList.size(); i++) {
                Map<String, Object> personMap = currentList.get(i);
                Integer percent = (Integer) personMap.get("percent");
                ProgressBar progressBar = (ProgressBar) view.getControl("progressbarap" + i);
                progressBar.setPercent(percent, percent.toString() + "%");
            }

            Label allPersonNumber = (Label) view.getControl("allentrynumberap");
            // The label shows the cached total of all hired people, not the size of the current
            // group.
            allPersonNumber.setText(String.valueOf(appCache.get("allpersonnumber" + RequestContext.get().getUserId(), Integer.class)));
            Integer recentlyHiredPersonNum = appCache.get("recentlyhiredpersonum" + RequestContext.get().getUserId(), Integer.class);
            // The no-person panel is hidden only when the stored count is above zero.
            if (recentlyHiredPersonNum > 0) {
                view.setVisible(Boolean.FALSE, "nopersonpanel");
            }

        }

    }


    @Override
    public void onGetControl(OnGetControlArgs e) {
        // The platform asks for a control by key. The generated keys are not in the form's
        // metadata, so matching controls are built here and bound to this view. Progress bars get
        // no listener, while the change-batch label and icon and every head image get this plugin
        // as click listener, which routes their clicks to click.
        super.onGetControl(e);
        String key = e.getKey();
        if (key.contains("progressbarap")) {
            ProgressBar progressBar = new ProgressBar();
            progressBar.setKey(key);
            progressBar.setView(this.getView());
            e.setControl(progressBar);
        } else if (key.contains("changelabelap")) {
            Label changeLabel = new Label();
            changeLabel.setKey(key);
            changeLabel.setView(this.getView());
            changeLabel.addClickListener(this);
            e.setControl(changeLabel);
        } else if (key.contains("changeimgap")) {
            Image image = new Image();
            image.setKey(key);
            image.setView(this.getView());
            image.addClickListener(this);
            e.setControl(image);
        } else if (key.contains("imgpersonap")) {
            Image personHead = new Image();
            personHead.setKey(key);
            personHead.setView(this.getView());
            personHead.addClickListener(this);
            e.setControl(personHead);
        }

    }

    /**
     * 创建人员面板节点
     */
    private FlexPanelAp createRecentlyHiredPanelAp(List<Map<String, Object>> personList) {
        // Builds flexhiredhead containing allpersonap, which holds one column panel per person
        // (eachpersonap0 upward). Each column has a head image, a name label and a progress bar
        // whose keys end in the same index. That index is the position inside the group, which
        // click and afterBindData use to find the person and the bar. For an empty list the bare
        // top panel is returned, which clears the card when used as a replacement.
        String panelApKey = "flexhiredhead";
        String panelEachPersonApKey = "eachpersonap";
        String panelAllPersonApKey = "allpersonap";
        String imgPersonHeadApKey = "imgpersonap";
        String nameLabelApKey = "lblpersonname";
        String progressBarApKey = "progressbarap";
        String panelChangeHiredApKey = "changehiredap";
        //整体面板节点
        FlexPanelAp recentlyHiredPanelAp = new FlexPanelAp();
        recentlyHiredPanelAp.setKey(panelApKey);
        recentlyHiredPanelAp.setGrow(0);
        recentlyHiredPanelAp.setShrink(1);
        recentlyHiredPanelAp.setWrap(false);
        recentlyHiredPanelAp.setAlignItems("center");

        //放置所有人员的面板节点
        FlexPanelAp allPersonPanelAp = new FlexPanelAp();
        allPersonPanelAp.setKey(panelAllPersonApKey);
        allPersonPanelAp.setShrink(1);
        allPersonPanelAp.setGrow(1);
        allPersonPanelAp.setAlignItems("stretch");
        allPersonPanelAp.setWrap(false);

        //换一批节点
        FlexPanelAp changeHiredPanelAp = createChangeHiredPanelAp(panelChangeHiredApKey);

        int personSize = personList.size();

        if (personSize == 0) {
            return recentlyHiredPanelAp;
        }
        for (int i = 0; i < personSize; i++) {
            Map<String, Object> hiredMap = personList.get(i);
            FlexPanelAp eachPersonPanel = createEachPersonPanelAp(panelEachPersonApKey + i);

            //放置人员头像节点
            ImageAp imgPersonHead = createImgPersonHeadAp(imgPersonHeadApKey + i, String.valueOf(hiredMap.get("personheadimg")));
            //放置人员姓名节点
            LabelAp nameLabel = createNameLabelAp(nameLabelApKey + i, String.valueOf(hiredMap.get("personname")));
            //创建进度条节点
            ProgressBarAp progressBarAp = createProgressBarAp(progressBarApKey + i);

            eachPersonPanel.getItems().add(imgPersonHead);
            eachPersonPanel.getItems().add(nameLabel);
            eachPersonPanel.getItems().add(progressBarAp);

            allPersonPanelAp.getItems().add(eachPersonPanel);
        }

        recentlyHiredPanelAp.getItems().add(allPersonPanelAp);
        IHRAppCache appCache = HRAppCache.get("hers");
        // Reads the total hired count cached by the caller, so it must be stored before this call.
        // More than 5 means more than one group, and only then is the change-batch control added:
        // 6 people give groups of 5 and 1 and show it, while 5 people do not.
        Integer recentlyHiredPersonNum = appCache.get("recentlyhiredpersonum" + RequestContext.get().getUserId(), Integer.class);
        if (recentlyHiredPersonNum > 5) {
            recentlyHiredPanelAp.getItems().add(changeHiredPanelAp);
        }
        return recentlyHiredPanelAp;
    }


    /**
     * 创建进度条节点
     *
     * @param apKey
     * @return progressBarAp
     */

    private ProgressBarAp createProgressBarAp(String apKey) {
        // The bar is a fixed 60 by 9 pixels, centred under the name with a 5px gap above. Its
        // percent is set later through the runtime ProgressBar.
        ProgressBarAp progressBarAp = new ProgressBarAp();
        progressBarAp.setKey(apKey);
        progressBarAp.setWidth(new LocaleString("60px"));
        progressBarAp.setHeight(new LocaleString("9px"));
        progressBarAp.setAlignSelf("center");
        progressBarAp.setGrow(0);
        progressBarAp.setShrink(1);
        Margin margin = new Margin();
        margin.setTop("5px");
        Style style = new Style();
        style.setMargin(margin);
        progressBarAp.setStyle(style);
        return progressBarAp;
    }

    /**
     * 创建人员姓名节点
     *
     * @param apKey,personName
     * @return labelAp
     */

    private LabelAp createNameLabelAp(String apKey, String personName) {
        // The name is centred as fixed text 50px wide without wrapping, with a 5px gap above.
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(apKey);
        labelAp.setName(new LocaleString(personName));
        labelAp.setAutoTextWrap(false);
        labelAp.setGrow(0);
        labelAp.setShrink(1);
        labelAp.setTextAlign("center");
        Margin margin = new Margin();
        Style style = new Style();
        labelAp.setWidth(new LocaleString("50px"));
        margin.setTop("5px");
        style.setMargin(margin);
        labelAp.setStyle(style);

        return labelAp;
    }

    /**
     * 创建人员头像节点
     *
     * @param apKey,imgUrl
     * @return imageAp
     */
    private ImageAp createImgPersonHeadAp(String apKey, String imgUrl) {
        // The image is a 40px square with a 30px radius, which rounds it into a circle.
        // setClickable lets clicks fire, and the imgpersonap key prefix routes them to opening the
        // person's file. The stored path is turned into a full URL by HRImageUrlUtil.
        ImageAp imageAp = new ImageAp();
        imageAp.setKey(apKey);
        imageAp.setWidth(new LocaleString("40px"));
        imageAp.setHeight(new LocaleString("40px"));
        imageAp.setGrow(0);
        imageAp.setShrink(1);
        imageAp.setRadius("30px");
        imageAp.setClickable(true);
        imageAp.setImageKey(HRImageUrlUtil.getImageFullUrl(imgUrl));

        return imageAp;
    }

    private FlexPanelAp createEachPersonPanelAp(String apKey) {
        // Makes one vertical column per person, 95px wide with centred items and a 19px top
        // margin.
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(apKey);
        flexPanelAp.setDirection("column");
        flexPanelAp.setGrow(0);
        flexPanelAp.setShrink(1);
        flexPanelAp.setWidth(new LocaleString("95px"));
        flexPanelAp.setAlignItems("center");
        Margin margin = new Margin();
        Style style = new Style();
        margin.setTop("19px");
        style.setMargin(margin);
        flexPanelAp.setStyle(style);
        return flexPanelAp;
    }

    /**
     * 创建换一批控件
     *
     * @param apKey
     * @return 换一批面板
     */

    private FlexPanelAp createChangeHiredPanelAp(String apKey) {
        // The icon and the label use fixed keys, so only one change-batch control can exist in the
        // panel. Both are clickable, and a click on either advances the group in click.
        String changeLabelApKey = "changelabelap";
        String changeImgApKey = "changeimgap";
        FlexPanelAp changeHiredPanelAp = new FlexPanelAp();
        changeHiredPanelAp.setKey(apKey);
        changeHiredPanelAp.setGrow(0);
        changeHiredPanelAp.setShrink(1);
        changeHiredPanelAp.setAlignItems("center");
        changeHiredPanelAp.setWrap(false);
        Margin margin = new Margin();
        margin.setRight("5px");
        Style style = new Style();
        style.setMargin(margin);
        changeHiredPanelAp.setStyle(style);

        //换一组刷新图标
        VectorAp vectorAp = new VectorAp();
        vectorAp.setKey(changeImgApKey);
        vectorAp.setWidth(new LocaleString("12px"));
        vectorAp.setHeight(new LocaleString("12px"));
        vectorAp.setfontClass("kdfont kdfont-shuaxin");
        vectorAp.setClickable(true);
        vectorAp.setFontSize(14);
        vectorAp.setForeColor("#5F7FEB");
        Margin vectorMagin = new Margin();
        vectorMagin.setLeft("5px");
        Style vectorStyle = new Style();
        vectorStyle.setMargin(vectorMagin);
        vectorAp.setStyle(vectorStyle);
        vectorAp.setAlignSelf("center");
        vectorAp.setGrow(0);
        vectorAp.setShrink(1);

        //换一组文字标签
        LabelAp changeLabelAp = new LabelAp();
        changeLabelAp.setKey(changeLabelApKey);
        changeLabelAp.setName(new LocaleString(ResManager.loadKDString("换一批", "RecentlyHiredPlugin_6", "hr-hers-formplugin", new Object[0])));
        changeLabelAp.setForeColor("#5F7FEB");
        Margin changeLabelMargin = new Margin();
        changeLabelMargin.setLeft("5px");
        Style changeLabelStyle = new Style();
        changeLabelStyle.setMargin(changeLabelMargin);
        changeLabelAp.setStyle(changeLabelStyle);
        changeLabelAp.setGrow(0);
        changeLabelAp.setShrink(1);
        changeLabelAp.setAutoTextWrap(false);
        changeLabelAp.setClickable(true);

        changeHiredPanelAp.getItems().add(vectorAp);
        changeHiredPanelAp.getItems().add(changeLabelAp);

        return changeHiredPanelAp;
    }


    /**
     * 拼接近期入职人员列表
     */

    private List<Map<String, Object>> queryHiredPersonList() {
        // Builds one map per recently hired person with the keys personheadimg, personname,
        // personid and percent, in the order the data service returns rows. Two queries run: one
        // in the current language and one in zh_CN, whose names fill in when the first lacks a
        // name. Percent comes from the file completeness of all listed people, fetched in one
        // call.
        List<Map<String, Object>> resultList = new ArrayList<>();
        List<Map<String, Object>> recentlyHiredInfo = HersDataFactory.getPersonDataInstance().queryRecentlyHiredInfo();
        List<Map<String, Object>> recentlyZNHiredInfo = HersDataFactory.getPersonDataInstance().queryRecentlyHiredInfo("zh_CN");
        if (recentlyHiredInfo.size() > 0) {
            List<Long> personIds = new ArrayList<>(recentlyHiredInfo.size());
            for (Map<String, Object> queryMap : recentlyHiredInfo) {
                Map<String, Object> personMap = new HashMap<>();
                String imgUrl = String.valueOf(queryMap.get("PERSONHEADIMAGE"));
                // String.valueOf turns a missing image value into the text "null", so that text
                // selects the default head image.
                if ("null".equals(imgUrl)) {
                    personMap.put("personheadimg", "/images/pc/emotion/default_person_82_82.png");
                } else {
                    personMap.put("personheadimg", imgUrl);
                }

                Object personName = queryMap.get("PERSONNAME");
                if (personName == null) {
                    //当前语言无姓名时取中文姓名
                    for (Map<String, Object> znMap : recentlyZNHiredInfo) {
                        // Matching uses equals on the raw PERSONID values, so a name is found only
                        // when both queries return the id as the same type. Without a match, no
                        // personname is put.
                        if (queryMap.get("PERSONID").equals(znMap.get("PERSONID"))) {
                            personMap.put("personname", znMap.get("PERSONNAME"));
                            break;
                        }
                    }
                } else {
                    personMap.put("personname", personName);
                }
                long personId;
                // Ids may come back as BigDecimal or Long; both become a long, so BigDecimal 1001
                // gives 1001L.
                if (queryMap.get("PERSONID") instanceof BigDecimal) {
                    personId = ((BigDecimal) queryMap.get("PERSONID")).longValue();
                } else {
                    personId = (Long) queryMap.get("PERSONID");
                }
                personMap.put("personid", personId);
                personIds.add(personId);
                resultList.add(personMap);
            }
            //获取人员档案完整度
            Map<Long, Object> personComplet = getComplet(personIds);
            for (Map<String, Object> result : resultList) {
                Long personid = (Long) result.get("personid");
                if (personComplet.get(personid) == null) {
                    result.put("percent", 0);
                } else {
                    // The completeness value is read as a decimal string and rounded half-even to
                    // a whole number: "87.5" gives 88, "86.5" gives 86 and "86.51" gives 87. A
                    // person with no entry gets 0.
                    int percent = new BigDecimal((String) personComplet.get(personid)).setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue();
                    result.put("percent", percent);
                }
            }
        }
        return resultList;
    }

    /**
     * 切块函数
     */

    private List<List<Map<String, Object>>> averageAssign(List<Map<String, Object>> source, int n) {
        // Splits source into consecutive chunks of n, with the last chunk holding the remainder.
        // With 12 items and n of 5, number is 2 and remaider is 2, giving [0,5), [5,10) and
        // [10,12). With 10 items there are two full chunks, and with 3 items there is one chunk of
        // 3. An empty source yields one empty chunk, the source itself. The chunks are subList
        // views of source.
        List<List<Map<String, Object>>> result = new ArrayList<List<Map<String, Object>>>();
        int remaider = source.size() % n;
        int number = source.size() / n;
        if (number == 0 && remaider == 0) {
            result.add(source);
        } else if (number > 0 && remaider == 0) {
            for (int i = 0; i < number; i++) {
                List<Map<String, Object>> value = source.subList(i * n, i * n + n);
                result.add(value);
            }
        } else {
            for (int i = 0; i < number; i++) {
                List<Map<String, Object>> value = source.subList(i * n, i * n + n);
                result.add(value);
            }
            // The remainder chunk runs from number * n to the end; for 12 items that is from 10 to
            // 12.
            result.add(source.subList(number * n, source.size()));
        }
        return result;
    }

    /**
     * 清除缓存
     */

    private void clearCache() {
        // Removes the lists, the group number and the total for the current user.
        // recentlyhiredpersonum stays, and each caller writes a fresh value for it.
        IHRAppCache appCache = HRAppCache.get("hers");
        appCache.remove("personlist" + RequestContext.get().getUserId());
        appCache.remove("groupnumber" + RequestContext.get().getUserId());
        appCache.remove("allpersonnumber" + RequestContext.get().getUserId());
        appCache.remove("allpersonlist" + RequestContext.get().getUserId());
    }

    private Map<Long, Object> getComplet(List<Long> personIds) {
        // Returns completeness keyed by person id; queryHiredPersonList reads each value as a
        // String and rounds it.
        return ERFileIntegrityFactory.getERFileIntegrity().getTotalComResultByCurrent(personIds);
    }

}

/*
 * Fills the file-tracking card with three counts and opens lists on click. After binding, it
 * queries change bills with audit status "B", admin organization among the ids returned by the
 * hbss service for the current user, and a main-organization hrbu. It also takes the count of
 * files needing improvement from the data service, caches the bills and an empty recent-editor
 * list on this page, and writes the counts to labels. A zero count replaces its label with a grey
 * "0" label.
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.person.PersonWorkTableService;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;

/**
 * @description top工作台档案跟踪
 */
public class FileTracePlugin extends HRDynamicFormBasePlugin {

    /**
     * Keys of the three text/number label pairs; click maps each pair to one action.
     */
    private static final String[] pageAp = {"alterpendingchar", "alterpendingnum", "fileimprovechar", "fileimprovenum",
        "recenteditorchar", "recenteditornum"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(pageAp);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        HRPageCache pageCache = new HRPageCache(this.getView().getPageId());
        HRBaseServiceHelper alterPendingHelper = new HRBaseServiceHelper("hers_empfilechangebill");
        QFilter changeBillFilter = new QFilter("auditstatus","=","B");
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        // The result of the hbss service call, given the current user id, is cast to List<Long>
        // and used as the adminorg values.
        List<Long> orgIds = (List<Long>)HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});
        QFilter adminFilter = new QFilter("adminorg","in",orgIds);
        // All three filters apply together: audit status, admin organization and the
        // main-organization condition on hrbu.
        DynamicObject[] alterPendingList = alterPendingHelper.query(new QFilter[]{changeBillFilter,adminFilter,
            PersonWorkTableService.getMainOrgFilter("hrbu")});
        // 最近编辑员工暂无数据来源，使用空列表
        List<Map<String, Object>> recentEditorList= new ArrayList<>();
        int improveSize = HersDataFactory.getPersonDataInstance().queryNeedImproveCount();

        // Caches the bill array itself; only its length is used on this card.
        pageCache.put("alterpendinglist", alterPendingList);
        pageCache.put("recenteditorlist", recentEditorList);

        setCardNum(improveSize, alterPendingList, recentEditorList);



    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "fileimprovenum":
            case "fileimprovechar":
                showFileNeedImprove();
                break;
            case "alterpendingnum":
            case "alterpendingchar":
                showAlterPending();
                break;
            case "recenteditornum":
            case "recenteditorchar":
                showRecentEditor();
                break;
            default:
                break;
        }
    }

    /**
     * Makes sure the cache holds a recent-editor list, writing an empty one when none is found.
     */
    private void showRecentEditor() {
        HRPageCache pageCache = new HRPageCache(this.getView().getPageId());
        List<Map<String, Object>> recentEditorList = pageCache.get("recenteditorlist", List.class);
        // 为空，写入空列表到缓存
        if (null == recentEditorList) {
            recentEditorList = new ArrayList<>();
            pageCache.put("recenteditorlist", recentEditorList);
        }

    }

    /**
     * 跳转到待审核的档案变更单列表页面
     */
    private void showAlterPending(){
        showForm(ResManager.loadKDString("变更待审核", "FileTracePlugin_0", "hr-hers-formplugin", new Object[0]), "hers_empfilechangebill");

    }
    /**
     * 跳转到待完善档案列表
     */
    private void showFileNeedImprove(){
        showForm(ResManager.loadKDString("档案待完善", "FileTracePlugin_1", "hr-hers-formplugin", new Object[0]), "hers_filetoperfectedlist");

    }

    /**
     * The improve count is passed as a number, while the other two counts come from the lengths of
     * the collections just queried.
     */
    private void setCardNum( int improveSize, DynamicObject[] alterPendingList, List<Map<String, Object>> recentEditorList){

        int alterPendingNum = alterPendingList.length;
        int recentEditorNum = recentEditorList.size();

        Label fileImproveLbl = this.getView().getControl("fileimprovenum");
        Label alterPendingLbl = this.getView().getControl("alterpendingnum");
        Label recentEditorLbl = this.getView().getControl("recenteditornum");

        // A zero count goes through updateLabel, which rebuilds the control in grey, rather than
        // setText. For example, zero pending bills show a grey "0", and four show "4" in the
        // label's existing style.
        if (improveSize == 0){
            updateLabel("#bbbbbb","0","fileimprovenum");
        } else {
            fileImproveLbl.setText(String.valueOf(improveSize));
        }
        if (alterPendingNum == 0){
            updateLabel("#bbbbbb","0","alterpendingnum");
        } else {
            alterPendingLbl.setText(String.valueOf(alterPendingNum));
        }
        if (recentEditorNum == 0){
            updateLabel("#bbbbbb","0","recenteditornum");
        } else {
            recentEditorLbl.setText(String.valueOf(recentEditorNum));
        }
    }

    /**
     * Builds a new LabelAp with the given key, colour and text, and pushes its control metadata to
     * the view, replacing the label's look and text.
     */
    private void updateLabel(String color, String message, String key){
        LabelAp labelAp = new LabelAp();
        labelAp.setForeColor(color);
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(message));
        this.getView().updateControlMetadata(key, labelAp.createControl());
    }

    /**
     * Opens the given list form as a non-lookup page in a new main tab, with the given caption.
     */
    private void showForm(String caption, String billFormId) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(billFormId);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setLookUp(false);
        listShowParameter.setCaption(caption);

        this.getView().showForm(listShowParameter);
    }

}

/*
 * Drives a regularization work-table panel with three tabs: consultation, evaluation and
 * application. Each tab loads a child page into its own panel and fills one shared set of caption,
 * count and unit labels. The consultation tab is set up during beforeBindData, so it is what shows
 * first. Tab setup writes the page-cache keys "params" and "type". A click on the "more" label
 * reads these keys, so it opens a list filtered for whichever tab was set up last. Permission and
 * common filters are always built against the view two levels up.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.util.HRCommonFilterTool;
import kd.hr.hers.business.reg.RegPeronalBillHelper;

/**
 * 人员转正插件
 */
public class RegPersonPlugin extends AbstractListPlugin implements TabSelectListener {
    private static final String BTN_TABREGASK = "tabregask";
    private static final String BTN_TABREGEXAM = "tabregexam";
    private static final String BTN_TABREGAPPLY = "tabregapply";
    private static final String PANEL_REGASK = "panelregask";
    private static final String PANEL_REGEXAM = "panelregexam";
    private static final String PANEL_REGAPPLY = "panelregapply";
    private static final String TABAP = "tabap";
    private static final String KEY_LBLMORE = "lblmore";
    private static final String KEY_LBLASK = "lblask";
    private static final String KEY_LBLASKCOUNT = "lblaskcount";
    private static final String KEY_LBLUNIT1 = "lblunit1";
    private static final String KEY_LBLUNIT2 = "lblunit2";
    private static final String KEY_LBLUNIT3 = "lblunit3";
    private static final String KEY_LBLDISAGREE = "lbldisagree";
    private static final String KEY_LBLDISAGREECOUNT = "lbldisagreecount";
    private static final String KEY_LBLWAIT = "lblwait";
    private static final String KEY_LBLWAITCOUNT = "lblwaitcount";
    /**
     * Allowed regstatus values, used as an "in" filter by both probation-query count methods.
     */
    private static final String[] REG_STATUS = {"1010","1020","1030"};

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Only the "more" label is registered for clicks, so click() is only reached for it.
        addClickListeners(KEY_LBLMORE);
        Tab tab = (Tab)this.getView().getControl(TABAP);
        // Routes tab switches to tabSelected, which loads that tab's page and recomputes the
        // labels.
        tab.addTabSelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs the consultation setup before first display so the panel, the counts and the
        // page-cache keys used by the "more" click all exist before any tab is touched.
        this.setRegAsk();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Any key other than the "more" label falls through openProbation without effect.
        openProbation(key);
    }

    private void openProbation(String key){
        // The admin and HR business-unit permission lists are computed against the grandparent
        // view, the container hosting this panel.
        IFormView view = this.getView().getParentView().getParentView();
        if(HRStringUtils.equals(key, KEY_LBLMORE)){
            // Holds the value written by setRegAsk, setRegExam or the application tab; if it holds
            // neither handled value, nothing opens.
            String openPage = this.getPageCache().get("params");
            if(HRStringUtils.equals(openPage, "hers_probationquerylist")){
                FormModel formModel = new FormModel(openPage,null,"0",true,null);
                FormShowParameter formShowParameter = formModel.getFormShowParameter();
                Map<String,Object> map = new HashMap<>(16);
                List<Object> listOne = new ArrayList<>();
                String type = this.getPageCache().get("type");
                // "type" is either the consultation or the evaluation trace id; anything other
                // than the consultation value takes the examstatus branch.
                if(HRStringUtils.equals(type,"hers_regasktrace")){
                    listOne.add("1020");
                    map.put("hers_empprobation.askstatus",listOne);
                }else {
                    listOne.add("1020");
                    map.put("hers_empprobation.examstatus",listOne);
                }
                map.put("adminpermission", RegWorkTableService.getAdminList("hers_probationquery",view));
                map.put("hrbupermission", RegWorkTableService.getHrBuList("hers_probationquery",view));
                // The filter values and the permission lists travel to the opened form as a single
                // custom parameter named "list".
                formShowParameter.setCustomParam("list", map);
                // A close callback is attached only when the FormModel asks for one, using the
                // form id as the callback action id.
                if (formModel.getCallBack()) {
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, formModel.getFormId()));
                }
                getView().showForm(formShowParameter);
            }else if(HRStringUtils.equals(openPage, "hers_regbasebill")){
                FormModel formModel = new FormModel(openPage,null,"0",true,null);
                FormShowParameter formShowParameter = formModel.getFormShowParameter();
                Map<String,Object> map = new HashMap<>(16);
                List<Object> listOne = new ArrayList<>();
                // Six audit status codes are passed for the bill list; the application tab's
                // counts cover only three of them (A, B, D).
                listOne.add("A");
                listOne.add("B");
                listOne.add("C");
                listOne.add("D");
                listOne.add("E");
                listOne.add("G");
                map.put("auditstatus",listOne);
                map.put("adminpermission", RegWorkTableService.getAdminList("hers_regbasebill",view));
                map.put("hrbupermission", RegWorkTableService.getHrBuList("hers_regbasebill",view));
                formShowParameter.setCustomParam("list", map);
                if (formModel.getCallBack()) {
                    formShowParameter.setCloseCallBack(new CloseCallBack(this, formModel.getFormId()));
                }
                getView().showForm(formShowParameter);
            }
        }
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        String key = evt.getTabKey();
        switch (key){
            case BTN_TABREGEXAM:
                this.setRegExam();
                break;
            case BTN_TABREGAPPLY:
                // Only "params" is updated here, so "type" keeps its earlier value; the bill
                // branch of openProbation never reads it.
                this.getPageCache().put("params","hers_regbasebill");
                this.showPage("hers_worktable_regapply",PANEL_REGAPPLY);
                String code = "A";
                // Each count is a separate query whose rows are only counted; for example 3 A
                // rows, 5 B rows and 2 D rows show as 3, 5 and 2 with the localized unit.
                String staging = String.valueOf(this.queryRegApprov(code).length);
                code="B";
                String submit = String.valueOf(this.queryRegApprov(code).length);
                code="D";
                String examineing = String.valueOf(this.queryRegApprov(code).length);
                this.setCountValue(ResManager.loadKDString("暂存", "RegPersonPlugin_0", "hr-hers-formplugin", new Object[0]),
                        ResManager.loadKDString("已提交", "RegPersonPlugin_1", "hr-hers-formplugin", new Object[0]),
                        ResManager.loadKDString("审批中", "RegPersonPlugin_2", "hr-hers-formplugin", new Object[0]),
                        staging,submit,examineing,
                        ResManager.loadKDString("单", "RegPersonPlugin_3", "hr-hers-formplugin", new Object[0]));
                break;
            case BTN_TABREGASK:
                this.setRegAsk();
                break;
            default:
                break;
        }
    }

    /**
     * Two-argument overload: opens the form inside the given panel with no custom parameters.
     */
    private void showPage(String formId, String panelregask) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(panelregask);
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        getView().showForm(formShowParameter);
    }

    private void setRegAsk(){
        this.getPageCache().put("params","hers_probationquerylist");
        this.getPageCache().put("type","hers_regasktrace");
        // The child page receives "asking" under the custom parameter "params".
        this.showPage("hers_regasktrace",PANEL_REGASK,"asking");
        // A null code counts every sent record; codes "0" and "1" count records with those
        // consultation results.
        int askCount = this.getNoPassAsk(null).length;
        int disagreeCount = this.getNoPassAsk("0").length;
        int passCount = this.getNoPassAsk("1").length;
        // Records whose result is neither "0" nor "1" count as waiting; for example 10 sent, 2
        // with "0" and 5 with "1" gives 3 waiting.
        int waitCount = askCount - disagreeCount - passCount;
        setCountValue(ResManager.loadKDString("转正征询发送合计", "RegPersonPlugin_4", "hr-hers-formplugin", new Object[0]),
                ResManager.loadKDString("不同意转正", "RegPersonPlugin_5", "hr-hers-formplugin", new Object[0]),
                ResManager.loadKDString("待反馈", "RegPersonPlugin_6", "hr-hers-formplugin", new Object[0]),
                String.valueOf(askCount),String.valueOf(disagreeCount),String.valueOf(waitCount),ResManager.loadKDString("人", "RegPersonPlugin_7", "hr-hers-formplugin", new Object[0]));
    }

    private void setRegExam(){
        this.getPageCache().put("params","hers_probationquerylist");
        this.getPageCache().put("type","hers_regexamtrace");
        // Same flow as setRegAsk, but uses the evaluation trace page, its status and result
        // fields, and passes "examing" as "params".
        this.showPage("hers_regexamtrace",PANEL_REGEXAM,"examing");
        int askCount = this.getNoPassExam(null).length;
        int disagreeCount = this.getNoPassExam("0").length;
        int passCount = this.getNoPassExam("1").length;
        // Same derivation as for consultation; for example 8 sent, 1 with "0" and 6 with "1" gives
        // 1 waiting.
        int waitCount = askCount - disagreeCount - passCount;
        setCountValue(ResManager.loadKDString("转正考评发送合计", "RegPersonPlugin_8", "hr-hers-formplugin", new Object[0]),
                ResManager.loadKDString("不同意转正", "RegPersonPlugin_5", "hr-hers-formplugin", new Object[0]),
                ResManager.loadKDString("待反馈", "RegPersonPlugin_6", "hr-hers-formplugin", new Object[0]),
                String.valueOf(askCount),String.valueOf(disagreeCount),String.valueOf(waitCount),ResManager.loadKDString("人", "RegPersonPlugin_7", "hr-hers-formplugin", new Object[0]));
    }

    /**
     * All three tabs write into the same nine labels, so each call fully overwrites what the
     * previous tab showed; the one unit string goes to all three unit labels.
     */
    private void setCountValue(String labelAskText, String labelDisagreeText, String labelWaitText, String valueAsk, String valueDisagree, String valueWait,String unit){
        Label labelAsk = (Label)this.getControl(KEY_LBLASK);
        labelAsk.setText(labelAskText);
        Label labelAskCount = (Label)this.getControl(KEY_LBLASKCOUNT);
        labelAskCount.setText(valueAsk);
        Label labelDisagree = (Label)this.getControl(KEY_LBLDISAGREE);
        labelDisagree.setText(labelDisagreeText);
        Label labelDisagreeCount = (Label)this.getControl(KEY_LBLDISAGREECOUNT);
        labelDisagreeCount.setText(valueDisagree);
        Label labelWait = (Label)this.getControl(KEY_LBLWAIT);
        labelWait.setText(labelWaitText);
        Label labelWaitCount = (Label)this.getControl(KEY_LBLWAITCOUNT);
        labelWaitCount.setText(valueWait);
        Label labelUnit1 = (Label)this.getControl(KEY_LBLUNIT1);
        labelUnit1.setText(unit);
        Label labelUnit2 = (Label)this.getControl(KEY_LBLUNIT2);
        labelUnit2.setText(unit);
        Label labelUnit3 = (Label)this.getControl(KEY_LBLUNIT3);
        labelUnit3.setText(unit);
    }

    /**
     * Three-argument overload: like the two-argument one, but also passes the given value to the
     * child form under the custom parameter "params".
     */
    private void showPage(String formId, String panelregexam, String parameter) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(panelregexam);
        formShowParameter.setFormId(formId);
        Map<String,Object> paramMap = new HashMap<>(16);
        paramMap.put("params",parameter);
        formShowParameter.setCustomParams(paramMap);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        getView().showForm(formShowParameter);
    }

    /**
     * Null or empty code returns every sent consultation record; otherwise only those whose result
     * equals the code. Both are limited to the current user's admin orgs.
     */
    private DynamicObject[] getNoPassAsk(String code){
        HRBaseServiceHelper hs = new HRBaseServiceHelper("hers_probationquery");
        QFilter askStatusFilter = null;
        QFilter askResultFilter = null;
        // Current user id, used only by the admin org filter.
        Long userid = Long.valueOf(RequestContext.get().getUserId());
        QFilter adminOrgFilter = HRCommonFilterTool.getAllAdminPermFilter(userid,"in","affiliateadminorg");
        String fields = "id,hers_regaskresult.askresult,hers_empprobation.askstatus";
        String[] status = {"1020","1030"};
        // Only records whose consultation status is 1020 or 1030 count as sent.
        askStatusFilter = new QFilter("hers_empprobation.askstatus","in",status);
        QFilter regStatusFilter = new QFilter("hers_empprobation.regstatus","in",REG_STATUS);
        QFilter tableCommonFilter = RegWorkTableService.getCommonFilter("hers_probationquery", this.getView().getParentView().getParentView());
        QFilter probationFilter = RegPeronalBillHelper.getProbationFilter();
        // isEmpty treats both null and "" as no code, so either returns the total rather than a
        // result-specific subset.
        if(HRStringUtils.isEmpty(code)){
            QFilter[] filters = {askStatusFilter,adminOrgFilter,tableCommonFilter,probationFilter,regStatusFilter};
            return hs.queryOriginalArray(fields,filters);
        }else {
            askResultFilter = new QFilter("hers_regaskresult.askresult","=",code);
            QFilter[] filters = {askStatusFilter,askResultFilter,adminOrgFilter,probationFilter,regStatusFilter,tableCommonFilter};
            return hs.queryOriginalArray(fields,filters);
        }
    }

    /**
     * Mirrors getNoPassAsk on the evaluation status and result fields, but applies no admin-org
     * permission filter, so evaluation counts are limited only by the common, probation and
     * regstatus filters.
     */
    private DynamicObject[] getNoPassExam(String code){
        HRBaseServiceHelper hs = new HRBaseServiceHelper("hers_probationquery");
        QFilter examStatusFilter = null;
        QFilter examResultFilter = null;
        String fields = "id,hers_regexamresult.examresult,hers_empprobation.examstatus";
        String[] status = {"1020","1030"};
        examStatusFilter = new QFilter("hers_empprobation.examstatus","in",status);
        QFilter regStatusFilter = new QFilter("hers_empprobation.regstatus","in",REG_STATUS);
        QFilter tableCommonFilter = RegWorkTableService.getCommonFilter("hers_probationquery", this.getView().getParentView().getParentView());
        QFilter probationFilter = RegPeronalBillHelper.getProbationFilter();
        if(HRStringUtils.isEmpty(code)){
            QFilter[] filters = {examStatusFilter,tableCommonFilter,probationFilter,regStatusFilter};
            return hs.queryOriginalArray(fields,filters);
        }else {
            examResultFilter = new QFilter("hers_regexamresult.examresult","=",code);
            QFilter[] filters = {examStatusFilter,examResultFilter,tableCommonFilter,probationFilter,regStatusFilter};
            return hs.queryOriginalArray(fields,filters);
        }
    }

    /**
     * Counts regularization bills on "auditStatus"; an empty code applies only the common
     * work-table filter. Unlike the other queries, this one uses query instead of
     * queryOriginalArray.
     */
    private DynamicObject[] queryRegApprov(String code){
        HRBaseServiceHelper hs = new HRBaseServiceHelper("hers_regbasebill");
        QFilter auditStatusFilter = null;
        String fields = "id,auditStatus";
        QFilter tableCommonFilter = RegWorkTableService.getCommonFilter("hers_regbasebill", this.getView().getParentView().getParentView());
        if(HRStringUtils.isNotEmpty(code)){
            auditStatusFilter = new QFilter("auditStatus", "=", code);
            QFilter[] filters = {auditStatusFilter,tableCommonFilter};
            return hs.query(fields, filters);
        }else {
            QFilter[] filters = {tableCommonFilter};
            return hs.query(fields, filters);
        }
    }
}

/*
 * Shows the integrity-check results for one person. afterBindData activates the tab named by the
 * "tabkey" custom parameter, then calls setIntegrityLbl. setIntegrityLbl embeds the
 * hers_complete_check form in the flexpanelapcheck panel and writes the empty-field and empty-item
 * counts into two labels. Clicking "labelcheckagain" first recalculates the person's result, then
 * calls refreshView, then calls loadXiaoKControl. refreshView reloads the integrity info into the
 * view's show parameter, points "tabkey" at the check panel and reopens the base info page. The
 * show parameter's custom parameters carry the person id, the integrity info and the tab choice
 * between these steps.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;
import kd.hr.hers.business.file.service.integrity.IERFileIntegrity;
import kd.hr.hers.common.file.util.ERFileUtil;

public class CompleteCheckPlugin extends HRDynamicFormBasePlugin {
    private static final String LBL_EMPTYFIELDCOUNT = "labelapinfo";
    private static final String LBL_EMPTYITEMCOUNT = "labelapitem";
    private static final String TARGET_COMRESULT = "flexpanelapcheck";

    private static final Log logger = LogFactory.getLog(CompleteCheckPlugin.class);

    private static final String FLEXPANELAPCHECKPANEL = "flexpanelapcheckpanel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The click handler only sees this label because it is registered here.
        this.addClickListeners("labelcheckagain");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (source.getKey().equals("labelcheckagain")) {
            String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
            IERFileIntegrity erFileIntegrity = ERFileIntegrityFactory.getERFileIntegrity();
            // The recalculation runs before refreshView, which reads the integrity info back
            // afterwards.
            erFileIntegrity.calculatePersonComResult(Long.valueOf(personId));
            //更新页面父参数restore
            this.refreshView();
            // The custom control is updated after the page has been refreshed.
            this.loadXiaoKControl();
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 完整度核查结果区域
        IFormView view = this.getView();
        String tab = (String) view.getFormShowParameter().getCustomParam("tabkey");
        if (null == tab) {
            // With no "tabkey" parameter, the first tab page is the default.
            tab = "tabpageap";
        }
        Tab tablabel = this.getView().getControl("tabap");
        try {
            // If activation fails, the error is logged rather than rethrown, so the integrity
            // labels are still filled in below.
            tablabel.activeTab(tab);
        } catch (Exception exc) {
            logger.error("狗屎，找不到这个狗控件："+tab);
            logger.error("", exc);
        }
        String personId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        // A null person id makes setIntegrityLbl return without showing anything.
        setIntegrityLbl(personId);
    }

    /**
     * 描述：加载小K控件
     *
     * @return void
     */
    private void loadXiaoKControl() {
        CustomControl customcontrol = this.getView().getControl("customcontrolap1");
        Map<String, Object> mData = new HashMap<>(16);
        // 数据变化标识，从后端传递至前端，用于触发界面更新
        List<String> flexKeys = new ArrayList<>();
        flexKeys.add("flexpanelap511");
        flexKeys.add("flexpanelap81");
        flexKeys.add("flexpanelapcheck");
        flexKeys.add("flexpanelap711");
        mData.put("flexList", flexKeys);
        // The current time makes each payload differ from the previous one, even when the panel
        // list is unchanged.
        mData.put("date", System.currentTimeMillis());
        customcontrol.setData(mData);
    }

    /**
     * 描述：设置当前信息
     *
     * @param personId 必填人员信息id
     * @return void
     */
    private void setIntegrityLbl(String personId) {
        if (personId == null) {
            // With no person id, neither the embedded form nor the labels are touched.
            return;
        }
        IFormView view = this.getView();
        Map<String, Object> integrityInfo = (Map<String, Object>) view.getFormShowParameter().getCustomParam("integrityinfo");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(TARGET_COMRESULT);
        formShowParameter.setFormId("hers_complete_check");
        formShowParameter.setCustomParam("integrityinfo", integrityInfo);
        // The embedded form is shown even when "integrityinfo" is null. Only the label update
        // below needs the info.
        view.showForm(formShowParameter);
        if (integrityInfo != null) {
            // String.valueOf turns a missing key into the text "null". For example, info without
            // "emptyfieldcount" puts "null" in the label.
            String fieldCount = String.valueOf(integrityInfo.get("emptyfieldcount"));
            String itemCount = String.valueOf(integrityInfo.get("emptyitemcount"));

            Label labelApInfo = this.getView().getControl(LBL_EMPTYFIELDCOUNT);
            labelApInfo.setText(fieldCount+"");
            Label labelApItem = this.getView().getControl(LBL_EMPTYITEMCOUNT);
            labelApItem.setText(itemCount+"");
        }
    }

    /**
     * 描述：刷新界面
     *
     * @return void
     */
    private void refreshView() {
        IFormView view = this.getView();
        String personId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
        FormShowParameter thisViewParameter = view.getFormShowParameter();
        ERFileIntegrityHelper erFileIntegrityHelper = ERFileIntegrityFactory.getERFileIntegrityHelper();
        // The person id is read from the same "currentObjectPKId" parameter, so it must be a
        // numeric string.
        Map<String, Object> integrityInfo = erFileIntegrityHelper.getIntegrityInfo(Long.valueOf(personId), "now");
        String emppoId = (String) thisViewParameter.getCustomParam("empposrel");
        LinkedHashMap<String, Object> customParamMap = new LinkedHashMap<>();
        customParamMap.put("empposrel", emppoId);
        if (integrityInfo != null) {
            // The copy is stored as "integrityinfo", which the setIntegrityLbl call at the end of
            // this method reads back.
            LinkedHashMap<String, Object> integrityParam = new LinkedHashMap<>(integrityInfo);
            thisViewParameter.setCustomParam("integrityinfo", integrityParam);
            customParamMap.putAll(integrityParam);
        }
        // The existing custom variables are merged in last, so their values win over empposrel or
        // integrity entries with the same key.
        customParamMap.putAll((Map) thisViewParameter.getCustomParam("customvariables"));
        thisViewParameter.setCustomParam("customvariables", customParamMap);
        // afterBindData reads "tabkey" to choose which tab to activate.
        thisViewParameter.setCustomParam("tabkey", FLEXPANELAPCHECKPANEL);

        thisViewParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        ERFileUtil.showBaseInfoPage(view);
        // The labels are rewritten from the freshly stored integrity info.
        this.setIntegrityLbl(personId);
    }
}

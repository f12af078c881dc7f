/*
 * Main evaluation form for one employee, driven by the custom params employee, person, regstatus
 * and isQuit. At metadata load it adds a hidden panel, chosen by whether a result record exists
 * for the employee. Before binding it toggles the end-of-process and in-process controls, embeds
 * the detail list for an existing result, and copies the result fields into the model without
 * leaving it marked dirty. The new-evaluation label and the add toolbar button both open the same
 * modal evaluator-selection form through the parent view.
 */
package kd.hr.hers.formplugin.web.reg.exam;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.reg.RegExamServiceHelper;
import kd.hr.hers.formplugin.web.reg.applybill.RegularBaseUtils;

/**
 * kd.hr.hers.formplugin.web.reg.exam
 *
 * @description 转正考评主界面
 */
public class RegExamFilePlugin extends HRDynamicFormBasePlugin {

    private static final String FLEX_NOEXAM = "noexamflex";
    private static final String FLEX_HASEXAM = "hasexamflex";
    private static final String FLEX_DETAILSLIST = "detailslist";
    private static final String LBL_NEW = "newlabel";
    private static final String BTN_ADD = "btn_add";
    private static final String BTN_UPDATEVIEW = "btn_updateview";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
        Long bemployee = (Long) formShowParameter.getCustomParam("employee");
        // 是否存在有效考评结果,存在:设置不可见，显示考评列表,不存在:设置可见
        boolean isExists = RegExamServiceHelper.resultServiceHelper.isExists(new QFilter("bemployee", "=", bemployee));
        String flexName;
        if (isExists) {
            flexName = FLEX_NOEXAM;
        } else {
            flexName = FLEX_HASEXAM;
        }
        // Only the panel id and its generated items are passed as the control override; the hidden
        // flag is set on the builder.
        FlexPanelAp panelAp = new HRFlexPanelAp.Builder(flexName).setHidden(true).build();
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("id", flexName);
        paramsMap.put("items", panelAp.createControl().get("items"));
        e.getItems().add(paramsMap);

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{LBL_NEW});
        // Toolbar buttons arrive in itemClick, while the label arrives in click.
        this.addItemClickListeners("advcontoolbarap");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (HRStringUtils.equals(key, LBL_NEW)) {
            newRegExam();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case BTN_ADD:
                addRegExam();
                break;
            case BTN_UPDATEVIEW:
                this.getView().updateView();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Long bemployee = (Long) formShowParameter.getCustomParam("employee");
        QFilter employeeFilter = new QFilter("bemployee", "=", bemployee);
        // 是否存在有效考评结果,存在:显示考评列表,不存在:设置可见
        String regStatus = (String) formShowParameter.getCustomParam("regstatus");
        String isQuit = (String) formShowParameter.getCustomParam("isQuit");
        // The status is complete for regstatus "1040" or "1050", and quit only for the exact
        // string "true". For example, regstatus "1010" with isQuit null gives false, so flexreging
        // and the add button are shown.
        boolean regComplete = HRStringUtils.equals(regStatus, "1040") || HRStringUtils.equals(regStatus, "1050");
        boolean isQuitB = HRStringUtils.equals(isQuit, "true");

        // 已转正或离职
        boolean visible = regComplete || isQuitB;
        getView().setVisible(visible, "flexendreg");
        // The two sets of controls are always toggled opposite to each other.
        getView().setVisible(!visible, "flexreging", BTN_ADD);

        // Filters only by employee and loads the four fields plus the id; a null result skips both
        // the list and the model copy.
        DynamicObject resultObject = RegExamServiceHelper.resultServiceHelper.queryOne(
                "template,calculatetype,examscore,examresult", employeeFilter);
        // 转正考评列表
        if (resultObject != null) {
            showDetailsList(resultObject.getLong("id"), visible);
        }
        // The dirty flag is captured before the setValue calls mark the model as changed.
        boolean isChanged = this.getModel().getDataChanged();
        if (resultObject != null) {
            // 考评模板
            Long template = resultObject.getLong("template");
            this.getModel().setValue("template", template);
            // 计算方式
            String calculateType = resultObject.getString("calculatetype");
            this.getModel().setValue("calculatetype", calculateType);
            // 评分
            String examScore = resultObject.getString("examscore");
            this.getModel().setValue("examscore", examScore);
            // 考评结果
            String result = resultObject.getString("examresult");
            this.getModel().setValue("result", result);
        }
        // setValue会将数据标记为已修改，这里恢复原来的状态
        if (!isChanged) {
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * 添加考评
     */
    private void addRegExam() {
        FormShowParameter showParameter = getExamPerson();
        showParameter.setCaption(ResManager.loadKDString("添加考评人", "RegExamFilePlugin_0", "hr-hers-formplugin"));
        // The modal is shown from the parent view, so this view sends the parent's pending actions
        // so that the form actually opens.
        getView().getParentView().showForm(showParameter);
        getView().sendFormAction(getView().getParentView());
    }

    /**
     * 新建考评
     */
    private void newRegExam() {
        FormShowParameter showParameter = getExamPerson();
        showParameter.setCaption(ResManager.loadKDString("转正考评", "RegExamFilePlugin_1", "hr-hers-formplugin"));
        getView().getParentView().showForm(showParameter);
        getView().sendFormAction(getView().getParentView());
    }

    /**
     * 考评弹窗form
     *
     * @return 弹窗
     */
    private FormShowParameter getExamPerson() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hers_examperson");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        FormShowParameter currentForm = getView().getFormShowParameter();
        // The modal reads employee and person from these params, copied from this form's own
        // params.
        showParameter.setCustomParam("employee", currentForm.getCustomParam("employee"));
        showParameter.setCustomParam("person", currentForm.getCustomParam("person"));
        return showParameter;
    }

    /**
     * 详情界面
     *
     * @param resultId 结果id
     * @param visible  是否可见，通用
     */
    private void showDetailsList(long resultId, boolean visible) {
        ListShowParameter listShowParameter = new ListShowParameter();
        // Embeds the card list inside the detailslist panel; the resultId and visible params are
        // what RegExamDetailsList reads for its filter and its visible column.
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(FLEX_DETAILSLIST);
        listShowParameter.setFormId("hbp_cardviewtpl");
        listShowParameter.setBillFormId("hers_regexamdetailscard");
        listShowParameter.setCustomParam("resultId", resultId);
        listShowParameter.setCustomParam("visible", visible);
        getView().showForm(listShowParameter);
        RegularBaseUtils.setAskOrExamHidden(this, listShowParameter.getPageId());
    }
}

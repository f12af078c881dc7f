/*
 * A form that shows one employee's regularization consultation: it opens the consultee picker and
 * embeds the detail list for the employee's consultation result. loadCustomControlMetas adds a
 * hidden placeholder panel whose id depends on whether a result record exists. beforeBindData
 * switches between the finished and in-progress panels, embeds the detail list and copies the
 * stored result into the model without leaving the form marked changed. The label click and the
 * toolbar add button both open the same modal consultee form on the parent view.
 */
package kd.hr.hers.formplugin.web.reg.ask;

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
import kd.hr.hers.business.reg.RegAskServiceHelper;
import kd.hr.hers.formplugin.web.reg.applybill.RegularBaseUtils;

public class RegAskFilePlugin extends HRDynamicFormBasePlugin {
    private static final String FLEX_NOASK = "noaskflex";
    private static final String FLEX_HASASK = "hasaskflex";
    private static final String FLEX_DETAILSLIST = "detailslist";
    private static final String LBL_NEW = "newlabel";
    private static final String BTN_ADD = "btn_add";
    private static final String BTN_UPDATEVIEW = "btn_updateview";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
        // employee is the employee id passed in by the opener as a Long.
        Long bemployee = (Long) formShowParameter.getCustomParam("employee");
        boolean isExists = RegAskServiceHelper.resultServiceHelper
                .isExists(new QFilter("bemployee", "=", bemployee));// 判断员工是否已有征询记录
        // An existing result record selects FLEX_NOASK and no record selects FLEX_HASASK as the
        // placeholder id.
        String flexName = isExists ? FLEX_NOASK : FLEX_HASASK;
        // 添加占位符
        FlexPanelAp panelAp = new HRFlexPanelAp.Builder(flexName).setHidden(true).build();

        // The map carries the placeholder id and the built panel's items, which is the shape added
        // to the custom control metadata.
        Map<String, Object> paramsMap = new HashMap<>(16);
        paramsMap.put("id", flexName);
        paramsMap.put("items", panelAp.createControl().get("items"));
        e.getItems().add(paramsMap);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        super.addClickListeners(LBL_NEW);
        // Toolbar buttons arrive through itemClick rather than click, so btn_add and
        // btn_updateview are handled there.
        super.addItemClickListeners("advcontoolbarap");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // 新建征询
        if (HRStringUtils.equals(key, LBL_NEW)) {
            newRegAsk();
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        switch (key) {
            case BTN_ADD:
                addRegAsk();
                break;
            case BTN_UPDATEVIEW:
                getView().updateView();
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
        String regStatus = (String) formShowParameter.getCustomParam("regstatus");// 传参取
        String isQuit = (String) formShowParameter.getCustomParam("isQuit");
        // 是否已完成转正
        boolean regComplete = HRStringUtils.equals(regStatus, "1040")
                || HRStringUtils.equals(regStatus, "1050");
        // 是否已离职
        boolean isQuitB = HRStringUtils.equals(isQuit, "true");
        // 已完成转正或已离职时显示结束面板，隐藏进行中面板和添加按钮
        boolean visible = regComplete || isQuitB;
        getView().setVisible(visible, "flexendreg");
        getView().setVisible(!visible, "flexreging", BTN_ADD);
        QFilter employeeFilter = new QFilter("bemployee", "=", bemployee);
        DynamicObject resultObject = RegAskServiceHelper.resultServiceHelper
                .queryOne("askresult", employeeFilter);// 结果信息
        // With no result record there is neither a detail list nor a result value to show.
        if (resultObject != null) {
            showDetailsList(resultObject.getLong("id"), visible);// 显示详情列表
        }
        // The dirty flag is read before setValue so that loading the stored result does not leave
        // an otherwise unchanged form marked as changed.
        boolean isChanged = getModel().getDataChanged();
        // 同步征询结果到页面
        if (resultObject != null) {
            String result = resultObject.getString("askresult");
            getModel().setValue("result", result);
        }
        if (!isChanged) {
            getModel().setDataChanged(false);
        }
    }

    /**
     * 添加征询人
     */
    private void addRegAsk() {
        FormShowParameter showParameter = getAskPerson();
        showParameter
                .setCaption(ResManager.loadKDString("添加征询人", "RegAskFilePlugin_0", "hr-hers-formplugin"));
        // The picker is shown on the parent view, and sendFormAction delivers that queued action
        // to the parent.
        getView().getParentView().showForm(showParameter);
        getView().sendFormAction(getView().getParentView());
    }

    // 新建征询
    private void newRegAsk() {
        FormShowParameter showParameter = getAskPerson();
        showParameter.setCaption(
                ResManager.loadKDString("转正征询", "RegAskFilePlugin_1", "hr-hers-formplugin"));
        getView().getParentView().showForm(showParameter);
        getView().sendFormAction(getView().getParentView());
    }

    /**
     * 获取征询人列表页面参数
     *
     * @return FormShowParameter
     */
    private FormShowParameter getAskPerson() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hers_askperson");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        FormShowParameter currentForm = this.getView().getFormShowParameter();
        // employee and person are passed through unchanged from this form's own parameters.
        showParameter.setCustomParam("employee", currentForm.getCustomParam("employee"));
        showParameter.setCustomParam("person", currentForm.getCustomParam("person"));
        return showParameter;
    }

    /**
     * 显示详情列表
     *
     * @param resultId 结果ID
     * @param visible  是否已完成转正或已离职
     */
    private void showDetailsList(long resultId, boolean visible) {
        ListShowParameter listShowParameter = new ListShowParameter();
        // InContainer with target key detailslist embeds the card-view list inside that panel
        // instead of opening a new window.
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(FLEX_DETAILSLIST);
        listShowParameter.setFormId("hbp_cardviewtpl");
        listShowParameter.setBillFormId("hers_regaskdetailscard");
        // resultId and visible are the keys that RegAskDetailsList reads for its filter and its
        // visible column.
        listShowParameter.setCustomParam("resultId", resultId);
        listShowParameter.setCustomParam("visible", visible);
        getView().showForm(listShowParameter);
        RegularBaseUtils.setAskOrExamHidden(this, listShowParameter.getPageId());
    }
}

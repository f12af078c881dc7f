/*
 * Handles the internship agreement dialog, opened either from the internship file main page
 * (parent entity hers_intshpfilemain, with one person from currentObjectPKId) or from a list
 * passing selectedRowIds as JSON. beforeBindData sets isagreement and picks the panels: a single
 * person shows the info panels, several show only the selection panel. afterBindData then fills
 * base info through IntShpFileHelper for one person, or shows the person count otherwise. Clicking
 * btn_save opens a transaction, gathers the person ids the same way, and clickSave updates each
 * hers_empintshp record and writes a history version linked to a new event. It then returns
 * issuccess to the parent and closes; any exception rolls the transaction back and shows an error.
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.io.IOException;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.IntShpFileHelper;
import kd.hr.hers.business.file.service.PersonFileOpEventService;
import kd.hr.hers.business.personnelchange.service.attach.core.NonTimeSeqAttachService;

public class IntShpFileSignPlugin extends HRDynamicFormBasePlugin {

    private static final Log logger = LogFactory.getLog(IntShpFileSignPlugin.class);

    private static final String BTN_SAVE = "btn_save";
    /**
     * Panel keys toggled in beforeBindData: the select-person panel for a multi-selection, the
     * other three for a single person.
     */
    private static final String SELECTPERSON_PANEL = "selectpersonpanel";
    private static final String BASEINFO_PANEL = "baseinfopanel";
    private static final String CREDIT_PANEL = "creditpanel";
    private static final String JOB_PANEL = "jobpanel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only btn_save gets a click listener, so click handles that key alone.
        addClickListeners(BTN_SAVE);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        try {
            String entityId = view.getParentView().getEntityId();
            // Any parent other than the internship file main page is treated as a list that
            // supplies selectedRowIds as a JSON string.
            if (!"hers_intshpfilemain".equals(entityId)) {
                Set<Object> idSet = HRJSONUtils.cast(
                        (String) view.getFormShowParameter().getCustomParam("selectedRowIds"), Set.class);
                // Exactly one id loads that person's info; any other count only shows the count
                // label.
                if (idSet.size() == 1) {
                    IntShpFileHelper intShpFileHelper = new IntShpFileHelper();
                    intShpFileHelper.setBaseInfoByBill(getView(), (Long) idSet.toArray(new Object[0])[0]);
                } else {
                    setInitData(idSet);
                }
            } else {
                String personId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
                IntShpFileHelper intShpFileHelper = new IntShpFileHelper();
                // On the main page currentObjectPKId arrives as a string and is parsed to a Long.
                intShpFileHelper.setBaseInfoByBill(getView(), Long.valueOf(personId));
            }
        } catch (IOException ex) {
            // A parse failure is only logged; the form then stays without base info or count.
            logger.error(ex);
        }
    }

    /**
     * 人员是否存在实习协议记录
     * 从实习档案打开时，isagreement取自页面参数，隐藏签订面板，并显示基础信息、信用信息、雇佣信息面板
     * 单个选择且存在记录，则为isagreement字段赋值，隐藏签订面板，并显示基础信息、信用信息、雇佣信息面板
     * 多个选择，则isagreement默认为true，显示签订面板，不显示基础信息、信用信息、雇佣信息面板
     * @param e the event object
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = this.getView();
        String entityId = view.getParentView().getEntityId();
        IDataModel model = this.getModel();

        if ("hers_intshpfilemain".equals(entityId)) {
            // Unboxed directly, so the opener of the main-page path must pass isagreement as a
            // Boolean.
            boolean isagreement = (boolean) view.getFormShowParameter().getCustomParam("isagreement");
            model.setValue("isagreement", isagreement);
            this.getView().setVisible(Boolean.FALSE, new String[]{SELECTPERSON_PANEL});
            this.getView().setVisible(Boolean.TRUE, new String[]{BASEINFO_PANEL, CREDIT_PANEL, JOB_PANEL});
        } else {

            try {
                Set<Object> idSet = HRJSONUtils.cast(
                        (String) view.getFormShowParameter().getCustomParam("selectedRowIds"), Set.class);

                if (idSet.size() == 1) {

                    HRBaseServiceHelper intshpHelper = new HRBaseServiceHelper("hers_empintshp");
                    QFilter personFilter = new QFilter("person", "=", idSet.toArray(new Object[0])[0]);
                    // If the single person has no hers_empintshp record, isagreement and the panel
                    // visibility keep their form defaults.
                    DynamicObject intShpDy = intshpHelper.queryOriginalOne("isagreement", new QFilter[]{personFilter});
                    if (intShpDy != null) {
                        model.setValue("isagreement", intShpDy.getBoolean("isagreement"));
                        this.getView().setVisible(Boolean.FALSE, new String[]{SELECTPERSON_PANEL});
                        this.getView().setVisible(Boolean.TRUE, new String[]{BASEINFO_PANEL, CREDIT_PANEL, JOB_PANEL});
                    }

                } else {
                    // Several ids default to agreeing and show only the selection panel, since
                    // per-person details cannot be displayed for many people at once.
                    model.setValue("isagreement", true);
                    this.getView().setVisible(Boolean.FALSE, new String[]{BASEINFO_PANEL, CREDIT_PANEL, JOB_PANEL});
                    this.getView().setVisible(Boolean.TRUE, new String[]{SELECTPERSON_PANEL});
                }
            } catch (IOException ex) {
                logger.error(ex);
            }

        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // TX.required gives a transaction that covers all record and history writes done in
        // clickSave; the handle is closed in finally on every path.
        TXHandle txHandle = TX.required();
        IFormView view = this.getView();

        try {
            Control sControl = (Control) evt.getSource();
            FormShowParameter formShowParameter = view.getFormShowParameter();
            String entityId = view.getParentView().getEntityId();
            Set<Object> ids = new HashSet<>();
            if ("hers_intshpfilemain".equals(entityId)) {
                String personId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
                // On the main page the one id is added as the raw string; on the list path the ids
                // keep whatever types the JSON parse produced.
                ids.add(personId);
            } else {
                ids = HRJSONUtils.cast((String) formShowParameter.getCustomParam("selectedRowIds"),
                        Set.class);
            }

            if (sControl.getKey().equals(BTN_SAVE)) {
                clickSave(ids);
            }

        } catch (Exception e) {
            // Any failure marks the transaction for rollback before it is closed, so writes
            // already made for earlier persons are undone; the parent view's actions are then
            // sent.
            txHandle.markRollback();
            logger.error(e);
            view.showErrorNotification(ResManager.loadKDString("签订协议失败, 请稍后再试！",
                    "IntShpFileSignPlugin_0", "hr-hers-formplugin", new Object[0]));
            view.sendFormAction(view.getParentView());
            return;
        } finally {
            txHandle.close();
        }
    }

    /**
     * 签订协议
     * @param ids 人员id集合
     */
    private void clickSave(Set<Object> ids) {

        IDataModel model = this.getModel();
        // Unboxed directly, so isagreement must have a value in the model when saving.
        boolean isAgreement = (boolean) model.getValue("isagreement");
        String signNote = (String) model.getValue("signnote");

        HRBaseServiceHelper hersIntHelper = new HRBaseServiceHelper("hers_empintshp");
        // Loads the full record of every person in ids; persons without a hers_empintshp record
        // simply produce no loop pass.
        DynamicObject[] hersIntDys = hersIntHelper.loadDynamicObjectArray(
                new QFilter[]{new QFilter("person", "in", ids)}
        );

        for(DynamicObject hersIntDy : hersIntDys) {

            // 设置是否同意签订
            hersIntDy.set("isagreement", isAgreement);

            // 设置签订说明
            if (!HRStringUtils.isEmpty(signNote)) {
                hersIntDy.set("signnote", signNote);
            }

            long boId = hersIntDy.getLong("id");

            // 生成历史记录
            DynamicObject intShpHisDy = HRHistoryHelper.convertCurrentDyToHisDy("hers_empintshp", hersIntDy);

            // One operation event is created per record, keyed by the record id, and linked to the
            // history row through ce.
            long eventId = PersonFileOpEventService.getInstance()
                    .addNewEvent("hers_pcerfileopevent", "personInfo", boId);

            intShpHisDy.set("ce", eventId);
            // datastatus 0 is one of the two values the experience form's history query accepts.
            intShpHisDy.set("datastatus","0");

            // The service is built with the history entity name and the current entity name it
            // pairs with.
            NonTimeSeqAttachService service = new NonTimeSeqAttachService("hers_empintshphis", "hers_empintshp");
            service.saveAndEffectDataHis(intShpHisDy);
        }

        IFormView view = this.getView();
        Map<String, Object> isSuccessMap = new HashMap<>();
        isSuccessMap.put("issuccess",true);
        // A list parent is refreshed and sent its actions before the dialog closes; any other
        // parent only gets the notice and the result map.
        if (view.getParentView() instanceof IListView) {
            view.getParentView().invokeOperation("refresh");
            view.returnDataToParent(isSuccessMap);
            view.getParentView().showSuccessNotification(ResManager.loadKDString("操作成功！",
                    "IntShpFileSignPlugin_1", "hr-hers-formplugin", new Object[0]));
            view.sendFormAction(view.getParentView());
            view.close();
        } else {
            view.getParentView().showSuccessNotification(ResManager.loadKDString("操作成功！",
                    "IntShpFileSignPlugin_1", "hr-hers-formplugin", new Object[0]));
            view.returnDataToParent(isSuccessMap);
            view.close();
        }
    }

    /**
     * Shows how many persons were selected in the personcount label; called when the selection is
     * not exactly one id.
     */
    private void setInitData(Set<Object> idSet) {
        Label personCountLbl = (Label) getControl("personcount");
        personCountLbl.setText(String.valueOf(idSet.size()));
    }

}

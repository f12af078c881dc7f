/*
 * Changes the expected internship end date for one person or for several at once. The parent
 * view's entity id tells where the form was opened from. From an internship file card, the person
 * id comes in "currentObjectPKId". From a list, the ids come as a JSON set in "selectedRowIds".
 * That source decides which panels show before binding and which data is filled after binding. The
 * save click runs inside a required transaction: clickSave checks the new date against every
 * matching "hers_empintshp" record, writes it, and saves a history copy tied to a new operation
 * event. Any exception marks the transaction for rollback and is shown as an error.
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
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
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.IntShpFileHelper;
import kd.hr.hers.business.file.service.PersonFileOpEventService;
import kd.hr.hers.business.personnelchange.service.attach.core.NonTimeSeqAttachService;

/**
 * 实习结束日期变更
 */
public class IntShpFileExtendPlugin extends HRDynamicFormBasePlugin {

	private static final Log logger = LogFactory.getLog(IntShpFileExtendPlugin.class);

    /**
     * Model field that holds the new end date; propertyChanged and clickSave both read it.
     */
    private static final String FIELD_EXTENDDATE = "extenddate";

    private static final String BTN_SAVE = "btn_save";

    private static final String SELECTPERSON_PANEL = "selectpersonpanel";

    private static final String BASEINFO_PANEL = "baseinfopanel";

    private static final String CREDIT_PANEL = "creditpanel";

    private static final String OLDDATE_PANEL = "olddatepanel";

    private static final String DESCRIPTION_PANEL = "descriptionpanel";

    private static final String JOB_PANEL = "jobpanel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the save button is registered, so click is reached only through it.
        this.addClickListeners(new String[]{BTN_SAVE});
    }

    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);
        IFormView view = this.getView();
        // This parent entity id separates the card source from the list source; afterBindData,
        // propertyChanged and click repeat the same check.
        String entityId = view.getParentView().getEntityId();
        //如果是来自于档案卡片
        if ("hers_intshpfilemain".equals(entityId)){
            //获取到的是员工最新的实习结束日期
            String expectEnddate = (String) view.getFormShowParameter().getCustomParam("expectenddate");
            Label oldEnddate = this.getControl("oldenddate");
            oldEnddate.setText(expectEnddate);
            view.setVisible(false,DESCRIPTION_PANEL,SELECTPERSON_PANEL);
            view.setVisible(true,BASEINFO_PANEL,CREDIT_PANEL,OLDDATE_PANEL,JOB_PANEL);
        }else {
            //来源于列表，如果选择了一个员工
            try {
                // The list passes the selected ids as a JSON string, which is parsed into a Set
                // here.
                Set<Object> idSet = HRJSONUtils.cast((String) view.getFormShowParameter().getCustomParam("selectedRowIds"), Set.class);
                if (idSet.size() == 1){
                    // Exactly one selected person is handled like the card: the current end date
                    // is looked up and shown, and the single-person panels appear.
                    long personId = (long) idSet.toArray(new Object[0])[0];
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empintshp");
                    QFilter personFilter = new QFilter("person", "=", personId);
                    // If no internship record exists, the old-date label keeps its default text,
                    // but the panels still switch to the single-person layout.
                    DynamicObject intShpDy = helper.queryOriginalOne("expectenddate", new QFilter[]{personFilter});
                    if (intShpDy != null) {
                        Label oldEnddate = this.getControl("oldenddate");
                        oldEnddate.setText(HRDateTimeUtils.format(intShpDy.getDate("expectenddate"),"yyyy-MM-dd"));
                    }
                    view.setVisible(false,DESCRIPTION_PANEL,SELECTPERSON_PANEL);
                    view.setVisible(true,BASEINFO_PANEL,CREDIT_PANEL,OLDDATE_PANEL,JOB_PANEL);
                }else {
                    // For any count other than one, the per-person panels are hidden and only the
                    // selection panel shows; afterBindData fills in the count.
                    view.setVisible(false,BASEINFO_PANEL,CREDIT_PANEL,OLDDATE_PANEL,DESCRIPTION_PANEL,JOB_PANEL);
                    view.setVisible(true, SELECTPERSON_PANEL);
                }
            } catch (IOException e1) {
                // A parse failure is only logged, so the panels keep their designed visibility.
                logger.error(e1);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        IFormView view = this.getView();
        try {
            String entityId = view.getParentView().getEntityId();
            //如果是来自于档案卡片
            if("hers_intshpfilemain".equals(entityId)){
                // The card passes the person id as a string, which Long.valueOf parses; a
                // non-numeric value throws NumberFormatException, which this IOException handler
                // does not catch.
                String personId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
                setInitDataFromBill(Long.valueOf(personId));
            }else {
                //来源于列表，如果选择了一个员工
                Set<Object> idSet = HRJSONUtils.cast((String) view.getFormShowParameter().getCustomParam("selectedRowIds"), Set.class);
                // One id fills full base info, as the card does; several ids only show how many
                // were chosen.
                if (idSet.size() == 1){
                    setInitDataFromBill((Long) idSet.toArray(new  Object[0])[0]);
                }else {
                    //来源于列表，如果选择了多个员工
                    setInitDataFromList(idSet);
                }
            }

        } catch (IOException e1) {
            logger.error(e1);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e){
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        String entityId = view.getParentView().getEntityId();

        switch(e.getProperty().getName()){
            case FIELD_EXTENDDATE:
                // Only the list source echoes the chosen date into the description panel; an empty
                // value hides that panel again.
                if (!"hers_intshpfilemain".equals(entityId)){
                    if (model.getValue(FIELD_EXTENDDATE) != null){
                        view.setVisible(true,DESCRIPTION_PANEL);
                        Label lblExtendDate =this.getControl("lblextenddate");
                        Date extendDate = (Date) model.getValue(FIELD_EXTENDDATE);
                        lblExtendDate.setText(HRDateTimeUtils.format(extendDate, "yyyy-MM-dd"));
                    }else {
                        view.setVisible(false,DESCRIPTION_PANEL);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);
        // The handle is closed in finally, so the transaction ends on both the success path and
        // the failure path.
        TXHandle txHandle = TX.required();
        IFormView view = this.getView();
        try{
            Control sControl = (Control)evt.getSource();
            FormShowParameter formShowParameter = view.getFormShowParameter();
            String entityId = view.getParentView().getEntityId();
            // The card path puts a single id string into the set, while the list path takes the
            // parsed JSON set; either set feeds the "in" filter in clickSave.
            Set<Object> ids = new HashSet<>();
            if("hers_intshpfilemain".equals(entityId)){
                String personId = (String) view.getFormShowParameter().getCustomParam("currentObjectPKId");
                ids.add(personId);
            }else {
                ids = HRJSONUtils.cast((String) formShowParameter.getCustomParam("selectedRowIds"), Set.class);
            }
            if(sControl.getKey().equals(BTN_SAVE)){
                clickSave(ids);
            }
        }catch(Exception e){
            // Marking rollback keeps the event and history saves made before the failure from
            // being committed; the error is shown on this form and the parent view's actions are
            // sent.
            txHandle.markRollback();
            logger.error(e);
            view.showErrorNotification(e.getMessage());
            view.sendFormAction(view.getParentView());
            return;
        }finally{
            txHandle.close();
        }
    }

    /**
     * Reads the new date from the model and applies it to every internship record of every id, or
     * to none, because both checks run before any write.
     */
    private void clickSave(Set<Object> ids){
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        Date extendDate = (Date) model.getValue(FIELD_EXTENDDATE);
        HRBaseServiceHelper hersIntHelper = new HRBaseServiceHelper("hers_empintshp");
        // A person may have several internship records, and all of them are loaded and updated
        // together.
        DynamicObject[] hersIntDys = hersIntHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("person","in",ids)});
        List<DynamicObject> intShpCollection = Arrays.asList(hersIntDys);
        //变更后的结束日期不可早于入职日期！
        //一名员工，录了多条实习记录，有一条的入职日期晚于点击员工的实习结束日期也弹框
        DynamicObject matchDy = intShpCollection.stream().filter(dy -> dy.getDate("startdate").compareTo(extendDate)>0).findAny().orElse(null);
        // If any loaded record starts after the new date (for example, a start one day later), the
        // whole save is rejected.
        if (matchDy!=null){
            throw new KDBizException(ResManager.loadKDString("实习结束日期不可早于入职日期！",
                    "IntShpFileExtendPlugin_0", "hr-hers-formplugin"));
        }
        //变更后的结束日期不可等于原结束日期！
        DynamicObject cmpOldDy = intShpCollection.stream().filter(dy -> dy.getDate("expectenddate").compareTo(extendDate)==0).findAny().orElse(null);
        // If any record's current expected end date equals the new date, every id is rejected,
        // even when the other persons would change.
        if (cmpOldDy!=null){
            throw new KDBizException(ResManager.loadKDString("变更后的结束日期不可等于原结束日期！",
                    "IntShpFileExtendPlugin_1", "hr-hers-formplugin"));
        }
        for (DynamicObject hersIntDy : hersIntDys) {
            // The new date is set on the loaded record before it is converted, so the history copy
            // carries the new date.
            hersIntDy.set("expectenddate",extendDate);
            long boId = hersIntDy.getLong("id");
            DynamicObject intShpHisDy = HRHistoryHelper.convertCurrentDyToHisDy("hers_empintshp",hersIntDy);
            // Each record gets its own event in "hers_pcerfileopevent", keyed on the record id,
            // and the event id is stored in the history field "ce".
            long eventId = PersonFileOpEventService.getInstance().addNewEvent("hers_pcerfileopevent", "personInfo", boId);
            intShpHisDy.set("ce", eventId);
            intShpHisDy.set("datastatus", "0");
            NonTimeSeqAttachService service = new NonTimeSeqAttachService("hers_empintshphis", "hers_empintshp");
            // Persistence goes through this history save; the loaded current record is not saved
            // directly here.
            service.saveAndEffectDataHis(intShpHisDy);
        }
        Map<String, Object> isSuccessMap = new HashMap<>();
        isSuccessMap.put("issuccess",true);
        // A list parent is also refreshed and has its actions sent, so the refreshed rows and the
        // notification appear. A card parent only receives the result map and the notification.
        if (view.getParentView() instanceof IListView) {
            view.getParentView().invokeOperation("refresh");
            view.returnDataToParent(isSuccessMap);
            view.getParentView().showSuccessNotification(
                    ResManager.loadKDString("变更实习结束日期成功！",
                            "IntShpFileExtendPlugin_2", "hr-hers-formplugin"));
            view.sendFormAction(view.getParentView());
            view.close();
        } else {
            view.returnDataToParent(isSuccessMap);
            view.getParentView().showSuccessNotification(
                    ResManager.loadKDString("变更实习结束日期成功！",
                            "IntShpFileExtendPlugin_2", "hr-hers-formplugin"));
            view.close();
        }
    }
    /**
     * 用于从人员列表选取多个员工进行变更结束日期
     * @param idSet
     */
    private void setInitDataFromList(Set<Object> idSet){
        // With several persons selected, only their count is shown.
        Label personCountLbl =this.getControl("personcount");
        personCountLbl.setText(String.valueOf(idSet.size()));
    }
    /**
     * 用于从人员详情页点击进入，或者人员列表选择单个员工进入
     * @param personId
     */
    private void setInitDataFromBill(Long personId){
        // Field filling for a single person is delegated to IntShpFileHelper, which works on this
        // view.
        IntShpFileHelper intShpFileHelper = new IntShpFileHelper();
        intShpFileHelper.setBaseInfoByBill(this.getView(),personId);
    }
}

/*
 * Runs a dialog for choosing evaluators for one employee's regularization exam and sending them
 * the exam. When the form opens it loads any existing result's template and calculation type and
 * caches that template id as a string in the page cache. Each handler then compares that cached id
 * with the model's current template to decide whether evaluators already sent an unhandled exam
 * must be blocked. The per-person "cbox" checkboxes, their labels and the page-cache lists are all
 * built and read through RegAskAndExamSingleCommon. The return button collects the selection from
 * that helper and, for the two accepted parent forms, writes messages, result, details, process
 * status and trace in one transaction.
 */
package kd.hr.hers.formplugin.web.reg.exam;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.reg.RegExamServiceHelper;
import kd.hr.hers.business.reg.RegProcessServiceHelper;
import kd.hr.hers.business.reg.RegTraceServiceHelper;
import kd.hr.hers.formplugin.web.reg.RegAskAndExamSingleCommon;

/**
 * 添加考评人
 *
 */
public class RegExamPersonPlugin extends HRDynamicFormBasePlugin {
    /**
     * Helper that builds the dynamic controls and owns the page-cache lists; it is called with
     * this view and its page id.
     */
    private RegAskAndExamSingleCommon singleCommon = new RegAskAndExamSingleCommon();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this listener the return button never reaches click(), so nothing would be sent.
        this.addClickListeners("return");
    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        // Control creation for the dynamic per-person controls is delegated to the helper, which
        // also receives this plugin.
        singleCommon.onGetControl(e, this.getView(), this);
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        singleCommon.loadCustomControlMetas(e, false, false);
    }

    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            // The original entity type is cloned so the helper's dynamic properties go onto a
            // copy; a clone failure is rethrown as a KDException carrying the original message.
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp, new ErrorCode("RegExamPersonPlugin", exp.getMessage()));
        }
        singleCommon.registDynamicProps(newMainType, this.getView());
        e.setNewEntityType(newMainType);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The employee comes from the caller's custom parameters; if no result row exists for it,
        // template and calculation type stay empty and no "template" entry is cached.
        Long employee = (Long) this.getView().getFormShowParameter().getCustomParam("employee");
        QFilter filter = new QFilter("bemployee", "=", employee);
        DynamicObject resultObject = RegExamServiceHelper.resultServiceHelper.queryOne
                ("template,calculatetype", filter);
        if(resultObject!=null){
            // setValue marks the model dirty, so the earlier flag is captured here and restored
            // below, which keeps prefilled defaults from counting as a user edit.
            boolean isChanged = this.getView().getModel().getDataChanged();
            Long templateId = resultObject.getLong("template");
            String calculatetype = resultObject.getString("calculatetype");
            this.getModel().setValue("template",templateId);
            this.getModel().setValue("calculatetype",calculatetype);
            // The cached id is the baseline for every later same-template check; for example,
            // template 1001 is cached as "1001" and compared with templateObject.getString("id").
            this.getPageCache().put("template",templateId+"");
            this.getPageCache().put("calculatetype",calculatetype);
            if(!isChanged){
                this.getView().getModel().setDataChanged(false);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view =  this.getView();
        singleCommon.afterBindData(view,false);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        // isSameTemplate stays false when no template is selected, and the helper receives that
        // flag along with the event key.
        String oldTemplate = this.getPageCache().get("template");
        DynamicObject templateObject = (DynamicObject)this.getModel().getValue("template");
        boolean isSameTemplate = false;
        if(templateObject!=null){
            String newTemplate = templateObject.getString("id");
            isSameTemplate = HRStringUtils.equals(oldTemplate,newTemplate);
        }
        singleCommon.customEvent(this.getView(), e.getKey(),isSameTemplate);

    }
    @Override
    public void click(EventObject evt) {
        // The "headimage" key opens the helper's add flow with this plugin; "return" sends; other
        // keys are ignored.
        Control sControl = (Control) evt.getSource();
        switch (sControl.getKey()) {
            case "headimage":
                singleCommon.clickAdd(this.getView(),this);
                break;
            case "return":
                this.clickReturn();
                break;
            default:
                break;
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Dynamic checkbox names are "cbox" followed by a person id, such as "cbox123", so any
        // name containing "cbox" is treated as a selection change.
        String propertyName = e.getProperty().getName();
        String oldTemplate = this.getPageCache().get("template");

        String pageId = this.getView().getPageId();
        if(propertyName.contains("cbox")){
            //勾选选中框
            cBoxChange(propertyName, oldTemplate, pageId);
        }else if(HRStringUtils.equals(propertyName, "template")){
            //变更考评模板
            templateChange(e, oldTemplate, pageId);
        }
    }

    /**
     * 勾选选中框，对应事件
     * @param propertyName
     * @param oldTemplate
     * @param pageId
     */
    private void cBoxChange(String propertyName, String oldTemplate, String pageId) {
        DynamicObject templateObject = (DynamicObject)this.getModel().getValue("template");
        // Without a template there is nothing to compare against, so the change is ignored.
        if(templateObject==null){return;}
        String newTemplate = templateObject.getString("id");
        Boolean isSelect = (Boolean)this.getModel().getValue(propertyName);
        // Splitting "cbox123" on "cbox" yields ["", "123"], so index 1 holds the person id 123.
        String[] proName = propertyName.split("cbox");
        Long person = Long.valueOf(proName[1]);
        boolean isSameTemplate = HRStringUtils.equals(oldTemplate,newTemplate);
        // The "repeatasklbl" label of a person follows its checkbox only while the cached template
        // is still selected; under another template it is left as it is.
        if(isSameTemplate){
            this.getView().setVisible(isSelect, "repeatasklbl"+person);
        }
        List<Long> hasSendNotDoList = singleCommon.getListTypeCache("cache_hassendnotdo", pageId);
        Map<Long,String> hasSendNotDoMap = singleCommon.getMapTypeCache("cache_hassendnotdomap", pageId);
        // Selecting someone in the sent-but-unhandled list under the same template is undone: the
        // box is cleared without marking the form dirty, the label is hidden and the person's
        // cached name is shown in an error notification.
        if(isSelect && hasSendNotDoList.contains(person) && isSameTemplate){
            boolean isChanged = this.getView().getModel().getDataChanged();
            this.getModel().setValue(propertyName,false);
            if(!isChanged){
                this.getView().getModel().setDataChanged(false);
            }
            this.getView().setVisible(false,"repeatasklbl"+person);
            String message=MessageFormat.format(ResManager.loadKDString("【{0}】已发送考评，当前暂未处理，请勿重复发送",
                    "RegExamPersonPlugin_7", "hr-hers-formplugin",
                    new Object[0]),hasSendNotDoMap.get(person));
            this.getView().showErrorNotification(message);
        }
    }

    /**
     * 变更考评模板，对应事件
     * @param e
     * @param oldTemplate
     * @param pageId
     */
    private void templateChange(PropertyChangedArgs e, String oldTemplate, String pageId) {
        // Only the first change-set entry is read; a null old or new value becomes an empty
        // string, so clearing the field gives newValue "".
        DynamicObject oldObjects = (DynamicObject)e.getChangeSet()[0].getOldValue();
        String oldValue="";
        if(oldObjects!=null){
            oldValue = oldObjects.getString("id");
        }
        String newValue ="";
        DynamicObject newObjects = (DynamicObject)e.getChangeSet()[0].getNewValue();
        if(newObjects!=null){
            newValue = newObjects.getString("id");
        }
        // Leaving the cached template raises a warning that already-handled results will be
        // discarded and unhandled messages withdrawn; the change itself is still applied.
        if(!HRStringUtils.isEmpty(oldTemplate) && HRStringUtils.equals(oldValue,oldTemplate)){
            String message = ResManager.loadKDString("切换考评模板后，将废弃已处理的考评结果，撤回未处理的考评消息，请慎重选择",
                    "RegExamPersonPlugin_1", "hr-hers-formplugin",
                    new Object[0]);
            this.getView().showErrorNotification(message);
        }
        boolean isSameTemplate = HRStringUtils.equals(oldTemplate,newValue);

        // The "allsendflex" panel is shown only while the chosen template equals the cached one.
        this.getView().setVisible(isSameTemplate,"allsendflex");
        // Returning to the cached template (for example "1001" to "2002" and back to "1001")
        // unchecks self, tutors and leaders, empties the added-person caches and rebuilds
        // "addflex" with no rows.
        if(!HRStringUtils.isEmpty(oldTemplate) && HRStringUtils.equals(oldTemplate,newValue)){

            boolean isChanged = this.getView().getModel().getDataChanged();
            Long self = (Long) this.getView().getFormShowParameter().getCustomParam("person");
            this.getModel().setValue("cbox"+self,false);
            List<Long> tutorList = singleCommon.getListTypeCache("cache_tutor", pageId);
            for(Long tutor : tutorList){
                this.getModel().setValue("cbox"+tutor,false);
            }
            List<Long> leaderList = singleCommon.getListTypeCache("cache_leader", pageId);
            for(Long leader : leaderList){
                this.getModel().setValue("cbox"+leader, false);
            }
            if(!isChanged){
                this.getView().getModel().setDataChanged(false);
            }
            List<Map<String,Object>> nowReturnData = new ArrayList<>();
            List<Long> nowPersonList = new ArrayList<>();
            // Both caches are replaced with empty lists before getAddFlex, so the rebuilt panel
            // and later callbacks start with no added people.
            singleCommon.putPageCache(pageId,"cache_nowInfos",nowReturnData);
            singleCommon.putPageCache(pageId,"cache_nowperson",nowPersonList);
            FlexPanelAp panelAp = singleCommon.getAddFlex(nowReturnData,pageId,true);
            this.getView().updateControlMetadata("addflex", panelAp.createControl());
        }
    }

    private void clickReturn() {
        String pageId = this.getView().getPageId();
        Map<String,Object>  returnResult = singleCommon.clickReturn(this.getView(),pageId);
        // The helper returns the selected evaluator ids under "askperson" and a per-person role
        // map under "rolemap".
        List<Long> askPersons = (List<Long>)returnResult.get("askperson");
        Map<Long,String> roleMap  = (Map<Long,String>)returnResult.get("rolemap");
        String fromForm = this.getView().getParentView().getEntityId();
        // Sending happens only when the parent is the person regularization view or a list; for
        // any other parent the button does nothing.
        if(HRStringUtils.equals(fromForm,"hers_personregview") || HRStringUtils.equals(fromForm,"bos_list")){
            if(askPersons.size()==0){
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择需要发送的考评人",
                        "RegExamPersonPlugin_6", "hr-hers-formplugin",
                        new Object[0]));
                return;
            }
            // sendSingleRegExam either returns true or throws, so the success branch runs whenever
            // no exception escapes.
            boolean isSuccess = sendSingleRegExam(askPersons,roleMap);
            if(isSuccess){
                this.getView().getParentView().showSuccessNotification(ResManager
                        .loadKDString("发送成功！", "RegExamPersonPlugin_2",
                                "hr-hers-formplugin",
                                new Object[0]));
                String entityId = this.getView().getParentView().getEntityId();
                // A list parent is refreshed through its "refresh" operation, any other parent
                // through updateView; sendFormAction pushes the parent's update before this dialog
                // closes.
                if(HRStringUtils.equals("bos_list",entityId)){
                    this.getView().getParentView().invokeOperation("refresh");
                } else {
                    this.getView().getParentView().updateView();
                }
                this.getView().sendFormAction(this.getView().getParentView());
                this.getView().close();
            }
        }
    }

    /**
     * 向考评人发送考评
     * @param examPersons
     *            考评人
     */
    private boolean sendSingleRegExam(List<Long> examPersons, Map<Long,String> roleMap) {
        boolean sendSuccess = false;
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Long personId = (Long) formShowParameter.getCustomParam("person");
        Long employeeId = (Long) formShowParameter.getCustomParam("employee");
        int examPersonsSize = examPersons.size();
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hbss_person");
        // The employee's person name is read once from "hbss_person" and passed as the sender name
        // in every message.
        DynamicObject personObject = personHelper.queryOne("name", personId);
        // TX.required joins or opens a transaction; any Throwable marks it for rollback and is
        // rethrown, so messages, result, details, process status and trace are rolled back
        // together.
        try (TXHandle h = TX.required()) {
            try {
                // messageIds follows the order of examPersons, and detailMap links each message id
                // to its detail id; twice the size is used as the map's initial capacity.
                List<Long> messageIds = new ArrayList<>(examPersonsSize);
                Map<Long, Long> detailMap = new HashMap<>(2*examPersonsSize);
                for(Long examPerson : examPersons){
                    Map<String,Long> examMessageResult = RegExamServiceHelper.sendExamMessageToUser(employeeId,
                            personObject.getString("name"), personId, examPerson);
                    messageIds.add(examMessageResult.get("messageId"));
                    detailMap.put(examMessageResult.get("messageId"),examMessageResult.get("detailId"));
                }
                DynamicObject templateObject = (DynamicObject)this.getModel().getValue("template");
                String calculatetype = (String)this.getModel().getValue("calculatetype");
                Long templateId = templateObject.getLong("id");
                // The result id returned here is what newExamDetails links each new detail to,
                // together with the message ids and roles.
                Long resultId =RegExamServiceHelper.updateExamResult(employeeId, personId, templateId, null, calculatetype, null);
                RegExamServiceHelper.newExamDetails(employeeId, personId, templateId, examPersons, resultId, messageIds, detailMap,roleMap);

                // The process record and the trace log are both written with code "1020"; the
                // trace uses the current request user's id.
                RegProcessServiceHelper.updateWhenExam(employeeId, personId,"1020");
                Long traceId = Long.valueOf(RequestContext.get().getUserId());
                RegTraceServiceHelper.logRegular(employeeId, personId, traceId,"1020");
                sendSuccess = true;
            } catch (Throwable e) {
                h.markRollback();
                throw e;
            }
        }
        return sendSuccess;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Only the return from the "hers_ermanfilef7list" picker is handled; a cancelled or empty
        // selection changes nothing.
        if (HRStringUtils.equals(actionId, "hers_ermanfilef7list")) {
            ListSelectedRowCollection selectRowCollection = (ListSelectedRowCollection) closedCallBackEvent
                    .getReturnData();
            if(selectRowCollection==null || selectRowCollection.size()<1){
                return;
            }
            String pageId = this.getView().getPageId();
            List<Map<String, Object>> nowReturnData = singleCommon.getNowAllInfoCache(pageId);
            List<Long> nowPersonList = singleCommon.getListTypeCache("cache_nowperson", pageId);
            List<Long> hasSendNotDoList = singleCommon.getListTypeCache("cache_hassendnotdo", pageId);
            Map<Long,String> hasSendNotDoMap = singleCommon.getMapTypeCache("cache_hassendnotdomap", pageId);
            StringBuilder message = new StringBuilder();
            // messagePerson counts the names written into the message (at most three);
            // messageAllPerson counts every blocked person.
            int messagePerson=0;

            int messageAllPerson=0;

            String oldTemplate = this.getPageCache().get("template");
            DynamicObject templateObject = (DynamicObject)this.getModel().getValue("template");
            boolean isSameTemplate = false;
            if(templateObject!=null){
                String newTemplate = templateObject.getString("id");
                isSameTemplate = HRStringUtils.equals(oldTemplate,newTemplate);
            }
            List<Long> tutorList = singleCommon.getListTypeCache("cache_tutor", pageId);
            List<Long> leaderList = singleCommon.getListTypeCache("cache_leader", pageId);
            Long self = (Long) this.getView().getFormShowParameter().getCustomParam("person");
            Object[] ids = selectRowCollection.getPrimaryKeyValues();
            HRBaseServiceHelper userServiceHelper = new HRBaseServiceHelper("bos_user");
            QFilter filter = new QFilter("id", "in", ids);
            // The selected ids are looked up in "bos_user"; each row becomes a candidate with id,
            // name and picture.
            DynamicObject[] userObjects = userServiceHelper.query("id,name,picturefield", new QFilter[]{filter});
            // The dirty flag is captured before the loop because checking role boxes below calls
            // setValue.
            boolean isChanged = this.getModel().getDataChanged();
            for(DynamicObject userObject: userObjects){
                Long person = userObject.getLong("id");
                Map<String,Object> returnRow = new HashMap<>();
                returnRow.put("person",person);
                returnRow.put("personName",userObject.getString("name"));
                returnRow.put("headsculpture",userObject.getString("picturefield"));

                // Self, tutors and leaders already have their own checkboxes, so they are checked
                // rather than added; isNotSelect skips people already in the added list.
                boolean isNotRole = !(person.equals(self) || tutorList.contains(person) || leaderList.contains(person));
                boolean isNotSelect = !(nowPersonList.contains(person));
                // Under the same template, a sent-but-unhandled person is blocked and named;
                // otherwise, and under any other template, a new non-role person is appended and a
                // role person's box is set to true. Already-added people fall through every
                // branch.
                if(isSameTemplate && hasSendNotDoList.contains(person)){
                    messageAllPerson++;
                    if(messagePerson<3){
                        message.append("【");
                        message.append(hasSendNotDoMap.get(person));
                        message.append("】");
                        messagePerson++;
                    }
                }else if(isSameTemplate && isNotSelect && isNotRole){
                    nowPersonList.add(person);
                    nowReturnData.add(returnRow);
                }else if(isSameTemplate && isNotSelect){
                    String filed = "cbox"+person;
                    this.getModel().setValue(filed, true);
                }else if(!isSameTemplate && isNotSelect && isNotRole){
                    nowPersonList.add(person);
                    nowReturnData.add(returnRow);
                }else if(!isSameTemplate && isNotSelect){
                    String filed = "cbox"+person;
                    this.getModel().setValue(filed, true);
                }
            }
            if(!isChanged){
                this.getModel().setDataChanged(false);
            }
            if(message.length()>0){
                // With five blocked people the text is three bracketed names, then the "{0}
                // people" suffix with 5, then the do-not-resend warning; with exactly three the
                // count 3 is still appended.
                if(messagePerson==3){
                    message.append(MessageFormat.format(ResManager.loadKDString("等{0}人",
                            "RegExamPersonPlugin_8", "hr-hers-formplugin",
                            new Object[0]),messageAllPerson));
                }
                message.append(ResManager.loadKDString("已发送考评，当前暂未处理，请勿重复发送",
                        "RegExamPersonPlugin_9", "hr-hers-formplugin",
                        new Object[0]));
                this.getView().showErrorNotification(message.toString());
            }
            // Writing both caches back before rebuilding "addflex" lets later picks and checkbox
            // events see the newly added people.
            singleCommon.putPageCache(this.getView().getPageId(),"cache_nowInfos",nowReturnData);
            singleCommon.putPageCache(this.getView().getPageId(),"cache_nowperson",nowPersonList);
            FlexPanelAp panelAp = singleCommon.getAddFlex(nowReturnData,pageId,isSameTemplate);
            this.getView().updateControlMetadata("addflex", panelAp.createControl());
        }
    }
}

/*
 * Builds a form where the user picks the people who will be asked about one person, then sends all
 * of those requests in one transaction. The layout, the dynamic fields and the card panel are left
 * to a RegAskAndExamSingleCommon instance. State between events lives in the page cache, keyed by
 * page id: the people already on the list, the tutor and leader lists, and the people who were
 * already asked but have not answered, with a map of their names. Picking users in the
 * "hers_ermanfilef7list" selector adds them to that list and rebuilds the "addflex" panel. The
 * "return" button sends one message per chosen person, then records the result, the details, the
 * process status and a trace entry.
 */
package kd.hr.hers.formplugin.web.reg.ask;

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
import kd.hr.hers.business.reg.RegAskServiceHelper;
import kd.hr.hers.business.reg.RegProcessServiceHelper;
import kd.hr.hers.business.reg.RegTraceServiceHelper;
import kd.hr.hers.formplugin.web.reg.RegAskAndExamSingleCommon;

/**
 * @Description 添加人员动态表单插件
 */
public class RegAskPersonPlugin extends HRDynamicFormBasePlugin {


    /**
     * One helper per plugin instance; every call passes in the current view, and the state it
     * shares lives in the page cache rather than in this object.
     */
    private RegAskAndExamSingleCommon singleCommon = new RegAskAndExamSingleCommon();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only "return" is registered here; click also switches on "headimage".
        this.addClickListeners("return");
    }

    @Override
    public void onGetControl(OnGetControlArgs e){
        singleCommon.onGetControl(e,getView(),this);
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        singleCommon.loadCustomControlMetas(e,true,false);
    }

    /**
     * Changes a clone rather than the original type, so registDynamicProps adds its properties to
     * a copy that the event then uses; a failed clone is wrapped in a KDException.
     */
    public void getEntityType(GetEntityTypeEventArgs e) {
        MainEntityType oldMainType = e.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException exp) {
            throw new KDException(exp,new ErrorCode("RegAskPersonPlugin",exp.getMessage()));
        }
        singleCommon.registDynamicProps(newMainType, getView());
        e.setNewEntityType(newMainType);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view =getView();
        singleCommon.afterBindData(view,false);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        singleCommon.customEvent(getView(),e.getKey(),true);
    }

    @Override
    public void click(EventObject evt) {
        Control sControl = (Control)evt.getSource();
        switch (sControl.getKey()){
            case "headimage":
                singleCommon.clickAdd(getView(),this);
                break;
            case "return":
                clickReturn();
                break;
            default:
                break;
        }


    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Any property whose name contains "cbox" is treated as a per-person checkbox named
        // "cbox<personId>".
        if(propertyName.contains("cbox")){
            cBoxChange(propertyName);
        }
    }

    /**
     * 勾选框check事件
     */
    private void  cBoxChange(String propertyName){
        Boolean isSelect =(Boolean) getModel().getValue(propertyName);
        // For example "cbox1001" splits into ["", "1001"], giving person 1001; the text after
        // "cbox" must parse as a Long, or valueOf throws NumberFormatException.
        String[] proName = propertyName.split("cbox");
        Long person = Long.valueOf(proName[1]);
        getView().setVisible(isSelect,"repeatasklbl"+person);
        String pageId = getView().getPageId();
        List<Long> hasSendNotDoList = singleCommon.getListTypeCache("cache_hassendnotdo", pageId);
        Map<Long, String> hasSendNotDoMap = singleCommon.getMapTypeCache("cache_hassendnotdomap", pageId);
        // Ticking someone who was already asked and has not answered is undone: the box is
        // cleared, the label is hidden again, and the error names that person from the cached map.
        if(isSelect&&hasSendNotDoList.contains(person)){
            getModel().setValue(propertyName,false);
            getView().setVisible(false,"repeatasklbl"+person);
            String message = MessageFormat.format(
                    ResManager.loadKDString("【{0}】已发送征询，当前暂未处理，请勿重复发送",
                            "RegAskPersonPlugin_6", "hr-hers-formplugin"), hasSendNotDoMap.get(person));
            getView().showErrorNotification(message);
        }
    }

    /**
     * 确定按钮，向选择的人员发送征询
     */
    private void clickReturn(){
        String pageId = getView().getPageId();
        Map<String,Object> returnResult = singleCommon.clickReturn(getView(),pageId);
        // The helper's result carries the chosen ids under "askperson" and a role per id under
        // "rolemap"; both are passed on to the send.
        List<Long> askPersons = (List<Long>)returnResult.get("askperson");
        Map<Long,String> roleMap = (Map<Long,String>)returnResult.get("rolemap");
        String fromForm = getView().getParentView().getEntityId();
        // Sending only happens when the parent is "hers_personregview" or "bos_list"; under any
        // other parent, confirming does nothing.
        if(HRStringUtils.equals(fromForm,"hers_personregview") || HRStringUtils.equals(fromForm,"bos_list")){
            if(askPersons.size()==0){
                getView().showErrorNotification(ResManager.loadKDString("请先选择需要发送的征询人",
                        "RegAskPersonPlugin_5", "hr-hers-formplugin", new Object[]{}));
                return;
            }
            // If sending throws, the exception propagates and this form stays open.
            boolean isSuccess = sendSingleRegAsk(askPersons,roleMap);
            if(isSuccess){
                getView().getParentView().showSuccessNotification(ResManager.loadKDString("发送成功！",
                        "RegAskPersonPlugin_1", "hr-hers-formplugin", new Object[]{}));
                //成功之后更新视图
                String entityId = getView().getParentView().getEntityId();
                // A list parent is refreshed through its "refresh" operation; a form parent just
                // redraws its view.
                if(HRStringUtils.equals("bos_list",entityId)){
                    getView().getParentView().invokeOperation("refresh");
                }else{
                    getView().getParentView().updateView();
                }
                // The parent's changes are queued on the parent view, so they are sent to the
                // client from this request before this form closes.
                getView().sendFormAction(getView().getParentView());
                getView().close();
            }
        }
    }

    /**
     * 流程发起时候发送征询单
     */
    private boolean sendSingleRegAsk(List<Long> askPersons,Map<Long,String> roleMap){
        boolean sendSuccess =false;
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // 被征询人Id
        Long personId = (Long)formShowParameter.getCustomParam("person");
        Long employeeId =(Long)formShowParameter.getCustomParam("employee");
        // 获取被征询人姓名
        int askPersonSize = askPersons.size();
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hbss_person");
        // The name is read once, outside the transaction, and reused in every message.
        DynamicObject personObject = personHelper.queryOne("name",personId);
        // 开启事务
        try (TXHandle txHandle = TX.required()){
            try {
                List<Long> messageIds = new ArrayList<>(askPersonSize);
                Map<Long,Long> detailMap = new HashMap<>(2*askPersonSize);
                // 依次更新消息中心
                for(Long askPerson:askPersons){
                    Map<String,Long> askMessageResult = RegAskServiceHelper.sendAskMessageToUser(employeeId,personObject.getString("name"),
                            personId,askPerson);
                    messageIds.add(askMessageResult.get("messageId"));
                    detailMap.put(askMessageResult.get("messageId"),askMessageResult.get("detailId"));
                }
                // 生成征询结果
                Long resultId = RegAskServiceHelper.updateAskResult(employeeId,personId,null);
                RegAskServiceHelper.newAskDetails(employeeId,personId,askPersons,resultId,messageIds,detailMap,roleMap);
                // 转正流程状态设为征询中
                RegProcessServiceHelper.updateWhenAsk(employeeId,personId,"1020");
                // 生成轨迹 转正征询
                Long traceId=Long.valueOf(RequestContext.get().getUserId());
                RegTraceServiceHelper.logRegular(employeeId,personId,traceId,"1010");
                // This is reached only when every step succeeds; any Throwable marks the rollback
                // and is rethrown, so the method returns true or throws.
                sendSuccess =true;
            }catch (Throwable e){
                txHandle.markRollback();
                throw e;
            }
        }
        return sendSuccess;
    }



    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        // Only the user selector's close is handled; an empty or cancelled selection changes
        // nothing.
        if(HRStringUtils.equals(actionId, "hers_ermanfilef7list")){
            ListSelectedRowCollection selectRowCollection = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            if(selectRowCollection == null || selectRowCollection.size()<1){
                return;
            }
            String pageId = getView().getPageId();
            List<Map<String, Object>> nowReturnData = singleCommon.getNowAllInfoCache(pageId);
            List<Long> nowPersonList = singleCommon.getListTypeCache("cache_nowperson", pageId);
            List<Long> tutorList = singleCommon.getListTypeCache("cache_tutor",pageId);
            List<Long> leaderList = singleCommon.getListTypeCache("cache_leader",pageId);
            List<Long> hasSendNotDoList = singleCommon.getListTypeCache("cache_hassendnotdo",pageId);
            Map<Long,String> hasSendNotDoMap = singleCommon.getMapTypeCache("cache_hassendnotdomap",pageId);
            // The "person" parameter is the person being asked about, so picking that person is
            // handled like picking a tutor or leader.
            Long self = (Long)getView().getFormShowParameter().getCustomParam("person");
            // 获取人员信息
            Object[] ids = selectRowCollection.getPrimaryKeyValues();
            HRBaseServiceHelper userServiceHelper = new HRBaseServiceHelper("bos_user");
            QFilter filter = new QFilter("id", "in", ids);
            // Only the selected user ids are loaded, with name and picture for the cards.
            DynamicObject[] userObjects = userServiceHelper.query("id,name,picturefield", new QFilter[]{filter});
            StringBuilder message = new StringBuilder();
            int messagePerson =0;
            int messageAllPerson = 0;

            for(DynamicObject userObject:userObjects){

                Long person = userObject.getLong("id");
                Map<String,Object> returnRow = new HashMap<>();
                returnRow.put("person",person);
                returnRow.put("personName",userObject.getString("name"));
                returnRow.put("headsculpture",userObject.getString("picturefield"));
                // 如果已发送征询或者已在征询列表中，过滤
                if(!nowPersonList.contains(person)&&!hasSendNotDoList.contains(person)){
                    // 如果是自己或者是导师或者是部门领导，勾选框变成选中
                    if(person.equals(self)||tutorList.contains(person)||leaderList.contains(person)){
                        String filed ="cbox"+person;
                        boolean isChanged = getModel().getDataChanged();
                        getModel().setValue(filed,true);
                        if(!isChanged){
                            getModel().setDataChanged(false);
                        }
                    }else{
                        // 非以上人员加入到征询名单
                        nowPersonList.add(person);
                        nowReturnData.add(returnRow);
                    }
                }
                // 正在处理征询收集信息
                if(hasSendNotDoList.contains(person)){
                    messageAllPerson++;
                    if(messagePerson<3){
                        message.append("【");
                        message.append(hasSendNotDoMap.get(person));
                        message.append("】");
                        messagePerson++;
                    }
                }
            }
            // 如果有消息提醒人员，显示
            if(message.length()>0){
                // For example, 5 such users give three bracketed names, the "等5人" suffix, then the
                // warning; with exactly 3, the suffix says 3.
                if(messagePerson == 3){
                    message.append(MessageFormat.format(
                            ResManager.loadKDString("等{0}人","RegAskPersonPlugin_7",
                                    "hr-hers-formplugin"),messageAllPerson));
                }
                message.append(ResManager.loadKDString("已发送征询，当前暂未处理，请勿重复发送","RegAskPersonPlugin_8",
                        "hr-hers-formplugin"));
                getView().showErrorNotification(message.toString());
            }
            // 保存f7结果与人员信息
            singleCommon.putPageCache(getView().getPageId(), "cache_nowInfos",nowReturnData);
            singleCommon.putPageCache(getView().getPageId(), "cache_nowperson",nowPersonList);
            // Rebuilds the "addflex" panel from the full card list and replaces its control
            // metadata on the client.
            FlexPanelAp panelAp = singleCommon.getAddFlex(nowReturnData,pageId,true);
            getView().updateControlMetadata("addflex", panelAp.createControl());
        }

    }
}

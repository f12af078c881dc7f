/*
 * Fills an entry grid of probation persons and works out, row by row, the people each person is to
 * be asked or examined by. afterBindData and f7ClosedCallBack insert rows with the person,
 * employee, position relation, superiors, tutors and already-sent people, then set the ask or exam
 * person field. otherPersonChange, leaderOrTutorChange and selfChange later read those stored
 * columns back from every row to add or drop people. Every handler filters against the row's
 * hassendperson list, so the add paths must run first. Other methods open the person picker, the
 * send page and the per-row dialog, and fill probation labels.
 */
package kd.hr.hers.formplugin.web.reg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.OperationContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.reg.RegAskServiceHelper;
import kd.hr.hers.business.reg.RegExamServiceHelper;

/**
 * @Description 转正提否面谈的公共类
 */
public class RegAskAndExamCommon {

    /**
     * Used only by getIdList, to log a failed parse of the id JSON.
     */
    private static final Log logger = LogFactory.getLog(RegAskAndExamCommon.class);

    /**
     * Serves both as the picker's bill form id and as the close callback id that openRegPersonF7
     * registers, so a plugin can route the picker's result to f7ClosedCallBack.
     */
    public static final String PERSON_F7 = "hers_ermanfilef7list";
    public static final String TOOL_BARAP = "toolbarap";
    public static final String ENTRY_TOOL_BARAP = "entrytoolbarap";
    public static final String BTN_SEND = "btn_send";
    public static final String BTN_ADD = "btn_add";

    /**
     * Close callback id registered by showOnMessagePage.
     */
    public static final String SENDCLOSE = "sendclose";

    /**
     * Key of the entry grid read by the change handlers; afterBindData and the view refresh calls
     * spell the same key as a literal.
     */
    public static final String ENTRYNUMBER = "entryentity";
    /**
     * Value matched against hers_empentrel.laborrelstatus when openRegPersonF7 filters the picker
     * list.
     */
    public static final Long LABORREL_STATUS = 10102010L;
    private static final String LBL_ENTRYDATE = "lblentrydate";
    private static final String LBL_PROBATION = "lblprobation";
    private static final String LBL_PROBATIONUNIT = "lblprobationunit";
    private static final String LBL_ESTIMATEREGDATE = "lblestimateregdate";
    /**
     * Passed to String.split, which reads it as a regular expression; a single space matches
     * itself literally.
     */
    private static final String REGEX_BLANKSPACE = " ";
    private static final String HERS_PERSONINFO_COMMON = "hers_personinfo_common";
    private static final String FLEX_PERSONINFO = "flexpersoninfo";
    /**
     * These two checkbox keys are kept as opposites by propertyChanged.
     */
    private static final String FIELD_CHECKBOXAGREE = "checkboxagree";
    private static final String FIELD_CHECKBOXDISAGREE = "checkboxdisagree";

    /**
     * @description 设置标签的员工个数
     */
    public void setPersonNumber(String personNum, IFormView view) {
        // The count arrives as text; f7ClosedCallBack passes the current entry row count converted
        // with string concatenation.
        Label lblAskPersonNum = view.getControl("lblpersonnum");
        lblAskPersonNum.setText(personNum);
    }

    /**
     * @description 主表设置数据后，为主表的分录赋值
     */
    public void afterBindData(List<Long> idList, IFormView view, boolean isAsk) {
        // Builds one entry row per file record whose id is in idList. Tutors, superiors and sent
        // people are each fetched in one batch for all persons before the loop, so the loop only
        // does map lookups.
        HRBaseServiceHelper erManFileHelper = new HRBaseServiceHelper("hers_ermanfile");
        //根据id过滤出已选人员的记录
        QFilter filter = new QFilter("id", "in", idList);
        // Only person, employee and position relation are read; each is later taken by its ".id"
        // into the row.
        DynamicObject[] erManFileObjects = erManFileHelper.query("person,employee,empposrel", new QFilter[] { filter });
        // 查询导师
        List<Long> personList = new ArrayList<>(erManFileObjects.length);
        for (DynamicObject erManFileObject : erManFileObjects) {
            personList.add(erManFileObject.getLong("person.id"));
        }
        // Persons without a tutor are missing from this map, so their row's tutors field is set to
        // null.
        Map<Long, Object[]> tutorMap = this.getTutors(personList);
        // 查询所有上级
        Map<Long, Map<Long,List<Long>>> superiorIds = (Map<Long, Map<Long,List<Long>>>) HRMServiceHelper.invokeBizService("hrmp", "hbss",
            "IHBSSService", "getSuperiors", new Object[]{personList});

        // 查询已发送人员
        Map<Long,Object[]> hasSendPersonMap = this.getSendPersons(personList,isAsk);

        IDataModel model = view.getModel();
        model.getDataEntity(true);
        DynamicObject dy = null;

        // 根据名字取字段中的值
        String askOrExamPerson = isAsk ? "askperson" : "examperson";
        // 存放上级
        List<Long> superiorList = new ArrayList<>();
        // Reused for every row and cleared at its start, so it must not be kept past one
        // iteration.
        List<Long> askOrExamPersonList = new ArrayList<>();
        // Rows are inserted at index i, so the grid follows the order of the query result rather
        // than the order of idList.
        for (int i = 0; i < erManFileObjects.length; i++) {
            model.insertEntryRow("entryentity", i);
            // 取动态对象，为值赋值
            dy = erManFileObjects[i];
            model.setValue("bemployee", dy.getLong("employee.id"), i);
            model.setValue("empposorgrel", dy.getLong("empposrel.id"), i);
            Long person=dy.getLong("person.id");
            model.setValue("person", person, i);
            // 导师
            model.setValue("tutors", tutorMap.get(person), i);
            // 上级
            Object[] superiorArray = new Object[0];
            // Cleared per row; if the person has no superiors entry the list stays empty and
            // leaders gets an empty array.
            superiorList.clear();
            if (superiorIds.get(person) != null) {
                // The superiors result maps each person to a map of lists, and all inner lists are
                // flattened in order. For example {7: {a: [1, 2], b: [3]}} gives person 7 the
                // leaders [1, 2, 3]; null lists are skipped and duplicates are kept.
                for (Map.Entry<Long, List<Long>> superiorEntry : superiorIds.get(person).entrySet()) {
                    List<Long> superior = superiorEntry.getValue();
                    if (superior != null) {
                        superiorList.addAll(superiorEntry.getValue()) ;
                    }
                }
                superiorArray = superiorList.toArray();
            }
            model.setValue("leaders", superiorArray,
                i);
            // 已发送的人员
            Object[] hasSendArray = hasSendPersonMap.get(person);
            // A person with no sent record gets an empty array, so the contains checks below need
            // no null test.
            if (hasSendArray == null)
                hasSendArray = new Object[0];
            model.setValue("hassendperson", hasSendArray, i);
            // This default list is always self plus all superiors, less anyone already sent. The
            // self, leader and tutor checkboxes are not read here, and tutors are never added,
            // unlike f7ClosedCallBack.
            List<Object> hasSendList = Arrays.asList(hasSendArray);
            // 提/面谈人赋值
            askOrExamPersonList.clear();
            // 员工本人
            if(!hasSendList.contains(person)){
                askOrExamPersonList.add(dy.getLong("person.id"));
            }
            //上级
            for(Long superior:superiorList) {
                if (!hasSendList.contains(superior)) {
                    askOrExamPersonList.add(superior);
                }
            }
            // When everyone is already sent, the field is not set and keeps whatever the inserted
            // row holds.
            if(askOrExamPersonList.size()>0)
               model.setValue(askOrExamPerson, askOrExamPersonList.toArray(), i);
        }
        // Values set on the model are pushed to the client before the grid is redrawn and its row
        // state cleared.
        view.sendFormAction(view);
        view.updateView("entryentity");
        ((EntryGrid)view.getControl("entryentity")).clearEntryState();
        // 缓存对象
        view.cacheFormShowParameter();
    }

    // 取不可选人员
    private Map<Long,Object[]> getSendPersons(List<Long> personList,boolean isAsk) {
        // Returns, per person, the ids stored in the ask or exam detail records for that person.
        // Callers treat these as people already sent, and the handlers never put them back into
        // the ask or exam field.
        Map<Long,Object[]> result = new HashMap<>();
        // 根据名字取字段中的值
        String askExamPersonField = isAsk ?  "askperson" : "examperson";
        // 查询
        String selectProperties = isAsk ? "person,askperson" :
            "person,examperson";

        HRBaseServiceHelper askExamDetailsService;
        // isAsk chooses the detail table and the field, and both must match: the ask field is read
        // from ask details, the exam field from exam details.
        if(isAsk){
            askExamDetailsService= RegAskServiceHelper.detailsServiceHelper;
        }else{
            askExamDetailsService= RegExamServiceHelper.detailsServiceHelper;
        }
        QFilter filter=new QFilter("person", "in", personList);
        DynamicObject[] resultObjects =
            askExamDetailsService.queryOriginalArray(selectProperties, new QFilter[] {filter});

        // Rows are grouped by runs of equal person. A run is stored when the person changes, and
        // the last run is stored on the final row. For persons [A, A, B], i=2 stores A with two
        // values and i=2 (the last row) stores B with one value. A person whose rows are not
        // adjacent has its runs merged.
        List<Long> askExamPerson=new ArrayList<>();
        for (int i = 0; i < resultObjects.length; i++) {
            // On the first row lastFlag is 0, so the row is compared with itself and no run is
            // stored yet.
            int lastFlag = i == 0 ? 0 : i - 1;
            Long lastPerson = resultObjects[lastFlag].getLong("person");
            Long person = resultObjects[i].getLong("person");
            Long askExamPersonId = resultObjects[i].getLong(askExamPersonField);
            if (!person.equals(lastPerson)) {
                putMerged(result, lastPerson, askExamPerson.toArray());
                askExamPerson=new ArrayList<>();;
            }
            askExamPerson.add(askExamPersonId);

            if (resultObjects.length == i + 1) {
                putMerged(result, person, askExamPerson.toArray());
            }
        }
        return result;
    }

    /**
     * Appends values to any array already stored under key instead of replacing it. For example,
     * an old [1, 2] plus [3] becomes [1, 2, 3].
     */
    private static void putMerged(Map<Long, Object[]> map, Long key, Object[] values) {
        Object[] old = map.get(key);
        if (old == null) {
            map.put(key, values);
            return;
        }
        Object[] merged = Arrays.copyOf(old, old.length + values.length);
        System.arraycopy(values, 0, merged, old.length, values.length);
        map.put(key, merged);
    }

    // 其他提/面谈人改变
    public void otherPersonChange(PropertyChangedArgs e,IDataModel model,String askExamPersonField){

        // Only the first change set entry is read; its old and new values are the previous and
        // current contents of the multi-select other-person field.
        DynamicObjectCollection oldOtherPersons=(DynamicObjectCollection)(e.getChangeSet()[0].getOldValue());
        DynamicObjectCollection newOtherPersons=(DynamicObjectCollection)(e.getChangeSet()[0].getNewValue());
        List<Object> oldOtherPersonIdList=getMulBaseDataIdList(oldOtherPersons);
        List<Object> newOtherPersonIdList=getMulBaseDataIdList(newOtherPersons);

        // Applies the same change to every row, since the other-person field is one value for the
        // whole form.
        DynamicObjectCollection entryObjects=model.getEntryEntity(ENTRYNUMBER);
        int size=entryObjects.size();
        List<Object> askPersonList=new ArrayList<>();
        for(int i=0;i<size;i++){
            DynamicObject entryObject=entryObjects.get(i);
            List<Object> hasSendList=getMulBaseDataIdList(entryObject
                    .getDynamicObjectCollection("hassendperson"));
            DynamicObjectCollection askPersons=entryObject.getDynamicObjectCollection(askExamPersonField);
            askPersonList.clear();
            for(DynamicObject askPerson:askPersons){
                Object askPersonId=askPerson.get("fbasedataid.id");
                // Ids that were in the old other list are dropped, as are ids already sent; null
                // ids are skipped. For example, old others [4] and a row with [1, 4] keep [1].
                if(askPersonId!=null && !oldOtherPersonIdList.contains(askPersonId)){
                    if(!hasSendList.contains(askPersonId)){
                        askPersonList.add(askPersonId);
                    }
                }
            }
            // New others are appended after the kept ids unless already sent. Continuing the
            // example, new others [6] give [1, 6].
            if(newOtherPersonIdList!=null&&newOtherPersonIdList.size()>0){
                for(Object leaderOrTutor:newOtherPersonIdList){
                    if(!hasSendList.contains(leaderOrTutor)){
                        askPersonList.add(leaderOrTutor);
                    }
                }
            }
            // The whole field of the row is overwritten with the rebuilt array.
            model.setValue(askExamPersonField,askPersonList.toArray(),i);
        }

    }


    // 上级/导师选项改变
    public void leaderOrTutorChange(IDataModel model,String propertyName,
        String leaderOrTutorField,String askExamPersonField){

        // propertyName names a checkbox; its value is unboxed to a primitive boolean.
        boolean isSelect=(boolean)model.getValue(propertyName);

        DynamicObjectCollection entryObjects=model.getEntryEntity(ENTRYNUMBER);
        int size=entryObjects.size();
        List<Object> askPersonList=new ArrayList<>();
        for(int i=0;i<size;i++){
            DynamicObject entryObject=entryObjects.get(i);
            List<Object> hasSendList=getMulBaseDataIdList(entryObject
                    .getDynamicObjectCollection("hassendperson"));

            // leaderOrTutorField picks which stored column, leaders or tutors, is added or removed
            // for each row.
            DynamicObjectCollection leaderOrTutors=entryObject.getDynamicObjectCollection(leaderOrTutorField);
            List<Object> leaderOrTutorList=getMulBaseDataIdList(leaderOrTutors);

            DynamicObjectCollection askPersons=entryObject.getDynamicObjectCollection(askExamPersonField);
            askPersonList.clear();
            for(DynamicObject askPerson:askPersons){
                Object askPersonId=askPerson.get("fbasedataid.id");
                if(askPersonId!=null){
                    askPersonList.add(askPersonId);
                }
            }

            // When checked, the row's leaders or tutors not yet sent are appended to the current
            // list. For example, current [1], leaders [2, 3] and sent [3] give [1, 2].
            if(isSelect){//选中
                if(leaderOrTutorList!=null && leaderOrTutorList.size()>0){
                    for(Object leaderOrTutor:leaderOrTutorList){
                        if(!hasSendList.contains(leaderOrTutor))
                            askPersonList.add(leaderOrTutor);
                    }
                }
            }else{  // 没选中
                // When unchecked, ids that are in the leader or tutor column are dropped, and so
                // are ids in the sent list. For example, current [1, 2], leaders [2, 3] and sent
                // [] give [1].
                List<Object> afterRemoveList=new ArrayList<>();
                for(Object askPerson:askPersonList){
                    if(!leaderOrTutorList.contains(askPerson) && !hasSendList.contains(askPerson))
                        afterRemoveList.add(askPerson);
                }
                askPersonList=afterRemoveList;
            }
            model.setValue(askExamPersonField,askPersonList.toArray(),i);
        }
    }


    //员工本人是否需要提面谈
    public void selfChange(IDataModel model,String askExamPersonField){
        // Same add or remove pattern as leaderOrTutorChange, but the only id involved is the row's
        // own person, driven by checkboxself.
        boolean isSelect=(boolean)model.getValue("checkboxself");
        DynamicObjectCollection entryObjects=model.getEntryEntity(ENTRYNUMBER);
        int size=entryObjects.size();
        List<Object> askPersonList=new ArrayList<>();
        for(int i=0;i<size;i++){
            DynamicObject entryObject=entryObjects.get(i);
            List<Object> hasSendList=getMulBaseDataIdList(entryObject
                    .getDynamicObjectCollection("hassendperson"));
            // The row's person id, compared with the ask person ids by equals.
            Object self=entryObject.getDynamicObject("person").get("id");
            DynamicObjectCollection askPersons=entryObject.getDynamicObjectCollection(askExamPersonField);
            askPersonList.clear();
            for(DynamicObject askPerson:askPersons){
                // Null ids are filtered out, as in the other handlers.
                Object askPersonId=askPerson.get("fbasedataid.id");
                if(askPersonId!=null){
                    askPersonList.add(askPersonId);
                }
            }
            // When checked, the person is appended unless already sent.
            if(isSelect){
                if(!hasSendList.contains(self))
                    askPersonList.add(self);
            }else{
                List<Object> afterRemoveList=new ArrayList<>();
                for(Object askPerson:askPersonList){
                    // When unchecked, the person and any sent ids are removed. For example, person
                    // 5, current [5, 8] and sent [] give [8].
                    if(!askPerson.equals(self) && !hasSendList.contains(askPerson))
                        afterRemoveList.add(askPerson);
                }
                askPersonList=afterRemoveList;
            }
            model.setValue(askExamPersonField,askPersonList.toArray(),i);
        }

    }

    // 获取多选基础资料字段中的基础资料id，
    private List<Object> getMulBaseDataIdList( DynamicObjectCollection leaderOrTutors){
        // Multi-select fields hold link objects, and the id of the referenced record sits at
        // fbasedataid.id. The returned list keeps collection order and skips null ids.
        List<Object> result = new ArrayList<>();
        for (DynamicObject leaderOrTutor : leaderOrTutors) {
            Object leaderOrTutorId = leaderOrTutor.get("fbasedataid.id");
            // 有可能存在空值情况
            if(leaderOrTutorId != null)
                result.add(leaderOrTutorId);
        }
        return result;
    }

    // 查询导师
    private Map<Long, Object[]> getTutors(List<Long> personList) {
        // Groups tutor records by person into person → tutor id array. Only records with a
        // non-zero tutor are read.
        Map<Long, Object[]> result = new HashMap<>();

        HRBaseServiceHelper tutorServiceHelper = new HRBaseServiceHelper("hers_emptutor");
        // 过滤掉没有导师的记录
        QFilter filter = new QFilter("person", "in", personList)
            .and("tutor", "!=", 0);
        // Sorting by person ascending makes all rows of one person adjacent, which the run
        // grouping below depends on.
        DynamicObject[] tutorObjects =
            tutorServiceHelper.query("tutor,person.id",
            new QFilter[] {filter}, "person asc");

        DynamicObjectCollection tutorCollection = new DynamicObjectCollection();
        for (int i = 0; i < tutorObjects.length; i++) {
            // On the first row lastFlag is 0, so the row is compared with itself and nothing is
            // stored yet.
            int lastFlag = i == 0 ? 0 : i - 1;
            Long lastPerson = tutorObjects[lastFlag].getLong("person.id");
            Long person = tutorObjects[i].getLong("person.id");
            DynamicObject tutorObject = tutorObjects[i].getDynamicObject("tutor");
            if (!person.equals(lastPerson)) {
                // A new person closes the previous run. For persons [5, 5, 9], row 2 stores 5 with
                // two tutors and starts a new collection for 9.
                result.put(lastPerson, objectCollectionToArray(tutorCollection));
                tutorCollection = new DynamicObjectCollection();;
            }
            tutorCollection.add(tutorObject);

            if (tutorObjects.length == i + 1) {
                // The final row stores the open run, so the last person is not lost. In the
                // example, 9 is stored with one tutor.
                result.put(person, objectCollectionToArray(tutorCollection));
            }
        }
        return result;
    }

    /**
     * Takes the id of each object in the collection, in collection order.
     */
    private Object[] objectCollectionToArray(DynamicObjectCollection collection) {
        int size = collection.size();
        Object[] result = new Object[size];
        for (int i = 0; i < size; i++) {
            result[i] = collection.get(i).get("id");
        }
        return result;
    }

    /**
     * @description 添加需要提考核面谈的人员
     */
    public void addAskOrExamPerson(ClosedCallBackEvent e,String row,IFormView view,String askOrExamPersonFiled) {
        // 取出返回值
        Map<String, Object> returnData = (Map<String, Object>) e.getReturnData();
        // Applies the result of the single-row dialog to the row given as text, which is parsed
        // with Integer.parseInt.
        IDataModel model = view.getModel();
        model.getDataEntity(true);

        // A null result, such as a dialog closed without returning data, leaves the row unchanged.
        if(returnData==null){ return ;}

        // An empty map clears the field; otherwise the list under askexamperson replaces the
        // field's whole content.
        if (returnData.size() < 1) {
            model.setValue(askOrExamPersonFiled, null,Integer.parseInt(row));
        } else {
            List<Long> askPersons = (List<Long>) returnData.get("askexamperson");
            model.setValue(askOrExamPersonFiled, askPersons.toArray(),Integer.parseInt(row));
        }

        // Same push, redraw and row-state reset as afterBindData, so the grid shows the new value.
        view.sendFormAction(view);
        view.updateView("entryentity");
        ((EntryGrid)view.getControl("entryentity")).clearEntryState();
    }

    /**
     * @description 在F7列表选了人员之后
     */
    public void f7ClosedCallBack(ClosedCallBackEvent e,IFormView view,boolean isAsk) {
        // 取出返回值
        List<Map<String, Object>> returnData = (List<Map<String, Object>>) e.getReturnData();

        // 当返回值为null或者空的时候直接返回
        if (returnData == null || returnData.size() < 1) {
            return ;
        }

        // Appends one row per picked record whose employee is not already in the grid, then fills
        // it the same way afterBindData does, except that the ask or exam people come from
        // getAskExamPersonObjects.
        IDataModel model = view.getModel();
        DynamicObjectCollection entryObjects = model.getEntryEntity(ENTRYNUMBER);
        List<Long> employeeIds = new ArrayList<>();
        // Employee ids already in the grid, used to skip picks that would duplicate a row.
        for (DynamicObject entryObject : entryObjects) {
            employeeIds.add(entryObject.getLong("bemployee.id"));
        }

        model.getDataEntity(true);
        int existSize = employeeIds.size();
        int size = returnData.size();
        int sameSize = 0;
        List<Long> returnPersonList = new ArrayList<>(size);
        // Person ids of all picked records, including duplicates, so the batch lookups for tutors,
        // superiors and sent people run once each.
        for (Map<String, Object> returnRow : returnData) {
            returnPersonList.add((Long) returnRow.get("person"));
        }
        // 导师
        Map<Long, Object[]> tutorMap = this.getTutors(returnPersonList);
        // 查询所有上级
        Map<Long, Map<Long,List<Long>>> superiorMap = (Map<Long, Map<Long,List<Long>>>) HRMServiceHelper.invokeBizService("hrmp", "hbss",
            "IHBSSService", "getSuperiors", new Object[]{returnPersonList});

        String askOrExamPerson = isAsk ?  "askperson" : "examperson";
        // The form-level other-person value, read once and added to every new row.
        DynamicObjectCollection otherPersonObjects=(DynamicObjectCollection)
            model.getValue("otherperson");

        // 查询已经被发送的人员
        Map<Long,Object[]> hasSendPersonMap = this.getSendPersons(returnPersonList,isAsk);

        List<Long> leaderList = new ArrayList<>();
        // New rows go right after the existing ones without gaps. With 3 existing rows and 4 picks
        // where the second is a duplicate: i = 0 goes to index 3, i = 1 is skipped and sameSize
        // becomes 1, i = 2 goes to 3 + 2 - 1 = 4, and i = 3 goes to 5.
        for (int i = 0; i < size; i++) {
            Map<String, Object> returnDataMap = returnData.get(i);
            Long employee = (Long) returnDataMap.get("employee");
            if (employeeIds.contains(employee)) {
                sameSize++;
                continue;
            }
            model.insertEntryRow(ENTRYNUMBER, i + existSize - sameSize);
            model.setValue("bemployee", employee, i + existSize - sameSize);
            model.setValue("empposorgrel", returnDataMap.get("empposorgrelid"),
                i + existSize - sameSize);
            model.setValue("person", returnDataMap.get("person"), i + existSize - sameSize);
            // 已发送
            Object[] hasSendArray = hasSendPersonMap.get(returnDataMap.get("person"));
            if (hasSendArray == null)
                hasSendArray = new Object[0];
            model.setValue("hassendperson", hasSendArray, i + existSize - sameSize);

            // 上级
            leaderList.clear();
            // Flattens the person's superior lists as in afterBindData; a missing entry gives an
            // empty leaders array.
            if(superiorMap.get(returnDataMap.get("person"))!=null) {
                for (Map.Entry<Long, List<Long>> superiorEntry : superiorMap
                    .get(returnDataMap.get("person")).entrySet()) {
                    List<Long> superior = superiorEntry.getValue();
                    if (superior != null) {
                        leaderList.addAll(superiorEntry.getValue());
                    }
                }
            }
            Object[] leaders=leaderList.toArray();
            model.setValue("leaders", leaders, i + existSize - sameSize);
            // 导师
            Object[] tutors=tutorMap.get(returnDataMap.get("person"));
            // tutors may be null for a person without tutors; getAskExamPersonObjects tolerates
            // that.
            model.setValue("tutors",tutors, i + existSize - sameSize);
           // 提/面谈
            Object[] askExamPersonObjects=getAskExamPersonObjects(model,returnDataMap.get("person")
                ,leaders,tutors, otherPersonObjects,Arrays.asList(hasSendArray));
              model.setValue(askOrExamPerson,askExamPersonObjects , i + existSize - sameSize);

        }
        view.sendFormAction(view);
        view.updateView("entryentity");

        ((EntryGrid)view.getControl("entryentity")).clearEntryState();
        // The label shows the grid's total row count after the inserts, not the number of picks.
        setPersonNumber(model.getEntryEntity(ENTRYNUMBER).size()+"", view);
    }

    /**
     * @description 设置需要提考核面谈的人员
     */
    private Object[] getAskExamPersonObjects(IDataModel model,Object personId,Object[] leaders,
                                             Object[] tutors,DynamicObjectCollection otherPersonObjects,List<Object> hasSendArray) {
        // Builds the list in a fixed order: self, leaders, tutors, then other people. Each group
        // is included only when its checkbox is ticked, and the other people whenever the field
        // has entries. Any id in the sent list is left out.
        List<Object> resultList = new ArrayList<>();
        // 自己
        if (((boolean) model.getValue("checkboxself"))&& !hasSendArray.contains(personId)) {
            resultList.add(personId);
        }
        // 上级
        if ((boolean) model.getValue("checkboxleader")) {
            for (Object leader : leaders) {
                if(!hasSendArray.contains(leader))
                 resultList.add(leader);
            }
        }
        // 导师（没有导师的人员为null）
        if ((boolean) model.getValue("checkboxtutor") && tutors != null) {
            for(Object tutor:tutors) {
                if (!hasSendArray.contains(tutor))
                    resultList.add(tutor);
            }
        }
        // 其他
        boolean hasOther=otherPersonObjects!=null && otherPersonObjects.size()>0;
        // The other-person ids are read from fbasedataid.id, the same link layout as
        // getMulBaseDataIdList.
        if (hasOther) {
            for(DynamicObject other:otherPersonObjects) {
                Object otherId=other.get("fbasedataid.id");
                if (!hasSendArray.contains(otherId))
                    resultList.add(otherId);
            }
        }
        return resultList.toArray();
    }

    /**
     * @description 打开人员的F7列表
     */
    public void openRegPersonF7(IFormView view,AbstractFormPlugin plugin) {
        // Opens the multi-select picker with a list filter on employment relation status. Its
        // close callback carries PERSON_F7, so the plugin receives the picks in its close handler.
        ListShowParameter showParameter = getCommonPersonF7("hers_ermanfilef7list",
            "hers_erfiletreelistf7");
        showParameter.setCloseCallBack(new CloseCallBack(plugin, PERSON_F7));

        showParameter.setCaption(
            ResManager.loadKDString("\u8bd5\u7528\u671f\u4eba\u5458", "RegAskAndExamCommon_0", "hr-hers-formplugin", new Object[0]));
        // 过滤人员的雇佣关系的状态在试用期中
        QFilter filter = new QFilter("hers_empentrel.laborrelstatus", "=", LABORREL_STATUS);
        // The filter is added to the list's existing filters, not in place of them.
        showParameter.getListFilterParameter().getQFilters().add(filter);

        view.showForm(showParameter);
    }

    /**
     * @description 构造人员多选F7列表的显示参数
     */
    public ListShowParameter getCommonPersonF7(String billFormId, String formId) {
        // A modal lookup list at 880 by 600 pixels with multi-select and no title bar; billFormId
        // and formId are set as given.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(billFormId);
        showParameter.setFormId(formId);
        showParameter.setLookUp(true);
        showParameter.setMultiSelect(true);
        showParameter.setShowApproved(true);
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("880px");
        cssValue.setHeight("600px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        showParameter.setOpenStyle(style);
        showParameter.setShowTitle(false);
        return showParameter;
    }

    /**
     * @description 属性改变时判断是否是模糊查询 true: 是， false：否
     */
    public boolean isFuzzyQuery() {
        // Reads the method name of the current operation. Only the three listed names count as
        // fuzzy input; anything else, including a null name, gives false.
        String opMethod = OperationContext.get().getOpMethod();
        // 模糊查询时opMethod为 1.setItemByNumber 2.setItemByIdFromClient 3.getLookUpList
        if ("getLookUpList".equals(opMethod) || "setItemByNumber".equals(opMethod)
            || "setItemByIdFromClient".equals(opMethod)) {
            return true;
        }
        return false;
    }

    /**
     * @description 获取前页面传的值 不需要缓存对象
     * @param: view
     */
    public List<Long> getIdList(IFormView view) {
        // Starts as an empty list, so a parse failure logs and returns empty rather than null.
        List<Long> idList = new ArrayList<>();

        FormShowParameter formShowParameter = view.getFormShowParameter();
        String idJson = (String) formShowParameter.getCustomParam("id");
        try {
            // The custom parameter id must hold a JSON array string.
            idList = HRJSONUtils.cast(idJson, List.class);
        } catch (IOException e1) {
            logger.error(e1);
        }
        return idList;
    }

    /**
     * @description 以模态方式打开发送页面
     * @param: formId
     */
    public void showOnMessagePage(String formId,
                                  Map<String, Object> customPara, IFormView view, AbstractFormPlugin plugin) {
        // Opens formId modally with the given custom parameters; its close is reported under
        // SENDCLOSE.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParams(customPara);
        formShowParameter.setCloseCallBack(new CloseCallBack(plugin, SENDCLOSE));

        view.showForm(formShowParameter);
    }

    /**
     * @description 发送后更新父界面
     */
    public void updateViewAfterSend(IFormView view) {
        // The parent is refreshed and its actions pushed before this view closes, so the parent
        // shows the result of the send.
        view.getParentView().updateView();
        view.sendFormAction(view.getParentView());
        view.close();
    }

    /**
     * @description 设置试用期员工的入职及转正信息
     * @param: view
     */
    public void setRegularInfo(IFormView view) {
        // Fills four labels from the probation employment relation of the employee passed as a
        // custom parameter; each label is set only when its value is present.
        Object employeeId = view.getFormShowParameter().getCustomParam("employee");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_empentrel");
        QFilter filter = new QFilter("employee", "=", employeeId).and("isprobation", "=", Boolean.TRUE);
        QFilter[] filters = new QFilter[] {filter};

        // queryOne returns a single record, even if more than one record matches the employee and
        // probation filter.
        DynamicObject empentrelObj =
            serviceHelper.queryOne("startdate,preregulardate,probation,probationunit", filters);
        Date entryDate = empentrelObj.getDate("startdate");
        Date estimateRegularDate = empentrelObj.getDate("preregulardate");
        Integer probation = empentrelObj.getInt("probation");
        String probationUnit = empentrelObj.getString("probationunit");
        if (entryDate != null) {
            Label lblEntryDate = view.getControl(LBL_ENTRYDATE);
            // Only the text of the date's string form up to the first space is shown.
            lblEntryDate.setText(entryDate.toString().split(REGEX_BLANKSPACE)[0]);
        }
        if (probation != null) {
            Label lblProbation = view.getControl(LBL_PROBATION);
            lblProbation.setText(probation.toString());
        }
        if (!HRStringUtils.isEmpty(probationUnit)) {
            Label lblProbationUnit = view.getControl(LBL_PROBATIONUNIT);
            String unit = "";
            // Codes 1, 2 and 3 map to localized unit texts; any other code sets empty text.
            switch (probationUnit) {
            case "1":
                unit = ResManager.loadKDString("\u4e2a\u6708", "RegAskAndExamCommon_1", "hr-hers-formplugin",
                    new Object[0]);
                break;
            case "2":
                unit = ResManager.loadKDString("\u5468", "RegAskAndExamCommon_2", "hr-hers-formplugin",
                    new Object[0]);
                break;
            case "3":
                unit = ResManager.loadKDString("\u5929", "RegAskAndExamCommon_3", "hr-hers-formplugin",
                    new Object[0]);
                break;
            default:
                break; // 默认没有
            }
            lblProbationUnit.setText(unit);
        }
        if (estimateRegularDate != null) {
            Label lblEstimateregdate = view.getControl(LBL_ESTIMATEREGDATE);
            lblEstimateregdate.setText(estimateRegularDate.toString().split(REGEX_BLANKSPACE)[0]);
        }
    }

    /**
     * @description 显示个人信息界面
     */
    public void showPersonInfoPage(IFormView view) {
        // Embeds the person information form in the flex container on this page, passing the
        // person custom parameter as its id.
        Object personId = view.getFormShowParameter().getCustomParam("person");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(FLEX_PERSONINFO);
        formShowParameter.setFormId(HERS_PERSONINFO_COMMON);
        formShowParameter.setCustomParam("id", personId);

        view.showForm(formShowParameter);
    }

    /**
     * Keeps the agree and disagree checkboxes opposite: changing one sets the other to its
     * negation. Other keys are ignored.
     */
    public void propertyChanged(String changeKey, IFormView view) {
        switch (changeKey) {
        case FIELD_CHECKBOXAGREE: {
            Boolean value =
                (Boolean) view.getModel().getValue(FIELD_CHECKBOXAGREE);
            view.getModel().setValue(FIELD_CHECKBOXDISAGREE, !value);
            break;
        }
        case FIELD_CHECKBOXDISAGREE: {
            Boolean disValue = (Boolean) view.getModel()
                .getValue(FIELD_CHECKBOXDISAGREE);
            view.getModel().setValue(FIELD_CHECKBOXAGREE, !disValue);
            break;
        }
        default:
            break;
        }
    }

    /**
     * @description 显示弹出单个的提面谈page
     */
    public void showSingleAskExamForm(String formId,int row,
                                      IFormView view, IFormPlugin plugin,String askExamFiled) {
        // Opens the per-row dialog with the row's employee, person and current ask or exam people
        // as custom parameters.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        // The close callback id is the field name followed by the row number, for example
        // askperson3, so the row can be recovered when the dialog closes.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // 赋值
        showParameter.setCloseCallBack(new CloseCallBack(plugin, askExamFiled+row));

        // 通过分录行取值赋值给showParameter
        DynamicObject bemployeeObject =
            (DynamicObject) view.getModel().getValue("bemployee", row);
        DynamicObject personObject = (DynamicObject) view.getModel().getValue("person", row);
        // Both the employee and person of the row must be set, because their ids are read
        // directly.
        showParameter.setCustomParam("employee", bemployeeObject.getLong("id"));
        showParameter.setCustomParam("person", personObject.getLong("id"));
        // 取提/面谈的人员
        DynamicObjectCollection askPersons=(DynamicObjectCollection)view.getModel().getValue(askExamFiled,row);
        // Current ask or exam person ids of the row, with null links skipped.
        List<Object> askPersonList = getMulBaseDataIdList(askPersons);
        HRBaseServiceHelper personService = new HRBaseServiceHelper("bos_user");
        QFilter filter = new QFilter("id", "in", askPersonList);
        // Looks up the user records for those ids to show names and pictures.
        DynamicObject[] userObjecsts = personService.query( "id,name,picturefield", new QFilter[]{filter});

        // One map per user found, with name, picture and id, for the dialog to display.
        List<Map<String, Object>> returnData = new ArrayList<>(userObjecsts.length);
        for (DynamicObject userObjecst : userObjecsts) {
            Map<String, Object> personMap= new HashMap<>();
            personMap.put("personName", userObjecst.getString("name"));
            personMap.put("headsculpture", userObjecst.getString("picturefield"));
            personMap.put("person", userObjecst.get("id"));
            returnData.add(personMap);
        }
        // Both the raw id list and the display maps are passed, under separate keys.
        showParameter.setCustomParam("cache_nowperson", askPersonList);
        showParameter.setCustomParam("cache_nowInfos", returnData);

        view.showForm(showParameter);
    }

}

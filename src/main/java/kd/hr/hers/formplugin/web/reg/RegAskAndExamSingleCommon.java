/*
 * Builds the dynamic controls for a page that chooses who will be asked or examined about one
 * employee, and turns the user's choices into a list of people with roles. loadCustomControlMetas
 * assembles three containers: people already sent to, the employee with superiors and tutors (each
 * with a checkbox), and an add area of extra people. The methods share state only through the page
 * cache for the page id, where lists and maps are stored as JSON strings. The order of calls
 * matters: loadCustomControlMetas writes the sent, leader and tutor lists that afterBindData,
 * registDynamicProps, clickReturn and customEvent later read.
 */
package kd.hr.hers.formplugin.web.reg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Image;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.customControl.CustomImageAp;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.reg.RegAskServiceHelper;
import kd.hr.hers.business.reg.RegExamServiceHelper;

public class RegAskAndExamSingleCommon {

    private static final Log logger = LogFactory.getLog(RegAskAndExamSingleCommon.class);
    /**
     * Icon path for the fixed plus tile that starts the add area.
     */
    private static final String IMAGE_KEY = "/icons/pc/other/add_32_32.png";

    /**
     * Supplies the person F7 list parameter that clickAdd opens.
     */
    private RegAskAndExamCommon regAskAndExamCommon = new RegAskAndExamCommon();


    /** 复选框区分字符 **/
    public static final String PREFIX_CBOX = "cbox";

    /** 重复发送标签区分标记 **/
    public static final String PREFIX_REPEATASKLBL = "repeatasklbl";

    /** 现有人员顶层panel **/
    public static final String FLEX_ADD = "addflex";

    /**
     * Key string for a return button; nothing in this class reads it.
     */
    public static final String BTN_RETURN = "return";

    /** 头像字符 **/
    public static final String IMAGE_HEAD = "headimage";

    /**
     * Cached ids of extra people in the add area; clickReturn gives each of them role C.
     */
    public static final String CACHE_KEY_NOWPERSON = "cache_nowperson";

    /**
     * Cached maps (person, personName, headsculpture) behind the tiles of the add area, kept in
     * step with the person id list.
     */
    public static final String CACHE_KEY_NOWALLINFOS = "cache_nowInfos";

    /**
     * Cached superior ids of the employee, written by getAskPersonFlex.
     */
    public static final String CACHE_KEY_LEADER = "cache_leader";

    /**
     * Cached probation tutor ids, written by getAskPersonFlex.
     */
    public static final String CACHE_KEY_TUTOR = "cache_tutor";

    /**
     * Cached ids of people already sent to; an id appears once per newest detail row, so it can
     * repeat.
     */
    public static final String CACHE_KEY_HASSEND = "cache_hassend";

    /**
     * Subset of the sent ids whose row status is "1020".
     */
    public static final String CACHE_KEY_HASSENDNOTDO = "cache_hassendnotdo";

    /**
     * Same subset as a map from person id to name.
     */
    public static final String CACHE_KEY_HASSENDNOTDOMAP = "cache_hassendnotdomap";


    /**
     * In batch mode the current add-area lists are read and written back unchanged; otherwise both
     * are reset to empty lists, so a single page starts with no extra people.
     */
    public void afterBindData(IFormView view,boolean isBatch){
        String pageId = view.getPageId();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        List<Map<String,Object>> nowReturnData = new ArrayList<>();
        List<Long> nowPersonList = new ArrayList<>();

        if(isBatch){
            nowPersonList = this.getListTypeCache(CACHE_KEY_NOWPERSON,pageId);
            nowReturnData = this.getNowAllInfoCache(pageId);
        }

        this.putPageCache(pageId,CACHE_KEY_NOWALLINFOS,nowReturnData);
        this.putPageCache(pageId,CACHE_KEY_NOWPERSON,nowPersonList);

        // Hides the repeat label of the employee and of every sent person; setVisible takes
        // control keys, so a key with no matching label has no visible effect.
        Long person = (Long)formShowParameter.getCustomParam("person");
        view.setVisible(Boolean.FALSE,PREFIX_REPEATASKLBL + person);

        List<Long> hasSends = this.getListTypeCache(CACHE_KEY_HASSEND,pageId);

        for(Long hasSend : hasSends){
            view.setVisible(Boolean.FALSE,PREFIX_REPEATASKLBL + hasSend);
        }
    }

    /**
     * Registers server-side controls for the dynamic keys: the exact key headimage (the plus tile
     * image) gets an Image that sends clicks to the plugin, and any key containing cbox gets a
     * FieldEdit so its checkbox value reaches the model. Other keys are left for the platform.
     */
    public void onGetControl(final OnGetControlArgs e, final IFormView view, final IFormPlugin plugin) {
        final String key = e.getKey();
        if (HRStringUtils.equals(key, "headimage")) {
            final Image image = new Image();
            image.setKey(e.getKey());
            image.setView(view);
            image.addClickListener(plugin);
            e.setControl(image);
        } else if (key.contains("cbox")) {
            final FieldEdit fieldEdit = new FieldEdit();
            fieldEdit.setKey(key);
            fieldEdit.setView(view);
            e.setControl(fieldEdit);
        }
    }

    /**
     *  单个问询考评 动态加载控件
     * @param e 加载自定义控件元数据参数
     */
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e,boolean isAsk,boolean isBatch){

        // Each container is filled by adding a map that pairs a container id with the items list
        // of a built panel. Reads employee and person from the custom parameters; the sent panel
        // must be built first, because it writes the sent list that getSingleAskPanel reads when
        // it adds repeat labels.
        FormShowParameter formShowParameter = (FormShowParameter) e.getSource();

        String pageId = formShowParameter.getPageId();

        Long bemployee = (Long)formShowParameter.getCustomParam("employee");

        Long person = (Long)formShowParameter.getCustomParam("person");

        QFilter filter = new QFilter("bemployee", "=", bemployee);

        //获取该员工被问询考评过人员
        boolean isExists;

        if(isAsk){
            isExists = RegAskServiceHelper.resultServiceHelper.isExists(filter);
        }else{
            isExists = RegExamServiceHelper.resultServiceHelper.isExists(filter);
        }

        FlexPanelAp panelAp;

        String flexName;

        // When no result exists for the employee, a hidden empty panel is sent and all three sent
        // caches are set to empty, so later readers get an empty list rather than a stale or
        // missing value.
        if(isExists){
            flexName = "sendflex";
            panelAp = getHasSendFlex(bemployee,pageId,isAsk);
        }else{
            flexName = "allsendflex";
            panelAp = new HRFlexPanelAp.Builder(flexName).setHidden(true).build();

            List<Long> hasSendPerson = new ArrayList<>();
            Map<Long,String> hasSendPersonMap = new HashMap<>();

            this.putPageCache(pageId,CACHE_KEY_HASSEND,hasSendPerson);
            this.putPageCache(pageId,CACHE_KEY_HASSENDNOTDO,hasSendPerson);
            this.putPageCache(pageId,CACHE_KEY_HASSENDNOTDOMAP,hasSendPersonMap);
        }

        Map<String, Object> paramsMap = new HashMap<>();

        paramsMap.put("id", flexName);
        paramsMap.put("items", panelAp.createControl().get("items"));

        e.getItems().add(paramsMap);

        //获取该员工及其上级的id的被问询考评人员相关信息
        FlexPanelAp askPersonPanel = getAskPersonFlex(bemployee,person,pageId);

        Map<String, Object> askPersonMap = new HashMap<>();

        askPersonMap.put("id", "askpersonflex");
        askPersonMap.put("items", askPersonPanel.createControl().get("items"));

        e.getItems().add(askPersonMap);

        List<Map<String,Object>> afterAllInfos = new ArrayList<>();

        // Batch mode takes its candidate people from the custom parameter, not from the cache, so
        // that parameter must be present. The employee, leaders and tutors are dropped because
        // they already have checkbox tiles; e.g. candidates 7, 8, 9 with leader 8 leave 7 and 9 in
        // both caches.
        if(isBatch){
            List<Long> afterNowPersonList = new ArrayList<>();

            List<Map<String, Object>> allInfos
                    = (List<Map<String, Object>>)formShowParameter.getCustomParam(CACHE_KEY_NOWALLINFOS);

            List<Long> leaders = this.getListTypeCache(CACHE_KEY_LEADER,pageId);
            List<Long> tutors = this.getListTypeCache(CACHE_KEY_TUTOR,pageId);

            for (Map<String, Object> item : allInfos) {
                // Goes through a string so the id parses whether the JSON value is an Integer, a
                // Long or a String.
                Long itemPerson = Long.valueOf(item.get("person") + "");
                if(itemPerson.equals(person)){
                    continue;
                }
                if(leaders.contains(itemPerson)){
                    continue;
                }
                if(tutors.contains(itemPerson)){
                    continue;
                }
                afterNowPersonList.add(itemPerson);
                afterAllInfos.add(item);
            }

            this.putPageCache(pageId,CACHE_KEY_NOWPERSON,afterNowPersonList);
            this.putPageCache(pageId,CACHE_KEY_NOWALLINFOS,afterAllInfos);
        }

        // Outside batch mode the list is empty, so only the plus tile is shown; repeat labels here
        // are always allowed.
        FlexPanelAp addPanel = getAddFlex(afterAllInfos,pageId,true);

        Map<String, Object> addParamsMap = new HashMap<>();

        addParamsMap.put("id", FLEX_ADD);
        addParamsMap.put("items", addPanel.createControl().get("items"));

        e.getItems().add(addParamsMap);
    }

    /**
     *  单个问询考评添加点击事件
     * @param view 视图
     * @param plugin 插件
     */
    public void clickAdd(IFormView view,IFormPlugin plugin){
        // Opens a person F7 list; the close callback carries the action id hers_ermanfilef7list,
        // so the plugin's close handler receives the chosen people.
        ListShowParameter showParameter = regAskAndExamCommon.getCommonPersonF7("bos_user", "bos_usertreelistf7");
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "hers_ermanfilef7list"));
        view.showForm(showParameter);
    }


    /**
     *  单个问询考评点击确认点击事件
     * @param view 视图
     */
    public Map<String,Object> clickReturn(IFormView view, String pageId){

        // Gathers the selection in a fixed order: the employee (role D), checked leaders (A),
        // checked tutors (B) and then every add-area person (C) with no checkbox test. A tutor who
        // is also a checked leader is skipped, so for person 5 in both lists the result is [5]
        // with role A. The Boolean casts need the checkbox properties from registDynamicProps,
        // since a null value fails on unboxing.
        Map<String,Object> result = new HashMap<>();

        List<Long> askPersons = new ArrayList<>(10);

        Map<Long,String> roleMap = new HashMap<>(16);

        Long self = (Long)view.getFormShowParameter().getCustomParam("person");

        if((Boolean)view.getModel().getValue(PREFIX_CBOX + self)){
            askPersons.add(self);
            roleMap.put(self,"D");
        }

        List<Long> leaders = this.getListTypeCache(CACHE_KEY_LEADER,pageId);

        for(Long leader : leaders){
            if((Boolean)view.getModel().getValue(PREFIX_CBOX + leader)){
                askPersons.add(leader);
                roleMap.put(leader,"A");
            }
        }

        List<Long> tutorList = this.getListTypeCache(CACHE_KEY_TUTOR,pageId);

        for(Long tutor : tutorList){
            if((Boolean)view.getModel().getValue(PREFIX_CBOX + tutor) && !askPersons.contains(tutor)){
                askPersons.add(tutor);
                roleMap.put(tutor,"B");
            }
        }

        List<Long> nowPersonList = this.getListTypeCache(CACHE_KEY_NOWPERSON, pageId);

        // Add-area people are not checked against the earlier ids, so a repeated id is listed
        // twice and its role is overwritten with C.
        for(Long nowPerson : nowPersonList){
            askPersons.add(nowPerson);
            roleMap.put(nowPerson,"C");
        }

        result.put("askperson",askPersons);
        result.put("rolemap",roleMap);

        return result;
    }

    /**
     *  自定义控件事件
     * @param view 视图
     * @param key key
     */
    public void customEvent(IFormView view,String key,boolean isSameTemplate){
        // The key has the form headimage plus a person id; "headimage123".split("headimage") gives
        // ["", "123"], so the second element is the id to remove.
        String pageId = view.getPageId();

        String[] sources = key.split("headimage");
        Long person = Long.valueOf(sources[1]);

        List<Map<String, Object>> nowReturnData = this.getNowAllInfoCache(pageId);
        List<Long> nowPersonList = this.getListTypeCache(CACHE_KEY_NOWPERSON, pageId);
        // person is a Long, so this removes by value, not by index.
        nowPersonList.remove(person);

        // Only the first matching map is removed, and the loop stops right after it, which avoids
        // a ConcurrentModificationException from changing the list while iterating.
        for (Map<String, Object> item : nowReturnData) {
            Long itemPerson = Long.valueOf(item.get("person") + "");
            if(person.equals(itemPerson)){
                nowReturnData.remove(item);
                break;
            }
        }

        this.putPageCache(pageId,CACHE_KEY_NOWALLINFOS,nowReturnData);
        this.putPageCache(pageId,CACHE_KEY_NOWPERSON,nowPersonList);

        // Rebuilds the whole add area from the trimmed list and pushes it to the client under the
        // same container key.
        FlexPanelAp panelAp = getAddFlex(nowReturnData,pageId,isSameTemplate);
        view.updateControlMetadata(FLEX_ADD,panelAp.createControl());
    }

    /**
     *   构建复选框动态属性
     * @param newMainType 主实体类型
     * @param view 视图
     */
    public void registDynamicProps(MainEntityType newMainType, IFormView view){

        // Registers one boolean model property per checkbox key built in getSingleAskPanel (cbox
        // plus id), for the employee, each leader and each tutor. Leaders and tutors come from the
        // cache, so this must run after getAskPersonFlex has written them, or the model will lack
        // those checkbox values.
        Long self = (Long)view.getFormShowParameter().getCustomParam("person");

        BooleanProp selfProp = this.getBooleanProp(PREFIX_CBOX + self);
        newMainType.registerSimpleProperty(selfProp);

        String pageId = view.getPageId();

        List<Long> leaders = this.getListTypeCache(CACHE_KEY_LEADER,pageId);

        for(Long leader : leaders){
            BooleanProp booleanProp = this.getBooleanProp(PREFIX_CBOX + leader);
            newMainType.registerSimpleProperty(booleanProp);
        }

        List<Long> tutors = this.getListTypeCache(CACHE_KEY_TUTOR,pageId);

        for(Long tutor : tutors){
            BooleanProp booleanProp = this.getBooleanProp(PREFIX_CBOX + tutor);
            newMainType.registerSimpleProperty(booleanProp);
        }

    }

    /**
     * Builds a display-only boolean property; setDbIgnore keeps it out of storage, and the key is
     * also used as the display name.
     */
    private BooleanProp getBooleanProp(String apKey){
        BooleanProp booleanProp = new BooleanProp();
        booleanProp.setName(apKey);
        booleanProp.setDisplayName(new LocaleString(apKey));
        booleanProp.setDbIgnore(true);
        return booleanProp;
    }


    /**
     *  获取已发送过的panle
     * @param bemployee 员工
     * @return FlexPanel
     */
    private FlexPanelAp getHasSendFlex(Long bemployee,String pageId ,boolean isAsk){
        // Reads only the newest detail rows of the employee; the person field is askperson for
        // asking and examperson for examining. Each usable row adds a column tile with picture and
        // name and records the person in the sent lists, which are cached at the end even when
        // empty.
        QFilter filter = new QFilter("bemployee","=",bemployee).and("isnewest","=",true);

        DynamicObject[] objects;

        String askExamPersonField = "";

        if(isAsk){
            objects = RegAskServiceHelper.detailsServiceHelper.query("askperson,status",
                            new QFilter[] {filter});
            askExamPersonField = "askperson";
        }else{
            objects = RegExamServiceHelper.detailsServiceHelper.query("examperson,status",
                    new QFilter[] {filter});
            askExamPersonField = "examperson";

        }

        //构造一个panel
        FlexPanelAp panelAp = new HRFlexPanelAp.Builder("sendflex").setWrap(true).setDirection("row")
                .setJustifyContent("default").setAlignContent("default")
                .setAlignItems("default").setShrink(0).setGrow(0).build();

        List<Long> hasSendPerson = new ArrayList<>();
        List<Long> hasSendNotDoPerson = new ArrayList<>();
        Map<Long,String> hasSendNotDoPersonMap = new HashMap<>();

        for(int i = 0;i < objects.length;i++){
            DynamicObject personObject = objects[i].getDynamicObject(askExamPersonField);

            //问询人考评人取不到时记录日志并跳过
            if(personObject == null){
                logger.info(objects[i].getLong("id") + "该条问询考评问询人考评人不存在系统人员");
                continue;
            }

            Long personId = personObject.getLong("id");
            String personName = personObject.getString("name");
            hasSendPerson.add(personId);

            if(HRStringUtils.equals("1020" , objects[i].getString("status"))){
                hasSendNotDoPerson.add(personId);
                hasSendNotDoPersonMap.put(personId,personName);
            }

            // Tile keys use the row index, so they stay unique when one person has several rows,
            // and skipped rows leave gaps in the numbering.
            FlexPanelAp singlePanel = new HRFlexPanelAp.Builder("hassendflex" + i).setWrap(false)
                    .setDirection("column").setJustifyContent("flex-start")
                    .setAlignItems("center").setShrink(0).setGrow(0)
                    .setWidth("50px").setHeight("60px").setMarginRight("5px").build();

            ImageAp imageAp = newHeadImage("hassendimg" + i, personObject.getString("picturefield"), false);

            LabelAp name = newLable("lblhassend" + i,personName, "50px", "4px");

            singlePanel.getItems().add(imageAp);
            singlePanel.getItems().add(name);

            panelAp.getItems().add(singlePanel);

        }

        this.putPageCache(pageId,CACHE_KEY_HASSEND,hasSendPerson);
        this.putPageCache(pageId,CACHE_KEY_HASSENDNOTDO,hasSendNotDoPerson);
        this.putPageCache(pageId,CACHE_KEY_HASSENDNOTDOMAP,hasSendNotDoPersonMap);

        return panelAp;
    }


    /**
     *  获取员工本人、上级领导、试用期导师的panel
     * @param bemployee 员工
     * @return flexPanel
     */
    private FlexPanelAp getAskPersonFlex(Long bemployee,Long person,String pageId){

        // Builds one checkbox tile for the employee, one per superior and one per tutor, and
        // caches the superior and tutor ids. The employee record must exist, because its name and
        // picture are read without a null check.
        FlexPanelAp panelAp = new HRFlexPanelAp.Builder("askpersonflex").setWrap(true)
                .setDirection("row").setJustifyContent("default")
                .setAlignContent("default").setAlignItems("default")
                .setShrink(1).setGrow(1).build();

        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hbss_person");

        //获取被问询人头像，姓名
        DynamicObject personObject = personHelper.queryOne("name,headsculpture",person);

        String selfImage = personObject.getString("headsculpture");

        String personName = personObject.getString("name");

        FlexPanelAp selfFlex = getSingleAskPanel(person + "",selfImage,personName,ResManager.loadKDString("员工本人","RegAskAndExamSingleCommon_0",
                "hr-hers-formplugin"),pageId);

        panelAp.getItems().add(selfFlex);

        //根据person获取员工的行政汇报上级
        Map<Long,List<Long>> superiorIds = (Map<Long,List<Long>>)HRMServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSService",
                "getSuperiorByAdministrativeReport", new Object[] {person, null ,null});

        List<Long> supIdList = new ArrayList<>();

        for (Map.Entry<Long, List<Long>> superiorEntry : superiorIds.entrySet()){
            List<Long> superior = superiorEntry.getValue();
            if(superior != null){
                supIdList.addAll(superiorEntry.getValue());
            }
        }

        this.putPageCache(pageId,CACHE_KEY_LEADER,supIdList);

        //获取上级领导信息
        if(supIdList != null && !supIdList.isEmpty()){
            QFilter idFilter = new QFilter("id","in",supIdList);

            // Tiles follow the order of the query result, not the order of supIdList.
            DynamicObject sups[] = new HRBaseServiceHelper("hers_person").
                    queryOriginalArray("id,name,headsculpture",new QFilter[]{idFilter});

            for(DynamicObject supPerson : sups){
                FlexPanelAp supPersonFlex = getSingleAskPanel(supPerson.getString("id"),
                        supPerson.getString("headsculpture"),
                        supPerson.getString("name"),
                        ResManager.loadKDString("上级领导","RegAskAndExamSingleCommon_1","hr-hers-formplugin"),pageId);
                panelAp.getItems().add(supPersonFlex);
            }
        }

        //根据person查询试用期导师的人员id，姓名，头像
        HRBaseServiceHelper tutorHelper = new HRBaseServiceHelper("hers_emptutor");

        // The != 0 condition keeps out rows with no tutor set.
        QFilter filter = new QFilter("person","=",person).and("tutor","!=",0);

        DynamicObject[] tutorObjects = tutorHelper.query("tutor.id,tutor.name,tutor.picturefield",
                new QFilter[]{filter});

        List<Long> tutorList = new ArrayList<>(tutorObjects.length);

        final String localeId = String.valueOf(RequestContext.get().getLang().getLocale());

        //获取 试用期导师的人员姓名，人员id，头像
        for(DynamicObject tutorObject : tutorObjects){

            tutorList.add(tutorObject.getLong("tutor.id"));

            FlexPanelAp tutorFlex = getSingleAskPanel(tutorObject.getString("tutor.id"),
                    tutorObject.getString("tutor.picturefield"),
                    tutorObject.getString("tutor.name"),
                    ResManager.loadKDString("试用期导师","RegAskAndExamSingleCommon_2","hr-hers-formplugin"),pageId);

            // 英文环境下加宽panel
            if ("en_US".equals(localeId)) {
                tutorFlex.setWidth(new LocaleString("115px"));
            }

            panelAp.getItems().add(tutorFlex);
        }

        this.putPageCache(pageId,CACHE_KEY_TUTOR,tutorList);

        return panelAp;
    }

    /**
     *   获取 问询考评人员panel
     * @return FlexPanelAp
     */
    private FlexPanelAp getSingleAskPanel(String person,String imageKey,String personName,String cboxName,String pageId){
        // Key suffixes come from the person id, so the checkbox key matches what
        // registDynamicProps and clickReturn use. The id string must be numeric for Long.valueOf.
        // The repeat label appears only when the sent cache already holds this id, so that cache
        // must be written first.
        FlexPanelAp panelAp = new HRFlexPanelAp.Builder("askflex" + person).setWrap(false)
                .setDirection("column").setJustifyContent("flex-start")
                .setWidth("110px").setHeight("95px")
                .setAlignItems("center").setShrink(0).setGrow(0)
                .setBorderRight("30px").build();

        ImageAp imageAp = newHeadImage("imgask" + person,imageKey,false);

        panelAp.getItems().add(imageAp);

        LabelAp name = newLable("lblask" + person,personName,"60px","4px");

        panelAp.getItems().add(name);

        FieldAp checkBox = customCheckBoxAp(PREFIX_CBOX + person,cboxName);

        panelAp.getItems().add(checkBox);

        List<Long> hasSends = this.getListTypeCache(CACHE_KEY_HASSEND,pageId);

        if(hasSends.contains(Long.valueOf(person))){
            LabelAp repeatLbl = newLable(PREFIX_REPEATASKLBL + person,ResManager.loadKDString("重复发送","RegAskAndExamSingleCommon_3","hr-hers-formplugin"),"60px","0px");
            panelAp.getItems().add(repeatLbl);
        }


        return panelAp;
    }

    /**
     *  创建自定义checkbox
     * @param apKey key
     * @param name 名称
     */
    private FieldAp customCheckBoxAp(String apKey,String name){
        // Pairs a layout FieldAp with a CheckBoxField that share one key; that key is also the
        // model property name, so all three must stay the same. setFireUpdEvt makes changes reach
        // the server, and the default value true means every person starts checked. Margins are
        // zero so the box fits under the 60px name label.
        FieldAp fieldAp = new FieldAp();

        fieldAp.setName(new LocaleString(name));
        fieldAp.setKey(apKey);
        fieldAp.setFireUpdEvt(true);
        fieldAp.setWidth(new LocaleString("100px"));
        fieldAp.setHeight(new LocaleString("20px"));
        fieldAp.setAutoWrap(false);
        fieldAp.setGrow(0);
        fieldAp.setShrink(0);
        fieldAp.setShowTitle(true);

        CheckBoxField checkBoxField = new CheckBoxField();
        checkBoxField.setId(apKey);
        checkBoxField.setKey(apKey);
        checkBoxField.setShowStyle(2);
        checkBoxField.setDefValue(true);
        checkBoxField.setFieldName(apKey);

        fieldAp.setField(checkBoxField);

        Style style = new Style();
        Margin margin = new Margin();

        final String marginLen = "0px";
        margin.setTop(marginLen);
        margin.setBottom(marginLen);
        margin.setLeft(marginLen);
        margin.setRight(marginLen);
        style.setMargin(margin);

        fieldAp.setStyle(style);

        return fieldAp;
    }



    /**
     *   构建 单个问询考评，添加人员panel
     * @param pageId 缓存标识
     * @param isSameTemplate 是否为同一模板
     * @return  FlexPanelAp
     */
    public FlexPanelAp getAddFlex(List<Map<String,Object>> returnData,String pageId,boolean isSameTemplate){
        //先添加一个固定的plus号
        FlexPanelAp panelAp = new HRFlexPanelAp.Builder(FLEX_ADD).setWrap(true)
                .setDirection("row").setJustifyContent("default")
                .setAlignContent("default").setAlignItems("default")
                .setShrink(1).setGrow(1).build();

        // Builds the add area with the plus tile first, then one tile per map in returnData, in
        // list order. The plus tile image has the exact key headimage, which onGetControl makes
        // clickable. The sent cache is read again for each person, and a repeat label is added
        // only when the id is in it and isSameTemplate is true.
        FlexPanelAp addFlex = getSingleAddPanel("fleximage",true,
                ResManager.loadKDString("添加","RegAskAndExamSingleCommon_4","hr-hers-formplugin"),IMAGE_KEY);
        panelAp.getItems().add(addFlex);

        int size = returnData.size();

        for(int i = 0;i < size;i++){
            Map<String,Object> personMap = returnData.get(i);

            String personName = (String)personMap.get("personName");
            String head = (String)personMap.get("headsculpture");
            Object person = personMap.get("person");

            FlexPanelAp flex = getSingleAddPanel(person + "",false,personName,head);

            List<Long> hasSends = this.getListTypeCache(CACHE_KEY_HASSEND,pageId);

            if(hasSends.contains(Long.valueOf(person + "")) && isSameTemplate){
                LabelAp repeatlbl = newLable("repeatlbl" + person,
                        ResManager.loadKDString("重复发送","RegAskAndExamSingleCommon_3","hr-hers-formplugin"),"60px","0px");
                flex.getItems().add(repeatlbl);
            }

            panelAp.getItems().add(flex);
        }

        return panelAp;
    }

    /**
     *  单个panel
     * @param flexKey key
     * @param isAdd 是否为添加按钮
     * @param personName 名称
     * @param head 头像
     * @return 人员panel
     */
    private FlexPanelAp getSingleAddPanel(String flexKey,boolean isAdd,String personName,String head){
        // The add button gets a clickable ImageAp whose key is exactly headimage; a person gets a
        // CustomImageAp keyed headimage plus the id, the form customEvent parses to remove that
        // person. Panel and label keys are prefixed flex and lbl.
        FlexPanelAp singlePanel = new HRFlexPanelAp.Builder("flex" + flexKey).setWidth("70px")
                .setHeight("80px").setWrap(false).setDirection("column")
                .setJustifyContent("default").setAlignItems("center")
                .setShrink(0).setGrow(0).setMarginRight("5px").build();
        if(isAdd){
            ImageAp imageAp = newHeadImage(IMAGE_HEAD,head,true);
            singlePanel.getItems().add(imageAp);
        }else{
            CustomImageAp imageAp = addHeadImageAp(IMAGE_HEAD + flexKey,head);
            singlePanel.getItems().add(imageAp.getCustomControlAp());
        }

        LabelAp name = newLable("lbl" + flexKey,personName,"50px","4px");
        singlePanel.getItems().add(name);

        return singlePanel;
    }

    /**
     *   创建自定义头像
     * @param imageId 控件标识
     * @param imageKey 图片路径
     */
    private CustomImageAp addHeadImageAp(String imageId,String imageKey){
        // Id and key are the same, so events from this control carry the key that customEvent
        // splits.
        CustomImageAp imageAp = new CustomImageAp();
        imageAp.setId(imageId);
        imageAp.setKey(imageId);
        imageAp.setWidth(new LocaleString("38px"));
        imageAp.setHeight(new LocaleString("38px"));
        imageAp.setPath(imageKey);
        imageAp.setDelStyle("1");
        return imageAp;
    }

    /**
     *  新增label
     * @param flexKey key
     * @param personName 名称
     * @param width 宽
     * @param marginTop 上间距
     * @return label控件
     */
    private LabelAp newLable(String flexKey,String personName,String width,String marginTop){
        // Centered fixed-width label with no grow or shrink, so long names do not resize the tile.
        LabelAp name = new HRLabelAp.Builder(flexKey).setName(personName)
                .setMarginTop(marginTop).setShrink(0).setGrow(0)
                .setWidth(new LocaleString(width))
                .setTextAlign("center").build();
        return name;
    }

    /**
     *  新建控件头像
     * @param flexKey key
     * @param imageKey 图片
     * @param isClick 是否可点击
     * @return 图片控件
     */
    private ImageAp newHeadImage(String flexKey,String imageKey,boolean isClick){
        // A 38px image with 50% radius, shown as a circle; isClick sets whether clicks are sent.
        ImageAp imageAp = new HRImageAp.Builder(flexKey).setWidth("38px") // 图片控件的宽度设置
                .setHeight("38px") // 图片控件的高度设置
                .setImageKey(imageKey).setGrow(0).setShrink(0)
                .setRadius("50%").setClickable(isClick).build();
        return imageAp;
    }

    /**
     * Stores the value as a JSON string under the key; if serializing fails the error is only
     * logged, so the cache keeps its earlier value.
     */
    public void putPageCache(String pageId,String cacheKey,Object object){
        try{
            IPageCache pageCache = new PageCache(pageId);
            pageCache.put(cacheKey, HRJSONUtils.toString(object));
        }catch (IOException e){
            logger.error(e);
        }
    }

    /**
     * Parses a cached JSON array into Long ids; on an IOException it returns null, and callers
     * iterate the result without a check, so a key must have been written for this page before it
     * is read.
     */
    public  List<Long> getListTypeCache(String cacheKey,String pageId){
        List<Long> list = null;

        try{
            IPageCache pageCache = new PageCache(pageId);
            list = HRJSONUtils.cast(pageCache.get(cacheKey),List.class,Long.class);
        }catch (IOException e){
            logger.error(e);
        }

        return list;
    }

    /**
     * Same as getListTypeCache but parses a JSON object into a Long to String map, the shape
     * stored under the not-done map key.
     */
    public  Map<Long,String> getMapTypeCache(String cacheKey,String pageId){
        Map<Long,String> result = null;

        try{
            IPageCache pageCache = new PageCache(pageId);
            result = HRJSONUtils.cast(pageCache.get(cacheKey),Map.class,Long.class,String.class);
        }catch (IOException e){
            logger.error(e);
        }

        return result;
    }

    /**
     * Parses the add-area maps without element types, so each person value keeps whatever number
     * type the JSON parser chose; for this reason callers convert it through a string.
     */
    public List<Map<String,Object>> getNowAllInfoCache(String pageId){
        List<Map<String,Object>> list = null;

        try{
            IPageCache pageCache = new PageCache(pageId);
            list = HRJSONUtils.cast(pageCache.get(CACHE_KEY_NOWALLINFOS),List.class);
        }catch (IOException e){
            logger.error(e);
        }

        return list;
    }

}

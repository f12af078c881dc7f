/*
 * Lets a user split one entity's fields between a left grid (fields not shown) and a right grid
 * (shown fields), move fields between the grids, reorder the right grid, and set each right row's
 * edit, input and check flags. When the model is created, setEntryEntity fills both grids from one
 * of three sources: a JSON array in the page parameters, the stored hers_filemobfieldbase rows for
 * the entity configuration, or the entity's own fields. After binding, the entity-level edit and
 * check flags are cached in the page cache; later enable logic reads them from there, so that step
 * must run first. Saving turns both grids back into field maps, returns them to the parent view
 * and closes the page.
 */
package kd.hr.hers.formplugin.mobile.file.filesetting;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.file.servicehelper.ERFileEntityFieldHelper;

/**
 * 字段配置：在左右两侧分录之间移动字段，并设置字段的可编辑、必录、校验等属性
 */
public class FileFieldConfigPlugin extends HRDataBaseEdit implements RowClickEventListener {
    /**
     * Column list for the hers_filemobfieldbase query in getFieldData; it matches the fields that
     * setEntryEntity fills from JSON and that setRowEntry copies into the grids.
     */
    private static final String SELECTFIELDS_BASE =
            "id,fieldname,fieldkey,entitykey,entitycnfid,isfieldedit,isfieldshow,isfieldinput,isfieldcheck,isfieldremove,fieldorder";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The three all* keys are select-all checkboxes. Their value changes are handled in
        // propertyChanged, so in click they fall through to the default branch.
        this.addClickListeners("flexsavebar", "btnadd", "btnremove", "allfieldcheck",
                "allfieldedit", "allfieldinput", "btnup", "btndown");
        // Row-click listeners are added to both grids; this plugin serves as the listener.
        EntryGrid leftEntryEntity = this.getControl("entryentity_left");
        EntryGrid rightEntryEntity = this.getControl("entryentity_right");
        leftEntryEntity.addRowClickListener(this);
        rightEntryEntity.addRowClickListener(this);
    }

   @Override
   public void click(EventObject evt) {
      super.click(evt);
      // Every key handled here belongs to a control registered in registerListener. After each
      // move, the entry state of the grid whose rows changed is cleared.
      Control source = (Control) evt.getSource();
      switch (source.getKey()) {
          case "flexsavebar":
              saveEntryData();
              break;
          case "btnadd":
              // btnadd moves the selected left rows to the right grid, and btnremove moves the
              // selected right rows back to the left.
              moveEntry("entryentity_left");
              ((EntryGrid) this.getControl("entryentity_left")).clearEntryState();
              break;
          case "btnremove":
              moveEntry("entryentity_right");
              ((EntryGrid) this.getControl("entryentity_right")).clearEntryState();
              break;
          case "btnup":
              // Up and down act only on the right grid, so it is always that grid's entry state
              // that gets cleared.
              moveEntryUpAndDown("btnup");
              ((EntryGrid) this.getControl("entryentity_right")).clearEntryState();
              break;
          case "btndown":
              moveEntryUpAndDown("btndown");
              ((EntryGrid) this.getControl("entryentity_right")).clearEntryState();
              break;
        default:
      }
   }

  @Override
  public void afterCreateNewData(EventObject e) {
      // Both grids are filled once, when the data model is created, before afterBindData applies
      // enable and visibility rules to those rows.
      this.setEntryEntity();
  }

  @Override
  public void beforeClosed(BeforeClosedEvent e) {
       super.beforeClosed(e);
       // Closing never asks about unsaved changes. Grid edits reach the parent only through the
       // save bar, which returns data before it closes the view.
       e.setCheckDataChange(false);
  }
  @Override
  public void afterBindData(EventObject e) {
       super.afterBindData(e);
       // Order matters here. setInitEnableAndVisible caches the entity flags and enables rows;
       // setPresetDataStatus then disables everything for read-only pages. Swapping the two would
       // re-enable controls on a read-only page.
       this.setInitEnableAndVisible();
       this.setPresetDataStatus();
       setInitData();
  }

  @Override
  public void propertyChanged(PropertyChangedArgs e) {
       IDataEntityProperty iDataEntityProperty = e.getProperty();
       IDataModel model = this.getModel();
       String name = iDataEntityProperty.getName();
       // "entryentity" is 11 characters long, so substring(11) yields the suffix "_right". The
       // same trick gives "_left" for the left grid elsewhere.
       String entryFlag = "entryentity_right".substring(11);
       // Only the right grid's edit box drives per-row enabling. The left grid's flags are never
       // edited here.
       if (("isfieldedit" + entryFlag).equals(name)) {
          ChangeData[] changeSet = e.getChangeSet();
          // seq is 1-based and view row indexes are 0-based. For example, a change on the row with
          // seq 3 updates row index 2.
          int index = changeSet[0].getDataEntity().getInt("seq");
          //获取是否可编辑
          Boolean isEdit = (Boolean)changeSet[0].getNewValue();
          // This also runs when code elsewhere sets isfieldedit_right through the model outside
          // beginInit/endInit. setAllSelect and setInitEnableAndVisible reach setChangeEnable for
          // each row in this way.
          setChangeEnable(isEdit, index - 1, entryFlag);
        }

       // Each select-all box copies its new value to the matching column of every eligible right
       // row through setAllSelect.
       switch (name) {
           case "allfieldedit":
               boolean allFieldEdit = (boolean) model.getValue("allfieldedit");
               this.setAllSelect("isfieldedit",allFieldEdit);
               ((EntryGrid) this.getControl("entryentity_right")).clearEntryState();
               break;
           case "allfieldcheck":
               boolean allFieldCheck = (boolean) model.getValue("allfieldcheck");
               this.setAllSelect("isfieldcheck",allFieldCheck);
               ((EntryGrid) this.getControl("entryentity_right")).clearEntryState();
               break;
           case "allfieldinput":
               boolean allFieldInput = (boolean) model.getValue("allfieldinput");
               this.setAllSelect("isfieldinput",allFieldInput);
               ((EntryGrid) this.getControl("entryentity_right")).clearEntryState();
               break;
           default:
       }
  }

    /**
     * 查看状态或数据状态不为A时：隐藏保存、上移、下移按钮，禁用添加、移除按钮以及右侧勾选框和全选框
     */
    private void setPresetDataStatus() {
        // The page is treated as read-only when it is opened in VIEW status, or when the custom
        // "status" parameter is anything other than "A", including when it is absent.
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        OperationStatus status = view.getFormShowParameter().getStatus();
        String dataStatus = (String)view.getFormShowParameter().getCustomParam("status");
        // A read-only page hides save, up and down, and disables add and remove, so no rows can be
        // moved or reordered afterwards.
        if (status == OperationStatus.VIEW || !"A".equals(dataStatus)) {
            view.setVisible(Boolean.FALSE,new String[]{"flexsavebar"});
            view.setEnable(Boolean.FALSE,new String[]{"btnadd"});
            view.setEnable(Boolean.FALSE,new String[]{"btnremove"});
            view.setVisible(Boolean.FALSE,new String[]{"btnup"});
            view.setVisible(Boolean.FALSE,new String[]{"btndown"});

            // Only rows that exist at bind time are disabled. With add and remove disabled, the
            // grid cannot gain new rows later.
            DynamicObjectCollection entryEntityRight = model.getEntryEntity("entryentity_right");
            for (int i = 0; i < entryEntityRight.size();i++) {
                view.setEnable(Boolean.FALSE, i, new String[] { "isfieldedit_right" });
                view.setEnable(Boolean.FALSE, i, new String[] { "isfieldcheck_right" });
                view.setEnable(Boolean.FALSE, i, new String[] { "isfieldinput_right" });
            }
            view.setEnable(Boolean.FALSE, new String[]{"allfieldedit"});
            view.setEnable(Boolean.FALSE, new String[]{"allfieldcheck"});
            view.setEnable(Boolean.FALSE, new String[]{"allfieldinput"});
        }
    }

    /**
     * 该方法用来设置，右边的可编辑可查看是否可勾选。
     * @param isEdit 用来表示可编辑框是否勾上
     * @param index 用来表示需要修改的位置
     * @param entryFlag 分录的后缀标识。如entryentity_right为"_right"，entryentity_left为"_left"
     */
    private void setChangeEnable(Boolean isEdit,int index,String entryFlag){
        // Ticking edit enables only the input box. The check box is enabled only when the cached
        // entity-level check flag is also true. Unticking edit clears check and input first and
        // then disables both, so a greyed-out box can never stay ticked.
        EntryGrid entryGrid = this.getControl("entryentity_right");
       if (isEdit) {
           //取消置灰
           entryGrid.getView().setEnable(Boolean.TRUE,index,new String[] { "isfieldinput" + entryFlag });
       }else{
           //保证数据一致，否则可编辑框为置灰的时候表格上还是勾上的状态，会出现前后数据不一致。
          this.getModel().setValue("isfieldcheck" + entryFlag, Boolean.FALSE, index);
          this.getModel().setValue("isfieldinput" + entryFlag, Boolean.FALSE, index);
          entryGrid.getView().setEnable(Boolean.FALSE,index,new String[] { "isfieldcheck" + entryFlag });
          entryGrid.getView().setEnable(Boolean.FALSE,index,new String[] { "isfieldinput" + entryFlag });
       }
        // The flag is read from the page cache written by setInitEnableAndVisible, so this method
        // depends on that method having run on this page.
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        boolean isEntityCheck = pageCache.get("isentitycheck",Boolean.class);
       if (isEdit && isEntityCheck) {
           entryGrid.getView().setEnable(Boolean.TRUE, index,
                   new String[] { "isfieldcheck" + entryFlag });
       }
    }

    private void setInitData() {
        // The "entitykey" custom parameter is a JSON object whose "name" entry maps locale strings
        // to display names.
        JSONObject entityJson = (JSONObject) this.getView().getFormShowParameter()
                .getCustomParam("entitykey");
        String localeId = String.valueOf(RequestContext.get().getLang().getLocale());
        // String.valueOf turns a missing map entry into the text "null", which is why the next
        // test also compares against "null". For example, if the current locale has no entry, the
        // name falls back to the zh_CN entry.
        String entityName = String.valueOf(entityJson.getObject("name", Map.class).get(localeId));
        if(HRStringUtils.isEmpty(entityName) || HRStringUtils.equals(entityName,"null")){
            entityName = String.valueOf(entityJson.getObject("name",Map.class).get("zh_CN"));
        }
        // The resolved entity name is shown in the entitykeyap label.
        Label entityLbl = this.getControl("entitykeyap");
        entityLbl.setText(entityName);
    }

    /**
     * 根据实体是否可编辑、是否可校验，初始化右侧分录勾选框以及全选框、上移下移按钮的可用性和可见性。
     */
  	private void setInitEnableAndVisible() {
    IDataModel model = this.getModel();
    IFormView view = this.getView();
    // isentityedit and isentitycheck are cast straight to boolean, so the caller must pass both
    // custom parameters.
    Map<String, Object> entityMap =  view.getFormShowParameter().getCustomParams();
    JSONObject entityJson = (JSONObject) entityMap.get("entitykey");
    String entityIdentity = entityJson.getString("entityidentity");
    boolean isEntityEdit = (boolean) entityMap.get("isentityedit");
    boolean isEntityCheck = (boolean) entityMap.get("isentitycheck");
    // The flags are cached before the row loop. Clearing isfieldedit_right in the loop can reach
    // setChangeEnable, which reads isentitycheck from this cache.
    HRPageCache pageCache = new HRPageCache(this.getPageCache());
    pageCache.put("isentityedit", isEntityEdit);
    pageCache.put("isentitycheck",isEntityCheck);
    EntryGrid entryGrid = this.getControl("entryentity_right");
    DynamicObjectCollection row = model.getEntryEntity("entryentity_right");
    int size = row.size();
    String entryFlag = "entryentity_right".substring(11);
    // Per row: values the entity does not allow are cleared; the edit box follows the entity edit
    // flag; a row with edit unticked has input and check disabled; a row with edit ticked gets
    // check enabled only when the entity allows checks.
    for (int i = 0; i < size; i++) {
        if (!isEntityEdit) {
            model.setValue("isfieldedit" + entryFlag, Boolean.FALSE, i);
            model.setValue("isfieldinput" + entryFlag, Boolean.FALSE, i);
        }
      	if (!isEntityCheck) {
            model.setValue("isfieldcheck" + entryFlag, Boolean.FALSE, i);
        }
        // The edit box is enabled exactly when the entity allows editing, whatever the row's
        // stored value.
        entryGrid.getView().setEnable(isEntityEdit, i, new String[] { "isfieldedit" + entryFlag });
        // This value is read after the clearing above, so on an entity that cannot be edited every
        // row counts as not editable.
        boolean isFieldEdit = row.get(i).getBoolean("isfieldedit" + entryFlag);
      	if (!isFieldEdit) {
            entryGrid.getView().setEnable(Boolean.FALSE, i, new String[] { "isfieldinput" + entryFlag });
            entryGrid.getView().setEnable(Boolean.FALSE, i, new String[] { "isfieldcheck" + entryFlag });
      }
      if (isFieldEdit && isEntityCheck) {
          entryGrid.getView().setEnable(Boolean.TRUE, i, new String[] { "isfieldcheck" + entryFlag });
      }
  }
      // The check column, the select-all check box, and the up and down buttons are shown only for
      // the hers_baseinfo entity.
      if (!"hers_baseinfo".equals(entityIdentity)) {
          entryGrid.getView().setVisible(Boolean.FALSE,new String[] { "isfieldcheck" + entryFlag });
      }
       // Select-all boxes follow the entity flags. Without editing, all three are disabled;
       // without checking, only allfieldcheck is disabled.
       if (!isEntityEdit) {
           view.setEnable(false, new String[]{"allfieldedit"});
           view.setEnable(false, new String[]{"allfieldinput"});
           view.setEnable(false, new String[]{"allfieldcheck"});
        }
        if (!isEntityCheck) {
           view.setEnable(false, new String[]{"allfieldcheck"});
        }
      if (!"hers_baseinfo".equals(entityIdentity)) {
          view.setVisible(false,new String[]{"allfieldcheck"});
      }
      if (!"hers_baseinfo".equals(entityIdentity)) {
          view.setVisible(false,new String[]{"btnup"});
          view.setVisible(false,new String[]{"btndown"});
      }
      // The erfilemobcnf custom parameter is read as a long. When it equals 1010, up and down are
      // hidden even for hers_baseinfo.
      long cnfId = HRJSONUtils.getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("erfilemobcnf"));
      if (1010L == cnfId) {
          //该配置下隐藏上移、下移按钮
          view.setVisible(false,new String[]{"btnup"});
          view.setVisible(false,new String[]{"btndown"});
      }

  	}


    private void saveEntryData(){

        IDataModel model = this.getModel();
        /***
         * 左侧
         */
        DynamicObjectCollection entryEntityLeft = model.getEntryEntity("entryentity_left");
        /***
         * 右侧
         */
        DynamicObjectCollection entryEntityRight = model.getEntryEntity("entryentity_right");

        EntryGrid entryGridLeft = this.getControl("entryentity_left");
        EntryGrid entryGridRight = this.getControl("entryentity_right");
      
        // Maps each grid column key to its stored field name by cutting off the last "_" suffix.
        // For example, "isfieldedit_right" becomes "isfieldedit" and "fieldkey_left" becomes
        // "fieldkey". The loop count comes from the right grid, and the left grid is indexed with
        // the same count, so both grids must carry matching column lists.
        int size = entryGridRight.getFieldEdits().size();
        Map<String, String> transKeyMapLeft = new HashMap<>(2 * size);
        Map<String, String> transKeyMapRight = new HashMap<>(2 * size);
       
        for (int i = 0; i < size; i++) {
            FieldEdit fieldEditLeft =  entryGridLeft.getFieldEdits().get(i);
            FieldEdit fieldEditRight =  entryGridRight.getFieldEdits().get(i);
           
            String fromFieldKeyLeft = fieldEditLeft.getFieldKey();
            String toFieldKeyLeft = fromFieldKeyLeft.substring(0, fromFieldKeyLeft.lastIndexOf('_'));

            String fromFieldKeyRight = fieldEditRight.getFieldKey();
            String toFieldKeyRight = fromFieldKeyRight.substring(0, fromFieldKeyRight.lastIndexOf('_'));
          
            transKeyMapLeft.put(fromFieldKeyLeft, toFieldKeyLeft);
            transKeyMapRight.put(fromFieldKeyRight, toFieldKeyRight);
          
        }
        // Left rows are converted first and right rows after them. Each row's isfieldshow value
        // tells the parent which side it ended on.
        setCloseReturnData(entryEntityLeft, transKeyMapLeft, entryEntityRight, transKeyMapRight);

        // The notification is shown before close(). Nothing is persisted here; the parent receives
        // the data through returnDataToParent.
        getView().showSuccessNotification(ResManager.loadKDString("保存成功", "FileFieldConfigPlugin_0", "hr-hers-formplugin", new Object[0]));
        this.getView().close();
    }

    /**
     * 关闭页面返回的数据
     * @param entryEntityLeft     左边分录
     * @param transKeyMapLeft     左边分录字段映射
     * @param entryEntityRight    右边分录
     * @param transKeyMapRight    右边分录字段映射
     */
    private void setCloseReturnData(DynamicObjectCollection entryEntityLeft,
                                       Map<String, String> transKeyMapLeft,
                                    DynamicObjectCollection entryEntityRight,
                                    Map<String, String> transKeyMapRight) {
        // Left rows come first in the returned list, then right rows. An empty grid contributes
        // nothing, and if both grids are empty the parent receives an empty list.
        List<Map<String, Object>> returnData = new ArrayList<>();
        if(entryEntityLeft.size()!=0) {
            returnData.addAll(transField(entryEntityLeft, transKeyMapLeft));
        }
        if(entryEntityRight.size()!=0) {
            returnData.addAll(transField(entryEntityRight, transKeyMapRight));
        }

        this.getView().returnDataToParent(returnData);
    }

    /**
     * 将分录中的字段数据转换为入职档案字段数据
     *
     * @param entryEntity  分录字段集合
     * @param transKeyMap  映射关系
     * @return 转换后的字段数据
     */
    private List<Map<String, Object>> transField(DynamicObjectCollection entryEntity, Map<String, String> transKeyMap) {
        // Each call queries the stored fields once through getFieldData, and every grid row is
        // matched against that result.
        HRBaseServiceHelper hersFilemobfieldbaseService = new HRBaseServiceHelper("hers_filemobfieldbase");
        List<Map<String, Object>> transCollection = new ArrayList<>();
        DynamicObjectCollection hasExistField = this.getFieldData();//查询入职档案字段分录中的数据
        Map<String, Object> transDyToMap = null;
        DynamicObject newDy = null;
        //遍历分录的数据，如果数据存在则更新
        for (DynamicObject oldDy : entryEntity) {
            //oldDy：从开发者实体表选中的字段，或者入职档案当中的字段
            //如果id为0表示是新加的字段
            if(oldDy.getLong("id") == 0){
                // A row with id 0 was never stored, so its values are copied into a new empty
                // hers_filemobfieldbase object instead of an existing one.
                newDy = hersFilemobfieldbaseService.generateEmptyDynamicObject();
                copy(oldDy,newDy,transKeyMap);
                transDyToMap = transDyToMap(newDy);
                transCollection.add(transDyToMap);
                continue;
            }
            // A stored row is matched by id, and the grid values overwrite the queried object. A
            // row whose non-zero id has no match in the query is left out of the result.
            for (DynamicObject dy : hasExistField) {
                //如果数据存在则更新
                if (dy.getLong("id") == oldDy.getLong("id")) {
                    copy(oldDy,dy,transKeyMap);
                    transDyToMap = transDyToMap(dy);
                    transCollection.add(transDyToMap);
                    break;
                }
            }
        }
        // The returned maps are only handed to the parent. No object is saved in this method.
        return transCollection;
    }

    /**
     * Builds a flat map of one object: reference properties are stored as their referenced id, and
     * every other property as its raw value.
     */
    private Map<String, Object> transDyToMap(DynamicObject dy) {
        // 获取实体类型的所有属性
        DataEntityPropertyCollection properties = dy.getDynamicObjectType().getProperties();
        //声明一个map集合用来存储键值对
        Map<String, Object> resultMap = new HashMap<>();
        // The property type's simple name is compared case-insensitively with "dynamicobject" to
        // detect reference properties.
        for (IDataEntityProperty property : properties) {
            String name = property.getName();
            //如果迭代器当前对象是动态对象
            if ("dynamicobject".equalsIgnoreCase(property.getPropertyType().getSimpleName())) {
                resultMap.put(name, dy.getDynamicObject(name).getLong("id"));
                continue;
            }
            resultMap.put(name, dy.get(name));
        }
        //获取实体实体标识并塞入结果集中
        String entityIdentity = dy.getDynamicObject("entitykey").getString("entityidentity");
        resultMap.put("entityidentity", entityIdentity);
        return resultMap;
    }

    /**
     * 数据复制
     *
     * @param fromObj
     * @param toObj
     * @param transKeyMap 映射关系。key是fromObj字段、value是toObj字段
     */
    private void copy(DynamicObject fromObj, DynamicObject toObj, Map<String, String> transKeyMap) {
        // Copies each source property to a target property with the same name, or to the name
        // given by transKeyMap. For example, "fieldname_right" is written to "fieldname", while an
        // unmapped property such as "id" keeps its name.
        DataEntityPropertyCollection fromPros = fromObj.getDataEntityType().getProperties();
        DataEntityPropertyCollection toPros = toObj.getDataEntityType().getProperties();
        //转换成小写
        HashSet<String> fromPsSet = new HashSet<>(fromPros.size());
        // Both name sets hold lowercased names.
        for (IDataEntityProperty pro : fromPros) {
            fromPsSet.add(String.valueOf(pro.getName()).toLowerCase());
        }
        HashSet<String> toPsSet = new HashSet<>(fromPros.size());
        for (IDataEntityProperty pro : toPros) {
            toPsSet.add(String.valueOf(pro.getName()).toLowerCase());
        }
        // 复制数据
        for (IDataEntityProperty pro : fromPros) {
            String fromProName = pro.getName();
            String toProName = fromProName;
            //判断映射表是否为空
            if (transKeyMap != null) {
                //如果key字段不在映射表中则取原字段名，如果在字段名则取映射后的字段名;
                String tranKey = transKeyMap.get(fromProName);
                // An empty or missing mapping keeps the source name.
                if (!HRStringUtils.isEmpty(tranKey)) {
                    toProName = tranKey;
                }
            }
            // A value is copied only when the source name is in the source set and the target name
            // is in the target set. Other properties are skipped without error.
            if (fromPsSet.contains(fromProName) && toPsSet.contains(toProName)) {
                Object value = fromObj.get(fromProName);
                toObj.set(toProName, value);
            }
        }
    }


    /**
    * 初始化实体字段到左右两侧分录
    *
    * @param entityId  实体id
    * @param allFields  实体字段数据
    */
    private void initData(Long entityId, List<Map<String, IDataEntityProperty>> allFields) {
        // Fills the grids from the entity's field definitions. The helper sorts the fields,
        // decides which grid each belongs to, and returns per-grid table values.
        IFormView view = this.getView();
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
  
        ERFileEntityFieldHelper erFileCnfHelper = HersDataFactory.getERFileCnfHelper();
        // Field information for fields that must not move is passed to getSortedFields along with
        // the model and the configuration id.
        Map<String, String> fieldMap = erFileCnfHelper.getNotMoveFieldInfo();
        HRBaseServiceHelper erFileHelper = new HRBaseServiceHelper("hers_erfileentity");
        // The hers_erfileentity record is loaded by entityId to get its identity string. The
        // helper needs that identity for sorting.
        DynamicObject dy = erFileHelper.queryOne("entityidentity", entityId);
        String entityIdentity = dy.getString("entityidentity");
        Map<String, Object> entityMap = view.getFormShowParameter().getCustomParams();
        Long entityCnfId;
        //避免转换异常问题
        if (entityMap.get("entitycnfid") instanceof Integer) {
            entityCnfId = ((Integer) entityMap.get("entitycnfid")).longValue();
        } else {
            entityCnfId = (Long) entityMap.get("entitycnfid");
        }
        // entitycnfid arrives as either Integer or Long and is normalized to Long above, the same
        // way getFieldData handles it.
        DynamicObjectCollection sortedFields = erFileCnfHelper.getSortedFields(allFields,
            entityIdentity, model, fieldMap, entityId, entityCnfId);
        //排序之后的分录
        Map<String, TableValueSetter> entryEntityVs = erFileCnfHelper.getEntryEntityVs(sortedFields, "");
        //得到之后转换成TableValueSetter类型
        TableValueSetter entryentity_left = entryEntityVs.get("entryentity_left");
        // A grid with no table values keeps its existing rows. This matters when distributeData
        // has already placed stored rows and this call only appends new fields.
        if(entryentity_left!=null) {
            //拿到左侧的分录批量创建到左表格上
            model.batchCreateNewEntryRow("entryentity_left", entryentity_left);
            // After the batch create, each left row's id is written through the model, reading the
            // value from the same row.
            DynamicObjectCollection leftCollection = model.getEntryEntity("entryentity_left");
            for (int i = 0; i < leftCollection.size(); i++) {
                model.setValue("entryentity_left.id", leftCollection.get(i).getLong("id"), i);
            }
        }
        // The right grid is filled in the same way as the left one.
        TableValueSetter entryentity_right = entryEntityVs.get("entryentity_right");
       if(entryentity_right!=null) {
           model.batchCreateNewEntryRow("entryentity_right", entryentity_right);
           DynamicObjectCollection rightCollection = model.getEntryEntity("entryentity_right");
           for (int i = 0; i < rightCollection.size(); i++) {
               model.setValue("entryentity_right.id", rightCollection.get(i).getLong("id"), i);
           }
       }
    }
    /**
     * 初始化表格数据：优先使用页面参数中缓存的字段数据，否则查询已配置的字段数据，都没有时按实体字段初始化
     *
     */
    private void setEntryEntity() {
        // Picks the first data source that has rows: a JSON array under the entity identity in the
        // page parameters, then the stored configuration for entitycnfid, then the entity's field
        // definitions.
        IFormView view = this.getView();
        Map<String, Object> entityMap =  view.getFormShowParameter().getCustomParams();
        JSONObject entityJson = (JSONObject) entityMap.get("entitykey");
        String entityIdentity = entityJson.getString("entityidentity");
        Long entityId = entityJson.getLong("id");
        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper("hers_filemobfieldbase");
        HRBaseServiceHelper baseDataHelper = new HRBaseServiceHelper("hers_erfileentity");
        //暂时缓存字段信息
        DynamicObjectCollection fieldCache = new DynamicObjectCollection();
         /*
      	将数据转化成DynamicObject，这个是页面参数中有实体标识的时候
      	 */
        JSONArray dataArray = (JSONArray)entityMap.get(entityIdentity);
        // A missing or empty array leaves fieldCache empty, so control falls through to the stored
        // configuration.
        if (dataArray != null) {
            // The entity record is loaded once and its id is reused as entitykey for every JSON
            // row.
            DynamicObject entityKey = baseDataHelper.queryOne("number,name,entityidentity,isquery", entityId);
            for (Object rowData : dataArray) {
                // Each JSON row becomes an unsaved hers_filemobfieldbase object, with the same
                // columns that SELECTFIELDS_BASE queries.
                DynamicObject dy = fieldHelper.generateEmptyDynamicObject();
                JSONObject fieldRow = (JSONObject)rowData;
                dy.set("id", fieldRow.getLong("id"));
                dy.set("fieldname",fieldRow.getString("fieldname"));
                dy.set("fieldkey",fieldRow.getString("fieldkey"));
                // entitykey is stored as a plain Long id here, not as a referenced object.
                // setRowEntry handles both forms.
                dy.set("entitykey",entityKey.getLong("id"));
                dy.set("entitycnfid",fieldRow.getLong("entitycnfid"));
                dy.set("isfieldedit",fieldRow.getBoolean("isfieldedit"));
                dy.set("isfieldshow",fieldRow.getBoolean("isfieldshow"));
                dy.set("isfieldinput",fieldRow.getBoolean("isfieldinput"));
                dy.set("isfieldcheck",fieldRow.getBoolean("isfieldcheck"));
                dy.set("isfieldremove",fieldRow.getBoolean("isfieldremove"));
                dy.set("fieldorder",fieldRow.getInteger("fieldorder"));
                fieldCache.add(dy);
            }
        }
        // Fields built from page parameters are used as they are. Fields added to the entity later
        // are not merged in on this path, unlike the stored-data path below.
        if (fieldCache.size() != 0) {
            if ("hers_baseinfo".equals(entityIdentity)) {
                HersDataFactory.getERFileCnfHelper().sortBaseInfoField(fieldCache,null);
            }
            // Passing null means no new fields are appended after the cached rows.
            distributeData(fieldCache,null, entityId);
            return;
        }

        /*
         * 获取实体中的所有字段，可能包含多个实体的字段
         */
        List<Map<String, IDataEntityProperty>> allFields = HersDataFactory.getERFileCnfHelper().getFieldByEntityIdentity(entityIdentity);
        //查询已配置的字段数据
        DynamicObjectCollection fieldTableData = getFieldData();
        /*
         * 基本信息实体的字段按顺序排序
         */
      	if("hers_baseinfo".equals(entityIdentity) && fieldTableData.size() > 0) {
            HersDataFactory.getERFileCnfHelper().sortBaseInfoField(fieldTableData,null);
        }
      	if (fieldTableData.size() != 0) {
            //剔除已配置的字段，剩余的为新增字段
            for (DynamicObject dy : fieldTableData) {
                // A stored fieldkey has the form entity.field, for example "a.b". The part before
                // the dot selects the entity and the part after it selects the field.
                String absoluteFieldKey = dy.getString("fieldkey");
                String[] splitResult = absoluteFieldKey.split("\\.");
                String trueEntityKey = splitResult[0];
                String trueFieldKey = splitResult[1];
                // One field key can appear in the maps of several entities, so a definition is
                // removed only when its parent entity's extend name equals the entity part. The
                // loop stops after the first removal.
                for(Map<String,IDataEntityProperty> allField : allFields) {
                    if (!allField.containsKey(trueFieldKey)) {
                        continue;
                    }
                    String entityKey = allField.get(trueFieldKey).getParent().getExtendName();
                    if(trueEntityKey.equals(entityKey)) {
                        allField.remove(trueFieldKey);
                        break;
                    }
                }
            }
            // Definitions left in any map are fields that are not yet configured.
            boolean hasNewField = false ;
            for(Map<String,IDataEntityProperty> allField : allFields) {
                if(allField.size() !=0) {
                    hasNewField = true;
                    break;
                }
            }
            // Stored rows are placed first. Remaining definitions are appended through initData
            // only when at least one exists.
            if (hasNewField) {
                distributeData(fieldTableData,allFields, entityId);
            } else {
                distributeData(fieldTableData, null, entityId);
            }
        }
        else {
            // Nothing is stored for this configuration, so every field of the entity goes through
            // initData.
            initData(entityId,allFields);
        }
    }

  	/**
  	 * Rows with isfieldshow true are appended to the right grid and all others to the left grid,
  	 * in their input order. Each side keeps its own running index, so both grids fill from row 0
  	 * with no gaps.
  	 */
  	private void distributeData(DynamicObjectCollection fieldTableData,List<Map<String,IDataEntityProperty>> newField,Long entityId) {
         // isfieldshow为true的数据放至右边，否则放至左边
        int indexLeft = 0;
        int indexRight = 0;
        for (DynamicObject rowData : fieldTableData) {
            if (rowData.getBoolean("isfieldshow") == true) {
                setRowEntry(rowData, "entryentity_right", indexRight);
                indexRight++;
            } else {
                setRowEntry(rowData, "entryentity_left", indexLeft);
                indexLeft++;
            }
        }
        // New field definitions are laid out after the stored rows, because initData appends to
        // both grids.
        if(newField != null) {
            initData(entityId,newField);
        }
    }

    /**
     * 设置表格行的值
     *
     * @param dy       动态对象，相当于字段表格中的数据
     * @param entryKey
     * @param index
     */
    private void setRowEntry(DynamicObject dy, String entryKey, int index) {
        // Inserts a row at index and fills it. distributeData always passes the grid's current row
        // count, so in practice the row is appended.
        IDataModel model = this.getModel();
        model.insertEntryRow(entryKey, index);
        // Only hers_filemobfieldbase objects get their values copied. For any other type, the row
        // receives only its id.
        String fromEntity = dy.getDynamicObjectType().getName();
        String entryFlag = entryKey.substring(11);
        model.setValue(entryKey + "." + "id", dy.getLong("id"), index);
        if ( "hers_filemobfieldbase".equals(fromEntity)) {
            model.setValue("fieldname" + entryFlag,dy.getString("fieldname"),index);
            model.setValue("fieldkey" + entryFlag,dy.getString("fieldkey"),index);
            // entitykey is a Long when the row came from the JSON parameters and a referenced
            // object when it came from a query. Either way, the grid receives the id.
            if (dy.get("entitykey") instanceof Long) {
                model.setValue("entitykey" + entryFlag,dy.get("entitykey"),index);
            }else {
                Long entityKeyId = dy.getDynamicObject("entitykey").getLong("id");
                model.setValue("entitykey" + entryFlag,entityKeyId,index);
            }
            model.setValue("entitycnfid" + entryFlag,dy.getLong("entitycnfid"),index);
            model.setValue("isfieldedit" + entryFlag, dy.getBoolean("isfieldedit"),index);
            model.setValue("isfieldshow" + entryFlag, dy.getBoolean("isfieldshow"),index);
            model.setValue("isfieldinput" + entryFlag, dy.getBoolean("isfieldinput"),index);
            model.setValue("isfieldcheck" + entryFlag, dy.getBoolean("isfieldcheck"),index);
            model.setValue("isfieldremove" + entryFlag, dy.getBoolean("isfieldremove"),index);
            model.setValue("fieldorder" + entryFlag,dy.getInt("fieldorder"),index);
        }
    }

    /**
     * 点击添加、移除触发的操作
     *
     * @param fromEntry
     */
    private void moveEntry(String fromEntry) {
        // Moves the selected rows of fromEntry to the other grid. Rows with isfieldremove unticked
        // stay where they are; if none of the selected rows may move, nothing changes.
        String entryFlag = fromEntry.substring(11);
        IFormView view = this.getView();
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // 获取当前表格选中的行
        int[] selectRows = ((EntryGrid)this.getControl(fromEntry)).getSelectRows();
        // With nothing selected, the method returns before touching the model.
        if (selectRows.length == 0) return;
        //声明一个新的分录
        DynamicObjectCollection deleteEntryList = new DynamicObjectCollection();
        //取出需要删除的行
        DynamicObjectCollection selectRowColl = model.getEntryEntity(fromEntry);
        List<Integer> canMoveNumList = new ArrayList<>();
        for(int selectRow:selectRows) {
            DynamicObject entryRowEntity = selectRowColl.get(selectRow);
            // The flags are set on the row objects before the rows are deleted. The rows added to
            // the target grid take their flag values from fixed constants below.
            boolean isFieldRemove = entryRowEntity.getBoolean("isfieldremove" + entryFlag);
            if (isFieldRemove) {
                if ("entryentity_left".equals(fromEntry)) {
                    entryRowEntity.set("isfieldshow" + entryFlag,Boolean.TRUE);
                } else {
                    // A row moving to the hidden side loses its show, input, check and edit flags.
                    entryRowEntity.set("isfieldshow" + entryFlag,Boolean.FALSE);
                    entryRowEntity.set("isfieldinput" + entryFlag,Boolean.FALSE);
                    entryRowEntity.set("isfieldcheck" + entryFlag,Boolean.FALSE);
                    entryRowEntity.set("isfieldedit" + entryFlag,Boolean.FALSE);
                }
                // Index lists stay in selection order and are passed to deleteEntryRows together.
                deleteEntryList.add(entryRowEntity);
                canMoveNumList.add(selectRow);
            }
        }
        //获取允许移动的行
        int[] canMove = canMoveNumList.stream().mapToInt(Integer::intValue).toArray();
        //如果允许移动的行==0，直接退出，不进行操作
        if(canMove.length == 0) {
            // The remove flag can block every selected row, as in this case.
            return;
        }
        //以下是允许移动的情况下
        model.deleteEntryRows(fromEntry, canMove);
        //找出删除后左右两侧的插入位置
        DynamicObjectCollection rightEntryCollection = model.getEntryEntity("entryentity_right");
        DynamicObjectCollection leftEntryCollection = model.getEntryEntity("entryentity_left");
        // Sizes are taken after the deletion. New rows are appended, so the first inserted row
        // lands at index size. For example, with 4 left rows the first moved row becomes row 4.
        int rightIndex = rightEntryCollection.size();
        int leftIndex = leftEntryCollection.size();

        // The entity identity is read from the parent view's page cache, not from this page's
        // parameters, so the parent must have cached it.
        HRPageCache parentCache = new HRPageCache(view.getParentView());
        String entityIdentity = parentCache.get("entityidentity",String.class);
      
        /***
         *特殊处理基本信息实体
         */
        if ("hers_baseinfo".equals(entityIdentity)) {
            // hers_baseinfo keeps one field order across both grids, so moved rows need new order
            // values and the right rows in the affected range are renumbered.
            ERFileEntityFieldHelper erFileCnfHelper = HersDataFactory.getERFileCnfHelper();
            //右侧的数据往左侧移动的时候
            if (!"entryentity_left".equals(fromEntry)) {
                //该方法得到有业务意义的实体数据
                model.getDataEntity(true);
                // beginInit与endInit须成对调用，期间给model赋值不触发事件
                model.beginInit();
                // The moved right rows are sorted, and the helper then computes the order each one
                // takes among the existing left rows.
                DynamicObjectCollection leftCollection = model.getEntryEntity("entryentity_left");
                erFileCnfHelper.sortBaseInfoField(deleteEntryList, "_right");
                //计算移动的行插入左侧后的排序值
                List<Integer> afterMoveOrder = erFileCnfHelper.getAfterMoveEntryCnfOrder(deleteEntryList,leftCollection);
                // The orders the moved rows held on the right, used for the set difference below.
                List<Integer> beforeMoveOrder = deleteEntryList.stream().map(entryRow -> entryRow.getInt("fieldorder_right")).collect(Collectors.toList());
                /***
                 *筛选出来移动后的顺序中在移动前的顺序中不存在的数据
                 */
                List<Integer> afterDiff = afterMoveOrder.stream().filter(afterOrder -> beforeMoveOrder.stream().noneMatch(beforeOrder -> beforeOrder.toString().equals(afterOrder.toString()))).collect(Collectors.toList());
                /***
                 * 筛选出来在移动前的顺序中不存在移动后的顺序中的数据
                 */
                List<Integer> beforeDiff = beforeMoveOrder.stream().filter(beforeOrder -> afterMoveOrder.stream().noneMatch(afterOrder -> afterOrder.toString().equals(beforeOrder.toString()))).collect(Collectors.toList());
                // min and max span every order that changed. When the new orders equal the old
                // ones, both stay null and no right row is renumbered.
                Integer minOrder = Stream.concat(beforeDiff.stream(),afterDiff.stream()).min(Comparator.naturalOrder()).orElse(null);
                /***
                 * 找出前后数据中存在的最大值
                 */
                Integer maxOrder = Stream.concat(beforeDiff.stream(),afterDiff.stream()).max(Comparator.naturalOrder()).orElse(null);
                // Collects the right rows whose order lies in [min, max], with their values and
                // positions. For example, one row moves from order 5 to order 3: afterDiff is [3],
                // beforeDiff is [5], and the remaining right rows with orders 3 and 4 are
                // collected.
                DynamicObjectCollection rightCollection = model.getEntryEntity("entryentity_right");
                List<Integer> sectionOrder = new ArrayList<>();
                List<Integer> sectionIndex = new ArrayList<>();
                /***
                 * 筛选出来移动行之后影响到的位置
                 */
                for (int i = 0;i < rightCollection.size();i++) {
                    // The null test sits inside the loop, so it ends the scan at the first row
                    // when nothing changed.
                    int fieldOrder = rightCollection.get(i).getInt("fieldorder_right");
                    if (minOrder == null || maxOrder == null) {
                        break;
                    }
                    if (fieldOrder == minOrder.intValue() || fieldOrder == maxOrder.intValue()) {
                        sectionOrder.add(fieldOrder);
                        sectionIndex.add(i);
                        continue;
                    }
                    if (fieldOrder > minOrder.intValue() && fieldOrder < maxOrder.intValue()) {
                        sectionOrder.add(fieldOrder);
                        sectionIndex.add(i);
                    }
                }
                // 这个时候sectionOrder以及sectionIndex这两个数组意味着移动后，该右侧实体在排序中所处的位置以及对应的顺序数值。
              	if (sectionOrder.size() != 0 && sectionIndex.size() != 0) {
                    //筛选出来非移动删除行，以及插入行对结果的影响。移动后的顺序不是连续的，剔除不连续的顺序
                    List<Integer> afterSettleOrder = Stream.concat(sectionOrder.stream().filter(section -> afterDiff.stream().noneMatch(after -> after.toString().equals(section.toString()))),beforeDiff.stream()).sorted().collect(Collectors.toList());
                    // 数组排序
                    Collections.sort(sectionIndex);
                    // New orders are the collected orders minus afterDiff, plus beforeDiff, in
                    // ascending order. They are given to the collected rows by ascending position.
                    // In the example above, orders 3 and 4 become 4 and 5, which frees order 3 for
                    // the moved row.
                    for (int i = 0; i < sectionIndex.size(); i++) {
                        model.setValue("fieldorder_right",afterSettleOrder.get(i),sectionIndex.get(i));
                    }
                }
              	
                //插入到左侧后还需要再次进行一次排序
                Collections.sort(afterMoveOrder);
                // The helper sets up the "_left" columns, and each row's values are added in that
                // column order.
                TableValueSetter deleteVs = new TableValueSetter(new String[0]);
                erFileCnfHelper.initTableValue(deleteVs, "_left");
                // The moved rows are sorted and afterMoveOrder is ascending, so the i-th row in
                // the sorted move list receives the i-th smallest new order.
                for(int i = 0;i<deleteEntryList.size();i++) {
                    DynamicObject dy = deleteEntryList.get(i);
                    Long entityKey;
                    // entitykey_right can be either a referenced object or a plain id, depending
                    // on how the row was filled.
                    if(dy.get("entitykey_right") instanceof DynamicObject) {
                        entityKey = dy.getDynamicObject("entitykey_right").getLong("id");
                    }else {
                        entityKey = dy.getLong("entitykey_right");
                    }
                    deleteVs.addRow(new Object[]{dy.getString("fieldname_right"),
                            dy.getString("fieldkey_right"),
                            entityKey,
                            dy.getLong("entitycnfid_right"),
                            false,
                            false,
                            false,
                            false,
                            true,
                            afterMoveOrder.get(i)
                    });
                }
              
                // Rows are appended after the leftIndex surviving left rows. The loop below writes
                // their ids starting at that index.
                model.batchCreateNewEntryRow("entryentity_left", deleteVs);
                int i = leftIndex;
                for (int j = 0; j< deleteEntryList.size();j++) {
                    model.setValue("entryentity_left.id", deleteEntryList.get(j).getLong("id"),i);
                    i++;
                }

                // The whole left grid is re-sorted after the append, so the moved rows take their
                // place in the field order.
                DynamicObjectCollection oldEntryCollection = model.getEntryEntity("entryentity_left");
                erFileCnfHelper.sortBaseInfoField(oldEntryCollection,"_left");
                // beginInit and endInit are paired in this branch. Changes made in between raise
                // no events, so the grid is refreshed explicitly.
                model.endInit();
                //刷新左侧分录
                view.updateView("entryentity_left");

                // The baseinfo right-to-left path ends here. The shared left-to-right code below
                // must not run.
                return;
            }
            //左侧的数据往右侧移动的时候
            model.beginInit();
            // Rows moving right keep their left order value. No renumbering is needed, because the
            // order is shared across both grids.
            model.getDataEntity(true);
            TableValueSetter deleteVs =  new TableValueSetter(new String[0]);
         
            // The table is set up with "_right" columns. Every inserted row gets the same fixed
            // flag pattern, with only name, key, entity, configuration id and order taken from the
            // source row.
            erFileCnfHelper.initTableValue(deleteVs, "_right");
            //左侧移动到右侧的时候直接给排序值
            for(DynamicObject deleteRow : deleteEntryList) {
                deleteVs.addRow(new Object[]{
                        deleteRow.getString("fieldname_left"),
                        deleteRow.getString("fieldkey_left"),
                        deleteRow.getDynamicObject("entitykey_left").getLong("id"),
                        deleteRow.getLong("entitycnfid_left"),
                        false,
                        true,
                        false,
                        false,
                        true,
                        deleteRow.getInt("fieldorder_left")
                });
            }
            // Rows are appended after the rightIndex surviving right rows, and ids are written
            // from that position onward.
            model.batchCreateNewEntryRow("entryentity_right", deleteVs);
            int i = rightIndex;
            for (int j = 0; j< deleteEntryList.size();j++) {
                model.setValue("entryentity_right.id", deleteEntryList.get(j).getLong("id"),i);
                i++;
            }
            // The sort can move rows, so enabling below is applied to every right row by its final
            // position.
            DynamicObjectCollection oldRightCollection = model.getEntryEntity("entryentity_right");
            erFileCnfHelper.sortBaseInfoField(oldRightCollection,"_right");
            // The init block ends here, after the right grid has been sorted.
            model.endInit();
            // New rows arrive with edit unchecked, so check and input are enabled only on right
            // rows whose edit box is ticked. Edit is enabled only when the entity allows editing.
            int newCollectionSize = oldRightCollection.size();
            HRPageCache pageCache = new HRPageCache(this.getPageCache());
            boolean isEntityEdit = pageCache.get("isentityedit",Boolean.class);
            boolean isEntityCheck = pageCache.get("isentitycheck",Boolean.class);
          	for (int rowIndex = 0; rowIndex < newCollectionSize;rowIndex++) {
                boolean isFieldEdit = oldRightCollection.get(rowIndex).getBoolean("isfieldedit" + "_right");
                view.setEnable(isEntityEdit ,rowIndex,new String[] { "isfieldedit" + "_right" });
                view.setEnable(isFieldEdit && isEntityCheck,rowIndex,new String[] { "isfieldcheck" + "_right" });
                view.setEnable(isFieldEdit,rowIndex,new String[] { "isfieldinput" + "_right" });
          	}
            // The view is refreshed explicitly because the values above were set inside
            // beginInit/endInit.
            view.updateView("entryentity_right");
        }else {
            //非基本信息，直接获取对应的值
            afterMoveSetValueByMul(deleteEntryList,fromEntry,leftIndex,rightIndex);
        }
    }


    /**
     * 处理其他实体，批量赋值目标分录的行数据
     *
     * @param insertEntryList
     * @param fromEntry
     * @param leftIndex
     * @param rightIndex
     */
    private void afterMoveSetValueByMul(DynamicObjectCollection insertEntryList, String fromEntry, int leftIndex, int rightIndex) {
        // Covers entities other than hers_baseinfo. Moved rows are appended to the target grid
        // with order 0, so no ordering is kept.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        IFormView view = this.getView();

        // fromEntryFlag is "_left" or "_right", and it selects which source columns are read.
        String fromEntryFlag = fromEntry.substring(11);
        String rightFlag = "entryentity_right".substring(11);
        String leftFlag = "entryentity_left".substring(11);
        // initTableValue prepares the target grid's columns: right columns for a left-to-right
        // move, left columns otherwise.
        TableValueSetter vs = new TableValueSetter(new String[0]);
        ERFileEntityFieldHelper erFileCnfHelper = HersDataFactory.getERFileCnfHelper();
        if ("entryentity_left".equals(fromEntry)) {
            erFileCnfHelper.initTableValue(vs, rightFlag);
        } else {
            erFileCnfHelper.initTableValue(vs,leftFlag);
        }
        for (DynamicObject entryRow : insertEntryList) {
            //从左侧移动到右侧
            if ("entryentity_left".equals(fromEntry)) {
                // Left-to-right rows differ from right-to-left rows only in the sixth value, true
                // here and false below. Every other flag value is the same fixed constant in both
                // directions.
                vs.addRow(new Object[]{entryRow.getString("fieldname" + fromEntryFlag),
                        entryRow.getString("fieldkey" + fromEntryFlag),
                        entryRow.getDynamicObject("entitykey" + fromEntryFlag).getLong("id"),
                        entryRow.getLong("entitycnfid" + fromEntryFlag),
                        false,
                        true,
                        false,
                        false,
                        true,
                        0
                });
              //从右侧移动到左侧
            } else if ("entryentity_right".equals(fromEntry)) {
                vs.addRow(new Object[]{entryRow.getString("fieldname" + fromEntryFlag),
                        entryRow.getString("fieldkey" + fromEntryFlag),
                        entryRow.getDynamicObject("entitykey" + fromEntryFlag).getLong("id"),
                        entryRow.getLong("entitycnfid" + fromEntryFlag),
                        false,
                        false,
                        false,
                        false,
                        true,
                        0
                });
            }
        }
        // The cached entity edit flag decides whether the new right rows get an enabled edit box.
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        boolean isEntityEdit = pageCache.get("isentityedit",Boolean.class);

        if ("entryentity_left".equals(fromEntry)) {
            model.batchCreateNewEntryRow("entryentity_right", vs);
            int i = rightIndex;
            for (int j = 0; j < insertEntryList.size();j++) {
                // New right rows arrive with edit unticked, so check and input start disabled.
                // They are enabled through setChangeEnable once edit is ticked.
                view.setEnable(isEntityEdit,i,new String[] { "isfieldedit" + rightFlag });
                view.setEnable(Boolean.FALSE,i,new String[] { "isfieldcheck" + rightFlag });
                view.setEnable(Boolean.FALSE,i,new String[] { "isfieldinput" + rightFlag });
                model.setValue("entryentity_right.id",insertEntryList.get(j).getLong("id"),i);
                i++;
            }
        } else {
            // Rows moved left need no enable handling, because the left grid has no editable
            // flags.
            model.batchCreateNewEntryRow("entryentity_left", vs);
            int i = leftIndex;
            for (int j = 0; j < insertEntryList.size();j++) {
                model.setValue("entryentity_left.id",insertEntryList.get(j).getLong("id"),i);
                i++;
            }
        }
    }

    /**
     * 按实体配置id查询已配置的字段数据
     */
    private DynamicObjectCollection getFieldData() {
        // Loads the stored rows for the entitycnfid page parameter. When there are none, it
        // returns an empty collection, never null.
        IFormView view = this.getView();
        Map<String, Object> entityMap =  view.getFormShowParameter().getCustomParams();
        Long entityCnfId;
        // fastjson can deliver small numbers as Integer and larger ones as Long, so both forms are
        // accepted and converted to Long.
        if (entityMap.get("entitycnfid") instanceof Integer) {
            entityCnfId = ((Integer) entityMap.get("entitycnfid")).longValue();
        } else {
            entityCnfId = (Long) entityMap.get("entitycnfid");
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_filemobfieldbase");
        QFilter entityCnfFilter = new QFilter("entitycnfid","=",entityCnfId);
        DynamicObject[] allData = helper.query(SELECTFIELDS_BASE,new QFilter[]{entityCnfFilter});
        DynamicObjectCollection fieldTableData = new DynamicObjectCollection();
        if(allData.length == 0) {
            return fieldTableData ;
        }
        fieldTableData.addAll(Arrays.asList(allData));
        return fieldTableData;
    }

    /**
     * 全选
     * @param selectBtn 用来区分全选的操作的按钮
     * @param checkboxValue 用来表示全部勾选或者全部取消勾选
     */
    private void setAllSelect(String selectBtn,boolean checkboxValue) {
        // Select-all for edit sets every right row. Select-all for check or input sets only rows
        // whose edit box is ticked. For example, with three rows where only row 0 is editable,
        // ticking allfieldcheck ticks check on row 0 alone.
        IDataModel model = this.getModel();
        String entryFlag = "entryentity_right".substring(11);
        // 获取右侧表格入职档案配置的全部数据
        DynamicObjectCollection rows = model.getEntryEntity("entryentity_right");
        //如果没有表格数据直接退出
        if (rows.size() == 0) {
            return;
        }
        //遍历数据并赋值
        for (int i = 0; i < rows.size(); i++) {
            // The edit value is read per row, before any change made in this loop, so check and
            // input follow the current edit ticks.
            boolean isfieldEdit = (boolean) model.getValue("isfieldedit" + entryFlag, i);
            if (isfieldEdit && !"isfieldedit".equals(selectBtn)) {
                model.setValue(selectBtn + entryFlag, checkboxValue, i);
            } else if ("isfieldedit".equals(selectBtn)) {
                // Setting isfieldedit_right through the model reaches propertyChanged for each
                // row. Unticking edit therefore also clears and disables that row's check and
                // input boxes.
                model.setValue(selectBtn + entryFlag, checkboxValue, i);
            }
        }
    }

    /**
     * Moves the selected right rows up or down as one block and then renumbers fieldorder_right by
     * position. The set of order values stays the same; only their assignment to rows changes.
     */
    private void moveEntryUpAndDown(String operate) {
        AbstractFormDataModel  model = (AbstractFormDataModel) this.getModel();
        IFormView view = this.getView();
        // beginInit suppresses change events while rows are deleted and reinserted. Every return
        // path calls endInit.
        model.getDataEntity(true);
        model.beginInit();
        //获取当前被选择的行
        int[] selectRows = ((EntryGrid) this.getControl("entryentity_right")).getSelectRows();
        if (selectRows.length == 0) {
            model.endInit();
            return;
        }
        //获取右侧表格所有数据
        DynamicObjectCollection rightCollection = model.getEntryEntity("entryentity_right");
        // The order values are recorded by position before any change, so they can later be given
        // back to the same positions.
        List<Integer> rightOrder = rightCollection.stream().map(dy -> dy.getInt("fieldorder_right")).collect(Collectors.toList());
        // Selected rows are kept in selection order and reinserted as one block, even if they were
        // not adjacent.
        DynamicObjectCollection deleteEntryCollection = new DynamicObjectCollection();
        List<Integer> canMoveList = new ArrayList<>(selectRows.length);
        //构建新的点位表
        for (int selectRow : selectRows) {
          DynamicObject entryRowEntity = rightCollection.get(selectRow);
          deleteEntryCollection.add(entryRowEntity);
          canMoveList.add(selectRow);
        }
        //删除掉需要移动的点位
        model.deleteEntryRows("entryentity_right", selectRows);
        // Up puts the block one row above the first selected row, or at row 0 when that row is
        // already first. Down uses last − count + 2, counted on the grid after deletion. For
        // example, with 5 rows and rows 1 and 2 selected, down gives 2 − 2 + 2 = 2, so the block
        // moves to rows 2 and 3.
        int insertIndex;
        //默认排序
        Collections.sort(canMoveList);
        if ("btnup".equals(operate)) {
            //向上移动：以第一个选中行为准，若已在第一行则仍置顶，否则插入到其上一行的位置
            insertIndex = (canMoveList.get(0) - 1) > -1 ? canMoveList.get(0) - 1 : 0;
        } else {
            //向下移动：以最后一个选中行为准，插入到其下一行之后，若已在最后一行则仍置于末尾
            insertIndex = canMoveList.get(canMoveList.size() - 1) - canMoveList.size() + 2;
        }
        //插入计算好的点位
        DynamicObjectCollection afterDeleteRightCollection = model.getEntryEntity("entryentity_right");
        // The clamp keeps a block that is already at the bottom at the end. For example, with 5
        // rows and row 4 selected, down gives 5, which is clamped to the 4 remaining rows, so the
        // row stays last.
        insertIndex = Math.min(insertIndex, afterDeleteRightCollection.size());
        // The rows are inserted straight into the model's collection, which is done while init
        // mode is on.
        afterDeleteRightCollection.addAll(insertIndex,deleteEntryCollection);
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        boolean isEntityEdit = pageCache.get("isentityedit",Boolean.class);
        boolean isEntityCheck = pageCache.get("isentitycheck",Boolean.class);
        // Position i gets the order value that position i held before the move, so the stored
        // order follows the new row sequence.
        for (int i = 0;i < afterDeleteRightCollection.size();i++) {
          // The edit box follows the cached entity edit flag. Check needs the row's edit tick and
          // the entity check flag, and input needs only the edit tick.
          afterDeleteRightCollection.get(i).set("fieldorder_right",rightOrder.get(i)) ;
          boolean isFieldEdit = afterDeleteRightCollection.get(i).getBoolean("isfieldedit" + "_right");
          view.setEnable(isEntityEdit ,i,new String[] { "isfieldedit" + "_right" });
          view.setEnable(isFieldEdit && isEntityCheck,i,new String[] { "isfieldcheck" + "_right" });
          view.setEnable(isFieldEdit,i,new String[] { "isfieldinput" + "_right" });
        }
        // endInit closes the block opened above. Because the changes raised no events, the right
        // grid is redrawn explicitly.
        model.endInit();
        view.updateView("entryentity_right");
    }




}

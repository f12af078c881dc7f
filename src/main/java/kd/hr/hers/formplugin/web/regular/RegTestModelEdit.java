/*
 * Runs an edit form where a user builds a test model as an ordered list of exam types, and each
 * type holds an ordered list of exam items. The working state lives in the page cache. It holds a
 * list of type maps, each with an id, a name and a list of item maps. It also holds string lists
 * of the type ids and item ids already added, used to filter the pickers, and a map with the
 * currently selected type and item. Click and property handlers change that state, rebuild panel
 * metadata through RegTestModelDynamicView and push it with updateControlMetadata. afterBindData
 * loads the state from the saved entry rows, and beforeDoOperation writes it back into those rows
 * when saving.
 */
package kd.hr.hers.formplugin.web.regular;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.formplugin.web.reg.exam.RegTestModelDynamicView;

/**
 * Form plugin that also acts as the click listener for the dynamically built labels and
 * containers. onGetControl attaches those controls to this instance, so their clicks reach
 * click().
 */
public class RegTestModelEdit extends HRDataBaseEdit implements ClickListener {

    /**
     * Matched with contains, not equality. Any operation key containing this text triggers the
     * entry rebuild before the operation and the default-flag handling after it.
     */
    private static final String BTN_SAVE = "save";
    private static final String BAR_PREVIEW = "bar_preview";

    private static final String FIELD_ID = "id";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_NUMBER = "number";
    private static final String FIELD_ISDEFAULT = "isdefault";
    private static final String FIELD_BASEDATAEXAMITEM = "basedataexamitem";
    private static final String FIELD_BASEDATAEXAMTYPE = "basedataexamtype";
    private static final String FIELD_ENTRYENTITY = "entryentity";

    private static final String FIELD_REGEXAMTYPE = "regexamtype";
    private static final String FIELD_REGEXAMITEM = "regexamitem";
    private static final String FIELD_GROUP = "group";

    /**
     * Stored value of the isdefault field when a model is not the default. Any other value counts
     * as default in checkIsDefalutAndUpdate.
     */
    private static final String NOT_DEFAULT = "0";

    private static final String HERS_REGTESTMODEL = "hers_regtestmodel";
    private static final String HERS_TESTMODELPREVIEW = "hers_testmodelpreview";

    /**
     * Key prefixes of the dynamically built panels. Each is followed by an exam type id or an item
     * id. Handlers recover the id by cutting the prefix length off the clicked key, so every
     * generated key must start with its prefix.
     */
    private static final String FLEX_ADDTYPE = "flexaddtype";
    private static final String FLEX_REGTESTPANEL = "flexregtestpanel";
    private static final String FLEX_EXAMITEMLIST = "flexexamitemlist";
    private static final String FLEX_LISTITEM = "flexlistitem";
    private static final String FLEX_EXAMTYPE = "flexexamtype";
    private static final String FLEX_ITEMCONTAINER = "flexitemcontainer";
    private static final String FLEX_TESTITEM = "flextestitem";
    private static final String FLEX_MOVETESTITEM = "flexmovetestitem";
    private static final String FLEX_OPERATEITEM = "flexoperateitem";
    private static final String FLEX_ADDITEM = "flexadditem";
    private static final String FLEX_EXAMITEM = "flexexamitem";

    /**
     * Label key prefixes. The add-item, move-up, move-down and delete labels carry the exam type
     * id. The item number and item name labels carry the exam item id.
     */
    private static final String LBL_ITEMNUMBER = "lblitemnumber";
    private static final String LBL_EXAMITEM = "lblexamitem";
    private static final String LBL_MOVEUP = "lblmoveup";
    private static final String LBL_MOVEDOWN = "lblmovedown";
    private static final String LBL_ADDTYPE = "lbladdtype";
    private static final String LBL_ADDITEM = "lbladditem";
    private static final String LBL_DELETEITEM = "lbldeleteitem";
    private static final String LBL_EXAMTYPE = "lblexamtype";

    /**
     * Vector icon key prefixes. All except VECTOR_ADDTYPE are suffixed with an exam type id and
     * parsed back by substring in their handlers.
     */
    private static final String VECTOR_ADDTYPE = "vecaddtype";
    private static final String VECTOR_SETTOP = "vecsettop";
    private static final String VECTOR_MOVEUP = "vecmoveup";
    /**
     * The text is "vecmovebottom". It neither contains nor is contained in VECTOR_SETBOTTOM's
     * "vecsetbottom", so move-down and set-bottom clicks reach different branches in click.
     */
    private static final String VECTOR_MOVEDOWN = "vecmovebottom";
    private static final String VECTOR_SETBOTTOM = "vecsetbottom";
    private static final String VECTOR_DELTYPE = "vecdeltype";
    private static final String VECTOR_ADDITEM = "vectoradditem";

    /**
     * Contained in the flex, vector and label add-type keys. A single contains check in click
     * therefore covers all three controls registered in registerListener.
     */
    private static final String KEY_ADDTYPE = "addtype";

    /**
     * Page cache keys. CACHE_LASTSELECTTYPEID and CACHE_LASTSELECTITEMID are also used as keys
     * inside the map stored under CACHE_LASTTYPEITEMIDMAP. That map is always read, changed and
     * stored back whole.
     */
    private static final String CACHE_LASTTYPEITEMIDMAP = "lasttypeitemidmap";
    private static final String CACHE_LASTSELECTTYPEID = "lastselecttypeid";
    private static final String CACHE_EXAMTYPELIST = "examtypelist";
    private static final String CACHE_EXAMTYPEIDLIST = "examtypeidlist";
    private static final String CACHE_EXAMITEMIDLIST = "examitemidlist";
    private static final String CACHE_LASTSELECTITEMID = "lastselectitemid";

    /**
     * Keys of the maps inside the cached type list. A type map holds an id, a name and an item
     * list. Each item map holds an id and a name. The same list is handed to the preview form.
     */
    private static final String MAPKEY_EXAMTYPEID = "examtypeid";
    private static final String MAPKEY_EXAMITEMLIST = "examitemlist";
    private static final String MAPKEY_EXAMITEMID = "examitemid";
    private static final String MAPKEY_EXAMTYPENAME = "examtypename";
    private static final String MAPKEY_EXAMITEMNAME = "examitemname";

    /**
     * Separator between the type id and the item id in list item keys. Both ids are digit strings,
     * so splitting on this letter gives back exactly the two ids.
     */
    private static final String REGEX_S = "s";

    /**
     * Colours for the unselected and selected states. COLOR_5582F3 marks a selected type or
     * focused item, and createOperateItemPanel also compares against it.
     */
    private static final String COLOR_F3F3F5 = "#f3f3f5";
    private static final String COLOR_999999 = "#999999";
    private static final String COLOR_EEEEEE = "#eeeeee";
    private static final String COLOR_333333 = "#333333";
    private static final String COLOR_F3F8FF = "#f3f8ff";
    private static final String COLOR_5582F3 = "#5582F3";
    private static final String COLOR_FF3737 = "#FF3737";
    private static final String STATUS_A = "A";
    /**
     * Cache flag set to "1" after a save that reported errors and to "0" after a clean one.
     * itemClick does not open the preview while it is "1".
     */
    private static final String KEY_SAVEFAIL = "savefail";

    /**
     * Before a save, copies the cached type and item lists into the entry rows. The panels only
     * change the page cache, so without this step the save would store the rows loaded when the
     * form was bound.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate)args.getSource();
        String operateKey = source.getOperateKey();
        if (operateKey.contains(BTN_SAVE)) {
            setValueToEntryEntity();
        }
    }

    /**
     * After a save, records whether it failed so the preview can be blocked. On success it clears
     * the default flag on the other models.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (operateKey.contains(BTN_SAVE)) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
            HRPageCache pageCache = new HRPageCache(this.getPageCache());
            // Any error or validation message counts as a failure. Only an empty list leads to the
            // default-flag update.
            if (allErrorOrValidateInfo.size() != 0){
                pageCache.put(KEY_SAVEFAIL,"1");
            }else{
                pageCache.put(KEY_SAVEFAIL,"0");
                this.checkIsDefalutAndUpdate();
            }
        }
    }

    /**
     * The static add-type controls get listeners only when the status field equals "A".
     * onGetControl applies the same check to the generated controls, so in any other status the
     * panels cannot be clicked.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        String status = (String)this.getModel().getValue("status");
        if (HRStringUtils.equals(status,STATUS_A)) {
            this.addClickListeners(new String[]{FLEX_ADDTYPE,VECTOR_ADDTYPE,LBL_ADDTYPE});
        }
    }

    /**
     * Routes a click by the prefix text found in the control key. None of the tested texts
     * contains another, so each key reaches exactly one handler. The handlers assume the key
     * starts with the prefix they cut off.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control =  (Control)evt.getSource();
        String key = control.getKey();
        if (key.contains(LBL_ADDITEM) || key.contains(VECTOR_ADDITEM)) {
            addExamItem(key);
        }else if (key.contains(KEY_ADDTYPE)) {
            addExamType();
        }else if (key.contains(LBL_DELETEITEM)) {
            deleteExamItem(key);
        }else if (key.contains(FLEX_LISTITEM)) {
            selectExamItem(key);
        }else if (key.contains(FLEX_EXAMTYPE)) {
            selectExamType(key);
        }else if (key.contains(LBL_MOVEUP)) {
            moveUpExamItem(key);
        }else if (key.contains(LBL_MOVEDOWN)) {
            moveDownExamItem(key);
        }else if (key.contains(VECTOR_SETTOP)) {
            setTopExamType(key);
        }else if(key.contains(VECTOR_MOVEUP)){
            moveUpExamType(key);
        }else if(key.contains(VECTOR_MOVEDOWN)){
            moveDownExamType(key);
        }else if(key.contains(VECTOR_SETBOTTOM)){
            setBottomExamType(key);
        }else if(key.contains(VECTOR_DELTYPE)){
            deleteExamType(key);
        }
    }

    /**
     * Opens the preview form in a new main tab and passes it the cached type list. Nothing opens
     * if the last save failed, if no type exists, or if none of the types has an item.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch(itemKey){
            case BAR_PREVIEW:
                HRPageCache pageCache = new HRPageCache(this.getPageCache());
                String isSaveFail = pageCache.get(KEY_SAVEFAIL, String.class);
                // A missing flag counts as not failed, so preview works before any save has been
                // attempted.
                if (HRStringUtils.equals(isSaveFail,"1")) {
                    return;
                }
                List<Map<String, Object>> examTypeList = (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);
                if (examTypeList == null || examTypeList.size() == 0 ) {
                    return;
                }
                // One type with at least one item is enough to allow preview. Types with no items
                // are still passed along in the list.
                boolean isNoExamItem = true;
                for (Map<String, Object> typeMap : examTypeList) {
                    List<Map<String, Object>> itemList = (List<Map<String, Object>>)typeMap.get(MAPKEY_EXAMITEMLIST);
                    if (itemList != null && itemList.size() != 0) {
                        isNoExamItem = false;
                        break;
                    }
                }
                if (isNoExamItem) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择考评题目再预览",
                            "RegTestModelEdit_0", "hr-hers-formplugin", new Object[0]));
                    return;
                }
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(HERS_TESTMODELPREVIEW);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // The whole cached structure goes over as a custom parameter, including type maps
                // that have no items.
                showParameter.setCustomParam(CACHE_EXAMTYPELIST,examTypeList);
                this.getView().showForm(showParameter);
                break;
            default:
        }
    }

    /**
     * Reacts to picks made in the two hidden multi-select fields that addExamType and addExamItem
     * open. The new selection is merged into the cached state and the affected panels are redrawn.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        switch (e.getProperty().getName()) {
            case FIELD_BASEDATAEXAMTYPE:
                // Only non-null values are handled. The null values set by addExamType and
                // addExamItem to clear the field fall through without changes.
                if (this.getModel().getValue(FIELD_BASEDATAEXAMTYPE) != null) {
                    DynamicObjectCollection examTypeCollection =
                            (DynamicObjectCollection)e.getChangeSet()[0].getNewValue();
                    if (examTypeCollection == null || examTypeCollection.size() == 0) {
                        return;
                    }
                    HRPageCache pageCache = new HRPageCache(this.getPageCache());
                    List<Map<String, Object>> examTypeList =
                            (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);

                    List<String> examTypeIdList = (List<String>)pageCache.get(CACHE_EXAMTYPEIDLIST, List.class);

                    Map<String, Object> lastTypeItemIdMap =
                            (Map<String, Object>)pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);

                    Long currentTypeId = null;
                    // If either list is missing, both start empty again so the type maps and the
                    // id list stay aligned.
                    if (examTypeIdList == null || examTypeList == null) {
                        examTypeList = new ArrayList<>();
                        examTypeIdList = new ArrayList<>();
                    }
                    if (lastTypeItemIdMap == null) {
                        lastTypeItemIdMap = new HashMap<>();
                    }
                    for (DynamicObject dynamicObject : examTypeCollection) {
                        // Each selected row holds the exam type object at property index 1; its id
                        // and localized name are copied into a new type map that has no item list
                        // yet.
                        DynamicObject examTypeObject = (DynamicObject)dynamicObject.get(1);
                        Long examTypeId = examTypeObject.getLong(FIELD_ID);
                        Map<String, Object> typeMap = new HashMap<>();
                        typeMap.put(MAPKEY_EXAMTYPEID, examTypeId);
                        typeMap.put(MAPKEY_EXAMTYPENAME, examTypeObject.getLocaleString(FIELD_NAME).getLocaleValue());
                        examTypeList.add(typeMap);
                        examTypeIdList.add(examTypeObject.get(FIELD_ID).toString());
                        // The first newly picked type becomes the selected type. For example,
                        // picking types 7 and 9 selects 7.
                        if (currentTypeId == null) {
                            currentTypeId = examTypeId;
                        }
                    }
                    lastTypeItemIdMap.put(CACHE_LASTSELECTTYPEID, currentTypeId);
                    // The selected item is cleared because the newly selected type has no items
                    // yet.
                    lastTypeItemIdMap.put(CACHE_LASTSELECTITEMID,null);
                    pageCache.put(CACHE_LASTTYPEITEMIDMAP, lastTypeItemIdMap);
                    // The cache must be updated before the panel is built, because
                    // createTestItemPanelAp reads the type list back from the cache.
                    pageCache.put(CACHE_EXAMTYPELIST,examTypeList);
                    pageCache.put(CACHE_EXAMTYPEIDLIST,examTypeIdList);
                    // Every type panel is rebuilt unselected, and then the panel of the current
                    // type is redrawn selected.
                    FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
                    this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());
                    this.updateTypePanelSelected(currentTypeId);
                }
                break;
            case FIELD_BASEDATAEXAMITEM:
                // Picked items are appended to whichever type is currently selected in the cache.
                // addExamItem sets that selection before opening the picker.
                if (this.getModel().getValue(FIELD_BASEDATAEXAMITEM) != null) {
                    DynamicObjectCollection examItemCollection =
                            (DynamicObjectCollection)e.getChangeSet()[0].getNewValue();
                    if (examItemCollection == null || examItemCollection.size() == 0) {
                        return;
                    }
                    HRPageCache pageCache = new HRPageCache(this.getPageCache());

                    List<Map<String, Object>> examTypeList =
                            (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);
                    // Items cannot be placed without a type list, so a pick made before any type
                    // exists is dropped.
                    if (examTypeList == null) {
                        return;
                    }

                    List<String> examItemIdList = (List<String>)pageCache.get(CACHE_EXAMITEMIDLIST, List.class);

                    if (examItemIdList == null) {
                        // Item ids gathered across all types feed the "not in" filter of the item
                        // picker, so an item cannot be added twice anywhere in the model.
                        examItemIdList = new ArrayList<>(examItemCollection.size());
                    }
                    Long currentItemId = null;
                    List<Map<String, Object>> examItemList = new ArrayList<>(examItemCollection.size());
                    for (DynamicObject dynamicObject : examItemCollection) {
                        DynamicObject examItemObject = (DynamicObject)dynamicObject.get(1);
                        Long examItemId = (Long)examItemObject.get(FIELD_ID);
                        if (currentItemId == null) {
                            // The first picked item becomes the focused item shown after the
                            // redraw.
                            currentItemId = examItemId;
                        }
                        examItemIdList.add(examItemId.toString());
                        String examItemName = examItemObject.getLocaleString(FIELD_NAME).getLocaleValue();
                        Map<String, Object> examItemMap = new HashMap<>();
                        examItemMap.put(MAPKEY_EXAMITEMID, examItemId);
                        examItemMap.put(MAPKEY_EXAMITEMNAME, examItemName);
                        examItemList.add(examItemMap);
                    }

                    Map<String, Object> lastTypeItemIdMap =
                            (Map<String, Object>)pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
                    if (lastTypeItemIdMap == null) {
                        lastTypeItemIdMap = new HashMap<>();
                    }
                    Object lastTypeId = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
                    Long currentTypeId = null;
                    if (lastTypeId != null) {
                        currentTypeId = Long.valueOf(lastTypeId.toString());
                    }
                    // Finds the type map whose id equals the selected type and appends the new
                    // item maps after its existing items, creating the list if the type had none.
                    for (Map<String, Object> typeMap : examTypeList) {
                        Object id = typeMap.get(MAPKEY_EXAMTYPEID);
                        Long typeId = null;
                        if (id != null) {
                            typeId = Long.valueOf(id.toString());
                        }
                        if (!HRObjectUtils.equals(currentTypeId, typeId)) {
                            continue;
                        }
                        List<Map<String, Object>> itemList =
                                (List<Map<String, Object>>)typeMap.get(MAPKEY_EXAMITEMLIST);
                        if (itemList == null) {
                            itemList = new ArrayList<>();
                        }
                        itemList.addAll(examItemList);
                        typeMap.put(MAPKEY_EXAMITEMLIST,itemList);
                        break;
                    }
                    pageCache.put(CACHE_EXAMTYPELIST,examTypeList);
                    pageCache.put(CACHE_EXAMITEMIDLIST,examItemIdList);
                    lastTypeItemIdMap.put(CACHE_LASTSELECTTYPEID,currentTypeId);
                    lastTypeItemIdMap.put(CACHE_LASTSELECTITEMID,currentItemId);
                    pageCache.put(CACHE_LASTTYPEITEMIDMAP, lastTypeItemIdMap);
                    // Only that type's item list panel is rebuilt, with the first new item drawn
                    // focused.
                    this.updateItemPanelSelected(currentTypeId,currentItemId);
                }
                break;
            default:
        }
    }

    /**
     * Rebuilds the cached state from the saved entry rows. This runs only when the form opens in
     * EDIT or VIEW status; new forms start with an empty cache.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (!HRObjectUtils.equals(status,OperationStatus.EDIT) && !HRObjectUtils.equals(status,OperationStatus.VIEW)) {
            return;
        }
        // Each entry row pairs one exam type with one exam item, in the order the rows are stored.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection(FIELD_ENTRYENTITY);
        if (entryEntity == null || entryEntity.size() == 0) {
            return;
        }
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        List<Map<String, Object>> examTypeList = new ArrayList<>();
        List<Map<String, Object>> examItemList = new ArrayList<>();
        int size = entryEntity.size();

        List<String> examTypeIdList = new ArrayList<>();
        List<String> examItemIdList = new ArrayList<>(size);

        Long lastTypeId = null;
        Map<String, Object> examTypeMap = new HashMap<>();
        // Consecutive rows with the same type id are grouped under one type map. For example, rows
        // (type 5, item 1), (type 5, item 2), (type 8, item 3) give type 5 with items 1 and 2, and
        // type 8 with item 3. This relies on setValueToEntryEntity writing all items of a type
        // next to each other.
        for (int i = 0; i < size; i++) {
            DynamicObject dynamicObject = entryEntity.get(i);
            DynamicObject regExamType = (DynamicObject)dynamicObject.get(FIELD_REGEXAMTYPE);
            DynamicObject regExamItem = (DynamicObject)dynamicObject.get(FIELD_REGEXAMITEM);
            Long examTypeId = (Long)regExamType.get(FIELD_ID);
            String examTypeName = regExamType.getLocaleString(FIELD_NAME).getLocaleValue();
            Long examItemId = (Long)regExamItem.get(FIELD_ID);
            String examItemName = regExamItem.getLocaleString(FIELD_NAME).getLocaleValue();
            examItemIdList.add(examItemId.toString());
            // The first row opens the first group. Its equality check below then passes, so no
            // empty group is stored.
            if (i == 0) {
                lastTypeId = examTypeId;
                examTypeMap.put(MAPKEY_EXAMTYPEID, examTypeId);
                examTypeMap.put(MAPKEY_EXAMTYPENAME, examTypeName);
            }
            // When the type changes, the finished group is stored with its items, and a new map
            // and item list are started for the new type.
            if (!HRObjectUtils.equals(lastTypeId,examTypeId)) {
                examTypeMap.put(MAPKEY_EXAMITEMLIST,examItemList);
                examTypeList.add(examTypeMap);
                examTypeIdList.add(lastTypeId.toString());

                examItemList = new ArrayList<>();
                examTypeMap = new HashMap<>();
                examTypeMap.put(MAPKEY_EXAMTYPEID, examTypeId);
                examTypeMap.put(MAPKEY_EXAMTYPENAME, examTypeName);
            }
            lastTypeId = examTypeId;
            Map<String, Object> examItemMap = new HashMap<>();
            examItemMap.put(MAPKEY_EXAMITEMID, examItemId);
            examItemMap.put(MAPKEY_EXAMITEMNAME, examItemName);
            examItemList.add(examItemMap);
            // The last row closes the open group; otherwise the final type would be lost. With a
            // single row, the group opened at index 0 is closed here.
            if (i == size -1) {
                examTypeMap.put(MAPKEY_EXAMITEMLIST,examItemList);
                examTypeList.add(examTypeMap);
                examTypeIdList.add(examTypeId.toString());
            }
        }
        // No selected type or item is stored here, so item move and delete clicks do nothing until
        // the user selects something.
        pageCache.put(CACHE_EXAMTYPELIST,examTypeList);
        pageCache.put(CACHE_EXAMTYPEIDLIST,examTypeIdList);
        pageCache.put(CACHE_EXAMITEMIDLIST,examItemIdList);
        FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
        this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());
    }

    /**
     * Supplies control instances for the dynamically generated keys, which the form does not know
     * from its metadata. Each one is registered with this plugin as click listener. This is done
     * only in status "A".
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        String status = (String)this.getModel().getValue("status");
        if (!HRStringUtils.equals(status,STATUS_A)) {
            return;
        }
        // Operation labels get a Label control.
        if (key.contains(LBL_ADDITEM) || key.contains(LBL_DELETEITEM)
                || key.contains(LBL_MOVEUP) || key.contains(LBL_MOVEDOWN)) {
            Label addItemLabel = new Label();
            addItemLabel.setKey(key);
            addItemLabel.setView(this.getView());
            addItemLabel.addClickListener(this);
            e.setControl(addItemLabel);
        }else if (key.contains(FLEX_LISTITEM) || key.contains(FLEX_EXAMTYPE)
                || key.contains(VECTOR_SETTOP) || key.contains(VECTOR_MOVEUP)
                || key.contains(VECTOR_MOVEDOWN) || key.contains(VECTOR_SETBOTTOM)
                || key.contains(VECTOR_DELTYPE) || key.contains(VECTOR_ADDITEM)) {
            Container container = new Container();
            container.setKey(key);
            container.setView(this.getView());
            container.addClickListener(this);
            e.setControl(container);
        }
    }

    /**
     * Removes a whole exam type. Its item ids are removed from the picker exclusion list, its id
     * from the type id list, and the full panel is rebuilt.
     */
    private void deleteExamType(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // The type id is the key text after the delete-icon prefix. For example, "vecdeltype42"
        // gives 42.
        Long examTypeId = Long.valueOf(key.substring(VECTOR_DELTYPE.length()));
        List<Map<String, Object>> examTypeList =
                (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);
        List<String> examTypeIdList = (List<String>)pageCache.get(CACHE_EXAMTYPEIDLIST, List.class);
        List<String> examItemIdList = (List<String>)pageCache.get(CACHE_EXAMITEMIDLIST, List.class);

        // Locates the type's position in the list. The items of the matched type are released
        // before the loop ends.
        int currentIndex = 0;
        int size = examTypeList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> typeMap = examTypeList.get(i);
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (!HRObjectUtils.equals(examTypeId,typeId)) {
                continue;
            }
            currentIndex = i;
            List<Map<String, Object>> examItemList =
                    (List<Map<String, Object>>)typeMap.get(MAPKEY_EXAMITEMLIST);
            // A type without items needs no item id removal, but it is still removed from the list
            // below.
            if (examItemList == null || examItemList.size() == 0) {
                break;
            }
            for (Map<String, Object> itemMap : examItemList) {
                Object itemId = itemMap.get(MAPKEY_EXAMITEMID);
                if (itemId != null) {
                    examItemIdList.remove(itemId.toString());
                }
            }
            break;
        }
        // Removal by index removes the type map, while the type id list is a list of strings, so
        // its entry is removed by value.
        examTypeList.remove(currentIndex);
        examTypeIdList.remove(examTypeId.toString());
        pageCache.put(CACHE_EXAMTYPELIST,examTypeList);
        pageCache.put(CACHE_EXAMTYPEIDLIST,examTypeIdList);
        pageCache.put(CACHE_EXAMITEMIDLIST,examItemIdList);
        // The cache is written before the rebuild because createExamDynamicPanel reads it back for
        // each type.
        FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
        this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());
        this.updateTypePanelSelected(examTypeId);
    }

    /**
     * Moves a type to the end of the list and redraws the panels with that type highlighted.
     */
    private void setBottomExamType(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Long examTypeId = Long.valueOf(key.substring(VECTOR_SETBOTTOM.length()));
        List<Map<String, Object>> examTypeList =
                (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);

        int currentIndex = 0;
        int size = examTypeList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> typeMap = examTypeList.get(i);
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (!HRObjectUtils.equals(examTypeId,typeId)) {
                continue;
            }
            currentIndex = i;
            break;
        }
        // A type that is already last stays put, and nothing is redrawn.
        if (currentIndex == size - 1) {
            return;
        }
        // After the removal the list has size - 1 entries, so inserting at size - 1 appends. For
        // example, with four types and the target at index 1, the list shrinks to three and the
        // type is added at index 3, the end.
        Map<String, Object> typeMap = examTypeList.remove(currentIndex);
        examTypeList.add(size - 1, typeMap);
        pageCache.put(CACHE_EXAMTYPELIST,examTypeList);
        FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
        this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());
        this.updateTypePanelSelected(examTypeId);
    }

    /**
     * Swaps a type with the one after it, then redraws all panels with the moved type highlighted.
     */
    private void moveDownExamType(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Long examTypeId = Long.valueOf(key.substring(VECTOR_MOVEDOWN.length()));
        List<Map<String, Object>> examTypeList =
                (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);

        int currentIndex = 0;
        int size = examTypeList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> typeMap = examTypeList.get(i);
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (!HRObjectUtils.equals(examTypeId,typeId)) {
                continue;
            }
            currentIndex = i;
            break;
        }
        // The last type cannot move further down.
        if (currentIndex == size - 1) {
            return;
        }
        // Removing and reinserting one place later swaps neighbours. For example, in [A, B, C],
        // moving B from index 1 gives [A, C] and then [A, C, B].
        Map<String, Object> typeMap = examTypeList.remove(currentIndex);
        examTypeList.add(currentIndex + 1, typeMap);
        pageCache.put(CACHE_EXAMTYPELIST,examTypeList);
        FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
        this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());
        this.updateTypePanelSelected(examTypeId);
    }

    /**
     * Swaps a type with the one before it, then redraws all panels with the moved type
     * highlighted.
     */
    private void moveUpExamType(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Long examTypeId = Long.valueOf(key.substring(VECTOR_MOVEUP.length()));
        List<Map<String, Object>> examTypeList =
                (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);

        int currentIndex = 0;
        int size = examTypeList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> typeMap = examTypeList.get(i);
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (!HRObjectUtils.equals(examTypeId,typeId)) {
                continue;
            }
            currentIndex = i;
            break;
        }
        // The first type cannot move further up, and nothing is redrawn.
        if (currentIndex == 0) {
            return;
        }
        Map<String, Object> typeMap = examTypeList.remove(currentIndex);
        // For example, in [A, B, C], moving C from index 2 gives [A, B] and then [A, C, B].
        examTypeList.add(currentIndex - 1, typeMap);
        pageCache.put(CACHE_EXAMTYPELIST,examTypeList);
        FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
        this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());
        this.updateTypePanelSelected(examTypeId);
    }

    /**
     * Moves a type to the front of the list and redraws all panels with it highlighted.
     */
    private void setTopExamType(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Long examTypeId = Long.valueOf(key.substring(VECTOR_SETTOP.length()));
        List<Map<String, Object>> examTypeList =
                (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);
        int currentIndex = 0;
        int size = examTypeList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> typeMap = examTypeList.get(i);
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (!HRObjectUtils.equals(examTypeId,typeId)) {
                continue;
            }
            currentIndex = i;
            break;
        }
        if (currentIndex == 0) {
            return;
        }
        Map<String, Object> typeMap = examTypeList.remove(currentIndex);
        examTypeList.add(0, typeMap);
        pageCache.put(CACHE_EXAMTYPELIST,examTypeList);
        FlexPanelAp examPanelAp = this.createExamDynamicPanel(examTypeList);
        this.getView().updateControlMetadata(FLEX_REGTESTPANEL, examPanelAp.createControl());
        this.updateTypePanelSelected(examTypeId);
    }

    /**
     * Moves the focused item one place down within its type. The click only acts when the label
     * belongs to the currently selected type, and it uses the item stored as last selected.
     */
    private void moveDownExamItem(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());

        Map<String, Object> lastTypeItemIdMap = (Map<String, Object>)pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        // Without any stored selection there is nothing to move.
        if (lastTypeItemIdMap == null) {
            return;
        }
        Object tId = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
        Long currentTypeId = null;
        if (tId != null) {
            currentTypeId = Long.valueOf(tId.toString());
        }
        Object iId = lastTypeItemIdMap.get(CACHE_LASTSELECTITEMID);
        Long currentItemId = null;
        if (iId != null) {
            currentItemId = Long.valueOf(iId.toString());
        }

        Long examTypeId = Long.valueOf(key.substring(LBL_MOVEDOWN.length()));
        // A move-down label on a type other than the selected one is ignored, because the stored
        // item belongs to the selected type.
        if (!HRObjectUtils.equals(examTypeId,currentTypeId)) {
            return;
        }
        List<Map<String, Object>> examTypeList =
                (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);

        List<Map<String, Object>> examItemList = null;
        for (Map<String, Object> typeMap : examTypeList) {
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(currentTypeId,typeId)) {
                examItemList = (List<Map<String, Object>>)typeMap.get(MAPKEY_EXAMITEMLIST);
                break;
            }
        }
        if (examItemList == null || examItemList.size() == 0) {
            return;
        }
        // Finds the position of the focused item by comparing ids as Long values, since cached ids
        // may come back as another numeric type.
        int currentIndex = 0;
        int size = examItemList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> itemMap = examItemList.get(i);
            Object id = itemMap.get(MAPKEY_EXAMITEMID);
            Long itemId = null;
            if (id != null) {
                itemId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(itemId,currentItemId)) {
                currentIndex = i;
                break;
            }
        }
        // The last item cannot move further down.
        if (currentIndex == size - 1) {
            return;
        }
        // The item map list belongs to the type map inside examTypeList, so storing examTypeList
        // saves the new order. For example, in items [1, 2, 3] with 2 focused, the order becomes
        // [1, 3, 2].
        Map<String, Object> currentMap = examItemList.remove(currentIndex);
        examItemList.add(currentIndex + 1, currentMap);

        pageCache.put(CACHE_EXAMTYPELIST,examTypeList);
        // Only the item list panel of that type is redrawn, keeping the moved item focused.
        this.updateItemPanelSelected(currentTypeId,currentItemId);
    }

    /**
     * Moves the focused item one place up within the selected type. It follows the same checks as
     * moveDownExamItem and stops when the item is already first.
     */
    private void moveUpExamItem(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());

        Map<String, Object> lastTypeItemIdMap = (Map<String, Object>)pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        if (lastTypeItemIdMap == null) {
            return;
        }
        Object tId = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
        Long currentTypeId = null;
        if (tId != null) {
            currentTypeId = Long.valueOf(tId.toString());
        }
        Object iId = lastTypeItemIdMap.get(CACHE_LASTSELECTITEMID);
        Long currentItemId = null;
        if (iId != null) {
            currentItemId = Long.valueOf(iId.toString());
        }
        Long examTypeId = Long.valueOf(key.substring(LBL_MOVEUP.length()));
        if (!HRObjectUtils.equals(examTypeId,currentTypeId)) {
            return;
        }
        List<Map<String, Object>> examTypeList =
                (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);

        List<Map<String, Object>> examItemList = null;
        for (Map<String, Object> typeMap : examTypeList) {
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(currentTypeId,typeId)) {
                examItemList = (List<Map<String, Object>>)typeMap.get(MAPKEY_EXAMITEMLIST);
                break;
            }
        }
        if (examItemList == null || examItemList.size() == 0) {
            return;
        }
        int currentIndex = 0;
        int size = examItemList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> itemMap = examItemList.get(i);
            Object id = itemMap.get(MAPKEY_EXAMITEMID);
            Long itemId = null;
            if (id != null) {
                itemId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(itemId,currentItemId)) {
                currentIndex = i;
                break;
            }
        }
        if (currentIndex == 0) {
            return;
        }
        Map<String, Object> currentMap = examItemList.remove(currentIndex);
        // For example, in items [1, 2, 3] with 3 focused, the order becomes [1, 3, 2].
        examItemList.add(currentIndex - 1, currentMap);

        pageCache.put(CACHE_EXAMTYPELIST,examTypeList);
        this.updateItemPanelSelected(currentTypeId,currentItemId);
    }

    /**
     * Opens the exam type picker, limited to types not yet in the model. The picks come back
     * through propertyChanged.
     */
    private void addExamType() {
        MulBasedataEdit examTypeF7 = (MulBasedataEdit)this.getControl(FIELD_BASEDATAEXAMTYPE);
        // Clearing the field first means the change event after the pick carries only the new
        // selection. The null value set here is skipped by propertyChanged.
        this.getModel().setValue(FIELD_BASEDATAEXAMTYPE,null);
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        List<String> examTypeIdList = (List<String>)pageCache.get(CACHE_EXAMTYPEIDLIST, List.class);
        // Excludes the ids already in the cached type id list, so a type cannot be added twice.
        QFilter qFilter = new QFilter(FIELD_ID,"not in",examTypeIdList);
        examTypeF7.setQFilter(qFilter);
        examTypeF7.click();
    }

    /**
     * Marks a type as selected after its panel is clicked. The previously selected type is redrawn
     * unselected and the new one selected. Clicking the already selected type changes nothing on
     * screen.
     */
    private void selectExamType(String key) {
        Long examTypeId = Long.valueOf(key.substring(FLEX_EXAMTYPE.length()));
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Map<String, Object> lastTypeItemIdMap = (Map<String, Object>)pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        if (lastTypeItemIdMap == null) {
            lastTypeItemIdMap = new HashMap<>();
        }
        Object tId = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
        Long lastTypeId = null;
        if (tId != null) {
            lastTypeId = Long.valueOf(tId.toString());
        }
        // The selected item is left as it was, so item move and delete still refer to the
        // previously focused item.
        lastTypeItemIdMap.put(CACHE_LASTSELECTTYPEID,examTypeId);
        pageCache.put(CACHE_LASTTYPEITEMIDMAP, lastTypeItemIdMap);
        if (!HRObjectUtils.equals(examTypeId,lastTypeId)) {
            this.updateTypePanelUnSelected(lastTypeId);
            this.updateTypePanelSelected(examTypeId);
        }
    }

    /**
     * Focuses an item after its list row is clicked. The row key carries both ids, and if the item
     * belongs to another type, the type highlight moves as well.
     */
    private void selectExamItem(String key) {
        // Splits the key text after the prefix at the separator. For example, "flexlistitem12s34"
        // gives type 12 and item 34.
        String[] ids = key.substring(FLEX_LISTITEM.length()).split(REGEX_S);
        Long typeId = Long.valueOf(ids[0]);
        Long itemId = Long.valueOf(ids[1]);

        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Map<String, Object> lastTypeItemIdMap = (Map<String, Object>)pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        if (lastTypeItemIdMap == null) {
            lastTypeItemIdMap = new HashMap<>();
        }
        Object tId = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
        Long lastTypeId = null;
        if (tId != null) {
            lastTypeId = Long.valueOf(tId.toString());
        }
        lastTypeItemIdMap.put(CACHE_LASTSELECTTYPEID,typeId);
        lastTypeItemIdMap.put(CACHE_LASTSELECTITEMID,itemId);
        pageCache.put(CACHE_LASTTYPEITEMIDMAP, lastTypeItemIdMap);
        if (!HRObjectUtils.equals(typeId,lastTypeId)) {
            this.updateTypePanelUnSelected(lastTypeId);
            this.updateTypePanelSelected(typeId);
        }
        // The item panel is always redrawn so the focus border follows the clicked item, even
        // within the same type.
        this.updateItemPanelSelected(typeId,itemId);
    }

    /**
     * Deletes the focused item of the selected type when that type's delete label is clicked. Only
     * that type's item list panel is rebuilt.
     */
    private void deleteExamItem(String key) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        List<Map<String, Object>> examTypeList =
                (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);
        if (examTypeList == null) {
            return;
        }
        List<String> examItemIdList = (List<String>)pageCache.get(CACHE_EXAMITEMIDLIST, List.class);
        if (examItemIdList == null) {
            return;
        }
        Map<String, Object> lastTypeItemIdMap = (Map<String, Object>)pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        if (lastTypeItemIdMap == null) {
            return;
        }

        // With no selected type, no focused item, or a label from another type, a prompt asks the
        // user to choose the item to delete.
        Object tId = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
        if (tId == null) {
            this.getView().showMessage(ResManager.loadKDString("请选择需要删除的项目!",
                    "RegTestModelEdit_1", "hr-hers-formplugin", new Object[0]));
            return;
        }
        Long lastTypeId = Long.valueOf(tId.toString());

        Object iId = lastTypeItemIdMap.get(CACHE_LASTSELECTITEMID);
        if (iId == null) {
            this.getView().showMessage(ResManager.loadKDString("请选择需要删除的项目!",
                    "RegTestModelEdit_1", "hr-hers-formplugin", new Object[0]));
            return;
        }
        Long lastItemId = Long.valueOf(iId.toString());
        Long examTypeId = Long.valueOf(key.substring(LBL_DELETEITEM.length()));

        if (!HRObjectUtils.equals(examTypeId,lastTypeId)) {
            this.getView().showMessage(ResManager.loadKDString("请选择需要删除的项目!",
                    "RegTestModelEdit_1", "hr-hers-formplugin", new Object[0]));
            return;
        }
        // The item id is released from the picker exclusion list and the focus is cleared before
        // the item map itself is removed.
        examItemIdList.remove(lastItemId.toString());
        lastTypeItemIdMap.put(CACHE_LASTSELECTTYPEID,lastTypeId);
        lastTypeItemIdMap.put(CACHE_LASTSELECTITEMID,null);
        pageCache.put(CACHE_LASTTYPEITEMIDMAP, lastTypeItemIdMap);

        List<Map<String, Object>> newExamItemList = null;
        boolean isDeleteItem = false;
        Iterator<Map<String, Object>> itemIterator;
        Long itemId;
        // Searches the item list of the clicked type and removes the map whose id matches the
        // focused item, through the iterator so the list is not changed during iteration.
        for (Map<String, Object> examTypeMap : examTypeList) {
            Object id = examTypeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(typeId,examTypeId)) {
                List<Map<String, Object>> examItemList
                        = (List<Map<String, Object>>)examTypeMap.get(MAPKEY_EXAMITEMLIST);

                if (examItemList == null) {
                    return;
                }
                itemIterator = examItemList.iterator();
                while (itemIterator.hasNext()) {
                    Map<String, Object> examItemMap = itemIterator.next();
                    Object eiId = examItemMap.get(MAPKEY_EXAMITEMID);
                    itemId = null;
                    if (eiId != null) {
                        itemId = Long.valueOf(eiId.toString());
                    }
                    if (HRObjectUtils.equals(lastItemId,itemId)) {
                        itemIterator.remove();
                        newExamItemList = examItemList;
                        isDeleteItem = true;
                        break;
                    }
                }
                if (isDeleteItem) {
                    break;
                }
            }
        }
        // If no item map matched, the panel is rebuilt from an empty list.
        if (newExamItemList == null) {
            newExamItemList = new ArrayList<>();
        }
        pageCache.put(CACHE_EXAMTYPELIST,examTypeList);
        pageCache.put(CACHE_EXAMITEMIDLIST,examItemIdList);
        // The panel is rebuilt with no focused item, matching the cleared selection, and replaces
        // the control keyed by the list prefix plus the type id.
        FlexPanelAp examItemPanelAp =
                this.createExamItemListPanelAp(newExamItemList, examTypeId, null, false);
        this.getView().updateControlMetadata(FLEX_EXAMITEMLIST + examTypeId, examItemPanelAp.createControl());
    }

    /**
     * Opens the exam item picker for one type. The type id comes from either the add vector or the
     * add label, and becomes the selected type so that propertyChanged files the picks under it.
     */
    private void addExamItem(String key) {
        MulBasedataEdit examItemF7 = (MulBasedataEdit)this.getControl(FIELD_BASEDATAEXAMITEM);
        Long examTypeId = null;
        // The vector key is tested first. Each branch cuts its own prefix length off the key
        // before parsing the id.
        if (key.contains(VECTOR_ADDITEM)) {
            examTypeId = Long.valueOf(key.substring(VECTOR_ADDITEM.length()));
        }else if (key.contains(LBL_ADDITEM)) {
            examTypeId = Long.valueOf(key.substring(LBL_ADDITEM.length()));
        }
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Map<String, Object> lastTypeItemIdMap = (Map<String, Object>)pageCache.get(CACHE_LASTTYPEITEMIDMAP, Map.class);
        if (lastTypeItemIdMap == null) {
            lastTypeItemIdMap = new HashMap<>();
        }
        Object id = lastTypeItemIdMap.get(CACHE_LASTSELECTTYPEID);
        Long lastTypeId = null;
        if (id != null) {
            lastTypeId = Long.valueOf(id.toString());
        }

        // The highlight moves only when the clicked type differs from the selected one.
        if (!HRObjectUtils.equals(examTypeId,lastTypeId)) {
            this.updateTypePanelUnSelected(lastTypeId);
            this.updateTypePanelSelected(examTypeId);
        }
        lastTypeItemIdMap.put(CACHE_LASTSELECTTYPEID,examTypeId);
        pageCache.put(CACHE_LASTTYPEITEMIDMAP, lastTypeItemIdMap);

        // Both picker fields are cleared so the next change event carries only new picks.
        // propertyChanged skips these null values.
        this.getModel().setValue(FIELD_BASEDATAEXAMTYPE, null);
        this.getModel().setValue(FIELD_BASEDATAEXAMITEM, null);
        List<String> examItemIdList = (List<String>)pageCache.get(CACHE_EXAMITEMIDLIST, List.class);
        // Offers only items whose group equals this type and whose id is not yet used anywhere in
        // the model.
        QFilter qFilter = new QFilter(FIELD_GROUP,"=",examTypeId);
        qFilter.and(new QFilter(FIELD_ID,"not in",examItemIdList));
        examItemF7.setQFilter(qFilter);
        examItemF7.click();
    }

    /**
     * When the saved model is marked default, clears the default flag on every other test model
     * record. The records are chosen by a different number, so after a successful save at most
     * this model keeps the flag.
     */
    private void checkIsDefalutAndUpdate() {
        String isdefault = (String)this.getModel().getValue(FIELD_ISDEFAULT);
        String number = (String)this.getModel().getValue(FIELD_NUMBER);
        // Nothing happens when the saved model is not default.
        if (HRStringUtils.equals(NOT_DEFAULT,isdefault)) {
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HERS_REGTESTMODEL);
        // All records whose number differs from this one are loaded and set to "0", whatever their
        // current flag.
        QFilter numFilter = new QFilter(FIELD_NUMBER,"!=", number);
        QFilter[] filters = new QFilter[] {numFilter};
        String select = "id,isdefault";
        DynamicObject[] objects = serviceHelper.query(select, filters);
        for (DynamicObject object : objects) {
            object.set(FIELD_ISDEFAULT,NOT_DEFAULT);
        }
        serviceHelper.save(objects);
    }

    /**
     * Rewrites the entry rows from the cached type list: one row per item, carrying its type id
     * and item id.
     */
    private void setValueToEntryEntity() {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        IDataModel model = this.getModel();
        List<Map<String, Object>> examTypeList =
                (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection(FIELD_ENTRYENTITY);
        // Rows are cleared before the empty check. With no cached types, the save stores a model
        // with no rows.
        entryEntity.clear();
        if (examTypeList == null || examTypeList.size() == 0) {
            return;
        }
        List<Map<String, Object>> examItemList;
        Long examItemId;
        int index;
        // Types without items produce no rows, so they are missing when the form is bound again.
        // Rows follow type order and then item order, which keeps each type's rows together for
        // the grouping in afterBindData.
        for (Map<String, Object> examTypeMap : examTypeList) {
            examItemList = (List<Map<String, Object>>)examTypeMap.get(MAPKEY_EXAMITEMLIST);
            if (examItemList == null || examItemList.size() == 0) {
                continue;
            }
            Object tId = examTypeMap.get(MAPKEY_EXAMTYPEID);
            Long examTypeId = null;
            if (tId != null) {
                examTypeId = Long.valueOf(tId.toString());
            }
            for (Map<String, Object> examItemMap : examItemList) {
                Object iId = examItemMap.get(MAPKEY_EXAMITEMID);
                examItemId = null;
                if (iId != null) {
                    examItemId = Long.valueOf(iId.toString());
                }
                // createNewEntryRow returns the new row index, and setValue writes the type and
                // item ids into that row.
                index = model.createNewEntryRow(FIELD_ENTRYENTITY);
                model.setValue(FIELD_REGEXAMTYPE,examTypeId,index);
                model.setValue(FIELD_REGEXAMITEM, examItemId, index);
            }
        }
    }

    /**
     * Builds the outer panel with one container per cached type, in list order. Every type is
     * drawn unselected, and callers highlight the current one afterwards.
     */
    private FlexPanelAp createExamDynamicPanel(List<Map<String, Object>> examTypeList) {
        FlexPanelAp examPanelAp = new FlexPanelAp();
        examPanelAp.setWrap(false);
        examPanelAp.setKey(FLEX_REGTESTPANEL);
        int size = examTypeList.size();
        for (int i = 0; i < size; i++) {
            Map<String, Object> examTypeMap = examTypeList.get(i);
            Object id = examTypeMap.get(MAPKEY_EXAMTYPEID);
            Long examTypeId = null;
            if (id != null) {
                examTypeId = Long.valueOf(id.toString());
            }
            // Each type container is built from the cache by id, not from the map passed in, so
            // the cache must already hold the same list.
            FlexPanelAp testItemAp = this.createTestItemPanelAp(examTypeId, false);
            examPanelAp.getItems().add(testItemAp);
        }
        return examPanelAp;
    }

    /**
     * Builds the container of one type. The cached type list supplies the type's name and items,
     * and isSelected switches the colour set. The container keys end in the type id, so the update
     * methods can replace exactly this panel.
     */
    private FlexPanelAp createTestItemPanelAp(Long examTypeId, boolean isSelected) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        List<Map<String, Object>> examTypeList =
                (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);
        // Without a cached list, a placeholder panel is returned instead of a type container.
        if (examTypeList == null) {
            FlexPanelAp panelAp = new FlexPanelAp();
            panelAp.setKey("nothingpanel");
            return panelAp;
        }
        List<Map<String, Object>> examItemList = null;
        String examTypeName = "";
        for (Map<String, Object> typeMap : examTypeList) {
            Object tId = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (tId != null) {
                typeId = Long.valueOf(tId.toString());
            }
            if (HRObjectUtils.equals(examTypeId,typeId)) {
                examItemList = (List<Map<String, Object>>)typeMap.get(MAPKEY_EXAMITEMLIST);
                examTypeName = (String)typeMap.get(MAPKEY_EXAMTYPENAME);
                break;
            }
        }
        // The unselected colours are the defaults. A selected type gets a light blue background
        // and the blue accent for the operations and the border.
        String testItemBgColor = COLOR_F3F3F5;
        String operateBgColor = COLOR_999999;
        String testBgColor = COLOR_EEEEEE;
        if (isSelected) {
            testItemBgColor = COLOR_F3F8FF;
            operateBgColor = COLOR_5582F3;
            testBgColor = COLOR_5582F3;
        }
        // Nesting: the item container holds the test item panel and the move panel. The test item
        // panel holds the type name panel, the operation row and the item list.
        RegTestModelDynamicView dynamicView = new RegTestModelDynamicView();
        FlexPanelAp itemContainerAp =
                dynamicView.customItemContainerAp(FLEX_ITEMCONTAINER + examTypeId);
        FlexPanelAp testItemAp =
                dynamicView.customTestItemAp(FLEX_TESTITEM + examTypeId,testBgColor);
        FlexPanelAp examTypePanelAp
                = dynamicView.customExamTypePanelAp(FLEX_EXAMTYPE + examTypeId, testItemBgColor);
        LabelAp examTypeLabelAp
                = dynamicView.customExamTypeLabelAp(LBL_EXAMTYPE + examTypeId, examTypeName);
        examTypePanelAp.getItems().add(examTypeLabelAp);
        testItemAp.getItems().add(examTypePanelAp);

        FlexPanelAp operateItemPanel = this.createOperateItemPanel(examTypeId, operateBgColor);
        testItemAp.getItems().add(operateItemPanel);

        // A type with no items still gets an empty panel under the list key, so later updates of
        // that key find a control to replace.
        FlexPanelAp examItemPanelAp = new FlexPanelAp();
        examItemPanelAp.setWrap(false);
        examItemPanelAp.setKey(FLEX_EXAMITEMLIST + examTypeId);
        if (examItemList != null && examItemList.size() != 0) {
            examItemPanelAp =
                    this.createExamItemListPanelAp(examItemList,examTypeId, null, false);
        }

        testItemAp.getItems().add(examItemPanelAp);
        itemContainerAp.getItems().add(testItemAp);
        // isSelected is passed on so the move and delete icons follow the same highlight.
        FlexPanelAp moveOperatePanelAp =
                dynamicView.customMoveTestItemAp(FLEX_MOVETESTITEM + examTypeId, examTypeId,isSelected);
        itemContainerAp.getItems().add(moveOperatePanelAp);
        return itemContainerAp;
    }

    /**
     * Builds the row of add, move up, move down and delete controls for one type. Each key ends in
     * the type id, which the click handlers parse back.
     */
    private FlexPanelAp createOperateItemPanel(Long examTypeId, String color) {
        RegTestModelDynamicView dynamicView = new RegTestModelDynamicView();
        FlexPanelAp operateItemAp = dynamicView.customOperateItemAp(FLEX_OPERATEITEM + examTypeId);
        FlexPanelAp addItemPanelAp = dynamicView.customAddItemPanelAp(FLEX_ADDITEM +examTypeId);
        VectorAp addVectorAp = dynamicView.customAddVectorAp(VECTOR_ADDITEM + examTypeId, color);
        LabelAp addItemLabelAp = dynamicView.customOperateLabelAp(LBL_ADDITEM + examTypeId, "32px"
                , ResManager.loadKDString("添加题目", "RegTestModelEdit_2", "hr-hers-formplugin", new Object[0]), color);
        addItemPanelAp.getItems().add(addVectorAp);
        addItemPanelAp.getItems().add(addItemLabelAp);
        LabelAp moveUpLabelAp = dynamicView.customOperateLabelAp(LBL_MOVEUP + examTypeId, "34px"
                , ResManager.loadKDString("上移", "RegTestModelEdit_3", "hr-hers-formplugin", new Object[0]), color);
        LabelAp moveDownLabelAp = dynamicView.customOperateLabelAp(LBL_MOVEDOWN + examTypeId, "32px"
                , ResManager.loadKDString("下移", "RegTestModelEdit_4", "hr-hers-formplugin", new Object[0]), color);
        // Delete is red only when the row uses the selected accent colour. For example, a selected
        // type gets "#5582F3", so delete shows "#FF3737", while an unselected type gets "#999999"
        // and delete stays grey.
        String redColor = COLOR_FF3737;
        if (!HRStringUtils.equals(COLOR_5582F3, color)) {
            redColor = color;
        }
        LabelAp deleteItemLabelAp = dynamicView.customOperateLabelAp(LBL_DELETEITEM + examTypeId, "30px"
                , ResManager.loadKDString("删除", "RegTestModelEdit_5", "hr-hers-formplugin", new Object[0]), redColor);
        operateItemAp.getItems().add(addItemPanelAp);
        operateItemAp.getItems().add(moveUpLabelAp);
        operateItemAp.getItems().add(moveDownLabelAp);
        operateItemAp.getItems().add(deleteItemLabelAp);
        return operateItemAp;
    }

    /**
     * Builds the item list panel of one type, one numbered row per item in list order. The row
     * whose id equals itemId gets the accent colours, and only when isItemFocus is true.
     */
    private FlexPanelAp createExamItemListPanelAp(List<Map<String, Object>> examItemList,
                                                  Long examTypeId, Long itemId, boolean isItemFocus) {
        RegTestModelDynamicView dynamicView = new RegTestModelDynamicView();
        FlexPanelAp examItemListPanelAp = dynamicView.customExamItemListPanelAp(FLEX_EXAMITEMLIST + examTypeId);
        // A null list produces an empty panel under the same key, which updateItemPanelSelected
        // relies on when the type is not found.
        if (examItemList == null) {
            return examItemListPanelAp;
        }
        int itemSize = examItemList.size();
        for (int j = 0; j < itemSize; j++) {
            Map<String, Object> examItemMap = examItemList.get(j);
            Object iId = examItemMap.get(MAPKEY_EXAMITEMID);
            Long examItemId = null;
            if (iId != null) {
                examItemId = Long.valueOf(iId.toString());
            }
            String examItemName = (String)examItemMap.get(MAPKEY_EXAMITEMNAME);
            String numberColor = COLOR_333333;
            String borderColor = COLOR_EEEEEE;
            // itemId must be non-null and isItemFocus true for any row to be highlighted. Rebuilds
            // after a delete pass false, so no row is focused.
            if (itemId != null && HRObjectUtils.equals(itemId, examItemId) && isItemFocus) {
                numberColor = COLOR_5582F3;
                borderColor = COLOR_5582F3;
            }
            FlexPanelAp examItemPanelAp =
                    dynamicView.customExamItemPanelAp(FLEX_EXAMITEM + examItemId);
            // zero-pad single-digit item numbers
            String numPrefix = "0";
            // Positions 1 to 9 become "01" to "09", and from the tenth item on, for example "10",
            // no padding is added.
            if (j + 1 > 9) {
                numPrefix = "";
            }
            LabelAp itemNumLabelAp =
                    dynamicView.customItemNumberAp(LBL_ITEMNUMBER + examItemId,numPrefix + (j + 1), numberColor);
            // The row key joins the type id and item id with the separator, so selectExamItem can
            // recover both from a click.
            FlexPanelAp listItemPanelAp =
                    dynamicView.customListItemAp(FLEX_LISTITEM + examTypeId + REGEX_S + examItemId,borderColor);
            LabelAp examItemLabelAp =
                    dynamicView.customExamItemLabelAp(LBL_EXAMITEM + examItemId, examItemName);
            FlexPanelAp evaluateStarAp =
                    dynamicView.customEvaluateStarAp(examItemId, false, false, 0);
            listItemPanelAp.getItems().add(examItemLabelAp);
            listItemPanelAp.getItems().add(evaluateStarAp);
            examItemPanelAp.getItems().add(itemNumLabelAp);
            examItemPanelAp.getItems().add(listItemPanelAp);
            examItemListPanelAp.getItems().add(examItemPanelAp);
        }
        return examItemListPanelAp;
    }

    /**
     * Redraws one type's container with the unselected colours. A null id is passed through when
     * nothing was selected before.
     */
    private void updateTypePanelUnSelected(Long typeId) {
        FlexPanelAp currentTestItemPanelAp = this.createTestItemPanelAp(typeId, false);
        this.getView().updateControlMetadata(FLEX_ITEMCONTAINER + typeId, currentTestItemPanelAp.createControl());
    }

    /**
     * Redraws one type's container with the selected colours, replacing the control keyed by the
     * container prefix plus the type id.
     */
    private void updateTypePanelSelected(Long typeId) {
        FlexPanelAp currentTestItemPanelAp = this.createTestItemPanelAp(typeId,true);
        this.getView().updateControlMetadata(FLEX_ITEMCONTAINER + typeId, currentTestItemPanelAp.createControl());
    }

    /**
     * Rebuilds one type's item list from the cache with the given item focused, and replaces the
     * control keyed by the list prefix plus the type id.
     */
    private void updateItemPanelSelected(Long typeId, Long itemId) {
        List<Map<String, Object>> examItemList = this.getExamItemListByTypeId(typeId);
        FlexPanelAp examItemPanelAp =
                this.createExamItemListPanelAp(examItemList, typeId, itemId, true);
        this.getView().updateControlMetadata(FLEX_EXAMITEMLIST + typeId, examItemPanelAp.createControl());
    }

    /**
     * Returns the item list stored under the given type in the cached type list. It returns null
     * when the cache is empty, the type is not found, or the type has no items yet.
     */
    private List<Map<String, Object>> getExamItemListByTypeId(Long examTypeId) {
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        List<Map<String, Object>> examTypeList = (List<Map<String, Object>>)pageCache.get(CACHE_EXAMTYPELIST, List.class);
        List<Map<String, Object>> examItemList = null;
        if (examTypeList == null) {
            return null;
        }
        for (Map<String, Object> typeMap : examTypeList) {
            Object id = typeMap.get(MAPKEY_EXAMTYPEID);
            Long typeId = null;
            if (id != null) {
                typeId = Long.valueOf(id.toString());
            }
            if (HRObjectUtils.equals(examTypeId,typeId)) {
                examItemList = (List<Map<String, Object>>)typeMap.get(MAPKEY_EXAMITEMLIST);
                break;
            }
        }
       return examItemList;
    }
}

/*
 * Drives the edit form for a mobile employee-file configuration: the "entryentity" grid lists the
 * entities the configuration covers, and each row links to a modal field-configuration page. Field
 * settings chosen on that page, or copied from a source configuration, are held in the page cache
 * under "entityfieldmap" (entity identity to field rows) and written to "hers_filemobfieldbase"
 * only after a save or submit succeeds. Before the save, field rows whose grid entry was removed
 * are deleted, keyed by the entry id stored in "entitycnfid". Row ids therefore have to survive
 * reordering. Enable states of the two grid check columns follow "isentityedit" and a fixed lock
 * list.
 */
package kd.hr.hers.formplugin.mobile.file.filesetting;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;
import kd.hr.hers.business.file.service.person.ERFileMobCnfService;
import kd.hr.hers.business.file.servicehelper.ERFileEntityFieldHelper;

public class FileMobEntityCnfPlugin extends HRDataBaseEdit implements HyperLinkClickListener, BeforeF7SelectListener {

    /**
     * Entity identities whose "isentityedit" cell is disabled. getInitDataMap parses this text on
     * every call, and all five entries carry true.
     */
    private final static String entityLockJson = "{\"entityinfo\":[\n" +
            "  {\"entityidentity\":\"hers_empentrel\",\"isentitylock\":true},\n" +
            "  {\"entityidentity\":\"hers_empcontract\",\"isentitylock\":true},\n" +
            "  {\"entityidentity\":\"hers_emporgrelall\",\"isentitylock\":true},\n" +
            "  {\"entityidentity\":\"hers_empjobrel\",\"isentitylock\":true},\n" +
            "  {\"entityidentity\":\"hers_empprotocol\",\"isentitylock\":true}\n" +
            "]}";
    /**
     * Identities given default grid rows on a new configuration. setEntityData reads only the
     * "entityidentity" key of each entry.
     */
    private final static String presetEntityJson = "{\"entityinfo\":[\n" +
            "  {\"entityidentity\":\"hers_baseinfo\"}\n" +
            "]}";
    /**
     * Columns read from "hers_filemobfieldbase" when a source configuration's field rows are
     * copied for a copy operation.
     */
    private final static String SELECTFIELDS_BASE = "id,fieldname,fieldkey,entitykey,entitycnfid," +
            "isfieldedit,isfieldshow,isfieldinput,isfieldcheck,isfieldremove,fieldorder";


    /**
     * Hooks the link column of the grid to hyperLinkClick and the grid toolbar to itemClick.
     * Without this the field-configuration page and the top, bottom and add buttons would not
     * respond.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = getControl("entryentity");
        entryGrid.addHyperClickListener(this);
        this.addItemClickListeners("advcontoolbarap");
        this.addClickListeners("flexsavebar");
    }

    /**
     * Sorts the loaded grid rows by ascending "seq", so that row index i matches seq i+1.
     * propertyChanged and moveRowEverywhere both depend on that mapping.
     */
    @Override
    public void afterLoadData(EventObject e) {
        DynamicObjectCollection rows = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        rows.sort((o1, o2) -> {
            int seq1 = o1.getInt("seq");
            int seq2 = o2.getInt("seq");
            return seq1 - seq2;
        });
    }

    /**
     * Toolbar visibility is set first. copyConfig then fills the cache when the form was opened
     * for a copy, and the per-row enable states are applied last. If "createorg" is empty, the
     * current request's org id, as a string, is used for both create and use org.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setPresetDataStatus();
        copyConfig();
        setInitEnable();
        IDataModel model = getModel();
        if (model.getValue("createorg") == null){
            String orgId = Long.toString(RequestContext.getOrCreate().getOrgId());
            model.setValue("createorg",orgId);
            model.setValue("useorg",orgId);
        }
    }

    /**
     * Only a new record gets the preset default rows, and only while its grid is empty.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        setEntityData();
    }

    /**
     * "seq" is one-based, so seq 3 means row index 2. A new entity choice resets that row's
     * "isentitycheck" to false and disables the cell, the same as turning "isentityedit" off.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty iDataEntityProperty = e.getProperty();
        String name = iDataEntityProperty.getName();
        if ("isentityedit".equals(name)) {
            int index = e.getChangeSet()[0].getDataEntity().getInt("seq");
            Boolean isEdit = (Boolean) e.getChangeSet()[0].getNewValue();
            setChangeEnable(isEdit, index - 1);
        } else if ("entitykey".equals(name)) {
            int index = e.getChangeSet()[0].getDataEntity().getInt("seq");
            setChangeEnable(Boolean.FALSE, index - 1);
        }
    }

    /**
     * "settop" moves the selected rows to index 0 and "setbottom" to the last index, and both then
     * clear the grid selection. "setadd" opens the hidden entity F7 after registering this plugin
     * so that beforeF7Select swaps in a multi-select list.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case "settop":
                moveRowEverywhere(0);
                ((EntryGrid) this.getControl("entryentity")).clearEntryState();
                break;
            case "setbottom":
                DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
                moveRowEverywhere(rows.size() - 1);
                ((EntryGrid) this.getControl("entryentity")).clearEntryState();
                break;
            case "setadd":
                BasedataEdit entityF7 = this.getControl("entitykeyf7");
                entityF7.addBeforeF7SelectListener(this);
                entityF7.click();
                break;
        }
    }

    /**
     * The clicked row index picks the grid row whose field configuration is opened.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
        DynamicObject rowData = rows.get(evt.getRowIndex());
        this.skipFieldConfigPage(rowData);
    }

    /**
     * Turns the F7 into a modal multi-select lookup list of "hers_erfileentity". Its close
     * callback uses the same key, so closedCallBack sends the selection to afterCloseAddEntity.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        ListShowParameter listShowParameter = (ListShowParameter) evt.getFormShowParameter();
        listShowParameter.setMultiSelect(true);
        listShowParameter.setBillFormId("hers_erfileentity");
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setLookUp(true);
        listShowParameter.setCloseCallBack(new CloseCallBack(this,
                "hers_erfileentity"));
        this.getView().showForm(listShowParameter);
    }

    /**
     * Callbacks are told apart by action id: the entity lookup adds rows, and the
     * field-configuration page refreshes the cached field rows.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("hers_erfileentity".equals(actionId)) {
            this.afterCloseAddEntity(closedCallBackEvent);
        } else if ("hers_filemobfieldcnf".equals(actionId)) {
            this.afterCloseFieldConfig(closedCallBackEvent);
        }
    }

    /**
     * Applies only to save and submit. It requires at least one grid row and rejects a name or
     * number already used by another configuration. It copies each row's "seq" into "entityorder"
     * and finally purges field rows of removed entries.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if (StringUtils.equals(operate.getOperateKey(), "save") || StringUtils.equals(operate.getOperateKey(), "submit")) {
            IDataModel model = getModel();
            DynamicObjectCollection rows = model.getEntryEntity("entryentity");
            IFormView view = this.getView();
            // Cancelling does not end this method. The duplicate check and the entityorder update
            // below still run; the field-config deletion is skipped once the save is cancelled.
            if (rows.size() < 1) {
                // The message is loaded through ResManager under its resource key, so the shown
                // text can be localized.
                view.showErrorNotification(
                        ResManager.loadKDString("\u4e3a\u786e\u4fdd\u79fb\u52a8\u7aef\u5458\u5de5\u6863\u6848\u6b63\u5e38\u663e\u793a\u5e94\u7528\uff0c" +
                                        "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u4fe1\u606f\u5206\u7c7b",
                                "FileMobEntityCnfPlugin_0", "hr-hers-formplugin"));
                args.setCancel(true);
            }
            // The duplicate check compares only the current locale's name with the stored locale
            // name of other records.
            String number = (String) model.getValue("number");
            String name = ((OrmLocaleValue) model.getValue("name")).getLocaleValue();
            Long cnfId = HRJSONUtils.getLongValOfCustomParam(model.getValue("id"));
            HRBaseServiceHelper cnfHelper = new HRBaseServiceHelper("hers_erfilemobcnf");
            QFilter numberFilter = new QFilter("number", "=", number);
            QFilter nameFilter = new QFilter("name", "=", name);
            QFilter nameOrNumberFilter = numberFilter.or(nameFilter);
            // Excludes the record being edited. A new record has id 0 here, so every match counts.
            QFilter cnfIdFilter = new QFilter("id", "!=", cnfId);
            DynamicObject[] repeatDys = cnfHelper.query("name,number",
                    new QFilter[]{cnfIdFilter, nameOrNumberFilter});
            // Only the first returned record decides the message, because of the break. For
            // example, a record sharing both name and number shows the combined message; one
            // sharing only the name shows the name message; any other match must share the number.
            for (DynamicObject repeatDy : repeatDys) {
                String nameDy = repeatDy.getLocaleString("name").getLocaleValue();
                String numberDy = repeatDy.getString("number");
                if (nameDy.equals(name) && numberDy.equals(number)) {
                    view.showErrorNotification(ResManager.loadKDString("\u65b9\u6848\u7f16\u7801\u540d\u79f0\u5747\u5df2\u5b58\u5728,\u8bf7\u4fee\u6539",
                            "FileMobEntityCnfPlugin_1", "hr-hers-formplugin"));
                    args.setCancel(true);
                } else if (nameDy.equals(name)) {
                    view.showErrorNotification(name + ResManager.loadKDString(":\u65b9\u6848\u540d\u79f0\u5df2\u5b58\u5728,\u8bf7\u4fee\u6539",
                            "FileMobEntityCnfPlugin_2", "hr-hers-formplugin"));
                    args.setCancel(true);
                } else {
                    view.showErrorNotification(number + ResManager.loadKDString(":\u65b9\u6848\u7f16\u7801\u5df2\u5b58\u5728,\u8bf7\u4fee\u6539",
                            "FileMobEntityCnfPlugin_3", "hr-hers-formplugin"));
                    args.setCancel(true);
                }
                break;
            }
            // Stores the visible order so the saved entry order matches the grid order after
            // moves.
            for (DynamicObject row : rows) {
                int seq = row.getInt("seq");
                row.set("entityorder", seq);
            }
            // Runs only if no check cancelled the save, because it deletes stored field rows
            // immediately.
            if (!args.isCancel()) {
                deleteFieldConfigByEntityId();
            }
        }
    }

    /**
     * After a successful save or submit, cached field rows are persisted first, while the cache
     * still holds them. The cache is then cleared and ERFileMobCnfService is called with the saved
     * id. For move and delete grid operations, only the row selection is cleared.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            if (operationResult.isSuccess()) {
                saveFieldConfig();
                HRPageCache pageCache = new HRPageCache(this.getPageCache());
                pageCache.remove("entityfieldmap");
                long erfileCnfId = (long) getModel().getValue("id");
                ERFileMobCnfService erFileMobCnfService = new ERFileMobCnfService();
                erFileMobCnfService.updateFileMobCnf(erfileCnfId);
            }
        } else if ("moveentryup".equals(operateKey) || "moveentrydown".equals(operateKey) || "deleteentry".equals(operateKey)) {
            ((EntryGrid) this.getControl("entryentity")).clearEntryState();
        }
    }

    /**
     * @Description 查看状态或非暂存状态时，隐藏保存按钮及单据体工具栏
     */
    private void setPresetDataStatus() {
        IFormView view = this.getView();
        OperationStatus status = view.getFormShowParameter().getStatus();
        IDataModel model = this.getModel();
        String dataStatus = (String) model.getValue("status");
        // View status hides both save buttons as well as the grid toolbar.
        if (status == OperationStatus.VIEW) {
            view.setVisible(false, "bar_save");
            view.setVisible(false, "bar_saveandnew");
            view.setVisible(false, "advcontoolbarap");
        }

        // Only data status "A" keeps the grid toolbar. Any other status hides it, even when
        // editing.
        if (!"A".equals(dataStatus)) {
            view.setVisible(false, "advcontoolbarap");
        }
    }

    /**
     * @Description 判断当前操作是否为复制功能，若为复制功能则子表内设置初始数据，同时保存字段配置数据
     */
    private void copyConfig() {
        // The parent view passes "skipbtn" and "parentid" through its page cache. Both are removed
        // after use, so the copy logic runs once per opening.
        HRPageCache parentPageCache = new HRPageCache(this.getView().getParentView());
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        String operateBtn = parentPageCache.get("skipbtn", String.class);
        IDataModel model = getModel();
        if (operateBtn == null){
            return;
        }
        Long oldCnfID = parentPageCache.get("parentid", Long.class);

        // A copy starts without any cached field map. It is marked not system preset, so
        // skipFieldConfigPage does not force view mode, and the source configuration's field rows
        // are loaded into the cache.
        if ("copy".equals(operateBtn)) {
            pageCache.remove("entityfieldmap");
            model.setValue("issyspreset",Boolean.FALSE);
            model.setValue("simplename",null);
            model.setValue("description",null);
            HRBaseServiceHelper entityHelper = new HRBaseServiceHelper("hers_erfilemobcnf");
            DynamicObject entryEntity = entityHelper.queryOne("entryentity", oldCnfID);
            DynamicObjectCollection entryEntityData = entryEntity.getDynamicObjectCollection("entryentity");
            if (entryEntityData.size() != 0) {
                this.copyFieldDataToMap(entryEntityData);
            }
        }
        parentPageCache.remove("skipbtn");
        parentPageCache.remove("parentid");
    }

    /**
     * @Description 复制字段配置数据
     */
    private void copyFieldDataToMap(DynamicObjectCollection entryEntityData) {
        // Builds the cache for a copy. For each source entry, its field rows are fetched by
        // "entitycnfid", and the map key is the identity of the entity on the first of those rows.
        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper("hers_filemobfieldbase");
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Map<String, DynamicObjectCollection> entityFieldMap = new HashMap<>();
        for (DynamicObject dy : entryEntityData) {
            long entityId = dy.getLong("id");
            QFilter entityCnfFilter = new QFilter("entitycnfid", "=", entityId);
            DynamicObject[] allData = fieldHelper.query(
                    SELECTFIELDS_BASE, new QFilter[]{entityCnfFilter});
            // Entries without stored field rows are skipped. saveFieldConfig later gives them
            // default fields when the copy is saved.
            if (allData.length == 0) {
                continue;
            }
            DynamicObject entityKeyDy = allData[0].getDynamicObject("entitykey");
            DynamicObjectCollection fieldTableData = new DynamicObjectCollection();
            for(DynamicObject fieldData : allData ){
                // The source row is detached from its entry id. saveField later sets "entitycnfid"
                // to the new entry's id.
                fieldData.set("entitycnfid",0L);
                DynamicObject toObj = fieldHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(fieldData, toObj);
                // The copy stores the entity as a plain id rather than as the loaded object.
                toObj.set("entitykey",entityKeyDy.getLong("id"));
                fieldTableData.add(toObj);
            }
            String entityIdentity = entityKeyDy.getString("entityidentity");
            entityFieldMap.put(entityIdentity, fieldTableData);
        }
        // Replaces any cached map. Entities are keyed by identity, because the new configuration's
        // entry ids do not exist yet.
        pageCache.put("entityfieldmap", entityFieldMap);
    }

    /**
     * @param insertRowIndex : 插入行索引
     * @Description 将选择的行移动到指定位置。
     */
    private void moveRowEverywhere(int insertRowIndex) {
        IDataModel model = this.getModel();
        // The selected row objects are captured before any move, since each delete and insert
        // shifts the indices of the remaining rows.
        int[] selectRows = ((EntryGrid) this.getControl("entryentity")).getSelectRows();
        int moveLength = selectRows.length;
        if (moveLength == 0) {
            return;
        }
        List<DynamicObject> changeEntry = new ArrayList<>(moveLength);
        for (int i = 0; i < selectRows.length; i++) {
            changeEntry.add(model.getEntryRowEntity("entryentity", selectRows[i]));
        }
        // Each captured row is found again by entity identity and moved by deleting it and filling
        // a blank row inserted at the target. A row already at the target is left in place.
        // Example: rows A,B,C with B and C selected and target 0 give B,A,C and then C,B,A.
        for (int i = 0; i < moveLength; i++) {
            DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
            for (DynamicObject dy : rows) {
                String entityIdentity = dy.getDynamicObject("entitykey").getString("entityidentity");
                String changeIdentity = changeEntry.get(i).getDynamicObject("entitykey").getString("entityidentity");
                if (entityIdentity.equals(changeIdentity) && (dy.getInt("seq") - 1) != insertRowIndex) {
                    // The index is taken from "seq" before the delete, so the row is removed from
                    // its current position.
                    model.deleteEntryRow("entryentity", dy.getInt("seq") - 1);
                    model.insertEntryRow("entryentity", insertRowIndex);
                    changeEntryModel(dy, insertRowIndex);
                    break;
                }
            }
        }
    }

    /**
     * @Description 删除行之后，往新创建行中添加数据
     */
    private void changeEntryModel(DynamicObject entryRowEntity, int newRowIndex) {
        // Rebuilds the moved row in the blank inserted row from the entity id, the owning
        // configuration and both flags.
        IDataModel model = this.getModel();
        model.setValue("entitykey", entryRowEntity.getDynamicObject(
                "entitykey").getLong("id"), newRowIndex);
        model.setValue("erfilemobcnf", entryRowEntity.getLong("erfilemobcnf"), newRowIndex);
        model.setValue("isentityedit", entryRowEntity.getBoolean("isentityedit"), newRowIndex);
        model.setValue("isentitycheck", entryRowEntity.getBoolean("isentitycheck"), newRowIndex);
        // The new row keeps the moved row's id, so the field rows saved under that id stay its own.
        model.getEntryRowEntity("entryentity", newRowIndex).set("id", entryRowEntity.getPkValue());
    }

    /**
     * @Description 点击入口参数单据体中的链接字段后，唤醒对应单据体的字段配置页面。
     */
    private void skipFieldConfigPage(DynamicObject rowData) {
        IDataModel model = this.getModel();
        // The configuration id and the entry id are passed to the page, so it can look up stored
        // field rows. Both are 0 before the first save.
        long erfileCnfId = (long) model.getValue("id");
        DynamicObject entityDy = rowData.getDynamicObject("entitykey");
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Map<String, List<Map<String, Object>>> entityFieldMap = pageCache.get("entityfieldmap", Map.class);
        long entityId = rowData.getLong("id");
        boolean isEntityEdit = rowData.getBoolean("isentityedit");
        boolean isEntityCheck = rowData.getBoolean("isentitycheck");

        String dataStatus = (String) model.getValue("status");
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("hers_filemobfieldcnf");
        baseShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        Map<String, Object> entityMap = new HashMap<>();
        entityMap.put("entitykey", entityDy);
        entityMap.put("erfilemobcnf", erfileCnfId);
        entityMap.put("entitycnfid", entityId);
        entityMap.put("isentityedit", isEntityEdit);
        entityMap.put("isentitycheck", isEntityCheck);
        entityMap.put("status", dataStatus);
        String entityIdentity = entityDy.getString("entityidentity");
        // Records which entity's page is open in this form's page cache.
        pageCache.put("entityidentity", entityIdentity);
        List<Map<String, Object>> entityField = null;
        // Cached field rows for this entity are passed under a key equal to the entity identity.
        // The page then shows unsaved edits instead of stored rows.
        if (entityFieldMap != null) {
            entityField = entityFieldMap.get(entityIdentity);
            if (entityField != null) {
                entityMap.put(entityIdentity, entityField);
            }
        }
        baseShowParameter.setCustomParams(entityMap);
        baseShowParameter.setCloseCallBack(new CloseCallBack(this, "hers_filemobfieldcnf"));
        Boolean isSysPreset = (Boolean) model.getValue("issyspreset");
        // A system-preset configuration opens its field pages read-only.
        if (isSysPreset) {
            baseShowParameter.setStatus(OperationStatus.VIEW);
        }
        this.getView().showForm(baseShowParameter);
    }

    /**
     *@Description 添加单据体数据默认值。仅当单据体为空时，默认带出预设实体。
     */
    private void setEntityData() {
        // Returns at once if the grid already has rows, so defaults never duplicate existing
        // entries.
        IDataModel model = getModel();
        DynamicObjectCollection row = model.getEntryEntity("entryentity");
        if (row.size() != 0) {
            return;
        }
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("hers_erfileentity");
        JSONObject jsonObject = (JSONObject) JSON.parse(presetEntityJson);
        JSONArray entityArray = (JSONArray) jsonObject.get("entityinfo");
        List<String> entityIdenList = new ArrayList<>();
        for (Object entity : entityArray) {
            JSONObject singleData = (JSONObject) entity;
            String entityIdentity = (String) singleData.get("entityidentity");
            entityIdenList.add(entityIdentity);
        }
        // Identities are resolved to entity ids. Rows are inserted in the order the query returns
        // them, with both flags false.
        DynamicObject[] entityIdArray = baseHelper.query("id",
                new QFilter[]{new QFilter("entityidentity", "in", entityIdenList)});
        if (entityIdArray.length == 0) {
            return;
        }
        for (int i = 0; i < entityIdArray.length; i++) {
            model.insertEntryRow("entryentity", i);
            model.setValue("entitykey", entityIdArray[i].getLong("id"), i);
            model.setValue("isentityedit", Boolean.FALSE, i);
            model.setValue("isentitycheck", Boolean.FALSE, i);
        }
    }

    /**
     * @Description 不可创建档案的实体锁定其选择字段；锁定配置中的预设实体，其可创建档案字段不可编辑。
     */
    private void setInitEnable() {
        // Applies the starting enable states for every row. "isentitycheck" is locked where
        // "isentityedit" is false, and "isentityedit" is locked for identities marked true in
        // getInitDataMap.
        IDataModel model = getModel();
        Map<String, Boolean> initEnableMap = this.getInitDataMap();
        EntryGrid entryGrid = (EntryGrid) this.getControl("entryentity");
        DynamicObjectCollection rowData = model.getEntryEntity("entryentity");
        if (rowData.size() == 0) {
            return;
        }
        for (int i = 0; i < rowData.size(); i++) {
            boolean isEntityEdit = rowData.get(i).getBoolean("isentityedit");
            String entityIdentity = rowData.get(i).getDynamicObject("entitykey")
                    .getString("entityidentity");
            if (!isEntityEdit) {
                entryGrid.getView().setEnable(false, i, "isentitycheck");
            }
            Boolean isExist = initEnableMap.get(entityIdentity);
            if (isExist != null) {
                if (isExist) {
                    entryGrid.getView().setEnable(false, i, "isentityedit");
                }
            }
        }
    }

    /**
     * @Description 当可为其创建档案字段变动时，需要相应的改变其为选择的状态字段。
     */
    private void setChangeEnable(Boolean isEdit, int index) {
        // Turning edit on only re-enables the check cell. Turning it off also forces the check
        // value to false, so a row can never be checked without being editable.
        EntryGrid entryGrid = (EntryGrid) this.getControl("entryentity");
        if (isEdit) {
            entryGrid.getView().setEnable(true, index, "isentitycheck");
        } else {
            getModel().setValue("isentitycheck", Boolean.FALSE, index);
            entryGrid.getView().setEnable(false, index, "isentitycheck");
        }
    }

    /**
     * @Description 当删除单据体某个实体时，删除对应实体的字段配置数据
     */
    private void deleteFieldConfigByEntityId() {
        // Collects the ids of the entries still in the grid. LinkedHashSet keeps them unique.
        IDataModel model = getModel();
        DynamicObjectCollection row = model.getEntryEntity("entryentity");
        Set<Long> entityIdSet = new LinkedHashSet<>();
        for (DynamicObject dynamicObject : row) {
            long entityId = dynamicObject.getLong("id");
            entityIdSet.add(entityId);
        }
        HRBaseServiceHelper entityHelper = new HRBaseServiceHelper("hers_erfilemobcnf");
        long erfileCnfId = (long) model.getValue("id");
        // A record that was never saved has no stored entries, so there is nothing to purge.
        if (erfileCnfId == 0) {
            return;
        }
        DynamicObject entryEntity = entityHelper.queryOne("entryentity", erfileCnfId);
        DynamicObjectCollection entryEntityData = entryEntity.getDynamicObjectCollection("entryentity");
        if (entryEntityData.size() == 0) {
            return;
        }
        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper("hers_filemobfieldbase");
        // Every stored entry missing from the grid loses its field rows. For example, stored
        // entries 11 and 12 with only 11 left in the grid delete the rows with "entitycnfid" 12.
        for (DynamicObject dy : entryEntityData) {
            long entityId = dy.getLong("id");
            if (!entityIdSet.contains(entityId)) {
                fieldHelper.deleteByFilter(new QFilter[]{
                        new QFilter("entitycnfid", "=", entityId)});
            }
        }
    }

    /**
     * @param closedCallBackEvent
     * @Description 返回用户在字段配置界面所选择的数据，将数据map缓存，在新增方案或修改实体数据时回显数据。
     */
    private void afterCloseFieldConfig(ClosedCallBackEvent closedCallBackEvent) {
        // A page closed without returning data changes nothing. Otherwise the entity identity is
        // read from the first returned row.
        List<Map<String, Object>> returnDataCollection = (List<Map<String, Object>>) closedCallBackEvent.getReturnData();
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Map<String, List<Map<String, Object>>> entityFieldMap = pageCache.get("entityfieldmap", Map.class);
        if (returnDataCollection == null) {
            return;
        }
        String entityIdentity = (String) returnDataCollection.get(0).get("entityidentity");
        if (entityFieldMap == null) {
            entityFieldMap = new HashMap<>();
        }
        // The whole list for that entity is replaced, so the latest return from the page wins. The
        // updated map is written back, because the cached copy is a separate object.
        entityFieldMap.remove(entityIdentity);
        entityFieldMap.put(entityIdentity, returnDataCollection);
        pageCache.put("entityfieldmap", entityFieldMap);
    }

    /**
     * @param closedCallBackEvent
     * @Description 新增方案单据体中添加实体关系
     */
    private void afterCloseAddEntity(ClosedCallBackEvent closedCallBackEvent) {
        // A lookup closed without a selection returns null and adds nothing.
        ListSelectedRowCollection returnDataCollection =
                (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (returnDataCollection == null) {
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        IFormView view = this.getView();
        EntryGrid entryGrid = (EntryGrid) this.getControl("entryentity");
        Map<String, Boolean> initDataMap = this.getInitDataMap();
        Object[] pkValues = returnDataCollection.getPrimaryKeyValues();
        DynamicObjectCollection rows = model.getEntryEntity("entryentity");
        int dataSize = rows.size();
        // Ids of entities already in the grid. Selected entities with these ids are counted as
        // repeats and skipped.
        Map<Long, String> oldEntityIdMap = new HashMap<>();
        for (DynamicObject row : rows) {
            DynamicObject entity = (DynamicObject) row.get("entitykey");
            oldEntityIdMap.put(entity.getLong("id"), entity.getString("name"));
        }
        int repeatEntity = 0;
        long erfileCnfId = (long) model.getValue("id");
        TableValueSetter vs = new TableValueSetter();
        vs.addField("entitykey");
        vs.addField("entityorder");
        vs.addField("isentityedit");
        vs.addField("isentitycheck");
        vs.addField("erfilemobcnf");
        int increaseRow = 0;
        // identities of the rows actually added, in the order they are appended
        List<String> addedIdentities = new ArrayList<>();
        for (int i = 0; i < pkValues.length; i++) {
            if (oldEntityIdMap.containsKey(pkValues[i])) {
                repeatEntity++;
                continue;
            }
            // Each new row gets the same "entityorder" value, current row count plus one, and both
            // flags false. beforeDoOperation later overwrites "entityorder" from "seq".
            vs.addRow(new Object[]{pkValues[i], dataSize + 1, false, false, erfileCnfId});
            // The selected row's number is kept as the identity used for the lock lookup.
            addedIdentities.add(returnDataCollection.get(i).getNumber());
            increaseRow++;
        }

        // If every selection was a repeat, an error is shown and no rows are added. With an empty
        // selection, 0 equals 0 and this branch runs.
        if (repeatEntity == pkValues.length) {
            view.showErrorNotification(ResManager.loadKDString("\u6dfb\u52a0\u5931\u8d25 \u91cd\u590d\u6dfb\u52a0",
                    "FileMobEntityCnfPlugin_4", "hr-hers-formplugin"));
        } else {
            model.batchCreateNewEntryRow("entryentity", vs);
            // New rows start at index dataSize. For example, two existing rows and three added
            // ones are set at indices 2, 3 and 4, with the check cell always disabled and edit
            // disabled for locked identities.
            for (int i = 0, j = dataSize; i < increaseRow; i++, j++) {
                entryGrid.getView().setEnable(false, j, "isentitycheck");
                String entityIdentity = addedIdentities.get(i);
                Boolean isExist = initDataMap.get(entityIdentity);
                if (isExist != null) {
                    if (isExist) {
                        entryGrid.getView().setEnable(false, j, "isentityedit");
                    }
                }
            }
            // A partial success shows counts. For example, three selected with one already present
            // reports 2 added and 1 repeat.
            if (repeatEntity != 0) {
                view.showSuccessNotification(ResManager.loadKDString("\u6dfb\u52a0\u6210\u529f ",
                        "FileMobEntityCnfPlugin_5", "hr-hers-formplugin") + increaseRow +
                        ResManager.loadKDString("\u6761\u6210\u529f ", "FileMobEntityCnfPlugin_6", "hr-hers-formplugin") +
                        repeatEntity + ResManager.loadKDString("\u6761\u91cd\u590d\u672a\u6dfb\u52a0", "FileMobEntityCnfPlugin_7", "hr-hers-formplugin"));
            }
        }
    }

    /**
     * @Description 获取预设实体标识及其是否锁定可创建档案字段
     */
    private Map<String, Boolean> getInitDataMap() {
        // Maps each locked identity to its flag. A missing identity gives null, which callers
        // treat as not locked.
        JSONObject jsonObject = (JSONObject) JSON.parse(entityLockJson);
        JSONArray entityArray = (JSONArray) jsonObject.get("entityinfo");
        Map<String, Boolean> initEnableMap = new HashMap<>();
        for (Object entity : entityArray) {
            JSONObject singleData = (JSONObject) entity;
            String entityIdentity = (String) singleData.get("entityidentity");
            boolean isEntityLock = (boolean) singleData.get("isentitylock");
            initEnableMap.put(entityIdentity, isEntityLock);
        }
        return initEnableMap;
    }

    /**
     * @Description 保存缓存中的字段配置；对于未进行字段配置且无字段数据的实体，设置默认字段数据。
     */
    private void saveFieldConfig() {
        // For every grid row, cached field rows win and are saved under the row's entry id.
        // Without a cache entry, default fields are generated only if the entry has no stored
        // field rows.
        IDataModel model = getModel();
        DynamicObjectCollection row = model.getEntryEntity("entryentity");
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        Map<String, List<Map<String, Object>>> entityFieldMap =
                pageCache.get("entityfieldmap", Map.class);
        if (entityFieldMap == null) {
            entityFieldMap = new HashMap<>();
        }
        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper("hers_filemobfieldbase");

        for (DynamicObject dy : row) {
            long entityId = dy.getLong("id");
            // The stored-row query runs for each row, though its result is used only when no
            // cached rows exist.
            DynamicObject[] hasField = fieldHelper.query(
                    new QFilter[]{new QFilter("entitycnfid", "=", entityId)});
            String entityIdentity = dy.getDynamicObject("entitykey").getString("entityidentity");
            List<Map<String, Object>> entityField = entityFieldMap.get(entityIdentity);
            if (entityField != null) {
                this.saveField(entityId, entityField);
                continue;
            }
            if (hasField.length == 0) {
                DynamicObject entityKeyDy = dy.getDynamicObject("entitykey");
                setDataToFieldMap(entityId, entityKeyDy);
            }
        }
    }

    /**
     * @Description 按实体生成并保存默认字段配置数据
     */
    private void setDataToFieldMap(long entityId, DynamicObject entityKeyDy) {
        // Looks up the entity's comma-separated preset field keys. For example, "a.x,b.y" becomes
        // a set of two keys, while no entry passes null so every field is hidden and removable.
        String entityIdentity = entityKeyDy.getString("entityidentity");
        ERFileEntityFieldHelper erFileCnfHelper = HersDataFactory.getERFileCnfHelper();
        Map<String, String> fieldMap = erFileCnfHelper.getNotMoveFieldInfo();
        List<Map<String, IDataEntityProperty>> allFields = erFileCnfHelper.getFieldByEntityIdentity(entityIdentity);
        String fieldKeys = fieldMap.get(entityIdentity);
        if (!HRStringUtils.isEmpty(fieldKeys)) {
            Set<String> fieldSet = new HashSet<>(Arrays.asList(fieldKeys.split(",")));
            this.saveFieldByPresetOrNormal(entityId, allFields, entityKeyDy, fieldSet, entityIdentity);
        } else {
            this.saveFieldByPresetOrNormal(entityId, allFields, entityKeyDy, null, entityIdentity);
        }
    }

    /**
     * @Description 为每个实体增加字段配置默认数据 ,存在预设字段的情况下，预设字段设置为可维护，其他字段不予维护
     */
    private void saveFieldByPresetOrNormal(long entityId, List<Map<String, IDataEntityProperty>> allFields,
                                           DynamicObject entityKeyDy, Set<String> presetField, String entityIdentity) {
        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper("hers_filemobfieldbase");
        DynamicObjectCollection collection = new DynamicObjectCollection();
        Map<String, Integer> initFieldOrderMap = new HashMap<>();
        int newFieldOrder = 0;
        // Only "hers_baseinfo" uses predefined field orders. Unlisted fields are numbered after
        // them; for example, with 10 predefined orders they get 11, 12 and onward, in iteration
        // order.
        if("hers_baseinfo".equals(entityIdentity)){
            initFieldOrderMap = HersDataFactory.getERFileCnfHelper().getBaseInfoInitFieldOrder();
            newFieldOrder = initFieldOrderMap.size()+1;
        }
        for (Map<String, IDataEntityProperty> allField : allFields) {
            for (Map.Entry<String, IDataEntityProperty> field : allField.entrySet()) {
                String fieldKey = field.getKey();
                IDataEntityProperty fieldValue = field.getValue();
                // The field key is qualified with the extend name of the property's parent, such
                // as "entity.field". That qualified key is matched against the order map and the
                // preset set.
                String trueEntityName = allField.get(fieldKey).getParent().getExtendName();
                String absoluteField = trueEntityName + "." + fieldKey;
                String fieldName = fieldValue.getDisplayName().getLocaleValue();
                DynamicObject dy = fieldHelper.generateEmptyDynamicObject();
                dy.set("entitycnfid", entityId);
                dy.set("fieldname", fieldName);
                dy.set("fieldkey", absoluteField);
                dy.set("entitykey", entityKeyDy);
                dy.set("isfieldedit", Boolean.FALSE);
                dy.set("isfieldcheck", Boolean.FALSE);
                dy.set("isfieldinput", Boolean.FALSE);
                if ("hers_baseinfo".equals(entityIdentity)){
                    if (initFieldOrderMap.get(absoluteField) != null){
                        dy.set("fieldorder", initFieldOrderMap.get(absoluteField));
                    }else {
                        dy.set("fieldorder", newFieldOrder);
                        newFieldOrder ++;
                    }
                }else {
                    // Fields of other entities all share order 0.
                    dy.set("fieldorder", 0);
                }
                // Preset fields are shown and cannot be removed. All other fields are hidden and
                // removable.
                if (presetField != null && presetField.contains(absoluteField)) {
                    dy.set("isfieldremove", Boolean.FALSE);
                    dy.set("isfieldshow", Boolean.TRUE);
                } else {
                    dy.set("isfieldremove", Boolean.TRUE);
                    dy.set("isfieldshow", Boolean.FALSE);
                }
                collection.add(dy);
            }
        }
        // All generated rows for the entity are saved in one batch.
        fieldHelper.save(collection);
    }

    /**
     * @Description 为每个实体增加字段配置数据
     */
    private void saveField(long entityId, List<Map<String, Object>> collection) {
        // An empty cached list leaves the stored rows untouched.
        if (collection.size() == 0) {
            return;
        }
        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper("hers_filemobfieldbase");
        DynamicObjectCollection newData = new DynamicObjectCollection();
        List<Long> deleteIdList = new ArrayList<>();
        for (Map<String, Object> map : collection) {
            DynamicObject emptyDy = fieldHelper.generateEmptyDynamicObject();
            transMapToDy(map, emptyDy);
            emptyDy.set("entitycnfid", entityId);
            // A row with a nonzero id already exists, so its stored row is deleted and the new
            // object is saved in its place. Rows with no id, or id 0, are only added.
            if (map.get("id") != null && HRJSONUtils.
                    getLongValOfCustomParam(map.get("id")) != 0) {
                Long rowId = HRJSONUtils.getLongValOfCustomParam(map.get("id"));
                deleteIdList.add(rowId);
                newData.add(emptyDy);
            } else {
                newData.add(emptyDy);
            }
        }
        // Deletion runs before the batch save, so that existing rows are replaced rather than
        // duplicated.
        if (deleteIdList.size() != 0) {
            fieldHelper.deleteByFilter(new QFilter[]{new QFilter("id", "in", deleteIdList)});
        }
        fieldHelper.save(newData);
    }


    /**
     * @param data map数据 dy 表Dy数据
     * @Description 将map数据添加到表单类型的Dy数据中
     */
    private void transMapToDy(Map<String, Object> data, DynamicObject dy) {
        // Copies only the map values whose keys are properties of the target type and are not
        // null. Other keys are ignored, and the target keeps its defaults for missing values.
        DataEntityPropertyCollection properties = dy.getDynamicObjectType().getProperties();
        for (IDataEntityProperty property : properties) {
            String name = property.getName();
            if (data.get(name) != null) {
                dy.set(name, data.get(name));
            }
        }
    }
}

/*
 * Lets the user pick which fields count toward one employee-information completeness item and what
 * share of 100 percent each field carries. A left grid lists candidate fields and two right grids
 * hold the chosen ones: in mode "1" caculateAvg splits 100 evenly over the rows, and in mode "2"
 * the user types each percentage. The radio group decides which right grid is shown and which one
 * the move buttons and save act on. On bind, the right grid is filled from the page cache
 * ("cacheFileds") or, when nothing is cached, from stored completeness items, and the left grid
 * gets the page's fields minus those already chosen. Save writes the chosen rows, keyed by item
 * id, into the parent view's page cache and closes the form, while the item id travels between
 * events under "itemid" in this view's page cache.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.ai.util.JsonUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HREntityHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.employee.QueryCompleteFieldData;
import kd.hr.hers.business.file.dataservice.employee.QueryCompleteItemData;
import kd.hr.hers.business.file.dataservice.person.factory.HersDataFactory;

/**
 * Field settings for employee info completeness.
 * Fixed mode spreads the percentage evenly over the selected fields,
 * custom mode lets each field get its own percentage.
 */
public class EmpCompleteFieldSyncEdit extends HRDataBaseEdit {
    private static final Log logger = LogFactory.getLog(EmpCompleteFieldSyncEdit.class);

    /**
     * key of form
     */
    private static final String LABELTITLE = "labeltitle";
    /**
     * Keys of the left candidate grid and its display-name column; ITEMKEY below is its field-key
     * column and PAGETAG its source-page column.
     */
    private static final String ENTRYENTITYLEFT = "entryentityleft";
    private static final String COMPLETEITEMNAME = "completeitemname";
    private static final String BUTTONADD = "buttonadd";
    private static final String BUTTONDEL = "buttondel";
    /**
     * Name of the form parameter carrying the completeness item id; beforeBindData parses it with
     * Long.valueOf, so it must be present and numeric.
     */
    private static final String ITEMID = "itemId";
    /**
     * Mode radio group: "1" is the even split and "2" is the custom split; setRadionStatus also
     * accepts an empty or "0" stored value and then falls back to the page value.
     */
    private static final String RADIOGROUPSTATUS = "radiogroupstatus";

    /**
     * Save item of the toolbar; itemClick reacts only to this key, and setLabelDisable hides it
     * for statuses B and C.
     */
    private static final String BTNSAVE = "btnsave";
    private static final String TOOLBARAP = "toolbarap";

    /**
     * Page id checked in beforeBindData: for this page the left grid is filled only when the form
     * was opened with start equal to "start".
     */
    private static final String HERS_PERSONBASE_INFO = "hers_baseinfo";

    /**
     * Field-key column of the left grid; when a row moves right its value becomes
     * COMPLETEITEMKEYAVG or COMPLETEITEMKEYCUSTOM, and it is what the copy methods and
     * getRightKeys compare.
     */
    private static final String ITEMKEY = "itemkey";

    /**
     * Label that shows how much of the 100 percent is assigned in custom mode; it is visible only
     * while mode "2" is active.
     */
    private static final String LABELAPMSG = "labelapmsg";


    /**
     * key of fixed mode entryentityrightavg
     */
    private static final String ENTRYENTITYRIGHTAVG = "entryentityrightavg";

    /**
     * key of custom mode entry
     * entryentityrightcustom
     */
    private static final String ENTRYENTITYRIGHTCUSTOM = "entryentityrightcustom";

    /**
     * Columns of the fixed-mode grid: display name, field key, completeness item reference,
     * percentage and preset flag. Rows with the preset flag set can't be moved back to the left.
     */
    private static final String SELECTNAMEAVG = "selectnameavg";
    private static final String COMPLETEITEMKEYAVG = "completeitemkeyavg";
    private static final String COMPLETEITEMAVG = "completeitemavg";
    private static final String PERCENTAVG = "percentavg";
    private static final String PRESETAVG = "presetavg";


    /**
     * percent and status field in custom mode
     */
    private static final String COMPLETEITEMCUSTOM = "completeitemcustom";
    /**
     * Custom-mode columns, one for one with the fixed-mode columns, so copyAvgToCustom and
     * copyCustomToAvg can carry a row across without losing its fields.
     */
    private static final String SELECTNAMECUSTOM = "selectnamecustom";
    private static final String PERCENTCUSTOM = "percentcustom";
    private static final String COMPLETEITEMKEYCUSTOM = "completeitemkeycustom";
    private static final String PRESETCUSTOM = "presetcustom";
    /**
     * Row id columns of the two right grids; setRightCustomData fills CUSTOMID with the stored
     * record id, and the copy methods carry the value between AVGID and CUSTOMID.
     */
    private static final String CUSTOMID = "customid";
    private static final String AVGID = "avgid";

    //字段的来源页属性值
    private static final String PAGETAG = "pagetag";
    /**
     * Source-page columns of the right grids, filled from the left grid's PAGETAG, so the table a
     * field came from travels with the field.
     */
    private static final String PAGETAGAVG = "pagetagavg";
    private static final String PAGETAGCUSTOM = "pagetagcustom";

    /**
     * preset fields of fixed mode entryentityrightavg
     */
    private static final String RIGHTFIELD = "{\"fieldkey\":\"hers_pernontsprop.headsculpture," +
            "hers_person.name,hers_pernontsprop.enname,hers_pernontsprop.formername," +
            "hers_pernontsprop.nativename,hers_pernontsprop.title,hers_pernontsprop.gender," +
            "hers_pertsprop.marriagestatus,hers_pertsprop.procreatstatus,hers_pernontsprop.birthdaytype," +
            "hers_pernontsprop.lunarcalendarbirthday,hers_pernontsprop.julianbirthday," +
            "hers_pernontsprop.symbolicanimals,hers_pernontsprop.constellation,hers_pertsprop.healthstatus," +
            "hers_pernontsprop.height,hers_pernontsprop.bloodtype,hers_pernontsprop.nationality," +
            "hers_pernontsprop.folk,hers_perregion.nativeplace,hers_perregion.politicalstatus," +
            "hers_perregion.birthplace,hers_perregion.regresidence,hers_perregion.regresidencenature," +
            "hers_perregion.religion,hers_percontact.phone,hers_percontact.otherphone," +
            "hers_percontact.busemail,hers_percontact.peremail,hers_percontact.workphone," +
            "hers_percontact.home,hers_percontact.homeaddress,hers_percontact.live," +
            "hers_percontact.liveaddress,hers_percontact.postcode,hers_percontact.telephone," +
            "hers_percontact.e1name,hers_percontact.e1phone,hers_percontact.e1relation\"}";


    /**
     * JSON object with a single fieldkey entry holding comma-separated table.field keys.
     * RIGHTFIELD lists the preset fields of the fixed grid in their display order, and this one
     * lists preset left fields in the order setData adds them to the left grid.
     */
    private static final String LEFTFIELD = "{\"fieldkey\":\"hers_person.number,hers_pernontsprop.nameen," +
            "hers_pernontsprop.birthday,hers_pernontsprop.beginservicedate," +
            "hers_pernontsprop.age,hers_pernontsprop.entservicelen,hers_pernontsprop.servicelen," +
            "hers_perregion.party,hers_perregion.joinpartydate,hers_percontact.commu," +
            "hers_percontact.commuaddress,hers_percontact.sysname,hers_percontact.e2name," +
            "hers_percontact.e2phone,hers_percontact.e2relation,hers_percontact.yunzhijia," +
            "hers_percontact.wechat,hers_percontact.qq,hers_percontact.blog," +
            "hers_percontact.facebook,hers_percontact.whatsapp,hers_percontact.skype," +
            "hers_percontact.linkin,hers_percontact.twitter,hers_percontact.google," +
            "hers_percontact.fax\"}";

    /**
     * Parsed once when the class loads: the fieldkey string is trimmed and split on commas, so
     * index i is preset position i; setData's position arrays rely on these indexes.
     */
    private static String[] PRELEFTFIELDS = ((String) ((JSONObject) JSON.parse(LEFTFIELD)).get("fieldkey")).trim().split(",");
    private static String[] PRERIGHTFILDS = ((String) ((JSONObject) JSON.parse(RIGHTFIELD)).get("fieldkey")).trim().split(",");

    /**
     * Field keys offered on the left by getpersonInfoFileds. keys[i] is paired with the i-th name
     * of the comma-separated localized list loaded there, so the two lists must stay in the same
     * order.
     */
    private static final String[] keys = {"headsculpture", "nameen", "enname",
            "formername", "nativename", "title", "gender",
            "marriagestatus", "procreatstatus", "birthday",
            "symbolicanimals", "constellation", "healthstatus",
            "height", "bloodtype", "nationality", "folk",
            "nativeplace", "politicalstatus", "birthplace",
            "regresidencenature", "religion", "phone", "otherphone",
            "busemail", "peremail", "workphone", "homeaddress", "liveaddress",
            "postcode", "telephone", "e1name", "e1relation", "e1phone"};

    /**
     * Group lists that setFields uses, when no pageId is given, to write the table name into
     * PAGETAG; a key found in none of them gets no page tag.
     */
    private static final String[] hers_pernontsprop = {"headsculpture", "nameen", "enname",
            "formername", "nativename", "title", "gender",
            "birthday", "symbolicanimals", "constellation", "height",
            "bloodtype", "nationality", "folk"};

    private static final String[] hers_pertsprop = {"marriagestatus", "procreatstatus", "healthstatus"};

    private static final String[] hers_perregion = {"nativeplace", "politicalstatus", "birthplace", "regresidencenature", "religion"};
    private static final String[] hers_percontact = {"phone", "otherphone", "busemail", "peremail",
            "workphone", "homeaddress", "liveaddress", "postcode", "telephone", "e1name", "e1relation", "e1phone"};
    /**
     * System and audit fields that getFields removes from every page's field list, so they are
     * never offered on the left.
     */
    private static final String[] contact = {"person", "sysname", "description", "creator", "createtime"
            , "modifier", "modifytime", "vid"};

    /**
     * Fills the form before binding, in a set order: read the custom parameters, store the item
     * id, load the chosen rows, set the mode, the title and the left candidates, and finally apply
     * the read-only status.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 获取模态页状态参数
        String name = (String) this.getView().getFormShowParameter().getCustomParam("name");
        String pageId = (String) this.getView().getFormShowParameter().getCustomParam("pageId");
        String start = (String) this.getView().getFormShowParameter().getCustomParam("start");
        String status = (String) this.getView().getFormShowParameter().getCustomParam("status");
        Object objItemId = this.getView().getFormShowParameter().getCustomParam(ITEMID);

        // The itemId parameter is required here: a missing value fails on toString and a
        // non-numeric one fails on Long.valueOf.
        String itemIdStr = objItemId.toString();
        Long itemId = Long.valueOf(itemIdStr);
        //获取当前节点ID
        HRPageCache itemPageCache = new HRPageCache(getView().getPageId());
        // Stored as a Long under "itemid"; saveData reads it back as a Long and setPreBaseInfoData
        // reads it as a String.
        itemPageCache.put("itemid", itemId);
        //在基本信息页面打开字段同步设置
        if (HRStringUtils.equals(start, "start") && HRStringUtils.equals("1010", itemIdStr)) {
            setPreBaseInfoData();
            getPageCacheData(itemId);
            setRadionStatus(null);
            return;
        }
        // 从缓存中获取是否自定义设置字段和字段占比
        List<Map<String, Object>> list = getPageCacheData(itemId);

        //获取导航编辑页面选中项目完整度信息
        Object objId = this.getView().getFormShowParameter().getCustomParam("id");
        Long id = null;
        if (null != objId && HRStringUtils.isNotEmpty(objId.toString())) {
            id = Long.valueOf(String.valueOf(objId));
        }

        // 如果是第一次加载页面，右侧为完整度要求必须填写字段，如果不是第一次加载，从缓存中获取
        if (null == list || list.size() <= 0) {
            setRightData(id);
        }

        // Runs after the grids are filled so that setCustomMsg, when custom mode is chosen, totals
        // the rows that were just loaded.
        setRadionStatus(id);

        if (HRStringUtils.isNotEmpty(name)) {
            setTitle(name);
        }
        // The left grid is filled for any non-empty pageId other than hers_baseinfo, and also for
        // hers_baseinfo when start is "start"; list lets getFields leave out fields that are
        // already chosen.
        if ((!HRStringUtils.equals(HERS_PERSONBASE_INFO, pageId) || HRStringUtils.equals("start", start)) && HRStringUtils.isNotEmpty(pageId)) {
            getFields(pageId, list);
        }

        setLabelDisable(status);

    }


    /**
     * Only the two move buttons get click events and only the toolbar gets item-click events.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BUTTONADD, BUTTONDEL);
        this.addItemClickListeners(TOOLBARAP);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Cast so the move methods can cancel the click when a preset row is selected; the cast
        // assumes the event delivered for these buttons is a BeforeClickEvent.
        BeforeClickEvent beforeClickEvent = (BeforeClickEvent) evt;
        Control source = (Control) evt.getSource();

        if (source.getKey().equals(BUTTONADD)) {
            moveLeftToRight();
        } else if (source.getKey().equals(BUTTONDEL)) {
            moveRighttoLeft(beforeClickEvent);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Only the save item is handled; any other toolbar item falls through with no action.
        if (HRStringUtils.equals(evt.getItemKey(), BTNSAVE)) {
            saveData();
        }
    }

    /**
     * 监听属性的值变化
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // A mode change moves rows between the two right grids, and an edited custom percentage
        // refreshes the total label; every other property, PERCENTAVG included, is ignored.
        String key = e.getProperty().getName();
        switch (key) {
            case RADIOGROUPSTATUS:
                radionOnChange();
                break;
            case PERCENTCUSTOM:
                setCustomMsg();
                break;
        }
    }

    /**
     * 设置Radion状态
     *
     * @param id
     */
    private void setRadionStatus(Long id) {
        // Reads the stored mode for the record id, which may be null as in the start-page path.
        // With no stored record the mode and the grid visibility are left as they are.
        Map<String, Object> dy = queryRadiogroupstatus(id);
        if (null != dy) {
            String radionStatus = (String) dy.get(RADIOGROUPSTATUS);
            String pageRadionStatus = (String) getView().getModel().getValue(RADIOGROUPSTATUS);

            // A stored empty or "0" mode defers to what the page already holds: empty becomes
            // fixed, "1" stays fixed, "2" stays custom. For example, a custom setup restored from
            // the cache (page value "2") survives a stored "0", and any other page value changes
            // nothing.
            if (HRStringUtils.isEmpty(radionStatus) || HRStringUtils.equals("0", radionStatus)) {
                if (HRStringUtils.isEmpty(pageRadionStatus)) {
                    //设置页面Radion中值为空时，默认为固定模式
                    getView().getModel().setValue(RADIOGROUPSTATUS, "1");
                    getView().setVisible(false, ENTRYENTITYRIGHTCUSTOM);
                    getView().setVisible(false, LABELAPMSG);
                } else if (HRStringUtils.isNotEmpty(pageRadionStatus) && HRStringUtils.equals("1", pageRadionStatus)) {
                    getView().getModel().setValue(RADIOGROUPSTATUS, "1");
                    getView().setVisible(false, ENTRYENTITYRIGHTCUSTOM);
                    getView().setVisible(false, LABELAPMSG);
                } else if (HRStringUtils.isNotEmpty(pageRadionStatus) && HRStringUtils.equals("2", pageRadionStatus)) {
                    getView().getModel().setValue(RADIOGROUPSTATUS, "2");
                    getView().setVisible(false, ENTRYENTITYRIGHTAVG);
                    getView().setVisible(true, LABELAPMSG);
                    setCustomMsg();
                }
            } else if (HRStringUtils.equals("1", radionStatus)) {
                getView().getModel().setValue(RADIOGROUPSTATUS, "1");
                getView().setVisible(false, ENTRYENTITYRIGHTCUSTOM);
                getView().setVisible(false, LABELAPMSG);
            } else if (HRStringUtils.equals("2", radionStatus)) {
                getView().getModel().setValue(RADIOGROUPSTATUS, "2");
                getView().setVisible(false, ENTRYENTITYRIGHTAVG);
                // Custom mode shows the total label and fills it right away from the custom rows
                // already loaded.
                getView().setVisible(true, LABELAPMSG);
                setCustomMsg();
            }
        }
    }

    /**
     * Radion的值发生变化时，改变左右两边的状态
     */
    private void radionOnChange() {
        // Runs after the radio value has changed: it shows one right grid and fills it from the
        // other, so the chosen fields carry over when the user switches modes.
        String radionStatus = (String) getModel().getValue(RADIOGROUPSTATUS);
        if (HRStringUtils.equals("1", radionStatus)) {
            getView().setVisible(false, ENTRYENTITYRIGHTCUSTOM);
            getView().setVisible(true, ENTRYENTITYRIGHTAVG);
            getView().setVisible(false, LABELAPMSG);
            // caculate spreads 100 over all rows of the fixed grid, including those copied from
            // the custom grid.
            copyCustomToAvg();
            caculate(null);
        } else if (HRStringUtils.equals("2", radionStatus)) {
            getView().setVisible(true, ENTRYENTITYRIGHTCUSTOM);
            getView().setVisible(false, ENTRYENTITYRIGHTAVG);
            getView().setVisible(true, LABELAPMSG);
            // Custom rows that already exist keep their typed percentages; only fixed rows whose
            // key is missing from the custom grid are appended, with no percentage, so the label
            // then shows what is left to assign.
            copyAvgToCustom();
            setCustomMsg();
        }
    }

    /**
     * 左侧往右边移动
     */
    private void moveLeftToRight() {
        // Dispatches on the current mode; with neither "1" nor "2" nothing moves, but the left
        // grid's entry state is still cleared.
        String radionStatus = (String) getModel().getValue(RADIOGROUPSTATUS);
        if (HRStringUtils.equals("1", radionStatus)) {
            //固定模式
            moveLefttoAvg();
        } else if (HRStringUtils.equals("2", radionStatus)) {
            //自定义模式
            moveLefttoCustom();
            setCustomMsg();
        }
        // Resets the left grid's entry state after its selected rows were deleted.
        EntryGrid entryGrid = (EntryGrid) this.getControl(ENTRYENTITYLEFT);
        entryGrid.clearEntryState();

    }

    /**
     * 固定模式数据移动
     */
    private void moveLefttoAvg() {

        //获取当前节点ID
        Object objId = this.getView().getFormShowParameter().getCustomParam(ITEMID);
        // Without the itemId parameter nothing moves.
        if (null != objId) {
            Long itemId = Long.valueOf(objId.toString());
            EntryGrid entryGrid = (EntryGrid) this.getView().getControl(ENTRYENTITYLEFT);
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            // Indexes of the selected left rows; with none selected no row is added and the split
            // simply runs again over the existing rows.
            int[] index = entryGrid.getSelectRows();

            DynamicObjectCollection leftRows = this.getView().getModel().getEntryEntity(ENTRYENTITYLEFT);
            DynamicObjectCollection rightRows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTAVG);
            // Row count before the add. size is the old count plus the selected count, so caculate
            // splits over the grid's new length; for example 3 rows plus 2 selected gives size 5
            // and 20.00 for each row.
            int rightIndex = rightRows.size();
            TableValueSetter vs = new TableValueSetter();
            vs.addField(SELECTNAMEAVG);
            vs.addField(COMPLETEITEMKEYAVG);
            vs.addField(COMPLETEITEMAVG);
            vs.addField("pagetagavg");
            for (int i = 0; i < index.length; i++) {
                DynamicObject dy = leftRows.get(index[i]);
                if (null != dy) {
                    // The new right row takes the left row's name, key and page tag, and the item
                    // id becomes its completeitemavg reference.
                    vs.addRow(new Object[]{dy.getString(COMPLETEITEMNAME), dy.getString(ITEMKEY), itemId, dy.getString("pagetag")});
                }
            }
            // The rows are created before the split so that rows 0 to size-1 exist when caculate
            // writes PERCENTAVG; the left rows are deleted last, after their values have been
            // read.
            model.batchCreateNewEntryRow(ENTRYENTITYRIGHTAVG, vs);
            int size = rightIndex + index.length;
            caculate(size);
            model.deleteEntryRows(ENTRYENTITYLEFT, index);
        }
    }


    /**
     * 自定义模式数据移动
     */
    private void moveLefttoCustom() {

        //获取当前节点ID
        Object objId = this.getView().getFormShowParameter().getCustomParam(ITEMID);
        // Works like moveLefttoAvg, but the new custom rows get no percentage and nothing is
        // split; moveLeftToRight refreshes the total label afterwards.
        if (null != objId) {
            Long itemId = Long.valueOf(objId.toString());
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            EntryGrid entryGrid = (EntryGrid) this.getView().getControl(ENTRYENTITYLEFT);
            int[] index = entryGrid.getSelectRows();

            DynamicObjectCollection leftRows = this.getView().getModel().getEntryEntity(ENTRYENTITYLEFT);
            TableValueSetter vs = new TableValueSetter();
            vs.addField("selectnamecustom");
            vs.addField(COMPLETEITEMKEYCUSTOM);
            vs.addField(COMPLETEITEMCUSTOM);
            vs.addField(PAGETAGCUSTOM);
            for (int i = 0; i < index.length; i++) {
                DynamicObject dy = leftRows.get(index[i]);
                if (null != dy) {
                    vs.addRow(new Object[]{dy.getString(COMPLETEITEMNAME), dy.getString(ITEMKEY), itemId, dy.getString(PAGETAG)});
                }
            }
            model.batchCreateNewEntryRow(ENTRYENTITYRIGHTCUSTOM, vs);
            model.deleteEntryRows(ENTRYENTITYLEFT, index);
        }
    }


    /**
     * 右侧数据移动
     *
     * @param beforeClickEvent
     */
    private void moveRighttoLeft(BeforeClickEvent beforeClickEvent) {
        // Moves the selected rows of the current mode's right grid back to the left. Only custom
        // mode refreshes the label here, because moveAvgToLeft splits again on its own.
        String radionStatus = (String) getModel().getValue(RADIOGROUPSTATUS);
        if (HRStringUtils.equals("1", radionStatus)) {
            moveAvgToLeft(beforeClickEvent);
        } else if (HRStringUtils.equals("2", radionStatus)) {
            moveCustomToLeft(beforeClickEvent);
            setCustomMsg();
        }
    }

    /**
     * 固定模式数据左移
     *
     * @param beforeClickEvent
     */
    private void moveAvgToLeft(BeforeClickEvent beforeClickEvent) {

        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl(ENTRYENTITYRIGHTAVG);
        int[] indexes = entryGrid.getSelectRows();
        DynamicObjectCollection rightRows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTAVG);

        // Refused when the selection covers every row, so this button can't empty the grid; the
        // click is not cancelled in that case. An empty grid with no selection also shows the
        // message, because 0 equals 0.
        if (!checkLastFiled(ENTRYENTITYRIGHTAVG)) {
            return;
        }

        // Every selected row is checked before anything moves. The first preset row found,
        // scanning from the last selected index backward, shows its name in an error, cancels the
        // click and ends the method, so a mixed selection moves nothing.
        for (int i = indexes.length - 1; i >= 0; i--) {
            DynamicObject dy = rightRows.get(indexes[i]);
            if (null != dy) {
                String name = dy.getString(SELECTNAMEAVG);
                Boolean ispreset = dy.getBoolean(PRESETAVG);
                if (ispreset) {
                    String tranMulLang = ResManager.loadKDString("为预置数据，不能删除!", "EmpCompleteFieldSyncEdit_2", "hr-hers-formplugin", new Object[0]);
                    getView().showErrorNotification(name + tranMulLang);
                    beforeClickEvent.setCancel(true);
                    return;
                }
            }
        }

        // Only the name and key go back to the left row; its PAGETAG stays unset.
        TableValueSetter vs = new TableValueSetter();
        vs.addField(COMPLETEITEMNAME);
        vs.addField(ITEMKEY);
        for (int i = 0; i < indexes.length; i++) {
            DynamicObject dy = rightRows.get(indexes[i]);
            if (null != dy) {
                vs.addRow(new Object[]{dy.getString(SELECTNAMEAVG), dy.getString(COMPLETEITEMKEYAVG)});
            }
        }
        model.batchCreateNewEntryRow(ENTRYENTITYLEFT, vs);
        // Rows are deleted by the selected indexes after they were copied. The grid is then
        // redrawn and the remaining rows split again; for example 5 rows minus 2 leaves 3 rows at
        // 33.33, 33.33 and 33.34.
        model.deleteEntryRows(ENTRYENTITYRIGHTAVG, indexes);
        this.getView().updateView(ENTRYENTITYRIGHTAVG);
        caculate(null);
        EntryGrid entryGrid2 = (EntryGrid) this.getControl(ENTRYENTITYRIGHTAVG);
        entryGrid2.clearEntryState();
    }

    /**
     * 自定义模式数据左移
     *
     * @param beforeClickEvent
     */
    private void moveCustomToLeft(BeforeClickEvent beforeClickEvent) {
        // Custom counterpart of moveAvgToLeft, with the same last-field and preset checks. The
        // percentages of removed rows are dropped and nothing is split again, so moveRighttoLeft's
        // label refresh shows the gap.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl(ENTRYENTITYRIGHTCUSTOM);
        int[] indexes = entryGrid.getSelectRows();
        DynamicObjectCollection rightRows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTCUSTOM);

        if (!checkLastFiled(ENTRYENTITYRIGHTCUSTOM)) {
            return;
        }

        for (int i = indexes.length - 1; i >= 0; i--) {
            DynamicObject dy = rightRows.get(indexes[i]);
            if (null != dy) {
                String name = dy.getString(SELECTNAMECUSTOM);
                Boolean ispreset = dy.getBoolean(PRESETCUSTOM);
                if (ispreset) {
                    String tranMulLang = ResManager.loadKDString("为预置数据，不能删除!", "EmpCompleteFieldSyncEdit_2", "hr-hers-formplugin", new Object[0]);
                    getView().showErrorNotification(name + tranMulLang);
                    beforeClickEvent.setCancel(true);
                    return;
                }
            }
        }
        TableValueSetter vs = new TableValueSetter();
        vs.addField(COMPLETEITEMNAME);
        vs.addField(ITEMKEY);
        for (int i = 0; i < indexes.length; i++) {
            DynamicObject dy = rightRows.get(indexes[i]);
            if (null != dy) {
                vs.addRow(new Object[]{dy.getString(SELECTNAMECUSTOM), dy.getString(COMPLETEITEMKEYCUSTOM)});
            }
        }

        model.batchCreateNewEntryRow(ENTRYENTITYLEFT, vs);
        model.deleteEntryRows(ENTRYENTITYRIGHTCUSTOM, indexes);
        EntryGrid entryGrid3 = (EntryGrid) this.getControl(ENTRYENTITYRIGHTCUSTOM);
        entryGrid3.clearEntryState();
    }


    /**
     * right filed must not be empty
     *
     * @param entityName
     * @return
     */
    private Boolean checkLastFiled(String entityName) {
        // Compares counts only: it returns true unless the selection covers every row. For example
        // 4 rows with 4 selected gives false after an error notice, and 4 rows with 3 selected
        // gives true.
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl(entityName);
        int[] indexes = entryGrid.getSelectRows();
        DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(entityName);
        if (rows.size() == indexes.length) {
            String tranMulLang = ResManager.loadKDString("如果需要使用完整度检查，请至少保留一个字段!", "EmpCompleteFieldSyncEdit_3", "hr-hers-formplugin", new Object[0]);
            getView().showErrorNotification(tranMulLang);
            return false;
        }
        return true;
    }


    /**
     * 复制固定模式右侧中数据到自定义模式右侧entry
     */
    private void copyAvgToCustom() {
        // Appends to the custom grid each fixed row whose field key isn't already there, keeping
        // its row id, item reference, name, preset flag and page tag. Existing custom rows and
        // their percentages stay as they are, and no row is removed from either grid.
        DynamicObjectCollection avgRows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTAVG);
        DynamicObjectCollection customRows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTCUSTOM);
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        List<String> list = new ArrayList<>();
        int avgSize = avgRows.size();
        int customSize = customRows.size();
        for (int j = 0; j < customSize; j++) {
            DynamicObject customObj = customRows.get(j);
            if (null != customObj) {
                String completeitemkeycustom = customObj.getString(COMPLETEITEMKEYCUSTOM);
                list.add(completeitemkeycustom);
            }
        }

        TableValueSetter vs = new TableValueSetter();
        vs.addField(CUSTOMID);
        vs.addField(COMPLETEITEMCUSTOM);
        vs.addField(SELECTNAMECUSTOM);
        vs.addField(COMPLETEITEMKEYCUSTOM);
        vs.addField(PRESETCUSTOM);
        vs.addField(PAGETAGCUSTOM);
        for (int i = 0; i < avgSize; i++) {
            DynamicObject obj = avgRows.get(i);
            if (null != obj) {
                String completeitemkeyavg = obj.getString(COMPLETEITEMKEYAVG);
                if (!list.contains(completeitemkeyavg)) {
                    // The item reference is read through its id (completeitemavg.id) and written
                    // by id into the custom grid's item column.
                    vs.addRow(new Object[]{obj.get(AVGID), obj.get(COMPLETEITEMAVG + ".id"), obj.get(SELECTNAMEAVG), obj.get(COMPLETEITEMKEYAVG), obj.get(PRESETAVG), obj.get(PAGETAGAVG)});
                }
            }
        }
        model.batchCreateNewEntryRow(ENTRYENTITYRIGHTCUSTOM, vs);
    }

    /**
     * 复制自定义模式Entry的值到固定模式的Entry
     *
     * @return
     */
    private int copyCustomToAvg() {

        // Mirror of copyAvgToCustom, appending custom rows whose key the fixed grid lacks.
        // Percentages are not copied because radionOnChange splits again right after, and
        // radionOnChange ignores the returned custom row count.
        DynamicObjectCollection avgRows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTAVG);
        DynamicObjectCollection customRows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTCUSTOM);
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        List<String> list = new ArrayList<>();

        int avgSize = avgRows.size();
        int customSize = customRows.size();
        for (int j = 0; j < avgSize; j++) {
            DynamicObject avgObj = avgRows.get(j);
            if (null != avgObj) {
                String completeitemkeyavg = avgObj.getString(COMPLETEITEMKEYAVG);
                list.add(completeitemkeyavg);
            }
        }

        TableValueSetter vs = new TableValueSetter();
        vs.addField(AVGID);
        vs.addField(COMPLETEITEMAVG);
        vs.addField(SELECTNAMEAVG);
        vs.addField(COMPLETEITEMKEYAVG);
        vs.addField(PRESETAVG);
        vs.addField(PAGETAGAVG);
        for (int i = 0; i < customSize; i++) {
            DynamicObject obj = customRows.get(i);
            if (null != obj) {
                String completeitemkeycustom = obj.getString(COMPLETEITEMKEYCUSTOM);
                if (!list.contains(completeitemkeycustom)) {
                    vs.addRow(new Object[]{obj.get(CUSTOMID), obj.get(COMPLETEITEMCUSTOM + ".id"), obj.get(SELECTNAMECUSTOM),
                            obj.get(COMPLETEITEMKEYCUSTOM), obj.get(PRESETCUSTOM), obj.get(PAGETAGCUSTOM)});
                }
            }
        }
        model.batchCreateNewEntryRow(ENTRYENTITYRIGHTAVG, vs);
        return customSize;
    }

    /**
     * when init of the page ,set the title
     *
     * @param name
     */
    private void setTitle(String name) {
        // Shows the name parameter in the title label; beforeBindData calls it only for a
        // non-empty name.
        Label labelTitle = (Label) this.getView().getControl(LABELTITLE);
        labelTitle.setText(name);
    }

    /**
     * if percent of right filed cannot be 100 percent,give a message about
     */
    private void setCustomMsg() {
        // Sums PERCENTCUSTOM over all custom rows and writes one of three texts: assigned and
        // remaining below 100, done at exactly 100, or assigned and excess above 100. For example
        // 30 and 45 give 75 assigned and 25 left, while 60 and 50 give 110 with 10 over.
        Label labelapmsg = (Label) this.getView().getControl(LABELAPMSG);
        DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTCUSTOM);
        int size = rows.size();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < size; i++) {
            BigDecimal percentCustom = rows.get(i).getBigDecimal(PERCENTCUSTOM);
            total = total.add(percentCustom);
        }

        if (total.compareTo(new BigDecimal("100")) < 0) {
            // 小于100给出剩余%
            BigDecimal subTotal = new BigDecimal("100").subtract(total);
            String tranMulLang_one = ResManager.loadKDString("字段占比总计100%，目前已分配", "EmpCompleteFieldSyncEdit_5", "hr-hers-formplugin", new Object[0]);
            String tranMulLang_two = ResManager.loadKDString("%，剩余", "EmpCompleteFieldSyncEdit_6", "hr-hers-formplugin", new Object[0]);

            // Totals are joined to the text by their BigDecimal string form, so a percentage that
            // carries two decimals prints as, for example, 75.00.
            labelapmsg.setText(tranMulLang_one + total + tranMulLang_two + subTotal + "%");
        } else if (total.compareTo(new BigDecimal("100")) == 0) {
            // 等于100提示分配完成
            String tranMulLang_one = ResManager.loadKDString("字段占比总计100%，目前已分配完成", "EmpCompleteFieldSyncEdit_7", "hr-hers-formplugin", new Object[0]);
            labelapmsg.setText(tranMulLang_one);
        } else if (total.compareTo(new BigDecimal("100")) > 0) {
            // 大于100给出超额%
            BigDecimal subTotal = total.subtract(new BigDecimal("100"));
            String tranMulLang_one = ResManager.loadKDString("字段占比总计100%，目前已分配", "EmpCompleteFieldSyncEdit_5", "hr-hers-formplugin", new Object[0]);
            String tranMulLang_two = ResManager.loadKDString("%，超额", "EmpCompleteFieldSyncEdit_8", "hr-hers-formplugin", new Object[0]);
            String tranMulLang_three = ResManager.loadKDString("%，请调整", "EmpCompleteFieldSyncEdit_9", "hr-hers-formplugin", new Object[0]);
            labelapmsg.setText(tranMulLang_one + total + tranMulLang_two + subTotal + tranMulLang_three);
        }
    }


    /**
     * 获取所有基本信息页面的字段和中文名称
     * 根据Radion状态判断展示左侧字段的范围；1：去除公用字段的左侧字段；2：去除自定义右侧字段的左侧字段
     *
     * @param list
     */
    private void getpersonInfoFileds(List<Map<String, Object>> list) {

        // Builds the left grid from the fixed keys list instead of a page's field metadata. It
        // pairs keys[i] with the i-th localized name, so a name list shorter than keys would
        // throw.
        List<String> cacheKeys = getRightKeys(list);

        // The "keys" entry of this view's page cache is the JSON map written by
        // setRightCustomData; its keys are fields already chosen in stored custom settings and are
        // removed below.
        Map<String, String> dbResult = (Map<String, String>) JsonUtil.decodeFromString(getPageCache().get("keys"), Map.class);
        // Sized to twice the expected entry count so the map needn't grow while it is filled.
        Map<String, LocaleString> result = new HashMap<>(2 * keys.length);

        String configName = ResManager.loadKDString("头像,姓名(拼音),英文名,曾用名,本地名,头衔,性别,婚姻状况,生育状况,生日,生肖,星座,健康状况,身高,血型,国籍,民族,籍贯,政治面貌,出生地,户口所在地,户口性质,宗教信仰,手机号码,其它手机号码,公司电子邮件,个人电子邮件,办公电话,家庭住址,现居住地,邮政编码,家庭电话,联系人姓名,关系,联系人电话", "EmpCompleteFieldSyncEdit_1", "hr-hers-formplugin", new Object[0]);
        List<String> configNameList = Arrays.asList(configName.split(","));

        for (int i = 0; i < keys.length; i++) {
            result.put(keys[i], new LocaleString(configNameList.get(i)));
        }

        //去除因同步设置已经添加过的字段
        if (null != dbResult && dbResult.size() > 0) {
            for (String key : dbResult.keySet()) {
                result.remove(key);
            }
        }

        //去除自助设置已经添加过的字段
        if (null != cacheKeys && cacheKeys.size() > 0) {
            for (String key : cacheKeys) {
                result.remove(key);
            }
        }
        // No pageId is passed, so setFields tags each row through the group arrays.
        setFields(result, null);
    }

    /**
     * 获取指定页面的所有字段和中文名称
     * 根据Radion状态判断展示左侧字段的范围；1：去除公用字段的左侧字段；2：去除自定义右侧字段的左侧字段
     *
     * @param list
     */
    private void getFields(String pageId, List<Map<String, Object>> list) {

        // Keys of the cached rows for the mode that is selected now; beforeBindData has set that
        // mode from the cache through getPageCacheData.
        List<String> cacheKeys = getRightKeys(list);

        Map<String, String> dbResult = (Map<String, String>) JsonUtil.decodeFromString(getPageCache().get("keys"), Map.class);

        // All fields of the page's entity, keyed by field key; their display names become the
        // left-grid labels.
        Map<String, IDataEntityProperty> map = HREntityHelper.getAllFields(pageId);

        //此map存放字段的中文名称
        Map<String, LocaleString> result = new HashMap<>(2 * map.size());

        for (Map.Entry<String, IDataEntityProperty> entry : map.entrySet()) {
            LocaleString value = entry.getValue().getDisplayName();
            result.put(entry.getKey(), value);
        }

        //去除因同步设置已经添加过的字段
        if (null != dbResult && dbResult.size() > 0) {
            for (String key : dbResult.keySet()) {
                result.remove(key);
            }
        }

        //去除自助设置界面已经添加过的字段
        if (null != cacheKeys && cacheKeys.size() > 0) {
            for (String key : cacheKeys) {
                result.remove(key);
            }
        }

        //去除通用的系统字段
        for (int i = 0; i < contact.length; i++) {
            // Removal from the map is harmless for keys the page doesn't have.
            result.remove(contact[i]);
        }
        // With a pageId, every row gets that id as its PAGETAG.
        setFields(result, pageId);

    }


    /**
     * 获取右侧已有的字段
     *
     * @param list 已选择字段
     * @return
     */
    private List<String> getRightKeys(List<Map<String, Object>> list) {
        // Reads the key column that matches the current mode: COMPLETEITEMKEYAVG for "1" and
        // COMPLETEITEMKEYCUSTOM for "2". Any other mode or a null list gives an empty list, and a
        // cached map missing the key fails on toString.
        List<String> result = new ArrayList<>();
        String radionStatus = (String) this.getView().getModel().getValue(RADIOGROUPSTATUS);
        if (null != list && HRStringUtils.equals("1", radionStatus)) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Map<String, Object> map = list.get(i);
                String key = map.get(COMPLETEITEMKEYAVG).toString();
                result.add(key);
            }
        } else if (null != list && HRStringUtils.equals("2", radionStatus)) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Map<String, Object> map = list.get(i);
                String key = map.get(COMPLETEITEMKEYCUSTOM).toString();
                result.add(key);
            }
        }
        return result;
    }


    /**
     * 封装左侧数据回填到页面左侧字段
     *
     * @param map
     * @param pageId
     */
    private void setFields(Map<String, LocaleString> map, String pageId) {
        // Adds one left row per map entry with its name, key and page tag. With a pageId that id
        // is the tag; without one, the first group array containing the key decides the table
        // name.
        List<String> listernontsprop = Arrays.asList(hers_pernontsprop);
        List<String> listPertsprop = Arrays.asList(hers_pertsprop);
        List<String> listPerregion = Arrays.asList(hers_perregion);
        List<String> listPercontact = Arrays.asList(hers_percontact);

        IDataModel model = this.getModel();
        if (null != map) {
            for (Map.Entry<String, LocaleString> entry : map.entrySet()) {
                // Each entry is inserted at the grid's current row index and its values are
                // written to that same index; HashMap iteration order decides the order of the
                // inserts.
                int rowIndex = model.getEntryCurrentRowIndex(ENTRYENTITYLEFT);
                this.getModel().insertEntryRow(ENTRYENTITYLEFT, rowIndex);
                this.getModel().setValue(COMPLETEITEMNAME, entry.getValue(), rowIndex);
                this.getModel().setValue(ITEMKEY, entry.getKey(), rowIndex);
                if (null != pageId) {
                    this.getModel().setValue(PAGETAG, pageId, rowIndex);
                } else {
                    if (listernontsprop.contains(entry.getKey())) {
                        this.getModel().setValue(PAGETAG, "hers_pernontsprop", rowIndex);
                    } else if (listPertsprop.contains(entry.getKey())) {
                        this.getModel().setValue(PAGETAG, "hers_pertsprop", rowIndex);
                    } else if (listPerregion.contains(entry.getKey())) {
                        this.getModel().setValue(PAGETAG, "hers_perregion", rowIndex);
                    } else if (listPercontact.contains(entry.getKey())) {
                        this.getModel().setValue(PAGETAG, "hers_percontact", rowIndex);
                    }
                }
            }
        }
    }

    /**
     * 从数据库中获取Radion状态
     *
     * @param complandetailId
     * @return
     */
    private Map<String, Object> queryRadiogroupstatus(Long complandetailId) {
        // Returns the service's map or null; callers read its RADIOGROUPSTATUS entry. The id may
        // be null, as the start-page call setRadionStatus(null) shows.
        Map<String, Object> dy = QueryCompleteItemData.queryCompleteItemRadiogroupstatus(complandetailId);
        if (null != dy) {
            return dy;
        }
        return null;
    }

    /**
     * 固定模式下平均分配字段占比
     *
     * @param size
     */
    private void caculate(Integer size) {
        // Splits again only in fixed mode, because custom percentages are typed by the user. size
        // is the number of leading rows to fill, and null means all rows.
        String radionStatus = (String) getModel().getValue(RADIOGROUPSTATUS);

        if (HRStringUtils.equals("1", radionStatus)) {
            caculateAvg(size);
        }
    }

    /**
     * 按照右侧有几个字段，平均分配完整度值
     */
    private void caculateAvg(Integer size) {

        IDataModel model = this.getModel();
        DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTAVG);
        if (null == size) {
            size = rows.size();
        }
        // An empty grid (size 0) skips the split, so no division by zero happens.
        if (size > 0) {
            //字段占比总和
            BigDecimal total = new BigDecimal("100.00");
            //平均分配占比
            BigDecimal avg = BigDecimal.ZERO;
            //每个字段设置的平均值总和
            BigDecimal assignedTotal = BigDecimal.ZERO;
            //字段个数
            BigDecimal count = new BigDecimal(size);
            // 100.00 is divided by the count to two decimals with ROUND_HALF_DOWN, and every row
            // but the last gets that value. For example 6 rows: 16.666… rounds to 16.67, and five
            // rows get 16.67 for a sum of 83.35. With 7 rows, 14.2857… rounds to 14.29, and six
            // rows sum to 85.74.
            avg = total.divide(count, 2, BigDecimal.ROUND_HALF_DOWN);
            for (int i = 0; i < size - 1; i++) {
                model.setValue(PERCENTAVG, avg, i);
                assignedTotal = assignedTotal.add(avg);
            }
            BigDecimal lastDecimal = total.subtract(assignedTotal);
            // The last row gets 100.00 minus the others, so the column totals exactly 100.00:
            // 16.65 in the 6-row case and 14.26 in the 7-row case.
            model.setValue(PERCENTAVG, lastDecimal, size - 1);
        }
    }


    /**
     * 保存数据到缓存
     */
    private void saveData() {

        //获取当前节点ID
        HRPageCache itemPageCache = new HRPageCache(getView().getPageId());
        // Reads the item id stored by beforeBindData; a missing entry fails later when
        // saveDataToCache turns the id into the map key.
        Long itemId = itemPageCache.get("itemid", Long.class);

        saveDataToCache(itemId);

    }

    /**
     * 将当前选择项目的字段列表存放到缓存中
     *
     * @param completeitemId
     */
    private void saveDataToCache(Long completeitemId) {

        // Fixed mode saves with no checks. Custom mode first needs every percentage to be non-zero
        // and the sum to be exactly 100, and stops with an error otherwise. On success the form
        // shows a notice and closes, and any other mode value does nothing.
        String radiogroupstatus = (String) getView().getModel().getValue(RADIOGROUPSTATUS);

        if (HRStringUtils.equals("1", radiogroupstatus)) {
            saveAvgDataToCache(completeitemId);
            getView().showSuccessNotification(ResManager.loadKDString("配置成功,请往前一个页面保存!", "EmpCompleteFieldSyncEdit_0", "hr-hers-formplugin", new Object[0]));
            getView().close();
        } else if (HRStringUtils.equals("2", radiogroupstatus)) {
            if (!checkItemPercent()) {
                return;
            }
            if (!judgePercentTotal()) {
                return;
            }
            saveCustomDataToCache(completeitemId);
            getView().showSuccessNotification(ResManager.loadKDString("配置成功,请往前一个页面保存!", "EmpCompleteFieldSyncEdit_0", "hr-hers-formplugin", new Object[0]));
            getView().close();
        }
    }

    /**
     * 自定义模式下，保存之前检查字段的完整度值是否有填写,如果没有则给出提示并返回false
     *
     * @return
     */
    private Boolean checkItemPercent() {
        // Stops at the first custom row whose percentage compares equal to zero, so both 0 and
        // 0.00 count as not filled in.
        DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTCUSTOM);
        int size = rows.size();
        for (int i = 0; i < size; i++) {
            BigDecimal custompercent = (BigDecimal) rows.get(i).get(PERCENTCUSTOM);
            if (custompercent.compareTo(BigDecimal.ZERO) == 0) {
                getView().showErrorNotification(ResManager.loadKDString("有字段占比未填写，请调整占比分配", "EmpCompleteFieldSyncEdit_10", "hr-hers-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }


    /**
     * 将当前选择项目的字段列表存放到缓存中
     *
     * @param completeitemId
     */
    private void saveAvgDataToCache(Long completeitemId) {

        // Turns each fixed row into a map: the percentage as its string form, the item reference
        // as the passed id, and the preset flag as a Boolean, the types getPageCacheAvgData casts
        // back to.
        DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTAVG);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            DynamicObject dyObj = rows.get(i);
            if (null != dyObj) {
                String avgid = dyObj.getString(AVGID);
                String selectnameavg = dyObj.getString(SELECTNAMEAVG);
                BigDecimal percentavg = dyObj.getBigDecimal(PERCENTAVG);
                String completeitemkeyavg = dyObj.getString(COMPLETEITEMKEYAVG);
                Boolean presetavg = dyObj.getBoolean(PRESETAVG);
                String pagetagavg = dyObj.getString(PAGETAGAVG);
                map.put(AVGID, avgid);
                map.put(COMPLETEITEMAVG, completeitemId);
                map.put(SELECTNAMEAVG, selectnameavg);
                map.put(PERCENTAVG, percentavg.toString());
                map.put(COMPLETEITEMKEYAVG, completeitemkeyavg);
                map.put(PRESETAVG, presetavg);
                map.put(PAGETAGAVG, pagetagavg);
                list.add(map);
            }
        }

        // The HashSet drops maps whose seven values all match; the resulting list follows the
        // set's order, not the grid's, and getPageCacheAvgData inserts the rows in that order.
        Set<Map<String, Object>> set = new HashSet<>(list);
        List<Map<String, Object>> distinctList = new ArrayList<>(set);

        // Written to the parent view's page cache. The map stored under "cacheFileds" holds only
        // this item's entry, and for fixed mode it carries no mode entry of its own.
        IFormView view = getView().getParentView();
        HRPageCache pageCache = new HRPageCache(view.getPageId());
        Map<String, Object> data = new HashMap<>();
        data.put(completeitemId.toString(), distinctList);
        pageCache.put("radiogroupstatus", "1");
        pageCache.put("cacheFileds", data);

    }


    /**
     * 将当前选择项目的字段列表存放到缓存中
     *
     * @param completeitemId
     */
    private void saveCustomDataToCache(Long completeitemId) {

        // Same layout as saveAvgDataToCache, using the custom columns; the typed percentages are
        // stored as their string form.
        DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTCUSTOM);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            DynamicObject dyObj = rows.get(i);
            if (null != dyObj) {
                String customId = dyObj.getString(CUSTOMID);
                String selectnamecustom = dyObj.getString(SELECTNAMECUSTOM);
                BigDecimal percentcustom = dyObj.getBigDecimal(PERCENTCUSTOM);
                String completeitemkeycustom = dyObj.getString(COMPLETEITEMKEYCUSTOM);
                Boolean presetcustom = dyObj.getBoolean(PRESETCUSTOM);
                String pagetagcustom = dyObj.getString(PAGETAGCUSTOM);
                map.put(CUSTOMID, customId);
                map.put(COMPLETEITEMCUSTOM, completeitemId);
                map.put(SELECTNAMECUSTOM, selectnamecustom);
                map.put(PERCENTCUSTOM, percentcustom.toString());
                map.put(COMPLETEITEMKEYCUSTOM, completeitemkeycustom);
                map.put(PRESETCUSTOM, presetcustom);
                map.put(PAGETAGCUSTOM, pagetagcustom);
                list.add(map);
            }
        }

        Set<Map<String, Object>> set = new HashSet<>(list);
        List<Map<String, Object>> distinctList = new ArrayList<>(set);

        IFormView view = getView().getParentView();
        HRPageCache pageCache = new HRPageCache(view.getPageId());
        Map<String, Object> data = new HashMap<>();
        data.put(completeitemId.toString(), distinctList);
        // The mode is stored inside the same map as the rows, and getPageCacheData reads it from
        // there; the parent page's save reads it from its own key, as for fixed mode.
        data.put(RADIOGROUPSTATUS, "2");
        pageCache.put("radiogroupstatus", "2");
        pageCache.put("cacheFileds", data);

    }


    /**
     * 初始加载数据，从数据库中获取值
     *
     * @param complanDetailId 完整度方案id
     */
    private void setRightData(Long complanDetailId) {

        // Loads the right grid from storage according to the stored mode: "1" or a missing mode
        // loads the fixed grid through loadData, and "2" loads the custom grid. Any other value,
        // or no record at all, loads nothing.
        Map<String, Object> map = queryRadiogroupstatus(complanDetailId);
        if (null != map) {
            Object obj = map.get(RADIOGROUPSTATUS);
            if (null != obj) {
                if (HRStringUtils.equals("1", obj.toString().trim())) {
                    loadData(complanDetailId);
                } else if (HRStringUtils.equals("2", obj.toString().trim())) {
                    setRightCustomData(complanDetailId);
                }
            } else {
                loadData(complanDetailId);
            }
        }
    }


    /**
     * 初始化数据
     */
    private void initialData() {
        // Uses the preset RIGHTFIELD list as the chosen set, so setData fills both grids from the
        // presets.
        String[] rightFild = ((String) ((JSONObject) JSON.parse(RIGHTFIELD)).get("fieldkey")).trim().split(",");
        setData(rightFild);
    }

    /**
     * 设置页面数据
     *
     * @param rightField
     */
    private void setData(String[] rightField) {
        /*
         * 获取所有字段
         */
        DynamicObjectCollection fieldCollection = new DynamicObjectCollection();
        // Builds one record per field of the pageId entity, then fills the left grid and the fixed
        // right grid in three passes. Fields whose table.field key is in rightField go right and
        // the rest go left, with preset fields placed first in their preset order.
        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper("hers_completefield");
        Map<String, Object> entityMap = getView().getFormShowParameter().getCustomParams();
        String pageId = (String) entityMap.get("pageId");
        // Each map in the list goes from field key to property; the property's parent extend name
        // serves as the table name, giving keys compared with entries such as
        // hers_percontact.phone.
        List<Map<String, IDataEntityProperty>> allFields = HersDataFactory.getERFileCnfHelper().getFieldByEntityIdentity(pageId);

        // Position arrays: slot i holds one plus the collection index of the field found at
        // position i of PRERIGHTFILDS or PRELEFTFIELDS, and 0 means that preset field wasn't
        // found. They must be at least as long as those lists.
        int[] rightFiled = new int[39];
        int[] leftFiled = new int[27];
        TableValueSetter leftVs = new TableValueSetter();
        leftVs.addField(COMPLETEITEMNAME);
        leftVs.addField(ITEMKEY);
        leftVs.addField(PAGETAG);
        TableValueSetter rightVs = new TableValueSetter();
        rightVs.addField(SELECTNAMEAVG);
        rightVs.addField(COMPLETEITEMKEYAVG);
        rightVs.addField(PAGETAGAVG);
        rightVs.addField(COMPLETEITEMAVG);
        for (Map<String, IDataEntityProperty> fields : allFields) {
            for (Map.Entry<String, IDataEntityProperty> field : fields.entrySet()) {
                String fieldKey = field.getKey();

                String tableName = fields.get(fieldKey).getParent().getExtendName();
                String absoluteKey = tableName + "." + fieldKey;
                absoluteKey = absoluteKey.trim();

                // Scratch hers_completefield object holding name, key, table and the isshow and
                // isadd flags; these objects are used only inside this method.
                DynamicObject dy = fieldHelper.generateEmptyDynamicObject();
                String fieldName = field.getValue().getDisplayName().getLocaleValue();
                dy.set("isadd", false);
                dy.set(COMPLETEITEMNAME, fieldName);
                dy.set("completeitemkey", fieldKey);
                dy.set("tablename", tableName);
                if (isCotains(rightField, absoluteKey, rightFiled, fieldCollection, PRERIGHTFILDS)) {
                    dy.set("isshow", true);
                    dy.set("preset", '0');
                } else {
                    System.out.println("需要显示在左边key:" + absoluteKey + "中文名" + fieldName);
                    dy.set("isshow", false);
                    dy.set("preset", '1');
                    for (int i = 0; i < PRELEFTFIELDS.length; i++) {
                        if (absoluteKey.equals(PRELEFTFIELDS[i])) {
                            // fieldCollection.size() + 1 is this field's index plus one, because
                            // the field is added right after; the +1 keeps 0 free to mean not
                            // found. For example the fifth field collected (index 4) stores 5, and
                            // the later pass reads index 5 - 1.
                            leftFiled[i] = fieldCollection.size() + 1;
                        }
                    }
                }
                fieldCollection.add(dy);
            }
        }
        Object objId = getView().getFormShowParameter().getCustomParam(ITEMID);
        // Default item id when the parameter is absent; it goes into the COMPLETEITEMAVG column of
        // every right row.
        Long itemId = 1010L;
        if (null != objId) {
            itemId = Long.valueOf(objId.toString());
        }
        //按预置顺序将右侧预置字段加入右侧
        for (int i = 0; i < rightFiled.length; i++) {
            if (rightFiled[i] > 0 && fieldCollection.get(rightFiled[i] - 1) != null) {
                rightVs.addRow(new Object[]{fieldCollection.get(rightFiled[i] - 1).get(COMPLETEITEMNAME),
                        fieldCollection.get(rightFiled[i] - 1).get("completeitemkey"),
                        fieldCollection.get(rightFiled[i] - 1).get("tablename"),
                        itemId
                });
                fieldCollection.get(rightFiled[i] - 1).set("isadd", true);
            }
        }
        //按预置顺序将左侧预置字段加入左侧
        for (int i = 0; i < leftFiled.length; i++) {
            if (leftFiled[i] > 0 && fieldCollection.get(leftFiled[i] - 1) != null) {
                // The third value is the table name, written into the left row's PAGETAG.
                leftVs.addRow(new Object[]{fieldCollection.get(leftFiled[i] - 1).get(COMPLETEITEMNAME),
                        fieldCollection.get(leftFiled[i] - 1).get("completeitemkey"),
                        fieldCollection.get(leftFiled[i] - 1).get("tablename"),

                });
                fieldCollection.get(leftFiled[i] - 1).set("isadd", true);
            }
        }
        //剩余字段按isshow分到左右两侧
        for (int i = 0; i < fieldCollection.size(); i++) {
            // Remaining fields in collection order: those not yet added with isshow false go left
            // and those with isshow true go right. A chosen field that isn't preset lands here,
            // after the preset ones.
            if (!(Boolean) fieldCollection.get(i).get("isadd") && !(Boolean) fieldCollection.get(i).get("isshow")) {
                leftVs.addRow(new Object[]{fieldCollection.get(i).get(COMPLETEITEMNAME),
                        fieldCollection.get(i).get("completeitemkey"),
                        fieldCollection.get(i).get("tablename")
                });
            } else if (!(Boolean) fieldCollection.get(i).get("isadd") && (Boolean) fieldCollection.get(i).get("isshow")) {
                rightVs.addRow(new Object[]{fieldCollection.get(i).get(COMPLETEITEMNAME),
                        fieldCollection.get(i).get("completeitemkey"),
                        fieldCollection.get(i).get("tablename"),
                        itemId
                });
            }
        }
        ((AbstractFormDataModel) getModel()).batchCreateNewEntryRow(ENTRYENTITYLEFT, leftVs);
        ((AbstractFormDataModel) getModel()).batchCreateNewEntryRow(ENTRYENTITYRIGHTAVG, rightVs);

    }

    /**
     * Returns whether absoluteKey is in fieldKeys. When it is, and it also sits at position i of
     * the last argument (PRERIGHTFILDS at the call site), slot i of rightFiled gets the field's
     * index plus one.
     */
    private boolean isCotains(String[] fieldKeys, String absoluteKey, int[] rightFiled, DynamicObjectCollection fieldCollection, String[] leftField) {
        if (contain(fieldKeys, absoluteKey)) {
            for (int i = 0; i < leftField.length; i++) {
                if (absoluteKey.equals(leftField[i])) {
                    rightFiled[i] = fieldCollection.size() + 1;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 判断预置的右侧字段里是否包含absoluteKey
     *
     * @param fieldKeys
     * @param absoluteKey
     * @return
     */
    private boolean contain(String[] fieldKeys, String absoluteKey) {
        // Exact, case-sensitive match with no trimming, so stored and preset keys must be written
        // exactly as tablename.fieldkey.
        for (int i = 0; i < fieldKeys.length; i++) {
            if (absoluteKey.equals(fieldKeys[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载完整度要求必须填写字段
     *
     * @param plandetailId 完整度项目
     */
    private void loadData(Long plandetailId) {
        // Stored table.field keys become the right set for setData, and then every fixed row is
        // split evenly; this local keys hides the static array of the same name.
        HashSet<String> keys = getKeyIdentify(plandetailId);

        String[] rightFields = keys.toArray(new String[]{});

        setData(rightFields);
        caculateAvg(null);
    }

    /**
     * 获取完整度key
     *
     * @param plandetailId
     * @return
     */
    private HashSet<String> getKeyIdentify(Long plandetailId) {
        // Both loops add the same tablename.completeitemkey strings, and the HashSet keeps one of
        // each; for example table hers_percontact with key phone gives hers_percontact.phone.
        DynamicObject[] dys = QueryCompleteFieldData.queryCompleteItems(plandetailId);
        HashSet<String> keys = new HashSet<String>();
        for (int i = 0; i < dys.length; i++) {
            String completeitemkeyavg = dys[i].getString("completeitemkey");
            String pagetagavg = dys[i].getString("tablename");
            keys.add(pagetagavg + "." + completeitemkeyavg);
        }

        for (DynamicObject dy : dys) {
            keys.add(dy.getString("tablename") + "." + dy.getString("completeitemkey"));
        }
        return keys;
    }


    /**
     * 设置右侧自定义数据，获得配置的完整度要求字段列表
     *
     * @param plandetailId
     */
    private void setRightCustomData(Long plandetailId) {

        // Appends one custom row per stored record after any existing rows, at index size + count,
        // copying id, item reference, key, percentage, name, preset flag and table name.
        Map<String, String> map = new HashMap<>();
        IDataModel model = this.getModel();

        DynamicObject[] dys = QueryCompleteFieldData.queryCompleteItems(plandetailId);
        if (null != dys && dys.length > 0) {
            int size = model.getEntryRowCount(ENTRYENTITYRIGHTCUSTOM);
            int count = 0;
            for (int i = 0; i < dys.length; i++) {
                String customid = dys[i].getString("id");
                Long completeitemcustom = dys[i].getLong("completeitem.id");
                String completeitemkeycustom = dys[i].getString("completeitemkey");
                BigDecimal percentcustom = dys[i].getBigDecimal("percent");
                String selectnamecustom = dys[i].getString(COMPLETEITEMNAME);
                Boolean presetcustom = dys[i].getBoolean("preset");
                String pagetagcustom = dys[i].getString("tablename");
                map.put(completeitemkeycustom, completeitemkeycustom);

                this.getModel().insertEntryRow(ENTRYENTITYRIGHTCUSTOM, size + count);
                this.getModel().setValue(CUSTOMID, customid, size + count);
                this.getModel().setValue(COMPLETEITEMCUSTOM, completeitemcustom, size + count);
                this.getModel().setValue(COMPLETEITEMKEYCUSTOM, completeitemkeycustom, size + count);
                this.getModel().setValue(PERCENTCUSTOM, percentcustom, size + count);
                this.getModel().setValue(SELECTNAMECUSTOM, selectnamecustom, size + count);
                this.getModel().setValue(PRESETCUSTOM, presetcustom, size + count);
                this.getModel().setValue(PAGETAGCUSTOM, pagetagcustom, size + count);
                count++;
            }
            // The chosen keys are kept as JSON under "keys" in this view's page cache, where
            // getFields and getpersonInfoFileds read them to hide those fields on the left. With
            // no stored records nothing is written.
            getPageCache().put("keys", JsonUtil.encodeToString(map));
        }
    }


    /**
     * 判断自定义模式右侧字段占比总和是否等于100
     */
    private Boolean judgePercentTotal() {
        // Sums the non-null percentages and accepts only a total equal to 100 by compareTo, so
        // 100.00 passes, while 99.99 and 100.01 fail with the matching message.
        DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTCUSTOM);
        int size = rows.size();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < size; i++) {
            if (null != rows.get(i).getBigDecimal(PERCENTCUSTOM)) {
                BigDecimal percent = rows.get(i).getBigDecimal(PERCENTCUSTOM);
                total = total.add(percent);
            }
        }
        if (total.compareTo(new BigDecimal("100")) > 0) {
            getView().showErrorNotification(ResManager.loadKDString("字段占比之和大于100%，请调整占比分配", "EmpCompleteFieldSyncEdit_11", "hr-hers-formplugin", new Object[0]));
            return false;
        } else if (total.compareTo(new BigDecimal("100")) < 0) {
            getView().showErrorNotification(ResManager.loadKDString("字段占比之和小于100%，请调整占比分配", "EmpCompleteFieldSyncEdit_12", "hr-hers-formplugin", new Object[0]));
            return false;
        } else {
            return true;
        }
    }


    /**
     * 从缓存中获取itemid的数据
     *
     * @param itemId
     */
    private List<Map<String, Object>> getPageCacheData(Long itemId) {

        // Reads "cacheFileds" from this view's page cache and returns an empty list when it is
        // absent; otherwise it returns the list stored under the item id as a string.
        IFormView view = getView();
        HRPageCache pageCache = new HRPageCache(view.getPageId());

        Map<String, Object> cacheData = (Map<String, Object>) pageCache.get("cacheFileds", Map.class);

        if (cacheData == null) {
            return new ArrayList<>();
        }
        // For a map with no mode entry, as written by saveAvgDataToCache and setPreBaseInfoData,
        // String.valueOf yields "null", so neither branch below fills a grid. The list is still
        // returned, and beforeBindData uses it to skip setRightData and to filter the left grid.
        String radiogroupstatus = String.valueOf(cacheData.get(RADIOGROUPSTATUS));

        // Null when the map has no entry for this item; beforeBindData and getRightKeys both check
        // for null.
        List<Map<String, Object>> list = (List<Map<String, Object>>) cacheData.get(itemId.toString());
        if (HRStringUtils.equals("1", radiogroupstatus)) {
            this.getView().getModel().setValue(RADIOGROUPSTATUS, "1");
            getPageCacheAvgData(list, itemId);
        } else if (HRStringUtils.equals("2", radiogroupstatus)) {
            this.getView().getModel().setValue(RADIOGROUPSTATUS, "2");
            getPageCahceCustomData(list, itemId);
        }
        return list;
    }

    /**
     * 缓存中固定模式的值复制到右侧固定模式Entry中
     *
     * @param list
     * @param itemId
     */
    private void getPageCacheAvgData(List<Map<String, Object>> list, Long itemId) {
        // Inserts each cached map as a fixed row at its list index and then splits again, so in
        // fixed mode the cached percentages are replaced by the even split.
        if (null != list) {
            IDataModel model = this.getModel();
            int size = list.size();
            int count = 0;
            for (int i = 0; i < size; i++) {
                Map<String, Object> map = list.get(i);
                if (null != map) {
                    String avgId = (String) map.get(AVGID);
                    String selectnameavg = (String) map.get(SELECTNAMEAVG);
                    // The percentage is parsed back from its saved string form; a map without it
                    // fails on toString, and the preset cast expects the Boolean that save stored.
                    BigDecimal percentavg = new BigDecimal(map.get(PERCENTAVG).toString());
                    String completeitemkeyavg = (String) map.get(COMPLETEITEMKEYAVG);
                    Boolean presetavg = (Boolean) map.get(PRESETAVG);
                    String pagetagavg = (String) map.get(PAGETAGAVG);
                    model.insertEntryRow(ENTRYENTITYRIGHTAVG, i + count);
                    model.setValue(AVGID, avgId, i + count);
                    // The item reference comes from the itemId argument, not from the map.
                    model.setValue(COMPLETEITEMAVG, itemId, i + count);
                    model.setValue(SELECTNAMEAVG, selectnameavg, i + count);
                    model.setValue(COMPLETEITEMKEYAVG, completeitemkeyavg, i + count);
                    model.setValue(PRESETAVG, presetavg, i + count);
                    model.setValue(PERCENTAVG, percentavg, i + count);
                    model.setValue(PAGETAGAVG, pagetagavg, i + count);
                }
            }
            caculate(null);
        }
    }


    /**
     * 缓存中自定义模式的值复制到右侧自定义模式Entry中
     *
     * @param list
     * @param itemId
     */
    private void getPageCahceCustomData(List<Map<String, Object>> list, Long itemId) {
        // Custom counterpart of getPageCacheAvgData; nothing is split again, so the typed
        // percentages from the cache are kept.
        if (null != list) {
            IDataModel model = this.getModel();
            int size = list.size();
            int count = 0;
            for (int i = 0; i < size; i++) {
                Map<String, Object> map = list.get(i);
                if (null != map) {
                    String customId = (String) map.get(CUSTOMID);
                    String selectnameavg = (String) map.get(SELECTNAMECUSTOM);
                    BigDecimal percentavg = new BigDecimal(map.get(PERCENTCUSTOM).toString());
                    String completeitemkeyavg = (String) map.get(COMPLETEITEMKEYCUSTOM);
                    Boolean presetavg = (Boolean) map.get(PRESETCUSTOM);
                    String pagetagavg = (String) map.get(PAGETAGCUSTOM);
                    model.insertEntryRow(ENTRYENTITYRIGHTCUSTOM, i + count);
                    model.setValue(CUSTOMID, customId, i + count);
                    model.setValue(COMPLETEITEMCUSTOM, itemId, i + count);
                    model.setValue(SELECTNAMECUSTOM, selectnameavg, i + count);
                    model.setValue(COMPLETEITEMKEYCUSTOM, completeitemkeyavg, i + count);
                    model.setValue(PRESETCUSTOM, presetavg, i + count);
                    model.setValue(PERCENTCUSTOM, percentavg, i + count);
                    model.setValue(PAGETAGCUSTOM, pagetagavg, i + count);
                }
            }
        }
    }


    /**
     * 在基本信息页面打开字段同步设置，直接将预置字段存入缓存
     */
    private boolean setPreBaseInfoData() {


        //获取当前节点ID
        HRPageCache itemPageCache = new HRPageCache(getView().getPageId());

        Long itemid = Long.valueOf(itemPageCache.get("itemid", String.class));

        // Returns false before touching the grids for any item id other than 1010; beforeBindData
        // ignores the returned value.
        if (!HRStringUtils.equals(itemPageCache.get("itemid", String.class), "1010")) {
            return false;
        }

        // Fills both grids from the presets, forces fixed mode and splits 100 over the preset rows
        // before they are read below.
        initialData();

        getView().getModel().setValue(RADIOGROUPSTATUS, "1");
        caculate(null);

        // Same map layout as saveAvgDataToCache, written to the parent cache without the user
        // pressing save, so the preset selection is cached as soon as the form opens.
        DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(ENTRYENTITYRIGHTAVG);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            DynamicObject dyObj = rows.get(i);
            if (null != dyObj) {
                String avgid = dyObj.getString(AVGID);
                String selectnameavg = dyObj.getString(SELECTNAMEAVG);
                BigDecimal percentavg = dyObj.getBigDecimal(PERCENTAVG);
                String completeitemkeyavg = dyObj.getString(COMPLETEITEMKEYAVG);
                Boolean presetavg = dyObj.getBoolean(PRESETAVG);
                String pagetagavg = dyObj.getString(PAGETAGAVG);
                map.put(AVGID, avgid);
                map.put(COMPLETEITEMAVG, itemid);
                map.put(SELECTNAMEAVG, selectnameavg);
                map.put(PERCENTAVG, percentavg.toString());
                map.put(COMPLETEITEMKEYAVG, completeitemkeyavg);
                map.put(PRESETAVG, presetavg);
                map.put(PAGETAGAVG, pagetagavg);
                list.add(map);
            }
        }

        Set<Map<String, Object>> set = new HashSet<>(list);
        List<Map<String, Object>> distinctList = new ArrayList<>(set);

        IFormView view = getView().getParentView();
        HRPageCache pageCache = new HRPageCache(view.getPageId());
        Map<String, Object> data = new HashMap<>();
        data.put(itemid.toString(), distinctList);
        pageCache.put("radiogroupstatus", "1");
        pageCache.put("cacheFileds", data);

        return true;
    }

    /**
     * 状态为B或C时，隐藏保存按钮并禁用移动按钮和模式选择
     *
     * @param status
     */
    private void setLabelDisable(String status) {
        if (HRStringUtils.equals("C", status)) {
            getView().setVisible(false, BTNSAVE);
            getView().setEnable(false, BUTTONADD);
            getView().setEnable(false, BUTTONDEL);
            getView().setEnable(false, "radioavg");
            getView().setEnable(false, "radiocustom");
        } else if (HRStringUtils.equals("B", status)) {
            getView().setVisible(false, BTNSAVE);
            getView().setEnable(false, BUTTONADD);
            getView().setEnable(false, BUTTONDEL);
            getView().setEnable(false, "radioavg");
            getView().setEnable(false, "radiocustom");
        }
    }

}

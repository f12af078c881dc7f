/*
 * Backs the edit form of a completeness plan, whose entry grid lists completeness items and gives
 * each a share of 100 percent, either split evenly (mode "1") or typed per row (mode "2"). On
 * binding, the mode comes from the form's "radiogroupstatus" parameter, unless the parent page
 * cached a "selectId" for a copy; then the mode is read from the parent page's cache, and the
 * source plan's per-item field lists are staged in this page's cache under their item ids. Adding
 * items opens a lookup list that excludes items already in the grid, and the close callback
 * appends the picked items. Save and submit are blocked unless at least one row exists and, in
 * custom mode, the shares total exactly 100 with no row at zero. After a save, the staged field
 * lists are written as field records, and the plan's integrity cache is refreshed.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.employee.QueryCompleteFieldData;
import kd.hr.hers.business.file.dataservice.employee.QueryCompleteItemData;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.service.person.ERFileIntegrityService;

/**
 * Form plugin that also handles hyperlink clicks in the entry grid. Several page cache keys carry
 * state between binding, the field dialog and saving: "start", "radiogroupstatus", "complanId",
 * and each completeitem id as a string.
 */
public class PerComplanEdit extends HRDataBaseEdit implements HyperLinkClickListener {

    /**
     * 新增操作
     */
    private static final String LABELAPADD = "labelapadd";
    /**
     * 删除操作
     */
    private static final String LABELAPDEL = "labelapdel";
    /**
     * 标记选择的均值或自定义属性
     */
    private static final String RADIOGROUPSTATUS = "radiogroupstatus";
    /**
     * entryEntityId
     */
    private static final String ENTRYENTITY = "entryentity";
    /**
     * 百分比（自定义）
     */
    private static final String CUSTOMPERCENT = "custompercent";
    /**
     * 百分比（均值）
     */
    private static final String AVGPERCENT = "avgpercent";
    /**
     * 完整度信息项
     */
    private static final String COMPLETEITEM = "completeitem";
    /**
     * 提示信息
     */
    private static final String LABELAPMSG = "labelapmsg";
    /**
     * 是否预设字段
     */
    private static final String ISPRESET = "ispreset";

    /**
     * Chooses the weighting mode before the data is shown. A non-empty "selectId" in the parent
     * page's cache marks a copy: the mode is then taken from the parent cache, and the source
     * plan's field lists are staged. Otherwise the "radiogroupstatus" show parameter decides, and
     * a missing value falls back to mode "1".
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        final IFormView view = this.getView();
        final String radiogroupstatus = (String) view.getFormShowParameter().getCustomParam(PerComplanEdit.RADIOGROUPSTATUS);
        final String complanId = (String) view.getFormShowParameter().getCustomParam("enrollId");
        // The parent view's page id is read directly, so this form must be opened from a parent
        // view.
        final HRPageCache pageCache = new HRPageCache(view.getParentView().getPageId());
        final HRPageCache thisPageCache = new HRPageCache(view.getPageId());
        // The enrollId parameter is kept in this page's cache under "complanId", even when it is
        // null.
        thisPageCache.put("complanId", complanId);
        final String selectId = pageCache.get("selectId", String.class);
        if ((null != selectId) && !HRStringUtils.isEmpty(selectId)) {
            final String pageCacheStatus = pageCache.get("radiogroupstatus", String.class);
            this.setRadionStatus(pageCacheStatus);
            // The cached selectId is parsed as a Long, so a non-numeric value throws
            // NumberFormatException here.
            this.setCopyData(Long.valueOf(selectId));
        } else {
            this.setRadionStatus(radiogroupstatus);
        }
    }

    /**
     * Seeds the preset row only for a fresh plan, meaning neither a copy selectId nor an enrollId
     * is present. After a copy, "selectId" is removed from the parent cache, so a later bind of
     * another form does not copy the same plan again.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        final IFormView view = this.getView();
        final String complanId = (String) view.getFormShowParameter().getCustomParam("enrollId");
        final HRPageCache pageCache = new HRPageCache(view.getParentView().getPageId());
        final String selectId = pageCache.get("selectId", String.class);
        // Both ids are checked for null and for emptiness. Either one being present skips the
        // preset row.
        if (((null != selectId) && !HRStringUtils.isEmpty(selectId)) || ((null != complanId) && !HRStringUtils.isEmpty(complanId))) {
            pageCache.remove("selectId");
        } else {
            this.setPersonBaseInfo();
        }
        // Runs after beforeBindData, so the visibility set here is the one that stays. In mode "1"
        // it shows avgpercent and recomputes the even split.
        this.setFieldVisible();
        final IDataModel model = this.getModel();
        // A plan without a creating org gets the org of the current request as both its creating
        // org and its using org.
        if (model.getValue("createorg") == null) {
            final String orgId = Long.toString(RequestContext.getOrCreate().getOrgId());
            model.setValue("createorg", orgId);
            model.setValue("useorg", orgId);
        }
        // Clears the changed flag, so the values written while binding do not count as user edits
        // of the model.
        final boolean dataChanged = model.getDataChanged();
        if (dataChanged) {
            model.setDataChanged(false);
        }
    }

    /**
     * Clicks on both labels are routed to click. Hyperlink cells in the entry grid are routed to
     * hyperLinkClick.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{PerComplanEdit.LABELAPADD, PerComplanEdit.LABELAPDEL});
        final EntryGrid entrygrid = this.getView().getControl(PerComplanEdit.ENTRYENTITY);
        entrygrid.addHyperClickListener(this);
    }

    /**
     * For "save" and "submit", three checks run in order, and the first failure cancels the
     * operation: the grid has at least one row; in custom mode the shares total exactly 100; in
     * custom mode no row is zero. For "deleteentry", the primary keys of the selected rows are
     * collected, and the operation is cancelled with a tip when there are none.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate operate = (FormOperate) args.getSource();
        final String key = operate.getOperateKey();
        final IFormView view = this.getView();
        if (!StringUtils.equals(key, "save") && !StringUtils.equals(key, "submit")) {
            if (StringUtils.equals(key, "deleteentry")) {
                final List<String> list = this.getDeleteIds();
                // getDeleteIds skips selected rows whose primary key is null or an empty string.
                // If every selected row is skipped, the delete is refused just as if nothing had
                // been selected.
                if ((null == list) || (list.size() <= 0)) {
                    view.showTipNotification(ResManager.loadKDString(
                            "请至少选择一条信息分类进行操作", "PerComplanEdit_0", "hr-hers-formplugin",
                            new Object[0]));
                    args.setCancel(true);
                    return;
                }
                final HRPageCache pageCache = new HRPageCache(view.getPageId());
                final Map<String, Object> data = new HashMap<String, Object>();
                data.put("ids", list);
                // The selected ids go into this page's cache under "complanDeleteItem", as a map
                // that holds the id list under the key "ids".
                pageCache.put("complanDeleteItem", data);
            }
        } else {
            final String radiogroupstatus = (String) view.getModel().getValue(PerComplanEdit.RADIOGROUPSTATUS);
            if (!this.deleteLastItem()) {
                args.setCancel(true);
                return;
            }
            // The sum check applies only in custom mode, because in even mode caculateAvg already
            // makes the shares add up to exactly 100.
            if (HRStringUtils.equals("2", radiogroupstatus)) {
                if (!this.percentTotal()) {
                    args.setCancel(true);
                    return;
                }
            }
            // Runs only after the sum passed, so a zero row is still caught when the total is
            // right. For example, 60, 40 and 0 sum to 100 but fail here.
            if ((HRStringUtils.equals("2", radiogroupstatus)) && !this.checkItemPercent()) {
                args.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        final FormOperate operate = (FormOperate) args.getSource();
        final String key = operate.getOperateKey();
        final IDataModel model = this.getModel();
        final IFormView view = this.getView();
        // After deleting rows, the grid is redrawn, even shares are recomputed (mode "1" only),
        // and the custom message is refreshed. The grid's selection state is then cleared, so the
        // old indexes no longer point at shifted rows.
        if (StringUtils.equals(key, "deleteentry")) {
            view.updateView(PerComplanEdit.ENTRYENTITY);
            this.caculate();
            this.setCustomMsg();
            ((EntryGrid) this.getControl(PerComplanEdit.ENTRYENTITY)).clearEntryState();
        } else if (StringUtils.equals(key, "save")) {
            final DynamicObjectCollection rows = model.getEntryEntity(PerComplanEdit.ENTRYENTITY);
            final HRPageCache pageCache = new HRPageCache(view.getPageId());
            // The mode used for field details is the cached "radiogroupstatus", which
            // queryFiledsByItemAvg and queryFiledsByItemCustom put there during a copy. When it is
            // neither "1" nor "2", no field records are written for any row.
            final String filedRadiogroupstatus = pageCache.get("radiogroupstatus", String.class);
            final int size = rows.size();
            for (int i = 0; i < size; i++) {
                final Long entryId = Long.valueOf(rows.get(i).getPkValue().toString());
                final Long completeItemId = Long.valueOf(rows.get(i).get("completeitem.id").toString());
                // Field lists are read from the "cacheFileds" map, or else from the list a copy
                // cached directly, both keyed by the completeitem id as a string. No list or an
                // empty list leaves that row's field details untouched.
                List<Map<String, Object>> result = (pageCache.get("cacheFileds", Map.class) == null) ? null
                        : (List<Map<String, Object>>) pageCache.get("cacheFileds", Map.class).get(completeItemId.toString());
                if (null == result) {
                    result = (List<Map<String, Object>>) pageCache.get(completeItemId.toString(), List.class);
                }
                if ((null != result) && (result.size() > 0)) {
                    // The row's mode is stored on its plan entry first. Then that entry's field
                    // records are synchronised with the cached list.
                    if (HRStringUtils.equals("1", filedRadiogroupstatus)) {
                        QueryCompleteItemData.saveItemStatus(entryId, "1");
                        this.saveFiledsAvgData(result, entryId, completeItemId, pageCache);
                    } else if (HRStringUtils.equals("2", filedRadiogroupstatus)) {
                        QueryCompleteItemData.saveItemStatus(entryId, "2");
                        this.saveFiledsCustomData(result, entryId, completeItemId, pageCache);
                    }
                }
                // Each row's staged list is dropped whether or not it was written, so a later save
                // cannot write the same list again.
                pageCache.remove(completeItemId.toString());
            }
            // The copy flags are cleared once all rows are done, and the integrity cache is
            // rebuilt for this plan's id.
            pageCache.remove("start");
            pageCache.remove("radiogroupstatus");
            final Long id = (Long) view.getModel().getValue("id");
            final ERFileIntegrityService service = ERFileIntegrityFactory.getERFileIntegrityService();
            service.updateIntegrityCache(id);
        }
    }

    /**
     * Only the add label has an action: it opens the completeness item picker.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        final Control source = (Control) evt.getSource();
        final String key = source.getKey();
        switch (key) {
            case PerComplanEdit.LABELAPADD:
                this.turnAddItemPage();
                break;
        }
    }

    /**
     * Switching the mode re-applies visibility and the matching recalculation. Editing any custom
     * share updates the allocation message immediately.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        final String key = e.getProperty().getName();
        switch (key) {
            case PerComplanEdit.RADIOGROUPSTATUS:
                this.setFieldVisible();
                break;
            case PerComplanEdit.CUSTOMPERCENT:
                this.setCustomMsg();
                break;
        }
    }

    /**
     * Writes the mode into the model and hides the matching columns. A null or empty status falls
     * back to "1" and recomputes the even split. An explicit "1" does not recompute here;
     * afterBindData does that later through setFieldVisible. Mode "2" shows custompercent but
     * leaves the message label as it is, and any other value changes nothing.
     */
    private void setRadionStatus(String status) {
        if ((null != status) && !HRStringUtils.isEmpty(status)) {
            if (HRStringUtils.equals("1", status)) {
                this.getView().getModel().setValue(PerComplanEdit.RADIOGROUPSTATUS, "1");
                this.getView().setVisible(false, new String[]{PerComplanEdit.CUSTOMPERCENT});
                this.getView().setVisible(false, new String[]{PerComplanEdit.AVGPERCENT});
                this.getView().setVisible(false, new String[]{PerComplanEdit.LABELAPMSG});
            } else if (HRStringUtils.equals("2", status)) {
                this.getView().getModel().setValue(PerComplanEdit.RADIOGROUPSTATUS, "2");
                this.getView().setVisible(false, new String[]{PerComplanEdit.AVGPERCENT});
                this.getView().setVisible(true, new String[]{PerComplanEdit.CUSTOMPERCENT});
            }
        } else {
            this.getView().getModel().setValue(PerComplanEdit.RADIOGROUPSTATUS, "1");
            this.getView().setVisible(false, new String[]{PerComplanEdit.CUSTOMPERCENT});
            this.getView().setVisible(false, new String[]{PerComplanEdit.AVGPERCENT});
            this.getView().setVisible(false, new String[]{PerComplanEdit.LABELAPMSG});
            this.caculate();
        }
    }

    /**
     * In mode "1" avgpercent is shown, not hidden as setRadionStatus does, and the even split is
     * recomputed. In mode "2" the custom column and the message label are shown, and the message
     * is refreshed from the current shares.
     */
    private void setFieldVisible() {
        final String radiogroupstatus = (String) this.getView().getModel().getValue(PerComplanEdit.RADIOGROUPSTATUS);
        if (HRStringUtils.equals("1", radiogroupstatus)) {
            this.getView().setVisible(false, new String[]{PerComplanEdit.CUSTOMPERCENT});
            this.getView().setVisible(true, new String[]{PerComplanEdit.AVGPERCENT});
            this.getView().setVisible(false, new String[]{PerComplanEdit.LABELAPMSG});
            this.caculate();
        } else if (HRStringUtils.equals("2", radiogroupstatus)) {
            this.getView().setVisible(false, new String[]{PerComplanEdit.AVGPERCENT});
            this.getView().setVisible(true, new String[]{PerComplanEdit.CUSTOMPERCENT});
            this.getView().setVisible(true, new String[]{PerComplanEdit.LABELAPMSG});
            this.setCustomMsg();
        }

    }

    /**
     * Opens the hers_completeitem list as a modal, multi-select lookup of 880 by 600 pixels. The
     * callback key "hers_completeitem" makes closedCallBack receive the selected rows.
     */
    private void turnAddItemPage() {
        final ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("hers_completeitem");
        showParameter.setFormId("bos_listf7");
        showParameter.setMultiSelect(true);
        showParameter.setLookUp(true);
        showParameter.setCloseCallBack(new CloseCallBack(this, "hers_completeitem"));
        showParameter.setShowApproved(true);
        final OpenStyle style = new OpenStyle();
        final StyleCss cssValue = new StyleCss();
        cssValue.setWidth("880px");
        cssValue.setHeight("600px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        showParameter.setOpenStyle(style);
        showParameter.setShowTitle(false);
        // Without the filter, an item already in the grid could be picked again and get a second
        // row.
        final QFilter filter = this.getOpenLinkFilter();
        if (filter != null) {
            showParameter.getListFilterParameter().setFilter(filter);
        }
        this.getView().showForm(showParameter);
    }

    /**
     * Builds an "id not in" filter from the completeitem ids already in the grid, passed as
     * strings. For example, rows holding items 1010 and 2001 give id not in ["1010", "2001"]. An
     * empty or null grid returns null, so the lookup list stays unfiltered.
     */
    private QFilter getOpenLinkFilter() {
        QFilter filter = null;

        final IDataModel model = this.getModel();
        final DynamicObjectCollection listDys = model.getEntryEntity(PerComplanEdit.ENTRYENTITY);
        if (listDys == null) {
            return null;
        }

        final List<String> ids = new ArrayList<String>();
        for (final DynamicObject dy : listDys) {
            final String id = dy.getString("completeitem.id");
            ids.add(id);
        }

        if (ids.size() > 0) {
            filter = new QFilter("id", "not in", ids);
        }

        return filter;
    }


    /**
     * A picker closed without a selection returns null data, which addNewData ignores.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        final ListSelectedRowCollection returnData = (ListSelectedRowCollection) e.getReturnData();
        this.addNewData(returnData);
    }

    /**
     * Looks up the chosen items by their number and appends one row per found item after the
     * existing rows. The new rows follow the order of the query result, not the order of
     * selection. With 2 existing rows and 3 found items, rows are inserted at indexes 2, 3 and 4,
     * and the even split is then recomputed.
     */
    private void addNewData(ListSelectedRowCollection returnData) {
        if ((returnData == null) || (returnData.size() < 1)) {
            return;
        }

        final List<String> numList = new ArrayList<String>();
        for (final ListSelectedRow row : returnData) {
            numList.add(row.getNumber());
        }

        final IDataModel model = this.getModel();
        final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_completeitem");
        final QFilter filter = new QFilter("number", "in", numList);
        final QFilter[] filters = {filter};
        final String selectProperties = "id,number,name,description";
        final DynamicObject[] links = hrBaseServiceHelper.query(selectProperties, filters);
        if ((links == null) || (links.length < 1)) {
            return;
        }

        model.getDataEntity(true);

        // The row count is read once before inserting, so every new row lands at the original
        // count plus its position in the result.
        final int size = model.getEntryRowCount(PerComplanEdit.ENTRYENTITY);
        for (int i = 0; i < links.length; i++) {
            final DynamicObject dy = links[i];
            model.insertEntryRow(PerComplanEdit.ENTRYENTITY, i + size);
            model.setValue(PerComplanEdit.COMPLETEITEM, Long.valueOf(dy.getLong("id")), i + size);
        }

        this.caculate();

    }

    /**
     * Seeds the grid only when it is empty, with one row for completeitem id 1010 marked as
     * preset. The "start" flag is set in every case; hyperLinkClick passes it to the field form,
     * and a save removes it.
     */
    private void setPersonBaseInfo() {
        final Long[] itemArray = {1010L};
        final IDataModel model = this.getModel();
        final DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(PerComplanEdit.ENTRYENTITY);
        if (rows.isEmpty()) {
            for (int i = 0; i < itemArray.length; i++) {
                model.insertEntryRow(PerComplanEdit.ENTRYENTITY, i);
                model.setValue(PerComplanEdit.COMPLETEITEM, itemArray[i], i);
                model.setValue(PerComplanEdit.ISPRESET, Boolean.TRUE, i);
                // With a single seeded row in mode "1", the whole 100 goes to that row.
                this.caculate();
            }
        }
        final HRPageCache pageCache = new HRPageCache(this.getView().getPageId());
        pageCache.put("start", "start");
    }

    /**
     * Only the even mode is computed here; custom shares are left exactly as the user typed them.
     */
    private void caculate() {
        final String radionStatus = (String) this.getModel().getValue("radiogroupstatus");
        if (HRStringUtils.equals("1", radionStatus)) {
            this.caculateAvg();
        }
    }

    /**
     * Gives every row but the last the rounded even share, and gives the last row whatever
     * remains, so the column always sums to exactly 100.00. With six rows, 100 / 6 rounds to
     * 16.67, the first five total 83.35, and the last row gets 16.65. An empty grid is left
     * untouched.
     */
    private void caculateAvg() {
        final IDataModel model = this.getModel();
        final DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(PerComplanEdit.ENTRYENTITY);
        final int size = rows.size();
        if (size > 0) {
            final BigDecimal total = new BigDecimal("100.00");
            BigDecimal avg = BigDecimal.ZERO;
            BigDecimal assignedTotal = BigDecimal.ZERO;
            final BigDecimal count = new BigDecimal(size);
            // Splits 100 evenly to two decimals, rounding half down. With three rows, 100 / 3 gives
            // 33.33.
            avg = total.divide(count, 2, BigDecimal.ROUND_HALF_DOWN);
            for (int i = 0; i < (size - 1); i++) {
                model.setValue(PerComplanEdit.AVGPERCENT, avg, i);
                assignedTotal = assignedTotal.add(avg);
            }
            // The remainder absorbs the rounding difference. With three rows it is 100.00 - 66.66
            // = 33.34.
            final BigDecimal lastDecimal = total.subtract(assignedTotal);
            model.setValue(PerComplanEdit.AVGPERCENT, lastDecimal, size - 1);
        }
    }

    /**
     * Reads the clicked row and opens the hers_complete_field form as a modal only when the row's
     * item has singlerow set. The form receives the plan's primary key, the item's name,
     * entityidentity and id, the entry id, the form's "status" parameter and the "start" flag.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        final String status = (String) this.getView().getFormShowParameter().getCustomParam("status");
        final FormShowParameter showParameter = new FormShowParameter();
        final HRPageCache pageCache = new HRPageCache(this.getView().getPageId());

        final String start = pageCache.get("start", String.class);
        Boolean singlerow = null;
        String name = "";
        String pageId = "";
        Long itemId = null;
        Long complanId = null;
        Object id = null;
        final DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(PerComplanEdit.ENTRYENTITY);
        final DynamicObject grid = this.getModel().getDataEntity();
        final int index = evt.getRowIndex();
        final DynamicObject dy = rows.get(index);
        singlerow = dy.getBoolean("completeitem.singlerow");
        name = dy.getString("completeitem.name");
        pageId = dy.getString("completeitem.entityidentity");
        itemId = dy.getLong("completeitem.id");
        // The plan id is the primary key of the form's data entity, converted to a Long through
        // its string form.
        complanId = Long.valueOf(grid.getPkValue().toString());
        // The cached mode is removed before the singlerow check, so a click on any row clears it,
        // even one that opens nothing.
        pageCache.remove("radiogroupstatus");
        id = dy.get("id");
        if (!singlerow) {
            return;
        }
        showParameter.setFormId("hers_complete_field");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("complanId", complanId);
        showParameter.setCustomParam("name", name);
        showParameter.setCustomParam("pageId", pageId);
        showParameter.setCustomParam("itemId", itemId);
        showParameter.setCustomParam("status", status);
        showParameter.setCustomParam("id", id);
        showParameter.setCustomParam("start", start);
        this.getView().showForm(showParameter);

    }

    /**
     * Sums the custom shares and shows one of three messages: under 100 it shows the amount
     * allocated and the amount left, at exactly 100 it shows that allocation is complete, and over
     * 100 it shows the excess and asks for adjustment. Whole values print without decimals; others
     * are rounded half-up to two places.
     */
    private void setCustomMsg() {
        final Label labelapmsg = this.getView().getControl(PerComplanEdit.LABELAPMSG);
        final DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(PerComplanEdit.ENTRYENTITY);
        final int size = rows.size();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < size; i++) {
            final BigDecimal percentCustom = rows.get(i).getBigDecimal(PerComplanEdit.CUSTOMPERCENT);
            total = total.add(percentCustom);
        }
        // For example, 33.333 and 33.333 give an allocated 66.666, shown as 66.67, and a remaining
        // 33.334, shown as 33.33.
        if (total.compareTo(new BigDecimal("100")) < 0) {
            BigDecimal subTotal = new BigDecimal("100").subtract(total);
            // Compares the value with its truncated integer, so 60.00 counts as whole and prints
            // as "60".
            if ((new BigDecimal(total.intValue())).compareTo(total) == 0) {
                total = new BigDecimal(total.intValue());
            } else {
                total = total.setScale(2, RoundingMode.HALF_UP);
            }
            if ((new BigDecimal(subTotal.intValue())).compareTo(subTotal) == 0) {
                subTotal = new BigDecimal(subTotal.intValue());
            } else {
                subTotal = subTotal.setScale(2, RoundingMode.HALF_UP);
            }
            labelapmsg.setText(
                    ResManager.loadKDString("信息分类占比总计100%，目前已分配", "PerComplanEdit_1",
                            "hr-hers-formplugin", new Object[0]) + total
                            + ResManager.loadKDString("%，剩余", "PerComplanEdit_2",
                            "hr-hers-formplugin", new Object[0])
                            + subTotal + "%");
        } else if (total.compareTo(new BigDecimal("100")) == 0) {
            labelapmsg.setText(
                    ResManager.loadKDString("信息分类占比总计100%，目前已分配完成", "PerComplanEdit_3",
                            "hr-hers-formplugin", new Object[0]));
        } else if (total.compareTo(new BigDecimal("100")) > 0) {
            // For example, shares of 70 and 45 print as allocated 115 with an excess of 15.
            BigDecimal subTotal = total.subtract(new BigDecimal("100"));
            if ((new BigDecimal(total.intValue())).compareTo(total) == 0) {
                total = new BigDecimal(total.intValue());
            } else {
                total = total.setScale(2, RoundingMode.HALF_UP);
            }
            if ((new BigDecimal(subTotal.intValue())).compareTo(subTotal) == 0) {
                subTotal = new BigDecimal(subTotal.intValue());
            } else {
                subTotal = subTotal.setScale(2, RoundingMode.HALF_UP);
            }
            labelapmsg.setText(
                    ResManager.loadKDString("信息分类占比总计100%，目前已分配", "PerComplanEdit_1",
                            "hr-hers-formplugin", new Object[0]) + total
                            + ResManager.loadKDString("%，超额", "PerComplanEdit_4",
                            "hr-hers-formplugin", new Object[0])
                            + subTotal
                            + ResManager.loadKDString("%，请调整", "PerComplanEdit_5",
                            "hr-hers-formplugin", new Object[0]));
        }
    }

    /**
     * Rows with a null share are skipped. The total must equal 100 by compareTo, so 100.00 passes;
     * a total above or below 100 shows its own error and returns false.
     */
    private Boolean percentTotal() {
        final DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(PerComplanEdit.ENTRYENTITY);
        final int size = rows.size();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < size; i++) {
            if (null != rows.get(i).getBigDecimal(PerComplanEdit.CUSTOMPERCENT)) {
                final BigDecimal percent = rows.get(i).getBigDecimal(PerComplanEdit.CUSTOMPERCENT);
                total = total.add(percent);
            }
        }
        if (total.compareTo(new BigDecimal("100")) > 0) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "信息分类占比之和大于100%，请调整占比分配!", "PerComplanEdit_6", "hr-hers-formplugin",
                    new Object[0]));
            return false;
        }
        if (total.compareTo(new BigDecimal("100")) < 0) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "信息分类占比之和未达100%，请调整占比分配！", "PerComplanEdit_7", "hr-hers-formplugin",
                    new Object[0]));
            return false;
        }
        return true;
    }

    /*
     * 检查：信息分类至少保留一项
     */
    private Boolean deleteLastItem() {

        // Fails only when the grid has no rows at all. It is the first check run before a save or
        // submit.
        final DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(PerComplanEdit.ENTRYENTITY);
        if (rows.size() == 0) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "如果需要使用档案完整度配置，请至少保留一个信息分类项！",
                    "PerComplanEdit_8", "hr-hers-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * Returns false at the first row whose share compares equal to zero, so 0.00 counts as
     * unfilled too.
     */
    private Boolean checkItemPercent() {
        final DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(PerComplanEdit.ENTRYENTITY);
        final int size = rows.size();
        for (int i = 0; i < size; i++) {
            final BigDecimal custompercent = (BigDecimal) rows.get(i).get(PerComplanEdit.CUSTOMPERCENT);
            if (custompercent.compareTo(BigDecimal.ZERO) == 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("有信息分类占比未填写，请调整占比分配",
                        "PerComplanEdit_9", "hr-hers-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the grid's selected indexes to the primary keys of those rows, as strings.
     */
    private List<String> getDeleteIds() {
        final EntryGrid entryGrid = this.getView().getControl(PerComplanEdit.ENTRYENTITY);
        final int[] index = entryGrid.getSelectRows();
        final DynamicObjectCollection rows = this.getView().getModel().getEntryEntity(PerComplanEdit.ENTRYENTITY);
        final List<String> list = new ArrayList<String>();
        for (int i = 0; i < index.length; i++) {
            final DynamicObject obj = rows.get(index[i]);
            final Object objId = obj.getPkValue();
            if (null != objId) {
                final String id = objId.toString();
                if (HRStringUtils.isNotEmpty(id)) {
                    list.add(id);
                }

            }
        }
        return list;
    }

    /**
     * Loads the source plan's entries, and for each entry with a stored mode stages its field list
     * in this page's cache. The list is keyed by the entry's completeitem id, so afterDoOperation
     * finds it for the copied row with the same item.
     */
    private void setCopyData(Long complanId) {
        final List<Map<String, Object>> list = QueryCompleteItemData.queryCompleteItem(complanId);
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            final Map<String, Object> obj = list.get(i);
            final Long entryId = Long.valueOf(obj.get("entryid").toString());
            final Long itemId = (Long) obj.get("completeitem");
            final Object objRadiogroupstatus = obj.get("radiogroupstatus");
            if (null != objRadiogroupstatus) {
                this.queryFiledsByItem(entryId, itemId, objRadiogroupstatus.toString());
            }
        }

    }

    /**
     * Only modes "1" and "2" stage anything; any other stored value is ignored.
     */
    private void queryFiledsByItem(Long id, Long itemid, String radiogroupstatus) {
        if (HRStringUtils.equals("1", radiogroupstatus)) {
            this.queryFiledsByItemAvg(id, itemid);
        } else if (HRStringUtils.equals("2", radiogroupstatus)) {
            this.queryFiledsByItemCustom(id, itemid);
        }

    }

    /*
     * 复制后查询是均值的分项
     */
    private void queryFiledsByItemAvg(Long id, Long itemid) {
        // Turns each field record of the source entry into a map under the "avg" keys that
        // saveFiledsAvgData reads back. The maps carry no "avgid", so saving creates new records
        // instead of changing the source plan's. Each call overwrites the cached mode, so with
        // mixed entries the last one processed decides the mode used when saving every row.
        // Nothing is cached when the entry has no records.
        final DynamicObject[] objs = QueryCompleteFieldData.queryCompleteItems(id);
        if ((null != objs) && (objs.length > 0)) {
            final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(objs.length);
            for (int i = 0; i < objs.length; i++) {
                final Map<String, Object> map = new HashMap<String, Object>();
                final String selectnameavg = objs[i].getString("completeitemname");
                final BigDecimal percentavg = objs[i].getBigDecimal("percent");
                final String completeitemkeyavg = objs[i].getString("completeitemkey");
                final String pagetagavg = objs[i].getString("tablename");
                map.put("selectnameavg", selectnameavg);
                map.put("percentavg", percentavg.toString());
                map.put("completeitemkeyavg", completeitemkeyavg);
                map.put("presetavg", Boolean.FALSE);
                map.put("pagetagavg", pagetagavg);
                list.add(map);
            }
            final IFormView view = this.getView();
            final HRPageCache pageCache = new HRPageCache(view.getPageId());
            pageCache.put(itemid.toString(), list);
            pageCache.put("radiogroupstatus", "1");
        }
    }

    /*
     * 复制后查询自定义的分项
     */
    private void queryFiledsByItemCustom(Long id, Long itemid) {
        // Mirrors the average variant with the "custom" keys, which saveFiledsCustomData reads
        // back. The maps carry no "customid", so saving creates new records, and the cached mode
        // is set to "2".
        final DynamicObject[] objs = QueryCompleteFieldData.queryCompleteItems(id);
        if ((null != objs) && (objs.length > 0)) {
            final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(objs.length);
            for (int i = 0; i < objs.length; i++) {
                final Map<String, Object> map = new HashMap<String, Object>();
                final String selectnamecustom = objs[i].getString("completeitemname");
                final BigDecimal percentcustom = objs[i].getBigDecimal("percent");
                final String completeitemkeycustom = objs[i].getString("completeitemkey");
                final String pagetagcustom = objs[i].getString("tablename");
                map.put("selectnamecustom", selectnamecustom);
                map.put("percentcustom", percentcustom.toString());
                map.put("completeitemkeycustom", completeitemkeycustom);
                map.put("presetcustom", Boolean.FALSE);
                map.put("pagetagcustom", pagetagcustom);
                list.add(map);
            }
            final IFormView view = this.getView();
            final HRPageCache pageCache = new HRPageCache(view.getPageId());
            pageCache.put(itemid.toString(), list);
            pageCache.put("radiogroupstatus", "2");
        }
    }

    /*
     * 保存均值分项明细
     */
    private void saveFiledsAvgData(List<Map<String, Object>> result, Long id, Long itemId, HRPageCache pageCache) {
        // Synchronises the hers_completefield records of one plan entry with the cached list.
        // Stored records whose ids are not listed under "avgid" are deleted, listed ids are
        // reloaded and updated, and maps without an id become new records. For example, with
        // stored ids 11, 12 and 13 and a list holding avgid 11 plus one map without an id, records
        // 12 and 13 are deleted, 11 is updated, and one record is added.
        final HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_completefield");
        if (null != result) {
            final int resultSize = result.size();
            final List<Long> listIds = new ArrayList<Long>();
            for (int i = 0; i < resultSize; i++) {
                final String avgid = (String) result.get(i).get("avgid");
                if (HRStringUtils.isNotEmpty(avgid)) {
                    listIds.add(Long.valueOf(avgid));
                }

            }
            final QFilter filterComplanDetalId = new QFilter("plandetail", "=", id);
            final QFilter filter = new QFilter("id", "not in", listIds.toArray());
            filterComplanDetalId.and(filter);
            final QFilter[] filters = {filterComplanDetalId};
            helper.deleteByFilter(filters);
            final DynamicObject[] dyObjs = new DynamicObject[resultSize];
            for (int j = 0; j < resultSize; j++) {
                final String avgid = (String) result.get(j).get("avgid");
                final String completeitemkey = (String) result.get(j).get("completeitemkeyavg");
                final Object objPercent = result.get(j).get("percentavg");
                BigDecimal percent = BigDecimal.ZERO;
                // The percent may be a BigDecimal or any value whose string form parses as a
                // number; the copy path stores it as a string.
                if (objPercent instanceof BigDecimal) {
                    percent = (BigDecimal) objPercent;
                } else {
                    percent = new BigDecimal(objPercent.toString());
                }
                final String selectnameavg = (String) result.get(j).get("selectnameavg");
                final Boolean preset = (Boolean) result.get(j).get("presetavg");
                final String tablename = (String) result.get(j).get("pagetagavg");
                DynamicObject obj = helper.generateEmptyDynamicObject();
                // The existing record replaces the empty one, so it keeps its id and the save
                // updates it instead of inserting a copy.
                if (HRStringUtils.isNotEmpty(avgid)) {
                    obj = helper.queryOne(Long.valueOf(avgid));
                }
                obj.set("plandetail", id);
                obj.set("completeitem", itemId);
                obj.set("completeitemname", selectnameavg);
                obj.set("percent", percent);
                obj.set("completeitemkey", completeitemkey);
                obj.set("preset", preset);
                obj.set("tablename", tablename);
                dyObjs[j] = obj;

            }
            // All records of the entry are saved in one call, and then the staged list for the
            // item is removed from the page cache.
            helper.save(dyObjs);
            pageCache.remove(itemId.toString());

        }

    }

    /*
     * 保存自定义分项明细
     */
    private void saveFiledsCustomData(List<Map<String, Object>> result, Long id, Long itemId, HRPageCache pageCache) {
        // Follows the same delete, update and insert sync as saveFiledsAvgData, but uses the
        // "custom" keys. The percent is always parsed from its string form.
        final HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_completefield");
        if (null != result) {
            final int resultSize = result.size();
            final List<Long> listIds = new ArrayList<Long>();
            for (int i = 0; i < resultSize; i++) {
                final String customid = (String) result.get(i).get("customid");
                if (HRStringUtils.isNotEmpty(customid)) {
                    listIds.add(Long.valueOf(customid));
                }

            }
            final QFilter filterComplanDetalId = new QFilter("plandetail", "=", id);
            final QFilter filter = new QFilter("id", "not in", listIds.toArray());
            filterComplanDetalId.and(filter);
            final QFilter[] filters = {filterComplanDetalId};
            helper.deleteByFilter(filters);
            final DynamicObject[] dyObjs = new DynamicObject[resultSize];
            for (int j = 0; j < resultSize; j++) {
                final String customid = (String) result.get(j).get("customid");
                final String completeitemkey = (String) result.get(j).get("completeitemkeycustom");
                final BigDecimal percent = new BigDecimal(result.get(j).get("percentcustom").toString());
                final String selectnameavg = (String) result.get(j).get("selectnamecustom");
                final Boolean preset = (Boolean) result.get(j).get("presetcustom");
                final String tablename = (String) result.get(j).get("pagetagcustom");
                DynamicObject obj = helper.generateEmptyDynamicObject();
                if (HRStringUtils.isNotEmpty(customid)) {
                    obj = helper.queryOne(Long.valueOf(customid));
                }
                obj.set("plandetail", id);
                obj.set("completeitem", itemId);
                obj.set("completeitemname", selectnameavg);
                obj.set("percent", percent);
                obj.set("completeitemkey", completeitemkey);
                obj.set("preset", preset);
                obj.set("tablename", tablename);
                dyObjs[j] = obj;

            }
            helper.save(dyObjs);
            pageCache.remove(itemId.toString());

        }
    }
}

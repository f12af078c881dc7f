/*
 * Backs a person-file picker list. setFilter keeps only rows whose status and employment and
 * position business status are "1", then narrows them either by a per-page configuration or, on
 * the listed contract pages, by a cached list of person ids. Each row click rebuilds the name and
 * photo items shown in the custom control "customcontrolap"; that control's removeItem event
 * deselects the matching row. Confirming with btnok, or clicking a hyperlink, reloads the chosen
 * files by primary key in setSelectorInfo, returns one map per file to the parent view and then
 * closes the list.
 */
package kd.hr.hers.formplugin.web.ermanfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.formplugin.web.model.BusinessConfig;

/**
 * 人事档案查询列表
 */
public class ERFileQueryList extends AbstractListPlugin {
    /**
     * Keys of the maps returned to the parent view; FIELD_PHOTO and FIELD_PERSONNAME also key the
     * per-file maps built by getPersonInfo and read back in listRowClick.
     */
    private static final String EMPPOSORGRELID = "empposorgrelid";
    private static final String PERSONNAME = "personName";
    private static final String PERSONNUMBER = "personNumber";
    private static final String ENTRELID = "entrelId";
    private static final String FIELD_PHOTO = "headsculpture";
    private static final String FIELD_PERSONNAME = "personname";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button btnOk = this.getControl("btnok");
        if (btnOk != null) {
            btnOk.addClickListener(this);
        }
        Button btnClose = this.getControl("btnclose");
        if (btnClose != null) {
            btnClose.addClickListener(this);
        }
        // Row clicks on the billlistap list are routed to listRowClick, which mirrors the current
        // selection into the custom control.
        BillList f7List = (BillList) this.getView().getControl("billlistap");
        f7List.addListRowClickListener(this);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // These three base conditions apply on every path; any configured or contract filter is
        // added after them as one more list entry.
        List<QFilter> customQFilters = new ArrayList<>();
        QFilter empEntRelQFilter = new QFilter("hers_empentrel.businessstatus", "=", "1");
        customQFilters.add(empEntRelQFilter);
        QFilter depempQueryRelQFilter = new QFilter("hers_empposorgrel.businessstatus", "=", "1");
        customQFilters.add(depempQueryRelQFilter);
        QFilter mainFilter = new QFilter("status", "=", "1");
        customQFilters.add(mainFilter);
        IListView formView = (IListView) this.getView();
        String pageId = (String) formView.getFormShowParameter().getCustomParam("pageid");
        String key = (String) formView.getFormShowParameter().getCustomParam("key");
        // Configurations are looked up by page id and key joined with "#", so page id "p1" and key
        // "k1" look up "p1#k1". With no match, the contract-page filter is tried instead.
        BusinessConfig busConfig = ErFileFilterHelper.businessConfig.get(pageId + "#" + key);
        if (busConfig != null) {
            Map<String, String> conditionMap = busConfig.getCondition();
            Map<String, Object> filterMap = busConfig.getFilterMap();
            QFilter qFilter = null;
            // Each filter map entry becomes one QFilter on that field. Its operator is taken from
            // the condition map under the same key, and the filters are joined with and, so every
            // entry must hold.
            for (Map.Entry<String, Object> entry : filterMap.entrySet()) {
                String mapKey = entry.getKey();
                Object value = entry.getValue();
                String condition = conditionMap.get(mapKey);
                if (qFilter == null) {
                    qFilter = new QFilter(mapKey, condition, value);
                    continue;
                }
                qFilter.and(new QFilter(mapKey, condition, value));
            }
            customQFilters.add(qFilter);
        } else {
            setContractFilter(customQFilters, pageId);
        }
        e.setCustomQFilters(customQFilters);
    }

    private void setContractFilter(List<QFilter> customQFilters, String pageId) {
        // Without a page id no extra filter is added, so only the base conditions apply.
        if (HRStringUtils.isEmpty(pageId)) {
            return;
        }
        // entitypageid names the page cache where the person id list is stored, with the page id
        // as its key.
        String entityPageId = (String) this.getView().getFormShowParameter().getCustomParam("entitypageid");
        // 在业务维度区分是否调用缓存
        switch (pageId) {
            case "hlcs_contractmodbill":
            case "hlcs_contractmodsinbill":
            case "hlcs_renewsinglebill":
            case "hlcs_termconsinglebill":
            case "hlcs_dissconsinglebill":
                QFilter qFilter = null;
                HRPageCache pageCache = new HRPageCache(entityPageId);
                String personStr = pageCache.get(pageId, String.class);
                // When the cache holds a JSON list of person ids, rows are restricted to those
                // persons; otherwise no person restriction is made.
                if (!HRStringUtils.isEmpty(personStr)) {
                    List<String> personList = (List<String>) SerializationUtils.fromJsonString(personStr, List.class);
                    qFilter = new QFilter("person.id", "in", personList);
                }
                // 过滤出主任职并且用工关系类型分类为1010的人员
                if (qFilter == null) {
                    // The primary-position condition starts the filter when no person filter
                    // exists, so the and calls below always have a filter to extend.
                    qFilter = new QFilter("hers_empposorgrel.isprimary", "=", Boolean.TRUE);
                } else {
                    qFilter.and(new QFilter("hers_empposorgrel.isprimary", "=", Boolean.TRUE));
                }
                qFilter.and(new QFilter("status", "=", "1"));
                qFilter.and(new QFilter("hers_empposorgrel.businessstatus", "=", "1"));
                qFilter.and(new QFilter("hers_empentrel.laborreltype.laborreltypecls.id", "=", 1010L));
                customQFilters.add(qFilter);

                break;
            default:
                break;
        }

    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        List<Map<String, Object>> selectList = null;
        // Only btnok collects the selection, and an empty selection is sent as an empty list. Any
        // other button with a registered listener sends null to the parent.
        if ("btnok".equals(key)) {
            selectList = getCurrentSelector();
            if (selectList == null) {
                selectList = new ArrayList<>();
            }
        }
        this.getView().returnDataToParent(selectList);
        this.getView().close();
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        // Only the head portrait column is reformatted. An empty value or the literal text "null"
        // becomes the default portrait path.
        if ("hers_person.headsculpture".equals(columnDesc.getFieldKey())) {
            String photo = (String) e.getRowData().get("hers_person.headsculpture");
            if (HRStringUtils.isEmpty(photo) || "null".equals(photo)) {
                photo = "/images/pc/emotion/default_person_82_82.png";
            }
            e.setFormatValue(photo);
        }
    }

    /**
     * 获取单据列表选中行
     */
    private List<Map<String, Object>> getCurrentSelector() {
        List<Map<String, Object>> selectList = null;
        // With no selected rows the result stays null, which beforeClick turns into an empty list.
        ListSelectedRowCollection listRowColl = ((ListView) this.getView()).getSelectedRows();
        if (listRowColl != null && listRowColl.size() > 0) {
            selectList = setSelectorInfo(listRowColl);
        }
        return selectList;
    }

    /**
     * 封装选中行的信息
     */
    private List<Map<String, Object>> setSelectorInfo(ListSelectedRowCollection listRowColl) {
        List<Map<String, Object>> selectList = null;
        // Every selected file is reloaded from hers_ermanfile by primary key in one query, so the
        // returned values come from the stored record and not from the list columns.
        if (listRowColl != null && listRowColl.size() >= 1) {
            Map<String, Object> dataMap = new HashMap<>();
            // 数据库查询数据集合
            List<Object> paramList = new ArrayList<>();
            for (ListSelectedRow row : listRowColl) {
                paramList.add(row.getPrimaryKeyValue());
            }
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_ermanfile");
            QFilter filter = new QFilter("id", "in", paramList);
            QFilter[] filters = new QFilter[]{filter};
            DynamicObject[] erFiles = hrBaseServiceHelper
                .query("id,vid,person.id,person.name,person.number,person.headsculpture,employee.id,depemp.id,"
                    + "cmpemp.id,empposrel.id,org.id,affiliateadminorg.id,empgroup.id,dependency.id,dependencytype.id", filters);
            selectList = new ArrayList<>(erFiles.length);
            // If none of the keys matches a stored file, the method returns null rather than an
            // empty list.
            if (erFiles.length < 1) {
                return null;
            }
            for (DynamicObject dy : erFiles) {
                // A missing person name becomes an empty string; otherwise the name's locale value
                // is used.
                String perName = dy.getLocaleString("person.name") == null ? "" : dy.getLocaleString("person.name").getLocaleValue();
                // A new map is made for each file so that the entries in the list do not share
                // state.
                dataMap = new HashMap<>();
                dataMap.put(EMPPOSORGRELID, dy.getLong("empposrel.id"));
                dataMap.put(PERSONNUMBER, dy.getString("person.number"));
                dataMap.put(PERSONNAME, perName);
                dataMap.put("person", dy.getLong("person.id"));
                dataMap.put("cmpemp", dy.getLong("cmpemp.id"));
                dataMap.put("depemp", dy.getLong("depemp.id"));
                dataMap.put("employee", dy.getLong("employee.id"));
                dataMap.put("org", dy.getLong("org.id"));
                dataMap.put("affiliateadminorg", dy.getLong("affiliateadminorg.id"));
                dataMap.put("empgroup", dy.getLong("empgroup.id"));
                dataMap.put("dependency", dy.getLong("dependency.id"));
                dataMap.put("dependencytype", dy.getLong("dependencytype.id"));
                dataMap.put("id", dy.getLong("id"));
                dataMap.put("vid", dy.getLong("vid"));
                dataMap.put(FIELD_PHOTO, dy.getString("person.headsculpture"));
                selectList.add(dataMap);
            }
            return selectList;
        }
        return selectList;
    }

    /**
     * 单据列表超链接点击事件
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink action is cancelled. Instead, the clicked row is returned as a
        // one-row selection and the list is closed.
        args.setCancel(true);
        this.sendLinkData(args);
    }

    /**
     * 向主单据返回超链接所在行的值，并关闭单据列表界面
     */
    private void sendLinkData(HyperLinkClickArgs args) {
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
        ListSelectedRowCollection listRowColl = new ListSelectedRowCollection();
        ListSelectedRow row = new ListSelectedRow();
        // Only the focused row's primary key is set, because that is the only value
        // setSelectorInfo reads from each row.
        row.setPrimaryKeyValue(billList.getFocusRowPkId());
        listRowColl.add(row);
        List<Map<String, Object>> selectList = setSelectorInfo(listRowColl);
        this.getView().returnDataToParent(selectList);
        this.getView().close();
    }

    @Override
    public void customEvent(CustomEventArgs e) {

        // Handles events from the custom control by sending the event name back to it as a method
        // call. For removeItem, the removed key is passed as the argument and that row is dropped
        // from the list selection.
        CustomControl cusCtl = this.getView().getControl("customcontrolap");
        BillList f7List = (BillList) this.getView().getControl("billlistap");
        if (cusCtl == null) {
            return;
        }
        String eventName = e.getEventName();
        String pk = e.getEventArgs();
        // The argument arrives as a one-string JSON array, and stripping the brackets and quotes
        // leaves the bare key; for example, ["123"] becomes 123.
        pk = pk.replace("[\"", "");
        pk = pk.replace("\"]", "");
        if (eventName == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("key", "customcontrolap");
        map.put("methodname", eventName);
        List list = new ArrayList<>();
        if ("removeItem".equals(eventName)) {
            list.add(pk);
        }
        map.put("args", list);
        cusCtl.setData(map);

        //  删除f7列表选中行
        ListView listView = (ListView) e.getSource();
        //  获取现选中行
        ListSelectedRowCollection listRows = listView.getSelectedRows();
        //  清空选中行
        listView.clearSelection();
        // The selection is already cleared here. A "[]" argument passes through the stripping
        // unchanged and, like an empty key, leaves every row unselected.
        if (listRows == null || "[]".equals(pk) || "".equals(pk)) {
            return;
        }
        if (listRows.size() >= 1) {
            // The array holds every selected row whose key differs from the removed key, and is
            // trimmed to the rows kept.
            int[] keys = new int[listRows.size()];
            // For example, if rows 0, 1 and 2 are selected and row 1 holds the removed key, keys
            // receives 0 and 2, i ends at 2, and copyOf drops the unused slot.
            int i = 0;
            for (ListSelectedRow row : listRows) {
                int rowkey = row.getRowKey();
                String rowPk = row.getPrimaryKeyValue().toString();
               // Keys are compared as strings, so the primary key's text must equal the stripped
               // event text.
               if (!pk.equals(rowPk)) {
                   keys[i] = rowkey;
                   i++;
               }
            }
            // 将剩余的行选中
            f7List.selectRows(Arrays.copyOf(keys, i));
            return;
        }
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        // On each click the control's whole item list is rebuilt from the current selection and
        // sent through addItems.
        CustomControl cusCtl = this.getView().getControl("customcontrolap");
        if (cusCtl == null) {
            return;
        }
        BillList billlist = (BillList) evt.getSource();
        if (billlist == null) {
            return;
        }
        ListSelectedRowCollection listRow = billlist.getSelectedRows();
        int size = listRow.size();
        List<Long> pks = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ListSelectedRow row = listRow.get(i);
            // Primary keys must parse as long values so that they can be used in the getPersonInfo
            // query.
            pks.add(Long.valueOf(row.getPrimaryKeyValue().toString()));
        }
        //扩展数据
        Map<Long, Object> selectDataMap = new HashMap<>();
        if (size > 0) {
            selectDataMap = getPersonInfo(pks);
        }
        List itemList = new ArrayList(size);
        for (int j = 0; j < size; j++) {
            String photo = "/images/pc/emotion/default_person_82_82.png";
            ListSelectedRow row = listRow.get(j);
            String personName = "";
            // Rows without a loaded file keep the default photo and an empty name.
            Map extendMap = (Map) selectDataMap.get(row.getPrimaryKeyValue());
            if (extendMap != null) {
                // String.valueOf turns a missing photo into "null", which the check below replaces
                // with the default path.
                photo = String.valueOf(extendMap.get(FIELD_PHOTO));
                personName = String.valueOf(extendMap.get(FIELD_PERSONNAME));
            }
            if (HRStringUtils.isEmpty(photo) || "null".equals(photo)) {
                photo = "/images/pc/emotion/default_person_82_82.png";
            }
            // The stored or default relative path is expanded to a full URL for the control.
            photo = HRImageUrlUtil.getImageFullUrl(photo);
            Map<String, Object> returnData = new HashMap();
            returnData.put("value", row.getPrimaryKeyValue().toString());
            returnData.put("text", personName);
            returnData.put("path", photo);
            itemList.add(returnData);
        }
        Map<String, Object> itemsMap = new HashMap<>();
        itemsMap.put("items", itemList);
        // addItems receives one argument: a map whose items list holds value, text and path for
        // each selected row, in selection order.
        List argsList = new ArrayList();
        argsList.add(itemsMap);
        Map<String, Object> setDataMap = new HashMap();
        setDataMap.put("key", "customcontrolap");
        setDataMap.put("methodname", "addItems");
        setDataMap.put("args", argsList);
        cusCtl.setData(setDataMap);
    }

    /**
     * Loads the name and portrait for the given file ids in one query and keys each result by file
     * id. Ids with no stored file are absent, which listRowClick treats as a default entry.
     */
    private Map<Long, Object> getPersonInfo(List<Long> pks) {
        HRBaseServiceHelper help = new HRBaseServiceHelper("hers_ermanfile");
        QFilter filter = new QFilter("id", "in", pks);
        QFilter[] filters = {filter};
        DynamicObject[] erFiles = help
            .query("id,person.name,person.headsculpture", filters);
        Map<Long, Object> extendDataMap = new HashMap(2 * erFiles.length);
        if (erFiles.length < 1) {
            return extendDataMap;
        }
        for (DynamicObject dy : erFiles) {
            Map<String, Object> dataMap = new HashMap<>();
            Long id = dy.getLong("id");
            ILocaleString name = dy.getLocaleString("person.name");
            // The name is taken from the locale string's toString, with an empty string when the
            // name is missing.
            String perName = name == null ? "" : name.toString();
            String path = dy.getString("person.headsculpture");
            dataMap.put(FIELD_PHOTO, path);
            dataMap.put(FIELD_PERSONNAME, perName);
            extendDataMap.put(id, dataMap);
        }
        return extendDataMap;
    }
}

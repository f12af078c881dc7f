/*
 * Shows the quit collaboration entries whose transactor is the current user, with the quit status
 * filter preset to "1", "2" and "3". A custom ListDataProvider runs when each page is fetched. It
 * loads extra collaboration data for the page's row ids into dataMaps and the appliers' user
 * records into applierMaps. packageData then fills the list columns from these two fields through
 * QuitTransactCollaHelper.setListColumnValue, which relies on getData having run first for the
 * same page.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.quit.QuitTransactCollaDbHelper;
import kd.hr.hers.business.quit.QuitTransactCollaHelper;

/**
 * @Description 离职协作列表，显示办理人为当前用户的离职协作
 */
public class QuitCollaShowList extends HRDataBaseList {

    /**
     * Holds the extra data for the current page, keyed by entry id. It is replaced on each
     * non-empty page fetch and kept as it was when a page comes back empty.
     */
    private Map<Long, Map<String, Object>> dataMaps = new HashMap<>();

    /**
     * Holds applier records keyed by user id. It becomes null when a page has no applier ids.
     */
    private Map<Long, Map<String, Object>> applierMaps = new HashMap<>();

    /**
     * 首次加载列表前，预设过滤面板中离职办理单状态的默认值
     *
     * @param args 过滤容器初始化参数
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> listFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn listFilter : listFilterColumns) {
            // Every common filter column is cast to CommonFilterColumn, so the filter container is
            // expected to give only that type here.
            CommonFilterColumn commFilter = (CommonFilterColumn) listFilter;
            String fieldName = commFilter.getFieldName();
            if ("hers_quittransactionbill.quitstatus".equals(fieldName)) {
                List<Object> defaultList = new ArrayList<>();
                defaultList.add("1");
                defaultList.add("2");
                defaultList.add("3");
                // Only the default values of the transaction bill's quitstatus column are set. The
                // other filter columns keep their own defaults.
                commFilter.setDefaultValues(defaultList);
            }
        }
    }

    /**
     * 列表界面权限过滤：办理人为当前用户的单据
     *
     * @param e 过滤事件
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        String userId = RequestContext.get().getUserId();
        // The user id comes from the request context as a String and is compared with the
        // transactor field.
        QFilter qfilter = new QFilter("transactor", "=", userId);
        // The custom filters are set to a list holding just this transactor filter.
        e.setCustomQFilters(Collections.singletonList(qfilter));
    }

    /**
     * 修改列表数据提供者ListDataProvider
     *
     * @param args 创建数据提供者参数
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider(){
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // An empty page returns at once, leaving both maps as the previous fetch left
                // them.
                if (rows.isEmpty()) {
                    return rows;
                }
                List<Long> rowEntryIds = new ArrayList<>();
                for (DynamicObject row : rows) {
                    rowEntryIds.add(row.getLong("id"));
                }
                // rows was found non-empty above, so this list always has at least one id at this
                // point.
                if (!rowEntryIds.isEmpty()) {
                    dataMaps = QuitTransactCollaDbHelper.getInstance().queryQuitCollaListDataByQuitTransactEntryId(rowEntryIds);
                    List<Long> applierIds = getApplierIds(dataMaps);
                    applierMaps = getUserInfoByUserIds(applierIds);
                }
                return rows;
            }
        });
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        // The base class packages the row first. The helper then adds the values looked up in the
        // two maps.
        QuitTransactCollaHelper.setListColumnValue(e, dataMaps, applierMaps);
    }

    /**
     * 获取申请人id集合
     */
    private List<Long> getApplierIds(Map<Long, Map<String, Object>> dataMaps) {
        List<Long> dataKeys = new ArrayList<>();
        for(Map.Entry<Long, Map<String, Object>> entry : dataMaps.entrySet()) {
            Map<String, Object> dataMap = entry.getValue();
            // applyerid is cast to Long, and entries without it are skipped. Duplicate ids are
            // kept, and the "in" filter below returns each user once.
            Long userId = (Long)dataMap.get("applyerid");
            if (null != userId) {
                dataKeys.add(userId);
            }
        }
        return dataKeys;
    }

    /**
     * 获取申请人基本信息，无申请人时返回null
     */
    private Map<Long, Map<String, Object>> getUserInfoByUserIds(List<Long> applierIds) {
        // A null or empty id list returns null instead of an empty map.
        if (null != applierIds && !applierIds.isEmpty()) {
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bos_user");
            QFilter qFilter = new QFilter("id", "in", applierIds);
            DynamicObject[] applierObjColl = hrBaseServiceHelper.query("id, picturefield, name", new QFilter[]{qFilter});
            // Each inner map holds the user id, picture and name under the keys id,
            // applierportarit and appliername.
            Map<Long, Map<String, Object>> applierMaps = new HashMap<>(applierObjColl.length);
            for (DynamicObject applierObj : applierObjColl) {
                Map<String, Object> applierMap = new HashMap<>();
                applierMap.put("id", applierObj.getLong("id"));
                applierMap.put("applierportarit", applierObj.getString("picturefield"));
                applierMap.put("appliername", applierObj.getString("name"));
                applierMaps.put(applierObj.getLong("id"), applierMap);
            }
            return applierMaps;
        }
        return null;
    }
}

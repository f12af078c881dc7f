/*
 * Lists quit transaction bills limited to pre-quit type id 101010 and adds a multi-select quit
 * status filter. A wrapped data provider collects the ids of each loaded page and fetches extra
 * column data for them in one batch into dataMaps. packageData then passes dataMaps to
 * QuitTransactCollaHelper to fill the columns. getData must run for a page before its rows are
 * packaged, so that dataMaps matches the rows shown.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hers.business.quit.QuitTransactCollaDbHelper;
import kd.hr.hers.business.quit.QuitTransactCollaHelper;

public class QuitTransactShowList extends HRCoreBaseBillList {

    /**
     * Per-page data keyed by bill id, replaced on each non-empty page load; an empty page returns
     * early and leaves the previous page's map in place.
     */
    private Map<Long,Map<String,Object>> dataMaps =new HashMap<>();

    @Override
    public void setFilter(SetFilterEvent e) {
        //  只显示预离职类型id为101010的单据
        super.setFilter(e);
        // Added after super.setFilter, so it further narrows whatever filters the base list
        // already set.
        QFilter preQuitTypeFilter =  new QFilter("prequittype.id", "=", 101010L);
        e.getQFilters().add(preQuitTypeFilter);
    }

    /**
     * The combo values "2" to "6" are the stored quitstatus codes; setMulti lets users pick
     * several statuses at once.
     */
    public void filterContainerInit(FilterContainerInitArgs args) {
        List<FilterColumn> listFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        CommonFilterColumn stateCol = new CommonFilterColumn();

        stateCol.setCaption(new LocaleString(ResManager.loadKDString("离职状态", "QuitTransactShowList_0", "hr-hers-formplugin", new Object[0])));
        stateCol.setFieldName("quitstatus");

        List<ComboItem> list = new ArrayList<>();
        //  离职办理中，待生效，已离职，挽留成功，离职终止
        list.add(new ComboItem(new LocaleString(ResManager.loadKDString("离职办理中", "QuitTransactShowList_1", "hr-hers-formplugin", new Object[0])), "2"));
        list.add(new ComboItem(new LocaleString(ResManager.loadKDString("待生效", "QuitTransactShowList_2", "hr-hers-formplugin", new Object[0])), "3"));
        list.add(new ComboItem(new LocaleString(ResManager.loadKDString("已离职", "QuitTransactShowList_3", "hr-hers-formplugin", new Object[0])), "4"));
        list.add(new ComboItem(new LocaleString(ResManager.loadKDString("挽留成功", "QuitTransactShowList_4", "hr-hers-formplugin", new Object[0])), "5"));
        list.add(new ComboItem(new LocaleString(ResManager.loadKDString("离职终止", "QuitTransactShowList_5", "hr-hers-formplugin", new Object[0])), "6"));

        stateCol.setComboItems(list);
        stateCol.setMulti(true);
        listFilterColumns.add(stateCol);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // The base provider already applies filters and paging, so rows holds only the
                // start/limit slice of the page.
                DynamicObjectCollection rows = super.getData(start, limit);
                //如果数据为空，直接返回
                if (rows.isEmpty()) {
                    return rows;
                }
                //收集当前页各行的主键id
                List<Long> rowEntryIds = new ArrayList<>();
                for (DynamicObject row : rows) {
                    rowEntryIds.add(row.getLong("id"));
                }
                if (!rowEntryIds.isEmpty()) {
                    // A single batch query covers every id on the page rather than one query per
                    // row.
                    dataMaps = QuitTransactCollaDbHelper.getInstance().queryQuitTransactListDataByQuitTransactId(rowEntryIds);
                }
                return rows;
            }
        });
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        // Fills the extra list columns from dataMaps.
        QuitTransactCollaHelper.setListColumnValue(e, this.dataMaps);
    }
}

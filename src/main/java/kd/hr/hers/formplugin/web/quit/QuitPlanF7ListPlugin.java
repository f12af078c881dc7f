/*
 * List plugin for the resignation plan selection list that fills two display-only columns, link
 * types and tags. The replaced data provider loads a page of rows, collects their ids and fills
 * typeDataMap and tagDataMap through QuitPlanExtendDataHelper. packageData then formats the
 * "quitlinktypeext" and "quitpertagext" cells from those maps by row id. The page must be fetched
 * before its cells are packaged, so that the maps hold that page's ids.
 */
package kd.hr.hers.formplugin.web.quit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.formplugin.web.quit.helper.QuitPlanExtendDataHelper;

public class QuitPlanF7ListPlugin extends HRDataBaseList implements ClickListener {

    /**
     * 离职方案关联类型     前端新增字段展示
     */
    private Map<Long, String> typeDataMap = new HashMap<>();

    /**
     * 离职方案标签   前端新增字段展示
     */
    private Map<Long, String> tagDataMap = new HashMap<>();

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Wraps the default provider so that every page fetch also refreshes the two maps; an
        // empty page returns early and leaves the maps as they were.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // 父类方法用于获取返回的数据
                DynamicObjectCollection rows = super.getData(start, limit);
                if (rows.isEmpty()) {
                    return rows;
                }
                // 收集当前页数据的主键
                List<Long> rowIds = new ArrayList<>();
                for (DynamicObject row : rows) {
                    rowIds.add(row.getLong("id"));
                }
                if (!rowIds.isEmpty()) {
                    // Both maps are replaced, not merged, so they only cover the ids of the latest
                    // page loaded.
                    typeDataMap = QuitPlanExtendDataHelper.queryQuitType(rowIds);
                    tagDataMap = QuitPlanExtendDataHelper.queryQuitTag(rowIds);
                }
                return rows;
            }
        });
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        // The row id is the lookup key into both maps; an id missing from a map passes null as the
        // format value.
        Long rowId = (Long) e.getRowData().get("id");
        if ("quitlinktypeext".equals(columnDesc.getFieldKey())) {
            e.setFormatValue(typeDataMap.get(rowId));
        }
        if ("quitpertagext".equals(columnDesc.getFieldKey())) {
            e.setFormatValue(tagDataMap.get(rowId));
        }
    }

}

/*
 * Main list for resignation plans. Double-clicking a row or clicking its hyperlink opens the
 * hers_quitplan form in a new tab. The "modifyap" control opens the focused plan for editing, and
 * "listdelete" deletes it once checks show it is not system preset and has status "A". The
 * replaced data provider fills typeDataMap and tagDataMap for each loaded page, and packageData
 * uses them to format the two extension columns by row id.
 */
package kd.hr.hers.formplugin.web.quit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.formplugin.web.quit.helper.QuitPlanExtendDataHelper;

/**
 * @Description 离职方案设置  统一列表
 */
public class QuitPlanListPlugin extends HRDataBaseList implements ClickListener {

    /**
     * 离职方案关联类型     前端新增字段展示
     */
    private Map<Long, String> typeDataMap = new HashMap<>();

    /**
     * 离职方案标签   前端新增字段展示
     */
    private Map<Long, String> tagDataMap = new HashMap<>();

    /**
     * Keys of the edit and delete controls registered in registerListener and matched in click.
     */
    private static final String MODIFYAP = "modifyap";
    private static final String LISTDELETE = "listdelete";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册Click事件监听
        this.addClickListeners(new String[]{MODIFYAP});
        this.addClickListeners(new String[]{LISTDELETE});
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // The primary key is cast to Long, so the list's rows must have long ids.
        Long id = (Long) listSelectedRow.getPrimaryKeyValue();
        //单据详情
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("hers_quitplan");
        showParameter.setPkId(id);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // No caption or status is set here, unlike in skipConfigPage.
        getView().showForm(showParameter);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        IListView view = (IListView) getView();
        Object focusRowPkId = view.getFocusRowPkId();
        ListSelectedRowCollection selectRow = view.getSelectedRows();
        // Both actions work on the focused row, so nothing happens when no row has focus.
        if (focusRowPkId == null) {
            return;
        }
        long pkId = (long) focusRowPkId;
        switch (key) {
            case MODIFYAP:
                if (selectRow == null || selectRow.size() < 1) {
                    return;
                } else {
                    // The tab caption defaults to the localized plan label. It changes to the name
                    // of the selected row whose key equals the focused id; for example, focus on 7
                    // with rows 5 and 7 selected uses row 7's name. If the focused row is not
                    // selected, the default label stays.
                    String name = ResManager.loadKDString("离职方案", "QuitPlanListPlugin_0",
                            "hr-hers-formplugin");
                    for (ListSelectedRow row : selectRow) {
                        long pk = (long) row.getPrimaryKeyValue();
                        if (pkId == pk) {
                            name = row.getName();
                            break;
                        }
                    }
                    skipConfigPage(pkId, name, true);
                    break;
                }
            case LISTDELETE:
                if (selectRow == null || selectRow.size() < 1) {
                    return;
                } else {
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_quitplan");
                    // The plan is read again from the database, so the checks below use stored
                    // values rather than what the list shows.
                    DynamicObject dy = helper.queryOne("id,issyspreset,status", pkId);
                    if (dy == null) {
                        break;
                    }
                    if (dy.getBoolean("issyspreset")) {
                        this.getView()
                                .showTipNotification(ResManager.loadKDString("预置数据不能删除", "QuitPlanListPlugin_1",
                                        "hr-hers-formplugin"));
                        break;
                    }
                    // Only status "A" may be deleted; a plan with status "B", for example, shows
                    // the tip and is kept.
                    if (!"A".equals(dy.getString("status"))) {
                        this.getView()
                                .showTipNotification(ResManager.loadKDString("只能删除暂存的数据", "QuitPlanListPlugin_2",
                                        "hr-hers-formplugin"));
                        break;
                    }
                    // The record is deleted directly through the helper, and the list is then
                    // refreshed so that the removed row disappears.
                    helper.delete(new Object[]{pkId});
                    getView().invokeOperation("refresh");
                }
            default:
                break;
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // The same page-level provider as in the selection list: each fetched page replaces both
        // maps, and an empty page keeps the maps from the previous fetch.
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
        // A row id missing from a map passes null as the cell's format value.
        Long rowId = (Long) e.getRowData().get("id");
        if ("quitlinktypeext".equals(columnDesc.getFieldKey())) {
            e.setFormatValue(typeDataMap.get(rowId));
        }
        if ("quitpertagext".equals(columnDesc.getFieldKey())) {
            e.setFormatValue(tagDataMap.get(rowId));
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillList bill = (BillList) args.getHyperLinkClickEvent().getSource();
        // The focused row id of the clicked list is cast straight to long, and its selected rows
        // supply the caption name.
        long pkId = (long) bill.getFocusRowPkId();
        ListSelectedRowCollection selectRow = bill.getSelectedRows();
        if (selectRow == null || selectRow.size() < 1) {
            return;
        }
        String name = ResManager.loadKDString("离职方案", "QuitPlanListPlugin_0",
                "hr-hers-formplugin");
        for (ListSelectedRow row : selectRow) {
            long pk = (long) row.getPrimaryKeyValue();
            if (pkId == pk) {
                name = row.getName();
                break;
            }
        }
        // Cancelling the event stops the framework's own hyperlink handling, so only the tab
        // opened by skipConfigPage appears.
        args.setCancel(true);
        skipConfigPage(pkId, name, false);
    }

    private void skipConfigPage(long pkId, String captionName, Boolean isModify) {
        // Opens the plan with the given id in a new main tab titled captionName, with its status
        // chosen below.
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("hers_quitplan");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setCaption(captionName);
        baseShowParameter.setPkId(pkId);
        Boolean issyspreset = false;
        if (isModify || !issyspreset) {
            baseShowParameter.setStatus(OperationStatus.EDIT);
        } else {
            baseShowParameter.setStatus(OperationStatus.VIEW);
        }
        getView().showForm(baseShowParameter);
    }
}

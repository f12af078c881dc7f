/*
 * Drives the list of mobile file display schemes ("hers_erfilemobcnf"). A hyperlink click, a row
 * double-click, a "skipconfig" click and the "new" operation all open the scheme form through
 * skipConfigPage, with -1 meaning a new scheme and system-preset schemes opening read-only.
 * Deletion runs in a fixed order: a "dellabel" click asks for confirmation, confirmCallBack calls
 * delete on Yes, and delete rejects preset schemes and any status other than "A" before removing
 * the scheme, its field configs in "hers_filemobfieldbase" and its JSON rows in
 * "hers_erfilecnfjson". The "copy" operation stores the copy marker and the source scheme id in
 * the page cache when exactly one row is selected.
 */
package kd.hr.hers.formplugin.mobile.file.filesetting;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 档案配置方案列表
 * 
 */
public class ErfileMobCnfList extends HRDataBaseList {
    private static final String SKIPCONFIG = "skipconfig";
    private static final String DELLABEL = "dellabel";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(SKIPCONFIG, DELLABEL);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        IListView view = (IListView)this.getView();
        // The focused row id is read for every registered click before the key is checked, and the
        // cast assumes a row has focus.
        long pkId = (long)view.getFocusRowPkId();
        switch (key) {
            case SKIPCONFIG:
                skipConfigPage(pkId);
                break;
            case DELLABEL:
                clickDelete();
                break;
            default:
                break;
        }

    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        long pkId = (long)((BillList)args.getHyperLinkClickEvent().getSource()).getFocusRowPkId();
        // Cancelling the default hyperlink handling lets the scheme open in the configured form
        // instead.
        args.setCancel(true);
        skipConfigPage(pkId);
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        Long pkId = (Long)listSelectedRow.getPrimaryKeyValue();
        skipConfigPage(pkId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        FormOperate operate = (FormOperate)args.getSource();
        if ("copy".equals(operate.getOperateKey())) {
            Object[] primaryKeyValues = listSelectedData.getPrimaryKeyValues();
            // A copy with zero or several rows selected leaves the cache untouched and the
            // operation continues.
            if (primaryKeyValues.length != 1) {
                return;
            }
            // Converting through a String accepts the key whatever numeric type it is returned as.
            Long cnfId = Long.valueOf(String.valueOf(primaryKeyValues[0]));
            HRPageCache pageCache = new HRPageCache(this.getPageCache());
            pageCache.put("skipbtn", "copy");
            pageCache.put("parentid", cnfId);

        } else if ("new".equals(operate.getOperateKey())) {
            args.setCancel(true);
            // The platform's own "new" handling is cancelled and -1 is passed, so the form opens
            // with no pk id.
            skipConfigPage(-1);
        }

    }

    /**
     * 跳转配置界面
     */
    private void skipConfigPage(long pkId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_erfilemobcnf");
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("hers_erfilemobcnf");
        // The form always opens in a new main tab.
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setCaption(
            ResManager.loadKDString("移动端档案显示方案", "ErfileMobCnfList_0", "hr-hers-formplugin", new Object[0]));
        // 非新增移动端档案显示方案
        if (pkId != -1) {
            baseShowParameter.setPkId(pkId);

            // Only the preset flag is loaded; a preset scheme opens in VIEW status, and any other
            // scheme keeps the parameter's default status.
            DynamicObject dy =
                helper.queryOne("issyspreset", Long.valueOf(pkId));
            Boolean isSysPreset = dy.getBoolean("issyspreset");
            if (isSysPreset) {
                baseShowParameter.setStatus(OperationStatus.VIEW);
            }
        }
        this.getView().showForm(baseShowParameter);
    }

    /**
     * 单击删除单据时调用此方法
     */
    private void clickDelete() {
        // The callback id "deletelab" is the one confirmCallBack matches before deleting.
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("deletelab", this);
        this.getView()
            .showConfirm(ResManager.loadKDString("删除当前记录后，将无法恢复，确认要删除当前记录吗?", "ErfileMobCnfList_1",
                "hr-hers-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
    }

    /**
     * 点击确定，删除档案配置
     */
    private void delete() {
        IListView view = (IListView)this.getView();
        // The record deleted is the focused row, but the method only proceeds when at least one
        // row is selected.
        long pkId = (long)view.getFocusRowPkId();
        ListSelectedRowCollection selectRow = view.getSelectedRows();
        if (selectRow == null || selectRow.size() < 1) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_erfilemobcnf");

        // The entry rows are read here, before the scheme is deleted, because deleteFieldConfig
        // needs their ids after the scheme row is gone.
        DynamicObject idDy =
            helper.queryOne("entryentity,issyspreset,status",
                new QFilter[] {new QFilter("id", "=", Long.valueOf(pkId))});

        boolean isSysPreset = idDy.getBoolean("issyspreset");
        String status = idDy.getString("status");
        // 预置数据不允许删除
        if (isSysPreset) {
            this.getView()
                .showTipNotification(ResManager.loadKDString("预置数据不能删除", "ErfileMobCnfList_2", "hr-hers-formplugin",
                    new Object[0]));
            return;
        }
        // 只允许删除暂存数据
        if (!"A".equals(status)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("只能删除暂存的数据", "ErfileMobCnfList_3", "hr-hers-formplugin", new Object[0]));
            return;
        }

        // The scheme, its field configs and its JSON rows are deleted in one transaction. Any
        // exception, including one from the refresh, rolls back all of them and shows an error
        // message.
        TXHandle txHandle = TX.required();
        try {
            helper.deleteOne(pkId);

            DynamicObjectCollection entryEntityData = idDy.getDynamicObjectCollection("entryentity");
            this.deleteFieldConfig(entryEntityData);
            this.deleteCnfJson(pkId);
            this.getView().invokeOperation("refresh");

        } catch (Exception e) {
            txHandle.markRollback();
            this.getView().showErrorNotification(
                ResManager.loadKDString("删除失败", "ErfileMobCnfList_4", "hr-hers-formplugin", new Object[0]));
            return;
        } finally {
            txHandle.close();
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes result for this callback id deletes; any other result closes the dialog
        // without changes.
        if (StringUtils.equals("deletelab", messageBoxClosedEvent.getCallBackId())
            && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            this.delete();
        }
    }

    /**
     * Removes every JSON row whose "erfilemobcnf" equals the scheme id; if none match, nothing is
     * removed.
     */
    private void deleteCnfJson(Long erFileCnfId) {
        HRBaseServiceHelper jsonHelper = new HRBaseServiceHelper("hers_erfilecnfjson");
        jsonHelper.deleteByFilter(new QFilter[] {new QFilter("erfilemobcnf", "=", erFileCnfId)});
    }

    private void deleteFieldConfig(DynamicObjectCollection entryEntityData) {
        // With no entry rows there are no field configs to remove, so no delete query is issued.
        if (entryEntityData.size() == 0) {
            return;
        }
        List<Long> deleteEntityList = new ArrayList<>();
        for (DynamicObject dy : entryEntityData) {
            deleteEntityList.add(dy.getLong("id"));
        }
        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper("hers_filemobfieldbase");
        // Field configs are matched by "entitycnfid" against the ids of the scheme's entry rows.
        QFilter entityFilter = new QFilter("entitycnfid", "in", deleteEntityList);

        fieldHelper.deleteByFilter(new QFilter[] {entityFilter});

    }

}

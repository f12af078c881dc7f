/*
 * Shows the newest cross-company transfer-out bills as cards in a worktable grid and opens a bill
 * when its card link is clicked. Before data binding, queryListByType loads up to MAX_ROW
 * hers_crosstransferbill records of one transfer type, filtered as well by a shared filter from
 * the grandparent view, and updateList turns them into grid rows. Each row carries its bill id,
 * which hyperLinkClick uses to open that bill read-only in a new main tab.
 */
package kd.hr.hers.formplugin.web.transfer.worktable;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class TransfOutCroComTablePlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener {
    /**
     * Grid key shared by the listener setup, the row loader and the click handler.
     */
    private static final String ENTRYENTITY = "entryentity";
    /**
     * 最大展示行数
     */
    private static final int MAX_ROW = 6;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The grid reports link clicks to hyperLinkClick only after this registration. The cast
        // expects an EntryGrid.
        EntryGrid entryGrid = (EntryGrid) getView().getControl(ENTRYENTITY);
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Filling the rows before binding means the form renders with current bills on every open.
        setCardList(ENTRYENTITY);
    }

    public void hyperLinkClick(HyperLinkClickEvent e) {
        DynamicObjectCollection rows = this.getModel().getEntryEntity(ENTRYENTITY);
        // The clicked row's id column, written by updateList, is the bill's primary key.
        long id = (Long) rows.get(e.getRowIndex()).get("id");
        BillShowParameter quitPersonShowParameter = new BillShowParameter();
        quitPersonShowParameter.setFormId("hers_crosstransferbill");
        quitPersonShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        quitPersonShowParameter.setStatus(OperationStatus.VIEW);
        quitPersonShowParameter.setPkId(id);
        // 根据id查询人员姓名
        HRBaseServiceHelper crossTransferHelper = new HRBaseServiceHelper("hers_crosstransferbill");
        // Reading the bill again guards against a card that is out of date and supplies the person
        // for the caption.
        DynamicObject crossTransferObject = crossTransferHelper.queryOne("person", id);
        if (crossTransferObject == null) {
            getView().getParentView().getParentView().showErrorNotification(ResManager.loadKDString("数据已不存在，可能被其他人删除了,请刷新", "TransfOutCroComTablePlugin_0", "hr-hers-formplugin", new Object[0]));
            // For a deleted bill, the error is raised on the grandparent view and sent with
            // sendFormAction. Nothing else happens.
            getView().sendFormAction(getView().getParentView().getParentView());
            return;
        }
        DynamicObject personObject = crossTransferObject.getDynamicObject("person");
        // The caption is the localized title, then " - ", then the person's name.
        quitPersonShowParameter.setCaption(ResManager.loadKDString("跨公司调出申请单", "TransfOutCroComTablePlugin_1", "hr-hers-formplugin", new Object[0]) + " - " + personObject.getString("name"));
        this.getView().showForm(quitPersonShowParameter);
    }


    /**
     * 批量查询数据
     */
    private void setCardList(String entryEntityId) {
        // 构造过滤条件，查询卡片信息
        DynamicObject[] dynamicObjects = this.queryListByType();
        DynamicObjectCollection rows = this.getModel().getEntryEntity(ENTRYENTITY);
        // The old rows are removed first, so each bind shows only the current query result.
        rows.clear();
        // 更新显示
        this.updateList(dynamicObjects, rows);
    }

    private void updateList(DynamicObject[] dynamicObjects, DynamicObjectCollection rows) {
        int listLength = dynamicObjects.length;
        // No bills leaves the grid empty, since it was cleared before this call.
        if (listLength == 0) {
            return;
        }
        for (int i = 0; i < listLength; i++) {
            DynamicObject dynamicObject = dynamicObjects[i];
            DynamicObject personObject = dynamicObject.getDynamicObject("person");
            DynamicObject transferTypeObject = dynamicObject.getDynamicObject("transfertype");
            DynamicObject appointTypeObject = dynamicObject.getDynamicObject("appointtype");
            DynamicObject comSourceObject = dynamicObject.getDynamicObject("bcompany");
            DynamicObject comTargetObject = dynamicObject.getDynamicObject("acompany");
            DynamicObject tracerObject = dynamicObject.getDynamicObject("tracer");
            DynamicObject row = rows.addNew();
            row.set("id", dynamicObject.getLong("id"));
            String defaultPicture = "/images/pc/emotion/default_person_82_82.png";
            // The default image is used for a null person or an empty head-picture path.
            String picturefield = personObject == null ? defaultPicture : personObject.getString("headsculpture");
            row.set("picturefield", HRStringUtils.isEmpty(picturefield) ? defaultPicture : picturefield);
            // A null reference becomes an empty string, so every row gets all of its columns.
            row.set("name", personObject == null ? "" : personObject.getString("name"));
            row.set("number", personObject == null ? "" : personObject.getString("number"));
            row.set("transfertype", transferTypeObject == null ? "" : transferTypeObject.getString("name"));
            row.set("appointtype", appointTypeObject == null ? "" : appointTypeObject.getString("name"));
            // Source and target company names fill companysource and companytarget.
            row.set("companysource", comSourceObject == null ? "" : comSourceObject.getString("name"));
            row.set("companytarget", comTargetObject == null ? "" : comTargetObject.getString("name"));
            // The card date is the planned transfer-out date.
            row.set("ptransferoutdate", dynamicObject.getDate("ptransferoutdate"));
            row.set("tracer", tracerObject == null ? "" : tracerObject.getString("name"));
            row.set("transferstatus", dynamicObject.getString("transferstatus"));
            row.set("auditstatus", dynamicObject.getString("auditstatus"));
            // On this bill the overdue flag is read from outisoverdue but shown in the isoverdue
            // column.
            row.set("isoverdue", dynamicObject.getString("outisoverdue"));
            row.set("isexception", dynamicObject.getString("isexception"));
        }

    }

    /**
     * 构造过滤条件，查询卡片信息
     */
    private DynamicObject[] queryListByType() {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hers_crosstransferbill");
        // updateList reads only the fields listed here.
        String selectProperties = "id,person,transfertype,appointtype,bcompany,acompany,ptransferoutdate,tracer,auditstatus,transferstatus,outisoverdue,isexception";
        // Only bills with transfertype 1020L are listed.
        QFilter typeFilter = new QFilter("transfertype", "=", 1020L);
        // The common filter comes from TransferPluginCommon and is built from the grandparent
        // view, the same view that receives errors in hyperLinkClick.
        QFilter[] filters = new QFilter[]{typeFilter, TransferPluginCommon.getCommonFilter("hers_crosstransferbill", this.getView().getParentView().getParentView())};
        // Sorting by createtime descending and capping at MAX_ROW yields at most the six newest
        // bills.
        return baseServiceHelper.query(selectProperties, filters, "createtime desc", MAX_ROW);
    }

}

/*
 * Drives a bill list of employee file change bills: it limits rows to audit statuses B, G and C,
 * fills each row's head picture and operation classification, approves selected bills and sends
 * selected bills to a repulse form. Before binding, getPersonInfo loads every change bill's
 * classification and the matching person's head picture into two maps keyed by bill id, which
 * packageData reads while formatting cells. The classification map is also put in the page cache
 * for the hyperlink handler. Both toolbar actions first call checkBill, and the repulse result
 * comes back through closedCallBack.
 */
package kd.hr.hers.formplugin.web.file.person.worktable.filechange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hers.business.file.factory.ERFileChangeBillFactory;
import kd.hr.hers.business.file.helper.ERFileChangeBillHelper;
import kd.hr.hers.business.file.helper.ERFileTransactionHelper;

/**
 * @Description 人员档案工作台列表插件
 */
public class FileChangeList extends HRCoreBaseBillList {
    private Log logger = LogFactory.getLog(FileChangeList.class);
    /**
     * 单据id与操作分类
     */
    private Map<Long, String> pkidOperater = new HashMap<>();
    /**
     * 单据id与头像地址
     */
    private Map<Long, String> pkidHeadPic = new HashMap<>();

    /**
     * Listening on the toolbar container routes clicks of its buttons, such as bar_approve and
     * bar_repulse, to itemClick.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        String[] itemKeys = {"toolbar"};
        addItemClickListeners(itemKeys);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        IListView view = (IListView) this.getView();
        // Selection is read once up front; both actions work on the rows ticked at click time.
        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
        ERFileTransactionHelper transactionHelper = ERFileChangeBillFactory.getERFileTransactionHelper();
        ERFileChangeBillHelper changeBillHelper = ERFileChangeBillFactory.getERFileChangeBillHelper();
        switch (itemKey) {
            //审核
            case "bar_approve":
                if (primaryKeyValues.length == 0) {
                    view.showErrorNotification(ResManager.loadKDString("请选中操作行", "FileChangeList_2", "hr-hers-formplugin", new Object[0]));
                    return;
                } else {
                    List<Long> billList = new ArrayList<>(primaryKeyValues.length);
                    for (Object primaryKeyValue : primaryKeyValues) {
                        // Primary keys are cast to Long, so the list's key type must be Long.
                        billList.add((Long) primaryKeyValue);
                    }
                    // All-or-nothing: one bill not in status B blocks approval of the whole
                    // selection.
                    boolean canPass = checkBill(billList);
                    if (canPass) {
                        for (Object primaryKeyValue : primaryKeyValues) {
                            // Bills are approved one by one; the success message and refresh come
                            // only after the loop finishes.
                            transactionHelper.checkPassBill((Long) primaryKeyValue);
                        }
                        view.showSuccessNotification(ResManager.loadKDString("审核成功", "FileChangeList_0", "hr-hers-formplugin", new Object[0]));
                        view.refresh();
                    } else {
                        view.showErrorNotification(ResManager.loadKDString("只可审核通过审批状态为已提交的申请单", "FileChangeList_1", "hr-hers-formplugin", new Object[0]));
                    }
                    break;
                }
            //打回
            case "bar_repulse":

                if (primaryKeyValues.length == 0) {
                    view.showErrorNotification(ResManager.loadKDString("请选中操作行", "FileChangeList_2", "hr-hers-formplugin", new Object[0]));
                    return;
                } else {
                    List<Long> repulseList = new ArrayList<>(primaryKeyValues.length);
                    for (Object primaryKeyValue : primaryKeyValues) {
                        repulseList.add((Long) primaryKeyValue);
                    }
                    boolean canRepulse = checkBill(repulseList);
                    if (canRepulse) {
                        // The repulse form is opened with this plugin as owner; its outcome is
                        // handled later in closedCallBack, not here.
                        changeBillHelper.showRepulsePage(this, repulseList);
                    } else {
                        view.showErrorNotification(ResManager.loadKDString("只可打回审批状态为已提交的申请单", "FileChangeList_3", "hr-hers-formplugin", new Object[0]));
                    }
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        IListView view = (IListView) this.getView();
        String actionId = closedCallBackEvent.getActionId();
        if ("hers_filechangerepulse".equals(actionId)) {
            Map<String, Boolean> repulseMap = (Map<String, Boolean>) closedCallBackEvent.getReturnData();
            // FileChangeRepulsePlugin sends this map with repulseflag true from its save click,
            // which is when the list shows success and reloads.
            if (repulseMap != null && repulseMap.get("repulseflag")) {
                view.showSuccessNotification(ResManager.loadKDString("打回成功", "FileChangeList_4", "hr-hers-formplugin", new Object[0]));
                view.refresh();
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The maps must be filled before rows are bound, because packageData reads them for each
        // cell.
        getPersonInfo();
    }

    private void getPersonInfo() {
        HRBaseServiceHelper changeBillHelper = new HRBaseServiceHelper("hers_empfilechangebill");
        // An empty filter array reads every change bill, not just the listed rows; with none found
        // the method returns before touching the page cache.
        DynamicObject[] collection = changeBillHelper.query("person,operateclassify", new QFilter[]{});
        if (collection.length == 0) {
            return;
        }
        List<Long> personList = new ArrayList<>(collection.length);
        for (DynamicObject dynamicObject : collection) {
            long personId = dynamicObject.getLong("person.id");
            long pkId = dynamicObject.getLong("id");
            // Every bill first gets the default picture, so a person without a stored head
            // sculpture still shows an image.
            pkidHeadPic.put(pkId, "/images/pc/emotion/default_person_82_82.png");
            personList.add(personId);
            String operaterClass = dynamicObject.getString("operateclassify");
            pkidOperater.put(pkId, operaterClass);
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_pernontsprop");
        QFilter qFilter = new QFilter("person", "in", personList);
        // Head pictures for all persons of the bills come from hers_pernontsprop in one query.
        DynamicObject[] personInfo = helper.query("headsculpture,person", new QFilter[]{qFilter});
        Map<Long, String> personIdHeadPic = new HashMap(personInfo.length);
        for (int i = 0; i < personInfo.length; i++) {
            long personId = personInfo[i].getLong("person.id");
            String personHeadUrl = personInfo[i].getString("headsculpture");
            personIdHeadPic.put(personId, personHeadUrl);
        }

        for (int i = 0; i < collection.length; i++) {
            long personId = collection[i].getLong("person.id");
            long pkId = collection[i].getLong("id");
            // Only a non-null picture replaces the default; e.g. bill 10 for person 5 keeps the
            // default when person 5 has no headsculpture value.
            if (personIdHeadPic.get(personId) != null) {
                pkidHeadPic.put(pkId, personIdHeadPic.get(personId));
            }
        }
        // Storing the map in the page cache lets billListHyperLinkClick read the classifications
        // in a later event.
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        pageCache.put("operateclassify", pkidOperater);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling stops the default hyperlink behaviour so only the form built below opens.
        args.setCancel(true);
        IListView listView = (IListView) this.getView();
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        long pkId = (Long) listView.getFocusRowPkId();
        switch (fieldName) {
            case "person_name":
                IFormView view = this.getView();
                BillShowParameter billShowParameter = new BillShowParameter();
                // Both bill and operation status are VIEW, so the focused bill opens read-only in
                // a new main tab.
                billShowParameter.setBillStatus(BillOperationStatus.VIEW);
                billShowParameter.setStatus(OperationStatus.VIEW);
                billShowParameter.setPkId(pkId);
                billShowParameter.setFormId("hers_empfilechangebill");
                billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                HRPageCache pageCache = new HRPageCache(this.getPageCache());
                // The cached map is read back with string keys, so the bill id is turned into a
                // string before lookup.
                Map<String, String> operates = (Map<String, String>) pageCache.get("operateclassify", Map.class);
                billShowParameter.setCustomParam("operateclassify", operates.get(String.valueOf(pkId)));
                view.showForm(billShowParameter);
                break;
        }
    }

    @Override
    public void packageData(PackageDataEvent e) {
        // Called per cell; the column descriptor names the field being formatted, and the row's
        // primary key picks entries from the maps filled in getPersonInfo.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) e.getSource();
        String fieldKey = columnDesc.getFieldKey();
        Object rowId = e.getRowData().getPkValue();
        String headUrl = pkidHeadPic.get(rowId);
        String operateClassify = pkidOperater.get(rowId);
        switch (fieldKey) {
            case "headsculpture":
                e.setFormatValue(headUrl);
                break;
            case "operateclassify":
                try {
                    // The stored classification is JSON text of a map from name to integer; only
                    // its keys are shown.
                    Map<String, Integer> operaterMap = (Map<String, Integer>) HRJSONUtils.cast(operateClassify, HashMap.class, new Class[]{String.class, Integer.class});
                    Set<String> keySets = operaterMap.keySet();
                    StringBuilder sb = new StringBuilder();
                    for (String key : keySets) {
                        sb.append(key);
                        sb.append(",");
                    }
                    // The trailing comma is dropped: keys a and b build "a,b," and show "a,b"; an
                    // empty map shows an empty string. Key order follows the HashMap.
                    e.setFormatValue(sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1));
                    break;
                } catch (IOException e1) {
                    // A parse failure is only logged; setFormatValue is not called for that cell.
                    logger.error(e1);
                }
            default:
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        List<String> statusList = new ArrayList<>();
        statusList.add("B");
        statusList.add("G");
        statusList.add("C");
        // Added to the list's own filters, so only bills with audit status B, G or C are listed; B
        // is the status checkBill requires.
        QFilter statusFilter = new QFilter("auditstatus", "in", statusList);
        e.getQFilters().add(statusFilter);
    }

    /**
     * 仅当所有单据的审批状态均为已提交(B)时返回true
     */
    public boolean checkBill(List<Long> billList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empfilechangebill");
        DynamicObjectCollection collection = helper.queryOriginalCollection("auditstatus", new QFilter[]{new QFilter("id", "in", billList)});
        for (DynamicObject dy : collection) {
            String auditStatus = dy.getString("auditstatus");
            // The first non-B status returns false; ids matching no bill are not checked, so an
            // empty list returns true.
            if (!"B".equals(auditStatus)) {
                return false;
            }
        }
        return true;
    }
}

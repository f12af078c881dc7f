/*
 * Drives the retirement-file list: it narrows the rows, opens a file's detail page on a hyperlink
 * or double click, and routes three toolbar buttons to modal dialogs. Opening a file goes through
 * doShowBill, which chains three lookups: the file record, the non-entry relation giving the
 * employee id held before leaving, and that employee's latest primary position. It passes the
 * resulting ids as custom parameters to a form whose id comes from an HR service. The toolbar path
 * first rejects an empty selection, and each handler then passes the selected primary keys to its
 * dialog.
 */
package kd.hr.hers.formplugin.web.retire;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @description:退休人员列表 【退休档案】
 */
public class RetireFileList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 用于排除 原有 数据中无关键信息的数据
        QFilter retireTypeFilter = new QFilter("hers_retirefileinfo.retiretype.name", "is not null","");
        // 办理单状态为办理完成
        QFilter retireManageStatusFilter = new QFilter("hers_retiremanagebill.mretirestatus", "=", "3");
        // 退休档案类型id
        QFilter retireFileFilter = new QFilter("filetype.id", "=", 1070);
        // The three filters are appended to the event's filter list, so they apply on top of any
        // filters the base class added.
        e.getQFilters().add(retireTypeFilter);
        e.getQFilters().add(retireFileFilter);
        e.getQFilters().add(retireManageStatusFilter);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling suppresses the default hyperlink action, so the file opens only through
        // doShowBill.
        args.setCancel(true);
        ListView listView = (ListView) this.getView();
        // The focused key is cast and unboxed to long; with no focused row the null value throws
        // here.
        long pkId = (long) listView.getFocusRowPkId();
        doShowBill(pkId);
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        evt.setCancel(true); // the file opens once, through doShowBill
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        // The same unboxing applies, so the row's primary key must be a non-null Long.
        long erFileId = (long) listSelectedRow.getPrimaryKeyValue();
        doShowBill(erFileId);
    }


    /**
     * 执行表单显示逻辑
     * @param pkId    主键
     */
    private void doShowBill(long pkId) {
        HRBaseServiceHelper erFileHelper = new HRBaseServiceHelper("hers_ermanfile");
        // 获取档案信息
        String queryField = "filetype,person,employee,depemp,cmpemp,empposrel,person.name";
        // person.name is fetched along with the ids so the caption can be built without another
        // query.
        DynamicObject erFileDy = erFileHelper.queryOriginalOne(queryField, pkId);

        HRBaseServiceHelper empnonentrelHelper = new HRBaseServiceHelper("hers_empnonentrel");

        QFilter empFilter = new QFilter("employee", "=", erFileDy.getLong("employee"));
        // The relation must exist: queryOriginalOne returning null makes getLong throw. The
        // preemployee id it yields keys the position lookup below.
        Long preEmployee = empnonentrelHelper.queryOriginalOne("preemployee", empFilter).getLong("preemployee");

        // 取员工转为离职人员之前的主任职信息id
        HRBaseServiceHelper empposorgrelHelper = new HRBaseServiceHelper("hers_empposorgrel");

        QFilter employeeFilter = new QFilter("employee", "=", preEmployee);
        QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");
        QFilter effectFilter = new QFilter("businessstatus", "=", "2");
        // Among primary rows with business status "2", sorting by startdate desc makes the one
        // with the latest start date the result. The code assumes at least one such row exists.
        DynamicObject empposor = empposorgrelHelper.queryOriginalOne("id", new QFilter[]{employeeFilter, isPrimaryFilter, effectFilter}, "startdate desc");

        // Sized for the six fixed entries with load factor 1. Adding cnfid makes a seventh entry
        // and triggers a resize.
        Map<String, Object> customParams = new HashMap<>(6, 1);
        customParams.put("person", erFileDy.getString("person"));
        customParams.put("employee", erFileDy.getString("employee"));
        customParams.put("depemp", erFileDy.getString("depemp"));
        customParams.put("cmpemp", erFileDy.getString("cmpemp"));
        // 这里应该传退休前的任职信息的id，为了显示退休前所在部门和岗位
        customParams.put("empposrel", empposor.getString("id"));
        customParams.put("id", pkId);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, Object> info = new HashMap(16);
        // 1070 is the same file-type id used in setFilter; the service returns the form
        // configuration for that page.
        info.put("pagebelongid", 1070L);
        Map<String, Object> dynFileInfo = (Map)HRMServiceHelper.invokeHRService("hpbs", "IHPBSService", "getDynFileInfo", new Object[]{info});
        // Both the form id and cnfid come from the service result.
        if (dynFileInfo != null) {
            formShowParameter.setFormId(String.valueOf(dynFileInfo.get("formid")));
            if (dynFileInfo.get("cnfid") != null) {
                // cnfid passes through its string form, so an Integer 5 or a String "5" both
                // become 5L.
                Long cnfId = Long.valueOf(String.valueOf(dynFileInfo.get("cnfid")));
                customParams.put("cnfid", cnfId);
            }
        }
        String personName = erFileDy.getString("person.name");
        formShowParameter.setCaption(ResManager.loadKDString("退休档案 - ", "RetireFileList_0",
                "hr-hers-formplugin") + personName);
        formShowParameter.setCustomParams(customParams);
        // The new tab receives the file id, person and position ids through customParams, and
        // cnfid as well when the service supplied one.
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();

        IListView listview = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();

        // 判断关键事件、福利记录和变更任职组织的按钮是否点击，是否选择要执行的数据
        if (("addkeyinfolist".equals(itemKey) || "addprofitinfolist".equals(itemKey) ||
                "changeorglist".equals(itemKey)) && selectedRows.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据",
                    "RetireFileList_1", "hr-hers-formplugin"));
            return;
        }

        // The keys are distinct, so at most one of these handlers runs per click.
        if ("addkeyinfolist".equals(itemKey)) {
            addKeyInfo(selectedRows);
        }
        if ("addprofitinfolist".equals(itemKey)) {
            addProfitInfo(selectedRows);
        }
        if ("changeorglist".equals(itemKey)) {
            changeOrg(selectedRows);
        }
    }

    private void addKeyInfo(ListSelectedRowCollection listSelectedRows) {
        // 只需要获取档案id
        List<Object> erManFileIds = listSelectedRows.stream()
                .map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        FormShowParameter formShowParameter = new FormShowParameter();
        // The parameter named hers_empfile carries the selected file ids.
        formShowParameter.setCustomParam("hers_empfile", erManFileIds);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hers_retirekeyinfo");
        formShowParameter.setCaption(ResManager.loadKDString("退休后关键事件", "RetireKeyInfoList_0",
                "hr-hers-formplugin"));
        this.getView().showForm(formShowParameter);
    }

    private void addProfitInfo(ListSelectedRowCollection listSelectedRows) {
        // 只需要获取档案id
        List<Object> erManFileIds = listSelectedRows.stream()
                .map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setCustomParam("hers_empfile", erManFileIds);
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hers_retireprofitinfo");
        formShowParameter.setCaption(ResManager.loadKDString("退休后福利记录", "RetireProfitInfoList_0",
                "hr-hers-formplugin"));
        this.getView().showForm(formShowParameter);
    }

    private void changeOrg(ListSelectedRowCollection listSelectedRows) {
        // Each key is converted through its string form: a key of 123 becomes "123" and then 123L.
        // A non-numeric key throws NumberFormatException.
        List<Long> erManFileList = listSelectedRows.stream().map(row -> Long.valueOf(String.valueOf(row.getPrimaryKeyValue()))).collect(Collectors.toList());
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hers_changeorg_alert");
        formShowParameter.setCustomParam("idlist", erManFileList);
        this.getView().showForm(formShowParameter);
    }
}

/*
 * Drives the resignation file list: it narrows which rows appear, maps the admin-org filter field,
 * and replaces the default way of opening a row. Double-clicking a row and clicking the
 * person_name link both go through showQuitFile, which looks up the person and opens
 * hers_quitfileview in a new main tab. The tag and key-event toolbar buttons send the selected ids
 * as idlist to modal dialogs. The org change dialog instead opens from afterDoOperation once the
 * donothing_changeorg operation succeeds.
 */
package kd.hr.hers.formplugin.web.quit.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QuitFileList extends HRDataBaseList {

    private static final String BAR_ADDMESSAGE = "bar_addmessage";

    private static final String BAR_ADDLABEL = "bar_addlabel";

    private static final String BAR_CHANGEADMINORG = "bar_changeadminorg";

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // Cancelling stops the platform from opening its default form, so only the custom view
        // opens.
        evt.setCancel(true);

        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        Long id = (Long) listSelectedRow.getPrimaryKeyValue();
        showQuitFile(id);


    }

    @Override
    public void setFilter(SetFilterEvent setfilterevent) {
        super.setFilter(setfilterevent);
        // Both conditions are added to the filters the base class set. A file appears only when
        // its hers_aftadminorghis datastatus is "1" and its hers_quitfilepercre ismajor is "1".
        setfilterevent.getQFilters().add(new QFilter("hers_aftadminorghis.datastatus", "=", "1"));
        setfilterevent.getQFilters().add(new QFilter("hers_quitfilepercre.ismajor", "=", "1"));
    }

    @Override
    protected HRFilterFieldInfo getHRFilterFieldInfo() {
        List<HRFilterFieldItemInfo> hrFilterFieldItemInfos = new ArrayList<>();
        // Maps the filter field adminorg to the path hers_empnonentrel.affiliateadminorg.
        HRFilterFieldItemInfo hrFilterFieldItemInfo = new HRFilterFieldItemInfo("adminorg",
                "hers_empnonentrel.affiliateadminorg");
        hrFilterFieldItemInfos.add(hrFilterFieldItemInfo);
        return new HRFilterFieldInfo(hrFilterFieldItemInfos);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Any other toolbar item is left to the base class.
        if (!key.equals(BAR_ADDLABEL) && !key.equals(BAR_ADDMESSAGE) && !key.equals(BAR_CHANGEADMINORG)) {
            return;
        }
        IListView view = (IListView) this.getView();
        ListSelectedRowCollection lrc = view.getSelectedRows();
        // With no rows selected, a tip is shown and no form opens.
        if (lrc.size() < 1) {

            view.showTipNotification(ResManager.loadKDString("请选择要执行的数据", "QuitFileList_0", "hr-hers-formplugin", new Object[0]));
            return;
        }
        ArrayList<Long> billIds = new ArrayList<>();
        for (ListSelectedRow lr : lrc) {
            billIds.add((Long) lr.getPrimaryKeyValue());
        }
        FormShowParameter page = new FormShowParameter();
        page.getOpenStyle().setShowType(ShowType.Modal);
        page.setCustomParam("idlist", billIds);
        // bar_changeadminorg passes the selection check above but opens no form in this method.
        if (BAR_ADDLABEL.equals(key)) {
            page.setFormId("hers_quitfiletag");
            page.setCloseCallBack(new CloseCallBack(this, null));
            this.getView().showForm(page);
        } else if (BAR_ADDMESSAGE.equals(key)) {
            page.setFormId("hers_quitkeyevent");
            page.setCloseCallBack(new CloseCallBack(this, null));
            this.getView().showForm(page);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        HyperLinkClickEvent hyperLinkClickEvent = args.getHyperLinkClickEvent();
        switch (hyperLinkClickEvent.getFieldName()) {
            case "person_name":
                args.setCancel(true);
                BillList billListSource = (BillList) hyperLinkClickEvent.getSource();
                // The key comes from the row whose link was clicked, not from the checked rows.
                Object billKey = (Long) billListSource.getCurrentSelectedRowInfo().getPrimaryKeyValue();
                showQuitFile(billKey);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult == null || !operationResult.isSuccess()){
            return;
        }
        // Only donothing_changeorg leads to a follow-up. The rows selected at that moment become
        // the idlist of the org dialog.
        switch (afterDoOperationEventArgs.getOperateKey()){
            case "donothing_changeorg":
                ListSelectedRowCollection lrc = ((IListView) this.getView()).getSelectedRows();
                chgOrg(lrc.getPrimaryKeyValues());
                break;
            default:
                break;
        }
    }

    /**
     * 展示离职档案详情页
     * @param billKey 离职档案id
     */
    private void showQuitFile(Object billKey) {
        //查询离职档案的人员id
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quitfile");
        // queryOne fetches the file's person id and name. These feed the tab caption, the inner
        // caption parameter and currentObjectPKId.
        QFilter qFilter = new QFilter("id", "=", billKey);
        DynamicObject quitTransactDynamicObject = hrBaseServiceHelper.queryOne("id,person.id,person.name",
                new QFilter[]{qFilter});
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("hers_quitfileview");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCaption(ResManager.loadKDString("离职档案 - ", "QuitFileList_1",
                "hr-hers-formplugin", new Object[0]) + quitTransactDynamicObject.getString("person.name"));
        parameter.setCustomParam("caption", ResManager.loadKDString("档案信息 - ", "QuitFileList_2",
                "hr-hers-formplugin", new Object[0]) + quitTransactDynamicObject.getString("person.name"));
        parameter.setCustomParam("hbss_entitytype_id", "1060");
        parameter.setCustomParam("currentObjectPKId", quitTransactDynamicObject.getString("person.id"));
        Map<String, String> billKeyMap = new HashMap<>();
        // The view receives the key twice: as a string under billid inside customPKFilter, and as
        // the original object under id. For example, a key of 123 becomes {billid: "123"}.
        billKeyMap.put("billid", billKey + "");
        parameter.setCustomParam("customPKFilter", billKeyMap);
        parameter.setCustomParam("id", billKey);
        parameter.setCustomParam("personname", quitTransactDynamicObject.getString("person.name"));
        this.getView().showForm(parameter);
    }

    private void chgOrg(Object[] primaryKeyValues) {
        // With no keys the method returns without opening anything.
        if(primaryKeyValues == null){
            return;
        }
        // Each key passes through String.valueOf and then Long.valueOf, so Long keys and numeric
        // string keys both become Long. A non-numeric key throws NumberFormatException.
        List<Long> quitFileList = Arrays.stream(primaryKeyValues).map(pkId -> Long.valueOf(String.valueOf(pkId)))
                .collect(Collectors.toList());
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hers_aftadminorg_view");
        formShowParameter.setCustomParam("idlist", quitFileList);
        this.getView().showForm(formShowParameter);
    }

}

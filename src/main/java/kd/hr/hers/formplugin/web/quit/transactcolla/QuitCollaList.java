/*
 * Handles the quit collaboration list. The tblcolla toolbar button opens the one selected row
 * through the list's "modify" operation. A click on the person_name hyperlink, or a double-click
 * on a row, is cancelled and replaced by clickName, which looks up the person on the
 * hers_quitcolla bill. clickName then opens that bill in a new main tab, titled with the person's
 * name.
 */
package kd.hr.hers.formplugin.web.quit.transactcolla;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 离职办理协作-列表
 *
 */
public class QuitCollaList extends HRDataBaseList {

    private static final String TBL_COLLA = "tblcolla";

    private static final String PERSON_NAME = "person_name";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The toolbar must be registered here, otherwise itemClick is never called for tblcolla.
        this.addItemClickListeners(TBL_COLLA);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Only TBL_COLLA is handled. Any other item gets just the base-class handling from
        // super.itemClick.
        switch (itemKey) {
            case TBL_COLLA:
                IListView listView = (IListView) this.getView();
                ListSelectedRowCollection selectRows = listView.getSelectedRows();
                // Exactly one selected row invokes "modify". Two or more rows, or none, only show
                // an error notification, so no operation runs.
                if (selectRows.size() > 1) {
                    listView.showErrorNotification(ResManager.loadKDString("一次只能操作一条数据", "QuitCollaList_0",
                                    "hr-hers-formplugin", new Object[0]));
                }else if(selectRows.size() == 1) {
                    listView.invokeOperation("modify");
                }else {
                    listView.showErrorNotification(ResManager.loadKDString("未选择数据",
                            "QuitCollaList_1",
                            "hr-hers-formplugin", new Object[0]));
                }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        HyperLinkClickEvent hyperLinkClickEvent = args.getHyperLinkClickEvent();
        String fieldName = hyperLinkClickEvent.getFieldName();
        switch (fieldName) {
            case PERSON_NAME:
                // Cancelling stops the list's default hyperlink action, so only the tab opened by
                // clickName appears.
                args.setCancel(true);
                BillList billListSource = (BillList) hyperLinkClickEvent.getSource();
                // The key comes from the row the list reports as currently selected and is cast to
                // Long.
                Long billKey = (Long) billListSource.getCurrentSelectedRowInfo().getPrimaryKeyValue();
                this.clickName(billKey);
                break;
            default:
                break;
        }
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // The default double-click opening is cancelled so that the row opens the same way as the
        // name link.
        evt.setCancel(true);
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        Long billKey = (Long) listSelectedRow.getPrimaryKeyValue();
        this.clickName(billKey);
    }

    /**
     * 单击name/row后事件
     *
     * @param billKey 离职协作单主键
     */
    private void clickName(Long billKey){
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quitcolla");
        QFilter qFilter = new QFilter("id", "=", billKey);
        // Only id and person are fetched. The caption then reads person.name from this result and
        // does not check for null first.
        DynamicObject quitTransactDynamicObject = hrBaseServiceHelper.queryOne("id, person", new QFilter[]{qFilter});
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("hers_quitcolla");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setCaption(ResManager.loadKDString("离职协作 - ","QuitCollaList_2",
                "hr-hers-formplugin", new Object[0]) + quitTransactDynamicObject.getString("person.name"));
        // Setting the primary key makes the bill form open that existing collaboration record.
        billShowParameter.setPkId(billKey);
        this.getView().showForm(billShowParameter);
    }
}

/*
 * Blocks add, edit and delete on a person's history list while the list holds records awaiting
 * review. beforeDoOperation recognizes New and Modify by type, and delete by the source's text
 * containing kd.bos.entity.operate.Delete. It then asks HisValidateUtil about the person and the
 * list's bill form, and cancels the operation with an error notification when pending data is
 * reported.
 */
package kd.hr.hers.formplugin.web.file.person.hisrp;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.Modify;
import kd.bos.form.operate.New;
import kd.bos.list.IListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.common.HisValidateUtil;

public class OpBillList extends HRDataBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        String srcString=source.toString();
        //如果操作的是新增、修改、删除的话执行判断，其它操作不进行判断
        if((source instanceof New) || (source instanceof Modify) || srcString.contains("kd.bos.entity.operate.Delete")){
            IListView listView = (IListView) getView();
            String billFormId = listView.getBillFormId();
            // The currentObjectPKId parameter must be a numeric String, because Long.parseLong
            // throws on a null or non-numeric value.
            String personId = (String)getView().getFormShowParameter().getCustomParam("currentObjectPKId");
            boolean hasUncheckedValue = HisValidateUtil.hasListUncheckedValue(Long.parseLong(personId),billFormId,args);
            if (hasUncheckedValue){
                this.getView().showErrorNotification(ResManager.loadKDString("该信息块中有待审核数据，为了确保数据准确性，建议先审核完成后再进行编辑","OpBillList_0", "hr-hers-formplugin",new Object[0]));
                // Cancelling here stops the operation before it runs; operations of any other kind
                // pass through without the check.
                args.setCancel(true);
            }
        }
    }
}

// Stands in for the host platform: the "delete" operation: removes the selected rows from the store.
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class Delete extends FormOperate {
    public Delete(String operateKey, IFormView view, OperateOption option, ListSelectedRowCollection selected) {
        super(operateKey, view, option, selected);
    }
}

// Stands in for the host platform: the "modify" operation: a stored row opened for editing.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public class Modify extends FormOperate {
    public Modify(String operateKey, IFormView view, OperateOption option, ListSelectedRowCollection selected) {
        super(operateKey, view, option, selected);
    }
}

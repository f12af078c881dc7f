// Stands in for the host platform: an operation run from a form (save, submit, delete, ...).
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {
    public FormOperate(String operateKey, IFormView view, OperateOption option, ListSelectedRowCollection selected) {
        super(operateKey, view, option, selected);
    }
}

// Stands in for the host platform: the source of an operation's events.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public abstract class AbstractOperate {
    private final String operateKey;
    private final IFormView view;
    private OperateOption option;
    private final ListSelectedRowCollection listSelectedData;

    protected AbstractOperate(String operateKey, IFormView view, OperateOption option,
                              ListSelectedRowCollection selected) {
        this.operateKey = operateKey;
        this.view = view;
        this.option = option == null ? OperateOption.create() : option;
        this.listSelectedData = selected == null ? new ListSelectedRowCollection() : selected;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /**
     * This stub gives the operation key as the type; in the host platform the type is the
     * operation's kind from its metadata, such as save or submit, and need not equal the key.
     */
    public String getType() {
        return operateKey;
    }

    public String getEntityId() {
        return view.getEntityId();
    }

    public IFormView getView() {
        return view;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}

// Stands in for the host platform: the base of an operation's server plug-ins: the host runs them,
// as the form's layout names them under "opplugins", on the bills the operation acts on.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {
    private OperateOption option = OperateOption.create();

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    /** Before the operation's own work stores the bills: changes to them are stored with it. */
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }
}

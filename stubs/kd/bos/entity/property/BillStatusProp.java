// Stands in for the host platform: a bill's status field: a drop-down of the bill's states that the
// save, submit, unsubmit and audit operations set (a new bill starts as a draft, A).
package kd.bos.entity.property;

public class BillStatusProp extends ComboProp {
    public BillStatusProp() {
        super("BillStatus");
    }
}

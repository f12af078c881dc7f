// Stands in for the host platform: the show parameter of a bill form, with the row to load.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private static final long serialVersionUID = 1L;
    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    /** The bill status set, or else the one that the form's status gives. */
    public BillOperationStatus getBillStatus() {
        if (billStatus == null) {
            return getStatus() == OperationStatus.ADDNEW ? BillOperationStatus.ADDNEW
                    : getStatus() == OperationStatus.EDIT ? BillOperationStatus.EDIT : BillOperationStatus.VIEW;
        }
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
        if (billStatus != null) {
            setStatus(billStatus == BillOperationStatus.ADDNEW ? OperationStatus.ADDNEW
                    : billStatus == BillOperationStatus.EDIT ? OperationStatus.EDIT : OperationStatus.VIEW);
        }
    }
}

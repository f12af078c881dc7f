// Stands in for the host platform: the show parameter of a mobile bill form.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
    private static final long serialVersionUID = 1L;
}

// Stands in for the host platform: the view of a mobile bill form.
package kd.bos.mvc.bill;

import host.Layout;
import kd.bos.form.FormShowParameter;

public class MobileBillView extends BillView {
    public MobileBillView(Layout layout, FormShowParameter parameter) {
        super(layout, parameter);
    }
}

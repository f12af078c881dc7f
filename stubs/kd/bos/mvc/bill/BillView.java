// Stands in for the host platform: the view of a bill form.
package kd.bos.mvc.bill;

import host.Layout;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {
    public BillView(Layout layout, FormShowParameter parameter) {
        super(layout, parameter);
    }
}

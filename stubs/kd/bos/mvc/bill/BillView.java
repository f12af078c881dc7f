// Stands in for the host platform: the view of a bill form; its model is a BillModel.
package kd.bos.mvc.bill;

import host.Layout;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {
    public BillView(Layout layout, FormShowParameter parameter) {
        super(layout, parameter);
        this.model = new BillModel(layout.entityType());
        this.model.setListener(e -> fire("propertyChanged", e));
    }
}

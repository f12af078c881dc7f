// Stands in for the host platform: the metadata of a button.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Button;
import kd.bos.metadata.form.ControlAp;

public class ButtonAp extends ControlAp<Button> {
    @Override
    protected Button newControl() {
        return new Button();
    }
}

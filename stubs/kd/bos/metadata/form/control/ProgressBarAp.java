// Stands in for the host platform: the metadata of a progress bar.
package kd.bos.metadata.form.control;

import kd.bos.form.control.ProgressBar;
import kd.bos.metadata.form.ControlAp;

public class ProgressBarAp extends ControlAp<ProgressBar> {
    @Override
    protected ProgressBar newControl() {
        return new ProgressBar();
    }
}

// Stands in for the host platform: a form plug-in as the host holds it.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public interface IFormPlugin extends ClickListener {
    void setView(IFormView view);

    IFormView getView();
}

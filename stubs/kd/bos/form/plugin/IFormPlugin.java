// Stands in for the host platform: a form plug-in as the host holds it.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public interface IFormPlugin {
    void setView(IFormView view);

    IFormView getView();
}

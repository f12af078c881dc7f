// Stands in for the host platform: the controller of a form, which binds its plug-ins to their controls.
package kd.bos.mvc.form;

public interface IFormController {
    /** The form's plug-ins register their listeners on its controls again. */
    void registerListener();
}

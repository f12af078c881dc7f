// Stands in for the host platform: hears clicks on hyperlink fields of an entry grid or a field.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}

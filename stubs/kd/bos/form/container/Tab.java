// Stands in for the host platform: a tab control; the page shown is kept in the view.
package kd.bos.form.container;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    public void addTabSelectListener(TabSelectListener listener) {
        listen("tabSelect", listener);
    }

    public void activeTab(String tabKey) {
        put("activetab", tabKey);
    }

    /** The user selects a tab page: it is shown, and the tab's listeners hear it. */
    public void select(String tabKey) {
        activeTab(tabKey);
        for (Object l : listeners("tabSelect")) {
            ((TabSelectListener) l).tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}

// Stands in for the host platform's HR base layer: the base of HR list plug-ins: the list shows only the
// rows of the admin orgs that the user's permission gives (the org fields of getHRFilterFieldInfo).
package kd.hr.hbp.formplugin.web;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.formplugin.web.util.HRCommonFilterTool;

public abstract class HRDataBaseList extends kd.bos.list.plugin.AbstractListPlugin {
    /** The list's org fields that the permission filters; none by default. */
    protected HRFilterFieldInfo getHRFilterFieldInfo() {
        return null;
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        QFilter permission = HRCommonFilterTool.assembleQFilterInfo(getHRFilterFieldInfo());
        if (permission != null) {
            e.getQFilters().add(permission);
        }
    }
}

/*
 * Restricts a list to the main organizations supplied by IntegrityWorkTableService. setFilter
 * keeps only rows whose hrbu is in the main-org list. filterContainerInit fills the "hrbu.number"
 * common filter with those organizations as options. beforeF7Select adds the same org filter to
 * any bos_org F7 lookup opened from the filter container. The listener registration in initialize
 * is what makes beforeF7Select get called.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.service.integrity.IntegrityWorkTableService;

public class CompleteBaseDataListPlugin extends AbstractListPlugin implements BeforeFilterF7SelectListener {
    private static final String ORG_ENTITY = "bos_org";

    @Override
    public void initialize() {
        FilterContainer fc = this.getControl("filtercontainerap");
        // Without this registration, F7 lookups opened from the filter container would not reach
        // beforeF7Select.
        fc.addBeforeF7SelectListener(this);

    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // This is added to the filters built by the base class, so both sets of conditions apply.
        e.getQFilters().add(new QFilter("hrbu", "in", IntegrityWorkTableService.getMainOrgList()));

    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // In lookup mode the filter column keeps its default options and no org query runs.
        if (listShowParameter.isLookUp()) {
            return;
        }

        for (FilterColumn filterColumn : filterColumnList) {
            // Only the hrbu.number column gets the org options; other columns are left alone.
            if (HRStringUtils.equals("hrbu.number", filterColumn.getFieldName())) {
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
                List<ComboItem> combos = new ArrayList<>();
                DynamicObjectCollection col = getAllUseOrg();
                for (DynamicObject org : col) {
                    if (org == null) {
                        continue;
                    }
                    ComboItem item = new ComboItem();
                    item.setCaption(new LocaleString(org.getString("name")));
                    // The option value is the org id as text, and the caption is the org name.
                    item.setValue(String.valueOf(org.get("id")));
                    combos.add(item);
                }
                commonFilterColumn.setComboItems(combos);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent event) {
        // F7 lookups on other entities are left unfiltered.
        if (!ORG_ENTITY.equals(event.getRefEntityId())) {
            return;
        }
        event.getQfilters().add(IntegrityWorkTableService.getMainOrgFilterForF7());
    }

    private DynamicObjectCollection getAllUseOrg() {
        QFilter filter = IntegrityWorkTableService.getMainOrgFilterForF7();
        DynamicObjectCollection col = QueryServiceHelper.query("bos_org",
                "id,name", new QFilter[]{filter}, "id");
        return col;
    }
}

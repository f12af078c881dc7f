/*
 * Limits the employee-file list to the main organizations given by IntegrityWorkTableService.
 * setFilter adds an org "in" condition, the common filter on hers_ermanfile.org gets one combo
 * item per allowed organization, and F7 pickers over bos_org get the same main-organization
 * filter. initialize registers this plugin with the filter container so that beforeF7Select is
 * called.
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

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
import kd.hr.hers.business.file.service.integrity.IntegrityWorkTableService;

/**
 * @description 人员档案列表按组织的过滤
 */
public class ErManFileBuList extends AbstractListPlugin implements BeforeFilterF7SelectListener {

    /**
     * Entity queried for the combo items and matched against the F7 reference entity.
     */
    private static final String ORG_ENTITY = "bos_org";

    @Override
    public void initialize() {
        FilterContainer fc = this.getControl("filtercontainerap");
        fc.addBeforeF7SelectListener(this);
    }

    @Override
    public void setFilter(SetFilterEvent e){
        super.setFilter(e);
        // Applies to every list load, whatever the user picks in the filter panel.
        e.getQFilters().add(new QFilter("hers_ermanfile.org","in", IntegrityWorkTableService.getMainOrgList()));
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // In lookup mode the org combo items are left as the platform builds them.
        if(listShowParameter.isLookUp()){
            return;
        }

        for (FilterColumn filterColumn : filterColumnList) {
            // Uses a contains match, so any common filter column whose field name includes the org
            // path gets the combo items.
            if(filterColumn.getFieldName().contains("hers_ermanfile.org")){
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
                List<ComboItem> combos = new ArrayList<>();
                DynamicObjectCollection col = getAllUseOrg();
                for(DynamicObject org:col){
                    if(org == null) {
                        continue;
                    }
                    ComboItem item = new ComboItem();
                    item.setCaption(new LocaleString(org.getString("name")));
                    // The combo value is the org id as text, for example id 100 becomes "100"; the
                    // caption is the org's name.
                    item.setValue(String.valueOf(org.get("id")));
                    combos.add(item);
                }
                commonFilterColumn.setComboItems(combos);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent event) {
        // Pickers over other entities are left unfiltered.
        if(!ORG_ENTITY.equals(event.getRefEntityId())){
            return;
        }

        event.getQfilters().add(IntegrityWorkTableService.getMainOrgFilterForF7());

    }

    /**
     * Reads id and name of the organizations passing the same main-org filter used for F7, sorted
     * by id, which sets the combo order.
     */
    private DynamicObjectCollection getAllUseOrg(){
        QFilter filter = IntegrityWorkTableService.getMainOrgFilterForF7();
        return QueryServiceHelper.query(ORG_ENTITY,"id,name",new QFilter[]{filter},"id");
    }

}

/*
 * Limits an embedded bill list to the tutor records of the person given in the person custom
 * parameter and fills each row's department and position cells. Before binding it loads that
 * person's hers_emptutor records and the bos_user records of their tutors, then maps each tutor
 * record id to that user's entryentity collection. A package-data listener on the list looks up
 * each row's primary key in that map while rows are packaged for display. Without a person
 * parameter, the list is left unfiltered and no listener is added.
 */
package kd.hr.hers.formplugin.web.reg;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class RegEmpTutorEdit extends HRDataBaseEdit {

    private static final String BILLLISTAP = "billlistap";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setQfilter();

    }

    private void setQfilter(){
        Long personId = (Long) this.getView().getFormShowParameter().getCustomParam("person");
        BillList billList = (BillList) this.getControl(BILLLISTAP);
        if (null != personId) {
            FilterParameter filterParameter = new FilterParameter();
            filterParameter.setFilter(new QFilter("person.id", "=", personId));
            billList.setFilterParameter(filterParameter);
            DynamicObject[] tutorObjs = new HRBaseServiceHelper("hers_emptutor").loadDynamicObjectArray(new QFilter[]{new QFilter("person", "=", personId)});
            int len = tutorObjs.length;
            List<Long> userList = new ArrayList<>(len);
            // Keyed by tutor user id; if two records name the same tutor, the later one replaces
            // the earlier, so only it gets a map entry below.
            final Map<Long, DynamicObject> tutorMap = new HashMap<>(2*len);
            for (int i = 0; i < len; i++) {
                DynamicObject tutorObj = tutorObjs[i];
                userList.add(tutorObj.getLong("tutor.id"));
                tutorMap.put(tutorObj.getLong("tutor.id"), tutorObj);
            }
            // Loads all tutors' user records in one query instead of one per row.
            DynamicObject[] tutorUserObjs = new HRBaseServiceHelper("bos_user").loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", userList)});
            final Map<Long, DynamicObjectCollection> tutorUserMap = new HashMap<>(2* tutorUserObjs.length);
            for (DynamicObject dynamicObject : tutorUserObjs) {
                DynamicObject tutorObj = tutorMap.get(dynamicObject.getLong("id"));
                // Re-keys by the tutor record's own id, because the listener receives row primary
                // keys, not user ids.
                tutorUserMap.put(tutorObj.getLong("id"), dynamicObject.getDynamicObjectCollection("entryentity"));
            }
            // 行数据打包时填充导师的部门与职位
            billList.addPackageDataListener(new Consumer<PackageDataEvent>() {
                @Override
                public void accept(PackageDataEvent e) {
                    // The row's primary key is matched against tutor record ids; rows with no
                    // entry get no formatted value.
                    Long rowId = (Long) e.getRowData().getPkValue();

                    DynamicObjectCollection tutorUserColl = tutorUserMap.get(rowId);
                    // Only the first entry of the user's entryentity supplies department and
                    // position, each into its own cell of this row. Rows without one leave the
                    // cells untouched.
                    if ( null != tutorUserColl && tutorUserColl.size() > 0) {
                        DynamicObject dynamicObject = tutorUserColl.get(0);
                        String column = ((AbstractColumnDesc) e.getSource()).getFieldKey();
                        if ("dpt".equals(column)) {
                            e.setFormatValue(dynamicObject.getString("dpt.name"));
                        } else if ("positionjob".equals(column)) {
                            e.setFormatValue(dynamicObject.getString("position"));
                        }
                    }

                }
            });
        }
    }

}

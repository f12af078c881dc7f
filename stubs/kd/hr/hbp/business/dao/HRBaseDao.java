// Stands in for the host platform's HR base layer: the data access of one entity's rows in the store.
package kd.hr.hbp.business.dao;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRBaseDao extends HRBaseServiceHelper {
    public HRBaseDao(String entityName) {
        super(entityName);
    }

    /** The flat rows of the selected fields, in the given order. */
    public DynamicObjectCollection queryColl(String fields, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(fields, filters, orderBy);
    }
}

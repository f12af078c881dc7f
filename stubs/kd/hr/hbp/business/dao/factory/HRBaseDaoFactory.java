// Stands in for the host platform's HR base layer: gives the data access of an entity.
package kd.hr.hbp.business.dao.factory;

import kd.hr.hbp.business.dao.HRBaseDao;

public final class HRBaseDaoFactory {
    private HRBaseDaoFactory() {
    }

    public static HRBaseDao getInstance(String entityName) {
        return new HRBaseDao(entityName);
    }
}

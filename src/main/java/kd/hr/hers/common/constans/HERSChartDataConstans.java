/*
 * Holds the shared DBRoute for the "hr" database; the class cannot be instantiated.
 */
package kd.hr.hers.common.constans;

import kd.bos.db.DBRoute;

/**
 * 员工档案图表数据常量
 */
public class HERSChartDataConstans {

    /**
     * 员工档案数据库路由
     */
    public static final DBRoute DB_ROUTE_HERS = new DBRoute("hr");

    private HERSChartDataConstans() {
    }
}

// Stands in for the host platform: runs the given SQL on the run's database.
package kd.bos.db;

import host.Sql;

/**
 * Ignores the route: all SQL hits one database, unlike the platform's routing.
 */
public final class DB {
    private DB() {
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return Sql.query(sql, params, handler::handle);
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, new Object[0], handler);
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return Sql.execute(sql, params);
    }

    public static boolean execute(DBRoute route, String sql) {
        Sql.execute(sql, new Object[0]);
        return true;
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        Sql.execute(sql, params);
        return true;
    }
}

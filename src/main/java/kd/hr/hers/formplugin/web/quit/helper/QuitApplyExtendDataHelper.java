/*
 * Loads display text for quit application entries in batches. Each public method builds one
 * parameterised IN query over the given ids on the hr database route, left-joins to a related
 * table, and folds the result rows into a map from id to a comma-joined string. The three methods
 * are independent and share no state, and each one needs a non-empty id list. Name lookups read
 * only the zh_CN localized rows, and the public constants repeat the column aliases the queries
 * return.
 */
package kd.hr.hers.formplugin.web.quit.helper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;

public class QuitApplyExtendDataHelper {

    /**
     * Each constant equals a SQL column alias used below (typename, tagname, quitpersonphoto), so
     * callers can key extended data by the same names.
     */
    public static final String QUIT_TYPE_NAME = "typename";

    public static final String QUIT_TAG_NAME = "tagname";

    public static final String QUIT_PERSON_PHOTO = "quitpersonphoto";

    /**
     * 查询离职申请扩展数据：离职类型
     */
    public static Map<Long, String> queryQuitType(List<Long> rowIds) {

        Map<Long, String> extendDataMap = new HashMap(16);
        StringBuilder sql = new StringBuilder();
        // The left joins keep every matching entry row even when it has no quit type, and typename
        // then comes back null. An entry with several types yields one row per type.
        sql.append("select pla.fid fid,typl.fname typename from T_HERS_QUITAPPLYENTRY pla ")
            .append(" left join t_hers_quitentryoftype typ on typ.FENTRYID = pla.FENTRYID ").append(" left join t_hbss_quittype qtyp on qtyp.fid = typ.fbasedataid ").append(" left join t_hbss_quittype_l typl on typl.fid = qtyp.fid and typl.FLOCALEID = 'zh_CN'")
            .append(" where pla.FID in (");
        StringBuilder idStr = new StringBuilder();
        List<Object> paramList = new ArrayList(rowIds.size());
        for (Long id : rowIds) {
            // One placeholder per id keeps the values bound rather than spliced into the SQL, and
            // paramList stays in the same order as the placeholders.
            idStr.append("?,");
            paramList.add(id);
        }
        // Drops the trailing comma, so ids 5 and 7 give "?,?" before the IN list is closed. An
        // empty rowIds leaves idStr empty, and substring(0, -1) then throws
        // StringIndexOutOfBoundsException, so callers must pass at least one id.
        sql.append(idStr.substring(0, idStr.length() - 1)).append(')');
        Object[] params = paramList.stream().toArray(size -> {
            return new Object[size];
        });
        extendDataMap = (Map)HRDBUtil.query(new DBRoute("hr"), sql.toString(), params, new ResultSetHandler<Map<Long, String>>() {
            @Override
            public Map<Long, String> handle(ResultSet rs) throws Exception {

                Map<Long, String> dataMap = new HashMap(16);

                while (rs.next()) {
                    Long id = rs.getLong("fid");
                    String name = rs.getString("typename");
                    // Merges rows that share an id, and empty names never add a separator. Rows
                    // (1,"A"), (1,null), (1,"B") give "A", then "A" again, then "A,B". If the
                    // first row's name is null it is stored as null, and the next non-empty name
                    // replaces it.
                    String tempName = dataMap.get(id);
                    if (!HRStringUtils.isEmpty(tempName)) {
                        dataMap.put(id, HRStringUtils.isEmpty(name) ? tempName : tempName + "," + name);
                    } else {
                        dataMap.put(id, name);
                    }
                }

                return dataMap;
            }
        });
        return extendDataMap;
    }

    /**
     * 查询离职申请扩展数据：离任标签
     */
    public static Map<Long, String> queryQuitTag(List<Long> rowIds) {

        Map<Long, String> extendDataMap = new HashMap(16);
        StringBuilder sql = new StringBuilder();
        sql.append("select pla.fid fid,pertagl.fname tagname from T_HERS_QUITAPPLYENTRY pla ")
                .append(" left join t_hers_quitentryofpertag tag on tag.FENTRYID = pla.FENTRYID ")
                .append(" left join t_hbss_quitpersontag pertag on pertag.fid = tag.fbasedataid ")
                .append(" left join t_hbss_quitpersontag_l pertagl on pertagl.fid = pertag.fid and pertagl.FLOCALEID = 'zh_CN' ")
                .append(" where pla.FID in (");
        StringBuilder idStr = new StringBuilder();
        List<Object> paramList = new ArrayList(rowIds.size());
        for (Long id : rowIds) {
            idStr.append("?,");
            paramList.add(id);
        }
        sql.append(idStr.substring(0, idStr.length() - 1)).append(')');
        Object[] params = paramList.stream().toArray(size -> {
            return new Object[size];
        });
        extendDataMap = (Map)HRDBUtil.query(new DBRoute("hr"), sql.toString(), params, new ResultSetHandler<Map<Long, String>>() {
            @Override
            public Map<Long, String> handle(ResultSet rs) throws Exception {

                Map<Long, String> dataMap = new HashMap(16);

                while (rs.next()) {
                    Long id = rs.getLong("fid");
                    String name = rs.getString("tagname");
                    String tempName = dataMap.get(id);
                    if (!HRStringUtils.isEmpty(tempName)) {
                        dataMap.put(id, HRStringUtils.isEmpty(name) ? tempName : tempName + "," + name);
                    } else {
                        dataMap.put(id, name);
                    }
                }

                return dataMap;
            }
        });
        return extendDataMap;
    }

    /**
     * 查询离职申请扩展数据：人员照片
     */
    public static Map<Long, String> queryPersonPhoto(List<Long> rowIds) {

        Map<Long, String> extendDataMap = new HashMap(16);
        StringBuilder sql = new StringBuilder();
        // Joins by person id to the person record to read its head picture value, which gives one
        // row per entry unless the join matches several.
        sql.append("select pla.fid fid,tsp.fheadsculpture quitpersonphoto from T_HERS_QUITAPPLYENTRY pla ")
            .append(" left join T_HRPI_PERNONTSPROP tsp on tsp.FID = pla.FPERSONID  ")
            .append(" where pla.FID in (");
        StringBuilder idStr = new StringBuilder();
        List<Object> paramList = new ArrayList(rowIds.size());
        for (Long id : rowIds) {
            idStr.append("?,");
            paramList.add(id);
        }
        sql.append(idStr.substring(0, idStr.length() - 1)).append(')');
        Object[] params = paramList.stream().toArray(size -> {
            return new Object[size];
        });
        extendDataMap = (Map)HRDBUtil.query(new DBRoute("hr"), sql.toString(), params, new ResultSetHandler<Map<Long, String>>() {
            @Override
            public Map<Long, String> handle(ResultSet rs) throws Exception {

                Map<Long, String> dataMap = new HashMap(16);

                while (rs.next()) {
                    Long id = rs.getLong("fid");
                    String name = rs.getString("quitpersonphoto");
                    String tempName = dataMap.get(id);
                    if (!HRStringUtils.isEmpty(tempName)) {
                        // Any later row's value is appended after a comma exactly as returned,
                        // with no empty-value check on the new value.
                        dataMap.put(id, tempName + "," + name);
                    } else {
                        dataMap.put(id, name);
                    }
                }

                return dataMap;
            }
        });
        return extendDataMap;
    }
}

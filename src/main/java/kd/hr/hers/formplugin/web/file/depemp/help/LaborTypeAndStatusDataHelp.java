/*
 * Loads extra display data for a page of employee position rows in one query. The data covers
 * labor relation status and type names, the person photo, the enterprise name, the start date and
 * the service length. Row ids are bound as positional parameters and the query runs on the "hers"
 * route. Each result row becomes a map keyed by the FIELD_ constants and stored under the row's
 * fid. DepEmpProcessListPlugIn uses the same constants to read values back out.
 */
package kd.hr.hers.formplugin.web.file.depemp.help;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.hr.hbp.common.util.HRDBUtil;

public class LaborTypeAndStatusDataHelp {
    /**
     * These constants serve both as SQL column aliases and as map keys, so changing one also
     * requires changing the matching alias in the select.
     */
    public static final String FIELD_STATUSNAME = "statusname";
    public static final String FIELD_TYPENAME = "typename";
    public static final String FIELD_PHOTO = "headsculpture";
    public static final String FIELD_ENTERPRISE = "enterprise";
    public static final String FIELD_STARTDATE = "startdate";
    public static final String FIELD_SERVICELENGTH = "servicelength";


    public static Map<Long, Object> querylaborrelTypeAndStatus(List<Long> rowIds) {
        Map<Long, Object> extendDataMap = new HashMap<>();
        StringBuilder sql = new StringBuilder();
        // Left joins keep every matched position row even when the employee, labor relation or
        // person data is missing; those columns then come back null. Names are taken only in the
        // zh_CN locale.
        sql.append("select rel.fid fid,labstatusl.fname statusname,labtypel.fname typename,tsp.FHEADSCULPTURE headsculpture, ")
                .append(" enterprise.fname enterprise,entrel.FSTARTDATE startdate,prop.FENTSERVICELEN servicelength from T_HRPI_EMPPOSORGREL rel ")
                .append(" left join T_HRPI_DEPEMP dep on dep.fid = rel.FDEPEMPID ")
                .append(" left join T_HRPI_EMPENTREL entrel on dep.FEMPLOYEEID = entrel.FEMPLOYEEID ")
                .append(" left join T_HBSS_LABORRELSTATUS labstatus on entrel.FLABORRELSTATUSID = labstatus.fid ")
                .append(" left join T_HBSS_LABORRELTYPE labtype on entrel.FLABORRELTYPEID = labtype.fid ")
                .append(" left join T_HBSS_LABORRELSTATUS_L labstatusl on labstatus.fid = labstatusl.fid and labstatusl.FLOCALEID = 'zh_CN' ")
                .append(" left join T_HBSS_LABORRELTYPE_L labtypel on labtypel.fid = labtype.fid and labtypel.FLOCALEID = 'zh_CN' ")
                .append(" left join T_HBSS_ENTERPRISE_L enterprise on enterprise.fid = entrel.FENTERPRISEID and enterprise.FLOCALEID = 'zh_CN' ")
                .append(" left join t_hrpi_pernontsprop prop on prop.fid = rel.fpersonid")
                .append(" left join T_HRPI_PERSON tsp on tsp.FID = rel.FPERSONID ")
                .append(" where rel.FID in (");
        // One placeholder is added per id. For example, ids [5, 9] give "?,?,", which is trimmed
        // to "?,?" and produces "in (?,?)". The caller only passes a non-empty page of ids.
        StringBuilder idStr = new StringBuilder();
        List<Object> paramList = new ArrayList<>(rowIds.size());
        for (Long id : rowIds) {
            idStr.append("?,");
            paramList.add(id);
        }
        sql.append(idStr.substring(0, idStr.length() - 1)).append(")");
        Object[] params = paramList.stream().toArray(Object[]::new);
        extendDataMap = HRDBUtil.query(new DBRoute("hers"), sql.toString(), params, new ResultSetHandler<Map<Long, Object>>() {
            @Override
            public Map<Long, Object> handle(ResultSet rs) throws Exception {
                // This inner map is what the query returns; it replaces the empty map created
                // above.
                Map<Long, Object> extendDataMap = new HashMap<>(16);
                while (rs.next()) {
                    Map<String, Object> dataMap = new HashMap<>(16);
                    dataMap.put(FIELD_STATUSNAME, rs.getString(FIELD_STATUSNAME));
                    dataMap.put(FIELD_TYPENAME, rs.getString(FIELD_TYPENAME));
                    dataMap.put(FIELD_PHOTO, rs.getString(FIELD_PHOTO));
                    dataMap.put(FIELD_ENTERPRISE, rs.getString(FIELD_ENTERPRISE));
                    dataMap.put(FIELD_STARTDATE, rs.getDate(FIELD_STARTDATE));
                    // getFloat returns 0 for an SQL null, so a missing service length shows as 0,
                    // while getDate and getString return null.
                    dataMap.put(FIELD_SERVICELENGTH, rs.getFloat(FIELD_SERVICELENGTH));
                    // If the joins produce several rows for one fid, for example several labor
                    // relations, the last row read overwrites the earlier ones.
                    extendDataMap.put(rs.getLong("fid"), dataMap);
                }
                return extendDataMap;
            }
        });
        return extendDataMap;
    }


}

/*
 * Builds, for each quit plan id, a display string of its quit type names or of its person tag
 * names, in the language of the current request. Both methods run one parameterised query on the
 * hr route that left-joins the plan's many-to-many table to the base data and its localized name
 * table, then joins each plan's names with "、". The locale value is bound as the first parameter,
 * ahead of the ids. Neither method keeps state, and both need a non-empty id list.
 */
package kd.hr.hers.formplugin.web.quit.helper;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;

public class QuitPlanExtendDataHelper {

    public static final String QUIT_TYPE_NAME = "typename";

    public static final String QUIT_TAG_NAME = "tagname";

    /**
     * 查询离职计划扩展数据：离职类型
     */
    public static Map<Long, String> queryQuitType(List<Long> rowIds) {

        Map<Long, String> extendDataMap = new HashMap(16);
        StringBuilder sql = new StringBuilder();
        // This _l join is filtered by FLOCALEID, so a type name appears only in the current
        // locale.
        sql.append("select pla.fid fid,pla.fnumber fnumber,typl.fname typename from t_hers_quitplan pla ")
                .append(" left join t_hers_quitplanoftype typ on typ.fid = pla.fid ")
                .append(" left join t_hbss_quittype qtyp on qtyp.fid = typ.fbasedataid ")
                .append(" left join t_hbss_quittype_l typl on typl.fid = qtyp.fid and typl.FLOCALEID = ?")
                .append(" where pla.FID in (");
        StringBuilder idStr = new StringBuilder();
        List<Object> paramList = new ArrayList(rowIds.size());
        // This must be added before the ids because the FLOCALEID placeholder comes before the IN
        // list and parameters bind by position. Moving it would bind an id as the locale.
        paramList.add(RequestContext.get().getLang().name());
        for (Long id : rowIds) {
            idStr.append("?,");
            paramList.add(id);
        }
        // With rowIds empty, idStr is empty and substring(0, -1) throws, so at least one id is
        // required.
        sql.append(idStr.substring(0, idStr.length() - 1)).append(")");
        Object[] params = paramList.stream().toArray(size -> {
            return new Object[size];
        });
        // The result is keyed by plan fid, and ids that match no plan get no key.
        extendDataMap = (Map)HRDBUtil.query(new DBRoute("hr"), sql.toString(), params, new ResultSetHandler<Map<Long, String>>() {
            @Override
            public Map<Long, String> handle(ResultSet rs) throws Exception {

                Map<Long, String> dataMap = new HashMap(16);

                while (rs.next()) {
                    Long id = rs.getLong("fid");
                    String name = rs.getString("typename");
                    String tempName = dataMap.get(id);
                    if (!HRStringUtils.isEmpty(tempName)) {
                        // Later names are appended with "、", so a plan with types X then Y maps to
                        // "X、Y". A plan whose first row has no name in this locale stores null,
                        // and the next row overwrites it.
                        dataMap.put(id, tempName + "、" + name);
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
     * 查询离职计划扩展数据：离任标签
     */
    public static Map<Long, String> queryQuitTag(List<Long> rowIds) {

        Map<Long, String> extendDataMap = new HashMap(16);
        StringBuilder sql = new StringBuilder();
        // Same shape as the type query, but it goes through the plan's person tag link table and
        // the tag name table.
        sql.append("select pla.fid fid,pla.fnumber fnumber,pertagl.fname tagname from t_hers_quitplan pla ")
                .append(" left join t_hers_quitplanofpertag tag on tag.fid = pla.fid " )
                .append(" left join t_hbss_quitpersontag pertag on pertag.fid = tag.fbasedataid ")
                .append(" left join t_hbss_quitpersontag_l pertagl on pertagl.fid = pertag.fid and pertagl.FLOCALEID = ?")
                .append(" where pla.FID in (");
        StringBuilder idStr = new StringBuilder();
        List<Object> paramList = new ArrayList(rowIds.size());
        paramList.add(RequestContext.get().getLang().name());
        for (Long id : rowIds) {
            idStr.append("?,");
            paramList.add(id);
        }
        sql.append(idStr.substring(0, idStr.length() - 1)).append(")");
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
                        dataMap.put(id, tempName + "、" + name);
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

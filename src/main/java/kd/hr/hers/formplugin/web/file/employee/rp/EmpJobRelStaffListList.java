/*
 * Lists rows filtered to one job, taken from the custom parameter currentObjectPKId, with
 * businessstatus 1, and fills portrait, labor relation type, labor relation status and enterprise
 * columns from one SQL query per loaded page. The custom provider's getData loads a page, collects
 * its row ids and caches the result of getPersonData in personDataMap. packageData reads that
 * cache for each cell, so a page's data must be loaded before its cells are packaged.
 * getPersonData matches the ids against T_HRPI_EMPJOBREL FIDs and joins through the employee's
 * relation to localized name tables.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.common.constans.HERSChartDataConstans;

/**
* hr-hers-formplugin
* 在职位上开展劳动关系查询
* <p>EmpJobRelStaffListList</p>
**/
public class EmpJobRelStaffListList extends HRDataBaseList {

    /**
     * This is null until a non-empty page loads; after that it holds only the most recent page's
     * data, keyed by row id.
     */
    private Map<Long, Map<String, Object>> personDataMap = null;

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {

        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                // On an empty page no query is run, and the map keeps whatever it held before.
                if (rows.isEmpty()) {
                    return rows;
                }
                List<Long> staffListIds = new ArrayList<>();
                for (DynamicObject row: rows) {
                    staffListIds.add(row.getLong("id"));
                }

                if (!staffListIds.isEmpty()) {
                    // Each load replaces the whole map, so ids from earlier pages no longer
                    // resolve.
                    personDataMap = getPersonData(staffListIds);
                }
                return rows;
            }
        });
    }

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)e.getSource();

        if (null != personDataMap) {
            // A row with no entry in the map keeps the default formatting for all four columns.
            Long staffListId = (Long) e.getRowData().get("id");
            Map<String, Object> map = personDataMap.get(staffListId);
            if (null != map) {
                String fieldKey = columnDesc.getFieldKey();
                switch(fieldKey) {
                    // These four cases fall through to one shared body, so each column's field key
                    // must equal the matching SQL alias used as a map key.
                    case "portrait"://个人照片

                    case "laborreltype"://劳动关系类型

                    case "laborrelstatus"://劳动关系状态

                    case "enterprise"://企业

                        e.setFormatValue(map.get(fieldKey));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);

        // This id is matched against job.id. Only rows with businessstatus 1 are listed.
        String jobId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // The job id is passed to the filter as the raw string taken from the parameter.
        QFilter qFilter = new QFilter("job.id", "=", jobId);
        qFilter.and("businessstatus","=", 1);
        event.getQFilters().add(qFilter);
    }

    //按任职记录(T_HRPI_EMPJOBREL)ID查询人员头像、劳动关系类型、劳动关系状态和企业
    private Map<Long, Map<String, Object>> getPersonData(List<Long> staffListIds) {
        // The current locale is bound three times, once for each localized name table join.
        String flocaleId = String.valueOf(RequestContext.get().getLang().getLocale());
        Map<Long, Map<String, Object>> datas = new HashMap<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT EMPJOBREL.FID listid, PERNONTSPROP.FHEADSCULPTURE portrait, LABORRELTYPE_L.FNAME laborreltype");
        sql.append(" , LABORRELSTATUS_L.FNAME laborrelstatus, ENTERPRISE_L.FNAME enterprise");
        sql.append(" FROM T_HRPI_EMPJOBREL EMPJOBREL");
        // The LEFT JOINs keep a job record even when no relation or translation matches, so any of
        // the four values may be null.
        sql.append(" LEFT JOIN T_HRPI_EMPENTREL EMPENTREL ON EMPJOBREL.FEMPLOYEEID = EMPENTREL.FEMPLOYEEID");
        sql.append(" LEFT JOIN T_HRPI_PERNONTSPROP PERNONTSPROP ON PERNONTSPROP.FID = EMPENTREL.FPERSONID");
        sql.append(" LEFT JOIN T_HBSS_LABORRELTYPE_L LABORRELTYPE_L ON LABORRELTYPE_L.FID = EMPENTREL.FLABORRELTYPEID AND LABORRELTYPE_L.FLOCALEID = ?");
        sql.append(" LEFT JOIN T_HBSS_LABORRELSTATUS_L LABORRELSTATUS_L ON LABORRELSTATUS_L.FID = EMPENTREL.FLABORRELSTATUSID AND LABORRELSTATUS_L.FLOCALEID = ?");
        sql.append(" LEFT JOIN T_HBSS_ENTERPRISE_L ENTERPRISE_L ON ENTERPRISE_L.FID = EMPENTREL.FENTERPRISEID AND ENTERPRISE_L.FLOCALEID = ?");
        // One placeholder is written here and one more for each additional id; for example, 4 ids
        // give "IN (?, ?, ?, ?)".
        sql.append(" WHERE EMPJOBREL.FID IN (?");
        int size = staffListIds.size();
        for(int i = 1; i < size; ++i) {
            sql.append(", ?");
        }

        sql.append(")");
        List<Object> paramList = new ArrayList();
        // The parameters follow the order of the placeholders in the SQL: the three locale values
        // first, then the ids.
        paramList.add(flocaleId);
        paramList.add(flocaleId);
        paramList.add(flocaleId);
        if (!staffListIds.isEmpty()) {
            for (Long staffListId : staffListIds) {
                paramList.add(staffListId);
            }
        }
        Object[] params = paramList.stream().toArray(Object[]::new);
        // The query runs on the DB_ROUTE_HERS route, and the map built by the handler is what the
        // method returns.
        datas = HRDBUtil.query(HERSChartDataConstans.DB_ROUTE_HERS, sql.toString(), params, new ResultSetHandler<Map<Long, Map<String, Object>>>() {
            @Override
            public Map<Long, Map<String, Object>> handle(ResultSet result) throws Exception {
                Map<Long, Map<String, Object>> datas = new HashMap(16);

                while (result.next()) {
                    // The joins can return several rows for one listid; only the first row read is
                    // kept, and later rows for that id are skipped.
                    if (!datas.containsKey(result.getLong("listid"))) {
                        Map<String, Object> data = new HashMap();
                        data.put("portrait", result.getString("portrait"));
                        data.put("laborreltype", result.getString("laborreltype"));
                        data.put("laborrelstatus", result.getString("laborrelstatus"));
                        data.put("enterprise", result.getString("enterprise"));
                        datas.put(result.getLong("listid"), data);
                    }
                }
                return datas;
            }
        });
        return datas;
    }

}

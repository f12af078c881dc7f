/*
 * Serves Qing analysis data for a report of employee archive records at a point in time, with each
 * record's assignment, department, position, job, employing enterprise and education. beforeQuery
 * turns the report filter items into a map and stores it as JSON under "qFilter" in the page
 * cache, and afterQuery asks the embedded Qing iframe to re-extract. The Qing side then calls
 * getMeta for the column layout and getData, which reads that cached filter back by page id.
 * getData builds SQL from getQuerySql, which also collects the user's permission org ids, binds
 * the time and org parameters in placeholder order, queries the "hr" route and maps each row onto
 * the keys declared in getMeta. When no filter has been cached, getData uses a fixed date and
 * admin org id 1.
 */
package kd.hr.hers.formplugin.web.qing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DBRoute;
import kd.bos.entity.IFrameMessage;
import kd.bos.entity.qing.EntryEntity;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.IQingDataProvider;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.IFrame;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

import org.apache.commons.lang.StringUtils;

public class QingPersonHistoryDetailPlugin extends AbstractReportFormPlugin implements IQingDataProvider{
    @Override
    public QingData getData(String pageId, int startRow, int limit) {
        QingData data = null;
        IPageCache pageCache = getPageCache(pageId);
        String filterStr = pageCache.get("qFilter");
        List<Object> orgIds = new ArrayList<Object>();
        // Besides returning the SQL, this call fills orgIds with the user's permission org ids, so
        // it must run before they are added to sqlParams.
        String querySql = getQuerySql(orgIds);
        StringBuffer sqlBuffer = new StringBuffer();
        List<Object> sqlParams = new ArrayList<Object>();
        if(filterStr!=null && !"".equals(filterStr)){
            Map<String,Object> filterParam = (Map<String,Object>)JSON.parseObject(filterStr,Map.class);
            // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form; a missing begindate becomes
            // the string "null" and throws IllegalArgumentException.
            Timestamp beginTime = Timestamp.valueOf(String.valueOf(filterParam.get("begindate")).trim());
            // Time values go first because every #time1# marker sits before the org IN list in the
            // SQL. getQuerySql holds 8 markers, so with 3 permission orgs the parameters are 8
            // times, then 3 ids, then the optional long-number pattern.
            addTimeParams(querySql, beginTime, sqlParams);
            sqlParams.addAll(orgIds);
            // The markers are counted before they are replaced, since addTimeParams searches the
            // text for the marker itself.
            querySql = querySql.replace("#time1#","?");
            sqlBuffer.append(querySql);
            JSONObject adminOrgObj = (JSONObject)filterParam.get("adminorg");
            // The chosen org's long number is used as a LIKE prefix, so long number L keeps rows
            // whose org long number is L or starts with L.
            if(adminOrgObj!=null){
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminstruct");
                QFilter adminOrgFilter = new QFilter("adminorg","=",adminOrgObj.getLong("id"));
                QFilter[] orgFilterArray = {adminOrgFilter};
                DynamicObject orgDynObj = serviceHelper.queryOriginalOne("longNumber",orgFilterArray);
                String longNumber = orgDynObj.getString("longnumber");
                sqlBuffer.append(" and ERMANFILEHIS.faffiliateadminorgid in (select fadminorgid from t_haos_adminstruct where flongNumber like ?) ");
                sqlParams.add(longNumber + "%");
            }
            // No leading space is needed here because both the SQL text and the org clause end in
            // spaces. Rows sort by person number, and primary assignments ('1') come before others
            // of the same person.
            sqlBuffer.append("order by PERSON.fnumber,A.fisprimary desc ");
        }else{
            filterStr = "2020-01-01 00:00:00";//如果没有过滤条件，默认查询组织id为1的人员明细，并默认过滤条件时间为2020-1-1
            // The default date is bound exactly like a filter date, and the permission ids are
            // still bound because the IN list stays in the SQL.
            addTimeParams(querySql, Timestamp.valueOf(filterStr), sqlParams);
            sqlParams.addAll(orgIds);
            querySql = querySql.replace("#time1#","?");
            sqlBuffer.append(querySql);
            // This condition is ANDed with the permission IN list, so rows appear only if org 1 is
            // also among the user's permission orgs.
            sqlBuffer.append(" and ERMANFILEHIS.faffiliateadminorgid =1");
        }
        DataSet ds = HRDBUtil.queryDataSet("getPersonDetailForQing", DBRoute.of("hr"), sqlBuffer.toString(), sqlParams.toArray());
        try {
        // From startRow 1000 on no rows are built and null is returned. Below that, every row of
        // the result set goes into this one QingData.
        if(startRow<1000){
            data = new QingData();
            // Keys must equal the column keys in getMeta plus the primary key "id", and each index
            // is the slot in the row array below.
            Map<String, Integer> dataindex = new HashMap<>();
            dataindex.put("id", 0);
            dataindex.put("name", 1);
            dataindex.put("number", 2);
            dataindex.put("deptment", 3);
            dataindex.put("startdate", 4);
            dataindex.put("isprimary", 5);
            dataindex.put("position", 6);
            dataindex.put("job", 7);
            dataindex.put("enterprise", 8);
            dataindex.put("schoole", 9);
            dataindex.put("diploma", 10);
            dataindex.put("degree", 11);
            dataindex.put("orgbsed", 12);
            dataindex.put("orgbsled", 13);
            data.setDataindex(dataindex);
            List<Object[]> rows = new ArrayList<Object[]>();
            int i = 0;
            while (ds.hasNext()) {
                Row curRow = ds.next();
                Object[] row = new Object[14];
                // The id is a running number from startRow, e.g. startRow 0 gives 0, 1, 2; it
                // serves as the primary key declared in getMeta.
                row[0] = startRow+(i++);
                // Values are read by the Chinese column aliases of getQuerySql, so renaming an
                // alias there breaks the lookup here.
                row[1] = curRow.getString("员工姓名");
                row[2] = curRow.getString("员工编码");
                row[3] = curRow.getString("部门");
                row[4] = curRow.getString("任职开始日期");
                row[5] = curRow.getString("主要任职");
                row[6] = curRow.getString("岗位");
                row[7] = curRow.getString("职位");
                row[8] = curRow.getString("用人单位");
                row[9] = curRow.getString("毕业学校");
                row[10] = curRow.getString("学历");
                row[11] = curRow.getString("学位");
                row[12] = curRow.getString("组织生效日期");
                row[13] = curRow.getString("组织失效日期");
                rows.add(row);
            }
            data.setRows(rows);
        }
        } finally {
            // Runs whether or not rows were built or mapping threw, so the DataSet is always
            // released.
            ds.close();
        }
        return data;
    }

    /**
     * Adds time once for each occurrence of #time1# in sql; the search restarts just past each
     * match, so 8 markers give 8 entries.
     */
    private static void addTimeParams(String sql, Object time, List<Object> params) {
        int idx = sql.indexOf("#time1#");
        while (idx >= 0) {
            params.add(time);
            idx = sql.indexOf("#time1#", idx + "#time1#".length());
        }
    }

    /**
     * Resolves the report view of the given page id through the current session, giving the same
     * cache that beforeQuery writes through the no-argument getPageCache.
     */
    private IPageCache getPageCache(String sessionId) {
        IFormView formView = SessionManager.getCurrent().getView(sessionId);
        return  formView.getService(IPageCache.class);
    }


    /**
     * Declares one entry entity "testEntity" with primary key "id" and 13 columns whose keys match
     * the dataindex in getData. Every column, dates included, is typed String because getData
     * fills them with getString.
     */
    public QingMeta getMeta(String metaId) {
        String entityKey = "testEntity";
        QingMeta meta = new QingMeta();
        EntryEntity entity = new EntryEntity();
        entity.setKey(entityKey);
        entity.setName(new LocaleString("顺序"));//实体名称
        entity.setPkFieldName("id");//实体主键
        meta.addEntryEntity(entity);
        Field column = new Field();
        column.setEntity(entityKey);
        column.setKey("name");
        column.setFieldType(QingFieldType.String.toNumber());
        column.setName(new LocaleString("员工姓名"));
        meta.addColumn(column);

        column =new Field();
        column.setEntity(entityKey);
        column.setKey("number");
        column.setFieldType(QingFieldType.String.toNumber());
        column.setName(new LocaleString("员工编码"));
        meta.addColumn(column);

        column =new Field();
        column.setEntity(entityKey);
        column.setKey("deptment");
        column.setFieldType(QingFieldType.String.toNumber());
        column.setName(new LocaleString("部门"));
        meta.addColumn(column);

        column =new Field();
        column.setEntity(entityKey);
        column.setKey("startdate");
        column.setFieldType(QingFieldType.String.toNumber());
        column.setName(new LocaleString("任职开始日期"));
        meta.addColumn(column);

        column =new Field();
        column.setEntity(entityKey);
        column.setKey("isprimary");
        column.setFieldType(QingFieldType.String.toNumber());
        column.setName(new LocaleString("主要任职"));
        meta.addColumn(column);

        column =new Field();
        column.setEntity(entityKey);
        column.setKey("position");
        column.setFieldType(QingFieldType.String.toNumber());
        column.setName(new LocaleString("岗位"));
        meta.addColumn(column);

        column =new Field();
        column.setEntity(entityKey);
        column.setKey("job");
        column.setFieldType(QingFieldType.String.toNumber());
        column.setName(new LocaleString("职位"));
        meta.addColumn(column);

        column =new Field();
        column.setEntity(entityKey);
        column.setKey("enterprise");
        column.setFieldType(QingFieldType.String.toNumber());
        column.setName(new LocaleString("用人单位"));
        meta.addColumn(column);

        column =new Field();
        column.setEntity(entityKey);
        column.setKey("schoole");
        column.setFieldType(QingFieldType.String.toNumber());
        column.setName(new LocaleString("毕业学校"));
        meta.addColumn(column);

        column =new Field();
        column.setEntity(entityKey);
        column.setKey("diploma");
        column.setFieldType(QingFieldType.String.toNumber());
        column.setName(new LocaleString("学历"));
        meta.addColumn(column);

        column =new Field();
        column.setEntity(entityKey);
        column.setKey("degree");
        column.setFieldType(QingFieldType.String.toNumber());
        column.setName(new LocaleString("学位"));
        meta.addColumn(column);

        column =new Field();
        column.setEntity(entityKey);
        column.setKey("orgbsed");
        column.setFieldType(QingFieldType.String.toNumber());
        column.setName(new LocaleString("组织生效日期"));
        meta.addColumn(column);

        column =new Field();
        column.setEntity(entityKey);
        column.setKey("orgbsled");
        column.setFieldType(QingFieldType.String.toNumber());
        column.setName(new LocaleString("组织失效日期"));
        meta.addColumn(column);

        return meta;
    }
    private String getQuerySql(List<Object> orgIds){

        // The user's permission org ids are fetched through the HRMP service call into hbss; the
        // list is cast unchecked to List<Long>.
        Long userId =  Long.valueOf(RequestContext.get().getUserId());
        List<Long> list = (List)HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService", "getOrgListFromPermFiles", new Object[] { userId });
        StringBuffer idBuffer = new StringBuffer();
        if (list.size() > 0) {
            // One placeholder per id: 3 ids give "?" + ",?,?" = "?,?,?". The ids are appended to
            // orgIds in the same order.
            idBuffer.append("?").append(StringUtils.repeat(",?", list.size() - 1));
            orgIds.addAll(list);
        }

        // "#time1#" is left for the caller to replace with "?". Each CASE takes the zh_CN
        // localised name and falls back to the base table name when it is null, empty or a single
        // space. Archive rows count when fstartdate <= time < fenddate, and only in the admin orgs
        // of the user's permission files (none without any); their ids go into orgIds, which the
        // caller binds right after the time parameters. The text ends in spaces so that clauses can
        // be appended directly.
        String sql = "SELECT PERSON.FNUMBER as \"员工编码\"," +
                "PERSONL.FNAME as \"员工姓名\"," +
                "A.FPERSONID as \"FPERSONID\"," +
                "A.fstartdate as \"任职开始日期\"," +
                "CASE WHEN D.fname IS NULL THEN H.fname WHEN D.fname = '' THEN H.fname WHEN D.fname = ' ' THEN H.fname ELSE D.fname END \"部门\"," +
                " CASE WHEN A.fisprimary='1' THEN '是' ELSE '否' END \"主要任职\"," +
                " CASE WHEN F.fname IS NULL THEN J.fname WHEN F.fname = '' THEN J.fname WHEN F.fname = ' ' THEN J.fname ELSE F.fname END \"职位\"," +
                " CASE WHEN C.fname IS NULL THEN I.fname WHEN C.fname = '' THEN I.fname WHEN C.fname = ' ' THEN I.fname ELSE C.fname END \"岗位\"," +
                " CASE WHEN B.fname IS NULL THEN G.fname WHEN B.fname = '' THEN G.fname WHEN B.fname = ' ' THEN G.fname ELSE B.fname END \"岗位类型\"," +
                " CASE WHEN EB.fname IS NULL THEN EH.fname WHEN EB.fname = '' THEN EH.fname WHEN EB.fname = ' ' THEN EH.fname ELSE EB.fname END \"用人单位\"," +
                " SCHOOL.fname as \"毕业学校\"," +
                " DIPLOMA.fname as \"学历\"," +
                " DEGREE.fname as \"学位\"," +
                " EDUEXP.fadmissiondate as \"入学日期\"," +
                " EDUEXP.Fgradutiondate as \"毕业日期\"," +
                "  H.fbsed as \"组织生效日期\", " +
                " H.fbsled as \"组织失效日期\" " +
                " FROM t_hers_ermanfilehis ERMANFILEHIS " +
                " LEFT JOIN t_hrpi_empposorgrel A ON ERMANFILEHIS.fempposrelid=A.FID" +
                " AND A.fbusinessstatus='1' " +
                " LEFT JOIN t_haos_adminorghis H ON H.FId=A.fadminorgid " +
                "and H.fbsed<=#time1# and H.fbsled>#time1#  " +
                "and H.fdatastatus in ('1','2')" +
                " LEFT JOIN t_haos_adminorghis_L D ON D.FVId=H.FVId AND D.FLocaleId='zh_CN' " +
                " LEFT JOIN t_hjms_job J ON J.FId=A.fjobid " +
                " LEFT JOIN t_hjms_job_L F ON F.FId=J.FId AND F.FLocaleId='zh_CN' " +
                " LEFT JOIN t_haos_positionhis I ON I.FId=A.fpositionid " +
                "and I.fbsed<=#time1# and (I.fbsled>#time1#  or I.fbsled is null)  " +
                "and I.fdatastatus in ('1','2')" +
                " LEFT JOIN t_haos_positionhis_L C ON C.FVId=I.FVId AND C.FLocaleId='zh_CN' " +
                " LEFT JOIN t_hbss_postype G ON G.FId=A.fpostypeid " +
                " LEFT JOIN t_hbss_postype_L B ON B.FId=G.FId AND B.FLocaleId='zh_CN' " +
                " LEFT JOIN t_hrpi_empentrelhis EMPENTREL ON EMPENTREL.Femployeeid=A.Femployeeid " +
                "and EMPENTREL.fbsed<=#time1# and (EMPENTREL.fbsled>#time1#  or EMPENTREL.fbsled is null)  " +
                "and EMPENTREL.fdatastatus in ('1','2')" +
                " LEFT JOIN t_hbss_enterprise EH ON EH.FId=EMPENTREL.fenterpriseid " +
                " LEFT JOIN t_hbss_enterprise_L EB ON EB.FId=EH.FId AND EB.FLocaleId='zh_CN' " +
                " LEFT JOIN t_hers_pereduexp EDUEXP ON EDUEXP.FPERSONID=A.FPERSONID " +
                " LEFT JOIN t_hbss_college_l SCHOOL ON EDUEXP.fgraduateschool=SCHOOL.FID AND SCHOOL.FLOCALEID='zh_CN' " +
                " LEFT JOIN t_hbss_diploma_l DIPLOMA ON DIPLOMA.FID = EDUEXP.feducationid AND DIPLOMA.FLocaleId='zh_CN' " +
                " LEFT JOIN t_hbss_degree_l DEGREE ON DEGREE.FID = EDUEXP.fdegreeid AND DEGREE.FLocaleId='zh_CN' " +
                " LEFT JOIN t_hrpi_person PERSON ON PERSON.FID=A.FPERSONID " +
                " LEFT JOIN t_hrpi_person_l PERSONL ON PERSON.FID=PERSONL.FID AND PERSONL.FLocaleId='zh_CN'" +
                " where ERMANFILEHIS.fstatus='1' " +
                " and ERMANFILEHIS.fstartdate<=#time1# and ERMANFILEHIS.fenddate>#time1#  " +
                " and ERMANFILEHIS.faffiliateadminorgid in (" + (idBuffer.length() > 0 ? idBuffer : "null") + ") ";




        return sql;
    }
    @Override
    public void beforeQuery(ReportQueryParam param) {
        // With a null param nothing is stored, so getData keeps reading whatever filter was cached
        // before, or the defaults when none was.
        if (param != null ){
            Map<String, Object> paramMap = this.transQueryParam(param);
            IPageCache pageCache = this.getPageCache();
            // getData later reads "begindate" and "adminorg" from this map, so those filter
            // property names must exist for the filtered branch to work.
            pageCache.put("qFilter", SerializationUtils.toJsonString(paramMap));
        }
        super.beforeQuery(param);
    }
    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        // tell the embedded Qing analysis iframe to re-extract its data
        IFrameMessage message = new IFrameMessage();
        message.setType("reExtractData");
        // Posting after super.afterQuery means the iframe re-requests getData only after
        // beforeQuery has cached the new filter.
        IFrame frame = getView().getControl("qinganalysisap");
        frame.postMessage(message);
    }
    protected Map<String, Object> transQueryParam(ReportQueryParam param){
        // Keyed by property name; when two items share a name, the later value overwrites the
        // earlier one.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        for (FilterItemInfo filterItem : param.getFilter().getFilterItems()) {
            paramMap.put(filterItem.getPropName(), filterItem.getValue());
        }
        return paramMap;
    }
}

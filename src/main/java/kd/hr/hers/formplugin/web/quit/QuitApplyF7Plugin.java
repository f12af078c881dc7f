/*
 * Restricts and fills the person selectors on a quit-application form. beforeF7Select handles two
 * fields. For entryperson it opens a modal employee tree list whose rows are limited by a filter:
 * primary records, the fixed end date, and ids from an SQL query on labor-relation type columns.
 * For linktransactor it hides the form's own person. When the tree list closes, closedCallBack
 * matches its action id and addPersonInfo writes the first returned row's empposorgrelid into
 * entryperson.
 */
package kd.hr.hers.formplugin.web.quit;

import java.sql.ResultSet;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class QuitApplyF7Plugin extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static Log logger = LogFactory.getLog(QuitApplyF7Plugin.class);
    private static final String ISPRIMARY = "isprimary";
    private static final String ENDDATE = "enddate";
    private static final String DEPEMPTREELISTF7 = "hbss_depemptreelistf7";
    private static final String DEPEMPLIST = "hbss_depemplist";
    private static final String LABORRELTYPE = "laborreltype";
    private static final String LABORRELSTATUS = "laborrelstatus";
    private static final String PERSON_F7 = "entryperson";
    private static final String LINKTRANSACTOR = "linktransactor";
    /**
     * Both constants serve as keys in the parameter map that beforeF7Select builds;
     * setLaborTypeOrStatusFilter recognises them and turns each into a condition on a column of
     * the labor-relation type table.
     */
    private static final String LABORRELTYPECLS = "flaborreltypeclsid";
    private static final String FLABRELSTATUSPRDID = "flabrelstatusprdid";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 转交人
        BasedataEdit linkTransactor = (BasedataEdit)this.getView().getControl(LINKTRANSACTOR);
        if (linkTransactor != null) {
            linkTransactor.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String key = evt.getProperty().getName();
        // 根据字段key，获取单据上的F7字段
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        IDataModel model = this.getModel();
        // Replaces the default lookup list with the employee tree list opened modally in lookup
        // mode, so the selection comes back through closedCallBack.
        if (PERSON_F7.equals(key)) {
            Object personObj = model.getValue(PERSON_F7);
            // The flag goes on the host form's show parameter, not on the list being opened, and
            // is set only when entryperson is still empty.
            if(personObj == null) {
                this.getView().getFormShowParameter().setCustomParam("isPersonNull","true");
            }
            showParameter.setFormId(DEPEMPTREELISTF7);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setLookUp(true);
            // The action id equals the list form id, which is the value closedCallBack tests
            // before calling addPersonInfo.
            showParameter.setCloseCallBack(new CloseCallBack(this, DEPEMPTREELISTF7));
            // 设置过滤条件
            QFilter qFilter = new QFilter(ISPRIMARY, "=",1);
            // If parsing fails, maxDate stays null and the list is filtered on isprimary plus the
            // labor-type id set only, without the end-date condition.
            Date maxDate = null;
            try {
                maxDate = HRDateTimeUtils.parseDate("2199-12-31");
            } catch (ParseException e) {
                logger.error("时间转换错误");
            }
            if (maxDate != null){
                qFilter.and(new QFilter(ENDDATE, "=", maxDate));
            }
            Map<String, Object> parameter = new HashMap<>();
            parameter.put(LABORRELTYPECLS, 1010);
            parameter.put(FLABRELSTATUSPRDID, 1020);
            // With this map the query gains two conditions, flaborreltypeclsid = 1010 and
            // flabrelstatusprdid = 1020, and the matching relation ids are joined onto qFilter as
            // an id-in condition.
            setLaborTypeOrStatusFilter(qFilter, parameter);
            showParameter.getListFilterParameter().setFilter(qFilter);
        }
        if (LINKTRANSACTOR.equals(key)) {
            DynamicObject person = (DynamicObject) model.getValue("person");
            if (person != null) {
                // Excludes the record whose id equals the form's person, so the selected person
                // cannot be picked as their own transactor; with no person set, no filter is
                // applied.
                QFilter qFilter = new QFilter("id", "!=", person.getLong("id"));
                showParameter.getListFilterParameter().setFilter(qFilter);
            }
        }
    }
    /**
     * 设置人事人员使用范围过滤条件
     *
     * @param qFilter 过滤值
     * @param customerParameter 自定义过滤
     */
    private void setLaborTypeOrStatusFilter(QFilter qFilter, Map<String, Object> customerParameter) {
        // Builds a parameterised query over employee position-org relations joined to employee,
        // labor-relation status and type, limited to employees whose business status is '1'. It
        // adds one bound condition per recognised key in customerParameter and narrows qFilter to
        // the returned relation ids.
        StringBuilder sql = new StringBuilder();
        boolean isNeedQuery = false;
        List<Object> paramList = new ArrayList<>();
        sql.append("select rel.fid from T_HRPI_EMPPOSORGREL rel ")
                .append(" left join T_HRPI_DEPEMP dep on dep.fid = rel.FDEPEMPID ")
                .append(" left join T_HRPI_EMPENTREL entrel on dep.FEMPLOYEEID = entrel.FEMPLOYEEID ")
                .append(" left join T_HRPI_EMPLOYEE empl on empl.fid = entrel.FEMPLOYEEID ")
                .append(" left join T_HBSS_LABORRELSTATUS labstatus on entrel.FLABORRELSTATUSID = labstatus.fid ")
                .append(" left join T_HBSS_LABORRELTYPE labtype on entrel.FLABORRELTYPEID = labtype.fid ")
                .append(" where 1=1 and empl.fbusinessstatus=\'1\' ");
        // SQL text and paramList grow in the same iteration, so each placeholder lines up with its
        // value whatever order the HashMap yields; keys other than the four constants are ignored.
        for (Map.Entry<String, Object> entry : customerParameter.entrySet()) {
            if (LABORRELTYPE.equals(entry.getKey())) {
                sql.append(" and labtype.fid = ? ");
                paramList.add(entry.getValue());
                isNeedQuery = true;
            }
            if (LABORRELSTATUS.equals(entry.getKey())) {
                sql.append(" and labstatus.fid = ? ");
                paramList.add(entry.getValue());
                isNeedQuery = true;
            }
            if (LABORRELTYPECLS.equals(entry.getKey())) {
                sql.append(" and labtype.flaborreltypeclsid = ? ");
                paramList.add(entry.getValue());
                isNeedQuery = true;
            }
            if (FLABRELSTATUSPRDID.equals(entry.getKey())) {
                sql.append(" and labtype.flabrelstatusprdid = ? ");
                paramList.add(entry.getValue());
                isNeedQuery = true;
            }
        }
        // When no recognised key is present, no query runs and qFilter is left unchanged.
        if (isNeedQuery) {
            Object[] params = paramList.stream().toArray();
            List<Long> ids = HRDBUtil.query(new DBRoute("hr"), sql.toString(), params, new ResultSetHandler<List<Long>>() {
                @Override
                public List<Long> handle(ResultSet rs) throws Exception {
                    List<Long> list = new ArrayList<>(16);
                    while (rs.next()) {
                        list.add(rs.getLong(1));
                    }
                    return list;
                }
            });
            // The list's id is matched against rel.fid, so only relations returned by the query
            // remain selectable.
            qFilter.and(new QFilter("id", "in", ids));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String actionId = e.getActionId();
        IDataModel model = getModel();
        // Other action ids are only passed to the superclass.
        if (DEPEMPTREELISTF7.equals(actionId)) {
            Object returnData = e.getReturnData();
            addPersonInfo(returnData);
        }
    }
    /**
     * 配置人员添加已选数据
     */
    private void addPersonInfo(Object returnData){
        // A ListSelectedRowCollection or null means nothing to copy; only a list of maps is
        // processed.
        if(returnData == null || returnData instanceof ListSelectedRowCollection){
            return;
        }

        List<Map<String, Object>> personList = (List<Map<String, Object>>) returnData;
        if (personList.size() < 1 ){
            return;
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(DEPEMPLIST);
        IDataModel dataModel = this.getModel();
        // Only the first selected row is used; extra rows are ignored. entryperson receives the
        // relation id, not the person id.
        Map<String, Object> personMap = personList.get(0);
        DynamicObject personObj = new DynamicObject(dataEntityType);
        personObj.set("id", personMap.get("empposorgrelid"));
        personObj.set("name", personMap.get("personName"));
        personObj.set("person", personMap.get("person"));
        dataModel.setValue(PERSON_F7, personMap.get("empposorgrelid"));
    }
}

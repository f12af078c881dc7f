/*
 * Opens a person's employee file from the employment relation list and narrows that list with
 * extra conditions. Clicking the person_name hyperlink or double-clicking a row reads the
 * relation's person, gets the person's file integrity info, and opens hers_empfile in a new main
 * tab in view mode. Toolbar items either open hers_depempqing or rewrite every relation's name
 * from its person. setFilter always adds businessstatus = 1 and takes five properties out of the
 * incoming filters. Those five are resolved by one SQL query into an id filter, built by
 * setLaborTypeOrStatusFilter with appendEnterDateCondition and appendEnterDateCompare.
 */
package kd.hr.hers.formplugin.web.file.employee.main;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;

/**
 * <p>
 * 人员档案列表插件
 */
public class EmpList extends HRDataBaseList implements ItemClickListener {

    private static Log logger = LogFactory.getLog(EmpList.class);
    private static final String PERSONNAME = "person_name";
    /**
     * Sent as the tabkey custom parameter of the opened file form.
     */
    private static final String FLEXPANELAPCHECKPANEL = "tabpageap";



    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // 如果点击的是 “姓名”字段
        if (HRStringUtils.equals(PERSONNAME, fieldName)) {
            // Cancelling stops the list's default hyperlink handling, so only the form built below
            // is shown.
            args.setCancel(true); // 拦截事件
            // The focused row's primary key is the relation id; the cast unboxes it and throws if
            // the key is null or not a Long.
            IListView listview = (IListView) this.getView();
            //获取人员信息任职经历id
            long empPosOrgRelId = (long) listview.getFocusRowPkId();
            //查询人员信息
            DynamicObject empPosOrgRelDy = HRBaseDaoFactory.getInstance("hers_empposorgrel").queryOne("person", empPosOrgRelId);
            // Only the person field was loaded; its id is read as a string here and parsed back to
            // Long for the integrity lookup.
            DynamicObject personDy = empPosOrgRelDy.getDynamicObject("person");
            String personId = personDy.getString("id");

            // 判断人员信息档案完整状态
            ERFileIntegrityHelper erFileIntegrityHelper = ERFileIntegrityFactory.getERFileIntegrityHelper();
            // The result may be null; then neither integrityinfo nor customvariables is set on the
            // form.
            Map<String, Object> integrityInfo = erFileIntegrityHelper.getIntegrityInfo(Long.valueOf(personId), "now");

            String personName = personDy.getString("name");

            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hers_empfile");
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParam("currentObjectPKId", personId);
            showParameter.setCustomParam("empposrel", String.valueOf(empPosOrgRelId));
            if (integrityInfo != null) {
                // Copies the info into a LinkedHashMap that keeps the source map's order; the same
                // copy is passed under both keys.
                LinkedHashMap<String, Object> integrityParam = new LinkedHashMap<>(integrityInfo);
                showParameter.setCustomParam("integrityinfo", integrityParam);
                showParameter.setCustomParam("customvariables", integrityParam);
            }
            showParameter.setCustomParam("personfilename", personName);
            showParameter.setCustomParam("tabkey", FLEXPANELAPCHECKPANEL);
            showParameter.setCustomParam("caption", ResManager.loadKDString("档案信息", "EmpList_0", "hr-hers-formplugin") + " - " + personName);
            showParameter.setCustomParam("hbss_entitytype_id", "1050");
            showParameter.setCaption(ResManager.loadKDString("人员档案 - ", "EmpList_1", "hr-hers-formplugin") + personName);
            showParameter.setCustomParam("caption", ResManager.loadKDString("档案信息", "EmpList_0", "hr-hers-formplugin") + " - " + personName);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // Base double-click handling runs before the file form is opened.
        super.listRowDoubleClick(evt);
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        //人员任职经历id
        long pkId = (long) listSelectedRow.getPrimaryKeyValue();
        //查询人员信息
        DynamicObject empPosOrgRelDy = HRBaseDaoFactory.getInstance("hers_empposorgrel").queryOne("person", pkId);
        DynamicObject personDy = empPosOrgRelDy.getDynamicObject("person");
        String personId = personDy.getString("id");

        // 判断人员信息档案完整状态
        ERFileIntegrityHelper erFileIntegrityHelper = ERFileIntegrityFactory.getERFileIntegrityHelper();
        Map<String, Object> integrityInfo = erFileIntegrityHelper.getIntegrityInfo(Long.valueOf(personId), "now");

        String personName = personDy.getString("name");

        // Builds the same parameters as the hyperlink path, except that empposrel comes from the
        // double-clicked row's primary key instead of the focused row.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hers_empfile");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("currentObjectPKId", personId);
        showParameter.setCustomParam("empposrel", String.valueOf(pkId));
        if (integrityInfo != null) {
            LinkedHashMap<String, Object> integrityParam = new LinkedHashMap<>(integrityInfo);
            showParameter.setCustomParam("integrityinfo", integrityParam);
            showParameter.setCustomParam("customvariables", integrityParam);
        }
        showParameter.setCustomParam("personfilename", personName);
        showParameter.setCustomParam("tabkey", FLEXPANELAPCHECKPANEL);
        showParameter.setCustomParam("caption", ResManager.loadKDString("档案信息", "EmpList_0", "hr-hers-formplugin") + " - " + personName);
        showParameter.setCustomParam("hbss_entitytype_id", "1050");
        showParameter.setCaption(ResManager.loadKDString("人员档案 - ", "EmpList_1", "hr-hers-formplugin") + personName);
        showParameter.setCustomParam("caption", ResManager.loadKDString("档案信息", "EmpList_0", "hr-hers-formplugin") + " - " + personName);
        this.getView().showForm(showParameter);
    }

    /**
     * 列表操作栏点击系列
     *
     * @param evt
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        final String itemKey = evt.getItemKey();
        // The two item keys are checked separately, and each branch acts only on its own key.
        if ("depemp_qingview".equals(itemKey)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hers_depempqing");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(showParameter);
        }
        if ("refresh".equals(itemKey)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_empposorgrel");
            // A null filter loads every relation record, and only its id, name and person.
            DynamicObject[] relDys = serviceHelper.query("id,name,person", null);
            // An empty or null result ends the refresh without any update.
            if (relDys == null || relDys.length < 1) {
                return;
            }
            ILocaleString personName = null;
            for (DynamicObject dys : relDys) {
                DynamicObject personDys = dys.getDynamicObject("person");
                // Records with no person keep their old name but are still written back by the
                // update below.
                if (personDys != null) {
                    personName = personDys.getLocaleString("name");
                    dys.set("name", personName);
                }
            }
            serviceHelper.update(relDys);
        }
    }



    @Override
    public void setFilter(SetFilterEvent e) {
        // The business status condition goes first and is sent in both branches, so the list shows
        // only records with businessstatus 1.
        List<QFilter> newFilters = new ArrayList<>();
        //正式数据
        QFilter businessStatus = new QFilter("businessstatus", QCP.equals, "1");
        newFilters.add(businessStatus);
        List<QFilter> filters = e.getQFilters();
        // With no incoming filters, the business status condition is the only custom filter.
        if (filters != null && filters.size() >= 1) {
            Map<String, Object> typeAndStatusMap = new HashMap<>();
            for (QFilter qfilter : filters) {
                String key = qfilter.getProperty();
                Object value = qfilter.getValue();
                // These five properties cannot be applied to the list entity directly, so they are
                // diverted to the SQL lookup.
                if ("laborreltype".equals(key) || "laborrelstatus".equals(key) || "enterprise".equals(key) || "enterdate".equals(key) || "entservicelen".equals(key)) {
                    // Entry date keeps its whole QFilter because its operator and nested
                    // conditions are needed. The other four keep only the value, and the SQL
                    // always compares that value for equality.
                    if ("enterdate".equals(key)) {
                        // 入职日期
                        typeAndStatusMap.put(key, qfilter);
                    } else {
                        typeAndStatusMap.put(key, value);
                    }
                } else {
                    // Any other filter is carried over unchanged into the custom list.
                    newFilters.add(qfilter);
                }
            }

            // Removing the diverted filters keeps the base handling from applying them as well. If
            // a property appears twice, the map keeps only the last value, but every filter on
            // that property is removed.
            filters.removeIf(qfilter -> typeAndStatusMap.containsKey(qfilter.getProperty()));
            // Null when no diverted property produced a condition.
            QFilter typeAndStatus = setLaborTypeOrStatusFilter(typeAndStatusMap);
            if (typeAndStatus != null) {
                newFilters.add(typeAndStatus);
            }
            e.setCustomQFilters(newFilters);
            super.setFilter(e);
            return;
        } else {
            e.setCustomQFilters(newFilters);
            super.setFilter(e);
        }
    }

    /**
     * Turns the diverted filter values into one query for matching relation ids and returns them
     * as an id filter, or null for a null or empty map.
     */
    private QFilter setLaborTypeOrStatusFilter(Map<String, Object> typeAndStatusMap) {
        QFilter filter = null;

        if (typeAndStatusMap != null && typeAndStatusMap.size() >= 1) {
            StringBuilder sql = new StringBuilder();
            boolean isNeedQuery = false;
            List<Object> paramList = new ArrayList<>();
            // Left joins keep relations without a matching entry relation. Their joined columns
            // are null, so any condition on them excludes the row. Only entry relations with
            // business status 1 and enterprise names in zh_CN are joined.
            sql.append("select rel.fid from T_HRPI_EMPPOSORGREL rel ")
                    .append(" left join T_HRPI_DEPEMP dep on dep.fid = rel.FDEPEMPID ")
                    .append(" left join T_HRPI_EMPENTREL entrel on dep.FEMPLOYEEID = entrel.FEMPLOYEEID and entrel.fbusinessstatus = 1")
                    .append(" left join T_HBSS_LABORRELSTATUS labstatus on entrel.FLABORRELSTATUSID = labstatus.fid ")
                    .append(" left join T_HBSS_LABORRELSTATUS_L labstatusl on labstatusl.fid = labstatus.fid ")
                    .append(" left join T_HBSS_LABORRELTYPE labtype on entrel.FLABORRELTYPEID = labtype.fid ")
                    .append(" left join T_HBSS_LABORRELTYPE_L labtypel on labtypel.fid = labtype.fid ")
                    .append(" left join T_HBSS_ENTERPRISE_L enterprise on enterprise.fid = entrel.FENTERPRISEID and enterprise.FLOCALEID = 'zh_CN' ")
                    .append(" where 1=1 ");
            for (Map.Entry<String, Object> m : typeAndStatusMap.entrySet()) {

                if ("laborreltype".equals(m.getKey())) {
                    // One value is matched against the id, number or name, so it is bound three
                    // times. For example, value "A" adds A, A, A to the parameters.
                    sql.append(" and (labtype.fid = ? or labtype.FNUMBER = ? or labtypel.fname = ?) ");
                    paramList.add(m.getValue());
                    paramList.add(m.getValue());
                    paramList.add(m.getValue());
                    isNeedQuery = true;
                }
                if ("laborrelstatus".equals(m.getKey())) {
                    sql.append(" and (labstatus.fid = ? or labstatus.FNUMBER = ? or labstatusl.fname = ?) ");
                    paramList.add(m.getValue());
                    paramList.add(m.getValue());
                    paramList.add(m.getValue());
                    isNeedQuery = true;
                }
                if ("enterprise".equals(m.getKey())) {
                    sql.append(" and enterprise.fname = ? ");
                    paramList.add(m.getValue());
                    isNeedQuery = true;
                }
                if ("entservicelen".equals(m.getKey())) {
                    // Service length is kept on the person's non-time-sensitive properties.
                    sql.append(" and rel.FPERSONID in (select prop.fid from t_hrpi_pernontsprop prop where prop.FENTSERVICELEN = ?) ");
                    paramList.add(m.getValue());
                    isNeedQuery = true;
                }
                // The parentheses keep nested or branches inside this AND chain.
                if ("enterdate".equals(m.getKey()) && m.getValue() instanceof QFilter) {
                    sql.append(" and (");
                    appendEnterDateCondition(sql, (QFilter) m.getValue(), paramList);
                    sql.append(") ");
                    isNeedQuery = true;
                }
            }
            if (isNeedQuery) {
                // The parameters follow placeholder order because each condition appends its SQL
                // and its values in the same pass.
                Object[] params = paramList.stream().toArray(Object[]::new);
                List<Long> ids = HRDBUtil.<List<Long>>query(new DBRoute("hers"), sql.toString(), params, new ResultSetHandler<List<Long>>() {
                    @Override
                    public List<Long> handle(ResultSet rs) throws Exception {
                        List<Long> list = new ArrayList<>(16);
                        while (rs.next()) {
                            list.add(rs.getLong(1));
                        }
                        return list;
                    }
                });
                // If nothing matches, the id = 0 filter still narrows the list (to a record with
                // id 0, if any) instead of dropping the condition.
                if (ids != null && ids.size() > 0) {
                    filter = new QFilter("id", QCP.in, ids);
                } else {
                    filter = new QFilter("id", QCP.equals, 0);
                }
            }
            return filter;
        } else {
            return filter;
        }
    }

    /**
     * Writes this filter's comparison, then each nested filter in parentheses, joined by " or "
     * when its op is or and by " and " otherwise, recursing through deeper nests. For example,
     * enterdate >= A with a nested and enterdate < B gives "entrel.FSTARTDATE >= ? and
     * (entrel.FSTARTDATE < ?)" with parameters A, B.
     */
    private void appendEnterDateCondition(StringBuilder sql, QFilter qfilter, List<Object> paramList) {
        appendEnterDateCompare(sql, qfilter, paramList);
        List<QFilter.QFilterNest> nests = qfilter.getNests(false);
        if (nests == null) {
            return;
        }
        for (QFilter.QFilterNest nest : nests) {
            sql.append("or".equalsIgnoreCase(String.valueOf(nest.getOp()).trim()) ? " or (" : " and (");
            appendEnterDateCondition(sql, nest.getFilter(), paramList);
            sql.append(')');
        }
    }

    private void appendEnterDateCompare(StringBuilder sql, QFilter qfilter, List<Object> paramList) {
        // The operator is trimmed and lowercased so "IS NULL" matches the cases below; a null
        // operator becomes empty and falls to the default.
        String cp = qfilter.getCP() == null ? "" : qfilter.getCP().trim().toLowerCase(Locale.ROOT);
        // A condition on any other property becomes the always-false "1 = 0", so that branch
        // matches nothing.
        if (!"enterdate".equals(qfilter.getProperty())) {
            sql.append("1 = 0");
            return;
        }
        switch (cp) {
            case "=":
            case ">":
            case ">=":
            case "<":
            case "<=":
            case "<>":
            case "!=":
                // Only the listed operators are copied into the SQL text; the date value itself is
                // bound as a parameter.
                sql.append("entrel.FSTARTDATE ").append(cp).append(" ?");
                paramList.add(qfilter.getValue());
                break;
            case "is null":
            case "is not null":
                sql.append("entrel.FSTARTDATE ").append(cp);
                break;
            default:
                // Unsupported operators such as like also become "1 = 0".
                sql.append("1 = 0");
        }
    }


}

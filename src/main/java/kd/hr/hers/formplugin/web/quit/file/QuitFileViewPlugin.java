/*
 * Builds the read-only view of one resignation record, identified by the "id" custom parameter,
 * and lets the user change its affiliated department or contact details. Before binding, one SQL
 * join fills the header fields, visibility flags and portrait, calls setERManFileMsg for the
 * employee relation file and returns the pre-employee id. Only a nonzero id leads loadChildPage to
 * embed the key-event list, the record form and the pre-resignation position list. Toolbar
 * operations open modal forms after a permission check, and closedCallBack writes what those forms
 * return back into the model, matching them by the callback keys held in the two constants.
 */
package kd.hr.hers.formplugin.web.quit.file;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.service.HersPermissionServiceHelper;
import kd.hr.hers.common.constans.HERSChartDataConstans;

/**
 * 离职档案插件
 */
public class QuitFileViewPlugin extends HRDynamicFormBasePlugin {


    //验证回调标识
    private static final String closeCallBackKeyOrg = "org";
    /**
     * closedCallBack checks the org key by its literal and treats every other action id, this
     * contact key included, as a contact change.
     */
    private static final String closeCallBackKeyCon = "con";

    /**
     * 设置姓名
     *
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {

        super.beforeBindData(e);

        // The name label shows personname exactly as the opener passed it, with no lookup.
        FormShowParameter fs = this.getView().getFormShowParameter();
        Label name = this.getView().getControl("labelap2");
        name.setText((String) fs.getCustomParam("personname"));
        // A record id with no matching row yields 0, and so does a row whose pre-employee column
        // is null, since JDBC getLong reads null as 0; in both cases the embedded child pages are
        // not opened.
        long preEmpId = getEmpIdAndsetPageMsg(fs);
        if (preEmpId != 0L) {
            loadChildPage(fs, preEmpId);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Toolbar item clicks are registered here; the operations they trigger then arrive in
        // afterDoOperation.
        this.addItemClickListeners("toolbarap");
    }

    /**
     * 校验权限后打开变更挂靠部门或变更联系方式页面
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // This bill parameter is prepared for every successful operation but shown only in the
        // contact branch; the department branch builds its own form parameter.
        BillShowParameter page = new BillShowParameter();
        FormShowParameter fs = this.getView().getFormShowParameter();
        page.setCustomParam("id", fs.getCustomParam("id"));
        page.getOpenStyle().setShowType(ShowType.Modal);

        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Failed operations, or those with no result, open nothing.
        if (operationResult != null && operationResult.isSuccess()) {
            switch (afterDoOperationEventArgs.getOperateKey()) {
                case "donothing_changeorg":
                    //变更挂靠部门
                    boolean hasPer = HersPermissionServiceHelper.hasPermission("hers_quitfilequerylist", "0=KX5+QZ1K69");
                    if (hasPer) {
                        FormShowParameter formShowParameter = new FormShowParameter();
                        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                        formShowParameter.setFormId("hers_aftadminorg_view");
                        formShowParameter.setCustomParam("id", fs.getCustomParam("id"));
                        // The org callback key makes closedCallBack treat the returned value as
                        // the new affiliated department.
                        formShowParameter.setCloseCallBack(new CloseCallBack(this, closeCallBackKeyOrg));
                        this.getView().showForm(formShowParameter);
                    } else {
                        this.getView().showErrorNotification(ResManager.loadKDString("没有操作权限！", "QuitFileViewPlugin_0", "hr-hers-formplugin", new Object[0]));
                    }
                    break;
                case "donothing_changecontact":
                    //变更联系方式
                    boolean hasPer02 = HersPermissionServiceHelper.hasPermission("hers_quitfilequerylist", "0=KX5+QZ1K6=");
                    if (hasPer02) {
                        page.setFormId("hers_quitfilecontact");
                        // The current phone and email are passed so the contact form starts from
                        // them; either can be the localized not-filled text set in
                        // getEmpIdAndsetPageMsg.
                        page.setCustomParam("phone", getModel().getValue("phone"));
                        page.setCustomParam("email", getModel().getValue("email"));
                        page.setCloseCallBack(new CloseCallBack(this, closeCallBackKeyCon));
                        this.getView().showForm(page);
                    } else {
                        this.getView().showErrorNotification(ResManager.loadKDString("没有操作权限！", "QuitFileViewPlugin_0", "hr-hers-formplugin", new Object[0]));
                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * 操作回调
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String key = closedCallBackEvent.getActionId();
        // A null return means the department form closed without a choice, so the field and
        // notification are left untouched.
        if ("org".equals(key)) {
            Object data = closedCallBackEvent.getReturnData();
            if (data == null) {
                return;
            }
            getView().showSuccessNotification(ResManager.loadKDString("变更挂靠部门成功！", "QuitFileViewPlugin_1", "hr-hers-formplugin", new Object[0]), Integer.valueOf(3000));
            // The success notice stays 3000 milliseconds, and the returned value is written as is
            // into affiliatedep.
            getModel().setValue("affiliatedep", data);
        } else {
            // The contact form is expected to return phone, email and a notification text at
            // indexes 0, 1 and 2; a null or empty list changes nothing.
            List<String> message = (List<String>) closedCallBackEvent.getReturnData();
            if (message != null && message.size() > 0) {
                getModel().setValue("phone", message.get(0));
                getModel().setValue("email", message.get(1));
                getView().showSuccessNotification(message.get(2));
            }
        }

    }

    private void loadChildPage(FormShowParameter fs, long preEmployeeId) {
        // The id parameter must be a Long here because of the cast, while the other methods pass
        // it on as an Object.
        Long id = (Long) fs.getCustomParam("id");
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        // Restricts the key-event card list to events whose quitfile points at this record.
        QFilter filter = new QFilter("quitfile", "=", id);
        List<QFilter> qFilters = new ArrayList<>();
        qFilters.add(filter);
        listFilterParameter.setQFilters(qFilters);

        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setMultiSelect(false);
        showParameter.setBillTypeId(id);
        // Each of the three child pages is rendered inside its own panel of this form, chosen by
        // the target key together with the InContainer show type.
        showParameter.getOpenStyle().setTargetKey("keyinfopanel");
        showParameter.setListFilterParameter(listFilterParameter);

        showParameter.setFormId("hbp_cardviewtpl");
        showParameter.setBillFormId("hers_quitkeyevent");
        showParameter.setCustomParam("id", fs.getCustomParam("id"));
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setSendToClient(true);
        this.getView().showForm(showParameter);


        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setTargetKey("filemsgpanel");
        formShowParameter.setFormId("hers_quitfile");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The quit file record itself opens in view status, keyed by the same id.
        formShowParameter.setPkId(fs.getCustomParam("id"));
        formShowParameter.setStatus(OperationStatus.VIEW);
        formShowParameter.setSendToClient(true);
        this.getView().showForm(formShowParameter);


        ListShowParameter beforeQuitPage = new ListShowParameter();
        beforeQuitPage.setBillTypeId(id);
        beforeQuitPage.setCustomParam("employeeid", preEmployeeId);
        beforeQuitPage.getOpenStyle().setTargetKey("beforequitpanel");
        beforeQuitPage.setBillFormId("hers_beforequitposorgrel");
        beforeQuitPage.setSendToClient(true);
        ListFilterParameter listFilterParameter2 = new ListFilterParameter();
        // Positions before resignation are filtered by the pre-employee id from the SQL row, not
        // by the record id, and that id is also passed as a custom parameter.
        QFilter posOrgfilter = new QFilter("employee", "=", preEmployeeId);
        List<QFilter> posOrgQFilters = new ArrayList<>();
        posOrgQFilters.add(posOrgfilter);
        listFilterParameter2.setQFilters(posOrgQFilters);
        beforeQuitPage.setListFilterParameter(listFilterParameter2);
        beforeQuitPage.getOpenStyle().setShowType(ShowType.InContainer);
        beforeQuitPage.setStatus(OperationStatus.VIEW);
        getView().showForm(beforeQuitPage);
    }

    /**
     * Runs one parameterized query keyed by the record id and, inside the result handler, writes
     * the first row into the model and view; returns the preemployee column, or 0 when no row
     * matches.
     */
    private Long getEmpIdAndsetPageMsg(final FormShowParameter fs) {
        Object id = fs.getCustomParam("id");
        Object[] params = {id};

        // Final locals let the anonymous handler reach the model and view.
        final IDataModel model = this.getModel();
        final IFormView view = this.getView();
        // Left joins keep the row even when credentials, contact, relation, organization names or
        // portrait are absent; those columns then read as null, and getLong on them gives 0.
        String sql = " SELECT F.FNAME adminorgname,E.FNAME companyname,A.FEFFECTDATE effectdate,B.FCREDENTIALSTYPEID cretypeid,B.FNUMBER crenumber,D.FPEREMAIL email," +
                "D.FPHONE phone, C.FAFFILIATEADMINORGID affadm,C.FEMPNUMBER personnumber,A.fgender gender,A.fenable isenable,C.FPREEMPLOYEEID preemployee," +
                "A.FISPERIODQUIT perioquit,G.FHEADSCULPTURE head, A.FEMPLOYEEID employeeid FROM T_HERS_PERQUITMAN A" +
                " LEFT JOIN T_HERS_QUITFILEPERCRE B ON A.FID = B.FQUITFILEID" +
                " LEFT JOIN T_HRPI_EMPNONENTREL C ON A.FEMPLOYEEID = C.FEMPLOYEEID" +
                " LEFT JOIN T_HERS_QUITFILECONTACT D ON A.FID = D.FQUITFILEID" +
                " LEFT JOIN T_HAOS_ADMINORG_L E ON E.FID = A.FCOMPANYID" +
                " LEFT JOIN T_HAOS_ADMINORG_L F ON F.FID = A.FADMINORGID LEFT JOIN T_HRPI_PERNONTSPROP G ON G.FID = A.FPERSONID where A.FID = ?";
        Long empId = HRDBUtil.query(HERSChartDataConstans.DB_ROUTE_HERS, sql, params, new ResultSetHandler<Long>() {
            @Override
            public Long handle(ResultSet rs) throws Exception {
                // Only the first row is read; with no ORDER BY, several credential or contact rows
                // for one record leave the choice of row to the database.
                if (rs.next()) {
                    //证件类型
                    model.setValue("cretype", rs.getLong("cretypeid"));

                    //证件号码
                    model.setValue("crenumber", rs.getString("crenumber"));

                    //有邮箱显示邮箱
                    String email = rs.getString("email");
                    // An empty or null email shows the localized not-filled text instead, so the
                    // field is never blank; phone below follows the same rule.
                    if (!HRStringUtils.isEmpty(email)) {
                        model.setValue("email", email);
                    } else {
                        model.setValue("email", ResManager.loadKDString("未填写", "QuitFileViewPlugin_6", "hr-hers-formplugin", new Object[0]));
                    }

                    //有手机号显示手机号
                    String phone = rs.getString("phone");
                    if (!HRStringUtils.isEmpty(phone)) {
                        model.setValue("phone", phone);
                    } else {
                        model.setValue("phone", ResManager.loadKDString("未填写", "QuitFileViewPlugin_6", "hr-hers-formplugin", new Object[0]));
                    }

                    //生效日期
                    model.setValue("effectdate", rs.getString("effectdate"));

                    //员工工号
                    model.setValue("personnumber", rs.getString("personnumber"));

                    //性别
                    String gender = rs.getString("gender");
                    // Gender 1 keeps only the male image, 2 only the female one, and any other
                    // value, null included, hides both.
                    if ("1".equals(gender)) {
                        view.setVisible(false, "imgfemale");

                    } else if ("2".equals(gender)) {
                        view.setVisible(false, "imgmale");
                    } else {
                        view.setVisible(false, "imgmale");
                        view.setVisible(false, "imgfemale");
                    }
                    //是否启用
                    String enable = rs.getString("isenable");
                    // Status 0 hides the enable control and shows the state icon; any other value
                    // hides the retrain and disable controls instead.
                    if ("0".equals(enable)) {
                        view.setVisible(false, "enable");
                        Image img = getControl("statusimg");
                        img.setUrl("/icons/pc/state/pc_icon_zz.png");
                    } else {
                        view.setVisible(false, "retrain", "disable");
                    }

                    //周期离职
                    boolean perioquit = rs.getBoolean("perioquit");
                    // A null column reads as false through getBoolean, so it also hides the
                    // periodic-quit marker.
                    if (!perioquit) {
                        view.setVisible(false, "periodquit");
                    }

                    //显示离职信息
                    String localeId = String.valueOf(RequestContext.get().getLang().getLocale());
                    String msg = null;
                    // For en_US the parts are joined with spaces in the order name, from-text,
                    // company, department, quit-text; other locales join the same parts with no
                    // separator.
                    if ("en_US".equals(localeId)) {
                        msg = fs.getCustomParam("personname") + " " + ResManager.loadKDString("从", "QuitFileViewPlugin_7", "hr-hers-formplugin", new Object[0]) + " " + rs.getString("companyname") + " " + rs.getString("adminorgname") + " " + ResManager.loadKDString("离职", "QuitFileViewPlugin_8", "hr-hers-formplugin", new Object[0]);
                    } else {
                        msg = fs.getCustomParam("personname") + ResManager.loadKDString("从", "QuitFileViewPlugin_7", "hr-hers-formplugin", new Object[0]) + rs.getString("companyname") + rs.getString("adminorgname") + ResManager.loadKDString("离职", "QuitFileViewPlugin_8", "hr-hers-formplugin", new Object[0]);
                    }
                    model.setValue("newwork", msg);
                    // Employee relation fields are loaded inside the handler, so they are set
                    // during the same beforeBindData call.
                    setERManFileMsg(rs.getLong("employeeid"));
                    Image img = getControl("personheadsculpture");
                    String pict = rs.getString("head");
                    // The stored portrait path is turned into a full URL before it is shown.
                    img.setUrl(HRImageUrlUtil.getImageFullUrl(pict));

                    return rs.getLong("preemployee");
                }

                return 0L;
            }
        });
        return empId;
    }

    /**
     * 设置员工关系档案及生效挂靠部门信息
     *
     */
    private void setERManFileMsg(long employeeid) {
        // Copies the employee relation file fields for this employee into the model when one
        // exists, then the affiliated department from the history row whose datastatus is 1; when
        // either query finds no row, its fields stay unchanged.
        IDataModel model = this.getModel();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_ermanfile");
        QFilter filter = new QFilter("employee", "=", employeeid);
        DynamicObject dy = helper.queryOriginalOne("org.name,org,empgroup,dependencytype,affiliateadminorg,affiliateadminorg.name,dependency,startdate,enddate", new QFilter[]{filter});

        if (dy != null) {
            model.setValue("org", dy.get("org"));

            model.setValue("empgroup", dy.get("empgroup"));
            model.setValue("dependencytype", dy.get("dependencytype"));
            model.setValue("affiliateadminorg", dy.get("affiliateadminorg"));
            model.setValue("dependency", dy.get("dependency"));
            model.setValue("startdate", dy.get("startdate"));
        }
        HRBaseServiceHelper aftAdminHelper = new HRBaseServiceHelper("hers_aftadminorghis");
        QFilter empFilter = new QFilter("employee", "=", employeeid);
        QFilter effectFilter = new QFilter("datastatus", "=", "1");
        DynamicObject effectHisDy = aftAdminHelper.queryOriginalOne("bsed,affiliateadminorg.id", new QFilter[]{empFilter, effectFilter});
        if (effectHisDy != null) {
            // Written to aaffiliateadminorg, a field separate from the affiliateadminorg value set
            // above.
            model.setValue("aaffiliateadminorg", effectHisDy.getLong("affiliateadminorg.id"));
        }
    }

}

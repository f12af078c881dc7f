/*
 * List plugin for completeness results that narrows the rows, presets filter values from the
 * opening parameters and opens a person's file from the name link. setFilter always keeps only
 * total rows and, when the list is opened with isfromImprove true, only rows scoring under 30.
 * filterContainerInit prefills the organization and business unit common filters from the "admorg"
 * and "hrbuidlist" parameters. Clicking a person's name resolves the person, the primary position
 * relation and the latest integrity snapshot, then shows the file form in view mode.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.helper.ERFileIntegrityHelper;

/**
 * @desc Improve the、Distribution of personnel integrity
 */
public class EmpCompleteList extends HRDataBaseList {

    private static final String FLEXPANELAPCHECKPANEL = "flexpanelapcheckpanel";

    @Override
    public void setFilter(SetFilterEvent e) {
        // Applied on every load: only result rows whose istotal flag is '1' are listed.
        QFilter qfilter = new QFilter("hers_comresult.istotal", "=", '1');
        e.getQFilters().add(qfilter);

        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Boolean isFromImprove = (Boolean) formShowParameter.getCustomParam("isfromImprove");
        // Null or false leaves the score filter off. With it on, a score of 29 passes and 30 does
        // not.
        if ((isFromImprove != null) && (isFromImprove)) {
            // 决策入口过来的改进tag,过滤出完整度 <30 的数据
            e.getQFilters().add(new QFilter("hers_comresult.comresult", "<", 30));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs filterContainerInitArgs) {
        super.filterContainerInit(filterContainerInitArgs);
        List<FilterColumn> listFilterColumns =
            filterContainerInitArgs.getFilterContainerInitEvent().getCommonFilterColumns();

        IFormView view = getView();
        Object adminorg = view.getFormShowParameter().getCustomParam("admorg");
        List<Object> adminOrgList = new ArrayList<>();
        // Organization ids arrive as a JSON array and are converted to strings. Without the
        // parameter, the default is an empty list.
        if (adminorg != null) {
            JSONArray adminOrgArr = (JSONArray)adminorg;
            for (Object adminOrg : adminOrgArr) {
                adminOrgList.add(String.valueOf(adminOrg));
            }
        }

        // Business unit ids keep their JSON element types, unlike the organization ids, and a
        // missing parameter leaves the default null.
        List<Object> hrbuList = null;
        Object hrbu = view.getFormShowParameter().getCustomParam("hrbuidlist");
        if (hrbu != null) {
            hrbuList = new ArrayList<>();
            JSONArray hrbuArr = (JSONArray)hrbu;

            for (Object hrbuStr : hrbuArr) {
                hrbuList.add(hrbuStr);
            }
        }

        for (FilterColumn listFilter : listFilterColumns) {
            // Every common filter column is cast to CommonFilterColumn; only the two name fields
            // get defaults.
            CommonFilterColumn commFilter = (CommonFilterColumn) listFilter;
            String fieldName = commFilter.getFieldName();
            if (HRStringUtils.equals("affiliateadminorg.name", fieldName)) {
                commFilter.setDefaultValues(adminOrgList);
            } else if (HRStringUtils.equals("org.name", fieldName)) {
                commFilter.setDefaultValues(hrbuList);
            }
        }

    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if (HRStringUtils.equals("person_name", fieldName)) {
            // Cancelling stops the default link handling so that the file form opens instead.
            args.setCancel(true);
            // 获取点击的哪一行的主键
            IListView listview = (IListView)this.getView();
            // The row key is the id of the hers_ermanfile record, from which the person is read.
            Long erManFileId = (Long)listview.getFocusRowPkId();
            // 完整度id获取人员id
            HRBaseServiceHelper erManFileHelper = new HRBaseServiceHelper("hers_ermanfile");
            DynamicObject erManFileDy = erManFileHelper.queryOne("person", erManFileId);
            String personName = erManFileDy.getDynamicObject("person").getString("name");
            long personId = erManFileDy.getDynamicObject("person").getLong("id");

            // 获取任职关系id和人员id，跳转档案需要
            HRBaseServiceHelper empposHelper = new HRBaseServiceHelper("hers_empposorgrel");
            // This looks up the person's primary position relation with business status "1". Its
            // id and employee, when found, are passed to the file.
            QFilter primaryFilter = new QFilter("isprimary", "=", "1");
            QFilter busFilter = new QFilter("businessstatus", "=", "1");
            QFilter personFilter = new QFilter("person", "=", personId);
            DynamicObject empposDy = empposHelper.queryOne("id,employee",
                new QFilter[] {primaryFilter, personFilter, busFilter});
            // Without a matching relation both values stay null, and the relation parameters are
            // left out below.
            String empposId = empposDy == null ? null : empposDy.getString("id");
            DynamicObject employeeDy = empposDy == null ? null : empposDy.getDynamicObject("employee");

            // 获取当前人员最后一次完整度切片数据为了跳转档案卡片
            ERFileIntegrityHelper erFileIntegrityHelper = ERFileIntegrityFactory.getERFileIntegrityHelper();
            // A null snapshot leaves both integrity parameters unset.
            Map<String, Object> integrityInfo = erFileIntegrityHelper.getIntegrityInfo(personId, "now");

            // 跳转到档案中心
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("hers_empfile");
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCustomParam("currentObjectPKId", String.valueOf(personId));
            if (empposDy != null) {
                showParameter.setCustomParam("empposrel", String.valueOf(empposId));
                showParameter.setCustomParam("employee", employeeDy.getString("id"));
            }

            // 跳转到档案卡片所必须的
            if (integrityInfo != null) {
                // The same copied map is passed under two keys.
                LinkedHashMap<String, Object> integrityParam = new LinkedHashMap<>(integrityInfo);
                showParameter.setCustomParam("integrityinfo", integrityParam);
                showParameter.setCustomParam("customvariables", integrityParam);
            }

            showParameter.setCustomParam("personfilename", personName);
            // Sent as the tabkey parameter of the opened file form.
            showParameter.setCustomParam("tabkey", FLEXPANELAPCHECKPANEL);
            showParameter.setCustomParam("caption",
                ResManager.loadKDString("档案信息", "EmpCompleteList_0", "hr-hers-formplugin", new Object[0]) + " - " + personName);
            showParameter.setCustomParam("hbss_entitytype_id", "1050");
            showParameter.setCaption(
                ResManager.loadKDString("人员档案 - ", "EmpCompleteList_1", "hr-hers-formplugin", new Object[0])
                    + personName);

            showParameter.setCustomParam("caption",
                ResManager.loadKDString("档案信息", "EmpCompleteList_0", "hr-hers-formplugin", new Object[0]) + " - " + personName);

            this.getView().showForm(showParameter);
        }
    }

}

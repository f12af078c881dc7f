/*
 * Shows four embedded sub-forms and a latest-update date, all scoped by the HR business units and
 * administrative organizations chosen on this page. Before binding, the two multi-select fields
 * are filled with the user's permitted admin orgs and the main org list. The four containers are
 * then opened with those ids. The confirm button reopens the containers with the current selection
 * and refreshes the date label. Each of these steps reads the ids back from the model through
 * setHrbuAndAdmorg, which falls back to the service lists when a field is empty. Both F7 pickers
 * are limited to the same two sources.
 */
package kd.hr.hers.formplugin.web.file.employee.complete;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.employee.QueryComResultData;
import kd.hr.hers.business.file.service.integrity.IntegrityWorkTableService;

/**
 * 人员信息完整性——概览主页面
 */
public class EmpCompleteAddSonPage extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    private static Log logger = LogFactory.getLog(EmpCompleteAddSonPage.class);

    /**
     * Used as the model field key, the control key and the custom parameter key passed to the
     * sub-forms.
     */
    private static final String HRBU = "hrbu";

    private static final String ADMORG = "adminorg";

    private static final String UPDATETIMELABEL = "updatetimelabel";

    private static final String BTNSURE = "btnsure";

    private static final String DATAUPDATEPANEL = "dataupdatepanel";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Defaults must be written first, because setFormShowPamater reads the field values to
        // build the sub-form parameters.
        initSearchConditon();
        setFormShowPamater();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // This plugin is registered as the F7 listener on both fields, so beforeF7Select below
        // tells them apart by property name.
        this.addClickListeners(BTNSURE);
        BasedataEdit hrbus = this.getView().getControl(HRBU);
        hrbus.addBeforeF7SelectListener(this);
        BasedataEdit adminOrg = this.getView().getControl(ADMORG);
        adminOrg.addBeforeF7SelectListener(this);
    }

    private void initSearchConditon() {
        //默认设置一下用户的行政组织
        setDefaultCondition(this.getView());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = ((Control) evt.getSource());
        IFormView view = this.getView();
        String key = control.getKey();
        if (HRStringUtils.equals(BTNSURE, key)) {
            // The containers are reopened so that they pick up the edited selection, and the date
            // is recomputed for the same selection.
            setFormShowPamater();
            String updateTime = getUpdateTime();
            //为 null时，不显示
            if (updateTime == null) {
                // No matching result records means there is no date to show, so the whole panel is
                // hidden rather than showing an empty label.
                view.setVisible(Boolean.FALSE, DATAUPDATEPANEL);
            } else {
                view.setVisible(Boolean.TRUE, DATAUPDATEPANEL);
                Label updatetimeLabel = view.getControl(UPDATETIMELABEL);
                updatetimeLabel.setText(updateTime);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        // 寻找组织下 已经有创建 积分结果，取最大的ETL更新时间显示在界面上
        String updateTime = getUpdateTime();
        //为 null时，不显示
        if (updateTime == null) {
            view.setVisible(Boolean.FALSE, DATAUPDATEPANEL);
        } else {
            view.setVisible(Boolean.TRUE, DATAUPDATEPANEL);
            Label updatetimeLabel = view.getControl(UPDATETIMELABEL);
            updatetimeLabel.setText(updateTime);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        if (HRStringUtils.equals(fieldKey, HRBU)) {
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            List<QFilter> qFilters = new ArrayList<>();
            // The business-unit picker gets its filter from the integrity service, the same source
            // that supplies the default units.
            QFilter mainOrgFilter = IntegrityWorkTableService.getMainOrgFilterForF7();
            qFilters.add(mainOrgFilter);
            showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
        } else if (HRStringUtils.equals(fieldKey, ADMORG)) {
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            List<Long> orgIds = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss",
                    "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});
            ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
            List<QFilter> qFilters = new ArrayList<>();
            // The admin-org picker only lists organizations whose id is in the user's permitted
            // org list.
            qFilters.add(new QFilter("id", "in", orgIds));
            showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
        }
    }

    // 设置容器参数信息
    private void setFormShowPamater() {
        setPamaterShow("flexcompletegeneralview", "hers_completegeneralview");
        setPamaterShow("flexinsight", "hers_complete_insight");
        setPamaterShow("flexcontrast", "hers_complete_sideinfo");
        setPamaterShow("flexcardinsight", "hers_card_pierce");

    }

    /**
     * Opens formId inside the container named targetKey on this page, with the selected ids as
     * custom parameters. The ids are recomputed from the model on each call.
     */
    private void setPamaterShow(String targetKey, String formId) {
        Map<String, Object> map = setHrbuAndAdmorg();
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(targetKey);
        formShowParameter.setFormId(formId);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        if (null != map) {
            formShowParameter.setCustomParam(HRBU, map.get(HRBU));
            // The admin org ids go under the key "admorg", not under the field key ADMORG.
            formShowParameter.setCustomParam("admorg", map.get(ADMORG));
        }
        this.getView().showForm(formShowParameter);
    }

    // 设置排查条件信息
    private Map<String, Object> setHrbuAndAdmorg() {
        // Always returns a map holding both keys. Each row of a multi-select basedata value holds
        // the referenced record under "fbasedataid", and its id is collected. For example,
        // selected units 10 and 20 give hrbu [10, 20]. An empty field falls back to the main org
        // list or to the user's permitted orgs.
        Map<String, Object> map = new HashMap<>();
        IDataModel model = this.getModel();
        DynamicObjectCollection hrbus = (DynamicObjectCollection) model.getValue(HRBU);
        List<Long> hrbuIds = new ArrayList<>();
        if (null != hrbus && hrbus.size() > 0) {
            for (DynamicObject hrbuObject : hrbus) {
                hrbuIds.add((hrbuObject.getDynamicObject("fbasedataid").getLong("id")));
            }
        } else {
            hrbuIds = IntegrityWorkTableService.getMainOrgList();
        }
        DynamicObjectCollection adminorgs = (DynamicObjectCollection) model.getValue(ADMORG);
        List<Long> adminorgList = new ArrayList<>();
        if (adminorgs != null && adminorgs.size() > 0) {
            for (DynamicObject adminObject : adminorgs) {
                adminorgList.add((adminObject.getDynamicObject("fbasedataid").getLong("id")));
            }
        } else {
            //用户自己的行政组织
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            adminorgList = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss",
                    "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});
        }
        map.put(HRBU, hrbuIds);
        map.put(ADMORG, adminorgList);
        return map;
    }

    /**
     * 获取最新ETL的同步时间
     */
    private String getUpdateTime() {
        Map<String, Object> map = setHrbuAndAdmorg();
        List<Long> adminorgs = (List<Long>) map.get(ADMORG);
        List<Long> hrbuIds = (List<Long>) map.get(HRBU);
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        // Starts from every admin org the user is permitted to see.
        List<Long> list = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss",
                "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});
        // With a selection, the permitted list is narrowed to the orgs returned for the selected
        // ones. For example, permitted [1, 2, 3] and returned [2, 3, 4] give [2, 3]. Without a
        // selection, the full permitted list is used.
        if (adminorgs != null && adminorgs.size() > 0) {
            List<Long> adminNodes = (List<Long>) HRMServiceHelper.invokeHRMPService("haos",
                    "IHAOSService", "getSubAdminOrgList", new Object[]{adminorgs, "1"});
            list = list.stream().filter(adminNodes::contains).collect(Collectors.toList());
        }
        // The third argument is passed as null.
        DynamicObject[] dys = QueryComResultData.queryComResultByHrbuAndAdmorg(hrbuIds, list, null);
        if (null != dys && dys.length > 0) {
            // The records are sorted ascending by endtime, so the last element is the latest end
            // time.
            List<Date> endTimeList = Arrays.stream(dys).sorted(Comparator.comparing(dy -> dy.getDate("endtime"))).map(dy -> dy.getDate("endtime")).collect(Collectors.toList());
            // Only the day is shown, in the format yyyy/MM/dd.
            return HRDateTimeUtils.format(endTimeList.get(endTimeList.size() - 1), "yyyy/MM/dd");
        }
        // Callers treat null as no result records and hide the update panel.
        return null;
    }

    /**
     * 设置默认的行政组织以及集团
     */
    private void setDefaultCondition(IFormView formView) {
        //获取用户的行政组织id
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        List<Long> adminOrgList = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss",
                "IHBSSService", "getOrgListFromPermFiles", new Object[]{userId});
        // Multi-select fields are set from an array of ids, so the user's whole permitted org list
        // becomes the initial selection.
        formView.getModel().setValue(ADMORG, adminOrgList.toArray());
        //默认的集团
        formView.getModel().setValue(HRBU, IntegrityWorkTableService.getMainOrgList().toArray());
    }
}

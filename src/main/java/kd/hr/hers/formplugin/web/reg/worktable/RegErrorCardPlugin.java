/*
 * Shows on the "lblerrorcount" label how many probation records with regstatus "1010" belong to
 * employees who have quit, and opens those records in a list when the label is clicked.
 * beforeBindData computes the count through getQuitPerson. getQuitPerson also stores the matching
 * record ids as JSON in the page cache, under the page id joined with "quitList". A click reads
 * that entry back to build an "id in" filter for the list. The click therefore relies on the bind
 * step having already run on the same page.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hers.business.reg.RegPeronalBillHelper;

/**
 * 异常卡片插件
 *
 */
public class RegErrorCardPlugin extends AbstractListPlugin {

    /**
     * Key of the label that shows the count and also acts as the clickable link.
     */
    private static final String LBL_ERRORCOUNT = "lblerrorcount";
    /**
     * Suffix joined to the page id, so each page gets its own cache entry.
     */
    private static final String KEY_QUIT_LIST = "quitList";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, clicks on the label never reach click below.
        this.addClickListeners(LBL_ERRORCOUNT);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setLableValue();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // 获取控件的key值
        String key = control.getKey();
        // Only the label key opens a page; any other key falls through and does nothing.
        checkKeyAndOpenPage(key);
    }

    /**
     * 设置默认值
     */
    private void setLableValue() {
        // 异常卡片view
        int lblErrorCount = getQuitPerson();
        // 获取label控件
        Label labelErrorCount = (Label) this.getView().getControl(LBL_ERRORCOUNT);

        // 设置显示数字
        labelErrorCount.setText(String.valueOf(lblErrorCount));
        // 数量为0时灰色显示
        if (lblErrorCount == 0) {
            // A zero count replaces the label's metadata, making it grey with the text "0".
            updateLabel("#bbbbbb", "0", LBL_ERRORCOUNT);
        }

    }

    /**
     * 查询已离职人员对应的试用期记录数量
     */
    private int getQuitPerson() {
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hers_probationquery");
        String selectProperties = "id,hers_empentrel.employee.id,hers_empprobation.regstatus,person.number";
        // The common filter here is built from the direct parent view, together with the probation
        // filter.
        QFilter[] filters = new QFilter[]{RegWorkTableService.getCommonFilter("hers_probationquery", this.getView().getParentView()), RegPeronalBillHelper.getProbationFilter()};
        DynamicObject[] dynamicObjects = baseServiceHelper.queryOriginalArray(selectProperties, filters);
        List<Long> employeeList = new ArrayList<>();
        // Maps each employee id to a record id. If one employee has several "1010" records, each
        // put overwrites the last, so only the last record id is kept.
        Map<Long, Long> empentrlMap = new HashMap<>(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            String regStatus = dynamicObject.getString("hers_empprobation.regstatus");
            // Only records with regstatus "1010" are checked for a quit.
            if (HRStringUtils.isNotEmpty(regStatus) && HRStringUtils.equals(regStatus, "1010")) {
                long id = dynamicObject.getLong("id");
                long employeeId = dynamicObject.getLong("hers_empentrel.employee.id");
                employeeList.add(employeeId);
                empentrlMap.put(employeeId, id);
            }
        }
        // 返回离职的数据
        Map<Long, Boolean> quitMap = PersonnelChangeServiceHelper.batchValidateEmpExistsQuit(employeeList);
        List<Long> quitEmpentrlList = new ArrayList<>();
        for (Map.Entry<Long, Boolean> entry : quitMap.entrySet()) {
            boolean isQuit = entry.getValue();
            Long employeeId = entry.getKey();
            // Only employees that are both flagged as quit and present in the map contribute a
            // record id.
            if (isQuit && empentrlMap.containsKey(employeeId)) {
                quitEmpentrlList.add(empentrlMap.get(employeeId));
            }
        }
        // The id list is cached as JSON so the click handler can rebuild the filter without
        // querying again.
        this.getPageCache().put(this.getView().getPageId() + KEY_QUIT_LIST, JSON.toJSONString(quitEmpentrlList));
        // The result counts employees, not records. For example, "1010" records for employees A, A
        // and B, with only B quit, give the map {A: second id, B: B's id} and return 1.
        return quitEmpentrlList.size();
    }


    /**
     * 更新提示标签
     * @param hexColor 设置控件颜色
     * @param Name 设置显示文本
     */
    private void updateLabel(String hexColor, String Name, String key) {
        // Builds fresh label metadata: visible, with the given foreground colour and key, and with
        // Name as its text.
        LabelAp labelAp = new LabelAp();
        labelAp.setHidden(false);
        labelAp.setForeColor(hexColor);
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(Name));
        // Pushes the new metadata to the client control that has the same key.
        getView().updateControlMetadata(key, labelAp.createControl());
    }

    /**
     * 跳转
     * @param key 控件的key值
     */
    private void checkKeyAndOpenPage(String key) {
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        switch (key) {
            // 点击 lblerrorcount 显示所有异常卡片的记录
            case LBL_ERRORCOUNT:
                // Parses the cached JSON back into Long ids and limits the list to exactly those
                // records.
                listFilterParameter.setFilter(new QFilter("id", "in", JSON.parseArray(this.getPageCache().get(this.getView().getPageId() + KEY_QUIT_LIST), Long.class)));
                openPage(listFilterParameter);
                break;
            default:
            }

    }

    /**
     * 跳转页面
     */
    private void openPage(ListFilterParameter listFilterParameter) {
        ListShowParameter formShowParameter = new ListShowParameter();
        // Opens the hers_probationquerylist list in a new main tab, as a normal list rather than a
        // lookup.
        formShowParameter.setBillFormId("hers_probationquerylist");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setLookUp(false);
        Map<String, Object> map = new HashMap<>(16);
        List<Object> listOne = new ArrayList<>();
        listOne.add("1010");
        // Presets the list's regstatus condition to "1010" through the "list" custom parameter.
        map.put("hers_empprobation.regstatus", listOne);
        IFormView view = this.getView().getParentView();
        // Admin-org and HR-BU permission lists are taken from the parent view, so the opened list
        // keeps the scope of the work table.
        map.put("adminpermission", RegWorkTableService.getAdminList("hers_probationquery", view));
        map.put("hrbupermission", RegWorkTableService.getHrBuList("hers_probationquery", view));
        formShowParameter.setCustomParam("list", map);
        formShowParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(formShowParameter);

    }


}

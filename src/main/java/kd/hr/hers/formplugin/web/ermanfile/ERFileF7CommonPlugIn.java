/*
 * Ties a form's person selection fields to a modal tree list of employee files, and copies the
 * chosen file's data back onto the form. registerListener attaches beforeF7Select to the fields
 * named in ErFileFilterHelper.businessConfig for the current page, or to "person" when no
 * configured field is found. beforeF7Select requires an org value, then configures the list and
 * passes the field key as the close-callback action id. closedCallBack hands that key to
 * processReturnData, which looks up pageId#key in the same config to decide which form fields
 * receive which returned values.
 */
package kd.hr.hers.formplugin.web.ermanfile;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.OperationContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.formplugin.web.model.BusinessConfig;

/**
 * 添加人员F7的select监听
 */
public class ERFileF7CommonPlugIn extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * An entry matches when its key contains pageId followed by '#', so one page can register
     * several fields. isConfig turns true only after a listener is actually added, so if every
     * configured control is absent from the view the method falls back to the "person" field, as
     * if no entry matched.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        String pageId = this.getView().getEntityId();
        boolean isConfig = false;
        for (Map.Entry<String, BusinessConfig> entry : ErFileFilterHelper.businessConfig.entrySet()) {
            String key = entry.getKey();
            if (key.indexOf(pageId + "#") > -1) {
                BusinessConfig busConfig = entry.getValue();
                String personF7Field = busConfig.getFieldSign();
                BasedataEdit personEdit = (BasedataEdit) this.getView().getControl(personF7Field);
                // A configured field missing from the view is skipped, and the remaining configured
                // fields are still registered.
                if (personEdit == null) {
                    continue;
                }
                personEdit.addBeforeF7SelectListener(this);
                isConfig = true;
            }
        }
        if (!isConfig) {
            BasedataEdit personEdit = (BasedataEdit) this.getView().getControl("person");
            if (personEdit == null) {
                return;
            }
            personEdit.addBeforeF7SelectListener(this);

        }
    }

    /**
     * 人员select监听
     * <p>
     * 选择人员时事件，进入人员档案树型列表页
     * </p>
     *
     * @param evt beforeF7SelectEventArgs
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

        // The property name becomes the callback action id and the "key" custom parameter, which
        // is how closedCallBack later knows which field opened the list.
        String key = evt.getProperty().getName();
        // 传给下一界面的参数
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();

        IDataModel dataModel = this.getModel();
        DynamicObject org = (DynamicObject) dataModel.getValue("org");
        if (org != null) {
            openPersonList(showParameter, key, org);
        } else {
            this.getView().showErrorNotification(ResManager
                    .loadKDString("请先选择人事业务单元", "ERFileF7CommonPlugIn_0",
                            "hr-hers-formplugin"));
            // Without an org the selection is cancelled, because the list filter is built from the
            // org id.
            evt.setCancel(true);
        }

    }

    /**
     * 设置人员档案列表的打开参数
     * <p>
     * 按人事业务单元过滤，并将字段key放入自定义参数中。
     * </p>
     *
     * @param listShowParameter ListShowParameter
     * @param key               字段key
     * @param org               人事业务单元
     */
    private void openPersonList(ListShowParameter listShowParameter, String key,
                                DynamicObject org) {
        // 模糊查询时不设置列表参数
        if (isFuzzyQuery()) {
            return;
        }

        Long orgId = org.getLong("id");

        // 设置单据和标识
        listShowParameter.setMultiSelect(true);
        // The lookup is shown as the tree form hers_erfiletreelistf7 over the bill
        // hers_ermanfilef7list, in a 900 by 600 pixel modal window.
        listShowParameter.setBillFormId("hers_ermanfilef7list");
        listShowParameter.setFormId("hers_erfiletreelistf7");
        OpenStyle style = new OpenStyle();
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("900px");
        cssValue.setHeight("600px");
        style.setInlineStyleCss(cssValue);
        style.setShowType(ShowType.Modal);
        listShowParameter.setOpenStyle(style);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setLookUp(true);
        listShowParameter.setShowTitle(false);
        // This later call overrides setMultiSelect(true) above, so the list returns a single
        // selection; processReturnData reads only the first row in any case.
        listShowParameter.setMultiSelect(false);
        // The action id is the field key, which processReturnData combines with the page id to
        // find the matching config.
        listShowParameter.setCloseCallBack(new CloseCallBack(this, key));

        QFilter qFilter = setOtherFilter(key, listShowParameter);

        if (qFilter != null) {
            // 列表过滤：人事业务单元
            QFilter orgFilter = new QFilter("org", "=", orgId);
            listShowParameter.getListFilterParameter().setFilter(orgFilter);
        } else {
            // 若子类不存在过滤条件，则默认为：人事业务单元
            qFilter = new QFilter("org", "=", orgId);
            listShowParameter.getListFilterParameter().setFilter(qFilter);
        }

        // 将选择的人员字段key在自定义参数中传递
        String pageId = this.getView().getEntityId();
        listShowParameter.setCustomParam("pageid", pageId);
        listShowParameter.setCustomParam("key", key);
    }

    /**
     * 若子类存在其它查询过滤条件，则在子类重写此方法
     *
     * @param key               关键字
     * @param listShowParameter ListShowParameter
     * @return QFilter
     */
    protected QFilter setOtherFilter(String key, ListShowParameter listShowParameter) {
        return null;
    }

    private boolean isFuzzyQuery() {
        // Requests whose operation method is getLookUpList or setItemByNumber count as fuzzy
        // queries, and for them openPersonList leaves the list parameters untouched.
        String opMethod = OperationContext.get().getOpMethod();
        return ("getLookUpList".equals(opMethod) || "setItemByNumber".equals(opMethod)) ? true : false;
    }

    /**
     * 人员F7列表关闭回调。
     * <p>
     * 选定人员后，将人员的信息带出到当前页面。
     * <p>
     * 以页面实体标识与字段key区分不同页面及对应人员字段。
     *
     * @param e ClosedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);

        this.getView().getFormShowParameter().getCustomParams();
        // The action id is the field key given to the CloseCallBack in openPersonList.
        String actionId = e.getActionId();

        Object returnData = e.getReturnData();

        processReturnData(returnData, actionId);
    }

    /**
     * 赋值
     * <p>
     * 给字段赋值 员工档案id、员工档案版本id等
     *
     * @param returnData 打开界面返回数据
     * @param key        回调标识，即人员字段key
     */
    @SuppressWarnings("unchecked")
    protected void processReturnData(Object returnData, String key) {
        // Null and ListSelectedRowCollection returns are ignored; anything else is cast to a list
        // of maps, one per selected file.
        if (returnData == null || returnData instanceof ListSelectedRowCollection) {
            return;
        }

        List<Map<String, Object>> personList = (List<Map<String, Object>>) returnData;
        if (personList.size() < 1) {
            return;
        }
        IDataModel dataModel = this.getModel();

        // Only the first map is used, even when several were returned.
        Map<String, Object> personMap = personList.get(0);
        String pageId = this.getView().getEntityId();
        // Exact lookup on pageId#key; when nothing matches, the hard-coded branch below handles
        // five contract pages and other pages get no values.
        BusinessConfig busCofg = ErFileFilterHelper.businessConfig.get(pageId + "#" + key);

        // 动态对象数据包
        DynamicObject dy = dataModel.getDataEntity();
        // 若没有匹配上，就取老逻辑处理

        if (busCofg == null) {
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("hbss_person");
            switch (pageId) {
                // 合同类单据
                case "hlcs_contractmodbill":
                case "hlcs_contractmodsinbill":

                case "hlcs_renewsinglebill":
                case "hlcs_termconsinglebill":
                case "hlcs_dissconsinglebill":
                    // Each target is written only if the form's entity declares that field, so
                    // these pages can share one branch even where their fields differ.
                    if (this.existProperty(dy, "hrbu")) {
                        dataModel.setValue("hrbu", personMap.get("org"));
                    }
                    if (this.existProperty(dy, "affiliateadminorg")) {
                        dataModel.setValue("affiliateadminorg", personMap.get("affiliateadminorg"));
                    }
                    if (this.existProperty(dy, "empgroup")) {
                        dataModel.setValue("empgroup", personMap.get("empgroup"));
                    }
                    if (this.existProperty(dy, "ermanfileid")) {
                        dataModel.setValue("ermanfileid", personMap.get("id"));
                    }
                    if (this.existProperty(dy, "ermanfilevid")) {
                        dataModel.setValue("ermanfilevid", personMap.get("vid"));
                    }
                    if (this.existProperty(dy, "dependency")) {
                        dataModel.setValue("dependency", personMap.get("dependency"));
                    }
                    if (this.existProperty(dy, "dependencytype")) {
                        dataModel.setValue("dependencytype", personMap.get("dependencytype"));
                    }
                    // The person field receives a new hbss_person object built from the map's
                    // person, personName, personNumber and headsculpture values, not one loaded
                    // from the database.
                    DynamicObject personObj = new DynamicObject(dataEntityType);
                    personObj.set("id", personMap.get("person"));
                    personObj.set("name", personMap.get("personName"));
                    personObj.set("number", personMap.get("personNumber"));
                    personObj.set("headsculpture", personMap.get("headsculpture"));
                    if (dataModel.getProperty("person") != null) {
                        dataModel.setValue("person", personObj);
                    }
                    break;
                default:
                    break;
            }

            return;
        }
        // 先获取所有需要赋值的字段映射
        Map<String, String> dataMap = busCofg.getProcessDateSign();

        // File id and version id are set whenever the form declares them, before the configured
        // mappings, so a mapping that targets either field overwrites it.
        if (this.existProperty(dy, "ermanfileid")) {
            dataModel.setValue("ermanfileid", personMap.get("id"));
        }
        if (this.existProperty(dy, "ermanfilevid")) {
            dataModel.setValue("ermanfilevid", personMap.get("vid"));
        }

        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            String mapKey = entry.getKey(); // 键
            String value = entry.getValue(); // 值
            // Unlike the fallback branch, mapped fields are set without an existProperty check.
            dataModel.setValue(mapKey, personMap.get(value));
        }

    }

    /**
     * Returns false when the object, its entity type or its property collection is null; otherwise
     * it reports whether the name is a declared property of the entity type.
     */
    private boolean existProperty(DynamicObject obj, String key) {
        boolean existProperty = false;
        if (obj != null && obj.getDataEntityType() != null && obj.getDataEntityType().getProperties() != null) {
            existProperty = obj.getDataEntityType().getProperties().containsKey(key);
            return existProperty;
        }

        return existProperty;
    }

}

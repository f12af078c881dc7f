/*
 * Static helpers shared by the probation list and the regularization bill forms. On the list side,
 * the button handlers (btnRegApply, btnQuickReg, btnRegresultFix) read the selected rows and look
 * up the linked employment data from hers_probationquery. They then validate the selection and
 * open a bill, fix or info form, passing person and employee ids as custom params. On the bill
 * side, helpers fill default fields, set the regularization type and its label, and copy
 * employment relation data into model fields. setRegBillType saves the model's data-changed flag
 * first and restores it through setIsChanged, so a form that was clean on entry is not left dirty
 * by these defaults.
 */
package kd.hr.hers.formplugin.web.reg.applybill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.Label;
import kd.bos.form.control.QRCode;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRImageAttachmentHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.NumberGenerater;
import kd.hr.hers.business.reg.RegBillServiceHelper;
import kd.hr.hers.common.regularenum.RegBillTypeEnum;

/**
 * hr-hers-formplugin
 *
 * 转正等相关业务单据公共类
 **/
public class RegularBaseUtils {

    /**
     * The private constructor means no instance is ever created; every member is used statically.
     */
    private RegularBaseUtils() {}

    /**
     * 绑定人员信息panel
     *
     * @param plugin   plugin
     * @param panelkey panelKey
     */
    public static void loadPersonInfoPanel(AbstractFormPlugin plugin, String panelkey) {

        // Only a missing person hides the panel; a missing bemployee still shows it, with a null
        // "employee" param.
        DynamicObject personObj = (DynamicObject) plugin.getView().getModel().getValue("person");
        DynamicObject employeeObj = (DynamicObject) plugin.getView().getModel().getValue("bemployee");
        if (null == personObj) {
            plugin.getView().setVisible(Boolean.FALSE, panelkey);
            return;
        }
        plugin.getView().setVisible(Boolean.TRUE, panelkey);
        // 展示人员信息面板
        FormShowParameter showParameter = new FormShowParameter();
        // The info form is embedded in the container whose key is panelkey, so the calling form
        // must have a control with that key.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(panelkey);
        showParameter.setFormId("hers_personinfo_common");
        // The person id is passed twice, as a string under "id" and as a long under "person".
        showParameter.setCustomParam("id", personObj.getString("id"));
        showParameter.setCustomParam("person", personObj.getLong("id"));
        showParameter.setCustomParam("employee", null == employeeObj ? null : employeeObj.getLong("id"));

        plugin.getView().showForm(showParameter);
    }

    /**
     * 设置基础字段默认值
     *
     * @param plugin plugin
     */
    public static void setBaseFieldValue(AbstractFormPlugin plugin) {

        // 设置公共字段默认值
        Date date = new Date();
        // The user id from the request context is boxed as Long and reused for the creator,
        // modifier, applier and filliner fields.
        Long userId = Long.valueOf(RequestContext.get().getUserId());

        // One Date instance is used for every timestamp below, so the create, modify, apply and
        // fill-in times are identical.
        plugin.getView().getModel().setValue("createtime", date);
        plugin.getView().getModel().setValue("modifytime", date);
        plugin.getView().getModel().setValue("modifier", userId);
        plugin.getView().getModel().setValue("creator", userId);

        plugin.getView().getModel().setValue("applydate", date);
        plugin.getView().getModel().setValue("applier", userId);

        plugin.getView().getModel().setValue("fillindate", date);
        plugin.getView().getModel().setValue("filliner", userId);

        // 设置条码扫描
        String barCodeStr = NumberGenerater.getInstance().generaterNextNumber(date, "REG");
        // The barcode is the next number generated for the current date with the "REG" prefix; the
        // QR control is then fed from the model value, so the QR shows exactly what the model
        // holds.
        plugin.getView().getModel().setValue("barcode", barCodeStr);
        QRCode qrcode = plugin.getView().getControl("barcodeap");
        // Layouts without the barcodeap control simply skip the QR step.
        if (null != qrcode) {
            qrcode.setUrl((String) plugin.getView().getModel().getValue("barcode"));
        }

        // 设置转正类型
        setRegBillType(plugin);
    }

    /**
     * 设置转正类型
     *
     * @param plugin plugin
     */
    public static void setRegBillType(AbstractFormPlugin plugin) {

        // The dirty flag is captured before any setValue below; setIsChanged uses it at each exit
        // to clear the flag these writes raise when the form was clean on entry.
        boolean isChanged = plugin.getView().getModel().getDataChanged();
        Map<String, Object> customParams = plugin.getView().getFormShowParameter().getCustomParams();
        // The "regbilltype" custom param wins; showRegBillPage sets it when opening a bill. The
        // model value is the fallback when no param was passed.
        String type = (String) customParams.get("regbilltype");
        if (HRStringUtils.isEmpty(type)) {
            type = (String) plugin.getView().getModel().getValue("regbilltype");
        }
        // isdirectregular is reset to false on every call and only the QUICKSINGLE branch sets it
        // to true, so the flag always matches the current type.
        plugin.getView().getModel().setValue("isdirectregular", Boolean.FALSE);
        if (!HRStringUtils.isEmpty(type)) {
            plugin.getView().getModel().setValue("regbilltype", type);
            Label label = plugin.getView().getControl("txttype");
            // Without the txttype label the type is still written to the model; the dirty flag is
            // restored before the early return as well.
            if (null == label) {
                setIsChanged(plugin, isChanged);
                return;
            }
            // A type that is none of HR, EMP or QUICKSINGLE is stored in the model but leaves the
            // label text unchanged.
            if (HRStringUtils.equals(RegBillTypeEnum.HR.getStatus(), type)) {
                label.setText(RegBillTypeEnum.HR.getConment());
            } else if (HRStringUtils.equals(RegBillTypeEnum.EMP.getStatus(), type)) {
                label.setText(RegBillTypeEnum.EMP.getConment());
            } else if (HRStringUtils.equals(RegBillTypeEnum.QUICKSINGLE.getStatus(), type)) {
                plugin.getView().getModel().setValue("isdirectregular", Boolean.TRUE);
                label.setText(RegBillTypeEnum.QUICKSINGLE.getConment());
            }
        }

        setIsChanged(plugin, isChanged);
    }

    /**
     * 根据转正列表行获取人员数据实体
     *
     * @param plugin plugin
     * @return 一个人员数据信息实体
     */
    public static DynamicObject getEmployeeByRowIdSingle(AbstractFormPlugin plugin) {
        // 获取列表选中行Id
        IListView iListView = (IListView) plugin.getView();
        // 获取人员Id和selectedRowFid
        HRBaseServiceHelper help = new HRBaseServiceHelper("hers_probationquery");
        // Uses the focused row's primary key, not the whole selection; the callers in this class
        // only reach here when exactly one row is selected.
        QFilter qFilter = new QFilter("id", "=", iListView.getFocusRowPkId());
        QFilter[] qFilters = new QFilter[]{qFilter};
        // Only the listed fields are loaded; showRegBillPage reads the person name, person id and
        // employee id through these dotted paths.
        return help
                .queryOriginalOne("id,hers_empentrel.employee.id,hers_empentrel.person.id,hers_empentrel.person.name",
                        qFilters);
    }

    /**
     * 通过多选行获取人员信息
     *
     * @param plugin plugin
     * @return 批量人员信息实体集合
     */
    public static DynamicObject[] getEmployeeByRowIdBatch(AbstractFormPlugin plugin) {
        IListView listView = (IListView) plugin.getView();
        HRBaseServiceHelper help = new HRBaseServiceHelper("hers_probationquery");

        // 获取列表多选行Id
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // Every selected row's primary key goes into an "in" filter, so the query returns one
        // record per selected key that exists.
        List<Object> idList = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(
                Collectors.toList());
        QFilter qFilter = new QFilter("id", "in", idList);
        QFilter[] qFilters = new QFilter[]{qFilter};
        return help
                .queryOriginalArray("id,hers_empentrel.employee.id,hers_empentrel.person.id,hers_empentrel.person.name",
                        qFilters);
    }

    /**
     * 通过行Id获取人员基本信息
     *
     * @param rowId 单行Id
     * @return 人员基本信息
     */
    public static Map<String, Object> getFocusRowId(Long rowId) {
        // 获取人员Id和selectedRowFid
        HRBaseServiceHelper help = new HRBaseServiceHelper("hers_probationquery");
        // Loads one hers_probationquery record by primary key, with ids and values from the
        // related employment, position-org and process entities.
        DynamicObject dynamicObject = help
                .queryOriginalOne("id,hers_empentrel.id,hers_empentrel.employee.id,hers_empentrel.person.id," +
                                "hers_empentrel.person.number,hers_empposorgrel.id,hers_empentrel.person.name," +
                                "hers_regprocess.regstatus",
                        rowId);
        // When no record is found the map stays empty, so every lookup by callers yields null;
        // btnRegresultFix then treats the null regstatus as not allowed.
        Map<String, Object> customParamMap = new HashMap<>(16);
        if (dynamicObject != null) {
            customParamMap.put("person", dynamicObject.getLong("hers_empentrel.person.id"));
            customParamMap.put("employee", dynamicObject.getLong("hers_empentrel.employee.id"));
            customParamMap.put("empposrel", dynamicObject.getLong("hers_empposorgrel.id"));
            // "ermanfile" is the probation record's own id, while "empentrelid" is the employment
            // relation's id.
            customParamMap.put("ermanfile", dynamicObject.getLong("id"));
            customParamMap.put("person.number", dynamicObject.getString("hers_empentrel.person.number"));
            customParamMap.put("empentrelid", dynamicObject.getLong("hers_empentrel.id"));
            customParamMap.put("person_name", dynamicObject.getString("hers_empentrel.person.name"));
            customParamMap.put("regstatus", dynamicObject.getString("hers_regprocess.regstatus"));
        }
        return customParamMap;
    }

    /**
     * 点击转正申请单
     *
     * @param plugin plugin
     */
    public static void btnRegApply(AbstractFormPlugin plugin) {
        // The selection check runs before the row count is read.
        RegularValidatUtils.checkIsSelect(plugin);
        IListView listView = (IListView) plugin.getView();
        // 获取用户选中的选项行
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        String pageKey = "hers_regmorebill";
        // Only a single selected row leads to a page being opened, and that page is always
        // hers_regbasebill.
        if (selectedRows.size() == 1) {
            pageKey = "hers_regbasebill";
            // 校验所选行人员任职信息是否存在
            RegularValidatUtils.validatEmployeeForList(plugin);
            // 校验该人员是否符合转正业务逻辑
            if (RegularValidatUtils.validatorProbationList(plugin, RegBillTypeEnum.HR.getStatus())) {
                // The bill opens only when validatorProbationList accepts the row for the HR type.
                showRegBillPage(plugin, pageKey, RegBillTypeEnum.HR.getStatus());
            }
        }
    }

    /**
     * 快速转正
     *
     * @param plugin plugin
     */
    public static void btnQuickReg(AbstractFormPlugin plugin) {
        RegularValidatUtils.checkIsSelect(plugin);
        IListView listView = (IListView) plugin.getView();
        // 获取用户选中的选项行
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        String pageKey = "hers_regquickmorebill";
        // Same flow as btnRegApply but with the QUICKSINGLE type, which setRegBillType in the
        // opened bill turns into isdirectregular = true.
        if (selectedRows.size() == 1) {
            pageKey = "hers_regbasebill";
            // 校验所选行人员任职信息是否存在
            RegularValidatUtils.validatEmployeeForList(plugin);
            // 校验该人员是否符合转正业务逻辑
            if (RegularValidatUtils.validatorProbationList(plugin, RegBillTypeEnum.QUICKSINGLE.getStatus())) {
                showRegBillPage(plugin, pageKey, RegBillTypeEnum.QUICKSINGLE.getStatus());
            }
        }
    }

    /**
     * 点击催办
     *
     * @param plugin plugin
     */
    public static void btnUrge(AbstractFormPlugin plugin) {
        RegularValidatUtils.checkIsSelect(plugin);
        IListView listView = (IListView) plugin.getView();
        // 获取用户选中的选项行
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (selectedRows.size() == 1) {
            return;
        }
    }

    /**
     * 转正结果修正
     *
     * @param plugin plugin
     */
    public static void btnRegresultFix(AbstractFormPlugin plugin) {
        // This handler checks the selection itself, with separate messages for no row and for more
        // than one row.
        IListView listView = (IListView) plugin.getView();
        // 获取用户选中的选项行
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (selectedRows.size() == 0) {
            plugin.getView().showErrorNotification(
                    ResManager.loadKDString("请先选择需要操作的人员", "RegularBaseUtils_0",
                            "hr-hers-formplugin", new Object[0]));
            return;
        }
        if (selectedRows.size() > 1) {
            plugin.getView().showErrorNotification(
                    ResManager.loadKDString("只可选择一条数据", "RegularBaseUtils_1",
                            "hr-hers-formplugin", new Object[0]));
            return;
        }
        // The focused row's key is cast to Long, so the list's primary keys must be longs.
        Long rowId = (Long) listView.getFocusRowPkId();
        // 获取转正人员信息
        Map<String, Object> focusRowMap = RegularBaseUtils.getFocusRowId(rowId);
        String regstatus = (String) focusRowMap.get("regstatus");
        // An empty status, including the case where getFocusRowId found no record, gets the same
        // message as a non-matching status.
        if (HRStringUtils.isEmpty(regstatus)) {
            plugin.getView().showErrorNotification(
                    ResManager.loadKDString("只可操作转正状态为已转正的人员", "RegularBaseUtils_2",
                            "hr-hers-formplugin", new Object[0]));
            return;
        }
        // Only the status code "1040" goes on to the fix form. showRegFix requires the same code
        // on the bill it looks up.
        if (HRStringUtils.equals("1040", regstatus)) {
            showRegFix(plugin, (Long) focusRowMap.get("person"), (Long) focusRowMap.get("employee"));
        } else {
            plugin.getView().showErrorNotification(
                    ResManager.loadKDString("只可操作转正状态为已转正的人员", "RegularBaseUtils_3",
                            "hr-hers-formplugin", new Object[0]));
        }
    }

    /**
     * 呈现人员转正结果修正表单
     *
     * @param plugin plugin
     * @param personId 人员id
     * @param employeeId 雇员id
     */
    public static void showRegFix(AbstractFormPlugin plugin, Long personId, Long employeeId) {
        // Looks for a hers_regbasebill with the same employee, auditstatus "C" (labelled 审批通过 in
        // getAuditStatus) and regstatus "1040"; queryOne yields one record or null.
        DynamicObject regBillObj = new HRBaseServiceHelper("hers_regbasebill")
                .queryOne("id,regcategory,regcomment",
                new QFilter[]{
                        // 筛选条件：雇员相同、审批通过
                        new QFilter("bemployee.id", "=", employeeId),
                        new QFilter("auditstatus", "=", "C"),
                        // 转正状态为已转正
                        new QFilter("regstatus", "=", "1040")
                });
        // With no matching bill, only an error is shown and no form opens.
        if (null == regBillObj) {
            plugin.getView().showErrorNotification(
                    ResManager.loadKDString("所属转正单据可能已被删除，请确认", "RegularBaseUtils_4",
                            "hr-hers-formplugin", new Object[0])
            );
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("person", personId);
        paramMap.put("employee", employeeId);
        // regcomment and regcategory are read through their ".name" paths as display text; the
        // bill id is passed under the "billlistap" key.
        paramMap.put("regcomment", regBillObj.getString("regcomment.name"));
        paramMap.put("regcategory", regBillObj.getString("regcategory.name"));
        paramMap.put("billlistap", regBillObj.getLong("id"));
        showParameter.setCustomParams(paramMap);

        showParameter.setFormId("hers_regularresultfix");
        // The fix form opens as a modal dialog over the list.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        plugin.getView().showForm(showParameter);
    }

    /**
     * 获取档案任职经历信息（含雇员及任职信息）
     *
     * @param plugin  plugin
     * @param personObj 人员信息
     * @return orgMessage 任职信息
     */
    public static Map<String, Object> setERFileRel(AbstractFormPlugin plugin, DynamicObject personObj) {
        IDataModel model = plugin.getView().getModel();
        // personObj must not be null; only its id is used.
        Long personId = personObj.getLong("id");
        // 相同人员与任职信息对应
        Map<Long, Object> orgList = RegBillServiceHelper.getERFileRel(Collections.singletonList(personId));
        Map<String, Object> orgMessage = (Map<String, Object>) orgList.get(personId);
        // When data exists, bemployee and org are written to the model and the map is returned.
        // Otherwise the model is untouched and an empty map is returned, so callers can test
        // isEmpty() instead of null.
        if (null != orgMessage) {
            model.setValue("bemployee", orgMessage.get("employee"));
            model.setValue("org", orgMessage.get("org"));
            return orgMessage;
        }
        return new HashMap<>(16);
    }

    /**
     * 依据任职信息给相应隐藏字段赋值
     *
     * @param model model
     * @param isEmpty boolean真假
     */
    public static void setHiddenFieldValue(IDataModel model, Map<String, Object> orgMessage, Boolean isEmpty) {
        // isEmpty is unboxed, so it must not be null. When it is true every field is set to null
        // and orgMessage is never read, so it may be null. Otherwise note the key mapping: bhrbu
        // takes "org", bermanfile takes "id" and bermanfilev takes "vid".
        model.setValue("bhrbu", isEmpty ? null : orgMessage.get("org"));
        model.setValue("baffiliateadminorg", isEmpty ? null : orgMessage.get("affiliateadminorg"));
        model.setValue("bempgroup", isEmpty ? null : orgMessage.get("empgroup"));
        model.setValue("bdependency", isEmpty ? null : orgMessage.get("dependency"));
        model.setValue("bdependencytype", isEmpty ? null : orgMessage.get("dependencytype"));
        model.setValue("bermanfile", isEmpty ? null : orgMessage.get("id"));
        model.setValue("bermanfilev", isEmpty ? null : orgMessage.get("vid"));
        model.setValue("bposition", isEmpty ? null : orgMessage.get("position"));
        model.setValue("bjob", isEmpty ? null : orgMessage.get("job"));
        model.setValue("badminorg", isEmpty ? null : orgMessage.get("adminorg"));
    }

    /**
     * 赋予雇佣关系字段值
     *
     * @param plugin plugin
     *
     */
    public static void setEmpentrelFieldValue(AbstractFormPlugin plugin, DynamicObject empentrelObj, Boolean isEmpty) {
        // Same isEmpty rule as setHiddenFieldValue: startdate goes to entrydate and preregulardate
        // goes to preactualdate, or all four become null.
        plugin.getView().getModel().setValue("entrydate", isEmpty ? null : empentrelObj.get("startdate"));
        plugin.getView().getModel().setValue("probation", isEmpty ? null : empentrelObj.get("probation"));
        plugin.getView().getModel().setValue("probationunit", isEmpty ? null : empentrelObj.get("probationunit"));
        plugin.getView().getModel().setValue("preactualdate",
                isEmpty ? null : empentrelObj.get("preregulardate")); // 拟转正日期
        // probationunit may have just changed, so the unit label is refreshed right away.
        setProbationUnit(plugin);
    }

    /**
     * 获取试用期单位字段值
     *
     * @param plugin plugin
     */
    public static void setProbationUnit(AbstractFormPlugin plugin) {
        // A form without the lblunit control skips the label update.
        Label label = plugin.getControl("lblunit");
        if (null == label) {
            return;
        }
        // getProbationUnit switches on the string, which would throw NullPointerException on null,
        // so empty or null units clear the label instead.
        String probationUnit = (String) plugin.getView().getModel().getValue("probationunit");
        if (!HRStringUtils.isEmpty(probationUnit)) {
            label.setText(getProbationUnit(probationUnit));
        } else {
            label.setText(null);
        }
    }

    /**
     * Maps unit codes to localized names: "1" gives 个月, "2" gives 周 and "3" gives 天. Any other
     * code returns null, which clears the label when passed to setText. The argument must not be
     * null.
     */
    public static String getProbationUnit(String probationUnit) {
        String probationUnitName = null;
        switch (probationUnit) {
            case "1":
                probationUnitName = ResManager.loadKDString("个月", "RegularBaseUtils_5", "hr-hers-formplugin", new Object[0]);
                break;
            case "2":
                probationUnitName = ResManager.loadKDString("周", "RegularBaseUtils_6", "hr-hers-formplugin", new Object[0]);
                break;
            case "3":
                probationUnitName = ResManager.loadKDString("天", "RegularBaseUtils_7", "hr-hers-formplugin", new Object[0]);
                break;
            default:
                break;
        }
        return probationUnitName;
    }

    /**
     * 单据列表参数设置
     *
     * @param plugin plugin
     * @param targetKey targetKey
     * @param billFormId 单据标志id
     * @param condition 参数
     * @param qFilter 筛选参数
     * @return 列表视图
     */
    public static IListView listParameterShow(AbstractFormPlugin plugin, String targetKey,
                                              String billFormId, String condition, QFilter qFilter) {

        // Embeds the list of billFormId in the targetKey container using the hbp_cardviewtpl card
        // template, and passes condition under the "params" custom param.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey(targetKey);
        listShowParameter.setFormId("hbp_cardviewtpl");
        listShowParameter.setBillFormId(billFormId);
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("params", condition);
        listShowParameter.setCustomParams(paramMap);
        // A filter is attached only when qFilter is given; a null qFilter shows the list
        // unfiltered.
        if (null != qFilter) {
            ListFilterParameter listFilterParameter = new ListFilterParameter();
            listFilterParameter.setFilter(qFilter);
            listShowParameter.setListFilterParameter(listFilterParameter);
        }
        plugin.getView().showForm(listShowParameter);
        // The child list view is looked up by the parameter's page id after showForm, so the
        // caller can act on the embedded list directly.
        return (IListView) plugin.getView().getView(listShowParameter.getPageId());
    }

    /**
     * 单据普通参数设置
     *
     * @param plugin plugin
     * @param targetKey targetKey
     * @param formId 单据标志id
     * @return 对应视图
     */
    public static IFormView showPage(AbstractFormPlugin plugin, String targetKey, String formId,
                                     Long personId, Long employeeId) {
        FormShowParameter showParameter = new FormShowParameter();
        // The form opens read-only in the container. "billlistap" is set to "regApplyBill", which
        // is the value setAskOrExamHidden checks before hiding buttons.
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setFormId(formId);
        showParameter.setCustomParam("person", personId);
        showParameter.setCustomParam("employee", employeeId);
        showParameter.setCustomParam("billlistap", "regApplyBill");
        plugin.getView().showForm(showParameter);
        // Returns the embedded child view, found by the page id assigned to the show parameter.
        return plugin.getView().getView(showParameter.getPageId());
    }

    /**
     * 设置申请单据特有按钮隐藏
     *
     * @param plugin plugin
     * @param pageId 子页面id
     */
    public static void setAskOrExamHidden(AbstractFormPlugin plugin, String pageId) {
        // Acts only when this form was opened with billlistap equal to "regApplyBill", as showPage
        // does.
        String billListAP = (String) plugin.getView().getFormShowParameter().getCustomParam("billlistap");
        if (!HRStringUtils.isEmpty(billListAP) && HRStringUtils.equals("regApplyBill", billListAP)) {
            IFormView view = plugin.getView().getView(pageId);
            if (null != view) {
                // 隐藏申请特有按钮
                Label btnUrge = view.getControl("btn_urge");
                if (null != btnUrge) {
                    btnUrge.setText(null);
                }
                Label btnRetract = view.getControl("btn_retract");
                if (null != btnRetract) {
                    btnRetract.setText(null);
                }
                plugin.getView().setVisible(Boolean.FALSE, "btn_updateview");
                // The child view was changed from this view's request, so its pending actions are
                // sent explicitly.
                plugin.getView().sendFormAction(view);

            }
        }
    }

    /**
     * 设置隐藏按钮
     *
     * @param plugin plugin
     * @param codes 需要显示的按钮标识
     */
    public static void setVisibleBtn(AbstractFormPlugin plugin, String[] codes) {

        // All six toolbar buttons are hidden first and then only the given codes are shown. For
        // example, codes {"bar_save"} leaves save as the only one of the six visible, and null
        // codes leaves all six hidden.
        String[] hiddenCodes = {"bar_save", "bar_submiteffect", "bar_submit", "bar_edit", "bar_unsubmit", "bar_discard"};
        plugin.getView().setVisible(Boolean.FALSE, hiddenCodes);
        if (null != codes) {
            plugin.getView().setVisible(Boolean.TRUE, codes);
        }
    }

    /**
     * 标识变更
     *
     * @param plugin plugin
     * @param isChange boolean 是否改变
     */
    public static void setIsChanged(AbstractFormPlugin plugin, Boolean isChange) {
        // The flag is only ever cleared, never set. A form that was already dirty before the
        // helper ran stays dirty; isChange must not be null.
        if (!isChange) {
            plugin.getView().getModel().setDataChanged(false);
        }
    }

    /**
     * 按照选中行提交申请动作
     *
     * @param plugin plugin
     * @param pageKey 单据id
     * @param billType 类型
     */
    public static void showRegBillPage(AbstractFormPlugin plugin, String pageKey, String billType) {
        // The focused row provides the person. The caption is "转正申请单 - name" for HR, "快速转正单 -
        // name" for QUICKSINGLE, and null for any other type.
        DynamicObject personObj = RegularBaseUtils.getEmployeeByRowIdSingle(plugin);
        String personName = personObj.getString("hers_empentrel.person.name");
        String caption = null;

        if (RegBillTypeEnum.HR.getStatus().equals(billType)) {
            caption = ResManager.loadKDString("转正申请单", "RegularBaseUtils_8", "hr-hers-formplugin", new Object[0])
                    + " - " + personName;
        } else if (RegBillTypeEnum.QUICKSINGLE.getStatus().equals(billType)) {
            caption = ResManager.loadKDString("快速转正单", "RegularBaseUtils_9", "hr-hers-formplugin", new Object[0])
                    + " - " + personName;
        }
        List<Long> personList = new ArrayList<>();
        List<Long> employeeList = new ArrayList<>();
        // Person and employee ids are passed as one-element lists, unlike showPage and showRegFix,
        // which pass single ids.
        personList.add(personObj.getLong("hers_empentrel.person.id"));
        employeeList.add(personObj.getLong("hers_empentrel.employee.id"));
        Map<String, Object> customParamMap = new HashMap<>(16);
        customParamMap.put("person", personList);
        customParamMap.put("employee", employeeList);

        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId(pageKey);
        billShowParameter.setCustomParams(customParamMap);
        // The opened bill reads "regbilltype" back in setRegBillType to set the type, its label
        // and isdirectregular.
        billShowParameter.setCustomParam("regbilltype", billType);
        // The bill opens in a new main tab, not inside the list.
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setCaption(caption);
        plugin.getView().showForm(billShowParameter);
        // After the bill is shown, the employee list, person list and caption are cached in this
        // list's page cache under keys prefixed with the list's page id. For example, page id P
        // gives "Pemployee" holding the list as JSON.
        plugin.getPageCache().put(plugin.getView().getPageId() + "employee",
                SerializationUtils.toJsonString(employeeList));
        plugin.getPageCache().put(plugin.getView().getPageId() + "person",
                SerializationUtils.toJsonString(personList));
        plugin.getPageCache().put(plugin.getView().getPageId() + "name", caption);
    }

    /**
     * 设置图片
     *
     * @param plugin plugin
     */
    public static void setMobileImgList(AbstractFormPlugin plugin) {
        // An id of 0 returns before any attachment lookup.
        long id = (long) plugin.getView().getModel().getValue("id");
        if (id == 0) {
            return;
        }
        // Image attachments of entity hers_imgattm for this id and form hers_regbasebill_mob come
        // back grouped as control key to URL list.
        Map<String, List<String>> imageUrlMap = HRImageAttachmentHelper.getImageAttms("hers_imgattm", id,
                "hers_regbasebill_mob");
        if (null != imageUrlMap && !imageUrlMap.isEmpty()) {
            for (Map.Entry<String, List<String>> entry : imageUrlMap.entrySet()) {
                // Each map key is used as the key of an ImageList control on this view. The whole
                // map is then stored as JSON in imglistmobile.
                ImageList imageList = plugin.getView().getControl(entry.getKey());
                String[] strings = entry.getValue().toArray(new String[0]);
                imageList.setImageUrls(strings);
            }
            plugin.getView().getModel().setValue("imglistmobile", SerializationUtils.toJsonString(imageUrlMap));
        } else {
            // With no images, the image panels are hidden only on a mobile bill view that was
            // opened in VIEW status; other statuses and views keep them.
            IFormView view = plugin.getView();
            OperationStatus status = view.getFormShowParameter().getStatus();
            if (view instanceof MobileBillView) {
                if (OperationStatus.VIEW.equals(status)) {
                    plugin.getView().setVisible(Boolean.FALSE, "imagelistap", "panelimg");
                }
            }
        }
    }

    /**
     * 获取审核状态字典enum
     *
     * @return Map形式的字典
     */
    public static Map<String, String> getAuditStatus() {
        // A new map is built on each call, with eight audit codes mapped to localized labels; "C"
        // is the approved code that showRegFix filters on.
        Map<String, String> auditMap = new HashMap<>();
        auditMap.put("A", ResManager.loadKDString("暂存", "RegularBaseUtils_11", "hr-hers-formplugin", new Object[0]));
        auditMap.put("B", ResManager.loadKDString("已提交", "RegularBaseUtils_12", "hr-hers-formplugin", new Object[0]));
        auditMap.put("G", ResManager.loadKDString("待重新提交", "RegularBaseUtils_13", "hr-hers-formplugin", new Object[0]));
        auditMap.put("D", ResManager.loadKDString("审批中", "RegularBaseUtils_14", "hr-hers-formplugin", new Object[0]));
        auditMap.put("C", ResManager.loadKDString("审批通过", "RegularBaseUtils_15", "hr-hers-formplugin", new Object[0]));
        auditMap.put("E", ResManager.loadKDString("审批不通过", "RegularBaseUtils_16", "hr-hers-formplugin", new Object[0]));
        auditMap.put("F", ResManager.loadKDString("已废弃", "RegularBaseUtils_17", "hr-hers-formplugin", new Object[0]));
        auditMap.put("LD", ResManager.loadKDString("已删除", "RegularBaseUtils_18", "hr-hers-formplugin", new Object[0]));
        return auditMap;
    }

    /**
     * 辞退操作，打开面板
     * @param view 当前视图
     */
    public static void showQuitPersonPage(IFormView view) {
        // Copies the person and employee custom params from the given view. Person is passed as
        // "id" to hers_regisquit, which is embedded in the flexpersoninfo container of that view.
        Object person = view.getFormShowParameter().getCustomParam("person");
        Object employee = view.getFormShowParameter().getCustomParam("employee");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flexpersoninfo");
        showParameter.setFormId("hers_regisquit");
        showParameter.setCustomParam("id", person);
        showParameter.setCustomParam("employee", employee);
        view.showForm(showParameter);
    }
}

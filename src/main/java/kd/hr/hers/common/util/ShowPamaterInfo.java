/*
 * Opens a person's information pages inside a container of the file page. The three bill variants
 * share viewParameter, which sets the form, view status, container and currentObjectPKId.
 * setPamaterShowByMap leaves the person out and passes a whole map instead, and setBasePamaterShow
 * also looks up the first matching record to open. listParameterShow builds a list filtered to the
 * person instead of a bill.
 */
package kd.hr.hers.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 在档案页面的容器中以查看状态打开人员的信息页面
 */
public class ShowPamaterInfo {

    private ShowPamaterInfo() {
    }

    /**
     * 打开人员的信息页面，页面按当前人员（currentObjectPKId）取数
     *
     * @param targetKey 容器标识
     * @param formId    页面标识
     * @param personId  人员id
     * @param view      档案页面
     */
    public static void setPamaterShow(String targetKey, String formId, Long personId, IFormView view) {
        view.showForm(viewParameter(targetKey, formId, personId));
    }

    /**
     * 打开信息页面，参数一并传给页面
     *
     * @param targetKey 容器标识
     * @param formId    页面标识
     * @param params    页面参数
     * @param view      档案页面
     */
    public static void setPamaterShowByMap(String targetKey, String formId, Map<String, Object> params, IFormView view) {
        // Passing null as the person means viewParameter sets no currentObjectPKId, so the page
        // gets a person only if the map carries one.
        BillShowParameter parameter = viewParameter(targetKey, formId, null);
        parameter.setCustomParams(params);
        view.showForm(parameter);
    }

    /**
     * 打开人员的一条基础信息：页面实体中属于该人员且满足条件的第一条数据
     *
     * @param targetKey 容器标识
     * @param formId    页面标识（即其实体）
     * @param personId  人员id
     * @param filter    附加条件，可为null
     * @param view      档案页面
     */
    public static void setBasePamaterShow(String targetKey, String formId, Long personId, QFilter filter,
                                          IFormView view) {
        BillShowParameter parameter = viewParameter(targetKey, formId, personId);
        // Only the id is read, and the extra filter is the second element of the condition array.
        DynamicObject data = new HRBaseServiceHelper(formId).queryOriginalOne("id",
                new QFilter[]{new QFilter("person", "=", personId), filter});
        // When nothing matches, no pk id is set before the form is shown.
        if (data != null) {
            parameter.setPkId(data.getPkValue());
        }
        view.showForm(parameter);
    }

    /**
     * 以卡片列表打开人员的多条信息
     *
     * @param targetKey  容器标识
     * @param listFormId 列表页面标识
     * @param personId   人员id
     * @param billFormId 信息实体
     * @param view       档案页面
     */
    public static void listParameterShow(String targetKey, String listFormId, Long personId, String billFormId,
                                         IFormView view) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(listFormId);
        parameter.setBillFormId(billFormId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("person", "=", personId));
        // Only rows whose person field equals personId are listed.
        parameter.setListFilterParameter(new ListFilterParameter(filters, null));
        // Sent as a string, as viewParameter does, which matches PersonIdUtil.getPersonId parsing
        // the value back with Long.parseLong.
        parameter.setCustomParam("currentObjectPKId", String.valueOf(personId));
        view.showForm(parameter);
    }

    private static BillShowParameter viewParameter(String targetKey, String formId, Long personId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        // A null personId skips the parameter; setPamaterShowByMap relies on this.
        if (personId != null) {
            parameter.setCustomParam("currentObjectPKId", String.valueOf(personId));
        }
        return parameter;
    }
}

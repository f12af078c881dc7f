/*
 * Fills an edit form with a person's details copied from their retirement handling bill, found
 * through the "person" custom parameter once data is bound. afterBindData parses that id and hands
 * it to setInfoFromRetireManageBill, which copies a fixed set of fields onto the model. Depending
 * on the bill's cadre flag, it then either copies four more fields or hides their controls.
 */
package kd.hr.hers.formplugin.web.retire;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.retire.service.RetireServiceHelper;

public class RetireFileExtraInfo extends HRDataBaseEdit {

    private static final String ISWORKHARDAREA = "isworkhardarea";
    private static final String ISNOSIBLING = "isnosibling";
    private static final String EDUCATION = "education";
    private static final String PROFESSIONAL = "professional";
    private static final String ISCADRE = "iscadre";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The "person" custom parameter must be a numeric string; Long.parseLong throws
        // NumberFormatException on null or non-numeric text, so the form cannot bind without it.
        long personId = Long.parseLong((String) getView().getFormShowParameter().getCustomParam("person"));
        setInfoFromRetireManageBill(personId);
    }

    /**
     * 从退休办理单中取员工信息
     * @param personId 人员id
     */
    private void setInfoFromRetireManageBill(long personId) {
        // 数据库取退休办理单中的数据
        DynamicObject retireManageBill = RetireServiceHelper.getRetireManageBillId(personId);
        // 默认配置 面板属性
        IDataModel model = getModel();
        // Reference fields are read through their ".id" path, so the model receives the primary
        // key rather than the whole referenced object.
        model.setValue("person", retireManageBill.get("person.id"));
        model.setValue("gender", retireManageBill.get("gender"));
        model.setValue("age", retireManageBill.get("age"));
        model.setValue("beginservicedate", retireManageBill.get("beginservicedate"));
        model.setValue("entservicelen", retireManageBill.get("entservicelen"));
        model.setValue("servicelen", retireManageBill.get("servicelen"));
        model.setValue("nationality", retireManageBill.get("nationality.id"));
        model.setValue("nativeplace", retireManageBill.get("nativeplace"));
        model.setValue("regresidence", retireManageBill.get("regresidence"));
        model.setValue(ISCADRE, retireManageBill.get(ISCADRE));
        model.setValue("joblevel", retireManageBill.get("joblevel"));
        model.setValue("jobgrade", retireManageBill.get("jobgrade"));
        model.setValue("birthday", retireManageBill.get("birthday"));
        model.setValue("regresidence", retireManageBill.get("regresidence"));

        // The emptiness check comes first, so a null Boolean is never unboxed by the second
        // operand of the && test.
        Boolean isCadre = retireManageBill.getBoolean(ISCADRE);
        // Only a flag that is present and true copies the four cadre fields. For example, false or
        // null takes the else branch.
        if (!HRObjectUtils.isEmpty(isCadre) && isCadre) {
            // 干部才显示以下字段
            model.setValue(ISWORKHARDAREA, retireManageBill.get(ISWORKHARDAREA));
            model.setValue(ISNOSIBLING, retireManageBill.get(ISNOSIBLING));
            model.setValue(EDUCATION, retireManageBill.get(EDUCATION));
            model.setValue(PROFESSIONAL, retireManageBill.get(PROFESSIONAL));
        } else {
            // In the non-cadre case these fields keep whatever value the model already had. Only
            // their controls are hidden; nothing is cleared.
            getView().setVisible(Boolean.FALSE, ISWORKHARDAREA);
            getView().setVisible(Boolean.FALSE, ISNOSIBLING);
            getView().setVisible(Boolean.FALSE, EDUCATION);
            getView().setVisible(Boolean.FALSE, PROFESSIONAL);
        }
    }
}

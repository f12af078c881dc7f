/*
 * Before data is bound, asks PageImplantHelper to show the related page of form hers_empentrel_rp
 * inside a container of this view.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * @Description 雇佣记录，正文部分
 */
public class EmpentrelRpView extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        //获取到当前页面IFormView对象
        IFormView view = this.getView();

        // 在当前页面的容器中展示关联页面
        PageImplantHelper.showRelatedPageInContainer(
                // 本页面对应表单的唯一标识
                "hers_empentrel_rp",
                // 当前页面的IFormView
                view);
    }
}

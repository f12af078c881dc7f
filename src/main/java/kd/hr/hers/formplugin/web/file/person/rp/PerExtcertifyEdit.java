/*
 * Edit plugin for a qualification record that ties the validity date to the long-term checkbox:
 * when the box is ticked the validity date is cleared and locked, otherwise it can be edited.
 * afterBindData applies this state when data loads, and propertyChanged keeps it in step whenever
 * the box changes. Before any operation, beforeDoOperation rejects an obtain date later than the
 * validity date when both are filled. On save it also requires either a validity date or the
 * ticked box.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DateProp;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description: 个人资质编辑
 * @Title: PerExtcertifyEdit
 */
public class PerExtcertifyEdit extends HRDataBaseEdit {

    // 获得日期
    public static final String OBTAINTIME = "obtaintime";

    // 有效日期
    public static final String VALIDITYTIME = "validitytime";

    // 长期有效
    public static final String ISNOFIXEDTERM = "isnofixedterm";

    /**
     * 设置长期有效时的视图状态
     * @param e EventObject
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 读取模型和视图
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // 获取长期有效的值
        Boolean isnoFixedterm = (Boolean)model.getValue(ISNOFIXEDTERM);

        // A ticked box also clears the validity date on load, so a long-term record never shows a
        // leftover date.
        if (isnoFixedterm) {
            view.setEnable(false, VALIDITYTIME);
            model.setValue(VALIDITYTIME, null);
        } else {
            view.setEnable(true, VALIDITYTIME);
        }

        // The validity field is marked required every time data is bound. beforeDoOperation lifts
        // that mark again on save and runs its own check, which accepts the long-term box in place
        // of a date.
        FieldEdit valiDate = this.getView().getControl(VALIDITYTIME);
        valiDate.setMustInput(true);

    }

    /**
     * 保存时校验日期及有效期
     * @param args 操作事件参数
     */
    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        IDataModel model = this.getModel();

        // 当表单中的日期都不为空时保存校验开始日期与有效日的合理性
        if ((model.getValue(OBTAINTIME) != null) && (model.getValue(VALIDITYTIME) != null)) {
            // This date check runs for every operation, not only save, as long as both dates are
            // filled.
            verifyDate(args);
        }

        // 保存操作时校验有效期是否填写
        FormOperate formOperate = (FormOperate)args.getSource();
        if (formOperate.getOperateKey().equals("save")) {

            // 取消有效期必填
            FieldEdit valiDate = this.getView().getControl(VALIDITYTIME);
            // Clearing the required flag here lets a long-term record with no validity date get
            // past the field's own required mark. The rule is enforced by the check just below
            // instead.
            valiDate.setMustInput(false);

            Boolean isnoFixedterm = (Boolean)model.getValue(ISNOFIXEDTERM);
            // The save is blocked only when the validity date is empty and long-term is also not
            // ticked; either one on its own is enough to save.
            if ((model.getValue(VALIDITYTIME) == null) && (!isnoFixedterm)) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager
                    .loadKDString("需要填写有效期或者勾选长期有效", "PerExtcertifyEdit_0", "hr-hers-formplugin", new Object[0]));
            }

        }

    }

    @Override
    public void propertyChanged(final PropertyChangedArgs e) {

        String key = e.getProperty().getName();
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        // 长期有效变化时,设置有效期是否可编辑
        if (ISNOFIXEDTERM.equals(key)) {
            Boolean isnoFixedterm = (Boolean)model.getValue(ISNOFIXEDTERM);

            // Ticking the box drops any validity date already entered. Unticking it re-enables the
            // field but leaves it empty.
            if (isnoFixedterm) {
                model.setValue(VALIDITYTIME, null);
                view.setEnable(false, VALIDITYTIME);
            } else {
                view.setEnable(true, VALIDITYTIME);
            }

        }

    }

    private void verifyDate(final BeforeDoOperationEventArgs args) {
        IDataModel model = this.getView().getModel();

        DateProp startProp = (DateProp)model.getProperty(OBTAINTIME);
        DateProp endProp = (DateProp)model.getProperty(VALIDITYTIME);

        String startDateName = startProp.getDisplayName().getLocaleValue();
        String endDateName = endProp.getDisplayName().getLocaleValue();

        Date startDate = (Date)model.getValue(OBTAINTIME);
        Date endDate = (Date)model.getValue(VALIDITYTIME);
        StringBuilder sb = new StringBuilder();
        // The millisecond difference must be positive to fail, so equal dates pass. For example,
        // an obtain time of 2000 ms and a validity time of 1000 ms give 1000, which cancels the
        // operation. The message joins the obtain date's display label with two localized
        // fragments.
        if ((startDate.getTime() - endDate.getTime()) > 0) {
            sb.append(startDateName);
            sb.append(ResManager.loadKDString("不能晚于", "PerExtcertifyEdit_1", "hr-hers-formplugin", new Object[0]));
            sb.append(ResManager.loadKDString("有效期", "PerExtcertifyEdit_2", "hr-hers-formplugin", new Object[0]));
            this.getView().showErrorNotification(sb.toString());
            args.setCancel(true);
        }
    }

}

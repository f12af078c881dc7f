/*
 * Edit-form plugin for a professional-title record that keeps the details text in step with the
 * chosen professional item and stops a save when the first date is later than the second. When
 * data is bound, and again whenever the professional field changes, the name of that item's
 * protitletype is copied into details as a LocaleString. On save, beforeDoOperation calls
 * verifyDate only when both dates are filled, and verifyDate cancels the operation with a tip
 * built from the two fields' display names.
 */
package kd.hr.hers.formplugin.web.file.person.rp;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DateProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class PerProtitleRpEdit extends HRDataBaseEdit {

    /**
     * Keys of the two date fields compared on save; the first must not be later than the second.
     */
    private static final String FIRSTTIME = "firsttime";
    private static final String SECONDTIME = "secondtime";

    /**
     * professional holds a reference object, and details receives the name of that object's
     * protitletype.
     */
    private static final String PROFESSIONAL = "professional";
    private static final String DETAILS = "details";

    /**
     * 初始化数据
     *
     * @param e 事件对象
     */
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        IDataModel model = this.getModel();
        if (model.getValue(PROFESSIONAL) != null) {
            DynamicObject profession = (DynamicObject) model.getValue(PROFESSIONAL);
            String protileTypeName = profession.getString("protitletype.name");
            model.setValue(DETAILS, new LocaleString(protileTypeName));
        }

        // Writing details above counts as a model change, so the dirty flag is reset; without
        // this, a form that was only opened would already be marked as changed.
        this.getModel().setDataChanged(false);
    }

    /**
     * 监听字段值变更事件
     */
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        // 获取改变的字段的id
        String name = property.getName();
        // 获取当前的数据实体模型
        IDataModel model = this.getModel();

        // Only the professional field is handled; clearing it also clears details, so no stale
        // type name is left behind.
        if (PROFESSIONAL.equals(name)) {
            if (model.getValue(PROFESSIONAL)!=null) {
                DynamicObject profession = (DynamicObject) model.getValue(PROFESSIONAL);
                String protileTypeName = profession.getString("protitletype.name");
                model.setValue(DETAILS, new LocaleString(protileTypeName));
            } else {
                model.setValue(DETAILS, null);
            }
        }
    }

    /**
     * 开始时间不能晚于结束时间校验
     */

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if (StringUtils.equals(operate.getOperateKey(), "save")) {
            if (this.getModel().getValue(FIRSTTIME) != null && this.getModel().getValue(SECONDTIME) != null) { //两个日期均不为空时才校验
                verifyDate(args);
            }
        }
    }

    /**
     * Expects both dates to be non-null, which the caller checks; getTime on a missing date would
     * throw.
     */
    private void verifyDate(BeforeDoOperationEventArgs args) {
        IDataModel model = this.getView().getModel();
        DateProp firstProp = (DateProp) model.getProperty(FIRSTTIME);
        DateProp secondProp = (DateProp) model.getProperty(SECONDTIME);

        String firstDisplay = firstProp.getDisplayName().getLocaleValue();
        String secondDisplay = secondProp.getDisplayName().getLocaleValue();

        Date firsttime = (Date) model.getValue(FIRSTTIME);
        Date secondtime = (Date) model.getValue(SECONDTIME);
        StringBuilder sb = new StringBuilder();
        // The difference must be strictly positive, so equal dates pass; for example, first at
        // 5000 ms and second at 3000 ms gives 2000 > 0, and the save is cancelled.
        if (firsttime.getTime() - secondtime.getTime() > 0) {
            //显示不能保存
            sb.append(firstDisplay);
            sb.append(ResManager.loadKDString("不能晚于", "PerProtitleRpEdit_0", "hr-hers-formplugin"));
            sb.append(secondDisplay);
            this.getView().showTipNotification(sb.toString());
            // Cancelling stops the save after the tip is shown.
            args.setCancel(true);
        }
    }

}

/*
 * Maps each approval status of a bill to a localized name and a text color and writes both onto a
 * status label. Constant names A to G match the auditstatus values. handle sets the name from the
 * resource id, using the Chinese text as the default, and then the color. Approved bills override
 * handle to relabel themselves once an effective date has been recorded.
 */
package kd.hr.hers.business.parttime.enums;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.metadata.form.control.LabelAp;

/**
 * 单据审批状态的显示：每个状态（auditstatus的值）对应的名称和颜色
 */
public enum ParttimeStatusEnum {
    /**
     * 暂存
     */
    A("暂存", "ParttimeStatusEnum_0", "#666666"),
    /**
     * 已提交
     */
    B("已提交", "ParttimeStatusEnum_1", "#276FF5"),
    /**
     * 审批通过；单据已生效（有生效日期）时显示已生效
     */
    C("审批通过", "ParttimeStatusEnum_2", "#26B175") {
        @Override
        public void handle(IFormView view, IDataModel model, LabelAp statusLabel) {
            // The base call runs first so the color and default name are set. Only the name is
            // then replaced, so an effective bill keeps the approved green.
            super.handle(view, model, statusLabel);
            // eventeffectdate is stamped when the effect task turns the bill into a part-time
            // post, so a non-null value marks the bill as already in force.
            if (model.getValue("eventeffectdate") != null) {
                statusLabel.setName(new LocaleString(
                        ResManager.loadKDString("已生效", "ParttimeStatusEnum_7", "hr-hers-business")));
            }
        }
    },
    /**
     * 审批中
     */
    D("审批中", "ParttimeStatusEnum_3", "#FF991C"),
    /**
     * 审批不通过
     */
    E("审批不通过", "ParttimeStatusEnum_4", "#FC6C6A"),
    /**
     * 已废弃
     */
    F("已废弃", "ParttimeStatusEnum_5", "#999999"),
    /**
     * 待重新提交
     */
    G("待重新提交", "ParttimeStatusEnum_6", "#FF991C");

    private final String name;

    private final String resourceId;

    private final String color;

    ParttimeStatusEnum(String name, String resourceId, String color) {
        this.name = name;
        this.resourceId = resourceId;
        this.color = color;
    }

    /**
     * 把状态名称和颜色写到状态标签上
     *
     * @param view        单据视图
     * @param model       单据模型
     * @param statusLabel 状态标签
     */
    public void handle(IFormView view, IDataModel model, LabelAp statusLabel) {
        // name doubles as the default text when the resource id has no translation.
        statusLabel.setName(new LocaleString(ResManager.loadKDString(name, resourceId, "hr-hers-business")));
        statusLabel.setForeColor(color);
    }
}

package kd.hr.hers.business.common;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 信息块待审核数据校验：人员有已提交待审核（auditstatus为B）的档案变更单时，其档案信息块不可编辑
 */
public class HisValidateUtil {

    private HisValidateUtil() {
    }

    /**
     * 校验信息块是否有待审核数据，有时在页面上提示
     *
     * @param personId 人员id
     * @param entityId 信息块标识
     * @param view     页面
     * @return 是否有待审核数据
     */
    public static boolean hasUncheckedValue(long personId, String entityId, IFormView view) {
        boolean unchecked = isUnchecked(personId);
        if (unchecked) {
            view.showErrorNotification(getUncheckedMsg());
        }
        return unchecked;
    }

    /**
     * 列表操作前校验信息块是否有待审核数据，提示由列表给出
     *
     * @param personId   人员id
     * @param billFormId 信息块标识
     * @param args       操作参数
     * @return 是否有待审核数据
     */
    public static boolean hasListUncheckedValue(long personId, String billFormId, BeforeDoOperationEventArgs args) {
        return isUnchecked(personId);
    }

    /**
     * 有待审核数据时提示并取消操作
     *
     * @param personId 人员id
     * @param entityId 信息块标识
     * @param view     页面
     * @param args     操作参数
     */
    public static void stopWhenUnchecked(String personId, String entityId, IFormView view,
                                         BeforeDoOperationEventArgs args) {
        if (personId != null && hasUncheckedValue(Long.parseLong(personId), entityId, view)) {
            args.setCancel(true);
        }
    }

    private static boolean isUnchecked(long personId) {
        return new HRBaseServiceHelper("hers_empfilechangebill").isExists(new QFilter[]{
                new QFilter("person", "=", personId), new QFilter("auditstatus", "=", "B")});
    }

    private static String getUncheckedMsg() {
        return ResManager.loadKDString("该信息块中有待审核数据，为了确保数据准确性，建议先审核完成后再进行编辑",
                "HisValidateUtil_0", "hr-hers-business");
    }
}

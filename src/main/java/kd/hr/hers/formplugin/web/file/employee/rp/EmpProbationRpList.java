/*
 * Cancels any list operation the user lacks permission for on the hers_empprobation_rpview page
 * and shows the no-permission notice instead.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.servicehelper.EmpFilePermissionServiceHelper;

/**
 * 
 * @Description    转正档案列表插件
 */
public class EmpProbationRpList extends HRDataBaseList {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        // The event source is cast to FormOperate, so the check is made per operation rather than
        // once per list.
        FormOperate formOperate = (FormOperate) args.getSource();
        boolean hasPerm = EmpFilePermissionServiceHelper.hasOpPerm(formOperate, "hers_empprobation_rpview");
        if (!hasPerm) {
            this.getView().showErrorNotification(HRBaseUtils.getNoPermMsg());
            args.setCancel(true);
        }
    }
}

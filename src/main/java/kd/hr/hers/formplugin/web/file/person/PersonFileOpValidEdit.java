/*
 * Cancels a form operation when the person's page has field changes that are not saved, and always
 * lets the operation keyed "cancer" through unchecked.
 */
package kd.hr.hers.formplugin.web.file.person;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hers.business.file.dataservice.depemp.FieldOpHisServiceHelper;
import kd.hr.hers.common.util.PersonIdUtil;

public class PersonFileOpValidEdit extends HRDataBaseEdit {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof FormOperate
                && "cancer".equals(((FormOperate) args.getSource()).getOperateKey())) {
            return;
        }
        String pageNumber = getView().getFormShowParameter().getFormId();
        // 获取人员ID
        long personId = PersonIdUtil.getPersonId(pageNumber, getView(), null);
        // 判断数据是否有变更未保存
        boolean isChanged = FieldOpHisServiceHelper.isPageChanged(personId, pageNumber);

        // The tips run on every checked operation, before cancellation is decided and whether or
        // not anything changed.
        PersonIdUtil.showErrorTips(pageNumber, getView(), null);

        if (isChanged) {
            // Cancelling here stops the operation from running.
            args.setCancel(true);
        }

    }
}

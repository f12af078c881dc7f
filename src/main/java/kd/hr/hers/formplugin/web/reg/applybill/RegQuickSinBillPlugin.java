/*
 * Hides one of two submit toolbar buttons once the bill's data is bound, based on the bill type:
 * quick-single bills lose bar_submit, HR or employee bills lose bar_submiteffect, and any other
 * type keeps both buttons visible.
 */
package kd.hr.hers.formplugin.web.reg.applybill;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.hr.hers.common.regularenum.RegBillTypeEnum;

public class RegQuickSinBillPlugin extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String regBillType = (String) getView().getModel().getValue("regbilltype");
        if (RegBillTypeEnum.QUICKSINGLE.getStatus().equals(regBillType)) {
            getView().setVisible(Boolean.FALSE, "bar_submit");
        } else if (RegBillTypeEnum.HR.getStatus().equals(regBillType) || RegBillTypeEnum.EMP.getStatus().equals(regBillType)) {
            getView().setVisible(Boolean.FALSE, "bar_submiteffect");
        }
    }
}

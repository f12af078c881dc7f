/*
 * After binding, reads the "salstd" amount from the model and writes it back rounded to two
 * decimals, so this preview shows the pay standard at fixed cent precision.
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 功能描述(Description)：内推内荐记录的薪酬预览页面
 */

public class IntShpComViewPlugin extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IDataModel model = this.getModel();
        BigDecimal salstd = (BigDecimal) model.getValue("salstd");
        // Rounds half even to two decimals. For example, 1234.565 becomes 1234.56 and 1234.575
        // becomes 1234.58.
        BigDecimal newSalstd = salstd.setScale(2, BigDecimal.ROUND_HALF_EVEN);
        model.setValue("salstd", newSalstd);

    }
}

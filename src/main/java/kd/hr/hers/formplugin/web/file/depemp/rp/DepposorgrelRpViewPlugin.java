/*
 * Embeds the related hers_empposorgrel_rp page after binding and fills two title labels: the total
 * number of hers_emporgrelall records for the person and a count for the current year. The person
 * id comes from the currentObjectPKId custom parameter of the form's show parameter and must parse
 * as a long.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import java.time.LocalDate;
import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * 人员岗位任职经历集插件类
 */
public class DepposorgrelRpViewPlugin extends HRDynamicFormBasePlugin {

    private static final String PAGE_EMPORGRELALL = "hers_emporgrelall";
    private static final String LBL_CHANGETIMES = "changetimes";
    private static final String LBL_CURYEARCHANGETIMES = "curyearchangetimes";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 人员信息维护页签动态实现
        IFormView view = this.getView();
        //查询并显示人员信息集
        PageImplantHelper.showRelatedPageInContainer("hers_empposorgrel_rp", view);

        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 获取组织信息维护打开界面参数
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setCustomParam("currentObjectPKId", personId);

        // 显示异动次数
        setTitelChangeLbl();
    }

    /**
     * 设置标题栏的异动次数
     */
    private void setTitelChangeLbl() {
        // Long.valueOf throws if the parameter is missing or not numeric.
        String personId = (String) this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // 根据人员信息集查询该人员所有异动次数
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(PAGE_EMPORGRELALL);
        DynamicObject[] posorgrelData = serviceHelper.query(
                "startdate,enddate",
                new QFilter[]{new QFilter("person", "=", Long.valueOf(personId))}
        );

        Label changeLbl = (Label) this.getView().getControl(LBL_CHANGETIMES);
        Label curYearChangeLbl = (Label) this.getView().getControl(LBL_CURYEARCHANGETIMES);

        // 显示该人员所有异动次数
        int dataLength = posorgrelData.length;
        // The total is the raw record count, with no adjustment.
        changeLbl.setText(String.valueOf(dataLength));

        // 计算本年异动次数
        if (dataLength != 0) {
            int j = 0;
            for (int i = 0; i < dataLength; i++) {
                // 判断当前年和任职经历的日期的年是不是同一年
                LocalDate now = LocalDate.now();
                int curYear = now.getYear();
                Date startdate = posorgrelData[i].getDate("startdate");
                Date enddate = posorgrelData[i].getDate("enddate");
                int startDateYear = HRDateTimeUtils.getYear(startdate);
                int endDateYear;
                String endDateChar = HRDateTimeUtils.format(enddate, "yyyy-MM-dd");
                // An open-ended record is treated as ending in the current year, so each one
                // counts toward this year.
                if ("2199-12-31".equals(endDateChar)) {
                    endDateYear = curYear;
                } else {
                    endDateYear = HRDateTimeUtils.getYear(enddate);
                }
                // 日期满足条件记录数+1
                if (startDateYear == curYear || endDateYear == curYear) {
                    j++;
                }
            }
            if (j == 0) {
                // 年份不对，显示为0
                curYearChangeLbl.setText(String.valueOf(j));
            } else {
                // 记录数满足，-1 , 任职列表中的第一条数据是插入的数据
                curYearChangeLbl.setText(String.valueOf(j - 1));
            }
        }
    }
}

/*
 * Before binding, embeds the performance list for the person. It then counts that person's
 * hers_emppfmfile records, both in total and for the level values "0", "1" and "2". Each count is
 * written into its own label, so the overview shows the total next to a count per level.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

/**
 * @Description:绩效成绩总览以及绩效考核列表的展示
 */
public class DepPerformanceFileRpViewPlugin extends HRDynamicFormBasePlugin {
    public static final String PAGE_PERFORMANCEFILE_RP = "hers_performancefile_rp";
    public static final String PAGE_PERFORMANCE = "hers_emppfmfile";
    public static final String LEVEL = "level"; // 总览的成绩级别
    /**
     * Level values are compared as strings, so stored values must match these texts exactly to be
     * counted.
     */
    public static final String S = "0";
    public static final String A = "1";
    public static final String B = "2";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = this.getView();
        // 展示绩效成绩
        PageImplantHelper.showRelatedPageInContainer(PAGE_PERFORMANCEFILE_RP, view);
        // 总览得分
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setCustomParam("currentObjectPKId", personId);
        // 获取数据库中该人员的数据条数
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(PAGE_PERFORMANCE);
        // Only the level field is queried; the number of rows returned is the total shown.
        DynamicObject[] performanceData = serviceHelper.query(LEVEL, new QFilter[] {new QFilter("person", "=", personId)});
        Label dataNumber = (Label)this.getView().getControl("datanumber");
        // The total counts every record, including levels outside the three counted below. For
        // example, levels 0, 0, 1, 2 and 3 give a total of 5, with 2, 1 and 1 in the level labels.
        dataNumber.setText(String.valueOf(performanceData.length));
        // 各级别的数据条数
        int sCount = 0;
        int aCount = 0;
        int bCount = 0;
        for(DynamicObject singleData : performanceData) {
            String levelIndex = singleData.getString(LEVEL);
            // Any other level value falls to default and is counted only in the total.
            switch(levelIndex) {
                case S:
                    ++sCount;
                    break;
                case A:
                    ++aCount;
                    break;
                case B:
                    ++bCount;
                    break;
                default:
                    break;
            }
        }
        // 设置label中各级别的数据条数
        Label sLevel = (Label)this.getView().getControl("slevelnumber");
        sLevel.setText(String.valueOf(sCount));
        Label aLevel = (Label)this.getView().getControl("alevelnumber");
        aLevel.setText(String.valueOf(aCount));
        Label bLevel = (Label)this.getView().getControl("blevelnumber");
        bLevel.setText(String.valueOf(bCount));
    }
}

/*
 * Before binding, adds one row to the salaryadjdetail entry for each adjustment the helper returns
 * for the signed-in person. Each row is a string list read by position: 0 is the reason, 1 the
 * range, 2 the effective date. The first row also feeds the two summary labels. If the helper
 * returns no rows, the labels keep their defaults.
 */
package kd.hr.hers.formplugin.web.pantalresume;

import java.text.ParseException;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.pantalresume.SalaryAnalysisHelper;

/**
 * Fills the salary adjustment grid and the latest-adjustment labels for the signed-in person.
 */
public class SalaryAnalysisAdjustmentPlugin extends HRDynamicFormBasePlugin{

    private Log logger = LogFactory.getLog(SalaryAnalysisAdjustmentPlugin.class);
    /**
     * The id is read once, when the plugin is built.
     */
    private String personId = String.valueOf(PersonInitHelper.initPersonId());

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        List<List<String>> salaryAdjData = SalaryAnalysisHelper.getSalaryAdjustmentData(personId);
        // New rows are appended after any rows the entry already holds.
        DynamicObjectCollection rows = this.getModel().getEntryEntity("salaryadjdetail");
        for(List<String> rowData : salaryAdjData){
            DynamicObject row = rows.addNew();
            row.set("adjreason",rowData.get(0));
            row.set("range",rowData.get(1));
            row.set("effectivedate",rowData.get(2));
        }
        // 第一组数据作为最近一次调薪
        if (!salaryAdjData.isEmpty()){
            List<String> latestSalaryAdjData = salaryAdjData.get(0);
            adjustmentLabelInit(this,latestSalaryAdjData);
        }
    }

    private void adjustmentLabelInit(HRDynamicFormBasePlugin hrDynamicFormBasePlugin,List<String> latestSalaryAdjData){
        // The controls are fetched through the passed plugin, so the method depends only on that
        // plugin's view.
        Label lblSalaryAdjYrsDis = (Label) hrDynamicFormBasePlugin.getControl("adjyeardistance");
        Label lblSalaryAdjRange = (Label) hrDynamicFormBasePlugin.getControl("adjrange");
        if(null != latestSalaryAdjData){
            try {
                lblSalaryAdjRange.setText(latestSalaryAdjData.get(1));
                // The helper parses the date text, index 2. On a ParseException the error is
                // logged and the distance label is left unchanged, while the range label was
                // already set on the line before.
                lblSalaryAdjYrsDis.setText(SalaryAnalysisHelper.yearDistanceCalcuate(latestSalaryAdjData.get(2)));
            } catch (ParseException e) {
                logger.error(e);
            }
        }
    }
}

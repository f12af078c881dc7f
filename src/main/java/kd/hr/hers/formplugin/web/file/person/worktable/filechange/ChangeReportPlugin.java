/*
 * Fills a change-summary form once its data is bound. It takes the bound person and asks the
 * integrity service for that person's current and future completeness values. It then shows the
 * rounded future value and the difference from the current one, worded as a rise or a fall. It
 * also builds a line of operation counts from the "operateclassify" parameter passed when the form
 * was opened. Both private helpers are called only from afterBindData and share no state apart
 * from the logger.
 */
package kd.hr.hers.formplugin.web.file.person.worktable.filechange;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;

/**
 * 文件字段变动汇总报告
 * 前端插件
 */
public class ChangeReportPlugin extends HRDynamicFormBasePlugin {
    private Log logger = LogFactory.getLog(ChangeReportPlugin.class);
    private static final String FUTUREINTE_LBL = "futureintelbl";
    private static final String DIFFERINTE_LBL = "differintelbl";
    private static final String CHANGE_LBL = "changelbl";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = getModel();
        IFormView view = getView();
        // The model's person field must hold a value, because its id is read without a null check.
        DynamicObject person = (DynamicObject) model.getValue("person");
        // 获取当前人员的信息完整度和将来信息完整度
        Map<String, Object> integrityInfo = getIntegrityInfo(person.getLong("id"));
        // 获取本次变动信息，如修改字段多少条等信息
        String changeInfo = getChangeInfo();
        // 设置本次变动信息
        Label changeLbl = (Label) view.getControl(CHANGE_LBL);
        changeLbl.setText(changeInfo);

        // Both values arrive as strings and are rounded half-even to whole numbers, so "72.5"
        // becomes 72 and "73.5" becomes 74. A text that is not a number makes the BigDecimal
        // constructor throw NumberFormatException.
        int curInte = new BigDecimal(String.valueOf(integrityInfo.get("now")))
                .setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue();
        int futInte = new BigDecimal(String.valueOf(integrityInfo.get("future")))
                .setScale(0, BigDecimal.ROUND_HALF_EVEN).intValue();
        int diffInte = futInte - curInte;
        Label diffLbl = (Label) view.getControl(DIFFERINTE_LBL);
        Label furLbl = (Label) view.getControl(FUTUREINTE_LBL);
        furLbl.setText(String.valueOf(futInte));
        // A zero difference counts as a rise and shows 0%. The label always shows the absolute
        // value, so current 80 and future 75 give -5 and the "lowered" text followed by 5%.
        if (diffInte >= 0) {
            diffLbl.setText(
                    ResManager.loadKDString("提高了", "ChangeReportPlugin_0", "hr-hers-formplugin", new Object[0])
                            + String.valueOf(Math.abs(diffInte)) + "%");
        } else {
            diffLbl.setText(
                    ResManager.loadKDString("降低了", "ChangeReportPlugin_1", "hr-hers-formplugin", new Object[0])
                            + String.valueOf(Math.abs(diffInte)) + "%");
        }
    }

    /**
     * If either service call returns null, it is replaced by "0", so afterBindData always gets a
     * number it can parse.
     */
    private Map<String, Object> getIntegrityInfo(Long personId) {
        String currentIntegrity = ERFileIntegrityFactory.getERFileIntegrity()
                .getTotalComResultByCurrent(personId);
        String futureIntegrity = ERFileIntegrityFactory.getERFileIntegrity().getTotalComResultByFuture(personId);
        Map<String, Object> resultMap = new HashMap<>();
        currentIntegrity = (currentIntegrity == null) ? "0" : currentIntegrity;
        futureIntegrity = (futureIntegrity == null) ? "0" : futureIntegrity;
        resultMap.put("now", currentIntegrity);
        resultMap.put("future", futureIntegrity);
        return resultMap;
    }

    private String getChangeInfo() {
        BillShowParameter billShowParameter = (BillShowParameter) getView().getFormShowParameter();
        String operate = (String) billShowParameter.getCustomParam("operateclassify");
        Map<String, Integer> operateMap = new HashMap<>();
        try {
            // The parameter is read as JSON mapping an operation code to a count. If parsing
            // throws IOException, the map stays empty and the change label ends up blank.
            operateMap = (Map) HRJSONUtils.cast(operate, HashMap.class, new Class[]{String.class, Integer.class});
        } catch (IOException e) {
            logger.error(e);
        }
        StringBuilder sb = new StringBuilder();
        // Key "0" means added records, "1" modified records and "2" changed fields; any other key
        // is skipped. Segments follow HashMap iteration order, not the numeric order of the codes.
        for (Map.Entry<String, Integer> entry : operateMap.entrySet()) {
            String key = entry.getKey();
            Integer count = entry.getValue();
            if ("1".equals(key)) {
                sb.append(
                        ResManager.loadKDString("修改", "ChangeReportPlugin_2", "hr-hers-formplugin", new Object[0]));
                sb.append(String.valueOf(count));
                sb.append(
                        ResManager.loadKDString("条记录,", "ChangeReportPlugin_3", "hr-hers-formplugin", new Object[0]));
            } else if ("2".equals(key)) {
                sb.append(
                        ResManager.loadKDString("变更字段", "ChangeReportPlugin_4", "hr-hers-formplugin", new Object[0]));
                sb.append(String.valueOf(count));
                sb.append(ResManager.loadKDString("个,", "ChangeReportPlugin_5", "hr-hers-formplugin", new Object[0]));
            } else if ("0".equals(key)) {
                sb.append(
                        ResManager.loadKDString("新增", "ChangeReportPlugin_6", "hr-hers-formplugin", new Object[0]));
                sb.append(String.valueOf(count));
                sb.append(
                        ResManager.loadKDString("条记录,", "ChangeReportPlugin_3", "hr-hers-formplugin", new Object[0]));
            }
        }
        // 去掉末尾的逗号
        if (sb.length() > 0) {
            // Every segment's closing resource text ends with a comma in its default form, so this
            // drops the separator after the last segment, e.g. "修改3条记录," becomes "修改3条记录".
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}

/*
 * Builds the export behind the batch-submit confirmation page of the part-time application list: a
 * fixed header of seven localized columns and rows reshaped to fit it. The content holder takes
 * the header and the raw rows through setters. doExcelDataHandle then keeps only the header keys
 * of each raw row, in header order. The header keys must therefore equal the keys used in the raw
 * row maps, including isCommit and unEnableReason.
 */
package kd.hr.hers.business.parttime.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

/**
 * 兼职申请单列表批量提交确认页的导出明细
 */
public class ParttimeApplyBillListExcelHandler {

    private ParttimeApplyBillListExcelHandler() {
    }

    /**
     * 导出明细的列头
     */
    public static class ParttimeApplyBillListExcelHeader {

        /**
         * 列头：单据编号、姓名、兼职公司、兼职部门、兼职岗位、是否可提交、不可提交原因
         *
         * @return 列头
         */
        public List<HRExportHeadObject> buildExcelHeader() {
            // Returns a new mutable list on each call, so a caller may add or drop columns without
            // affecting other exports.
            return new ArrayList<>(Arrays.asList(
                    head("billno", "单据编号", "ParttimeApplyBillListExcelHandler_0"),
                    head("person.name", "姓名", "ParttimeApplyBillListExcelHandler_1"),
                    head("company.name", "兼职公司", "ParttimeApplyBillListExcelHandler_2"),
                    head("adminorg.name", "兼职部门", "ParttimeApplyBillListExcelHandler_3"),
                    head("position.name", "兼职岗位", "ParttimeApplyBillListExcelHandler_4"),
                    head("isCommit", "是否可提交", "ParttimeApplyBillListExcelHandler_5"),
                    head("unEnableReason", "不可提交原因", "ParttimeApplyBillListExcelHandler_6")));
        }

        private static HRExportHeadObject head(String key, String name, String resourceId) {
            // The Chinese name is the default text for the resource id, and all columns use the
            // hr-hers-business project.
            return new HRExportHeadObject(key, ResManager.loadKDString(name, resourceId, "hr-hers-business"));
        }
    }

    /**
     * 导出明细：文件名、列头和明细行
     */
    public static class ParttimeApplyBillListExcelContent {

        private String excelName;

        /**
         * Defaults to empty, so if no header is set every exported row comes out as an empty map.
         */
        private List<HRExportHeadObject> excelHeader = new ArrayList<>();

        private List<Map<String, Object>> excelOriginalData = new ArrayList<>();

        public String getExcelName() {
            return excelName;
        }

        public void setExcelName(String excelName) {
            this.excelName = excelName;
        }

        public void setExcelHeader(List<HRExportHeadObject> excelHeader) {
            this.excelHeader = excelHeader;
        }

        public void setExcelOriginalData(List<Map<String, Object>> excelOriginalData) {
            this.excelOriginalData = excelOriginalData;
        }

        public List<HRExportHeadObject> getExcelDataListHeader() {
            return excelHeader;
        }

        /**
         * 按列头整理明细行：每行只含列头的列，按列头的顺序，空值为空字符串
         *
         * @return 明细行
         */
        public List<Map<String, Object>> doExcelDataHandle() {
            // Produces one output row per raw row, in the same order.
            List<Map<String, Object>> rows = new ArrayList<>(excelOriginalData.size());
            for (Map<String, Object> data : excelOriginalData) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (HRExportHeadObject head : excelHeader) {
                    Object value = data.get(head.getKey());
                    // A key absent from the raw row and a null value both become "". For example,
                    // header billno, person.name with raw {billno=X, extra=Y} gives {billno=X,
                    // person.name=""}.
                    row.put(head.getKey(), value == null ? "" : value);
                }
                rows.add(row);
            }
            return rows;
        }
    }
}

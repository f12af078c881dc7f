/*
 * Builds the open parameters for a modal batch-operation confirmation page. A ConfirmPageBuilder
 * owns one FormShowParameter, created with the form id. Each setter writes a group of custom
 * params into it and returns the builder, so calls can be chained in any order before build().
 * Counts, export data, id lists, operation name and caption are independent. Any group that is not
 * set is simply absent from the parameter.
 */
package kd.hr.hers.common.parttime.util;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

/**
 * 批量操作确认页
 */
public class ConfirmPageUtil {

    private ConfirmPageUtil() {
    }

    /**
     * 确认页的打开参数：人数（全部、可执行、待确认、不可执行）、操作名称、可导出的明细、可执行和待确认的单据id。
     * 确认后由确认页重新执行父页面缓存的操作。
     */
    public static class ConfirmPageBuilder {

        /**
         * There is one parameter object per builder. build() hands out this same instance, so
         * setter calls made after build() still change what was returned.
         */
        private final FormShowParameter parameter = new FormShowParameter();

        /**
         * @param formId 确认页标识
         */
        public ConfirmPageBuilder(String formId) {
            parameter.setFormId(formId);
            // Every page opened through this builder is modal, and isjump starts as false; no
            // setter here changes it.
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam("isjump", Boolean.FALSE);
        }

        /**
         * 人数
         *
         * @param allPerson         全部人数
         * @param fitPerson         可执行人数
         * @param waitConfirmPerson 待确认人数
         * @param unfitPerson       不可执行人数
         * @return 本构建器
         */
        public ConfirmPageBuilder setBasePersonParams(int allPerson, int fitPerson, int waitConfirmPerson, int unfitPerson) {
            // Counts are stored as decimal strings under four fixed keys; for example, 10 becomes
            // "10".
            parameter.setCustomParam("allperson", String.valueOf(allPerson));
            parameter.setCustomParam("fitperson", String.valueOf(fitPerson));
            parameter.setCustomParam("wait_confirm_person", String.valueOf(waitConfirmPerson));
            parameter.setCustomParam("unfitperson", String.valueOf(unfitPerson));
            return this;
        }

        /**
         * 可导出的明细
         *
         * @param excelName  导出文件名
         * @param exportData 明细行
         * @param header     列头
         * @return 本构建器
         */
        public ConfirmPageBuilder setExcelExportParams(String excelName, List<Map<String, Object>> exportData,
                                                       List<HRExportHeadObject> header) {
            parameter.setCustomParam("excelname", excelName);
            // The rows are stored as the list object itself, while the header is turned into a
            // JSON string with fastjson, so these keys hold different kinds of value.
            parameter.setCustomParam("exportdatalist", exportData);
            parameter.setCustomParam("headdatalist", JSON.toJSONString(header));
            return this;
        }

        /**
         * 可执行和待确认的单据id
         *
         * @param fitPkIds         可执行的单据id
         * @param waitConfirmPkIds 待确认的单据id
         * @return 本构建器
         */
        public ConfirmPageBuilder setExtraData(List<Long> fitPkIds, List<Long> waitConfirmPkIds) {
            // Both id lists are stored as given, without JSON conversion.
            parameter.setCustomParam("fitpkids", fitPkIds);
            parameter.setCustomParam("waitconfirmpkids", waitConfirmPkIds);
            return this;
        }

        /**
         * 操作名称
         *
         * @param operation 操作名称
         * @return 本构建器
         */
        public ConfirmPageBuilder setOperationParams(String operation) {
            parameter.setCustomParam("operation", operation);
            return this;
        }

        /**
         * 标题
         *
         * @param caption 标题
         * @return 本构建器
         */
        public ConfirmPageBuilder setCaption(String caption) {
            parameter.setCaption(caption);
            return this;
        }

        public FormShowParameter build() {
            return parameter;
        }
    }
}

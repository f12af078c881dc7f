package kd.hr.hers.common.util;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

/**
 * 劳务派遣档案批量操作的确认页
 */
public class LabDispchConfirmPageUtil {

    /**
     * 确认页标识
     */
    private static final String FORM_CONFIRM = "hers_labdispchconfirm";

    private LabDispchConfirmPageUtil() {
    }

    /**
     * 确认页的打开参数：人数及单位、操作名称、可导出的明细；确认后跳转到操作页面
     *
     * @param allPerson         全部人数
     * @param fitPerson         可操作人数
     * @param noFitPerson       不可操作人数
     * @param unit              人数单位
     * @param operation         操作名称
     * @param fitOperation      可操作的操作名称
     * @param excelName         导出文件名
     * @param exportDataList    明细行
     * @param headDataList      列头
     * @param formId            确认后跳转的页面
     * @param caption           跳转页面的标题
     * @param closeCallBackPage 跳转页面关闭回调标识
     * @return 确认页的打开参数
     */
    public static FormShowParameter getConfirmPage(String allPerson, String fitPerson, String noFitPerson, String unit,
                                                   String operation, String fitOperation, String excelName,
                                                   List<Map<String, Object>> exportDataList,
                                                   List<HRExportHeadObject> headDataList, String formId,
                                                   String caption, String closeCallBackPage) {
        FormShowParameter parameter = IntShpConfirmPageUtil.getConfirmPage(allPerson, fitPerson, noFitPerson, unit,
                operation, fitOperation, excelName, exportDataList, headDataList, formId, caption, closeCallBackPage);
        parameter.setFormId(FORM_CONFIRM);
        return parameter;
    }
}

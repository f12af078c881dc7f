package kd.hr.hers.common.reg.util;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

/**
 * 转正批量操作确认页面
 */
public class RegConfirmPageUtil {

    private RegConfirmPageUtil() {
    }

    /**
     * 确认页面的打开参数
     * The page opens modal with the three id lists as JSON text ("fit", "did", "nofit"), the page
     * to go on to ("jumppage") and, when given, the export name, rows and header.
     *
     * @param formId         确认页面
     * @param jumpPage       确认后打开的页面
     * @param fitIds         可操作的档案id
     * @param didIds         已操作过的档案id
     * @param noFitIds       不可操作的档案id
     * @param excelName      导出文件名
     * @param exportDataList 导出行
     * @param headDataList   导出表头
     * @return 页面打开参数
     */
    public static FormShowParameter getConfirmPage(String formId, String jumpPage, List<Long> fitIds, List<Long> didIds,
                                                   List<Long> noFitIds, String excelName,
                                                   List<Map<String, Object>> exportDataList,
                                                   List<HRExportHeadObject> headDataList) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("fit", JSON.toJSONString(fitIds));
        showParameter.setCustomParam("did", JSON.toJSONString(didIds));
        showParameter.setCustomParam("nofit", JSON.toJSONString(noFitIds));
        showParameter.setCustomParam("jumppage", jumpPage);
        if (excelName != null) {
            showParameter.setCustomParam("excelname", excelName);
        }
        if (exportDataList != null) {
            showParameter.setCustomParam("exportdatalist", exportDataList);
        }
        if (headDataList != null) {
            showParameter.setCustomParam("headdatalist", JSON.toJSONString(headDataList));
        }
        return showParameter;
    }
}

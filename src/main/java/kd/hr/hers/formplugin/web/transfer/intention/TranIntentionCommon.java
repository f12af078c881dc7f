/*
 * Maps a transfer type code to the bill form to open, to its localized caption prefix and to a
 * localized transfer name, then assembles a read-only new-tab BillShowParameter from these.
 * getTranBillShowParameter is the entry point. It passes the same code to both private lookups, so
 * the form id and the caption prefix always come from the same type. The form and title lookups
 * recognise codes 1010, 1020 and 1030, while getTranNameByCode knows only 1010 and 1020.
 */
package kd.hr.hers.formplugin.web.transfer.intention;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;

public class TranIntentionCommon {
    /**
     * 得到单据参数
     */
    public static BillShowParameter getTranBillShowParameter(String transType, String personName, Object pkValue) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 根据调动类型得到动作单据
        String tranBillFormId = TranIntentionCommon.getTranBillByType(transType);
        billShowParameter.setFormId(tranBillFormId);
        String caption = TranIntentionCommon.getTranBillTitleByType(transType)
            + personName;
        billShowParameter.setCaption(caption);
        // 设置主键
        billShowParameter.setPkId(pkValue);
        // Both the bill status and the form status are set to view, so the bill opens read-only.
        billShowParameter.setBillStatus(BillOperationStatus.VIEW);
        billShowParameter.setStatus(OperationStatus.VIEW);
        return billShowParameter;
    }

    /**
     * 根据调动类型得到名称
     */
    public static String getTranNameByCode(String transType) {
        String transName = "";
        // Switching on a null code throws NullPointerException; any other unmatched code,
        // including 1030, returns the empty string.
        switch (transType) {
            case "1010":
                transName =
                    ResManager.loadKDString("公司内调动", "TranIntentionCommon_0", "hr-hers-formplugin", new Object[0]);
                break;
            case "1020":
                transName =
                    ResManager.loadKDString("跨公司调动", "TranIntentionCommon_1", "hr-hers-formplugin", new Object[0]);
                break;
            default:
                break;
        }
        return transName;
    }

    /**
     * 根据调动类型得到动作单据标识
     */
    private static String getTranBillByType(String transType) {
        String formId = "";
        switch (transType) {
            case "1010":
                formId = "hers_intratransferbill";
                break;
            case "1020":
                formId = "hers_crosstransferbill";
                break;
            case "1030":
                formId = "hers_transferinbill";
                break;
            default:
                break;
        }
        return formId;
    }

    /**
     * 根据调动类型得到单据标题
     */
    private static String getTranBillTitleByType(String transType) {
        String title = "";
        switch (transType) {
            case "1010":
                title = ResManager.loadKDString("公司内调动申请单 - ", "TranIntentionCommon_2", "hr-hers-formplugin",
                    new Object[0]);
                break;
            case "1030":
                title = ResManager.loadKDString("跨公司调入申请单 - ", "TranIntentionCommon_3", "hr-hers-formplugin",
                    new Object[0]);
                break;
            case "1020":
                title = ResManager.loadKDString("跨公司调出申请单 - ", "TranIntentionCommon_4", "hr-hers-formplugin",
                    new Object[0]);
                break;
            default:
                break;
        }
        return title;
    }
}

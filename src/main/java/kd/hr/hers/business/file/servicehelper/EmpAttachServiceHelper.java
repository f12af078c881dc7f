package kd.hr.hers.business.file.servicehelper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * 人员档案记录附件服务
 * A record's attachments are those uploaded in the attachment panel (attachmentpanelap) of the
 * record's page; they are shown in the attachment detail form.
 */
public class EmpAttachServiceHelper {

    /**
     * 记录页面的附件面板
     */
    public static final String ATTACH_PANEL = "attachmentpanelap";

    /**
     * 附件详情页面
     */
    public static final String ATTACH_FORM = "hers_percardattach";

    /**
     * 附件标签标识前缀，其后为记录id
     */
    public static final String ATTACH_LABEL = "attachlabel";

    private EmpAttachServiceHelper() {
    }

    /**
     * 记录的附件数
     *
     * @param pkId   记录id
     * @param formId 记录页面标识
     * @return 附件数
     */
    public static int getAttachNum(Long pkId, String formId) {
        return pkId == null ? 0 : AttachmentServiceHelper.getAttachments(formId, pkId, ATTACH_PANEL).size();
    }

    /**
     * 创建卡片上的附件面板
     *
     * @param panelKey 面板标识
     * @param pkId     记录id
     * @param formId   记录页面标识
     * @return 含“附件 (n)”标签（attachlabel+记录id）的面板；记录没有附件时为null
     */
    public static FlexPanelAp createAttachPanel(String panelKey, Long pkId, String formId) {
        int attachNum = getAttachNum(pkId, formId);
        if (attachNum == 0) {
            return null;
        }
        LabelAp attachLabel = new LabelAp();
        attachLabel.setKey(ATTACH_LABEL + pkId);
        attachLabel.setName(new LocaleString(ResManager.loadKDString("附件 ", "EmpAttachServiceHelper_0",
                "hr-hers-business") + "(" + attachNum + ")"));
        attachLabel.setForeColor("#5582F3");
        attachLabel.setClickable(true);
        FlexPanelAp attachPanel = new FlexPanelAp();
        attachPanel.setKey(panelKey);
        attachPanel.getItems().add(attachLabel);
        return attachPanel;
    }

    /**
     * 在点击的附件标签处弹出记录的附件详情
     *
     * @param view   当前页面
     * @param key    点击的附件标签标识（attachlabel+记录id）
     * @param formId 记录页面标识
     */
    public static void showDetailView(IFormView view, String key, String formId) {
        showDetailView(view, key, Long.valueOf(key.substring(key.indexOf(ATTACH_LABEL) + ATTACH_LABEL.length())),
                formId);
    }

    /**
     * 在点击的控件处弹出记录的附件详情
     *
     * @param view   当前页面
     * @param key    点击的控件标识
     * @param pkId   记录id
     * @param formId 记录页面标识
     */
    public static void showDetailView(IFormView view, String key, Long pkId, String formId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(ATTACH_FORM);
        showParameter.setCustomParam("id", pkId);
        showParameter.setCustomParam("page", formId);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.getOpenStyle().setTargetKey(key);
        view.showForm(showParameter);
    }
}

package kd.hr.hers.common.file.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 人员档案页面工具
 */
public class ERFileUtil {

    /**
     * 人员头部信息页面
     */
    public static final String PERSON_HEAD_FORM = "hers_personfileinfo";

    /**
     * 档案页面中放人员头部信息的容器
     */
    public static final String PERSON_HEAD_PANEL = "flexperinfocontainer";

    private ERFileUtil() {
    }

    /**
     * 创建人员头部信息页面的参数
     * The head page is embedded in the file page's head panel and gets the file page's parameters
     * with the person as currentObjectPKId.
     *
     * @param view     档案页面
     * @param personId 人员id
     * @return 头部信息页面参数
     */
    public static FormShowParameter createPersonHeadParam(IFormView view, String personId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(PERSON_HEAD_FORM);
        showParameter.setCustomParams(view.getFormShowParameter().getCustomParams());
        showParameter.setCustomParam("currentObjectPKId", personId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(PERSON_HEAD_PANEL);
        return showParameter;
    }

    /**
     * 显示档案页面中的人员头部信息
     *
     * @param view 档案页面
     */
    public static void showBaseInfoPage(IFormView view) {
        Object personId = view.getFormShowParameter().getCustomParam("currentObjectPKId");
        view.showForm(createPersonHeadParam(view, personId == null ? null : personId.toString()));
    }
}

package kd.hr.hers.common.file.preview.util;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 员工档案预览页面显示
 * Each page is embedded in a panel of the preview and gets the person as currentObjectPKId.
 */
public class EmpFilePreviewShowFormUtils {

    /**
     * 列表卡片模板
     */
    private static final String CARD_VIEW_TEMPLATE = "hbp_cardviewtpl";

    private EmpFilePreviewShowFormUtils() {
    }

    /**
     * 显示人员的基础资料页面
     * The page shows the person's record of the page's entity that also passes the filter.
     *
     * @param panel    容器
     * @param page     页面标识
     * @param personId 人员id
     * @param filter   附加条件，可为null
     * @param view     预览页面
     */
    public static void showBaseForm(String panel, String page, Long personId, QFilter filter, IFormView view) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(page);
        DynamicObject row = new HRBaseServiceHelper(page).queryOriginalOne("id",
                new QFilter[]{new QFilter("person", "=", personId), filter});
        if (row != null) {
            showParameter.setPkId(row.get("id"));
        }
        show(showParameter, panel, personId, view);
    }

    /**
     * 显示页面
     *
     * @param panel    容器
     * @param page     页面标识
     * @param personId 人员id
     * @param view     预览页面
     */
    public static void showForm(String panel, String page, Long personId, IFormView view) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(page);
        show(showParameter, panel, personId, view);
    }

    /**
     * 显示人员记录的列表
     *
     * @param panel    容器
     * @param page     列表的单据标识
     * @param personId 人员id
     * @param view     预览页面
     */
    public static void showList(String panel, String page, Long personId, IFormView view) {
        show(personList(page, personId), panel, personId, view);
    }

    /**
     * 以卡片显示人员记录的列表
     *
     * @param panel    容器
     * @param page     列表的单据标识
     * @param personId 人员id
     * @param view     预览页面
     */
    public static void showListCard(String panel, String page, Long personId, IFormView view) {
        ListShowParameter showParameter = personList(page, personId);
        showParameter.setFormId(CARD_VIEW_TEMPLATE);
        show(showParameter, panel, personId, view);
    }

    private static ListShowParameter personList(String page, Long personId) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId(page);
        showParameter.setListFilterParameter(new ListFilterParameter(new QFilter("person", "=", personId), null));
        return showParameter;
    }

    private static void show(FormShowParameter showParameter, String panel, Long personId, IFormView view) {
        showParameter.setCustomParam("currentObjectPKId", personId == null ? null : personId.toString());
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(panel);
        view.showForm(showParameter);
    }
}

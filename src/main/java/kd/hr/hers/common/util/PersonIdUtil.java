/*
 * Finds the person a file page belongs to and warns about unsaved changes on that person's page.
 * getPersonId uses the given record's person field if there is a record; otherwise it walks up
 * from the view through its parents. showErrorTips passes that id to
 * FieldOpHisServiceHelper.isPageChanged.
 */
package kd.hr.hers.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.file.dataservice.depemp.FieldOpHisServiceHelper;

/**
 * 人员档案页面的人员
 */
public class PersonIdUtil {

    private PersonIdUtil() {
    }

    /**
     * 页面的人员id：给了数据时取数据的人员，否则取页面（或其父页面）的当前人员（currentObjectPKId）
     *
     * @param pageNumber 页面标识
     * @param view       页面
     * @param data       页面数据，可为null
     * @return 人员id；没有时为0
     */
    public static long getPersonId(String pageNumber, IFormView view, DynamicObject data) {
        // pageNumber plays no part in finding the id.
        if (data != null) {
            return data.getLong("person");
        }
        // The nearest view wins, so a child page's own currentObjectPKId hides its parent's.
        for (IFormView v = view; v != null; v = v.getParentView()) {
            Object personId = v.getFormShowParameter().getCustomParam("currentObjectPKId");
            if (personId != null && !HRStringUtils.isEmpty(personId.toString())) {
                // A value that is not a number throws NumberFormatException here.
                return Long.parseLong(personId.toString());
            }
        }
        // Returned when no view in the chain has the parameter; showErrorTips then still asks
        // about person 0.
        return 0L;
    }

    /**
     * 页面有未保存的修改时提示
     *
     * @param pageNumber 页面标识
     * @param view       页面
     * @param data       页面数据，可为null
     */
    public static void showErrorTips(String pageNumber, IFormView view, DynamicObject data) {
        if (FieldOpHisServiceHelper.isPageChanged(getPersonId(pageNumber, view, data), pageNumber)) {
            view.showErrorNotification(ResManager.loadKDString("当前页面有修改尚未保存，请先保存或取消修改",
                    "PersonIdUtil_0", "hr-hers-common"));
        }
    }
}

/*
 * Before binding, embeds two pages into this view, each given the current person id from
 * currentObjectPKId. The holiday balance list hers_holidayman_rp is hosted by the generic hr_list
 * form in holidaymanap. The holiday detail form hers_holidaydetail_rpview is placed in
 * holidaydetailap.
 */
package kd.hr.hers.formplugin.web.file.depemp.rp;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description:休假余额列表以及休假明细的展示
 */
public class DepHolidayFileRpViewPlugin extends HRDynamicFormBasePlugin {
    public static final String PAGE_HOLIDAYMAN_RP = "hers_holidayman_rp";
    public static final String PAGE_HOLIDAYDETAIL_RPVIEW = "hers_holidaydetail_rpview";

    public static final String HOLIDAYMANAP = "holidaymanap";
    public static final String HOLIDAYDETAILAP = "holidaydetailap";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 展示休假余额列表
        showHolidayMan();
        // 展示休假明细
        showHolidayDetail();
    }

    private void showHolidayDetail() {
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setTargetKey(HOLIDAYDETAILAP);
        formShowParameter.setFormId(PAGE_HOLIDAYDETAIL_RPVIEW);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // Only the person id is forwarded; the detail form sets its own showyear from its date
        // control.
        formShowParameter.setCustomParam("currentObjectPKId", personId);
        // 使formShowParameter执行关联的视图的initialize、bindModel和bindData
        this.getView().showForm(formShowParameter);
    }

    private void showHolidayMan() {
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setTargetKey(HOLIDAYMANAP);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // hr_list is the host form, and setBillFormId names the balance list whose plugin applies
        // the person filter.
        listShowParameter.setFormId("hr_list");
        listShowParameter.setBillFormId(PAGE_HOLIDAYMAN_RP);
        // DepHolidayManageRpList reads this parameter in setFilter to limit rows to the person.
        listShowParameter.setCustomParam("currentObjectPKId", personId);
        this.getView().showForm(listShowParameter);
    }

}

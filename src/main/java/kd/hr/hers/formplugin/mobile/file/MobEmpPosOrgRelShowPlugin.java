/*
 * Floating mobile form for the full position history, with the history list embedded inside it.
 * preOpenForm sets the localised caption. beforeBindData reads the person id, entity map and audit
 * status from this form's custom parameters. It then opens hers_mobemporgrellist inside the
 * flexcardlist container, filtered to that person, and passes all three parameters on.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRJSONUtils;

/**
 * 移动端任职经历
 */
public class MobEmpPosOrgRelShowPlugin extends AbstractMobFormPlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Setting the caption on the show parameter before the form opens replaces whatever
        // caption it was opened with.
        e.getFormShowParameter().setCaption(ResManager.loadKDString("任职经历",
                "MobEmpPosOrgRelShowPlugin_0", "hr-hers-formplugin", new Object[0]));
    }

    @Override
    public void beforeBindData(EventObject e) {
        Long personId = HRJSONUtils.getLongValOfCustomParam(this.getView().getFormShowParameter()
                .getCustomParam("person"));
        Map<String, Object> mobCnfMap = (Map) this.getView().getFormShowParameter().getCustomParam("entitymap");
        String auditStatus = (String) this.getView().getFormShowParameter().getCustomParam("auditstatus");

        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setBillFormId("hers_mobemporgrellist");
        showParameter.getOpenStyle().setTargetKey("flexcardlist");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        List<QFilter> qFilters = new ArrayList<>();

        // The "in" filter is given a single id, so only that person's rows match; sorting by start
        // date, then end date, both descending puts the latest record first.
        QFilter idFilter = new QFilter("person", "in", personId);
        qFilters.add(idFilter);
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, "startdate desc,enddate desc"));

        showParameter.setCustomParam("entitymap", mobCnfMap);
        showParameter.setCustomParam("auditstatus", auditStatus);
        // The list plugin reads person from its own custom parameters for its filter and row
        // cache, so the value must be passed here as well as in the filter.
        showParameter.setCustomParam("person", personId);
        this.getView().showForm(showParameter);
    }
}

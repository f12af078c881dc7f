/*
 * Handles hyperlink clicks in the consultation and evaluation trace grid. The clicked row's id is
 * resolved into custom parameters for the person regularization view, which opens in a new main
 * tab titled with the person's name. If nothing resolves for that id, an error is shown on the
 * grandparent view and the view is refreshed.
 */
package kd.hr.hers.formplugin.web.reg.worktable;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.hr.hbp.common.model.FormModel;
import kd.hr.hbp.common.util.HRShowPageUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.formplugin.web.reg.applybill.RegularBaseUtils;

/**
 * 转正 征询/考评反馈，追踪
 */
public class RegTracePlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener {
    private static final String ENTRYENTITY = "entryentity";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = (EntryGrid)this.getView().getControl(ENTRYENTITY);
        entryGrid.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent e) {
        DynamicObjectCollection rows = this.getModel().getEntryEntity(ENTRYENTITY);
        // The clicked row's index picks its "id" value, which must be a Long for this cast to
        // succeed.
        long id = (Long)rows.get(e.getRowIndex()).get("id");
        Map<String,Object> customParams = RegularBaseUtils.getFocusRowId(id);
        // An empty map means no record was found for the id. The error goes to the grandparent
        // view and sendFormAction pushes that view's pending actions to the client before
        // returning.
        if(customParams.isEmpty()){
            this.getView().getParentView().getParentView().showErrorNotification(ResManager.loadKDString("数据已不存在，可能被其他人删除了,请刷新", "RegTracePlugin_0", "hr-hers-formplugin", new Object[0]));
            getView().sendFormAction(this.getView().getParentView().getParentView());
            return;
        }

        FormModel formModel = new FormModel("hers_personregview","","1");
        formModel.setCustomParam(customParams);
        formModel.setShowType(ShowType.MainNewTabPage);
        // The tab title is a localized prefix followed by the "person_name" value from the
        // resolved parameters.
        formModel.setFormName(ResManager.loadKDString("试用档案 - ", "RegProbationList_0", "hr-hers-formplugin", new Object[0]) + (String)customParams.get("person_name"));
        HRShowPageUtils.showPage(formModel, this);
    }
}

/*
 * Shows or hides an embedded chart page for one person inside the "billpanelap" panel, using two
 * vector icons as expand and collapse buttons. The expand icon loads the chart page into the
 * panel, shows the panel and swaps to the collapse icon. The collapse icon calls showForm(null),
 * hides the panel and swaps the icons back. The person is identified by the "currentObjectPKId"
 * custom parameter, which is copied from this view to the embedded page.
 */
package kd.hr.hers.formplugin.web.file.employee.rp;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.helper.PageImplantHelper;

public class EmpjobrelRpViewPlugin extends HRDynamicFormBasePlugin {

    //页面隐藏属性button
    public static final String VECTORAP_SHOWDOWN = "showdownvectorap";
    public static final String VECTORAP_SHOWUP = "showupvectorap";
    public static final String PAGE_CHART = "hers_empjobrel_rpopen";
    public static final String VECTORAP_EDIT = "buttoneditap";

    @Override
    public void initialize() {
        super.initialize();
        // Only the expand icon is visible at first; showDownBill and showUpBill then keep exactly
        // one of the two icons visible.
        getView().setVisible(Boolean.FALSE, new String[]{VECTORAP_SHOWUP});
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        IFormView view = getView();
        // Before data is bound, the view is handed to PageImplantHelper with the form id
        // "hers_empjobrel_rp".
        PageImplantHelper.showRelatedPageInContainer("hers_empjobrel_rp", view);
        //获取参数
        String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        ListShowParameter formShowParameter = new ListShowParameter();
        // 关注人ID
        formShowParameter.setCustomParam("currentObjectPKId", personId);
    }

    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);
        // Both icons need click listeners for click to receive their events; the casts throw
        // ClassCastException if either control is not a Vector.
        Vector showDownVectorap = (Vector)this.getView().getControl(VECTORAP_SHOWDOWN);
        showDownVectorap.addClickListener(this);
        Vector showUpVectorap = (Vector)this.getView().getControl(VECTORAP_SHOWUP);
        showUpVectorap.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        // The two key checks are independent, and a click from any other control does nothing
        // here.
        if (StringUtils.equals(source.getKey(), VECTORAP_SHOWDOWN)) {
            showDownBill();
        }
        if (StringUtils.equals(source.getKey(), VECTORAP_SHOWUP)) {
            showUpBill();
        }
    }

    private void showDownBill(){
        // The chart page is opened before the panel is made visible, so the panel already holds
        // the page when it appears.
        showPanel(PAGE_CHART);
        getView().setVisible(Boolean.TRUE, new String[]{"billpanelap"});
        getView().setVisible(Boolean.FALSE, new String[]{VECTORAP_SHOWDOWN});
        getView().setVisible(Boolean.TRUE, new String[]{VECTORAP_SHOWUP});
    }
    private void showUpBill(){
        // A null page number makes showPanel call showForm(null) instead of opening a page; the
        // panel is then hidden and the expand icon restored.
        showPanel(null);
        getView().setVisible(Boolean.FALSE, new String[]{"billpanelap"});
        getView().setVisible(Boolean.TRUE, new String[]{VECTORAP_SHOWDOWN});
        getView().setVisible(Boolean.FALSE, new String[]{VECTORAP_SHOWUP});
    }
    private void showPanel(String pageNumber) {
        // Null or empty page numbers take the first branch, and any other value is used as the
        // form id to open.
        if (HRStringUtils.isEmpty(pageNumber)) {
            getView().showForm(null);
        } else {
            FormShowParameter formShowParameter = new FormShowParameter();
            // Targeting "billpanelap" with ShowType.InContainer embeds the form inside that panel
            // rather than opening it separately.
            formShowParameter.getOpenStyle().setTargetKey("billpanelap");
            formShowParameter.setFormId(pageNumber);
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            // The embedded page gets the same person id as this view; if the parameter is absent,
            // null is passed on.
            String personId = (String)this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
            // 关注人ID
            formShowParameter.setCustomParam("currentObjectPKId", personId);
            getView().showForm(formShowParameter);
        }
    }

}

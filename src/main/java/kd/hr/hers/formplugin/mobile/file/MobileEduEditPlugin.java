/*
 * Runs the mobile education-record form, switching its fields and toolbars between read-only,
 * editing and adding, and saving the record. After data binding, switchControl picks the layout
 * from the parent form's id, the parent's status and a "freelock" flag in the parent's page cache.
 * Tapping bar_edit sets that flag and unlocks the fields at once. bar_save runs validata and, only
 * when nothing is missing, stamps the person, writes through the transaction helper according to
 * this form's status, and returns to the education management page.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.mvc.cache.PageCache;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRShowPageUtils;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.file.factory.ERFileChangeBillFactory;
import kd.hr.hers.business.file.helper.ERFileTransactionHelper;
import kd.hr.hers.business.file.helper.HERSPageHelper;

public class MobileEduEditPlugin extends AbstractMobFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("bar_edit");
        this.addClickListeners("bar_save");

    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if ("bar_edit".equals(control.getKey())) {
            // The flag goes into the parent page's cache, not this one, because switchControl
            // reads it from the parent. On a later binding it selects the editing branch and is
            // then removed, so it acts only once.
            PageCache parentCache = new PageCache(getView().getParentView().getPageId());
            parentCache.put("freelock","true");
            unlockRow();
        }else if("bar_save".equals(control.getKey())){
            saveData();
        }

    }

    /**
     * Nothing is written when any required field is missing. In add mode the model is saved
     * through addNewData, in edit mode through modifyDataByMul, and both then return to the
     * education management page.
     */
    private void saveData() {
        //参数校验
        boolean validata = validata();
        // validata returns true when a field is missing, so true here means stop; its
        // notifications have already been shown.
        if (validata) {
            return;
        }
		/*
		   操作状态：编辑 新增
		 */
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        ERFileTransactionHelper transactionHelper = ERFileChangeBillFactory.getERFileTransactionHelper();
        // The signed-in user's person, whose file home led here, is set before the save, so the
        // record belongs to that person.
        getModel().setValue("person",PersonInitHelper.initPersonId());
        String entityName = HERSPageHelper.getExtendFormKey(this.getView());
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        if (OperationStatus.ADDNEW == status) {
            transactionHelper.addNewData(getModel(),entityName);
            saveSkipPage();
        } else if (OperationStatus.EDIT == status) {
            transactionHelper.modifyDataByMul(getModel(),entityName);
            // The id is read back from the model after modifyDataByMul and is kept in this page's
            // cache under newentityid.
            long newEntityId = (long) getModel().getValue("id");
            pageCache.put("newentityid",newEntityId);
            saveSkipPage();
        }

    }

    /**
     * 编辑行
     */
    private void unlockRow() {
        // Only the items of flexpanelhead that are field editors are enabled; any other control in
        // the panel keeps its state.
        final Container flexHead = (Container) this.getView().getControl("flexpanelhead");
        final List<Control> items = flexHead.getItems();
        for (Control item : items) {
            if (item instanceof FieldEdit) {
                ((FieldEdit) item).setEnable("", true, -1);
            }
        }
        this.getView().setEnable(Boolean.TRUE, new String[]{"imagelistap"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"tbsave"});
        this.getView().setVisible(Boolean.TRUE, new String[]{"flexsavebar"});
        //执行之后视图更新viewmodel
        this.getView().updateView();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        switchControl();
    }

    /**
     * Chooses one of four layouts. If the form was opened from the bos_moblist list without the
     * flag, every field editor in flexpanelhead is disabled and the next and save controls are
     * hidden, while flexeditbar and tbedit stay visible so that editing can start. If it was
     * opened from that list with the flag, the next and edit controls are hidden and the flag is
     * removed. If the parent is hers_mobedumanview and the parent's own status is ADDNEW, the next
     * and edit controls are hidden too. For any other parent, the save and edit bars are hidden.
     */
    private void switchControl() {
        PageCache parentCache = new PageCache(this.getView().getParentView().getPageId());
        final FormShowParameter parentShowParameter = this.getView().getParentView()
                .getFormShowParameter();
        final IFormView view = this.getView();
        if ("bos_moblist".equals(parentShowParameter.getFormId()) && parentCache.get("freelock") == null) {
            final Container flexHead = (Container) this.getView().getControl("flexpanelhead");
            final List<Control> items = flexHead.getItems();
            for (Control item : items) {
                if (item instanceof FieldEdit) {
                    ((FieldEdit) item).setEnable("", false, -1);
                }
            }
            view.setEnable(Boolean.FALSE, new String[]{"imagelistap"});
            view.setVisible(Boolean.FALSE, new String[]{"tbnext"});
            view.setVisible(Boolean.FALSE, new String[]{"tbsave"});
            view.setVisible(Boolean.FALSE, new String[]{"buttonnextap"});
            view.setVisible(Boolean.FALSE, new String[]{"flexsavebar"});
        }else if("bos_moblist".equals(parentShowParameter.getFormId()) && parentCache.get("freelock") !=null){
            view.setVisible(Boolean.FALSE, new String[]{"buttonnextap"});
            view.setVisible(Boolean.FALSE, new String[]{"flexeditbar"});
            view.setVisible(Boolean.FALSE, new String[]{"tbnext"});
            view.setVisible(Boolean.FALSE, new String[]{"tbedit"});
            // Because the flag is removed here, the next opening from the list starts read-only
            // again unless lbledit or bar_edit sets the flag anew.
            parentCache.remove("freelock");
        }else if("hers_mobedumanview".equals(parentShowParameter.getFormId())
            && OperationStatus.ADDNEW.equals(parentShowParameter.getStatus())){
            view.setVisible(Boolean.FALSE, new String[]{"buttonnextap"});
            view.setVisible(Boolean.FALSE, new String[]{"flexeditbar"});
            view.setVisible(Boolean.FALSE, new String[]{"tbnext"});
            view.setVisible(Boolean.FALSE, new String[]{"tbedit"});
        } else {
            view.setVisible(Boolean.FALSE, new String[]{"tbsave"});
            view.setVisible(Boolean.FALSE, new String[]{"flexsavebar"});
            view.setVisible(Boolean.FALSE, new String[]{"flexeditbar"});
            view.setVisible(Boolean.FALSE, new String[]{"tbedit"});
        }
    }

    /**
     * Every check runs even after an earlier one fails, so each missing field gets its own
     * notification. For example, if edunature and education are set but school and major are
     * empty, two notifications are shown and the method returns true.
     */
    private boolean validata() {
        boolean cancel =false;
        final DynamicObject eduNature = (DynamicObject) getModel().getValue("edunature");
        if(eduNature==null){
            this.getView().showErrorNotification(ResManager.loadKDString("学历性质不能为空", "MobileEduEditPlugin_0", "hr-hers-formplugin", new Object[0]));
            cancel = true;
        }
        final OrmLocaleValue graduateSchool = (OrmLocaleValue) getModel().getValue("graduateschool");
        // School and major are multi-language values, so they are tested with isEmpty instead of a
        // null check.
        if(graduateSchool.isEmpty()){
            this.getView().showErrorNotification(ResManager.loadKDString("毕业学校不能为空", "MobileEduEditPlugin_1", "hr-hers-formplugin", new Object[0]));
            cancel = true;
        }
        final OrmLocaleValue major = (OrmLocaleValue) getModel().getValue("major");
        if(major.isEmpty()){
            this.getView().showErrorNotification(ResManager.loadKDString("专业不能为空", "MobileEduEditPlugin_2", "hr-hers-formplugin", new Object[0]));
            cancel = true;
        }
        final DynamicObject education = (DynamicObject) getModel().getValue("education");
        if(education==null){
            this.getView().showErrorNotification(ResManager.loadKDString("学历不能为空", "MobileEduEditPlugin_3", "hr-hers-formplugin", new Object[0]));
            cancel = true;
        }
        return cancel;
    }

    private void saveSkipPage() {
        // Goes back to hers_mobedumanview, the same form that switchControl recognizes as a parent
        // in its adding branch.
        Map<String,Object> paramMap = new HashMap<>(4);
        paramMap.put("formId", "hers_mobedumanview");
        paramMap.put("formType", "5");
        HRShowPageUtils.showPage(paramMap, this);
    }
}

/*
 * Filters and guards the mobile education list. setFilter limits rows to the current person and
 * three data statuses. Tapping lbledit leaves a "freelock" flag in this list's page cache, so the
 * edit form opened from it starts unlocked. Every delete is cancelled before it runs, and a
 * waiting-for-review notice is shown only when the mobile file configuration marks this entity as
 * checked.
 */
package kd.hr.hers.formplugin.mobile.file;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.file.helper.HERSPageHelper;
import kd.hr.hers.business.file.service.person.ERFileMobCnfService;

/**
 * List of education records for the signed-in user's person. Its page cache carries the
 * "freelock" flag that MobileEduEditPlugin reads from its parent.
 */
public class MobileEduHisManList extends AbstractMobListPlugin implements ClickListener {

    /**
     * The status codes are strings matched by the "in" filter in setFilter; the array is shared by
     * all instances and is not changed here.
     */
    private static final String [] status = new String[]{"0","1","2"};

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        this.addClickListeners("lbledit");
    }

    @Override
    public void click(final EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if("lbledit".equals(control.getKey())){
            // MobileEduEditPlugin.switchControl consumes this flag and removes it after one use.
            this.getPageCache().put("freelock","true");
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if("delete".equals(operateKey)){
            // The configuration rows are fetched for this fixed id on every delete attempt.
            final long erfileCnfId = 596969970127098880L;
            final ERFileMobCnfService erFileMobCnfService = new ERFileMobCnfService();
            final List<Map<String, Object>> fileMobCnf = erFileMobCnfService.getFileMobCnf(erfileCnfId);
            final String entityName = HERSPageHelper.getExtendFormKey(this.getView());
            // The form key may name a history entity, so it is converted to its current entity
            // before it is matched against entityidentity. Only the first matching row counts;
            // when no row matches, isEntityCheck stays false and no notice is shown.
            final String currentEntity = HRHistoryHelper.convertHisEntityToCurrent(entityName);
            boolean isEntityCheck = false;
            for (final Map<String, Object> map : fileMobCnf) {
                final String entityIdentity = (String) map.get("entityidentity");
                if (currentEntity.equals(entityIdentity)) {
                    isEntityCheck = (boolean) map.get("isentitycheck");
                    break;
                }
            }
            if(isEntityCheck){
                this.getView().showMessage(ResManager.loadKDString("已提交审核,请耐心等待", "MobileEduHisManList_0", "hr-hers-formplugin", new Object[0]));
            }
            // The cancel sits outside the if, so a delete never goes ahead from this list, whether
            // or not the notice was shown.
            args.setCancel(true);
        }
    }

    @Override
    public void setFilter(final SetFilterEvent e) {
        // Shows only the signed-in user's person's records with datastatus 0, 1 or 2, with the
        // latest admission first.
        final QFilter personFilter = new QFilter("person", "=", PersonInitHelper.initPersonId());
        final QFilter statusFilter = new QFilter("datastatus", "in",status);
        e.getQFilters().add(personFilter);
        e.getQFilters().add(statusFilter);
        e.setOrderBy("admissiondate desc");
    }
}

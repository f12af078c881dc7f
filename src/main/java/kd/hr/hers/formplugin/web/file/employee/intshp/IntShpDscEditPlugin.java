/*
 * A remarks form opened from a person page, which takes the person id from the parent view's
 * "currentObjectPKId" parameter. If that id is absent, every operation is cancelled. On save, the
 * remark is stamped with that person, the current user and the current time before saving
 * continues, and "adddsc" is set to true in the parent page's cache.
 */
package kd.hr.hers.formplugin.web.file.employee.intshp;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description: 内推内荐记录页面的备注页面
 */
public class IntShpDscEditPlugin extends HRDataBaseEdit {


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IFormView view = this.getView();
        String currentId = (String) view.getParentView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // The check runs before the operation key is read, so a missing id blocks every operation,
        // not only save.
        if (currentId == null) {
            args.setCancel(true);
            return;
        }
        FormOperate formOperate = (FormOperate) args.getSource();
        // The cache is keyed by the parent's page id, so the parent page can read the flag written
        // here.
        HRPageCache parentCache = new HRPageCache(view.getParentView().getPageId());
        switch (formOperate.getOperateKey()) {
            case "save":
                saveIntShpDes(Long.parseLong(currentId));
                // The flag is written here, before the save itself runs.
                parentCache.put("adddsc", Boolean.TRUE);
                break;
            default:
                break;
        }
    }

    /**
     * @Description: 保存备注
     */
    private void saveIntShpDes(long personId) {
        IDataModel model = this.getModel();
        model.setValue("person", personId);
        // The operator is the user of the current request, and the time is the moment the save is
        // triggered.
        model.setValue("operator", RequestContext.get().getUserId());
        model.setValue("operatetime", new Date());
    }

}

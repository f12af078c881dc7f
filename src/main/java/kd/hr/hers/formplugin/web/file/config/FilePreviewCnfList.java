/*
 * Refreshes the file preview configuration through EmpFilePreviewCnfService after every operation
 * run from this list, whatever its operation key.
 */
package kd.hr.hers.formplugin.web.file.config;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hers.business.file.service.preview.EmpFilePreviewCnfService;

public class FilePreviewCnfList extends HRDataBaseList {
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        EmpFilePreviewCnfService.updateFilePreviewCnf();
    }
}

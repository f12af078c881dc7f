/*
 * Opens an employee file in a new main tab when a list row is double-clicked. The row's primary
 * key is a hers_depemp record id, from which the linked person's id and name are loaded. These are
 * passed, together with the record id as empposrel, as custom parameters of a view-only
 * hers_empfile form.
 */
package kd.hr.hers.formplugin.web.file.employee.main;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.events.ListRowClickEvent;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description: 双击行后在新页签打开员工档案
 */
public class EmpFileList extends HRDataBaseList {
    @Override
    public void listRowDoubleClick(ListRowClickEvent evt){
        super.listRowDoubleClick(evt);
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        //orgEmpId就是组织任职id，即长id
        Long orgEmpId = (Long) listSelectedRow.getPrimaryKeyValue();
        // Only the person field is loaded. Its id is stored as a string in currentObjectPKId,
        // which the file page's plugins read back and parse as a Long.
        DynamicObject orgEmpDy = HRBaseDaoFactory.getInstance("hers_depemp").queryOne("person",orgEmpId);
        DynamicObject personDy = orgEmpDy.getDynamicObject("person");
        String personId = personDy.getString("id");
        String personName = personDy.getString("name");

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hers_empfile");

        showParameter.setStatus(OperationStatus.VIEW);

        //新页签打开展示
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("currentObjectPKId",personId);
        showParameter.setCustomParam("personfilename",personName);
        // The entity type id is set here as well, so the opened file carries it in its show
        // parameters from the start.
        showParameter.setCustomParam("hbss_entitytype_id","1050");
        //任职id传到人员档案里
        showParameter.setCustomParam("empposrel",orgEmpId.toString());
        getView().showForm(showParameter);
    }
}

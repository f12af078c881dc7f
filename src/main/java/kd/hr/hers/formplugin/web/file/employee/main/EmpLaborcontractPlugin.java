/*
 * Fills the labor-contract field panel before data binding by picking one of the person's
 * contracts and copying its values into the model. The keys of fs_baseinfo's child controls double
 * as property names on the contract object. Each control key is read from the chosen contract and
 * written with setValue under the same key. A contract with status "1" wins as soon as it is met.
 * While every status seen so far is "2", the contract at the earliest start date seen so far is
 * reloaded through queryLaborcontractDateInfo instead.
 */
package kd.hr.hers.formplugin.web.file.employee.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hers.business.file.dataservice.employee.QueryLaborcontractData;

/**
 * 劳动合同插件
 */
public class EmpLaborcontractPlugin extends HRDynamicFormBasePlugin {
    private static final String FIELDSETPANELAP = "fs_baseinfo";
    private static final String CONTRACTTERM = "contractterm";
    private static final String YEAR = "year";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs in beforeBindData so the copied values are already in the model when the form
        // binds.
        judgeStartDate();
    }

    public void judgeStartDate(){
        Object personObject = this.getView().getFormShowParameter().getCustomParam("currentObjectPKId");
        // Without currentObjectPKId nothing is filled; a present value must parse as a long.
        if(null != personObject){
            Long personId = Long.parseLong(personObject.toString());
            DynamicObject[] laborContract = QueryLaborcontractData.queryLaborcontractInfo(personId);
            ArrayList<String> laborStatusContractList = new ArrayList<>();
            ArrayList<Date> laborStartdateContractList = new ArrayList<>();

            // Contracts are handled in the order the query returns them, and the status list grows
            // by one each pass, so the checks below see only the contracts handled so far.
            for (DynamicObject dynamicObject : laborContract) {
                laborStatusContractList.add(dynamicObject.get("status").toString());
                // Because the loop breaks on the first "1", this is true only when the current
                // contract is the first with status "1".
                if (laborStatusContractList.contains("1")){
                    Container container = (Container) getView().getControl(FIELDSETPANELAP);
                    List<Control> containers = container.getItems();
                    for (int k = 0, size = containers.size(); k < size; k++) {
                        final Control control = containers.get(k);
                        String key = control.getKey();
                        if(laborContract != null){
                            Object value = dynamicObject.get(key);
                            this.getView().getModel().setValue(key, value);
                        }
                    }
                    // Stopping here keeps later contracts from overwriting the values just copied.
                    break;
                }else {
                    int count = 0;
                    for (int i = 0; i <laborStatusContractList.size(); i++) {
                        if (HRStringUtils.equals(laborStatusContractList.get(i),"2")){
                            count++;
                        }
                    }
                    // True only while every status seen so far is "2"; after any other status this
                    // never holds again, so only a later "1" can still change the panel.
                    if (count==laborStatusContractList.size()){
                        laborStartdateContractList.add((Date)dynamicObject.get("startdate")) ;

                        // Start dates are collected only in this branch: if the first contract
                        // starts at A and the second at an earlier B, the first pass loads the
                        // contract at A and the second reloads the one at B.
                        Date date = Collections.min(laborStartdateContractList);
                        // The panel is filled from the row returned for the person and that date,
                        // not from the loop's current contract.
                        DynamicObject laborContractInfo = QueryLaborcontractData.queryLaborcontractDateInfo(personId,date);
                        Container container = (Container) getView().getControl(FIELDSETPANELAP);
                        List<Control> containers = container.getItems();
                        for (int k = 0, size = containers.size(); k < size; k++) {
                            final Control control = containers.get(k);
                            String key = control.getKey();
                            // A null lookup leaves any values copied by an earlier pass in place.
                            if(laborContractInfo != null){
                                Object value = laborContractInfo.get(key);
                                this.getView().getModel().setValue(key, value);
                            }
                        }
                    }

                }
            }
        }
    }
}

/*
 * Restricts the contract-reminder list to persons whose latest employee contract has contract type
 * 1010 and whose isinsystem, isprimary, businessstatus and employment-relation businessstatus
 * fields all equal "1".
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @description top工作台报表列表-员工合同提醒
 */
public class ContractQueryList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.getQFilters().add(
            new QFilter("hers_empcontract.islatest", "=", "1")
                .and(new QFilter("hers_empcontract.contracttype", "=", Integer.valueOf(1010)))
                .and(new QFilter("isinsystem", "=", "1"))
                .and(new QFilter("isprimary", "=", "1")).and(new QFilter("businessstatus", "=", "1"))
                .and(new QFilter("hers_empentrel.businessstatus", "=", "1")));
    }

}

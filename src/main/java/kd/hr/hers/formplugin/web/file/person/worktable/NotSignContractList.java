/*
 * Lists in-system, primary, active rows whose person has no latest contract of type 1010.
 * setFilter first queries hers_empcontract for the person of every latest contract of that type,
 * turns the records into ids with getContractPersonIds, and excludes those ids with a not_in
 * condition.
 */
package kd.hr.hers.formplugin.web.file.person.worktable;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description:员工工作表--未签合同列表，员工合同关系模型的内嵌单据列表
 */
public class NotSignContractList extends HRDataBaseList {
	//查询人员
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		//已签最新合同的人员（合同类型1010）
		HRBaseServiceHelper contractServiceHelp=new HRBaseServiceHelper("hers_empcontract");
		QFilter filter=new QFilter("islatest",QCP.equals,"1").and("contracttype",QCP.equals,"1010");
		// Only the person field is loaded, and the query runs each time setFilter runs, so the
		// excluded set reflects contracts at that moment.
		DynamicObject[] contractObjects=contractServiceHelp.queryOriginalArray("person",new QFilter[]{filter});
		List<Long> persons=getContractPersonIds(contractObjects);
		e.getQFilters().add(new QFilter("isinsystem",QCP.equals,"1")
				.and(new QFilter("isprimary",QCP.equals,"1"))
				.and(new QFilter("businessstatus",QCP.equals,"1"))
				.and(new QFilter("hers_empentrel.businessstatus",QCP.equals,"1"))
				.and(new QFilter("person",QCP.not_in,persons))
		);
	}

	/**
	 * Keeps one id per record in array order, duplicates included; an empty array gives an empty
	 * list.
	 */
	private List<Long> getContractPersonIds(DynamicObject[] contractObjects) {
		List<Long> result = new ArrayList<>(contractObjects.length);
		for(DynamicObject contractObject:contractObjects){
			result.add(contractObject.getLong("person"));
		}
		return result;
	}
}

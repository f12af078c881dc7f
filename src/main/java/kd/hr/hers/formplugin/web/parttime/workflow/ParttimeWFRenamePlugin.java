/*
 * Sets the workflow variable "theme" for a part-time application bill: a non-empty business key is
 * parsed as the bill id, that bill's number and person fields are loaded through
 * HRBaseServiceHelper, and person number, person name and bill number are joined, each followed by
 * one space.
 */
package kd.hr.hers.formplugin.web.parttime.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * hers_parttimeapplybill
 * 兼职申请单工作流的实例名称
 *    申请人编码 + 申请人姓名 + 兼职申请单编号
 */
public class ParttimeWFRenamePlugin implements IWorkflowPlugin{

    @Override
    public void notify(AgentExecution execution) {
        String bizKey = execution.getBusinessKey();
        if (!HRStringUtils.isEmpty(bizKey)){
            // Long.parseLong throws NumberFormatException when the business key is not a decimal
            // long, so the variable is then not set.
            long billId = Long.parseLong(bizKey);
            HRBaseServiceHelper parttimeServiceHelper = new HRBaseServiceHelper("hers_parttimeapplybill");
            DynamicObject billDy = parttimeServiceHelper.queryOne("id,billno,person,person.number,person.name", billId);
            StringBuilder themeStr = new StringBuilder();
            themeStr.append(billDy.getString("person.number")).append(" ");
            themeStr.append(billDy.getString("person.name")).append(" ");
            themeStr.append(billDy.getString("billno")).append(" ");
            // For person number E01, name N and bill B01 the theme is "E01 N B01 ", ending in a
            // space because every part gets one.
            execution.setVariable("theme", themeStr.toString() );
        }
    }
}

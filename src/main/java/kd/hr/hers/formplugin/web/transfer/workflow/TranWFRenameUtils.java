/*
 * Builds the approval-flow theme for a transfer bill. It loads the bill whose id is the business
 * key through the given helper, then stores the person number, the person name and the bill number
 * in the execution variable theme.
 */
package kd.hr.hers.formplugin.web.transfer.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.api.AgentExecution;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TranWFRenameUtils {

    /**
     * 审批流名称 rename
     */
    public static void doRename(AgentExecution execution, String bizKey, HRBaseServiceHelper hrBaseServiceHelper) {
        // The business key is parsed as a decimal long. A key that is not numeric makes
        // Long.parseLong throw NumberFormatException.
        QFilter filter = new QFilter("id", "=", Long.parseLong(bizKey));
        DynamicObject transferBill = hrBaseServiceHelper.queryOne("id,billno,person, person.number, person.name", new QFilter[]{filter});
        StringBuilder themeStr = new StringBuilder();
        themeStr.append(transferBill.getString("person.number")).append(" ");
        themeStr.append(transferBill.getString("person.name")).append(" ");
        // Each part is followed by a space, so number N1, name X and bill B1 give the theme "N1 X
        // B1 " with a trailing space.
        themeStr.append(transferBill.getString("billno")).append(" ");
        execution.setVariable("theme", themeStr.toString());
    }
}

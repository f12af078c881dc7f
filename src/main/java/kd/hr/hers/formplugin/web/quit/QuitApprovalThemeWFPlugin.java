/*
 * Builds a display title for the workflow instance of a resignation application bill. When the
 * workflow engine calls notify, the execution's business key is used as the bill id. The bill's
 * number, person, expected department and company are then read, and a sentence is written into
 * the process variable "theme". If there is no key or no bill matches it, an error is logged and
 * no variable is set.
 */
package kd.hr.hers.formplugin.web.quit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description: 离职申请单 流程实例主题生成
 */
public class QuitApprovalThemeWFPlugin implements IWorkflowPlugin {
    private static Log logger = LogFactory.getLog(QuitApprovalThemeWFPlugin.class);

    @Override
    public void notify(AgentExecution execution) {
        // 生成流程主题
        String bizKey = execution.getBusinessKey();
        if (bizKey != null) {
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quitapplybill");
            QFilter quitFilter = new QFilter("id", "=", bizKey);
            // Only these five fields are loaded, so any other field read from the row below would
            // come back without data.
            DynamicObject[] dys = hrBaseServiceHelper.query("id,billno,person,expectdep,bcompany", new QFilter[] {quitFilter});
            if (dys == null || dys.length < 1) {
                logger.error("离职申请单主题生成失败，bizKey：" + bizKey);
                return;
            }
            StringBuilder themeStr = new StringBuilder();
            String billNo = dys[0].getString("billno");
            DynamicObject person = dys[0].getDynamicObject("person");
            DynamicObject expectdep = dys[0].getDynamicObject("expectdep");
            DynamicObject company = dys[0].getDynamicObject("bcompany");
            String perName = "";
            String perNumber = "";
            String depName = "";
            String companyName = "";
            // Each reference is read from its nested object when one is present, and otherwise
            // through the dotted path on the row itself.
            if (person == null) {
                perName = dys[0].getString("person.name");
                perNumber = dys[0].getString("person.number");
            } else {
                perName = person.getString("name");
                perNumber = person.getString("number");
            }
            if (expectdep == null) {
                depName = dys[0].getString("expectdep.name");
            } else {
                depName = expectdep.getString("name");
            }
            if (company == null) {
                companyName = dys[0].getString("bcompany.name");
            } else {
                companyName = company.getString("name");
            }
            // With no person name, the title is the localized label plus the bill number.
            // Otherwise, department "D", name "N", number "100" and bill "B1" give "D N 100", then
            // the localized suffix, then "B1".
            if (HRStringUtils.isEmpty(perName)){
                themeStr.append(ResManager.loadKDString("离职申请单：","QuitApprovalThemeWFPlugin_0",
                        "hr-hers-formplugin")).append(billNo);
            }else{
                // The company name is used when the expected department has no name, so the title
                // still starts with an organisation name.
                String departName = HRStringUtils.isEmpty(depName) ? companyName : depName;
                themeStr.append(departName).append(" ");
                themeStr.append(perName).append(" ").append(perNumber).append(ResManager.loadKDString(" 的离职申请单：",
                        "QuitApprovalThemeWFPlugin_1", "hr-hers-formplugin")).append(billNo);
            }
            // The title is handed back to the workflow as the process variable "theme"; it is not
            // saved on the bill.
            execution.setVariable("theme",themeStr.toString());
        } else {
            logger.error("离职申请单主题生成失败，bizKey is null:" + bizKey);
        }
    }
}

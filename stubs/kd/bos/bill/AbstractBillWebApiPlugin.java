// Stands in for the host platform: the base of a bill's web API plug-ins: the host hands them the AI
// assistant's commands (the launcher's `ai` command).
package kd.bos.bill;

import kd.bos.bill.events.AICommandEvent;

public abstract class AbstractBillWebApiPlugin {
    public void doAICommand(AICommandEvent e) {
    }
}

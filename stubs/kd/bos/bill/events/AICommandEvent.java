// Stands in for the host platform: the AI assistant's command reaches a bill's web API plug-in, which sets the result.
package kd.bos.bill.events;

import java.util.EventObject;

import kd.bos.bill.AICommand;
import kd.bos.entity.api.ApiResult;

public class AICommandEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient AICommand command;
    private transient ApiResult result;

    public AICommandEvent(Object source, AICommand command) {
        super(source);
        this.command = command;
    }

    public AICommand getCommand() {
        return command;
    }

    public ApiResult getResult() {
        return result;
    }

    public void setResult(ApiResult result) {
        this.result = result;
    }
}

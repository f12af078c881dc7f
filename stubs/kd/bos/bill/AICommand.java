// Stands in for the host platform: a command that the AI assistant sends to a bill's web API: its name and parameters.
package kd.bos.bill;

import java.util.Map;

public class AICommand {
    private final String command;
    private final Map<String, Object> parameter;

    public AICommand(String command, Map<String, Object> parameter) {
        this.command = command;
        this.parameter = parameter;
    }

    public String getCommand() {
        return command;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }
}

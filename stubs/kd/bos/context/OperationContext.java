// Stands in for the host platform: what the client asked for in the request being served (its method).
package kd.bos.context;

public class OperationContext {
    private static final OperationContext CURRENT = new OperationContext();
    private String opMethod;

    public static OperationContext get() {
        return CURRENT;
    }

    public String getOpMethod() {
        return opMethod;
    }

    /** The launcher sets it for each line of a run: the client method the line stands for. */
    public void setOpMethod(String opMethod) {
        this.opMethod = opMethod;
    }
}

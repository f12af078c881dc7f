// Stands in for the host platform: the platform's error codes.
package kd.bos.exception;

public final class BosErrorCode {
    private BosErrorCode() {
    }

    public static final ErrorCode render = new ErrorCode("bos.render", "%s");
    public static final ErrorCode bOS = new ErrorCode("bos", "%s");
    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "%s");
}

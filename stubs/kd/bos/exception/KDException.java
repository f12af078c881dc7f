// Stands in for the host platform: a platform error with a code; its message fills the code's pattern.
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(ErrorCode code, Object... args) {
        super(format(code, args));
        this.errorCode = code;
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(format(code, args), cause);
        this.errorCode = code;
    }

    private static String format(ErrorCode code, Object... args) {
        if (code == null) {
            return null;
        }
        try {
            return args == null || args.length == 0 ? code.getMessage() : String.format(code.getMessage(), args);
        } catch (java.util.IllegalFormatException e) {
            return code.getMessage() + " " + java.util.Arrays.toString(args);
        }
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

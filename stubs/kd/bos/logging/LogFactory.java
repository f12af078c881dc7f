// Stands in for the host platform: loggers that write warnings and errors to standard error.
package kd.bos.logging;

/**
 * Info and debug calls are dropped here and isDebugEnabled is fixed at false, unlike the
 * platform's loggers, which follow their configured level.
 */
public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        return new Log() {
            public void info(String message) {
            }

            public void info(String message, Object... args) {
            }

            public void debug(String message) {
            }

            public void warn(String message) {
                System.err.println("WARN " + name + ": " + message);
            }

            public void warn(String message, Throwable t) {
                System.err.println("WARN " + name + ": " + message + ": " + t);
            }

            public void error(String message) {
                System.err.println("ERROR " + name + ": " + message);
            }

            public void error(String message, Throwable t) {
                System.err.println("ERROR " + name + ": " + message + ": " + t);
            }

            public void error(Throwable t) {
                System.err.println("ERROR " + name + ": " + t);
            }

            public boolean isDebugEnabled() {
                return false;
            }
        };
    }
}

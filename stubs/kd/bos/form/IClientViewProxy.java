// Stands in for the host platform: actions sent to the client; the stand-in's view records them.
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);

    default void invokeControlMethod(String key, String method, Object... args) {
        addAction("invokeControlMethod", java.util.Arrays.asList(key, method, java.util.Arrays.asList(args)));
    }

    default void setEntryProperty(String key, String property, Object value) {
        addAction("setEntryProperty", java.util.Arrays.asList(key, property, value));
    }

    default void setFieldProperty(String key, String property, Object value) {
        addAction("setFieldProperty", java.util.Arrays.asList(key, property, value));
    }
}

// Stands in for the host platform: the kinds of message box.
package kd.bos.form;

public enum MessageTypes {
    Default, Commit, Tip
}

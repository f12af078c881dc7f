// Stands in for the host platform: an embedded page; the messages posted to it are recorded.
package kd.bos.form.control;

import kd.bos.entity.IFrameMessage;

public class IFrame extends Control {
    public void postMessage(IFrameMessage message) {
        invokeControlMethod("postMessage", message);
    }
}

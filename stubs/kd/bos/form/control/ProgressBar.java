// Stands in for the host platform: a progress bar.
package kd.bos.form.control;

public class ProgressBar extends Control {
    public void setPercent(int percent) {
        put("percent", percent);
    }

    public void setPercent(int percent, String text) {
        put("percent", percent);
        put("text", text);
    }

    public void start() {
        put("running", true);
    }

    public void stop() {
        put("running", false);
    }
}

// Stands in for the host platform: a QR code, with the url and value it encodes.
package kd.bos.form.control;

public class QRCode extends Control {
    public void setUrl(String url) {
        put("url", url);
    }

    public void setValue(String value) {
        put("value", value);
    }
}

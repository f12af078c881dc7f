// Stands in for the host platform: the metadata of a custom control: a client component fed with data.
package kd.bos.metadata.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.metadata.form.ControlAp;

public class CustomControlAp extends ControlAp<CustomControl> {
    private final Map<String, Object> data = new LinkedHashMap<>();

    /** One item of the data the component shows. */
    protected void putData(String name, Object value) {
        data.put(name, value);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> m = super.createControl();
        m.putAll(data);
        return m;
    }

    @Override
    protected CustomControl newControl() {
        return new CustomControl();
    }
}

// Stands in for the host platform: a message a form posts to the page embedded in an iframe control.
package kd.bos.entity;

import java.io.Serializable;

public class IFrameMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}

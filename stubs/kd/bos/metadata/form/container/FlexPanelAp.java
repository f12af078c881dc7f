// Stands in for the host platform: the metadata of a flex panel.
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.form.container.Container;

public class FlexPanelAp extends ContainerAp<Container> {
    private boolean wrap;
    private String direction;
    private String alignItems;
    private String justifyContent;
    private String alignContent;
    private String backgroundImg;
    private boolean shadow;
    private String overflow;

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    public void setJustifyContent(String justifyContent) {
        this.justifyContent = justifyContent;
    }

    public void setAlignContent(String alignContent) {
        this.alignContent = alignContent;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public void setOverflow(String overflow) {
        this.overflow = overflow;
    }

    @Override
    public Map<String, Object> createControl() {
        // The stub passes on only the direction and background image, unlike the platform, which
        // also sends wrap, item and content alignment, shadow and overflow to the client.
        Map<String, Object> m = super.createControl();
        if (direction != null) {
            m.put("direction", direction);
        }
        if (backgroundImg != null) {
            m.put("backgroundimg", backgroundImg);
        }
        return m;
    }

    @Override
    protected Container newControl() {
        return new Container();
    }
}

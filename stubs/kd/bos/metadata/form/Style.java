// Stands in for the host platform: a control's border, padding and margin.
package kd.bos.metadata.form;

public class Style {
    private Border border;
    private Padding padding;
    private Margin margin;

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public Padding getPadding() {
        return padding;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        if (border != null) {
            s.append("border").append(border);
        }
        if (padding != null) {
            s.append(s.length() == 0 ? "" : " ").append("padding").append(padding);
        }
        if (margin != null) {
            s.append(s.length() == 0 ? "" : " ").append("margin").append(margin);
        }
        return s.toString();
    }
}

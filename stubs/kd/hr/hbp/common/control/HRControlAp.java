// Stands in for the host platform's HR base layer: the builders of control metadata that plug-ins build at run time.
package kd.hr.hbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;

/**
 * Provides a self-typed generic builder: each setter writes one property of the control metadata
 * passed in and returns the builder for chaining. Margin, padding and border setters create the
 * Style and that part on first use and reuse them after. build() returns the same object the
 * setters changed.
 */
public final class HRControlAp {
    private HRControlAp() {
    }

    /** Sets the metadata's properties one call a property; build() hands it over. */
    public abstract static class Builder<B extends Builder<B, T>, T extends ControlAp<?>> {
        protected final T ap;

        protected Builder(T ap, String key) {
            this.ap = ap;
            ap.setKey(key);
        }

        @SuppressWarnings("unchecked")
        protected B self() {
            return (B) this;
        }

        public B setId(String id) {
            ap.setId(id);
            return self();
        }

        public B setName(String name) {
            ap.setName(new LocaleString(name));
            return self();
        }

        public B setFontSize(int fontSize) {
            ap.setFontSize(fontSize);
            return self();
        }

        public B setForeColor(String foreColor) {
            ap.setForeColor(foreColor);
            return self();
        }

        public B setBackColor(String backColor) {
            ap.setBackColor(backColor);
            return self();
        }

        public B setWidth(String width) {
            return setWidth(new LocaleString(width));
        }

        public B setWidth(LocaleString width) {
            ap.setWidth(width);
            return self();
        }

        public B setHeight(String height) {
            return setHeight(new LocaleString(height));
        }

        public B setHeight(LocaleString height) {
            ap.setHeight(height);
            return self();
        }

        public B setGrow(int grow) {
            ap.setGrow(grow);
            return self();
        }

        public B setShrink(int shrink) {
            ap.setShrink(shrink);
            return self();
        }

        public B setRadius(String radius) {
            ap.setRadius(radius);
            return self();
        }

        public B setAlignSelf(String alignSelf) {
            ap.setAlignSelf(alignSelf);
            return self();
        }

        public B setClickable(boolean clickable) {
            ap.setClickable(clickable);
            return self();
        }

        public B setZIndex(int zIndex) {
            ap.setZIndex(zIndex);
            return self();
        }

        public B setIndex(int index) {
            ap.setIndex(index);
            return self();
        }

        public B setVisible(String visible) {
            ap.setVisible(visible);
            return self();
        }

        public B setHidden(boolean hidden) {
            ap.setHidden(hidden);
            return self();
        }

        public B setMarginTop(String v) {
            margin().setTop(v);
            return self();
        }

        public B setMarginRight(String v) {
            margin().setRight(v);
            return self();
        }

        public B setMarginBottom(String v) {
            margin().setBottom(v);
            return self();
        }

        public B setMarginLeft(String v) {
            margin().setLeft(v);
            return self();
        }

        public B setPaddingTop(String v) {
            padding().setTop(v);
            return self();
        }

        public B setPaddingRight(String v) {
            padding().setRight(v);
            return self();
        }

        public B setPaddingBottom(String v) {
            padding().setBottom(v);
            return self();
        }

        public B setPaddingLeft(String v) {
            padding().setLeft(v);
            return self();
        }

        public B setBorderTop(String v) {
            border().setTop(v);
            return self();
        }

        public B setBorderRight(String v) {
            border().setRight(v);
            return self();
        }

        public B setBorderBottom(String v) {
            border().setBottom(v);
            return self();
        }

        public B setBorderLeft(String v) {
            border().setLeft(v);
            return self();
        }

        public T build() {
            return ap;
        }

        private Style style() {
            if (ap.getStyle() == null) {
                ap.setStyle(new Style());
            }
            return ap.getStyle();
        }

        private Margin margin() {
            if (style().getMargin() == null) {
                style().setMargin(new Margin());
            }
            return style().getMargin();
        }

        private Padding padding() {
            if (style().getPadding() == null) {
                style().setPadding(new Padding());
            }
            return style().getPadding();
        }

        private Border border() {
            if (style().getBorder() == null) {
                style().setBorder(new Border());
            }
            return style().getBorder();
        }
    }
}

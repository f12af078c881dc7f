// Stands in for the host platform: the side of its target control that a floating form opens on.
package kd.bos.form;

public enum FloatingDirection {
    LeftBottom,
    BottomRight
}

// Stands in for the host platform: how a shown form is placed. The value is the code that FormModel carries.
package kd.bos.form;

public enum ShowType {
    Default(0), MainNewTabPage(1), NewTabPage(2), NewWindow(3), InContainer(4), Floating(5), Modal(6),
    NonModal(7), InCurrentForm(8), ConfirmForm(9), IFrame(10);

    private final int value;

    ShowType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ShowType fromValue(int value) {
        for (ShowType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return Default;
    }
}

// Stands in for the host platform: the metadata of a field's edit control added to a form at run time.
package kd.bos.metadata.form.control;

import java.util.Map;

import host.Host;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldEdit> {
    private Field field;
    private String fieldForeColor;
    private String fieldTextAlign;
    private int fieldStyle;
    private int dateSelectType;
    private boolean fireUpdEvt;
    private boolean autoWrap;
    private boolean showTitle = true;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    /** The colour of the value, where the name keeps the control's fore colour. */
    public void setFieldForeColor(String fieldForeColor) {
        this.fieldForeColor = fieldForeColor;
    }

    public void setFieldTextAlign(String fieldTextAlign) {
        this.fieldTextAlign = fieldTextAlign;
    }

    /** Where the name stands: 0 beside the value, 1 above it. */
    public void setFieldStyle(int fieldStyle) {
        this.fieldStyle = fieldStyle;
    }

    /** What a date field's picker picks: 0 a day, 1 a day on a wheel. */
    public void setDateSelectType(int dateSelectType) {
        this.dateSelectType = dateSelectType;
    }

    /** Whether a change of the value reaches the form at once (propertyChanged), not at the next action. */
    public void setFireUpdEvt(boolean fireUpdEvt) {
        this.fireUpdEvt = fireUpdEvt;
    }

    public void setAutoWrap(boolean autoWrap) {
        this.autoWrap = autoWrap;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> m = super.createControl();
        if (field != null) {
            m.putAll(field.createEditor());
        }
        if (fieldForeColor != null) {
            m.put("fieldforecolor", fieldForeColor);
        }
        if (!showTitle) {
            m.put("showtitle", false);
        }
        return m;
    }

    @Override
    protected FieldEdit newControl() {
        return (FieldEdit) Host.newControl(field == null ? "FieldEdit" : field.getEditType());
    }
}

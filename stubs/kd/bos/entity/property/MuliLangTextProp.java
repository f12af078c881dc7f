// Stands in for the host platform: a text field with a value per language (the row's locale entry holds them).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MuliLangTextProp extends FieldProp {
    private DynamicCollectionProperty localeProperty;
    private TextProp localeTextProperty;

    public MuliLangTextProp() {
        super("MuliLangText");
    }

    /** The locale entry of the row, and the text field in it that holds this field's value per language. */
    public void setLocaleProperty(DynamicCollectionProperty localeProperty, TextProp localeTextProperty) {
        this.localeProperty = localeProperty;
        this.localeTextProperty = localeTextProperty;
    }
}

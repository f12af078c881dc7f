// Stands in for the host platform: a field of an entity, of the class its layout type names (TextProp, DateProp, ...).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class FieldProp extends DynamicSimpleProperty {
    protected FieldProp(String fieldType) {
        super(null, fieldType);
    }

    /**
     * A field as a layout declares it, "Type[:target][|caption]": the class TypeProp of this package
     * (a plain field of that type where there is none), the referenced entity or a combo's items
     * ("A=caption,B=caption") as target, and the caption users see.
     */
    public static DynamicProperty create(String name, String spec) {
        String[] captioned = spec.split("\\|", 2);
        String[] typed = captioned[0].split(":", 2);
        DynamicProperty p;
        try {
            p = (DynamicProperty) Class.forName(FieldProp.class.getPackage().getName() + "." + typed[0] + "Prop")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            p = new FieldProp(typed[0]);
        }
        p.setName(name);
        if (typed.length > 1 && p instanceof ComboProp) {
            ((ComboProp) p).setItems(typed[1]);
        } else if (typed.length > 1) {
            p.setBaseEntityId(typed[1]);
        }
        if (captioned.length > 1) {
            p.setDisplayName(new LocaleString(captioned[1]));
        }
        return p;
    }
}

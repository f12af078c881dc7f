// Stands in for the host platform: a value of a document's property, for the full-text index.
package kd.bos.fulltext;

import java.util.Date;

import host.Values;

public class PropertyValue {
    private final String name;
    private final FTDataType type;
    private final Object value;

    public PropertyValue(String name, FTDataType type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    String getName() {
        return name;
    }

    /** The value as the index keeps it: as text, a whole number or a date, by its kind. */
    Object getValue() {
        if (value == null) {
            return null;
        }
        switch (type) {
            case LONG:
                return Values.number(value).longValue();
            case INTEGER:
                return Values.number(value).intValue();
            case DATE:
                return value instanceof Date ? value : Values.parseDate(String.valueOf(value));
            default:
                return Values.format(value);
        }
    }
}

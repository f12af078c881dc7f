// Stands in for the host platform: the values a full-text filter looks for (any of them).
package kd.bos.fulltext;

import java.util.Arrays;
import java.util.List;

public class FTValue {
    private final FTDataType type;
    private final List<Object> values;

    private FTValue(FTDataType type, Object[] values) {
        this.type = type;
        this.values = Arrays.asList(values);
    }

    public static FTValue normal(FTDataType type, Object[] values) {
        return new FTValue(type, values);
    }

    FTDataType getType() {
        return type;
    }

    List<Object> getValues() {
        return values;
    }
}

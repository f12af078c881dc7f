// Stands in for the host platform: a property (field) of a full-text index and its kind of value.
package kd.bos.fulltext;

public class MatchProperty {
    private final String name;
    private final FTDataType type;

    public MatchProperty(String name, FTDataType type) {
        this.name = name;
        this.type = type;
    }

    String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + ":" + type;
    }
}

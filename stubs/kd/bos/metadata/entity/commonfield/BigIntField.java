// Stands in for the host platform: the metadata of a Long field added at run time.
package kd.bos.metadata.entity.commonfield;

public class BigIntField extends Field {
    @Override
    public String getFieldType() {
        return "Long";
    }
}

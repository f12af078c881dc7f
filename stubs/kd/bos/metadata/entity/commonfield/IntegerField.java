// Stands in for the host platform: the metadata of a Integer field added at run time.
package kd.bos.metadata.entity.commonfield;

public class IntegerField extends Field {
    @Override
    public String getFieldType() {
        return "Integer";
    }
}

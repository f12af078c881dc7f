// Stands in for the host platform: the metadata of a Text field added at run time.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field {
    @Override
    public String getFieldType() {
        return "Text";
    }
}

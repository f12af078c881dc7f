// Stands in for the host platform: the metadata of a TextArea field added at run time.
package kd.bos.metadata.entity.commonfield;

public class TextAreaField extends Field {
    @Override
    public String getFieldType() {
        return "TextArea";
    }
}

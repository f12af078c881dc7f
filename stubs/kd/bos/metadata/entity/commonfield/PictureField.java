// Stands in for the host platform: the metadata of a Picture field added at run time.
package kd.bos.metadata.entity.commonfield;

public class PictureField extends Field {
    @Override
    public String getFieldType() {
        return "Picture";
    }
}

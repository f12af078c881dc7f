// Stands in for the host platform: the metadata of a AdminDivision field added at run time.
package kd.bos.metadata.entity.commonfield;

public class AdminDivisionField extends Field {
    @Override
    public String getFieldType() {
        return "AdminDivision";
    }
}

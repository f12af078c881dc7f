// Stands in for the host platform: the metadata of a Date field added at run time.
package kd.bos.metadata.entity.commonfield;

public class DateField extends Field {
    @Override
    public String getFieldType() {
        return "Date";
    }
}

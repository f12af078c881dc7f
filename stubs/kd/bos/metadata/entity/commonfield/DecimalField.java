// Stands in for the host platform: the metadata of a Decimal field added at run time.
package kd.bos.metadata.entity.commonfield;

public class DecimalField extends Field {
    @Override
    public String getFieldType() {
        return "Decimal";
    }
}

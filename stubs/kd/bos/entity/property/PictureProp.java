// Stands in for the host platform: a field of type Picture.
package kd.bos.entity.property;

public class PictureProp extends FieldProp {
    public PictureProp() {
        super("Picture");
    }
}

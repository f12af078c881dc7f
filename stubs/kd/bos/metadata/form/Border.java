// Stands in for the host platform: the four sides of a control's border.
package kd.bos.metadata.form;

public class Border extends FourSides {
}

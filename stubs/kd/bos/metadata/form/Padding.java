// Stands in for the host platform: the four sides of a control's padding.
package kd.bos.metadata.form;

public class Padding extends FourSides {
}

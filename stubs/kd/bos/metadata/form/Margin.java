// Stands in for the host platform: the four sides of a control's margin.
package kd.bos.metadata.form;

public class Margin extends FourSides {
}

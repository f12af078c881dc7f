// Stands in for the host platform: SKELETON.
package kd.bos.entity.report;

public class CellStyle {
}

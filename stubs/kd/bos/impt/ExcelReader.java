// Stands in for the host platform: SKELETON.
package kd.bos.impt;

public class ExcelReader {
}

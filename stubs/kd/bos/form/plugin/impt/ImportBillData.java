// Stands in for the host platform: SKELETON.
package kd.bos.form.plugin.impt;

public class ImportBillData {
}

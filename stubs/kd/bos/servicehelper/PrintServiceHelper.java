// Stands in for the host platform: SKELETON.
package kd.bos.servicehelper;

public class PrintServiceHelper {
}

// Stands in for the host platform: SKELETON.
package kd.bos.entity.qing;

public class QingData {
}

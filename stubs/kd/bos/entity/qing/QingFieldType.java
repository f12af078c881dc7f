// Stands in for the host platform: SKELETON.
package kd.bos.entity.qing;

public enum QingFieldType {
    String;
}

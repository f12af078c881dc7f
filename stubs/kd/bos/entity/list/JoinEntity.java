// Stands in for the host platform: SKELETON.
package kd.bos.entity.list;

public class JoinEntity {
}

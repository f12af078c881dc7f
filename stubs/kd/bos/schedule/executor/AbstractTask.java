// Stands in for the host platform: SKELETON.
package kd.bos.schedule.executor;

public abstract class AbstractTask {
}

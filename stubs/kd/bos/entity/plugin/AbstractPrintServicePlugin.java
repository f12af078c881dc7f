// Stands in for the host platform: SKELETON.
package kd.bos.entity.plugin;

public abstract class AbstractPrintServicePlugin {
}

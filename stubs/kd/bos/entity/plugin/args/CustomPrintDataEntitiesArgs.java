// Stands in for the host platform: SKELETON.
package kd.bos.entity.plugin.args;

public class CustomPrintDataEntitiesArgs {
}

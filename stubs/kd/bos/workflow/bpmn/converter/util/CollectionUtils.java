// Stands in for the host platform: SKELETON.
package kd.bos.workflow.bpmn.converter.util;

public class CollectionUtils {
}

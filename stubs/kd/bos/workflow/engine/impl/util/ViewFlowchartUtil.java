// Stands in for the host platform: SKELETON.
package kd.bos.workflow.engine.impl.util;

public class ViewFlowchartUtil {
}

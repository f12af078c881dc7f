// Stands in for the host platform: SKELETON.
package kd.bos.report.plugin;

public abstract class AbstractReportFormPlugin extends kd.bos.form.plugin.AbstractFormPlugin {
}

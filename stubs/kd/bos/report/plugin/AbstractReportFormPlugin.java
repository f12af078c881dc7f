// Stands in for the host platform: the base of report form plug-ins: a query (the launcher's `query`
// command) hands them the filter panel's values before and after the report reads its data.
package kd.bos.report.plugin;

import java.util.Map;

import host.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {
    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void afterQuery(ReportQueryParam queryParam) {
    }

    /** The user queries a report: the filter items are the fields of the form, with their values. */
    public static void query(FormView report) {
        ReportQueryParam param = new ReportQueryParam();
        DynamicObject filter = report.getModel().getDataEntity();
        for (Map.Entry<String, Object> f : filter.values().entrySet()) {
            if (!"id".equals(f.getKey()) && !(f.getValue() instanceof DynamicObjectCollection)) {
                param.getFilter().getFilterItems().add(new FilterItemInfo(f.getKey(), filter.get(f.getKey())));
            }
        }
        report.fire("beforeQuery", param);
        report.record("query " + report.getFormId() + ": " + Values.format(param.getFilter().getFilterItems().stream()
                .map(i -> i.getPropName() + "=" + Values.format(i.getValue())).toArray()));
        report.fire("afterQuery", param);
    }
}

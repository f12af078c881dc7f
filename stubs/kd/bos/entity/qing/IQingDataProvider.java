// Stands in for the host platform: an analysis data provider: the analysis asks it for its meta and then
// its data, page by page (the launcher's `qing` command does this for the current form's providers).
package kd.bos.entity.qing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Values;
import kd.bos.mvc.form.FormView;

public interface IQingDataProvider {
    int PAGE = 1000;

    QingMeta getMeta(String metaId);

    QingData getData(String pageId, int startRow, int limit);

    /** The analysis extracts each provider of the form: its columns, then its rows, column by column. */
    static void extract(FormView view) {
        for (Object plugin : view.getPlugins()) {
            if (!(plugin instanceof IQingDataProvider)) {
                continue;
            }
            IQingDataProvider provider = (IQingDataProvider) plugin;
            QingMeta meta = provider.getMeta(view.getFormId());
            view.record("qing meta: " + Values.format(meta.getEntryEntities()) + " " + Values.format(meta.getColumns()));
            int start = 0;
            QingData data = provider.getData(view.getPageId(), start, PAGE);
            while (data != null) {
                for (Object[] row : data.getRows()) {
                    List<String> cells = new ArrayList<>();
                    data.getDataindex().entrySet().stream().sorted(Map.Entry.comparingByValue())
                            .forEach(c -> cells.add(c.getKey() + "=" + Values.format(row[c.getValue()])));
                    view.record("qing row " + (start++) + ": " + String.join(", ", cells));
                }
                data = data.getRows().size() < PAGE ? null : provider.getData(view.getPageId(), start, PAGE);
            }
        }
    }
}

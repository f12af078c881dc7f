// Stands in for the host platform's HR base layer: turns the rows of an import sheet into bills. The first
// row names each column by its path, "entity.field[.field]" (a path not starting with one of the import's
// entities belongs to its main entity); each further row becomes a bill {"data": {entity: {field: value,
// reference: {field: value}}}} in the file's queue.
package kd.hr.hbp.formplugin.web.imp;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportConfig;
import kd.bos.impt.SheetHandler;

public class ImportSheetHandler extends SheetHandler {
    private final List<ImportEntity> entities;
    private final ImportConfig conf;
    private final String file;
    private List<String> headers = new ArrayList<>();

    public ImportSheetHandler(List<ImportEntity> entities, ImportConfig conf, String file) {
        this.entities = entities;
        this.conf = conf;
        this.file = file;
    }

    @Override
    public void handleRow(int row, List<String> cells) {
        if (row == 0) {
            headers = cells;
            return;
        }
        JSONObject data = new JSONObject(true);
        for (int i = 0; i < headers.size() && i < cells.size(); i++) {
            if (cells.get(i).isEmpty()) {
                continue;
            }
            JSONObject at = data;
            String[] path = path(headers.get(i)).split("\\.");
            for (int p = 0; p < path.length - 1; p++) {
                if (!(at.get(path[p]) instanceof JSONObject)) {
                    at.put(path[p], new JSONObject(true));
                }
                at = at.getJSONObject(path[p]);
            }
            at.put(path[path.length - 1], cells.get(i));
        }
        JSONObject bill = new JSONObject(true);
        bill.put("data", data);
        conf.getDataQueues().get(file).add(new ImportBillData(bill, row, row));
    }

    private String path(String header) {
        String main = null;
        for (ImportEntity e : entities) {
            if (header.startsWith(e.getEntityName() + ".")) {
                return header;
            }
            main = e.isMainEntity() ? e.getEntityName() : main;
        }
        return main == null ? header : main + "." + header;
    }

    @Override
    public void endSheet() {
        conf.setComplete(file);
    }
}
